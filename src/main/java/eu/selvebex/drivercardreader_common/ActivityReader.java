/*
 * Runs the card-reader screen: it finds attached USB devices, asks for permission, opens a
 * reader's bulk and interrupt endpoints and shows reader and card progress to the user. Control
 * moves through broadcasts. SETSTATE and SETSTATEREAD send "STATE" and "STATE_READ", which
 * stateChangeReceiver turns into text, image and progress. usbAttachmentReceiver handles attach,
 * detach and the permission answer. A background thread on the interrupt endpoint sends
 * "SMART_CARD_PUT_IN" or "SMART_CARD_GET_OUT", which cardInsertationReceiver turns into a
 * TaskReadCard run or into closing the screen. The open device, connection, request, COMM and CARD
 * sit in static fields shared by the receivers and the thread, and the required order is
 * permission, then OPENUSBDEVICE, then card detection.
 */
package eu.selvebex.drivercardreader_common;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Views, receivers and the read task are per-instance fields, while the USB objects are static, so
 * they outlive an instance of this screen and are cleared again in onCreate.
 */
public class ActivityReader extends AppCompatActivity {

    /**
     * Screen states, sent by SETSTATE as a Serializable extra; each one selects the text, image
     * and progress behaviour in stateChangeReceiver.
     */
    public enum  State {
        connect_card_reader,
        grant_usb_device,
        grant_refused,
        use_ccid_card_reader,
        insert_driver_card,
        use_driver_card,
        reading,
        remove_driver_card,
    }

    /**
     * Last state taken from a "STATE" broadcast; the detach and card-removal branches read it to
     * decide which state comes next.
     */
    public State state = State.connect_card_reader;
    public ImageView imageViewState;
    public TextView textViewState;
    /**
     * Current read job; replaced on each accepted card insertion and set back to null when the
     * card leaves, and its taskresult decides whether a removal closes the screen.
     */
    public TaskReadCard taskreadcard = null;
    /**
     * Progress animation drawn over imageViewState; it is stopped on every state broadcast and
     * started only for the reading state.
     */
    public SelvebexToolProgressBar pbl;
    public BroadcastReceiver messageApplicationReceiver = null;

    public BroadcastReceiver stateChangeReceiver = null;
    public BroadcastReceiver usbAttachmentReceiver = null;
    public BroadcastReceiver cardInsertationReceiver = null;

    /**
     * usbdevice, usbdeviceconnection and usbrequest are set together at the end of a successful
     * OPENUSBDEVICE and cleared together on detach, refused permission or a failed open.
     */
    public static UsbManager usbmanager;
    public static UsbDevice usbdevice;
    public static UsbDeviceConnection usbdeviceconnection;
    public static UsbRequest usbrequest;
    /**
     * Built by OPENUSBDEVICE around the bulk endpoints; card is then used by the permission branch
     * and by the interrupt thread for slot queries.
     */
    public static COMM comm;
    public static CARD card;

    @Override
    public void attachBaseContext(Context newBase) {
        // The context returned by LocaleManager.setLanguage becomes the base, so the resources
        // this screen loads follow that language.
        Context context = LocaleManager.setLanguage(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        // Rebuilds the override from the base resources' configuration, so the language set in
        // attachBaseContext is kept, and then restores just the incoming uiMode bits such as night
        // mode.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reader);

        // Logging and database instances are created before any receiver below can call
        // MyLog.Write.
        MyLog.createStaticInstance(this);
        Database.createStaticInstance(this);

	    SelvebexServer.SendLog(this, "ActivityReader", "onCreate");

        // Static fields keep values from earlier instances of this screen; clearing them here
        // means no receiver uses an old connection before the device scan at the end of onCreate
        // opens a new one.
        usbmanager = null;
        usbdevice = null;
        usbdeviceconnection = null;
        usbrequest  = null;
        comm = null;
        card = null;

        /// Message from Application
        messageApplicationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                final String action = intent.getAction();
                if (action != null) {
                    if (action.equals("BROADCAST_SERVERTIME")) {
                        // Milliseconds per second, so the division chain below turns the
                        // millisecond gap into whole hours.
                        final long CurSeconds = 1000;

                        // A missing extra gives 0, so the gap equals the full device time and
                        // exceeds the limit.
                        long servertime = intent.getLongExtra("EXTRA_SERVERTIME", 0);
                        // The gap is cut to whole hours by integer division: 46,800,000 ms gives
                        // 13 hours and triggers the dialog, while 12 h 59 min gives 12 and passes.
                        long devicetime = ToolCalendar.getCalendarUtc().getTimeInMillis();

                        // Difference in hours
                        if (((Math.abs(servertime - devicetime)) / CurSeconds / 60 / 60) > 12) {
                            // In trial mode the dialog also exits and timediff is set true;
                            // otherwise the dialog only informs and timediff is reset to false.
                            if (Selvebex.checkTrial()) {
                                GLOBALVALUES.timediff = true;
                                SelvebexToolDialog.ShowAndExit(ActivityReader.this, getString(R.string.app_name_default), getString(R.string.information_timediff).concat(" [" + servertime + "-" + devicetime + "]"));
                            } else {
                                GLOBALVALUES.timediff = false;
                                SelvebexToolDialog.Show(ActivityReader.this, getString(R.string.app_name_default), getString(R.string.information_timediff).concat(" [" + servertime + "-" + devicetime + "]"));
                            }
                        }
                    }

                    if (action.equals("BROADCAST_ACCOUNTINFO")) {
                        // Values of 5 or more show a dialog, and only when checkPro is true; lower
                        // values and a missing extra (0) do nothing.
                        int AccountInfo = intent.getIntExtra("EXTRA_ACCOUNTINFO", 0);
                        if (AccountInfo >= 5) {
                            if (Selvebex.checkPro())
                                SelvebexToolDialog.Show(ActivityReader.this, getString(R.string.app_name_default), getString(R.string.information_blacklisted_pro));
                        }
                    }

                }
            }
        };

