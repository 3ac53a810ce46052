package eu.selvebex.drivercardreader_common;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads the driver card in the background. ActivityReader starts one task for each card put in.
 * The task powers the card on, sets the speed (FastCardReading), reads the card into a DDD image,
 * writes the download time to the card (CardTimestamping) and stores the image in the archive.
 * After a good read it mails the image (AutomaticSend). The screen follows through the STATE and
 * STATE_READ broadcasts, and taskresult holds the result once the task is done.
 */
public class TaskReadCard extends AsyncTask<TaskReadCard.TaskParam, Integer, TaskReadCard.TaskResult> {

    /**
     * Read state shared with ActivityReader and its interrupt thread. Undefined while a reader is
     * opened, Runing while a card is read (the interrupt thread then sends no slot check over the
     * bulk endpoints), NotRuning otherwise.
     */
    public enum inProgressType { Undefined, NotRuning, Runing }
    public static inProgressType inProgress = inProgressType.NotRuning;

    public static class TaskParam {
    }

    /**
     * rowid is the archive row of the stored image; it is -1 unless result is OK.
     */
    public static class TaskResult {
        public final CARD.ResultReadCard result;
        public final long rowid;
        public TaskResult(CARD.ResultReadCard result, long rowid) {
            this.result = result;
            this.rowid = rowid;
        }
    }

    public final ActivityReader activity;
    public final UsbManager usbmanager;
    public final UsbDevice usbdevice;
    public final CARD card;

    /**
     * Null while the task runs; set on the main thread when it is done.
     */
    public TaskResult taskresult = null;
    private int percent = -1;

    public TaskReadCard(ActivityReader activity, UsbManager usbmanager, UsbDevice usbdevice, CARD card) {
        this.activity = activity;
        this.usbmanager = usbmanager;
        this.usbdevice = usbdevice;
        this.card = card;
    }

    /**
     * Called by CARD from the background thread; only a changed percent goes to the screen.
     */
    public void SetProgress(int percent) {
        if (percent != this.percent) {
            this.percent = percent;
            publishProgress(percent);
        }
    }

    @Override
    protected void onPreExecute() {
        // Set on the main thread before the background work starts, so a second insertion report
        // is dropped and the interrupt thread leaves the card to this task.
        inProgress = inProgressType.Runing;
        ActivityReader.SETSTATE(activity, ActivityReader.State.reading);
        // The reader screen answers both: the server time against the clock of the device
        // (BROADCAST_SERVERTIME) and the state of the account (BROADCAST_ACCOUNTINFO).
        SelvebexServer.GetServerTime(activity);
        SelvebexServer.AccountInfoDelayed(activity);
    }

