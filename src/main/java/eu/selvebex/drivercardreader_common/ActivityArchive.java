/*
 * Runs the archive screen, which lists stored card data files (optionally for one card id only)
 * and moves that data in and out of the app. Each file action starts a system document picker
 * through a launcher registered at construction, and its result callback reads or writes the
 * chosen document, with the longer transfers on a worker thread that reports through a dialog on
 * the UI thread. BACKUP_DATABASE_TO_STREAM and BACKUP_CONFIG_TO_STREAM write a versioned binary
 * stream. The matching RESTORE methods read that stream back field by field. The database stream
 * serves both local file export and import and cloud backup, while the settings stream serves the
 * cloud backup only. App-internal broadcasts drive list refreshes, the driver filter and the
 * follow-up dialog for a newly added file. The fields CARDID, listInfoDDD, msgheader and msg carry
 * state between these callbacks.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddExpander;
import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.InfoFine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityArchive extends AppCompatActivity {
    public TextView textViewEmpty;
    public ListView listViewArchive;
    /**
     * Rows currently shown, reloaded by initadapter for the active CARDID. The zip export walks
     * this list, so it archives only the files visible under the current filter.
     */
    public List listInfoDDD;
    /**
     * msgheader and msg are written on worker threads and read afterwards by the runOnUiThread
     * callbacks that show them. CARDID holds the driver filter and survives recreation through
     * onSaveInstanceState. An empty value selects the all-driver wording in the delete-all
     * question.
     */
    public String msgheader, msg, CARDID = "";
    /**
     * Kept so onDestroy can unregister it; it is null before onCreate registers it and after
     * onDestroy clears it.
     */
    public BroadcastReceiver ActivityArchiveMessageReceiver = null;
    /**
     * clicknum and clicktime track taps on the empty-list text. clicktime is null until the first
     * tap and again after the sample file has been loaded.
     */
    public int clicknum = 0;
    public Calendar clicktime = null;

    /**
     * Handles the multi-select content picker started by OpenDatafile. A single pick arrives
     * through getData and is processed with the external what-to-do action, so its follow-up
     * dialog appears. Several picks arrive as ClipData and each is processed with an empty action
     * instead. Any item for which getIntentData returns false is skipped without a message.
     */
    public final ActivityResultLauncher ActivityResultLauncherForGetContentRequest = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled picker returns a code other than RESULT_OK and leaves everything
            // unchanged; every launcher below checks this the same way.
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    // The same two holders are reused for every ClipData item; the name and bytes
                    // are read back right after each successful getIntentData call, before the
                    // next item overwrites them.
                    Holder<String> HoldString = new Holder<>();
                    Holder<byte[]> HoldData = new Holder<>();
                    ClipData clipdata = data.getClipData();
                    if (clipdata == null) {
                        Uri uri = data.getData();
                        if (ToolIntent.getIntentData(ActivityArchive.this, uri, false, HoldString, HoldData)) {
                            byte[] ddd = HoldData.GetByteArray();
                            String name = HoldString.GetString();
                            ToolDdd.ProcessExternalFile(ActivityArchive.this, "BROADCAST_WHAT_TO_DO_EXTERNAL", name, ddd);
                        }
                    } else {
                        for (int i = 0; i < clipdata.getItemCount(); i++) {
                            Uri uri = clipdata.getItemAt(i).getUri();
                            if (ToolIntent.getIntentData(ActivityArchive.this, uri, false, HoldString, HoldData)) {
                                byte[] ddd = HoldData.GetByteArray();
                                String name = HoldString.GetString();
                                // Unlike the single-pick path above, each file of a multiple
                                // selection gets an empty action name rather than the what-to-do
                                // broadcast.
                                ToolDdd.ProcessExternalFile(ActivityArchive.this, "", name, ddd);
                            }
                        }
                    }
                }
            }
        }
    });
    /**
     * Receives the document created by ExportDatabaseToFile and writes the whole database stream
     * into it on a worker thread, with the progress bar shown until the result dialog replaces it.
     */
    public final ActivityResultLauncher ActivityResultLauncherForExportDbRequest = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        SelvebexProgressBar.Show(ActivityArchive.this);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The resource form closes the content stream even when an
                                // exception escapes before the explicit close calls further down.
                                try (OutputStream outputstream = getContentResolver().openOutputStream(uri)) {
                                    if (outputstream != null) {
                                        DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
                                        // BACKUP_DATABASE_TO_STREAM catches its own exceptions and
                                        // returns false, so a write failure inside it lands in the
                                        // else branch. The catch below handles failures opening or
                                        // closing the stream, and it shows the exception message
                                        // as the dialog text.
                                        if (BACKUP_DATABASE_TO_STREAM(dataoutputstream, null)) {
                                            msgheader = getString(R.string.information_success_header);
                                            msg = getString(R.string.information_success);
                                        } else {
                                            msgheader = getString(R.string.information_error_header);
                                            msg = getString(R.string.information_failed);
                                        }
                                        dataoutputstream.close();
                                        outputstream.close();
                                    } else {
                                        msgheader = getString(R.string.information_error_header);
                                        msg = getString(R.string.information_failed);
                                    }
                                } catch (Exception e) {
                                    msgheader = getString(R.string.information_error_header);
                                    msg = e.getMessage();
                                }


                                // msgheader and msg were set earlier on this worker thread; the UI
                                // runnable reads them only after that, then hides the progress bar
                                // and shows the outcome.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SelvebexProgressBar.Hide(ActivityArchive.this);
                                        SelvebexToolDialog.Show(ActivityArchive.this, msgheader, msg);
                                    }
                                });

                            }
                        }).start();
                    }
                }
            }
        }
    });
    /**
     * Merges a database stream from the document chosen in ImportDatabaseFromFile into the current
     * database. The restore runs on a worker thread inside RESTORE_DB_FROM_STREAM, so this
     * callback returns at once and the outcome arrives later as a message on the main looper.
     */
    public final ActivityResultLauncher ActivityResultLauncherForImportDbRequest = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            InputStream inputstream = getContentResolver().openInputStream(uri);
                            if (inputstream != null) {
                                DataInputStream datainputstream = new DataInputStream(inputstream);
                                // The streams are closed inside the handler rather than in a
                                // finally block here, because the worker thread is still reading
                                // them when this callback returns. Closing them here would cut the
                                // restore short.
                                Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        try {
                                            datainputstream.close();
                                            inputstream.close();
                                        } catch (IOException e) {
                                        }
                                        // what is 1 on success, and arg1 carries the number of
                                        // newly added data files only; notes, holidays and
                                        // activities merged alongside are not counted. Example: a
                                        // backup holding 5 files, 2 of which already exist,
                                        // reports 3.
                                        if (message.what == 1) {
                                            // The refresh broadcast reaches the receiver
                                            // registered in onCreate, which reloads the list and
                                            // the menu.
                                            sendBroadcast(new Intent("BROADCAST_REFRESH_ARCHIVE"));
                                            int num = message.arg1;
                                            msgheader = getString(R.string.information_success_header);
                                            msg = getString(R.string.information_success) + ". " + getString(R.string.information_number_imported) + " " + Integer.toString(num);
                                        } else {
                                            msgheader = getString(R.string.information_error_header);
                                            msg = getString(R.string.information_failed);
                                        }
                                        SelvebexToolDialog.Show(ActivityArchive.this, msgheader, msg);
                                        return true;
                                    }
                                });
                                RESTORE_DB_FROM_STREAM(ActivityArchive.this, datainputstream, handler);
                            } else {
                                SelvebexToolDialog.Show(ActivityArchive.this, getString(R.string.information_error_header), getString(R.string.information_failed));
                            }
                        } catch (Exception e) {
                            // Covers failures while opening the stream. Failures during the
                            // restore itself come back to the handler above as what 0.
                            SelvebexToolDialog.Show(ActivityArchive.this, getString(R.string.information_error_header), msg = e.getMessage());
                        }
                    }
                }
            }
        }
    });
    /**
     * Writes each data file in listInfoDDD as one entry of a zip archive, using the file's stored
     * name as the entry name. The work runs on a worker thread behind the progress bar.
     */
    public final ActivityResultLauncher ActivityResultLauncherForWriteZipRequest = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        SelvebexProgressBar.Show(ActivityArchive.this);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try (OutputStream outputstream = getContentResolver().openOutputStream(uri)) {
                                    if (outputstream != null) {
                                        ZipOutputStream zipoutputstream = new ZipOutputStream(new BufferedOutputStream(outputstream));
                                        for (Database.InfoDDD infoddd : (List<Database.InfoDDD>) listInfoDDD) {
                                            try {
                                                ZipEntry zipentry = new ZipEntry(infoddd.name);
                                                zipoutputstream.putNextEntry(zipentry);
                                                // The entry bytes come from a fresh lookup by rowid
                                                // instead of the list entry. A failure on one entry
                                                // is swallowed, so the remaining entries are still
                                                // attempted and the run still ends with the success
                                                // message. Two files with the same name make
                                                // putNextEntry throw a ZipException for the second
                                                // one, which is skipped this way.
                                                Database.InfoDDD infodddXTRA = Database.sqlite.getInfoDDD(infoddd.rowid);
                                                zipoutputstream.write(infodddXTRA.ddd);
                                            } catch (Exception e) {
                                            }
                                        }
                                        // Closing the zip stream writes the archive's central
                                        // directory, without which the zip could not be read back.
                                        zipoutputstream.close();
                                        outputstream.close();
                                        msgheader = getString(R.string.information_success_header);
                                        msg = getString(R.string.information_success);
                                    } else {
                                        msgheader = getString(R.string.information_error_header);
                                        msg = getString(R.string.information_failed);
                                    }
                                } catch (Exception e) {
                                    msgheader = getString(R.string.information_error_header);
                                    msg = e.getMessage();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SelvebexProgressBar.Hide(ActivityArchive.this);
                                        SelvebexToolDialog.Show(ActivityArchive.this, msgheader, msg);
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        }
    });
    /**
     * Imports each file entry of a chosen zip archive through ToolDdd.ProcessExternalFile with an
     * empty action. The work runs on a worker thread with no progress bar. Any exception ends the
     * import silently, and entries already processed stay imported.
     */
    public final ActivityResultLauncher ActivityResultLauncherForReadZipRequest = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    InputStream inputstream = getContentResolver().openInputStream(uri);
                                    if (inputstream != null) {
                                        ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(inputstream));
                                        for (ZipEntry zipentry; (zipentry = zipinputstream.getNextEntry()) != null; ) {
                                            if (!zipentry.isDirectory()) {
                                                String filename = zipentry.getName();
                                                // Each entry is read into a buffer of
                                                // GLOBALVALUES.MAXDDDSIZE bytes in steps of at most
                                                // 1024 bytes, then trimmed to the bytes actually
                                                // read. read returns -1 at the end of the current
                                                // entry, not at the end of the archive. Example: if
                                                // the reads return 1024, 1024 and 452, offset ends
                                                // at 2500 and the copy holds exactly those bytes.
                                                byte[] bytebuffer = new byte[GLOBALVALUES.MAXDDDSIZE];
                                                int offset = 0, len;
                                                while ((len = zipinputstream.read(bytebuffer, offset, 1024)) != -1) {
                                                    offset += len;
                                                }
                                                byte[] bytes = Arrays.copyOf(bytebuffer, offset);
                                                ToolDdd.ProcessExternalFile(ActivityArchive.this, "", filename, bytes);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }

                            }
                        }).start();
                    }
                }
            }
        }
    });

    /**
     * Serializes the settings as a fixed sequence of typed fields after a leading format version
     * of 15. RESTORE_CONFIG_FROM_STREAM reads the same fields in the same order. A field added,
     * removed or moved here must change there too, with a version check so that older streams
     * still read. Any write failure returns false instead of throwing, for example writeUTF given
     * a null string or text longer than 65535 encoded bytes.
     */
    public static boolean BACKUP_CONFIG_TO_STREAM(DataOutputStream dataoutputstream) {
        try {
            // The restore methods test this leading version to decide which optional fields
            // follow; BACKUP_DATABASE_TO_STREAM writes the same number.
            dataoutputstream.writeInt(15);
            dataoutputstream.writeUTF(Datasets.getFileType());
            dataoutputstream.writeBoolean(Datasets.getForceG1_Obsolote());
            // CompatibilityLevel is stored by ordinal, as GraphColorSchema is further down.
            // Inserting or reordering constants in either enum changes what existing backups
            // restore to.
            dataoutputstream.writeInt(Datasets.getCompatibilityLevel().ordinal());
            dataoutputstream.writeBoolean(Datasets.getCardTimestamping());
            dataoutputstream.writeBoolean(Datasets.getFastCardReading());
            dataoutputstream.writeByte(Datasets.getBaseCountry());
            dataoutputstream.writeInt(Datasets.getWorkingTimeFrame());
            dataoutputstream.writeInt(Datasets.getNightPeriod());
            dataoutputstream.writeBoolean(Datasets.getDailyWorkingLimitByNightWork());
            dataoutputstream.writeBoolean(Datasets.getAvailabilityIsBreak());
            dataoutputstream.writeBoolean(Datasets.getShortBreakIsNotWork());
            dataoutputstream.writeInt(Datasets.getVehicleCheck());
            dataoutputstream.writeInt(Datasets.getHolidayHours());
            dataoutputstream.writeInt(Datasets.getFirstDayOfWeek());
            dataoutputstream.writeInt(Datasets.getFirstDayOfMonth());
            dataoutputstream.writeInt(Datasets.getHigherWagePeriod());
            dataoutputstream.writeBoolean(Datasets.getPayedAvailability());
            dataoutputstream.writeUTF(Datasets.getPayedBreakType());
            dataoutputstream.writeBoolean(Datasets.getWarning28Day());
            dataoutputstream.writeBoolean(Datasets.getAutomaticBackup());
            dataoutputstream.writeBoolean(Datasets.getAutomaticRead());
            dataoutputstream.writeUTF(Datasets.getEmailAddress());
            dataoutputstream.writeBoolean(Datasets.getAutomaticSend());
            dataoutputstream.writeBoolean(Datasets.getDirectExport_Obsolote());
            dataoutputstream.writeInt(Datasets.getCsvSeparator());
            dataoutputstream.writeUTF(Datasets.getIntervalFormat());
            dataoutputstream.writeUTF(Datasets.getDistanceUnit());
            dataoutputstream.writeInt(Datasets.getGraphColorSchema().ordinal());
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.WeekDriving_one));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.WeekDriving_two));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.DayDriving_9));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.DayDriving_10));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.ContinuousDriving));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Weekly_TooShort_45));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Weekly_TooShort_24));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Weekly_TooLate));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Rest_DailyNormal_Fine));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Rest_DailySplit_Fine));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Rest_DailyReduced_Fine));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Rest_DailyStaff_Fine));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Mode_Incorrect_Use));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Missing_CountryCode));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Missing_CountryCode_Border));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Missing_ManualEntry));
            // This slot always holds false, and RESTORE_CONFIG_FROM_STREAM reads it and drops it.
            // Deleting it from one side alone would shift every later field by one byte.
            dataoutputstream.writeBoolean(false);
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Rest45InVehicle));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.VehicleCheck));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.WeekWorking_48));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.WeekWorking_60));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.Working_IsNight_10));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.ContinuousWorking_6));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.ContinuousWorking_6S));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuFineLawDetail(InfoFine.Type.ContinuousWorking_9));
            dataoutputstream.writeUTF(Datasets.getCheckedActionMenuWorktime("shiftweekly"));
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuHigherWage());
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuRests());
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuReverseDayOrder());
            dataoutputstream.writeBoolean(Datasets.getCheckedActionMenuReversePeriodOrder());
            dataoutputstream.writeUTF(Datasets.getCheckedActionMenuFineDays("28"));
            dataoutputstream.writeUTF(Datasets.getEventFineDays("28"));
            dataoutputstream.writeUTF(Datasets.getTimeZoneId());
            dataoutputstream.writeInt(Datasets.getReadCounter());
            dataoutputstream.writeBoolean(Datasets.getShowRate());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the database as version 15 followed by five count-prefixed sections in fixed order:
     * data files, note groups, notes, holidays, activities. Times and enum values are written as
     * strings through the Database converters. The data file count goes into HoldInt, when one is
     * given, before any record is written. Any exception returns false and leaves a partial write
     * in the stream.
     */
    public static boolean BACKUP_DATABASE_TO_STREAM(DataOutputStream dataoutputstream, Holder<Integer> HoldInt) {
        try {
            dataoutputstream.writeInt(15);

            List listinfoddd = Database.sqlite.getListInfoDDD(true);
            int num = listinfoddd.size();
            if (HoldInt != null) HoldInt.Put(num);
            dataoutputstream.writeInt(num);
            for (Database.InfoDDD infoddd : (List<Database.InfoDDD>) listinfoddd) {
                dataoutputstream.writeUTF(infoddd.name);
                dataoutputstream.writeUTF(infoddd.cardid);
                dataoutputstream.writeUTF(infoddd.firstname);
                dataoutputstream.writeUTF(infoddd.surname);
                dataoutputstream.writeUTF(infoddd.birthdate);
                dataoutputstream.writeUTF(infoddd.timestamp);
                dataoutputstream.writeUTF(infoddd.expiration);
                // external is the only int among this record's text fields. On restore it is read
                // only from version 6 on, and birthdate only from version 8 on.
                dataoutputstream.writeInt(infoddd.external);
                dataoutputstream.writeUTF(infoddd.created);
                // The length prefix lets the reader allocate exactly the needed bytes. Example: a
                // 30000-byte file is written as the int 30000 followed by those 30000 bytes.
                dataoutputstream.writeInt(infoddd.ddd.length);
                dataoutputstream.write(infoddd.ddd, 0, infoddd.ddd.length);
            }

            List listinfonotegroup = Database.sqlite.getListInfoNOTEGROUP();
            dataoutputstream.writeInt(listinfonotegroup.size());
            for (Database.InfoNOTEGROUP infonotegroup : (List<Database.InfoNOTEGROUP>) listinfonotegroup) {
                dataoutputstream.writeUTF(infonotegroup.name);
                dataoutputstream.writeUTF(Database.NoteTypeToString(infonotegroup.type));
                // The summarize flag is stored as an int through BooleanToInt and read back
                // through IntToBoolean.
                dataoutputstream.writeInt(Database.BooleanToInt(infonotegroup.summarize));
            }

            List listinfonote = Database.sqlite.getListInfoNOTE("");
            dataoutputstream.writeInt(listinfonote.size());
            for (Database.InfoNOTE infonote : (List<Database.InfoNOTE>) listinfonote) {
                dataoutputstream.writeUTF(infonote.cardid);
                // Notes and activities store a date-time string, while holidays below store a
                // date-only string; the restore uses the matching parser for each.
                dataoutputstream.writeUTF(Database.CalendarToDateTimeString(infonote.time));
                dataoutputstream.writeUTF(infonote.group_name);
                dataoutputstream.writeUTF(Database.NoteTypeToString(infonote.group_type));
                dataoutputstream.writeUTF(infonote.value);
            }

            List listinfoholiday = Database.sqlite.getListInfoHOLIDAY("");
            dataoutputstream.writeInt(listinfoholiday.size());
            for (Database.InfoHOLIDAY infoholiday : (List<Database.InfoHOLIDAY>) listinfoholiday) {
                dataoutputstream.writeUTF(infoholiday.cardid);
                dataoutputstream.writeUTF(Database.CalendarToDateString(infoholiday.time));
                dataoutputstream.writeUTF(Database.HolidayTypeToString(infoholiday.value));
            }

            List listinfoactivity = Database.sqlite.getListInfoACTIVITY("");
            dataoutputstream.writeInt(listinfoactivity.size());
            for (Database.InfoACTIVITY infoactivity : (List<Database.InfoACTIVITY>) listinfoactivity) {
                dataoutputstream.writeUTF(infoactivity.cardid);
                dataoutputstream.writeUTF(Database.CalendarToDateTimeString(infoactivity.time));
                dataoutputstream.writeUTF(Database.ActivityTypeToString(infoactivity.value));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Serializes the database and the settings into two separate in-memory byte arrays. Both
     * arrays, the data file count from the database pass, and the caller's type and blocking flag
     * go to the server upload. The menu handler passes the type "manual".
     */
    public static void BackupToCloud(Context context, String type, Boolean blocking) {
        ByteArrayOutputStream db = new ByteArrayOutputStream();
        DataOutputStream dbos = new DataOutputStream(db);
        // Filled by BACKUP_DATABASE_TO_STREAM with the number of data files, which travels with
        // the upload.
        Holder<Integer> intdbnum = new Holder<>();
        ActivityArchive.BACKUP_DATABASE_TO_STREAM(dbos, intdbnum);
        byte[] bytedata = db.toByteArray();

        ByteArrayOutputStream cf = new ByteArrayOutputStream();
        DataOutputStream cfos = new DataOutputStream(cf);
        ActivityArchive.BACKUP_CONFIG_TO_STREAM(cfos);
        byte[] bytesettings = cf.toByteArray();

        SelvebexServer.BackupAppData(context, bytedata, bytesettings, intdbnum.GetInt(), type, blocking);
    }

    /**
     * Asks the server for the backups stored under uuid and handles the reply on the main looper.
     * With silent false, the user sees either the backup list or a no-backups notice. With silent
     * true, a yes/no question comes before the list, and nothing is shown when no backup is found.
     */
    public static void GetBackupListFromCloud(Context context, String uuid, Boolean silent) {
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //UI
                ArrayList<SelvebexDialogBackups.InfoBackup> listInfoBackups = new ArrayList<SelvebexDialogBackups.InfoBackup>();

                // The reply arrives as a parsed DOM Document in msg.obj. Each backup element
                // supplies its id, md5_database and md5_configuration attributes plus the text of
                // eight child elements. A missing child makes item(0) return null, the handler
                // throws, and no list is shown.
                Document document = (Document) msg.obj;
                NodeList backup_list = document.getElementsByTagName("backup");
                for (int i = 0; i < backup_list.getLength(); i++) {
                    Node node = backup_list.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element backup = (Element) node;
                        String id = backup.getAttribute("id");
                        String md5_database = backup.getAttribute("md5_database");
                        String md5_configuration = backup.getAttribute("md5_configuration");
                        String account = backup.getElementsByTagName("account").item(0).getTextContent();
                        // This local shadows the method's uuid parameter; it is the value the
                        // server reports for this one backup.
                        String uuid = backup.getElementsByTagName("uuid").item(0).getTextContent();
                        String ver_num = backup.getElementsByTagName("ver_num").item(0).getTextContent();
                        String ver_api = backup.getElementsByTagName("ver_api").item(0).getTextContent();
                        String device = backup.getElementsByTagName("device").item(0).getTextContent();
                        String initiator = backup.getElementsByTagName("initiator").item(0).getTextContent();
                        String dddnum = backup.getElementsByTagName("dddnum").item(0).getTextContent();
                        String created = backup.getElementsByTagName("created").item(0).getTextContent();
                        SelvebexDialogBackups.InfoBackup infoBackup = new SelvebexDialogBackups.InfoBackup(id, md5_database, md5_configuration, account, uuid, ver_num, ver_api, device, initiator, dddnum, created);
                        listInfoBackups.add(infoBackup);
                    }
                }

                if (listInfoBackups.size() > 0) {

                    if (silent == false) {
                        SelvebexDialogBackups.Show(context, listInfoBackups);
                    } else {
                        // In silent mode the list opens only after a yes; no simply dismisses the
                        // question.
                        AlertDialog.Builder gdialog = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
                        gdialog.setTitle(Selvebex.getAppName());
                        gdialog.setIcon(Selvebex.id_ic_launcher);
                        gdialog.setMessage(R.string.question_restore_firsttime_cloud);
                        gdialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SelvebexDialogBackups.Show(context, listInfoBackups);
                            }
                        });
                        gdialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        gdialog.show();

                    }
                } else {
                    if (silent == false) {
                        SelvebexToolDialog.Show(context, context.getString(R.string.information_success_header), context.getString(R.string.restorebackup_no));
                    }
                }
                return true;
            }
        });
        SelvebexServer.GetBackupAppDataList(context, uuid, handler, silent);
    }

    /**
     * Reads settings in the order BACKUP_CONFIG_TO_STREAM writes them and applies each one at once
     * through its Datasets setter. Fields added in later formats are read only when the stream
     * version is high enough: 11 for holiday hours, 13 for the short-break flag, 14 for the
     * compatibility level, 15 for card timestamping. Example: a version 12 stream supplies holiday
     * hours but skips compatibility level, card timestamping and the short-break flag. Any
     * exception returns false, and settings applied before that point stay changed.
     */
    public static boolean RESTORE_CONFIG_FROM_STREAM(DataInputStream datainputstream) {
        try {
            int version = datainputstream.readInt();
            Datasets.setFileType(datainputstream.readUTF());
            Datasets.setForceG1_Obsolote(datainputstream.readBoolean());
            if (version >= 14) {
                // An ordinal outside the enum's range throws here, which ends the restore with
                // false; the same holds for the graph colour schema below.
                Datasets.setCompatibilityLevel(Datasets.CompatibilityLevel.values()[datainputstream.readInt()]);
            }
            if (version >= 15) {
                Datasets.setCardTimestamping(datainputstream.readBoolean());
            }
            Datasets.setFastCardReading(datainputstream.readBoolean());
            Datasets.setBaseCountry(datainputstream.readByte());
            Datasets.setWorkingTimeFrame(datainputstream.readInt());
            Datasets.setNightPeriod(datainputstream.readInt());
            Datasets.setDailyWorkingLimitByNightWork(datainputstream.readBoolean());
            Datasets.setAvailabilityIsBreak(datainputstream.readBoolean());
            if (version >= 13) {
                Datasets.setShortBreakIsNotWork(datainputstream.readBoolean());
            }
            Datasets.setVehicleCheck(datainputstream.readInt());
            if (version >= 11) {
                Datasets.setHolidayHours(datainputstream.readInt());
            }
            Datasets.setFirstDayOfWeek(datainputstream.readInt());
            Datasets.setFirstDayOfMonth(datainputstream.readInt());
            Datasets.setHigherWagePeriod(datainputstream.readInt());
            Datasets.setPayedAvailability(datainputstream.readBoolean());
            Datasets.setPayedBreakType(datainputstream.readUTF());
            Datasets.setWarning28Day(datainputstream.readBoolean());
            Datasets.setAutomaticBackup(datainputstream.readBoolean());
            Datasets.setAutomaticRead(datainputstream.readBoolean());
            Datasets.setEmailAddress(datainputstream.readUTF());
            Datasets.setAutomaticSend(datainputstream.readBoolean());
            Datasets.setDirectExport_Obsolote(datainputstream.readBoolean());
            Datasets.setCsvSeparator(datainputstream.readInt());
            Datasets.setIntervalFormat(datainputstream.readUTF());
            Datasets.setDistanceUnit(datainputstream.readUTF());
            Datasets.setGraphColorSchema(Datasets.GraphColorSchema.values()[datainputstream.readInt()]);
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.WeekDriving_one, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.WeekDriving_two, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.DayDriving_9, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.DayDriving_10, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.ContinuousDriving, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Weekly_TooShort_45, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Weekly_TooShort_24, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Weekly_TooLate, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Rest_DailyNormal_Fine, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Rest_DailySplit_Fine, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Rest_DailyReduced_Fine, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Rest_DailyStaff_Fine, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Mode_Incorrect_Use, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Missing_CountryCode, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Missing_CountryCode_Border, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Missing_ManualEntry, datainputstream.readBoolean());
            // Consumes the always-false slot written by the backup without applying it, which
            // keeps the following fields aligned.
            datainputstream.readBoolean();
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Rest45InVehicle, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.VehicleCheck, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.WeekWorking_48, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.WeekWorking_60, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.Working_IsNight_10, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.ContinuousWorking_6, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.ContinuousWorking_6S, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineLawDetail(InfoFine.Type.ContinuousWorking_9, datainputstream.readBoolean());
            Datasets.setCheckedActionMenuWorktime(datainputstream.readUTF());
            Datasets.setCheckedActionMenuHigherWage(datainputstream.readBoolean());
            Datasets.setCheckedActionMenuRests(datainputstream.readBoolean());
            Datasets.setCheckedActionMenuReverseDayOrder(datainputstream.readBoolean());
            Datasets.setCheckedActionMenuReversePeriodOrder(datainputstream.readBoolean());
            Datasets.setCheckedActionMenuFineDays(datainputstream.readUTF());
            Datasets.setEventFineDays(datainputstream.readUTF());
            Datasets.setTimeZoneId(datainputstream.readUTF());
            Datasets.setReadCounter(datainputstream.readInt());
            Datasets.setShowRate(datainputstream.readBoolean());

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs RESTORE_DB_FROM_STREAM_MAIN on a new thread behind the progress bar, then hides the bar
     * on the UI thread and sends the handler one message. The message has what 1 for success or 0
     * for failure, arg1 the number of data files added, and arg2 the stream's format version.
     * context must be an Activity, because it is cast to one to reach runOnUiThread. The caller
     * owns the stream and must keep it open until that message arrives.
     */
    public static void RESTORE_DB_FROM_STREAM(Context context, DataInputStream datainputstream, Handler handler) {
        SelvebexProgressBar.Show(context);
        new Thread() {
            // result, num and version are fields of the thread object, so the UI runnable can read
            // what run stored in them.
            boolean result;
            Holder<Integer> num = new Holder<>();
            Holder<Integer> version = new Holder<>();

            @Override
            public void run() {
                result = RESTORE_DB_FROM_STREAM_MAIN(datainputstream, num, version);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SelvebexProgressBar.Hide(context);
                        // num is set to 0 before anything is read, so a stream that fails at once
                        // still reports arg1 as 0 with what 0.
                        handler.sendMessage(handler.obtainMessage((result == true) ? 1 : 0, num.GetInt(), version.GetInt()));
                    }
                });
            }
        }.start();
    }

    /**
     * Merges a backup stream into the database by adding only records not already present; it
     * never deletes or updates a row. The version decides the layout: the external flag appears
     * from 6, birthdate from 8, note groups and notes from 9, holidays and activities from 10.
     * Example: a version 7 stream gives each file an empty birthdate but reads its external value,
     * then ends after the data file section. Rows added before a later read throws stay in place,
     * and the method returns false.
     */
    public static boolean RESTORE_DB_FROM_STREAM_MAIN(DataInputStream datainputstream, Holder<Integer> HoldInt, Holder<Integer> HoldVersion) {
        // Each comparison list is read once before its loop, so it holds only rows that existed
        // before this restore. Two identical records within the same stream are therefore both
        // added.
        List listinfoddd = Database.sqlite.getListInfoDDD(false);
        if (HoldInt != null) HoldInt.Put(0);

        try {
            int version = datainputstream.readInt();
            if (HoldVersion != null) HoldVersion.Put(version);

            int ddd_num = datainputstream.readInt();

            String name, cardid, firstname, surname, birthdate, timestamp, expiration, created, ddddata;
            byte[] bytes;
            int external, datalen, num = 0;


            for (int i = 0; i < ddd_num; i++) {
                name = datainputstream.readUTF();
                cardid = datainputstream.readUTF();
                firstname = datainputstream.readUTF();
                surname = datainputstream.readUTF();
                if (version >= 8) {
                    birthdate = datainputstream.readUTF();
                } else {
                    birthdate = "";
                }
                timestamp = datainputstream.readUTF();
                expiration = datainputstream.readUTF();
                if (version >= 6) {
                    external = datainputstream.readInt();
                } else {
                    external = 0;
                }
                created = datainputstream.readUTF();
                datalen = datainputstream.readInt();

                bytes = new byte[datalen];
                int read = 0;
                // Reads until datalen bytes have arrived or the stream ends, since one read may
                // return fewer bytes than asked for. A record cut short is skipped rather than
                // stored half-filled.
                for (int n; read < datalen && (n = datainputstream.read(bytes, read, datalen - read)) != -1; ) read += n;
                if (read == datalen) {
                    boolean exists = false;
                    for (Database.InfoDDD infoddd : (List<Database.InfoDDD>) listinfoddd) {
                        // A data file counts as already present when both its name and its created
                        // string match a stored row; the other fields are not compared. Example:
                        // the same name with a different created value is added as a new row.
                        if (name.equals(infoddd.name) && created.equals(infoddd.created)) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists == false) {
                        Database.sqlite.addDDD(name, bytes, cardid, firstname, surname, birthdate, expiration, external, timestamp, created);
                        num++;
                        if (HoldInt != null) HoldInt.Put(num);
                    }
                }
            }

            if (version >= 9) {
                String groupname;
                Database.NoteType type;
                boolean summarize;

                List listinfonotegroup = Database.sqlite.getListInfoNOTEGROUP();
                int notegroup_num = datainputstream.readInt();
                for (int i = 0; i < notegroup_num; i++) {
                    groupname = datainputstream.readUTF();
                    type = Database.StringToNoteType(datainputstream.readUTF());
                    summarize = Database.IntToBoolean(datainputstream.readInt());

                    // A backup may store the three built-in groups under their displayed labels.
                    // Labels that match the current language are mapped to the fixed #SYS# keys,
                    // so they match the stored built-in groups instead of creating copies. A label
                    // written in another language does not match and is kept as given.
                    if (groupname.equals(Selvebex.AppContext.getString(R.string.notegroup_comment))) {
                        groupname = "#SYS#NOTEGROUP_COMMENT";
                    }
                    if (groupname.equals(Selvebex.AppContext.getString(R.string.notegroup_odometer))) {
                        groupname = "#SYS#NOTEGROUP_ODOMETER";
                    }
                    if (groupname.equals(Selvebex.AppContext.getString(R.string.notegroup_refuelling))) {
                        groupname = "#SYS#NOTEGROUP_REFUELLING";
                    }

                    boolean exists = false;
                    for (Database.InfoNOTEGROUP infonotegroup : (List<Database.InfoNOTEGROUP>) listinfonotegroup) {
                        // A group is a duplicate only when both name and type match; the summarize
                        // flag of an existing group is left as it is.
                        if (groupname.equals(infonotegroup.name) && type.equals(infonotegroup.type)) {
                            exists = true;
                            break;
                        }
                    }

                    if (exists == false) {
                        Database.sqlite.addNOTEGROUP(groupname, type, summarize);
                    }
                }

                Calendar time;
                List listinfonote = Database.sqlite.getListInfoNOTE("");
                int note_num = datainputstream.readInt();
                for (int i = 0; i < note_num; i++) {
                    cardid = datainputstream.readUTF();
                    time = Database.DateTimeStringToCalendar(datainputstream.readUTF());
                    groupname = datainputstream.readUTF();
                    type = Database.StringToNoteType(datainputstream.readUTF());
                    ddddata = datainputstream.readUTF();

                    // The same label mapping is applied to notes, so each note still refers to the
                    // built-in group it belonged to.
                    if (groupname.equals(Selvebex.AppContext.getString(R.string.notegroup_comment))) {
                        groupname = "#SYS#NOTEGROUP_COMMENT";
                    }
                    if (groupname.equals(Selvebex.AppContext.getString(R.string.notegroup_odometer))) {
                        groupname = "#SYS#NOTEGROUP_ODOMETER";
                    }
                    if (groupname.equals(Selvebex.AppContext.getString(R.string.notegroup_refuelling))) {
                        groupname = "#SYS#NOTEGROUP_REFUELLING";
                    }

                    boolean exists = false;
                    for (Database.InfoNOTE infonote : (List<Database.InfoNOTE>) listinfonote) {
                        // Notes are compared on all five fields, with the time compared through
                        // Calendar.equals on the parsed value.
                        if (cardid.equals(infonote.cardid) && time.equals(infonote.time) && groupname.equals(infonote.group_name) && type.equals(infonote.group_type) && ddddata.equals(infonote.value)) {
                            exists = true;
                            break;
                        }
                    }

                    if (exists == false) {
                        Database.sqlite.addNOTE(cardid, time, groupname, type, ddddata);
                    }
                }
            }

            if (version >= 10) {
                Calendar time;
                Database.HolidayType type;

                List listinfoholiday = Database.sqlite.getListInfoHOLIDAY("");
                int holiday_num = datainputstream.readInt();
                for (int i = 0; i < holiday_num; i++) {
                    cardid = datainputstream.readUTF();
                    // Holidays use the date-only parser, matching the date-only string written by
                    // the backup.
                    time = Database.DateStringToCalendar(datainputstream.readUTF());
                    type = Database.StringToHolidayType(datainputstream.readUTF());
                    boolean exists = false;
                    for (Database.InfoHOLIDAY infoholiday : (List<Database.InfoHOLIDAY>) listinfoholiday) {
                        if (cardid.equals(infoholiday.cardid) && time.equals(infoholiday.time) && type.equals(infoholiday.value)) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists == false) {
                        Database.sqlite.addHOLIDAY(cardid, time, type);
                    }
                }

                Database.ActivityType activitytype;

                List listinfoactivity = Database.sqlite.getListInfoACTIVITY("");
                int activity_num = datainputstream.readInt();
                for (int i = 0; i < activity_num; i++) {
                    cardid = datainputstream.readUTF();
                    time = Database.DateTimeStringToCalendar(datainputstream.readUTF());
                    activitytype = Database.StringToActivityType(datainputstream.readUTF());
                    boolean exists = false;
                    for (Database.InfoACTIVITY infoactivity : (List<Database.InfoACTIVITY>) listinfoactivity) {
                        // An activity is present when card id, time and type all match.
                        if (cardid.equals(infoactivity.cardid) && time.equals(infoactivity.time) && activitytype.equals(infoactivity.value)) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists == false) {
                        Database.sqlite.addACTIVITY(cardid, time, activitytype);
                    }
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Restores a cloud backup from a server reply document in two stages. The Base64 text of the
     * database element is decoded and merged through RESTORE_DB_FROM_STREAM. Only after a
     * successful merge is the configuration offered, and only if it differs from the current
     * settings. Any exception before the merge starts shows the restore failure dialog.
     */
    public static void RestoreAppData(Context context, Document document) {
        try {
            Element backup = (Element) document.getElementsByTagName("backup").item(0);
            String bdata = backup.getElementsByTagName("database").item(0).getTextContent();

            byte[] bytesdb = Base64.decode(bdata, Base64.DEFAULT);
            ByteArrayInputStream bs = new ByteArrayInputStream(bytesdb);
            DataInputStream dbis = new DataInputStream(bs);
            Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // The worker has finished reading by the time this message arrives, so the
                        // in-memory streams can be closed here.
                        dbis.close();
                        bs.close();
                    } catch (IOException e) {
                    }

                    if (msg.what == 1) {
                        // This second handler is handed to the success dialog instead of being run
                        // directly, so the configuration step happens whenever that dialog invokes
                        // it.
                        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                try {
                                    Element backup = (Element) document.getElementsByTagName("backup").item(0);
                                    String csettings = backup.getElementsByTagName("configuration").item(0).getTextContent();

                                    byte[] bytes = Base64.decode(csettings, Base64.DEFAULT);
                                    ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
                                    DataInputStream datainputstream = new DataInputStream(bai);

                                    ByteArrayOutputStream cfg = new ByteArrayOutputStream();
                                    DataOutputStream dataoutputstream = new DataOutputStream(cfg);
                                    // The current settings are serialized with the same writer and
                                    // compared byte for byte with the backup copy. Equal bytes
                                    // mean restoring would change nothing, so no question is
                                    // shown. Example: a backup that differs from the current
                                    // settings in one boolean differs by one byte and triggers the
                                    // question.
                                    ActivityArchive.BACKUP_CONFIG_TO_STREAM(dataoutputstream);

                                    if (Arrays.equals(cfg.toByteArray(), bytes) == false) {
                                        AlertDialog.Builder gdialog = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
                                        gdialog.setTitle(Selvebex.getAppName());
                                        gdialog.setIcon(Selvebex.id_ic_launcher);
                                        gdialog.setMessage(R.string.question_restoreconfiguration_cloud);
                                        gdialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // datainputstream is still at position 0, because
                                                // the comparison used the raw byte array, so the
                                                // restore starts at the version field.
                                                if (ActivityArchive.RESTORE_CONFIG_FROM_STREAM(datainputstream)) {
                                                    SelvebexDialogBackupFromCloud.Show(context, context.getString(R.string.restoreconfiguration_successful), null);
                                                } else {
                                                    SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.restoreconfiguration_fail));
                                                }
                                            }
                                        });
                                        gdialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        gdialog.show();
                                    }
                                } catch (Exception e) {
                                }
                                return true;
                            }
                        });

                        SelvebexDialogBackupFromCloud.Show(context, context.getString(R.string.restorebackup_successful), handler);
                        // Sent after the success dialog is shown, so that an open archive screen
                        // reloads the merged files.
                        context.sendBroadcast(new Intent("BROADCAST_REFRESH_ARCHIVE"));
                    } else {
                        SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.restorebackup_fail));
                    }
                    return true;
                }
            });

            RESTORE_DB_FROM_STREAM(context, dbis, handler);
        } catch (Exception e) {
            SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.restorebackup_fail));
        }
    }

    /**
     * Asks the system to create a new document whose suggested name carries a timestamp and ends
     * in .Db. The chosen location goes to the export launcher.
     */
    public final void ExportDatabaseToFile() {
        Intent fileintent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        fileintent.addCategory(Intent.CATEGORY_OPENABLE);
        fileintent.setType("*/*");
        Calendar calendar = ToolCalendar.getCalendarUtc();
        fileintent.putExtra(Intent.EXTRA_TITLE, "DriverCardReader_" + ToolCalendar.ConvertToLocalShortYYYYMMDDHHMMSS(calendar) + ".Db");
        ActivityResultLauncherForExportDbRequest.launch(fileintent);
    }

    /**
     * The type filter accepts any file, so a file in the wrong format is only detected when
     * reading it fails in the import launcher.
     */
    public final void ImportDatabaseFromFile() {
        Intent fileintent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileintent.addCategory(Intent.CATEGORY_OPENABLE);
        fileintent.setType("*/*");
        ActivityResultLauncherForImportDbRequest.launch(fileintent);
    }

    /**
     * Multiple selection is allowed; the get-content launcher treats one pick and several picks
     * differently.
     */
    public final void OpenDatafile() {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        getContentIntent.setType("*/*");
        ActivityResultLauncherForGetContentRequest.launch(getContentIntent);
    }

    /**
     * Shown only to developer accounts through the menu; the read-zip launcher imports the chosen
     * archive's entries.
     */
    public final void UnzipDddFiles() {
        Intent fileintent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileintent.addCategory(Intent.CATEGORY_OPENABLE);
        fileintent.setType("*/*");
        ActivityResultLauncherForReadZipRequest.launch(fileintent);
    }

    /**
     * The suggested name ends in .zip, and the write-zip launcher fills the archive from
     * listInfoDDD.
     */
    public final void ZipDddFiles() {
        Intent fileintent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        fileintent.addCategory(Intent.CATEGORY_OPENABLE);
        fileintent.setType("*/*");
        Calendar calendar = ToolCalendar.getCalendarUtc();
        fileintent.putExtra(Intent.EXTRA_TITLE, "DriverCardReader_" + ToolCalendar.ConvertToLocalShortYYYYMMDDHHMMSS(calendar) + ".zip");
        ActivityResultLauncherForWriteZipRequest.launch(fileintent);
    }

    /**
     * Keeps the driver filter across recreation; onCreate reads it back under the same key.
     */
    @Override //AppCompatActivity
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putString("EXTRA_CARDID", CARDID);
    }

    /**
     * Keeps only uiMode from the requested override and takes every other field from the base
     * context's configuration. That base context was produced in attachBaseContext with the app's
     * language applied, so the override cannot replace that language.
     */
    @Override //AppCompatActivity
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Wraps the incoming context with LocaleManager.setLanguage before attaching, so this
     * activity's resources resolve through the context it returns.
     */
    @Override //AppCompatActivity
    public void attachBaseContext(Context newBase) {
        newBase = LocaleManager.setLanguage(newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * Reloads the rows for CARDID into a new adapter while keeping the scroll position. It records
     * the first visible position and the pixel offset of that row's top, then restores both.
     * Example: with row 12 first and scrolled 40 pixels above the list top, top is -40, and
     * setSelectionFromTop(12, -40) shows the same view after the reload. The empty-list text is
     * shown only when no row was loaded.
     */
    public final void initadapter() {
        int index = listViewArchive.getFirstVisiblePosition();
        View viewtop = listViewArchive.getChildAt(0);
        // Before the first adapter is set there is no child view, so the offset falls back to 0.
        int top = (viewtop == null) ? 0 : viewtop.getTop();
        listInfoDDD = Database.sqlite.getListInfoDDD(CARDID, false);
        textViewEmpty.setVisibility((listInfoDDD.size() > 0) ? View.GONE : View.VISIBLE);
        ActivityArchiveAdapter activityarchiveadapter = new ActivityArchiveAdapter(this, listInfoDDD);
        listViewArchive.setAdapter(activityarchiveadapter);
        listViewArchive.setSelectionFromTop(index, top);
    }

    @Override //AppCompatActivity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);
        // The static log and database instances are created before anything below reads
        // Database.sqlite, which initadapter does a few lines later.
        MyLog.createStaticInstance(this);
        Database.createStaticInstance(ActivityArchive.this);

        SelvebexServer.SendLog(ActivityArchive.this, "ActivityArchive", "onCreate");

        //XML

        textViewEmpty = (TextView) findViewById(R.id.TextViewEmptyArchive);
        listViewArchive = (ListView) findViewById(R.id.ListViewArchive);

        // A fresh launch starts with an empty card id; a recreation restores the saved filter.
        CARDID = (savedInstanceState != null) ? savedInstanceState.getString("EXTRA_CARDID", "") : "";

        initadapter();

        // One receiver serves four app-internal actions. The two what-to-do actions open the
        // follow-up dialog for a row id and differ only in the two boolean flags passed. The
        // refresh action reloads the list and menu, and the filter action first replaces CARDID
        // and then reloads.
        ActivityArchiveMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("BROADCAST_WHAT_TO_DO_ARCHIVE")) {
                        // A missing row id extra defaults to 0.
                        long rowid = intent.getLongExtra("EXTRA_ROWID", 0);
                        SelvebexServer.SendLog(ActivityArchive.this, "ActivityArchive", "SelvebexDialogToDo.Show()");
                        SelvebexDialogToDo.Show(ActivityArchive.this, ActivityResultLauncherForWriteDddRequest, rowid, true, true);
                    }
                    if (action.equals("BROADCAST_WHAT_TO_DO_EXTERNAL")) {
                        long rowid = intent.getLongExtra("EXTRA_ROWID", 0);
                        SelvebexServer.SendLog(ActivityArchive.this, "ActivityArchive", "SelvebexDialogToDo.Show()");
                        SelvebexDialogToDo.Show(ActivityArchive.this, ActivityResultLauncherForWriteDddRequest, rowid, false, false);
                    }
                    if (action.equals("BROADCAST_REFRESH_ARCHIVE")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initadapter();
                                invalidateOptionsMenu();
                            }
                        });
                    }
                    if (action.equals("BROADCAST_FILTER_DRIVER_ARCHIVE")) {
                        CARDID = intent.getStringExtra("EXTRA_CARDID");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initadapter();
                                invalidateOptionsMenu();
                            }
                        });
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_WHAT_TO_DO_ARCHIVE");
        intentFilter.addAction("BROADCAST_REFRESH_ARCHIVE");
        intentFilter.addAction("BROADCAST_WHAT_TO_DO_EXTERNAL");
        intentFilter.addAction("BROADCAST_FILTER_DRIVER_ARCHIVE");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver; the
        // actions are plain strings sent within this app.
        registerReceiver(ActivityArchiveMessageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        // ActivityMain opens the archive with the row of a card just read: its what-to-do
        if (savedInstanceState == null && getIntent().hasExtra("EXTRA_ROWID")) {
            // The savedInstanceState check keeps the dialog from appearing again when the activity
            // is recreated. Going through the broadcast reuses the receiver's handling of the same
            // action.
            Intent intentToDo = new Intent("BROADCAST_WHAT_TO_DO_ARCHIVE");
            intentToDo.putExtra("EXTRA_ROWID", getIntent().getLongExtra("EXTRA_ROWID", 0));
            sendBroadcast(intentToDo);
        }

        ////////////
        // EVENTS
        ////////////

        textViewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap more than 1 unit after the recorded start, as IntervalLength measures it,
                // restarts the series from that tap's time. The window is measured from the first
                // tap of a series, not from the previous tap. Example: seven taps, a long pause
                // and one more tap leave clicknum at 1, not 8.
                if (clicktime != null) {
                    if (ToolCalendar.IntervalLength(clicktime, ToolCalendar.getCalendarUtc()) > 1) {
                        clicknum = 0;
                        clicktime = ToolCalendar.getCalendarUtc();
                    }
                } else {
                    clicktime = ToolCalendar.getCalendarUtc();
                }

                // eight quick taps on the empty view load a bundled sample file
                clicknum++;
                if (clicknum == 8) {
                    String filename = "C_20210902_1015_D_SAMPLE_X000000000000000.DDD";
                    try {
                        InputStream inputstream = getAssets().open("-ddd-file-/" + filename);
                        // available() is taken as the asset's full size. The loop reads until that
                        // many bytes arrive or read returns 0 or less, and the sample is processed
                        // only when every byte was read.
                        int size = inputstream.available();
                        byte[] ddd = new byte[size];
                        int len = 0;
                        int n;
                        while (len < size && (n = inputstream.read(ddd, len, size - len)) > 0)
                            len += n;
                        inputstream.close();
                        if (len == size) {
                            // Counter and start time are cleared, so another eight taps are needed
                            // to load the sample again.
                            clicknum = 0;
                            clicktime = null;
                            textViewEmpty.setVisibility(View.INVISIBLE);
                            ToolDdd.ProcessExternalFile(ActivityArchive.this, "BROADCAST_WHAT_TO_DO_EXTERNAL", filename, ddd);
                        }
                    } catch (IOException e) {
                    }
                }

            }
        });

    }

    @Override //AppCompatActivity
    public boolean onCreateOptionsMenu(Menu menu) {
        // The open and zip titles embed the configured file type. The filter item appears only
        // with more than one known driver, the two cloud items only when the pro check passes, and
        // test and unzip only for a developer account.
        getMenuInflater().inflate(R.menu.archivemenu, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuItem menuitem;
        menuitem = menu.findItem(R.id.action_menu_open);
        menuitem.setTitle(getString(R.string.action_menu_open, Datasets.getFileType()));
        menuitem = menu.findItem(R.id.action_menu_zip);
        menuitem.setTitle(getString(R.string.action_menu_zip, Datasets.getFileType()));

        menuitem = menu.findItem(R.id.action_menu_filter_driver);
        menuitem.setVisible(Database.sqlite.getListInfoDriver().size() > 1);

        menuitem = menu.findItem(R.id.action_menu_backup_cloud);
        menuitem.setVisible(Selvebex.checkPro());
        menuitem = menu.findItem(R.id.action_menu_restore_cloud);
        menuitem.setVisible(Selvebex.checkPro());

        menuitem = menu.findItem(R.id.action_menu_test);
        menuitem.setVisible(Selvebex.IsDeveloper(Datasets.getAccountName()));
        menuitem = menu.findItem(R.id.action_menu_unzip);
        menuitem.setVisible(Selvebex.IsDeveloper(Datasets.getAccountName()));
        return true;
    }

    @Override //AppCompatActivity
    public void onResume() {
        // Invalidating here makes onCreateOptionsMenu recompute item visibility each time the
        // screen returns, for example after the number of drivers has changed.
        invalidateOptionsMenu();
        Selvebex.setActivitiTitle(this);
        super.onResume();
    }

    @Override //AppCompatActivity
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item id is tested by its own if, and the method always ends by returning the
        // superclass handler's result.
        int id = item.getItemId();
        if (id == R.id.action_menu_open) {
            // Opening files passes three gates in order. The first needs an unlimited licence or
            // remaining trial days, the second needs the time to be before the forced refresh, and
            // the third needs the account not to be blacklisted. Each failure shows its own dialog
            // and sends a log entry.
            if (Selvebex.checkUnlimited() == true || Selvebex.getTrialPeriodDaysRemaining(ActivityArchive.this) > 0) {
                if (Selvebex.IsBeforeForcedRefreshTime()) {
                    if (Datasets.getBlacklisted() == false) {
                        OpenDatafile();
                    } else {
                        // The blacklist message differs only by app type.
                        if (Selvebex.AppType.equals(Selvebex.AppTypes.Team)) {
                            SelvebexToolDialog.Show(ActivityArchive.this, getString(R.string.app_name_default), getString(R.string.information_blacklisted_team));
                        } else {
                            SelvebexToolDialog.Show(ActivityArchive.this, getString(R.string.app_name_default), getString(R.string.information_blacklisted_pro));
                        }
                        SelvebexServer.SendLog(ActivityArchive.this, "ActivityArchive", "Blacklisted");
                    }
                } else {
                    SelvebexToolDialog.Show(ActivityArchive.this, getString(R.string.app_name_default), getString(R.string.information_oldversion));
                    SelvebexServer.SendLog(ActivityArchive.this, "ActivityArchive", "OldVersion");
                }
            } else {
                SelvebexServer.SendLog(ActivityArchive.this, "ActivityArchive", "SelvebexDialogBonusEmpty.Show()");
                SelvebexDialogBonusEmpty.Show(ActivityArchive.this);
            }
        }
        if (id == R.id.action_menu_backup_file) {
            SelvebexServer.SendLog(ActivityArchive.this, "ActivityArchive", "ExportDatabaseToFile");
            ExportDatabaseToFile();
        }
        if (id == R.id.action_menu_restore_file) {
            SelvebexServer.SendLog(ActivityArchive.this, "ActivityArchive", "RestoreDatabaseFromFile");
            ImportDatabaseFromFile();
        }
        if (id == R.id.action_menu_backup_cloud) {
            AlertDialog.Builder gdialog = new AlertDialog.Builder(ActivityArchive.this, R.style.myAlertDialogTheme);
            gdialog.setTitle(Selvebex.getAppName());
            gdialog.setIcon(Selvebex.id_ic_launcher);
            gdialog.setMessage(R.string.question_backup_cloud);
            gdialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SelvebexServer.SendLog(ActivityArchive.this, "ActivityArchive", "ExportDatabaseToCloud");
                    // Runs the manual, non-blocking upload built by BackupToCloud.
                    BackupToCloud(ActivityArchive.this, "manual", false);
                }
            });
            gdialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            gdialog.show();
        }
        if (id == R.id.action_menu_restore_cloud) {
            SelvebexServer.SendLog(ActivityArchive.this, "ActivityArchive", "RestoreDatabaseFromCloud");
            // silent false means the result, or a no-backups notice, is always shown.
            GetBackupListFromCloud(ActivityArchive.this, SelvebexServer.KEYUUID(), false);
        }
        if (id == R.id.action_menu_zip) {
            ZipDddFiles();
        }
        if (id == R.id.action_menu_unzip) {
            UnzipDddFiles();
        }
        if (id == R.id.action_menu_delall) {
            AlertDialog.Builder gdialog = new AlertDialog.Builder(ActivityArchive.this, R.style.myAlertDialogTheme);
            gdialog.setTitle(Selvebex.getAppName());
            gdialog.setIcon(Selvebex.id_ic_launcher);
            // Both question texts list holidays, notes and manual activities among the data that
            // will be removed.
            if (CARDID.equals("")) {
                gdialog.setMessage(getString(R.string.question_delall_alldriver, getString(R.string.action_menu_show_holidays), getString(R.string.action_menu_show_notes), getString(R.string.action_menu_show_manualactivities)));
            }
            if (!CARDID.equals("")) {
                gdialog.setMessage(getString(R.string.question_delall_selecteddriver, getString(R.string.action_menu_show_holidays), getString(R.string.action_menu_show_notes), getString(R.string.action_menu_show_manualactivities)));
            }
            gdialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SelvebexServer.SendLog(ActivityArchive.this, "ActivityArchive", "DeleteAll");
                    // getListInfoDriverSame expands CARDID into the card ids cleared here. Each
                    // one loses its data files, holidays, notes and activities, and a refresh is
                    // broadcast after each card.
                    for (String cardid : (ArrayList<String>) Database.sqlite.getListInfoDriverSame(CARDID)) {
                        Database.sqlite.delAllDDD(cardid);
                        Database.sqlite.delAllHOLIDAY(cardid);
                        Database.sqlite.delAllNOTE(cardid);
                        Database.sqlite.delAllACTIVITY(cardid);
                        sendBroadcast(new Intent("BROADCAST_REFRESH_ARCHIVE"));
                    }
                }
            });
            gdialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            gdialog.show();
        }
        if (id == R.id.action_menu_help) {
            Intent intent = new Intent(ActivityArchive.this, ActivityHtmlByUrl.class);
            intent.putExtra("EXTRA_URL", "https://help.example/" + getString(R.string.url_help_archive));
            startActivity(intent);
        }
        if (id == R.id.action_menu_filter_driver) {
            ArrayList<Database.InfoDriver> arrayinfodriver = Database.sqlite.getListInfoDriver();
            // Drivers are sorted by full name ignoring case. An entry with empty fields is
            // inserted at position 0 after the sort, so the sort cannot move it away from the top.
            arrayinfodriver.sort(new Comparator<Database.InfoDriver>() {
                @Override
                public int compare(Database.InfoDriver infodriver1, Database.InfoDriver infodriver2) {
                    return infodriver1.getFullName().compareToIgnoreCase(infodriver2.getFullName());
                }
            });
            arrayinfodriver.add(0, new Database.InfoDriver("", "", "", "", null));

            SelvebexDialogFilterDriver.Show(ActivityArchive.this, arrayinfodriver);
        }
        // Builds one XML document covering every data file under the current filter. Each file
        // goes through the converter, the expander, the limiter and the reporter, and
        // GLOBALOBJECTS.XML is appended after each report run. The result waits in TESTXML until
        // the write launcher saves it and clears it.
        if (id == R.id.action_menu_test) {
            SelvebexProgressBar.Show(this);
            new Thread() {
                @Override
                public void run() {
                    TESTXML = null;
                    List listinfoddd = Database.sqlite.getListInfoDDD(CARDID, true);
                    StringBuilder xml = new StringBuilder();
                    xml.append("<files>");
                    for (Database.InfoDDD infoddd : (List<Database.InfoDDD>) listinfoddd) {
                        xml.append("<file name=\"" + infoddd.name + "\">");
                        SelvebexToast.ShowInfo(ActivityArchive.this, infoddd.name);
                        DddConverter dddconverter = new DddConverter(infoddd.ddd);
                        dddconverter.Process(Database.sqlite.getListInfoHOLIDAY(infoddd.cardid), Database.sqlite.getListInfoACTIVITY(infoddd.cardid), Database.sqlite.isLatest(infoddd));
                        // The converter must have processed the file before the expander and
                        // limiter act on it. The reporter is built from the converter's lists only
                        // after those two steps.
                        DddExpander.Process(Database.sqlite, dddconverter, infoddd);
                        DddExpander.Limiter(dddconverter);
                        DddReporter dddreporter = new DddReporter(dddconverter.DriverEventList, dddconverter.PlaceList, dddconverter.HolidayList, Database.getUtcCalendarCreated(infoddd));
                        dddreporter.ProcessMain(null, DddReporter.flgOnlyDailySeparation.FALSE, DddReporter.flgDoPlanning.TRUE, true);
                        xml.append(GLOBALOBJECTS.XML);
                        xml.append("</file>");
                    }
                    xml.append("</files>");
                    // TESTXML is filled before the save launcher starts, because the write
                    // callback reads it when the document has been created.
                    TESTXML = xml.toString().getBytes();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SelvebexProgressBar.Hide(ActivityArchive.this);
                        }
                    });

                    Intent fileintent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    fileintent.addCategory(Intent.CATEGORY_OPENABLE);
                    fileintent.setType("application/octet-stream");
                    Calendar calendar = ToolCalendar.getCalendarLocal();
                    fileintent.putExtra(Intent.EXTRA_TITLE, "test_" + ToolCalendar.ConvertToLocalShortYYYYMMDDHHMMSS(calendar) + ".xml");
                    ActivityResultLauncherForWriteTestXml.launch(fileintent);
                }
            }.start();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override //AppCompatActivity
    public void onDestroy() {
        // Unregistering stops broadcasts from reaching a destroyed activity. The catch absorbs the
        // IllegalArgumentException raised for a receiver that is not registered.
        try {
            if (ActivityArchiveMessageReceiver != null) {
                unregisterReceiver(ActivityArchiveMessageReceiver);
            }
            ActivityArchiveMessageReceiver = null;
        } catch (Exception e) {
        }
        // Hides the what-to-do dialog, which this activity's receiver may have opened.
        SelvebexDialogToDo.Hide();
        super.onDestroy();
    }

    /**
     * Saves the data file held by the what-to-do dialog's static infoddd into the document the
     * user created, then asks the media scanner to index the URI's path. Like every launcher here,
     * it is registered in a field initializer. Such initializers run at construction, before the
     * activity starts as registerForActivityResult requires, and before onCreate passes this
     * launcher to that dialog.
     */
    public final ActivityResultLauncher ActivityResultLauncherForWriteDddRequest = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try (OutputStream outputstream = getContentResolver().openOutputStream(uri)) {
                            if (outputstream != null) {
                                // Nothing is written when that dialog holds no bytes, and the
                                // created document stays empty.
                                if (SelvebexDialogToDo.infoddd.ddd != null) {
                                    outputstream.write(SelvebexDialogToDo.infoddd.ddd);
                                    outputstream.flush();
                                    outputstream.close();
                                    String file = uri.getPath();
                                    if (file != null) {
                                        MediaScannerConnection.scanFile(ActivityArchive.this, new String[]{new File(file).toString()}, null, null);
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            SelvebexToast.ShowError(ActivityArchive.this, ex.toString());
                        }
                    }
                }
            }
        }
    });

    /**
     * Carries the test XML from the worker thread that builds it to the launcher that writes it;
     * it is cleared after a successful write.
     */
    public byte[] TESTXML = null;
    /**
     * Writes TESTXML into the created document, then asks the media scanner to index it the same
     * way the data file writer does.
     */
    public final ActivityResultLauncher ActivityResultLauncherForWriteTestXml = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try (OutputStream outputstream = getContentResolver().openOutputStream(uri)) {
                            if (outputstream != null) {
                                if (TESTXML != null) {
                                    outputstream.write(TESTXML);
                                    outputstream.flush();
                                    outputstream.close();
                                    TESTXML = null;
                                    String file = uri.getPath();
                                    if (file != null) {
                                        MediaScannerConnection.scanFile(ActivityArchive.this, new String[]{new File(file).toString()}, null, null);
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            SelvebexToast.ShowError(ActivityArchive.this, ex.toString());
                        }
                    }
                }
            }
        }
    });
}