        /// State Change
        stateChangeReceiver = new BroadcastReceiver() {
            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if(action != null) {

                    if (action.equals("STATE")) {
                        // Stopping here means any state other than reading ends a running
                        // animation; the reading case starts it again.
                        pbl.Stop();
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            // The state is read with a class check; if it is missing or not a
                            // State, state becomes null and no view changes.
                            state = (State) ToolBundle.SafeGetSerializable(extras, "state", State.class);
                            if (state != null) {

                                Log.w("SelvebexReader", "stateChangeReceiver = " + String.valueOf(state));
	                            MyLog.Write("SelvebexReader: stateChangeReceiver = " + String.valueOf(state));

	                            switch (state) {
	                                case connect_card_reader:
	                                    textViewState.setText(R.string.state_connect_card_reader);
	                                    imageViewState.setImageDrawable(ContextCompat.getDrawable(ActivityReader.this, R.drawable.reader_pluginusb));
	                                    break;
	                                // Only the text changes here; the image from the previous
	                                // state stays.
	                                case grant_usb_device:
	                                    textViewState.setText(R.string.state_grant_usb_device);
	                                    break;
	                                case grant_refused:
	                                    textViewState.setText(R.string.state_grant_refused);
	                                    imageViewState.setImageDrawable(ContextCompat.getDrawable(ActivityReader.this, R.drawable.reader_pluginusb));
	                                    break;
	                                case use_ccid_card_reader:
	                                    textViewState.setText(R.string.state_use_card_reader);
	                                    imageViewState.setImageDrawable(ContextCompat.getDrawable(ActivityReader.this, R.drawable.reader_pulloutusb));
	                                    break;
	                                case insert_driver_card:
	                                    textViewState.setText(R.string.state_insert_driver_card);
	                                    imageViewState.setImageDrawable(ContextCompat.getDrawable(ActivityReader.this, R.drawable.reader_insertcard));
	                                    break;
	                                // Shows the communication-error text with the remove-card
	                                // image; if no card has been read yet (read counter 0), fast
	                                // card reading is turned off.
	                                case use_driver_card:
	                                    textViewState.setText(R.string.state_comm_error);
	                                    imageViewState.setImageDrawable(ContextCompat.getDrawable(ActivityReader.this, R.drawable.reader_removecard));
	                                    if (Datasets.getReadCounter() == 0)
	                                        Datasets.setFastCardReading(false);
	                                    break;
	                                case reading:
	                                    textViewState.setText(R.string.state_reading);
	                                    pbl.Start();
	                                    break;
	                                case remove_driver_card:
	                                    textViewState.setText(R.string.state_remove_driver_card);
	                                    imageViewState.setImageDrawable(ContextCompat.getDrawable(ActivityReader.this, R.drawable.reader_removecard));
	                                    break;
	                            }
                            }
                        }
                    }

                    // Percentage sent by SETSTATEREAD, passed straight to the progress view; a
                    // missing extra gives 0.
                    if (action.equals("STATE_READ")) {
                        int intvalue = intent.getIntExtra("percent", 0);
	                    pbl.setPercent(intvalue);
                    }
                }
            }
        };

        // Handles attach, detach and the answer to REQUESTPERMISSION; the two accessory actions
        // registered below have no case and fall through the switch unhandled.
        usbAttachmentReceiver = new BroadcastReceiver() {

            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if(action != null) {

                    Log.w("SelvebexReader", "usbAttachmentReceiver = " + action);
	                MyLog.Write("SelvebexReader: usbAttachmentReceiver = " + action);

                    Bundle extras = intent.getExtras();

                    switch (action) {

                        case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
                            if (extras != null) {
                                final UsbDevice device = (UsbDevice) ToolBundle.SafeGetParcelable(extras, "device", UsbDevice.class);
                                if (device != null) {
                                    // Closes and drops the old reader references; the new device
                                    // becomes current only if OPENUSBDEVICE succeeds.
                                    if (usbrequest != null)
                                        usbrequest.cancel();
                                    if (usbdeviceconnection != null)
                                        usbdeviceconnection.close();
                                    usbdevice = null;
                                    usbdeviceconnection = null;
                                    usbrequest = null;
                                    // grant_usb_device is shown while the permission answer is
                                    // pending; flgoncreate false means the card-presence probe
                                    // after opening is skipped.
                                    SETSTATE(ActivityReader.this,State.grant_usb_device);
                                    REQUESTPERMISSION(device, false);
                                }
                            }
                            break;

                        // Detaching the reader in use drops the static references without closing
                        // them and reports the card as removed, so a read that finished OK can
                        // still close the screen.
                        case "android.hardware.usb.action.USB_DEVICE_DETACHED":
                            if (extras != null) {
                                UsbDevice device = (UsbDevice) ToolBundle.SafeGetParcelable(extras, "device", UsbDevice.class);
                                if (device != null && device.equals(usbdevice)) {

                                    usbdevice = null;
                                    usbdeviceconnection = null;
		                            usbrequest = null;
                                    SETSTATE(ActivityReader.this,State.connect_card_reader);
                                    // The Card Get Out
                                    sendBroadcast(new Intent("SMART_CARD_GET_OUT"));

                                } else {

                                    // A device other than the current reader only matters while
                                    // the screen says it is not a CCID reader; the screen then
                                    // goes back to asking for a reader.
                                    if (state == State.use_ccid_card_reader) {
                                       SETSTATE(ActivityReader.this,State.connect_card_reader);
                                    }
                                }
                            }
                            break;

                        // Sent back through the PendingIntent built in REQUESTPERMISSION, which
                        // carries the device and flgoncreate extras.
                        case "ACTION_USB_REQUEST_PERMISSION":
                            if (extras != null) {
                                final UsbDevice device = (UsbDevice) ToolBundle.SafeGetParcelable(extras, "usbdevice", UsbDevice.class);
                                final Boolean flgoncreate = (Boolean)ToolBundle.SafeGetSerializable(extras, "flgoncreate", Boolean.class);

                                if (device != null) {
                                    // Permission is read from UsbManager rather than from a result
                                    // extra; a refusal clears the references and shows
                                    // grant_refused.
                                    if (usbmanager.hasPermission(device)) {
                                        // Undefined makes the interrupt thread started by
                                        // OPENUSBDEVICE hold off its first read, for up to about
                                        // 20 s, while the code below queries the card.
                                        TaskReadCard.inProgress = TaskReadCard.inProgressType.Undefined;

                                        if (OPENUSBDEVICE(device)) {

                                            Holder hState = new Holder();
                                            Holder hChange = new Holder();
                                            Holder hProtocol = new Holder();
                                            Holder hError = new Holder();

                                            /// Power Off the Card
                                            card.PowerOff(hState, hChange, hProtocol, hError);

                                            // Sent before the probe, so the screen asks for a card
                                            // even when one is found and the read starts right
                                            // after.
                                            SETSTATE(ActivityReader.this,State.insert_driver_card);

                                            // Only for devices found by the onCreate scan. A
                                            // present card starts a read through SMART_CARD_PUT_IN
                                            // and leaves inProgress Undefined. An absent card sets
                                            // NotRuning and reports removal. Any other status
                                            // falls through to NotRuning with no broadcast.
                                            if(flgoncreate){
                                                if(hState.GetIccStatus() == CCID.ICCSSTATUS.ICC_PRESENT_AND_ACTIVE || hState.GetIccStatus() == CCID.ICCSSTATUS.ICC_PRESENT_AND_INACTIVE){
                                                    // The Card is present
                                                    sendBroadcast(new Intent("SMART_CARD_PUT_IN"));
                                                    // Leaves the switch, skipping the NotRuning
                                                    // assignment below.
                                                    break;
                                                }
                                                else if(hState.GetIccStatus() == CCID.ICCSSTATUS.ICC_NOT_PRESENT) {
                                                    TaskReadCard.inProgress = TaskReadCard.inProgressType.NotRuning;
                                                    // The Card Get Out
                                                    sendBroadcast(new Intent("SMART_CARD_GET_OUT"));
                                                    break;
                                                }
                                            }
                                            TaskReadCard.inProgress = TaskReadCard.inProgressType.NotRuning;
                                        } else {
                                            // OPENUSBDEVICE failed, for example no interface with
                                            // all three endpoints, so the screen asks for a CCID
                                            // card reader instead.
                                            TaskReadCard.inProgress = TaskReadCard.inProgressType.NotRuning;
                                            SETSTATE(ActivityReader.this, State.use_ccid_card_reader);
                                        }
                                    } else {
                                        usbdevice = null;
                                        usbdeviceconnection = null;
                                        usbrequest = null;
                                        SETSTATE(ActivityReader.this,State.grant_refused);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        };

        // Reacts to card insertion and removal messages from the interrupt thread, the permission
        // branch and the detach branch.
        cardInsertationReceiver = new BroadcastReceiver() {

            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                Log.w("SelvebexReader", "cardInsertationReceiver = " + action);
	            MyLog.Write("SelvebexReader: cardInsertationReceiver = " + action);


                if (action != null){

                    if (action.equals("SMART_CARD_PUT_IN")) {
                        // An insertion during a running read is ignored, so repeated presence
                        // messages do not start a second TaskReadCard.
                        if (TaskReadCard.inProgress.equals(TaskReadCard.inProgressType.Runing)) {
                            Log.w("SelvebexReader", "cardInsertationReceiver InProgress = true");
	                        MyLog.Write("SelvebexReader: cardInsertationReceiver InProgress = true");
                            return;
                        }
                        Log.w("SelvebexReader", "cardInsertationReceiver InProgress = false");
	                    MyLog.Write("SelvebexReader: cardInsertationReceiver InProgress = false");

                        // The task gets the static manager, device and card set by OPENUSBDEVICE
                        // and is started with an empty TaskParam.
                        taskreadcard = new TaskReadCard(ActivityReader.this, usbmanager, usbdevice, card);
                        taskreadcard.execute(new TaskReadCard.TaskParam());
                        return;
                    }

                    if (action.equals("SMART_CARD_GET_OUT")) {
                        // Removal after a read whose result is OK closes this screen and passes
                        // the stored row id to the application by broadcast; finish() only
                        // schedules the close, so the lines after it still run.
                        if (taskreadcard != null && taskreadcard.taskresult != null && taskreadcard.taskresult.result.equals(CARD.ResultReadCard.OK)) {

                            Log.w("SelvebexReader", "cardInsertationReceiver + taskresult.successful = true");
	                        MyLog.Write("SelvebexReader: cardInsertationReceiver + taskresult.successful = true");

                            finish();

                            /// Inform the application
                            Intent intent2 = new Intent("BROADCAST_WHAT_TO_DO_READER");
                            intent2.putExtra("EXTRA_ROWID", taskreadcard.taskresult.rowid);
                            sendBroadcast(intent2);
                            taskreadcard = null;

                        } else {

                            // Any other removal (no task, no result yet, or a result other than
                            // OK) sets the COMM debug flag, drops the task and asks for a card
                            // again, unless the screen is waiting for a reader.
                            COMM.IGNOREDEBUGCOMM = true;

                            Log.w("SelvebexReader", "cardInsertationReceiver + taskresult.successful = false or taskresult=null");
	                        MyLog.Write("SelvebexReader: cardInsertationReceiver + taskresult.successful = false or taskresult=null");

                            taskreadcard = null;
                            if(!state.equals(State.connect_card_reader))
                                SETSTATE(ActivityReader.this,State.insert_driver_card);

                        }
                    }
                }
            }
        };

        /// Registriere Receiver for Application
        IntentFilter messageIntentFilter = new IntentFilter();
        // Time and account messages from the application; all four receivers are registered with
        // RECEIVER_NOT_EXPORTED.
        messageIntentFilter.addAction("BROADCAST_SERVERTIME");
        messageIntentFilter.addAction("BROADCAST_ACCOUNTINFO");
        registerReceiver(messageApplicationReceiver, messageIntentFilter, RECEIVER_NOT_EXPORTED);

        /// Registriere Receiver for States Change
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction("STATE");
        stateChangeFilter.addAction("STATE_READ");
        registerReceiver(stateChangeReceiver, stateChangeFilter, RECEIVER_NOT_EXPORTED);

        // Registriere Receiver for Usb-Attachment
        IntentFilter usbIntentFilter = new IntentFilter();
        // Attach and detach come from the system; ACTION_USB_REQUEST_PERMISSION comes back from
        // REQUESTPERMISSION.
        usbIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        usbIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        usbIntentFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
        usbIntentFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
        usbIntentFilter.addAction("ACTION_USB_REQUEST_PERMISSION");
        registerReceiver(usbAttachmentReceiver, usbIntentFilter, RECEIVER_NOT_EXPORTED);

        // Registere Receiver for Card-Inset-Detection
        IntentFilter cardInsertationFilter = new IntentFilter();
        // Insert and remove messages are produced inside this screen by the interrupt thread and
        // the USB receiver.
        cardInsertationFilter.addAction("SMART_CARD_PUT_IN");
        cardInsertationFilter.addAction("SMART_CARD_GET_OUT");
        registerReceiver(cardInsertationReceiver, cardInsertationFilter, RECEIVER_NOT_EXPORTED);

        textViewState= (TextView) findViewById(R.id.textViewState);
        imageViewState = (ImageView) findViewById(R.id.imageViewState);

        // Broadcasts to these receivers are handled on the main thread after onCreate returns, so
        // the views found above and pbl created next exist when stateChangeReceiver runs.
        SETSTATE(ActivityReader.this, State.connect_card_reader);

        // Load ProgressBar
        pbl = new SelvebexToolProgressBar(this, imageViewState, true);

        /// Check all connected USB-devices
        usbmanager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Each device already attached gets a permission request with flgoncreate true, so a card
        // already in a reader is detected once the reader opens; with no devices nothing happens
        // until an attach broadcast.
        if(usbmanager != null) {
            for (Map.Entry<String, UsbDevice> entry : usbmanager.getDeviceList().entrySet()) {
                UsbDevice device = entry.getValue();
                REQUESTPERMISSION(device, true);
            }
        }

        Tools.LockScreenOrientation(this);

    }

    @Override
    public void onDestroy() {

        // Stops the animation before the view it draws on goes away.
        if (pbl != null)
            pbl.Stop();

        // Cancels the pending interrupt read and closes the connection; the interrupt thread
        // leaves its loop only when requestWait returns null.
        if (ActivityReader.usbrequest != null)
            ActivityReader.usbrequest.cancel();
        if (ActivityReader.usbdeviceconnection != null)
            ActivityReader.usbdeviceconnection.close();

        // Each receiver is unregistered in its own try block, so an exception on one does not skip
        // the rest; the field is cleared only when unregister does not throw.
        try{
            if (messageApplicationReceiver != null)
                unregisterReceiver(messageApplicationReceiver);
            messageApplicationReceiver = null;
        } catch (Exception ignored) { };

        try{
            if (cardInsertationReceiver != null)
                unregisterReceiver(cardInsertationReceiver);
            cardInsertationReceiver = null;
        } catch (Exception ignored) { };

        try{
            if (usbAttachmentReceiver != null)
                unregisterReceiver(usbAttachmentReceiver);
            usbAttachmentReceiver = null;
        } catch (Exception ignored) { };

        try{
            if (stateChangeReceiver != null)
                unregisterReceiver(stateChangeReceiver);
            stateChangeReceiver = null;
        } catch (Exception ignored) { };

        super.onDestroy();
    }

	@Override
	public void onResume() {
		// The title is set before the base resume runs.
		Selvebex.setActivitiTitle(this);
		super.onResume();
	}

    /// Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.readingmenu, menu);
        // Group dividers separate the menu groups defined in the layout.
        MenuCompat.setGroupDividerEnabled(menu, true);

        // The upgrade item is shown only in trial mode.
        menu.findItem(R.id.action_menu_getpro).setVisible(Selvebex.checkTrial());

        SelvebexToolHtml.setMenuItemTitle(this, menu.findItem(R.id.action_menu_getpro), R.string.action_menu_getpro);
        menu.findItem(R.id.action_menu_faq).setVisible(true);
        menu.findItem(R.id.action_menu_troubleshooting).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Each item id is checked by its own if, and every path ends in the base handler's result.
        if (id == R.id.action_menu_webshop) {
            Intent myIntent = new Intent(ActivityReader.this, ActivityWebshop.class);
            startActivity(myIntent);
        }
        if (id == R.id.action_menu_getpro) {
            // Opens the store page of the paid package; without an app for market links a toast is
            // shown instead.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=eu.selvebex.drivercardreader_noad"));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Toast.makeText(this, "Google Play Not Found", Toast.LENGTH_LONG).show();
            }
        }
        if (id == R.id.action_menu_faq) {
            Intent myIntent = new Intent(ActivityReader.this, ActivityHtmlByUrl.class);
            // Help pages open in ActivityHtmlByUrl with a fixed base address plus a localized path
            // from resources.
            String url = "https://reader.example/" + getString(R.string.url_faq);
            myIntent.putExtra("EXTRA_URL", url);
            startActivity(myIntent);
        }
        if (id == R.id.action_menu_troubleshooting) {
            Intent myIntent = new Intent(ActivityReader.this, ActivityHtmlByUrl.class);
            String url = "https://reader.example/" + getString(R.string.url_troubleshooting);
            myIntent.putExtra("EXTRA_URL", url);
            startActivity(myIntent);
        }
        if (id == R.id.action_menu_feedback) {
            // SendViaClient returning false means no email client was found, which shows an error
            // dialog.
            if(!SelvebexMail.SendViaClient(this, "support@reader.example", getString(R.string.subject_feedback) + " (" + SelvebexInfo.getVersionApiInfo(this) + ")")){
                SelvebexToolDialog.Show(this, getString(R.string.information_error_header), getString(R.string.information_error_NoEmailClient));
            }
        }
        if (id == R.id.action_menu_logfiles) {
            // Log files are zipped first and the archive is attached to the mail.
            String szzip = MyLog.ZipFiles(this);
            if(!SelvebexMail.SendViaClient(this, "support@reader.example", getString(R.string.subject_logfiles) + " (" + SelvebexInfo.getVersionApiInfo(this) + ")", szzip)){
                SelvebexToolDialog.Show(this, getString(R.string.information_error_header), getString(R.string.information_error_NoEmailClient));
            }
        }
        if (id == R.id.action_menu_rate) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uses this app's own package name, so the rating goes to whichever build is
                // installed.
                intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, "Google Play Not Found", Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the device and looks for an interface with a bulk OUT, a bulk IN and an interrupt IN
     * endpoint. On success it builds COMM and CARD, starts the interrupt thread, publishes the
     * static references and returns true. On any failure it clears those references and returns
     * false. The interrupt thread keeps running after return.
     */
    public final boolean OPENUSBDEVICE(final UsbDevice device) {

        Log.w("SelvebexReader", "OPENUSBDEVICE");
	    MyLog.Write("SelvebexReader: OPENUSBDEVICE");

        if (usbmanager != null) {
            // This local connection shadows the static field; the static is set only at the end of
            // a successful open, so a failed open never publishes it.
            final UsbDeviceConnection usbdeviceconnection = usbmanager.openDevice(device);
            if (usbdeviceconnection != null) {

                final ByteBuffer buffer;

                /// Suche erst CCID-Interface
                Log.w("SelvebexReader", "Search CCID interface");
	            MyLog.Write("SelvebexReader: Search CCID interface");

                UsbInterface usbinterface = null;
                UsbEndpoint usbendpointout = null;
                UsbEndpoint usbendpointin = null;
                UsbEndpoint usbendpointint = null;
                int cntinterface = device.getInterfaceCount();
                // First pass: only interfaces of the smart-card class or the per-interface class
                // are tried.
                for (int u = 0; u < cntinterface; u++) {
                    usbinterface = device.getInterface(u);
                    if ((usbinterface.getInterfaceClass() == UsbConstants.USB_CLASS_CSCID) || (usbinterface.getInterfaceClass() == UsbConstants.USB_CLASS_PER_INTERFACE)) {

                        Log.w("SelvebexReader", "UsbClass: " + String.valueOf(usbinterface.getInterfaceClass()));
	                    MyLog.Write("SelvebexReader: UsbClass= " + String.valueOf(usbinterface.getInterfaceClass()));

                        // Claiming without force is tried first; with force the kernel driver is
                        // detached from the interface.
                        if(usbdeviceconnection.claimInterface(usbinterface,false) || usbdeviceconnection.claimInterface(usbinterface,true)) {
                            // Endpoints are reset for each claimed interface, so the three
                            // endpoints always come from the same interface.
                            usbendpointout = null;
                            usbendpointin = null;
                            usbendpointint = null;
                            int cntendpoint = usbinterface.getEndpointCount();
                            for (int e = 0; e < cntendpoint; e++) {
                                final UsbEndpoint usbendpoint = usbinterface.getEndpoint(e);
                                if (usbendpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && usbendpoint.getDirection() == UsbConstants.USB_DIR_OUT)
                                    usbendpointout = usbendpoint;
                                if (usbendpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && usbendpoint.getDirection() == UsbConstants.USB_DIR_IN)
                                    usbendpointin = usbendpoint;
                                if (usbendpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT && usbendpoint.getDirection() == UsbConstants.USB_DIR_IN)
                                    usbendpointint = usbendpoint;
                            }
                            // Stops at the first interface that has all three; inside one
                            // interface a later endpoint of the same kind replaces an earlier one.
                            if ((usbendpointout != null) && (usbendpointin != null) && (usbendpointint != null))
                                break;
                        }
                    }
                }

                Log.w("SelvebexReader", "EndPointOut: " + (usbendpointout != null ? usbendpointout : "NULL"));
	            MyLog.Write("SelvebexReader: EndPointOut= " + usbendpointout);
                Log.w("SelvebexReader", "EndPointIn: " + (usbendpointin != null ? usbendpointin : "NULL"));
	            MyLog.Write("SelvebexReader: EndPointIn= " + usbendpointin);
	            Log.w("SelvebexReader", "EndPointInt: " + (usbendpointint != null ? usbendpointint : "NULL"));
	            MyLog.Write("SelvebexReader: EndPointInt= " + usbendpointint);


                // Second pass over every interface regardless of class, used when the first pass
                // found no complete set, for example a reader that reports a vendor class.
                if ((usbendpointout == null) || (usbendpointin == null) || (usbendpointint == null)) {

                    Log.w("SelvebexReader", "Search non CCID interface");
	                MyLog.Write("SelvebexReader: Search non CCID interface");

                    /// Nicht erfolgreich 3 andere interfaces suchen
                    usbinterface = null;
                    cntinterface = device.getInterfaceCount();
                    for (int u = 0; u < cntinterface; u++) {
                        usbinterface = device.getInterface(u);

                        Log.w("SelvebexReader", "UsbClass: " + String.valueOf(usbinterface.getInterfaceClass()));
	                    MyLog.Write("SelvebexReader: UsbClass= " + String.valueOf(usbinterface.getInterfaceClass()));

                        if(usbdeviceconnection.claimInterface(usbinterface,false) || usbdeviceconnection.claimInterface(usbinterface,true)) {
                            usbendpointout = null;
                            usbendpointin = null;
                            usbendpointint = null;
                            int cntendpoint = usbinterface.getEndpointCount();
                            for (int e = 0; e < cntendpoint; e++) {
                                final UsbEndpoint usbendpoint = usbinterface.getEndpoint(e);
                                if (usbendpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && usbendpoint.getDirection() == UsbConstants.USB_DIR_OUT)
                                    usbendpointout = usbendpoint;
                                if (usbendpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && usbendpoint.getDirection() == UsbConstants.USB_DIR_IN)
                                    usbendpointin = usbendpoint;
                                if (usbendpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT && usbendpoint.getDirection() == UsbConstants.USB_DIR_IN)
                                    usbendpointint = usbendpoint;
                            }
                            if ((usbendpointout != null) && (usbendpointin != null) && (usbendpointint != null))
                                break;
                        }
                    }
                    Log.w("SelvebexReader", "EndPointOut: " + (usbendpointout != null ? usbendpointout : "NULL"));
	                MyLog.Write("SelvebexReader: EndPointOut= " + usbendpointout);
                    Log.w("SelvebexReader", "EndPointIn: " + (usbendpointin != null ? usbendpointin : "NULL"));
	                MyLog.Write("SelvebexReader: EndPointIn= " + usbendpointin);
	                Log.w("SelvebexReader", "EndPointInt: " + (usbendpointint != null ? usbendpointint : "NULL"));
	                MyLog.Write("SelvebexReader: EndPointInt= " + usbendpointint);
                }

                // A missing endpoint closes the connection and fails the open.
                if ((usbendpointout == null) || (usbendpointin == null) || (usbendpointint == null)) {
                    usbdeviceconnection.close();
                    ActivityReader.usbdevice = null;
                    ActivityReader.usbdeviceconnection = null;
                    ActivityReader.usbrequest = null;

                    Log.w("SelvebexReader", "Error [No 3 interface!]");
	                MyLog.Write("SelvebexReader: Error [No 3 interface!]");
                    return false;
                }
                else {
                    final UsbEndpoint fusbendpointout = usbendpointout;
                    final UsbEndpoint fusbendpointin = usbendpointin;
                    final UsbEndpoint fusbendpointint = usbendpointint;

                    // COMM gets only the bulk pair; the interrupt endpoint stays out of it and is
                    // read by the thread below alone.
                    comm = new COMM(usbdeviceconnection, fusbendpointout, fusbendpointin);
                    card = new CARD(comm, (byte)0);

                    /// Buffer Intterupt lesen
                    buffer = ByteBuffer.allocate(usbendpointint.getMaxPacketSize());

                    UsbRequest usbrequest = new UsbRequest();
                    usbrequest.initialize(usbdeviceconnection, usbendpointint);
                    // The buffer is stored as client data so the thread can get it back from the
                    // completed request.
                    usbrequest.setClientData(buffer);

                    /// Warte auf Statusänderung der  Chipkarte
                    /// Diese Usb wird explizite nicht zum kommunizieren mit der Chipkarte sondern nur
                    /// zum wahrnehmen der Statusänderung benutzt!
                    final Thread threadusbinterrupt = new Thread() {
                        // One interrupt read per loop pass; the loop ends only when requestWait
                        // returns null, and then it closes this connection.
                        @Override
                        public void run() {
                            int counter;
                            while (true) {

                                Log.w("SelvebexReader", "USBREQUEST.queue");
	                            MyLog.Write("SelvebexReader: USBREQUEST.queue");

                                // Warte, solange der Lesestatus noch unbestimmt ist
                                final int max = 400;
                                counter = 0;
                                while (TaskReadCard.inProgress.equals(TaskReadCard.inProgressType.Undefined)) {
                                    counter += 1;
                                    if (counter > max)
                                        break;
                                    SystemClock.sleep(50);
                                }

                                // requestWait blocks until a request queued on this connection
                                // completes.
                                usbrequest.queue(buffer);
                                final UsbRequest request = usbdeviceconnection.requestWait();
                                if (request == null) {

                                    Log.w("SelvebexReader", "USBREQUEST usbrequest = null");
	                                MyLog.Write("SelvebexReader: USBREQUEST usbrequest = null");
                                    Log.w("SelvebexReader", "USBDEVICECONNECTION.close");
	                                MyLog.Write("SelvebexReader: USBDEVICECONNECTION.close");

                                    usbdeviceconnection.close();
                                    break;
                                }
                                // A completion for another request is skipped and the loop queues
                                // again.
                                if (request.equals(usbrequest)) {
                                    ByteBuffer buff = (ByteBuffer) usbrequest.getClientData();
                                    // The buffer position after completion is the received byte
                                    // count; the bytes are copied out and the buffer is cleared
                                    // for the next queue.
                                    final int position = buff.position();
                                    final byte[] buffinterrupt = new byte[position];
                                    buff.rewind();
                                    buff.get(buffinterrupt);
                                    buff.clear();

                                    // Only two-byte messages whose first byte is 0x50 are handled,
                                    // and bit 0 of the second byte is read as card present: 0x50
                                    // 0x03 gives present, 0x50 0x02 gives absent.
                                    if (position == 2 && buffinterrupt[0] == 0x50) {

                                        boolean cardpresentMSG = (buffinterrupt[1] & 0x1) == 0x1;
                                        if(cardpresentMSG)
                                        {
                                            Log.w("SelvebexReader", "USBREQUEST cardpresentMSG = true");
	                                        MyLog.Write("SelvebexReader: USBREQUEST cardpresentMSG = true");
                                        }
                                        else
                                        {
                                            Log.w("SelvebexReader", "USBREQUEST cardpresentMSG = false");
	                                        MyLog.Write("SelvebexReader: USBREQUEST cardpresentMSG = false");
                                        }

                                        // Double check the Card is present
                                        if (!TaskReadCard.inProgress.equals(TaskReadCard.inProgressType.Runing)) {
                                            SystemClock.sleep(200);
                                            final Holder hState = new Holder();
                                            final Holder hChange = new Holder();
                                            final Holder hProtocol = new Holder();
                                            final Holder hError = new Holder();
                                            card.GetSlotStatus(hState, hChange, hProtocol, hError);
                                            boolean cardpresentCHK = hState.GetIccStatus() == CCID.ICCSSTATUS.ICC_PRESENT_AND_INACTIVE || hState.GetIccStatus() == CCID.ICCSSTATUS.ICC_PRESENT_AND_ACTIVE;

                                            if(cardpresentCHK)
                                            {
                                                Log.w("SelvebexReader", "USBREQUEST cardpresentCHK = true");
	                                            MyLog.Write("SelvebexReader: USBREQUEST cardpresentCHK = true");
                                            }
                                            else
                                            {
                                                Log.w("SelvebexReader", "USBREQUEST cardpresentCHK = false");
	                                            MyLog.Write("SelvebexReader: USBREQUEST cardpresentCHK = false");
                                            }

                                            cardpresentMSG = cardpresentCHK;
                                        }
                                        // The outcome goes to cardInsertationReceiver as a
                                        // broadcast, which moves the handling from this thread to
                                        // the main thread.
                                        if (cardpresentMSG) {
                                            // The Card is present
                                            sendBroadcast(new Intent("SMART_CARD_PUT_IN"));
                                        }
                                        else {
                                            // The Card Get Out
                                            sendBroadcast(new Intent("SMART_CARD_GET_OUT"));
                                        }
                                    }
                                }
                            }
                        }
                    };

                    // The thread uses its own final references, so it does not depend on the
                    // static fields set next.
                    threadusbinterrupt.start();
                    ActivityReader.usbdevice = device;
                    ActivityReader.usbdeviceconnection = usbdeviceconnection;
                    ActivityReader.usbrequest = usbrequest;

	                // Reports the opened device to the server log.
	                SelvebexServer.SendLog(this, "ActivityReader", "OPENUSBDEVICE", usbdevice.toString());

                    Log.w("SelvebexReader", "Usb Device = " + ActivityReader.usbdevice);
	                MyLog.Write("SelvebexReader: Usb Device = " + ActivityReader.usbdevice);

                    return true;
                }
            } else {
                // openDevice returned null, so nothing is opened and the static references are
                // cleared.
                ActivityReader.usbdevice = null;
                ActivityReader.usbdeviceconnection = null;
                ActivityReader.usbrequest = null;
                Log.w("SelvebexReader", "Error [Open Usb!]");
	            MyLog.Write("SelvebexReader: Error [Open Usb!]");
                return false;
            }
        } else {
            // Without a UsbManager no device can be opened.
            ActivityReader.usbdevice = null;
            ActivityReader.usbdeviceconnection = null;
            ActivityReader.usbrequest = null;
            Log.w("SelvebexReader", "Error [usbmanager = null]");
            MyLog.Write("SelvebexReader: Error [usbmanager = null]");
            return false;
        }
    }

    /**
     * Asks the system for access to one device; the answer arrives as
     * ACTION_USB_REQUEST_PERMISSION in usbAttachmentReceiver. Nothing is sent while usbmanager is
     * null.
     */
    public final void REQUESTPERMISSION(final UsbDevice usbDevice, final boolean flgoncreate) {
        if(usbmanager != null) {
            Intent intent_request_usb_permission = new Intent("ACTION_USB_REQUEST_PERMISSION");
            intent_request_usb_permission.putExtra("flgoncreate", flgoncreate);
            intent_request_usb_permission.putExtra("usbdevice", usbDevice);
            // Each device uses its own request code, so FLAG_UPDATE_CURRENT only refreshes the
            // extras of that device's PendingIntent. With
            // FLAG_IMMUTABLE the system cannot add extras; the receiver reads the device from the
            // "usbdevice" extra placed here.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent permission_intent = PendingIntent.getBroadcast(ActivityReader.this, usbDevice.getDeviceId(), intent_request_usb_permission, flags);
            usbmanager.requestPermission(usbDevice, permission_intent);
        }
    }

    /**
     * Static, so any class with a Context can change the screen state; delivery is asynchronous
     * and reaches stateChangeReceiver only while it is registered.
     */
    public static void SETSTATE(Context context, State state){
        Intent intent = new Intent("STATE");
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the read progress, which stateChangeReceiver passes to the progress view as a
     * percentage.
     */
    public static void SETSTATEREAD(Context context, int read){
        Intent intent = new Intent("STATE_READ");
        intent.putExtra("percent", read);
        context.sendBroadcast(intent);
    }
}
