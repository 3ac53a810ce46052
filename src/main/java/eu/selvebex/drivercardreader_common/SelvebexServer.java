/*
 * Talks to a remote backend over HTTPS and reports the results back to the app. Each request
 * method builds a string of tagged fields, runs it through AES.doEncryptedAES, wraps it in an
 * outer element named for the request, and hands it to POST. POST embeds that in a JSON body and
 * tries a primary URL, then a secondary one, through POSTMAIN; an empty reply means both attempts
 * failed. Most requests run on a new background thread and report back by broadcast intent,
 * Handler message, Datasets setter, or dialogs posted to the UI thread, which needs the context to
 * be an Activity. Log records are first stored in the local database by SendLog and then drained
 * in order by the synchronized SendAll.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * Class for communication with the server<br>
 * For each activity, simply create a BroadcastReceiver and implement onReceive Method<br>
 * Possible Actions are:<br>
 * BROADCAST_BLACKLISTED with EXTRA_BLACKLISTED<br>
 * BROADCAST_INSTALLTIME with EXTRA_INSTALLTIME<br>
 * BROADCAST_SERVERTIME with EXTRA_SERVERTIME<br>
 * BROADCAST_ACCOUNTINFO with EXTRA_ACCOUNTINFO<br>
 *
 */
public abstract class SelvebexServer {

    /**
     * Account for which SetInstallTime last got a non-empty server reply; it stays empty until
     * then.
     */
    public static String ACCOUNT = "";
    /**
     * Install time last accepted by the server; zero means none has been sent yet, which makes
     * SetInstallTime send unconditionally.
     */
    public static long INSTALLTIME;

    /**
     * Requests account info for the current account and app type, then broadcasts the integer
     * reply as BROADCAST_ACCOUNTINFO with EXTRA_ACCOUNTINFO. The minimumtime value is in
     * milliseconds: if the round trip was quicker, the thread sleeps for the remainder first, so
     * minimumtime 1000 with a 300 ms request sleeps 700 ms. An empty or non-integer reply, or an
     * IO failure, sends no broadcast at all.
     */
    public static void AccountInfo(final Context context, final int minimumtime) {
        new Thread() {
            public void run() {
                final long TIME_START = System.currentTimeMillis();
                // This local ACCOUNT shadows the static field of the same name; the static one is
                // neither read nor written here.
                final String ACCOUNT = Datasets.getAccountName();
                final String VER_TYPE = Selvebex.getAppTypeName();
                try {
                    String msg = "<account>" + ACCOUNT + "</account>";
                    msg += "<ver_type>" + VER_TYPE + "</ver_type>";
                    msg = AES.doEncryptedAES(msg);
                    msg = "<AccountInfo>" + msg + "</AccountInfo>";
                    msg = POST("accountinfo", msg);
                    // Parsing happens before the delay, so a malformed reply is dropped
                    // immediately instead of after the wait.
                    if (!msg.equals("")) {
                        final int RES = Integer.parseInt(msg);
                        final long TIME_FINISH = System.currentTimeMillis();
                        final long DURATION = TIME_FINISH - TIME_START;
                        if (DURATION < minimumtime) {
                            SystemClock.sleep(minimumtime - DURATION);
                        }
                        Intent intent = new Intent("BROADCAST_ACCOUNTINFO");
                        intent.putExtra("EXTRA_ACCOUNTINFO", RES);
                        context.sendBroadcast(intent);
                    }
                } catch (IOException | NumberFormatException ee) {
                }
            }
        }.start();
    }

    /**
     * A zero minimum broadcasts as soon as the reply is parsed.
     */
    public static void AccountInfo(final Context context) {
        AccountInfo(context, 0);
    }

    /**
     * Delays the broadcast until at least one second after the request started.
     */
    public static void AccountInfoDelayed(final Context context) {
        AccountInfo(context, 1000);
    }