    @Override
    protected TaskResult doInBackground(TaskParam... params) {
        Log.i("CardReader", "TaskReadCard " + usbdevice);
        MyLog.Write("CardReader: TaskReadCard " + usbdevice);
        CARD.ResultReadCard result = CARD.ResultReadCard.ERROR_IO;
        long rowid = -1;
        try {
            // The start of the exchange is logged; ReadCard switches the logging off once it
            // reads the files.
            COMM.DEBUGCOMM(true);
            card.InitByteOrder();
            final Holder iccstatus = new Holder();
            final Holder commandstatus = new Holder();
            final Holder error = new Holder();
            final Holder atr = new Holder();
            final Holder protocol = new Holder();
            final Holder parameters = new Holder();
            try {
                if (card.PowerOn(iccstatus, commandstatus, error, atr)) {
                    final byte[] ATR = atr.GetByteArray();
                    // The card is asked for the speed of its ATR (or the basic one) first, then the
                    // reader is set to it. Whether it worked shows in CheckComm.
                    if (Datasets.getFastCardReading()) {
                        card.ConfigurePpsToMaxSpeed(ATR, iccstatus, commandstatus, error, protocol, parameters);
                        card.ConfigureToMaxSpeed(ATR, iccstatus, commandstatus, error, protocol, parameters);
                    } else {
                        card.ConfigurePpsToMinSpeed(ATR, iccstatus, commandstatus, error, protocol, parameters);
                        card.ConfigureToMinSpeed(ATR, iccstatus, commandstatus, error, protocol, parameters);
                    }
                    if (card.CheckComm()) {
                        final Holder firstnames = new Holder();
                        final Holder surname = new Holder();
                        final Holder birthdate = new Holder();
                        final Holder cardnumber = new Holder();
                        final Holder cardtype = new Holder();
                        final Holder expirydate = new Holder();
                        final Holder rawdata = new Holder();
                        result = card.ReadCard(this, Datasets.getCompatibilityLevel(), firstnames, surname, birthdate, cardnumber, cardtype, expirydate, rawdata);
                        if (result.equals(CARD.ResultReadCard.OK)) {
                            final Calendar now = ToolCalendar.getCalendarUtc();
                            // Written after the read, so the image holds the previous download time.
                            if (Datasets.getCardTimestamping()) {
                                card.SetDownloadTime(now.getTimeInMillis() / 1000);
                            }
                            rowid = Store(rawdata.GetByteArray(), cardnumber.GetString(), firstnames.GetString().trim(), surname.GetString().trim(), birthdate.getCalendar(), expirydate.GetLong(), now);
                            Datasets.incReadCounter();
                        }
                    }
                }
            } finally {
                card.PowerOff();
            }
        } catch (final Exception ex) {
            Log.e("CardReader", "TaskReadCard: " + ex);
            MyLog.Write("CardReader: TaskReadCard " + ex);
            result = CARD.ResultReadCard.EXCEPTION;
        }
        Log.i("CardReader", "TaskReadCard result=" + result);
        MyLog.Write("CardReader: TaskReadCard result=" + result);
        return new TaskResult(result, rowid);
    }

    /**
     * Stores the image in the archive under a name like C_20210902_1015_D_SAMPLE_X000000000000000.DDD
     * (UTC time of the read, initial, surname, card number).
     */
    private static long Store(byte[] ddd, String cardnumber, String firstname, String surname, Calendar birthdate, long expiry, Calendar now) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.ENGLISH);
        fmt.setTimeZone(ToolCalendar.getTimeZoneUtc());
        final String initial = firstname.length() > 0 ? firstname.substring(0, 1) : "";
        final String name = "C_" + fmt.format(now.getTime()) + "_" + initial + "_" + surname.replace(" ", "") + "_" + cardnumber + ".DDD";
        // The card keeps its expiry date as seconds since 1970 (UTC).
        final Calendar expiration = ToolCalendar.getCalendarUtc();
        expiration.setTimeInMillis(expiry * 1000);
        return Database.sqlite.addDDD(name, ddd, cardnumber, firstname, surname, birthdate, expiration, 0, ToolCalendar.ConvertToLocalLongDateShortTime(now), now);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        ActivityReader.SETSTATEREAD(activity, values[0]);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        // Set before the card can be reported as removed, which reads it on the main thread too.
        taskresult = result;
        inProgress = inProgressType.NotRuning;
        switch (result.result) {
            case OK:
                ActivityReader.SETSTATE(activity, ActivityReader.State.remove_driver_card);
                if (Datasets.getAutomaticSend()) {
                    String address = Datasets.getEmailAddress();
                    if (Datasets.getBadmail(address)) {
                        // the server's bad-mail check refused the address (SelvebexServer.IsBadmail)
                        SelvebexToolDialog.Show(activity, activity.getString(R.string.information_error_header), (activity.getString(R.string.sendmail_badmail) + "\n" + address + "\n" + Datasets.getBadmailComment(address)).trim());
                    } else {
                        Database.InfoDDD infoddd = Database.sqlite.getInfoDDD(result.rowid);
                        SelvebexServer.SendDddInMail(activity, address, infoddd.name, infoddd.ddd, infoddd.getFullName());
                    }
                }
                break;
            case FORBIDDEN_CARD:
                SelvebexToast.ShowError(activity, activity.getString(R.string.toast_forbidden_card));
                ActivityReader.SETSTATE(activity, ActivityReader.State.remove_driver_card);
                break;
            default:
                // ERROR_IO and EXCEPTION: the communication error is shown.
                ActivityReader.SETSTATE(activity, ActivityReader.State.use_driver_card);
                break;
        }
    }
}
