package eu.selvebex.drivercardreader_common;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * App log file beside android.util.Log. Every Write appends one line with the local time to
 * MyLog.txt in the app's files folder; past MAXSIZE bytes that file becomes MyLog.old.txt and a
 * new one is started, so at most two files are kept. Until createStaticInstance has run nothing
 * is written.
 */
public class MyLog {
    private static final String FILENAME = "MyLog.txt";
    private static final String FILENAME_OLD = "MyLog.old.txt";
    private static final String FILENAME_ZIP = "MyLog.zip";
    private static final long MAXSIZE = 512 * 1024;

    private static MyLog instance = null;

    private final File directory;
    private final SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    private MyLog(Context context) {
        directory = context.getFilesDir();
    }

    public static synchronized void createStaticInstance(Context context) {
        if (instance == null) instance = new MyLog(context.getApplicationContext());
    }

    public static synchronized void Write(String message) {
        if (instance == null) return;
        File file = new File(instance.directory, FILENAME);
        if (file.length() > MAXSIZE) file.renameTo(new File(instance.directory, FILENAME_OLD));
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(instance.timeformat.format(new Date()) + " " + message + "\n");
        } catch (IOException e) {
            // the log is best effort
        }
    }

    /**
     * Packs the log files (scrambled by ToolMyZip) into MyLog.zip in the cache folder and returns
     * its path, or null when packing failed.
     */
    public static synchronized String ZipFiles(Context context) {
        ArrayList<File> files = new ArrayList<>();
        for (String name : new String[]{FILENAME_OLD, FILENAME}) {
            File file = new File(context.getFilesDir(), name);
            if (file.exists()) files.add(file);
        }
        File zip = new File(context.getCacheDir(), FILENAME_ZIP);
        if (!ToolMyZip.compress_and_encrypt(files.toArray(new File[0]), zip)) return null;
        return zip.getAbsolutePath();
    }
} // +MyLog