    /**
     * Uploads a backup of DB and CFG, either of which may be null and is then left out, together
     * with identifying fields and the initiator. With SILENT set there is no progress bar, no
     * UI-thread hop and no result dialog, so a non-Activity context works only in that mode.
     * Otherwise a reply of "1" opens the backup-success dialog, "99" the too-big error, and
     * anything else, including an empty reply, the generic failure dialog.
     */
    public static void BackupAppData(final Context context, final byte[] DB, final byte[] CFG, final int DDDNUM, final String INITIATOR, final boolean SILENT) {
        if (!SILENT) {
            SelvebexProgressBar.Show(context);
        }
        new Thread() {
            public void run() {
                String RES = "";
                try {
                    String ACCOUNT = Datasets.getAccountName();
                    String UUID = Datasets.getUniqueID();
                    String VER_NUM = SelvebexInfo.getVersionName(context);
                    String VER_API = SelvebexInfo.getApiName();
                    // The device label has the form manufacturer [model, product].
                    String DEVICE = Build.MANUFACTURER + " [" + Build.MODEL + ", " + Build.PRODUCT + "]";
                    String msg = "<account>" + ACCOUNT + "</account>";
                    msg += "<uuid>" + UUID + "</uuid>";
                    msg += "<ver_num>" + VER_NUM + "</ver_num>";
                    msg += "<ver_api>" + VER_API + "</ver_api>";
                    msg += "<device>" + DEVICE + "</device>";
                    msg += "<initiator>" + INITIATOR + "</initiator>";
                    // Base64 text lets the raw bytes sit inside the tag-based message.
                    if (DB != null) msg += "<database>" + Base64.encodeToString(DB, android.util.Base64.DEFAULT) + "</database>";
                    if (CFG != null) msg += "<configuration>" + Base64.encodeToString(CFG, android.util.Base64.DEFAULT) + "</configuration>";
                    msg += "<dddnum>" + DDDNUM + "</dddnum>";
                    msg = AES.doEncryptedAES(msg);
                    msg = "<BackupAppData>" + msg + "</BackupAppData>";
                    // The limit is measured in characters of the final wrapped message, after
                    // Base64 and the AES step: 60 * 1024 * 1024 = 62,914,560. Above it no request
                    // is made, and "99" is set locally only to pick the too-big dialog.
                    if (msg.length() <= 60 * 1024 * 1024)
                        RES = POST("backupappdata", msg);
                    else
                        RES = "99"; //60 MB upload limit
                } catch (IOException ex) {
                }
                if (!SILENT) {
                    // The final copy is needed so the anonymous Runnable can read the reply.
                    final String RESPONSE = RES;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            SelvebexProgressBar.Hide(context);
                            if (RESPONSE.equals("1")) {
                                SelvebexDialogBackupToCloud.Show(context);
                            } else {
                                if (RESPONSE.equals("99")) {
                                    SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.sendbackup_fail) + " [TOO BIG!]");
                                } else {
                                    SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.sendbackup_fail));
                                }
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Requests the list of stored backups for the account and device, sending KEY under the miki
     * tag. The reply is parsed as an XML Document and given to the handler as a message with what
     * 0 and the Document as obj. The result is always posted through runOnUiThread, so the context
     * must be an Activity even when SILENT is set. On a failed request or a parse error no message
     * is sent, and an error dialog appears only when not silent.
     */
    public static void GetBackupAppDataList(final Context context, final String KEY, final Handler handler, final boolean SILENT) {
        if (!SILENT) {
            SelvebexProgressBar.Show(context);
        }
        new Thread() {
            public void run() {
                Document RES = null;
                try {
                    String ACCOUNT = Datasets.getAccountName();
                    String UUID = Datasets.getUniqueID();
                    String msg = "<account>" + ACCOUNT + "</account>";
                    msg += "<uuid>" + UUID + "</uuid>";
                    msg += "<miki>" + KEY + "</miki>";
                    msg = AES.doEncryptedAES(msg);
                    msg = "<RestoreAppDataList>" + msg + "</RestoreAppDataList>";
                    msg = POST("restoreappdatalist", msg);
                    if (!msg.equals("")) {
                        InputSource is = new InputSource(new StringReader(msg));
                        // Any request, parse or configuration error leaves RES null, which the UI
                        // step treats as failure.
                        RES = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                    }
                } catch (IOException | ParserConfigurationException | SAXException ex) {
                }
                final Document DOCUMENT = RES;
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (!SILENT) {
                            SelvebexProgressBar.Hide(context);
                        }
                        if (DOCUMENT != null) {
                            handler.sendMessage(handler.obtainMessage(0, DOCUMENT));
                        } else if (!SILENT) {
                            SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.restorebackup_fail));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Asks the server for the install time recorded for the current account and app type, and
     * broadcasts it as BROADCAST_INSTALLTIME. Nothing is sent while no account name is set. An
     * empty or non-hex reply ends the thread without a broadcast.
     */
    public static void GetInstallTime(final Context context) {
        new Thread() {
            public void run() {
                try {
                    String ACCOUNT = Datasets.getAccountName();
                    String VER_TYPE = Selvebex.getAppTypeName();
                    if (!ACCOUNT.equals("")) {
                        String msg = "<account>" + ACCOUNT + "</account>";
                        msg += "<ver_type>" + VER_TYPE + "</ver_type>";
                        msg = AES.doEncryptedAES(msg);
                        msg = "<GetInstalltime>" + msg + "</GetInstalltime>";
                        msg = POST("getinstalltime", msg);
                        if (!msg.equals("")) {
                            // The reply is hexadecimal, so "1f4" becomes 500.
                            final long INSTALLTIME = Long.parseLong(msg, 16);
                            Intent intent = new Intent("BROADCAST_INSTALLTIME");
                            intent.putExtra("EXTRA_INSTALLTIME", INSTALLTIME);
                            context.sendBroadcast(intent);
                        }
                    }
                } catch (IOException | NumberFormatException ex) {
                }
            }
        }.start();
    }

    /**
     * Asks the server for its time and broadcasts it as BROADCAST_SERVERTIME with
     * EXTRA_SERVERTIME. As with the install time, nothing is sent without an account name, and the
     * reply is read as hex, so "64" becomes 100.
     */
    public static void GetServerTime(final Context context) {
        new Thread() {
            public void run() {
                try {
                    String ACCOUNT = Datasets.getAccountName();
                    String VER_TYPE = Selvebex.getAppTypeName();
                    if (!ACCOUNT.equals("")) {
                        String msg = "<account>" + ACCOUNT + "</account>";
                        msg += "<ver_type>" + VER_TYPE + "</ver_type>";
                        msg = AES.doEncryptedAES(msg);
                        msg = "<GetTime>" + msg + "</GetTime>";
                        msg = POST("gettime", msg);
                        if (!msg.equals("")) {
                            final long TIMEINSECONDS = Long.parseLong(msg, 16);
                            Intent intent = new Intent("BROADCAST_SERVERTIME");
                            intent.putExtra("EXTRA_SERVERTIME", TIMEINSECONDS);
                            context.sendBroadcast(intent);
                        }
                    }
                } catch (IOException | NumberFormatException ex) {
                }
            }
        }.start();
    }

    /**
     * Checks the stored e-mail address with the server and saves the verdict through
     * Datasets.setBadmail instead of broadcasting it. Only a reply of exactly "0" marks the
     * address as good. Any other non-empty reply marks it bad and supplies its text from index 2
     * onward as the replacement. For example, "1:abc" gives bad with replacement "abc", while "1"
     * alone gives bad with an empty replacement.
     */
    public static void IsBadmail(final Context context) {
        new Thread() {
            public void run() {
                try {
                    String ADDRESS = Datasets.getEmailAddress();
                    if (!ADDRESS.equals("")) {
                        String msg = "<address>" + ADDRESS + "</address>";
                        msg = AES.doEncryptedAES(msg);
                        msg = "<IsBadmailV2>" + msg + "</IsBadmailV2>";
                        msg = POST("isbadmailv2", msg);
                        if (!msg.equals("")) {
                            final boolean BAD_MAIL = !msg.equals("0");
                            final String REPLACEMENT = ((msg.length() > 2) ? msg.substring(2) : "");
                            Datasets.setBadmail(ADDRESS, BAD_MAIL, REPLACEMENT);
                        }
                    }
                } catch (IOException ee) {
                }
            }
        }.start();
    }

    /**
     * Asks whether this device's unique ID is blacklisted and broadcasts the answer as
     * BROADCAST_BLACKLISTED. Only a reply of exactly "1" counts as true; any other non-empty reply
     * broadcasts false, and an empty reply broadcasts nothing.
     */
    public static void IsBlacklisted(final Context context) {
        new Thread() {
            public void run() {
                try {
                    String UUID = Datasets.getUniqueID();
                    String msg = "<uuid>" + UUID + "</uuid>";
                    msg = AES.doEncryptedAES(msg);
                    msg = "<IsBlacklisted>" + msg + "</IsBlacklisted>";
                    msg = POST("isblacklisted", msg);
                    if (!msg.equals("")) {
                        final boolean BLACKLISTED = msg.equals("1");
                        Intent intent = new Intent("BROADCAST_BLACKLISTED");
                        intent.putExtra("EXTRA_BLACKLISTED", BLACKLISTED);
                        context.sendBroadcast(intent);
                    }

                } catch (IOException ex) {
                }
            }
        }.start();
    }

    /**
     * Derives a 9-character string from the device's unique ID. It reverses the ID, takes the MD5
     * of its bytes in the default charset, and writes the 16 digest bytes as 32 lowercase hex
     * characters. It then reverses that hex string and keeps indexes 4 through 12. It returns an
     * empty string if MD5 is unavailable.
     */
    public static String KEYUUID() {
        String RES = "";
        String UUID = Datasets.getUniqueID();
        UUID = new StringBuffer(UUID).reverse().toString();
        byte[] b = UUID.getBytes();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(b);
            b = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte value : b) {
                // Masking with 0xFF prints each byte as unsigned, so byte -1 becomes "ff" instead
                // of a sign-extended value.
                sb.append(String.format("%02x", value & 0xFF));
            }
            RES = new StringBuffer(sb.toString()).reverse().toString();
            RES = RES.substring(4, 13);
        } catch (NoSuchAlgorithmException ex) {
        }
        return RES;
    }

    /**
     * Sends payload to the endpoint named by TYPE, which is appended to each base URL. The base
     * URLs can be overridden with the SelvebexServer.SERVER1 and SelvebexServer.SERVER2 system
     * properties. The second server is tried only when the first returns an empty string. A
     * malformed URL throws MalformedURLException, and callers catch it as an IOException.
     */
    public static String POST(String TYPE, String payload) throws MalformedURLException {
        String RES = "";
        String SERVER1 = System.getProperty("SelvebexServer.SERVER1", "https://primary.example:10347/api/Service/");
        String SERVER2 = System.getProperty("SelvebexServer.SERVER2", "https://backup.example:11347/api/Service/");
        // The payload becomes the message string value of a JSON object by plain concatenation,
        // next to a fixed key field.
        payload = "{\"key\":\"API_KEY_PLACEHOLDER\",\"message\":\"" + payload + "\"}";
        RES = POSTMAIN(new URL(SERVER1 + TYPE), payload);
        if (RES.equals("")) {
            RES = POSTMAIN(new URL(SERVER2 + TYPE), payload);
        }
        return RES;
    }

    /**
     * Performs one POST with 30-second connect and read timeouts. It returns the body of an HTTP
     * 200 response with line breaks dropped and every double quote removed, so a JSON string reply
     * "1" comes back as 1. Any other status code, or an IOException, yields an empty string.
     */
    public static String POSTMAIN(URL url, String payload) {
        String RES = "";
        HttpsURLConnection con = null;
        try {
            con = (HttpsURLConnection) url.openConnection();
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(30 * 1000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setUseCaches(false);
            con.setFixedLengthStreamingMode(payload.length());
            con.connect();
            OutputStream out = new BufferedOutputStream(con.getOutputStream());
            out.write(payload.getBytes());
            out.flush();
            out.close();
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = con.getInputStream();
                RES = getStringFromInputStream(in);
                // Removing the quotes lets callers compare the reply directly against plain values
                // such as "1" or "0".
                RES = RES.replace("\"", "");
                in.close();
            }
            con.disconnect();
        } catch (IOException ex) {
        } finally {
            // The finally block also disconnects when an exception skipped the disconnect inside
            // the try.
            if (con != null) {
                con.disconnect();
            }
        }
        return RES;
    }

    /**
     * Fetches one backup, identified by its id and its two MD5 values, parses the reply as XML,
     * and hands the Document to ActivityArchive.RestoreAppData on the UI thread. It has no silent
     * mode: the progress bar is always shown, and the context must be an Activity. A failure of
     * any kind shows the restore error dialog.
     */
    public static void RestoreAppData(final Context context, final SelvebexDialogBackups.InfoBackup infobackup) {
        SelvebexProgressBar.Show(context);
        new Thread() {
            public void run() {
                Document RES = null;
                try {
                    String msg = "<id>" + infobackup.id + "</id>";
                    msg += "<md5_database>" + infobackup.md5_database + "</md5_database>";
                    msg += "<md5_configuration>" + infobackup.md5_configuration + "</md5_configuration>";
                    msg = AES.doEncryptedAES(msg);
                    msg = "<RestoreAppData>" + msg + "</RestoreAppData>";
                    msg = POST("restoreappdata", msg);
                    if (!msg.equals("")) {
                        InputSource is = new InputSource(new StringReader(msg));
                        RES = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                    }
                } catch (IOException | ParserConfigurationException | SAXException ee) {
                }
                final Document DOCUMENT = RES;
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        SelvebexProgressBar.Hide(context);
                        if (DOCUMENT != null) {
                            ActivityArchive.RestoreAppData(context, DOCUMENT);
                        } else {
                            SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.restorebackup_fail));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * lost; bytes are decoded with the platform default charset. Closing the reader also closes
     * the stream.
     */
    public static String getStringFromInputStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

    /**
     * Drains queued log records: getLOG fills LOG with the next stored record and returns false
     * once none is left. Each record is posted, and only a reply of "1" deletes it. The first
     * failure ends the loop. Being synchronized on the class, only one thread drains at a time,
     * even when several SendInThread calls overlap.
     */
    public synchronized static void SendAll(Context context, boolean SILENT) {
        try {
            Database.InfoLOG LOG = new Database.InfoLOG();
            while (Database.sqlite.getLOG(LOG)) {
                String msg = POST("log", LOG.message);
                if (msg.equals("1")) {
                    // Deleting only after the server confirms means an unsent record stays stored
                    // for a later attempt.
                    Database.sqlite.delLOG(LOG);
                    if (!SILENT) {
                        SelvebexToast.ShowInfo(context, "log send ok");
                    }
                } else {
                    if (!SILENT) {
                        SelvebexToast.ShowError(context, "log send fail");
                    }
                    // Stopping here leaves the failed record and every later one in the database
                    // for the next drain.
                    break;
                }
            }
        } catch (IOException ex) {
            if (!SILENT) {
                SelvebexToast.ShowError(context, "log send fail");
            }
        }
    }

    /**
     * Has the server e-mail a DDD file to ADDRESS. The mail body lists the title-cased driver
     * name, the account and the language, then a no-reply notice. A reply of "1" opens the
     * sent-mail dialog, and anything else opens the failure dialog. The progress bar and result
     * run on the UI thread, so the context must be an Activity.
     */
    public static void SendDddInMail(final Context context, final String ADDRESS, final String DDDNAME, final byte[] DDD, final String DRIVERNAME) {
        SelvebexProgressBar.Show(context);
        new Thread() {
            public void run() {
                boolean FLG = false;
                try {
                    String ACCOUNT = Datasets.getAccountName();
                    String LNG1 = LocaleManager.getLanguageOfDevice();
                    String LNG2 = Datasets.getLanguage();
                    // The stored language wins, and the device language is used only when the
                    // stored one is empty.
                    String LNG = (!LNG2.equals("")) ? LNG2 : LNG1;
                    String BODY = context.getString(R.string.email_body_drivername) + ": " + Tools.toTitleCase(DRIVERNAME) + "\n";
                    BODY += context.getString(R.string.email_body_from) + ": " + ACCOUNT + "\n";
                    BODY += context.getString(R.string.email_body_language) + ": " + LNG  + "\n";
                    BODY += "\n";
                    BODY += context.getString(R.string.email_body_noreply);
                    String msg = "<body>" + BODY + "</body>";
                    msg += "<address>" + ADDRESS + "</address>";
                    msg += "<dddname>" + DDDNAME + "</dddname>";
                    msg += "<ddddata>" + Base64.encodeToString(DDD, android.util.Base64.DEFAULT) + "</ddddata>";
                    msg = AES.doEncryptedAES(msg);
                    msg = "<SenDddInMail>" + msg + "</SenDddInMail>";
                    msg = POST("senddddinmail", msg);
                    FLG = msg.equals("1");
                } catch (IOException ex) {
                }
                final boolean FLAG = FLG;
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        SelvebexProgressBar.Hide(context);
                        if (FLAG) {
                            SelvebexDialogSendEmail.Show(context, ADDRESS);
                        } else {
                            SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.sendmail_fail));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Runs SendAll on a new thread; overlapping calls each start their own thread, and these queue
     * on SendAll's lock.
     */
    public static void SendInThread(final Context context, final boolean SILENT) {
        new Thread() {
            public void run() {
                SendAll(context, SILENT);
            }
        }.start();
    }

    /**
     * Same as the four-argument form with an empty comment.
     */
    public static void SendLog(Context context, String ACTIVITY, String ACTION) {
        SelvebexServer.SendLog(context, ACTIVITY, ACTION, "");
    }

    /**
     * Builds a log record stamped with local time as yyyy-MM-dd HH:mm:ss in English locale, runs
     * it through AES.doEncryptedAES, and wraps it in a Log element. It stores the record in the
     * database first and then starts a background drain, so a failed upload is retried by a later
     * SendAll. Any exception inside the try is swallowed, and then no drain is started.
     */
    public static void SendLog(Context context, String ACTIVITY, String ACTION, String COMMENT) {
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(ToolCalendar.getTimeZoneLocal());
        String ACTIONTIME = f.format(ToolCalendar.getCalendarLocal().getTime());
        String UUID = Datasets.getUniqueID();
        String ACCOUNT = Datasets.getAccountName();
        String TEAM = Selvebex.getTeamName();
        String VER_TYPE = Selvebex.getAppTypeName();
        String VER_NUM = SelvebexInfo.getVersionName(context);
        String VER_API = SelvebexInfo.getApiName();
        String LNG_PHONE = LocaleManager.getLanguageOfDevice();
        String LNG_USE = Datasets.getLanguage();
        String DEVICE = Build.MANUFACTURER + " [" + Build.MODEL + ", " + Build.PRODUCT + "]";
        try {
            String msg = "<action_time>" + ACTIONTIME + "</action_time>";
            msg += "<uuid>" + UUID + "</uuid>";
            msg += "<account>" + ACCOUNT + "</account>";
            msg += "<team>" + TEAM + "</team>";
            msg += "<ver_type>" + VER_TYPE + "</ver_type>";
            msg += "<ver_num>" + VER_NUM + "</ver_num>";
            msg += "<ver_api>" + VER_API + "</ver_api>";
            msg += "<lng_phone>" + LNG_PHONE + "</lng_phone>";
            msg += "<lng_use>" + LNG_USE + "</lng_use>";
            msg += "<device>" + DEVICE + "</device>";
            msg += "<activity>" + ACTIVITY + "</activity>";
            msg += "<action>" + ACTION + "</action>";
            msg += "<comment>" + COMMENT + "</comment>";
            msg = AES.doEncryptedAES(msg);
            msg = "<Log>" + msg + "</Log>";
            // Toasts from the drain are shown only when the account is the main developer's.
            boolean SILENT = !Selvebex.IsMainDeveloper(ACCOUNT); //toasts only for the main developer
            Database.sqlite.addLOG(msg);
            SelvebexServer.SendInThread(context, SILENT);
        } catch (Exception e) {
        }
    }

    /**
     * Reports INSTALLTIME for the current account as a 16-digit zero-padded hex string, so 500 is
     * sent as 00000000000001f4. Nothing is sent without an account name. After any non-empty
     * reply, the account and time are remembered in the static fields, so repeat calls can be
     * skipped.
     */
    public static void SetInstallTime(final long INSTALLTIME) {
        new Thread() {
            public void run() {
                try {
                    String ACCOUNT = Datasets.getAccountName();
                    String VER_TYPE = Selvebex.getAppTypeName();
                    if (!ACCOUNT.equals("")) {
                        // A request is sent only when nothing has been remembered yet, the time is
                        // earlier, or the account changed. For example, with 1000 remembered for
                        // the same account, 900 is sent but 1200 is skipped.
                        if (SelvebexServer.INSTALLTIME == 0 || INSTALLTIME < SelvebexServer.INSTALLTIME || !ACCOUNT.equals(SelvebexServer.ACCOUNT)) {
                            String msg = "<account>" + ACCOUNT + "</account>";
                            msg += "<ver_type>" + VER_TYPE + "</ver_type>";
                            msg += "<installtime>" + String.format("%016x", INSTALLTIME) + "</installtime>";
                            msg = AES.doEncryptedAES(msg);
                            msg = "<SetInstalltime>" + msg + "</SetInstalltime>";
                            msg = POST("setinstalltime", msg);
                            if (!msg.equals("")) {
                                SelvebexServer.ACCOUNT = ACCOUNT;
                                SelvebexServer.INSTALLTIME = INSTALLTIME;
                            }
                        }
                    }
                } catch (IOException ex) {
                }
            }
        }.start();
    }
}
