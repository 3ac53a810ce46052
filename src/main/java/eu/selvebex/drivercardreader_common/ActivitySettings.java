/*
 * Shows the app's stored settings on one Android screen and lets the user change them, with every
 * value read from and written to Datasets. List-type settings pair a LinkedHashMap of display
 * labels and stored values, built in onCreate, with a main-looper Handler. A click on a row opens
 * SelvebexDialogSettingsList with the row's map, the current value and that handler, and the
 * handler stores msg.obj and redraws only that row. Switches store their state in their change
 * listeners, and every refresh method copies the stored value back into its views, so REFRESH in
 * onResume brings the whole screen back in line with storage. The account and contact pickers
 * answer through ActivityResultLaunchers, the email field starts a background domain check on each
 * edit, and onPause stores the email field and pushes two print formats into FormatPrint. A
 * language change or a reset to defaults ends in recreate, and the base-country highlight flag
 * survives that through the saved instance state.
 */
package eu.selvebex.drivercardreader_common;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.lifecycle.Lifecycle;
import androidx.loader.content.CursorLoader;

import com.google.android.material.button.MaterialButton;

import eu.selvebex.drivercardreader_common.Datasets.CompatibilityLevel;
import eu.selvebex.drivercardreader_common.Datasets.GraphColorSchema;
import eu.selvebex.drivercardreader_common.userreport.FormatPrint;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is also its own keyboard listener: onCreate passes this to
 * setKeyboardVisibilityListener, and onVisibilityChanged receives the result on every layout pass.
 */
public class ActivitySettings extends AppCompatActivity implements OnKeyboardVisibilityListener {

    /**
     * Read in onCreate from the saved state if there is one, else from the launching intent's
     * EXTRA_HIGHLIGHT_BASECOUNTRY, both defaulting to false. onSaveInstanceState writes it back,
     * so a rebuilt activity keeps the warning color on the base-country header.
     */
    public boolean HIGHLIGHT_BASECOUNTRY = false;


    //----------------------------------------------------------------------------------------------------------------------------------
    //  BUTTONs
    //----------------------------------------------------------------------------------------------------------------------------------

    public MaterialButton buttonDriving;
    /**
     * The four event buttons get no click handler in this class; refreshGraphColorSchemaStatus
     * only tints them with event colors.
     */
    public MaterialButton buttonWorking;
    public MaterialButton buttonAvailability;
    public MaterialButton buttonRest;

    /**
     * Opens the platform contact picker filtered to email entries, and the picked address arrives
     * in ActivityResultLauncherForContacts.
     */
    public ImageButton buttonContacts;

    // CONTAINERs
    public LinearLayout containerSettings;
    /**
     * Hidden for the Team app type. Otherwise a click on it starts SELECTACCOUNT.
     */
    public LinearLayout containerAccountName;
    public LinearLayout containerLanguage;
    public LinearLayout containerFileType;
    public LinearLayout containerCompatibilityLevel;
    public LinearLayout containerBaseCountry;
    public LinearLayout containerWorkingTimeFrame;
    public LinearLayout containerHolidayHours;
    public LinearLayout containerNightPeriod;
    public LinearLayout containerVehicleCheck;
    public LinearLayout containerFirstDayOfWeek;
    public LinearLayout containerFirstDayOfMonth;
    public LinearLayout containerHigherWagePeriod;
    public LinearLayout containerPayedAvailability;
    public LinearLayout containerPayedBreak;
    /**
     * Made visible only when Selvebex.checkPro() is true at the time onCreate runs.
     */
    public LinearLayout containerAutomaticBackup;
    public LinearLayout containerCsvSeparator;
    public LinearLayout containerIntervalFormat;
    public LinearLayout containerDistanceUnit;
    public LinearLayout containerGraphColorSchema;

    // TEXTVIEWs
    public TextView textViewAccountName;
    /**
     * Holds the working copy of the email setting. The TextWatcher checks it on every change, and
     * the text reaches Datasets only in onPause.
     */
    public EditText editTextEmailAddress;

    /**
     * Each state text next to a switch is rewritten by the refresh method of that switch, using an
     * on or an off string resource.
     */
    public TextView textViewWarning28DayState;
    public TextView textViewAutomaticBackupState;

    //----------------------------------------------------------------------------------------------------------------------------------
    //  SWITCHEs
    //----------------------------------------------------------------------------------------------------------------------------------

    public SwitchCompat switchWarning28Day;
    public SwitchCompat switchAutomaticBackup;

    public TextView textViewAutoRead;
    public SwitchCompat switchAutoRead;
    public SwitchCompat switchCardTimestamping;
    public TextView textViewCardTimestamping;

    public SwitchCompat switchFastCardReading;
    public TextView textViewFastCardReading;
    public SwitchCompat switchAvailabilityIsBreak;
    public TextView textViewAvailabilityIsBreakStatus;
    public SwitchCompat switchShortBreakIsNotWork;
    public TextView textViewShortBreakIsNotWorkStatus;
    public SwitchCompat switchDailyWorkingLimitByNightWork;
    public TextView textViewDailyWorkingLimitByNightWorkStatus;

    public TextView textViewLanguageHeader;
    public TextView textViewLanguageStatus;
    public TextView textViewFileTypeHeader;
    public TextView textViewFileTypeStatus;
    public TextView textViewCompatibilityLevelHeader;
    public TextView textViewCompatibilityLevelStatus;
    public TextView textViewFirstDayOfWeekHeader;
    public TextView textViewFirstDayOfWeekStatus;
    public TextView textViewFirstDayOfMonthHeader;
    public TextView textViewFirstDayOfMonthStatus;
    public TextView textViewBaseCountryHeader;
    public TextView textViewBaseCountryStatus;
    public TextView textViewWorkingTimeFrameHeader;
    /**
     * A clickable help text that opens an HTML asset in ActivityHtmlWithTranslate;
     * textViewNightPeriodHeaderHelp works the same way.
     */
    public TextView textViewWorkingTimeFrameHeaderHelp;
    public TextView textViewWorkingTimeFrameStatus;
    public TextView textViewNightPeriodHeader;
    public TextView textViewNightPeriodHeaderHelp;
    public TextView textViewNightPeriodStatus;
    public TextView textViewHolidayHoursHeader;
    public TextView textViewHolidayHoursStatus;
    public TextView textViewVehicleCheckHeader;
    public TextView textViewVehicleCheckStatus;
    public TextView textViewHigherWagePeriodHeader;
    public TextView textViewHigherWagePeriodStatus;
    public TextView textViewPayedAvailabilityHeader;
    public TextView textViewPayedAvailabilityStatus;
    public TextView textViewPayedBreakHeader;
    public TextView textViewPayedBreakStatus;

    //----------------------------------------------------------------------------------------------------------------------------------
    //  TEXTVIEWs
    //----------------------------------------------------------------------------------------------------------------------------------
    public TextView textViewCsvSeparatorHeader;
    public TextView textViewCsvSeparatorStatus;

    public TextView textViewIntervalFormatHeader;
    public TextView textViewIntervalFormatStatus;

    public TextView textViewDistanceUnitHeader;
    public TextView textViewDistanceUnitStatus;

    /**
     * The color schema row has only a header and no status text. Its status is the tint that
     * refreshGraphColorSchemaStatus puts on the four event buttons.
     */
    public TextView textViewGraphColorSchemaHeader;

    /**
     * Enabled only while the email field holds an address whose domain check answered with what 1.
     * In every other case the email TextWatcher unchecks and disables it.
     */
    public SwitchCompat switchAutomaticSend;
    public TextView textViewAutomaticSendState;

    /**
     * Shown together with imageViewWorktimeAvailability only while paid availability is on; the
     * break pair below is shown unless the paid-break type is NO.
     */
    public TextView textViewWorktimeAvailabilityPlus;
    public ImageView imageViewWorktimeAvailability;
    public TextView textViewWorktimeBreakPlus;
    public ImageView imageViewWorktimeBreak;

    /**
     * Writes each setting shown on this screen back to its Datasets default; the account name is
     * the one setting it leaves as it is. The language becomes the device language when
     * LocaleManager reports a translation for it, else "en". No view is touched here, so a caller
     * has to follow with REFRESH, as the reset-menu handler does. The backup service is not
     * rescheduled here directly; that only happens if REFRESH flips the backup switch and its
     * listener fires.
     */
    public void DEFAULT() {
        Datasets.setLanguage(LocaleManager.isTranslateForLanguageOfDevice() ? LocaleManager.getLanguageOfDevice() : "en");
        Datasets.setFileType(Datasets.defFileType());
        Datasets.setCompatibilityLevel(Datasets.defCompatibilityLevel());
        Datasets.setCardTimestamping(Datasets.defCardTimestamping());
        Datasets.setFastCardReading(Datasets.defFastCardReading());
        Datasets.setBaseCountry(Datasets.defBaseCountry());
        Datasets.setWorkingTimeFrame(Datasets.defWorkingTimeFrame());
        Datasets.setNightPeriod(Datasets.defNightPeriod());
        Datasets.setDailyWorkingLimitByNightWork(Datasets.defDailyWorkingLimitByNightWork());
        Datasets.setAvailabilityIsBreak(Datasets.defAvailabilityIsBreak());
        Datasets.setShortBreakIsNotWork(Datasets.defShortBreakIsNotWork());
        Datasets.setVehicleCheck(Datasets.defVehicleCheck());
        Datasets.setHolidayHours(Datasets.defHolidayHours());
        Datasets.setFirstDayOfWeek(Datasets.defFirstDayOfWeek());
        Datasets.setFirstDayOfMonth(Datasets.defFirstDayOfMonth());
        Datasets.setHigherWagePeriod(Datasets.defHigherWagePeriod());
        Datasets.setPayedAvailability(Datasets.defPayedAvailability());
        Datasets.setPayedBreakType(Datasets.defPayedBreakType());
        Datasets.setWarning28Day(Datasets.defWarning28Day());
        Datasets.setAutomaticBackup(Datasets.defAutomaticBackup());
        Datasets.setAutomaticRead(Datasets.defAutomaticRead());

        Datasets.setEmailAddress(Datasets.defEmailAddress());
        Datasets.setAutomaticSend(Datasets.defAutomaticSend());
        Datasets.setCsvSeparator(Datasets.defCsvSeparator());
        Datasets.setIntervalFormat(Datasets.defIntervalFormat());
        Datasets.setDistanceUnit(Datasets.defDistanceUnit());
        Datasets.setGraphColorSchema(Datasets.defGraphColorSchema());
    }

    /**
     * Copies every stored setting into its views by calling each refresh method once. The switch
     * refreshes call setChecked, which fires a switch's change listener only when the shown state
     * differs, and that listener then stores the same value again. refreshEmailAddressStatus sets
     * the field text, which runs the email TextWatcher and therefore a new domain check.
     */
    public void REFRESH() {

        refreshAccountNameStatus();
        refreshLanguageStatus();
        refreshEmailAddressStatus();
        refreshWarning28DayStatus();
        refreshAutomaticBackupStatus();
        refreshAutoReadStatus();
        refreshCardTimestampingStatus();
        refreshFastCardReadingStatus();

        refreshAvailabilityIsBreakStatus();
        refreshShortBreakIsNotWorkStatus();
        refreshDailyWorkingLimitByNightWorkStatus();

        refreshAutomaticSendStatus();

        refreshFileTypeStatus();
        refreshCompatibilityLevelStatus();
        refreshBaseCountryStatus();
        refreshWorkingTimeFrameStatus();
        refreshHolidayHoursStatus();
        refreshNightPeriodStatus();
        refreshVehicleCheckStatus();
        refreshFirstDayOfWeekStatus();
        refreshFirstDayOfMonthStatus();
        refreshHigherWagePeriodStatus();

        refreshCsvSeparatorStatus();
        refreshIntervalFormatStatus();
        refreshDistanceUnitStatus();
        refreshGraphColorSchemaStatus();


        refreshPayedAvailabiltyStatus();
        refreshPayedBreakStatus();
    }

    /**
     * Opens the system account chooser, restricted to accounts of type com.google. The chosen
     * account comes back in the callback of ActivityResultLauncherForAccount.
     */
    public void SELECTACCOUNT() {
        Intent selectedAccountIntent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
        ActivityResultLauncherForAccount.launch(selectedAccountIntent);
    }

    /**
     * Registered in a field initializer, so it exists before the activity reaches STARTED, as
     * registerForActivityResult requires.
     */
    public ActivityResultLauncher ActivityResultLauncherForAccount = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled chooser or a result without data leaves the stored account name and the
            // server state unchanged.
            if (result.getResultCode() == RESULT_OK) {

                Intent intent = result.getData();
                if (intent != null) {

                    String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                    // Apart from the chosen name, the names of all com.google accounts that
                    // AccountManager returns are joined with semicolons. For example, two accounts
                    // a and b give "a;b" and no account gives an empty string. The joined text is
                    // used only as the log message below.
                    Account[] accounts = AccountManager.get(ActivitySettings.this).getAccounts();
                    String accounts_truncate = "";
                    for (Account account : accounts) {
                        if (account.type != null && account.name != null && account.type.equals("com.google")) {
                            if (accounts_truncate.equals("")) {
                                accounts_truncate = account.name;
                            } else {
                                accounts_truncate = accounts_truncate.concat(";" + account.name);
                            }
                        }
                    }

                    // The chosen name is stored and shown before the server calls that follow,
                    // which get only the activity as an argument.
                    Datasets.setAccountName(accountName);
                    ActivitySettings.this.refreshAccountNameStatus();

                    SelvebexServer.SendLog(ActivitySettings.this, "ActivitySettings", "SELECTACCOUNT", accounts_truncate);

                    // The install time is initialised locally first, then the blacklist state, the
                    // install time from the server and the account info are requested, in this
                    // order.
                    Selvebex.InitInstallTime(ActivitySettings.this);

                    SelvebexServer.IsBlacklisted(ActivitySettings.this);
                    SelvebexServer.GetInstallTime(ActivitySettings.this);

                    SelvebexServer.AccountInfo(ActivitySettings.this);
                }
            }
        }
    });

    /**
     * Receives the contact row picked through buttonContacts. Because the picker was filtered to
     * email entries, the returned URI points at an email row, and its address becomes the stored
     * email.
     */
    public ActivityResultLauncher ActivityResultLauncherForContacts = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {

                Intent intent = result.getData();
                if (intent != null) {

                    Uri contactData = intent.getData();
                    if (contactData != null) {

                        // loadInBackground is called directly, so the query runs here inside the
                        // callback and not through a loader manager. This code owns the cursor and
                        // closes it itself.
                        CursorLoader cLoader = new CursorLoader(ActivitySettings.this, contactData, null, null, null, null);
                        Cursor cursor = cLoader.loadInBackground();

                        if (cursor != null) {
                            // An empty cursor leaves the email setting unchanged, and so does a
                            // cursor without the DATA1 column, for which getColumnIndex returns
                            // -1.
                            if (cursor.moveToFirst()) {

                                int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
                                if (columnIndex >= 0) {

                                    String email = cursor.getString(columnIndex);
                                    // Storing the address and then refreshing the field triggers
                                    // the email TextWatcher, which checks the domain of the picked
                                    // address again.
                                    Datasets.setEmailAddress(email);
                                    ActivitySettings.this.refreshEmailAddressStatus();

                                    SelvebexServer.SendLog(ActivitySettings.this, "ActivitySettings", "SELECTEMAIL", email);
                                }
                            }
                            // The cursor is closed whether or not a row or an address column was
                            // found.
                            cursor.close();
                        }
                    }
                }
            }
        }
    });

    //----------------------------------------------------------------------------------------------------------------------------------
    // onResume
    //----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();

        //----------------------------------------------------------------------------------------------------------------------------------
        // Title
        //----------------------------------------------------------------------------------------------------------------------------------
        Selvebex.setActivitiTitle(this);

        // the 28 day warning needs the notification permission
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, the 28-day warning is forced off before REFRESH when the
            // notification permission is not granted. After a resume the switch then shows off
            // whenever notifications cannot be posted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                Datasets.setWarning28Day(false);
            }
        }
        // Runs on every resume, so values changed outside this screen while it was paused are
        // shown when it comes back.
        REFRESH();
    }

    /**
     * One main-looper handler per list setting. SelvebexDialogSettingsList.Show gets a handler
     * together with the matching map, and the handler casts msg.obj to the type of that map's
     * values, stores it in Datasets and redraws only its own row. If a map held a value of another
     * type, the cast would throw ClassCastException. Each handler returns true, which marks the
     * message as handled.
     */
    public final Handler handlerSetFileType = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setFileType((String) msg.obj);
            ActivitySettings.this.refreshFileTypeStatus();
            return true;
        }
    });

    /**
     * msg.obj is the CompatibilityLevel constant itself; the label used in the dialog never
     * reaches storage.
     */
    public final Handler handlerSetCompatibilityLevel = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setCompatibilityLevel((CompatibilityLevel) msg.obj);
            ActivitySettings.this.refreshCompatibilityLevelStatus();
            return true;
        }
    });

    /**
     * The Byte cast matches the country codes that onCreate copies from CARD.getListCountryNameSys
     * into listHashBaseCountry.
     */
    public final Handler handlerSetBaseCountry = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setBaseCountry((Byte) msg.obj);
            ActivitySettings.this.refreshBaseCountryStatus();
            return true;
        }
    });

    /**
     * The Integer is the zero-based index stored in listHashWorkingTimeFrame, from 0 to 5, and not
     * the number shown in the label.
     */
    public final Handler handlerSetWorkingTimeFrame = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setWorkingTimeFrame((Integer) msg.obj);
            ActivitySettings.this.refreshWorkingTimeFrameStatus();
            return true;
        }
    });

    /**
     * Hours from 1 to 12; the stored number and the shown number are the same here.
     */
    public final Handler handlerSetHolidayHours = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setHolidayHours((Integer) msg.obj);
            ActivitySettings.this.refreshHolidayHoursStatus();

            return true;
        }
    });

    public final Handler handlerSetNightPeriod = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setNightPeriod((Integer) msg.obj);
            ActivitySettings.this.refreshNightPeriodStatus();

            return true;
        }
    });

    public final Handler handlerSetVehicleCheck = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setVehicleCheck((Integer) msg.obj);
            ActivitySettings.this.refreshVehicleCheckStatus();

            return true;
        }
    });

    public final Handler handlerSetFirstDayOfWeek = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setFirstDayOfWeek((Integer) msg.obj);
            ActivitySettings.this.refreshFirstDayOfWeekStatus();

            return true;
        }
    });

    public final Handler handlerSetFirstDayOfMonth = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setFirstDayOfMonth((Integer) msg.obj);
            ActivitySettings.this.refreshFirstDayOfMonthStatus();

            return true;
        }
    });

    public final Handler handlerSetHigherWagePeriod = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setHigherWagePeriod((Integer) msg.obj);
            ActivitySettings.this.refreshHigherWagePeriodStatus();

            return true;
        }
    });

    /**
     * The Boolean cast matches the true and false values put into listHashPayedAvailability.
     */
    public final Handler handlerSetPayedAvailability = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setPayedAvailability((Boolean) msg.obj);
            ActivitySettings.this.refreshPayedAvailabiltyStatus();

            return true;
        }
    });

    /**
     * The String is one type code such as SHORT30, ALL or NO, which refreshPayedBreakStatus turns
     * back into a label.
     */
    public final Handler handlerSetPayedBreak = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setPayedBreakType((String) msg.obj);
            ActivitySettings.this.refreshPayedBreakStatus();

            return true;
        }
    });

    /**
     * An Integer code, 0 for semicolon or 1 for comma, as put into listHashCsvSeparator.
     */
    public final Handler handlerSetCsvSeparator = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setCsvSeparator((Integer) msg.obj);
            ActivitySettings.this.refreshCsvSeparatorStatus();

            return true;
        }
    });

    /**
     * A String holding an enum constant name. FormatPrint learns the new value only in onPause.
     */
    public final Handler handlerSetIntervalFormat = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setIntervalFormat((String) msg.obj);
            ActivitySettings.this.refreshIntervalFormatStatus();

            return true;
        }
    });

    public final Handler handlerSetDistanceUnit = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setDistanceUnit((String) msg.obj);
            ActivitySettings.this.refreshDistanceUnitStatus();

            return true;
        }
    });

    /**
     * msg.obj is the GraphColorSchema constant itself. The refresh then retints the four event
     * buttons.
     */
    public final Handler handlerSetGraphColorSchema = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Datasets.setGraphColorSchema((GraphColorSchema) msg.obj);
            ActivitySettings.this.refreshGraphColorSchemaStatus();

            return true;
        }
    });

    /**
     * Each map pairs the label shown in the list dialog with the value stored for it. A label is a
     * String, a Spanned, or for paid breaks a List of labels. LinkedHashMap keeps insertion order,
     * so the order of the put calls in onCreate is the order handed to the dialog. The maps are
     * raw types, so the compiler does not check that the values match the cast in the matching
     * handler.
     */
    public LinkedHashMap listHashFileType = new LinkedHashMap();
    public LinkedHashMap listHashCompatibilityLevel = new LinkedHashMap();
    public LinkedHashMap listHashBaseCountry = new LinkedHashMap();
    public LinkedHashMap listHashWorkingTimeFrame = new LinkedHashMap();
    public LinkedHashMap listHashHolidayHours = new LinkedHashMap();
    public LinkedHashMap listHashNightPeriod = new LinkedHashMap();
    public LinkedHashMap listHashVehicleCheck = new LinkedHashMap();
    public LinkedHashMap listHashFirstDayOfWeek = new LinkedHashMap();
    public LinkedHashMap listHashFirstDayOfMonth = new LinkedHashMap();
    public LinkedHashMap listHashHigherWagePeriod = new LinkedHashMap();
    public LinkedHashMap listHashPayedAvailability = new LinkedHashMap();
    public LinkedHashMap listHashPayedBreak = new LinkedHashMap();
    public LinkedHashMap listHashCsvSeparator = new LinkedHashMap();

    public LinkedHashMap listHashIntervalFormat = new LinkedHashMap();
    public LinkedHashMap listHashDistanceUnit = new LinkedHashMap();

    public LinkedHashMap listHashGraphColorSchema = new LinkedHashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The MyLog and Database static instances are created first, ahead of the log call and the
        // rest of the setup.
        MyLog.createStaticInstance(this);
        Database.createStaticInstance(this);
        SelvebexServer.SendLog(this, "ActivitySettings", "onCreate");

        //======================================================================================================================================
        // Hashtables for Settings
        //======================================================================================================================================
        // Filetype
        listHashFileType.put("DDD", "DDD");
        // For the file type the label and the stored value are the same string, and
        // refreshFileTypeStatus compares against exactly these four strings.
        listHashFileType.put("ESM", "ESM");
        listHashFileType.put("TGD", "TGD");
        listHashFileType.put("C1B", "C1B");
        // CompatibilityLevel
        listHashCompatibilityLevel.put("G1", CompatibilityLevel.G1v1);
        // The keys are of mixed types: plain Strings for G1 and G2v1, and a Spanned for the bold,
        // asterisk-marked G2v2 entry. The G1 label stores G1v1.
        listHashCompatibilityLevel.put("G2v1", CompatibilityLevel.G2v1);
        listHashCompatibilityLevel.put(SelvebexToolHtml.toSpanned("<b>G2v2 *</b>"), CompatibilityLevel.G2v2);
        // BaseCountry
        LinkedHashMap<String, Byte> listCountryNameSys = CARD.getListCountryNameSys();
        // Country names are translated through Tools.GetSysString first and sorted on the
        // translated text. The list therefore follows the UI language and not the order of
        // CARD.getListCountryNameSys.
        List<Map.Entry<String, Byte>> listHashBaseCountry_ = new ArrayList<>();
        for (Map.Entry<String, Byte> entry : listCountryNameSys.entrySet())
            listHashBaseCountry_.add(new AbstractMap.SimpleEntry<>(Tools.GetSysString(this, entry.getKey()), entry.getValue()));
        // String.compareTo orders by UTF-16 code units and not by locale rules. Uppercase letters
        // come before lowercase ones, and accented capitals sort after Z, for example "Zypern"
        // before "Österreich".
        listHashBaseCountry_.sort(new Comparator<Map.Entry<String, Byte>>() {
            @Override
            public int compare(Map.Entry<String, Byte> o1, Map.Entry<String, Byte> o2) {

                return o1.getKey().compareTo(o2.getKey());
            }
        });
        // The entries are copied into the LinkedHashMap in sorted order. If two countries
        // translate to the same name, the later put replaces the value but keeps the position of
        // the first.
        for (Map.Entry<String, Byte> entry : listHashBaseCountry_)
            listHashBaseCountry.put(entry.getKey(), entry.getValue());

        // The label built for n, from 1 to 6, is stored as n - 1. For example, the label built
        // with 4 stores 3, and refreshWorkingTimeFrameStatus adds the 1 back for display.
        listHashWorkingTimeFrame.put(this.getResources().getQuantityString(R.plurals.workingtimeframe_info, 1, 1), 0);
        listHashWorkingTimeFrame.put(this.getResources().getQuantityString(R.plurals.workingtimeframe_info, 2, 2), 1);
        listHashWorkingTimeFrame.put(this.getResources().getQuantityString(R.plurals.workingtimeframe_info, 3, 3), 2);
        // This key is a Spanned with bold text and a trailing asterisk, while its neighbours are
        // plain Strings.
        listHashWorkingTimeFrame.put(SelvebexToolHtml.toSpanned("<b>" + this.getResources().getQuantityString(R.plurals.workingtimeframe_info, 4, 4) + " *</b>"), 3);
        listHashWorkingTimeFrame.put(this.getResources().getQuantityString(R.plurals.workingtimeframe_info, 5, 5), 4);
        listHashWorkingTimeFrame.put(this.getResources().getQuantityString(R.plurals.workingtimeframe_info, 6, 6), 5);

        // Labels for 1 to 12 store the same number, with the entry for 8 bold and marked.
        listHashHolidayHours.put(this.getResources().getQuantityString(R.plurals.holidayhour_info, 1, 1), 1);
        listHashHolidayHours.put(this.getResources().getQuantityString(R.plurals.holidayhour_info, 2, 2), 2);
        listHashHolidayHours.put(this.getResources().getQuantityString(R.plurals.holidayhour_info, 3, 3), 3);
        listHashHolidayHours.put(this.getResources().getQuantityString(R.plurals.holidayhour_info, 4, 4), 4);
        listHashHolidayHours.put(this.getResources().getQuantityString(R.plurals.holidayhour_info, 5, 5), 5);
        listHashHolidayHours.put(this.getResources().getQuantityString(R.plurals.holidayhour_info, 6, 6), 6);
        listHashHolidayHours.put(this.getResources().getQuantityString(R.plurals.holidayhour_info, 7, 7), 7);
        listHashHolidayHours.put(SelvebexToolHtml.toSpanned("<b>" + this.getResources().getQuantityString(R.plurals.holidayhour_info, 8, 8) + " *</b>"), 8);
        listHashHolidayHours.put(this.getResources().getQuantityString(R.plurals.holidayhour_info, 9, 9), 9);
        listHashHolidayHours.put(this.getResources().getQuantityString(R.plurals.holidayhour_info, 10, 10), 10);
        listHashHolidayHours.put(this.getResources().getQuantityString(R.plurals.holidayhour_info, 11, 11), 11);
        listHashHolidayHours.put(this.getResources().getQuantityString(R.plurals.holidayhour_info, 12, 12), 12);

        // Value 0 uses the settings_not label. Values 1 to 10 are labelled by
        // Datasets.getNightPeriodText, with 1 bold and marked.
        listHashNightPeriod.put(this.getString(R.string.settings_not), 0);
        listHashNightPeriod.put(SelvebexToolHtml.toSpanned("<b>" + Datasets.getNightPeriodText(1) + " *</b>"), 1);
        listHashNightPeriod.put(Datasets.getNightPeriodText(2), 2);
        listHashNightPeriod.put(Datasets.getNightPeriodText(3), 3);
        listHashNightPeriod.put(Datasets.getNightPeriodText(4), 4);
        listHashNightPeriod.put(Datasets.getNightPeriodText(5), 5);
        listHashNightPeriod.put(Datasets.getNightPeriodText(6), 6);
        listHashNightPeriod.put(Datasets.getNightPeriodText(7), 7);
        listHashNightPeriod.put(Datasets.getNightPeriodText(8), 8);
        listHashNightPeriod.put(Datasets.getNightPeriodText(9), 9);
        listHashNightPeriod.put(Datasets.getNightPeriodText(10), 10);

        // 0 is the marked settings_not entry. For 1 to 3, the minute count from
        // Datasets.getVehicleCheckMinute picks the plural form and also fills the number in the
        // label.
        listHashVehicleCheck.put(SelvebexToolHtml.toSpanned("<b>" + this.getString(R.string.settings_not) + " *</b>"), 0);
        listHashVehicleCheck.put(this.getResources().getQuantityString(R.plurals.vehiclecheck_on, Datasets.getVehicleCheckMinute(1), Datasets.getVehicleCheckMinute(1)), 1);
        listHashVehicleCheck.put(this.getResources().getQuantityString(R.plurals.vehiclecheck_on, Datasets.getVehicleCheckMinute(2), Datasets.getVehicleCheckMinute(2)), 2);
        listHashVehicleCheck.put(this.getResources().getQuantityString(R.plurals.vehiclecheck_on, Datasets.getVehicleCheckMinute(3), Datasets.getVehicleCheckMinute(3)), 3);

        listHashFirstDayOfWeek.put(this.getString(R.string.sunday), 0);
        // Only Sunday (0) and Monday (1) are offered, the two values that
        // refreshFirstDayOfWeekStatus handles.
        listHashFirstDayOfWeek.put(this.getString(R.string.monday), 1);

        // Days 1 to 28, with label and value alike; each of these days exists in every month,
        // February included.
        for (int i = 1; i < 29; i++)
            listHashFirstDayOfMonth.put(String.valueOf(i), i);

        listHashHigherWagePeriod.put(this.getString(R.string.settings_not), 0);

        // In the dialog the order is 0 first, then 26 to 35, then 1 to 25, as put here. Each value
        // is the number passed to getHigherWagePeriodText for its label.
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(26), 26);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(27), 27);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(28), 28);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(29), 29);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(30), 30);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(31), 31);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(32), 32);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(33), 33);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(34), 34);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(35), 35);

        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(1), 1);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(2), 2);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(3), 3);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(4), 4);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(5), 5);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(6), 6);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(7), 7);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(8), 8);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(9), 9);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(10), 10);

        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(11), 11);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(12), 12);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(13), 13);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(14), 14);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(15), 15);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(16), 16);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(17), 17);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(18), 18);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(19), 19);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(20), 20);

        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(21), 21);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(22), 22);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(23), 23);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(24), 24);
        listHashHigherWagePeriod.put(Datasets.getHigherWagePeriodText(25), 25);

        // Boolean values, with the on label first, matching the cast in
        // handlerSetPayedAvailability.
        listHashPayedAvailability.put(this.getString(R.string.payedavailability_on), true);
        listHashPayedAvailability.put(this.getString(R.string.payedavailability_off), false);

        // Single entries (one label to one type string) are mixed with two grouped entries. The
        // key of a grouped entry is a List of six labels and its value is a List of six type
        // codes, paired by position: index 0, the 15-minute label, goes with SHORT15.
        listHashPayedBreak.put(this.getString(R.string.payedbreaklength_no), "NO");
        List<Object> listHashPayedBreakListPayed = new ArrayList<>();
        List<Object> listHashPayedBreakListType = new ArrayList<>();
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(15)));
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(30)));
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(45)));
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(60)));
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(90)));
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(120)));
        listHashPayedBreakListType.add("SHORT15");
        listHashPayedBreakListType.add("SHORT30");
        listHashPayedBreakListType.add("SHORT45");
        listHashPayedBreakListType.add("SHORT60");
        listHashPayedBreakListType.add("SHORT90");
        listHashPayedBreakListType.add("SHORT120");
        // The first group sits between NO and ALL, so the dialog order is NO, the six short-break
        // types, ALL, ALL_EXCEPTREQUIRED, then the six except-first types.
        listHashPayedBreak.put(listHashPayedBreakListPayed, listHashPayedBreakListType);
        listHashPayedBreak.put(this.getString(R.string.payedbreaklength_all), "ALL");
        listHashPayedBreak.put(this.getString(R.string.payedbreaklength_all_exceptrequired), "ALL_EXCEPTREQUIRED");
        // New lists are needed here because the map now holds the previous two as a key and a
        // value. Clearing and reusing them would change that first group.
        listHashPayedBreakListPayed = new ArrayList<>();
        listHashPayedBreakListType = new ArrayList<>();
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(15)));
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(30)));
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(45)));
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(60)));
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(90)));
        listHashPayedBreakListPayed.add(SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(120)));
        listHashPayedBreakListType.add("ALL_EXCEPTFIRST15");
        listHashPayedBreakListType.add("ALL_EXCEPTFIRST30");
        listHashPayedBreakListType.add("ALL_EXCEPTFIRST45");
        listHashPayedBreakListType.add("ALL_EXCEPTFIRST60");
        listHashPayedBreakListType.add("ALL_EXCEPTFIRST90");
        listHashPayedBreakListType.add("ALL_EXCEPTFIRST120");
        listHashPayedBreak.put(listHashPayedBreakListPayed, listHashPayedBreakListType);

        // 0 is semicolon and 1 is comma, the same codes that getCsvSeparator turns into
        // characters.
        listHashCsvSeparator.put(this.getString(R.string.csvseparator_semicolon), 0);
        listHashCsvSeparator.put(this.getString(R.string.csvseparator_comma), 1);

        // The stored value is the enum constant's name, for example "HHMM".
        // refreshIntervalFormatStatus and FormatPrint.setINTERVALFORMAT both receive it as a
        // String.
        listHashIntervalFormat.put(this.getString(R.string.hhmm_hhmm), FormatPrint.typeINTERVALFORMAT.HHMM.name());
        listHashIntervalFormat.put(this.getString(R.string.hhmm_hhhh), FormatPrint.typeINTERVALFORMAT.HHHH.name());

        // As with the interval format, the stored value is the name of a typeDISTANCEUNIT
        // constant, KILOMETER or MILES.
        listHashDistanceUnit.put(this.getString(R.string.distanceunit_kilometer), FormatPrint.typeDISTANCEUNIT.KILOMETER.name());
        listHashDistanceUnit.put(this.getString(R.string.distanceunit_miles), FormatPrint.typeDISTANCEUNIT.MILES.name());

        // Five schemas, in this order. The value passed back to the handler is the enum constant,
        // and its label comes from getGraphColorSchema.
        listHashGraphColorSchema.put(getGraphColorSchema(GraphColorSchema.LOBOLTEAM), GraphColorSchema.LOBOLTEAM);
        listHashGraphColorSchema.put(getGraphColorSchema(GraphColorSchema.AETRCONTROL), GraphColorSchema.AETRCONTROL);
        listHashGraphColorSchema.put(getGraphColorSchema(GraphColorSchema.TRIMBLE), GraphColorSchema.TRIMBLE);
        listHashGraphColorSchema.put(getGraphColorSchema(GraphColorSchema.TACHOPLUS), GraphColorSchema.TACHOPLUS);
        listHashGraphColorSchema.put(getGraphColorSchema(GraphColorSchema.SIMPLE), GraphColorSchema.SIMPLE);

        //----------------------------------------------------------------------------------------------------------------------------------
        // CONTAINERs
        //----------------------------------------------------------------------------------------------------------------------------------
        containerSettings = findViewById(R.id.containerSettings);
        // All lookups must stay ahead of the listeners below and of REFRESH in onResume, which use
        // these fields without null checks.
        containerAccountName = findViewById(R.id.containerAccountName);
        containerLanguage = findViewById(R.id.containerLanguage);
        containerFileType = findViewById(R.id.containerFileType);
        containerCompatibilityLevel = findViewById(R.id.containerCompatibilityLevel);
        containerBaseCountry = findViewById(R.id.containerBaseCountry);
        containerWorkingTimeFrame = findViewById(R.id.containerWorkingTimeFrame);
        containerHolidayHours = findViewById(R.id.containerHolidayHours);
        containerNightPeriod = findViewById(R.id.containerNightPeriod);
        containerVehicleCheck = findViewById(R.id.containerVehicleCheck);
        containerFirstDayOfWeek = findViewById(R.id.containerFirstDayOfWeek);
        containerFirstDayOfMonth = findViewById(R.id.containerFirstDayOfMonth);
        containerHigherWagePeriod = findViewById(R.id.containerHigherWagePeriod);
        containerPayedAvailability = findViewById(R.id.containerPayedAvailability);
        containerPayedBreak = findViewById(R.id.containerPayedBreak);
        containerAutomaticBackup = findViewById(R.id.containerAutomaticBackup);
        containerCsvSeparator = findViewById(R.id.containerCsvSeparator);
        containerIntervalFormat = findViewById(R.id.containerIntervalFormat);
        containerDistanceUnit = findViewById(R.id.containerDistanceUnit);
        containerGraphColorSchema = findViewById(R.id.containerGraphColorSchema);

        textViewAccountName = findViewById(R.id.textViewAccountName);
        editTextEmailAddress = findViewById(R.id.editTextEmailAddress);
        textViewWarning28DayState = findViewById(R.id.textViewWarning28DayState);
        textViewAutomaticBackupState = findViewById(R.id.textViewAutomaticBackupState);
        switchWarning28Day = findViewById(R.id.switchWarning28Day);
        switchAutomaticBackup = findViewById(R.id.switchAutomaticBackup);
        textViewAutoRead = findViewById(R.id.textViewAutoRead);
        switchAutoRead = findViewById(R.id.switchAutoRead);
        switchCardTimestamping = findViewById(R.id.switchCardTimestamping);
        textViewCardTimestamping = findViewById(R.id.textViewCardTimestamping);

        switchFastCardReading = findViewById(R.id.switchFastCardReading);
        textViewFastCardReading = findViewById(R.id.textViewFastCardReading);

        switchAvailabilityIsBreak = findViewById(R.id.switchAvailabilityIsBreak);
        textViewAvailabilityIsBreakStatus = findViewById(R.id.textViewAvailabilityIsBreakStatus);
        switchShortBreakIsNotWork = findViewById(R.id.switchShortBreakIsNotWork);
        textViewShortBreakIsNotWorkStatus = findViewById(R.id.textViewShortBreakIsNotWorkStatus);
        switchDailyWorkingLimitByNightWork = findViewById(R.id.switchDailyWorkingLimitByNightWork);
        textViewDailyWorkingLimitByNightWorkStatus = findViewById(R.id.textViewDailyWorkingLimitByNightWorkStatus);
        //----------------------------------------------------------------------------------------------------------------------------------
        // TEXTVIEWs
        //----------------------------------------------------------------------------------------------------------------------------------
        textViewLanguageHeader = findViewById(R.id.textViewLanguageHeader);
        textViewLanguageStatus = findViewById(R.id.textViewLanguageStatus);
        textViewFileTypeHeader = findViewById(R.id.textViewFileTypeHeader);
        textViewFileTypeStatus = findViewById(R.id.textViewFileTypeStatus);
        textViewCompatibilityLevelHeader = findViewById(R.id.textViewCompatibilityLevelHeader);
        textViewCompatibilityLevelStatus = findViewById(R.id.textViewCompatibilityLevelStatus);

        textViewFirstDayOfWeekHeader = findViewById(R.id.textViewFirstDayOfWeekHeader);
        textViewFirstDayOfWeekStatus = findViewById(R.id.textViewFirstDayOfWeekStatus);
        textViewFirstDayOfMonthHeader = findViewById(R.id.textViewFirstDayOfMonthHeader);
        textViewFirstDayOfMonthStatus = findViewById(R.id.textViewFirstDayOfMonthStatus);

        textViewBaseCountryHeader = findViewById(R.id.textViewBaseCountryHeader);
        textViewBaseCountryStatus = findViewById(R.id.textViewBaseCountryStatus);

        textViewWorkingTimeFrameHeader = findViewById(R.id.textViewWorkingTimeFrameHeader);
        textViewWorkingTimeFrameHeaderHelp = findViewById(R.id.textViewWorkingTimeFrameHeaderHelp);
        textViewWorkingTimeFrameStatus = findViewById(R.id.textViewWorkingTimeFrameStatus);

        textViewNightPeriodHeader = findViewById(R.id.textViewNightPeriodHeader);
        textViewNightPeriodHeaderHelp = findViewById(R.id.textViewNightPeriodHeaderHelp);
        textViewNightPeriodStatus = findViewById(R.id.textViewNightPeriodStatus);

        textViewHolidayHoursHeader = findViewById(R.id.textViewHolidayHoursHeader);
        textViewHolidayHoursStatus = findViewById(R.id.textViewHolidayHoursStatus);

        textViewVehicleCheckHeader = findViewById(R.id.textViewVehicleCheckHeader);
        textViewVehicleCheckStatus = findViewById(R.id.textViewVehicleCheckStatus);

        textViewHigherWagePeriodHeader = findViewById(R.id.textViewHigherWagePeriodHeader);
        textViewHigherWagePeriodStatus = findViewById(R.id.textViewHigherWagePeriodStatus);

        textViewPayedAvailabilityHeader = findViewById(R.id.textViewPayedAvailabilityHeader);
        textViewPayedAvailabilityStatus = findViewById(R.id.textViewPayedAvailabilityStatus);

        textViewPayedBreakHeader = findViewById(R.id.textViewPayedBreakHeader);
        textViewPayedBreakStatus = findViewById(R.id.textViewPayedBreakStatus);

        textViewCsvSeparatorHeader = findViewById(R.id.textViewCsvSeparatorHeader);
        textViewCsvSeparatorStatus = findViewById(R.id.textViewCsvSeparatorStatus);

        textViewIntervalFormatHeader = findViewById(R.id.textViewIntervalFormatHeader);
        textViewIntervalFormatStatus = findViewById(R.id.textViewIntervalFormatStatus);

        textViewDistanceUnitHeader = findViewById(R.id.textViewDistanceUnitHeader);
        textViewDistanceUnitStatus = findViewById(R.id.textViewDistanceUnitStatus);

        textViewGraphColorSchemaHeader = findViewById(R.id.textViewGraphColorSchemaHeader);

        buttonDriving = findViewById(R.id.buttonDriving);
        buttonWorking = findViewById(R.id.buttonWorking);
        buttonAvailability = findViewById(R.id.buttonAvailability);
        buttonRest = findViewById(R.id.buttonRest);

        buttonContacts = findViewById(R.id.buttonContacts);

        switchAutomaticSend = findViewById(R.id.switcAutomaticSend);
        textViewAutomaticSendState = findViewById(R.id.textViewAutomaticSendState);

        textViewWorktimeAvailabilityPlus = findViewById(R.id.textViewWorktimeAvailabilityPlus);
        imageViewWorktimeAvailability = findViewById(R.id.imageViewWorktimeAvailability);
        textViewWorktimeBreakPlus = findViewById(R.id.textViewWorktimeBreakPlus);
        imageViewWorktimeBreak = findViewById(R.id.imageViewWorktimeBreak);

        // For the Team app type the account row is removed, so SELECTACCOUNT cannot be reached
        // from this screen there.
        containerAccountName.setVisibility(Selvebex.AppType.equals(Selvebex.AppTypes.Team) ? View.GONE : View.VISIBLE);
        containerAutomaticBackup.setVisibility(Selvebex.checkPro() ? View.VISIBLE : View.GONE);

        HIGHLIGHT_BASECOUNTRY = savedInstanceState != null ? savedInstanceState.getBoolean("EXTRA_HIGHLIGHT_BASECOUNTRY", false) : getIntent().getBooleanExtra("EXTRA_HIGHLIGHT_BASECOUNTRY", false);
        // This only turns the header to the warning color. Nothing in this class resets it, so it
        // keeps that color for the life of this activity instance.
        if (HIGHLIGHT_BASECOUNTRY)
            textViewBaseCountryHeader.setTextColor(ContextCompat.getColor(this, R.color.SelvebexWarning));

        containerAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The result of the chooser arrives later in ActivityResultLauncherForAccount, not
                // here.
                ActivitySettings.this.SELECTACCOUNT();
            }
        });

        containerLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new handler is created for each click and given to the language dialog; a
                // message to it applies the language change.
                Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // The BROADCAST_CHANGE_LANGUAGE broadcast goes out before recreate.
                        // recreate then runs attachBaseContext again, so LocaleManager.setLanguage
                        // wraps the new context and the screen is rebuilt in the chosen language.
                        ActivitySettings.this.sendBroadcast(new Intent("BROADCAST_CHANGE_LANGUAGE"));
                        ActivitySettings.this.recreate();
                        return true;
                    }
                });

                SelvebexDialogLanguage.Show(ActivitySettings.this, handler);
            }
        });

        containerFileType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every list row follows this pattern: the header text as the dialog title, the
                // row's map, the current stored value and the row's handler for the answer.
                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewFileTypeHeader.getText().toString(), listHashFileType, Datasets.getFileType(), handlerSetFileType);
            }
        });

        containerCompatibilityLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewCompatibilityLevelHeader.getText().toString(), listHashCompatibilityLevel, Datasets.getCompatibilityLevel(), handlerSetCompatibilityLevel);
            }
        });

        containerBaseCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewBaseCountryHeader.getText().toString(), listHashBaseCountry, Datasets.getBaseCountry(), handlerSetBaseCountry);
            }
        });

        containerWorkingTimeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Datasets.getWorkingTimeFrame here gives the zero-based stored index, which
                // matches the values of the map and not the number shown.
                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewWorkingTimeFrameHeader.getText().toString(), listHashWorkingTimeFrame, Datasets.getWorkingTimeFrame(), handlerSetWorkingTimeFrame);
            }
        });
        containerHolidayHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewHolidayHoursHeader.getText().toString(), listHashHolidayHours, Datasets.getHolidayHours(), handlerSetHolidayHours);
            }
        });

        containerNightPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewNightPeriodHeader.getText().toString(), listHashNightPeriod, Datasets.getNightPeriod(), handlerSetNightPeriod);
            }
        });

        containerVehicleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewVehicleCheckHeader.getText().toString(), listHashVehicleCheck, Datasets.getVehicleCheck(), handlerSetVehicleCheck);
            }
        });

        containerFirstDayOfWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewFirstDayOfWeekHeader.getText().toString(), listHashFirstDayOfWeek, Datasets.getFirstDayOfWeek(), handlerSetFirstDayOfWeek);
            }
        });
        containerFirstDayOfMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewFirstDayOfMonthHeader.getText().toString(), listHashFirstDayOfMonth, Datasets.getFirstDayOfMonth(), handlerSetFirstDayOfMonth);
            }
        });

        containerHigherWagePeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewHigherWagePeriodHeader.getText().toString(), listHashHigherWagePeriod, Datasets.getHigherWagePeriod(), handlerSetHigherWagePeriod);
            }
        });

        containerPayedAvailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewPayedAvailabilityHeader.getText().toString(), listHashPayedAvailability, Datasets.getPayedAvailability(), handlerSetPayedAvailability);
            }
        });

        containerPayedBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current value is a type code such as ALL_EXCEPTFIRST30. It can sit inside
                // one of the grouped List values of listHashPayedBreak rather than appear as a
                // direct value.
                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewPayedBreakHeader.getText().toString(), listHashPayedBreak, Datasets.getPayedBreakType(), handlerSetPayedBreak);
            }
        });

        containerCsvSeparator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewCsvSeparatorHeader.getText().toString(), listHashCsvSeparator, Datasets.getCsvSeparator(), handlerSetCsvSeparator);
            }
        });


        containerIntervalFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewIntervalFormatHeader.getText().toString(), listHashIntervalFormat, Datasets.getIntervalFormat(), handlerSetIntervalFormat);
            }
        });

        containerDistanceUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewDistanceUnitHeader.getText().toString(), listHashDistanceUnit, Datasets.getDistanceUnit(), handlerSetDistanceUnit);
            }
        });

        containerGraphColorSchema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelvebexDialogSettingsList.Show(ActivitySettings.this, ActivitySettings.this.textViewGraphColorSchemaHeader.getText().toString(), listHashGraphColorSchema, Datasets.getGraphColorSchema(), handlerSetGraphColorSchema);
            }
        });

        switchWarning28Day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // On API 33 and above, turning the switch on first needs POST_NOTIFICATIONS. If
                // that permission is not granted, it is requested with code 8585 and nothing is
                // stored yet. The refresh at the end then sets the switch back to the stored off
                // state, which fires this listener again with false. The switch therefore stays
                // off until onRequestPermissionsResult stores true.
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(ActivitySettings.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ActivitySettings.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 8585);
                        } else {
                            Datasets.setWarning28Day(true);
                        }
                    } else {
                        Datasets.setWarning28Day(true);
                    }
                } else {
                    Datasets.setWarning28Day(false);
                }
                ActivitySettings.this.refreshWarning28DayStatus();
            }
        });

        switchAutomaticBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Datasets.setAutomaticBackup(isChecked);
                ActivitySettings.this.refreshAutomaticBackupStatus();
                // The backup is rescheduled on every change, including the change made when
                // refreshAutomaticBackupStatus flips the switch to match storage.
                SelvebexAutomaticBackupService.Schedule(ActivitySettings.this);
            }
        });

        // This switch and the ones below follow one pattern: store isChecked, then redraw the
        // state text. The setChecked call inside the refresh does not fire the listener again,
        // because the switch already shows that state.
        switchAutoRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Datasets.setAutomaticRead(isChecked);
                ActivitySettings.this.refreshAutoReadStatus();
            }
        });

        switchCardTimestamping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Datasets.setCardTimestamping(isChecked);
                ActivitySettings.this.refreshCardTimestampingStatus();
            }
        });

        switchFastCardReading.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Datasets.setFastCardReading(isChecked);
                ActivitySettings.this.refreshFastCardReadingStatus();
            }
        });

        switchAvailabilityIsBreak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Datasets.setAvailabilityIsBreak(isChecked);
                ActivitySettings.this.refreshAvailabilityIsBreakStatus();
            }
        });

        switchShortBreakIsNotWork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Datasets.setShortBreakIsNotWork(isChecked);
                ActivitySettings.this.refreshShortBreakIsNotWorkStatus();
            }
        });

        switchDailyWorkingLimitByNightWork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Datasets.setDailyWorkingLimitByNightWork(isChecked);
                ActivitySettings.this.refreshDailyWorkingLimitByNightWorkStatus();
            }
        });

        // The email check below also unchecks this switch, and that change then stores automatic
        // send as off through this listener.
        switchAutomaticSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Datasets.setAutomaticSend(isChecked);
                ActivitySettings.this.refreshAutomaticSendStatus();
            }
        });

        // Runs on every edit and on every setText, including the one in refreshEmailAddressStatus.
        // Each change whose syntax passes starts a new domain check.
        editTextEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // rough syntax check of the address before its domain is checked
                String email = s.toString();
                // Any blank makes the check fail, because the original text must equal this copy
                // without blanks.
                String emailNoBlanks = email.replace(" ", "");
                String localPart = "";
                String[] address = emailNoBlanks.split("@");
                if (address.length == 2)
                    localPart = address[0];
                String domain = address.length == 2 ? address[1] : "";
                // Splits the domain on the dot. For example, "mail.example.org" gives three parts,
                // while "host" gives one and fails the two-part minimum.
                String[] domainParts = domain.split("\\.");

                if (email.equals(emailNoBlanks) && !localPart.equals("") && !domain.equals("") && domainParts.length >= 2 &&
                        !domainParts[0].equals("") &&
                        !domainParts[domainParts.length - 1].equals("") &&
                        !domain.contains("..")) {

                    // A new handler on the main looper is created for each passing edit, so the
                    // answer from the worker thread is handled on the UI thread, where the views
                    // can be changed.
                    Handler handlerCheckDomain = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // An answer for an address that is no longer in the field is ignored.
                            if (!email.equals(ActivitySettings.this.editTextEmailAddress.getText().toString()))
                                return true;
                            // what 1 enables the automatic-send switch and shows the address in
                            // gray. Any other answer unchecks and disables the switch and lightens
                            // the address.
                            if (msg.what == 1) {
                                ActivitySettings.this.switchAutomaticSend.setEnabled(true);
                                ActivitySettings.this.switchAutomaticSend.setTextColor(ContextCompat.getColor(ActivitySettings.this, R.color.SelvebexWhite));
                                ActivitySettings.this.editTextEmailAddress.setTextColor(ContextCompat.getColor(ActivitySettings.this, R.color.SelvebexGray));
                            } else {
                                // setChecked(false) comes before setEnabled(false), so the switch
                                // listener stores automatic send as off.
                                ActivitySettings.this.switchAutomaticSend.setChecked(false);
                                ActivitySettings.this.switchAutomaticSend.setEnabled(false);
                                ActivitySettings.this.switchAutomaticSend.setTextColor(ContextCompat.getColor(ActivitySettings.this, R.color.SelvebexLightGray));
                                ActivitySettings.this.editTextEmailAddress.setTextColor(ContextCompat.getColor(ActivitySettings.this, R.color.SelvebexLightGray));
                            }
                            return true;
                        }
                    });

                    // A new thread is started for each passing edit, and earlier threads are not
                    // stopped. Their late answers are dropped by the text comparison in the
                    // handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Selvebex.checkDomain(domain, handlerCheckDomain);
                        }
                    }).start();

                } else {

                    // When the syntax check fails, automatic send is disabled at once and no
                    // domain check is started.
                    ActivitySettings.this.switchAutomaticSend.setChecked(false);
                    ActivitySettings.this.switchAutomaticSend.setEnabled(false);
                    ActivitySettings.this.switchAutomaticSend.setTextColor(ContextCompat.getColor(ActivitySettings.this, R.color.SelvebexLightGray));
                    ActivitySettings.this.editTextEmailAddress.setTextColor(ContextCompat.getColor(ActivitySettings.this, R.color.SelvebexLightGray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buttonContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Android Contacts
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                // If no installed app can handle the email pick intent, the click does nothing.
                if (intent.resolveActivity(ActivitySettings.this.getPackageManager()) != null) {
                    ActivityResultLauncherForContacts.launch(intent);
                }
            }
        });

        textViewWorkingTimeFrameHeaderHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the asset named by R.string.Info_WeekWorking as HTML; the night-period
                // help below does the same with its own asset.
                Intent intent = new Intent(ActivitySettings.this, ActivityHtmlWithTranslate.class);
                intent.putExtra("EXTRA_ASSETNAME", getString(R.string.Info_WeekWorking));
                intent.putExtra("EXTRA_ASSETTYPE", GLOBALVALUES.AssetType.HTML);
                ActivitySettings.this.startActivity(intent);
            }
        });

        textViewNightPeriodHeaderHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivityHtmlWithTranslate.class);
                intent.putExtra("EXTRA_ASSETNAME", getString(R.string.Info_Working_IsNight));
                intent.putExtra("EXTRA_ASSETTYPE", GLOBALVALUES.AssetType.HTML);
                ActivitySettings.this.startActivity(intent);
            }
        });

        // This call needs containerSettings, which is assigned above. Calling it earlier would
        // fail on a null view.
        setKeyboardVisibilityListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_ACCOUNTINFO");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity instance, including while it is paused.
        registerReceiver(ActivityMainMessageReceiver, filter, RECEIVER_EXPORTED);
    }

    public void refreshAccountNameStatus() {
        textViewAccountName.setText(Datasets.getAccountName());
    }

    /**
     * The switch refreshes share this shape: read the stored boolean, set the switch, pick the on
     * or off text. Here, a change made by setChecked also reaches the backup scheduling in the
     * switch listener.
     */
    public void refreshAutomaticBackupStatus() {

        boolean AutomaticBackup = Datasets.getAutomaticBackup();
        switchAutomaticBackup.setChecked(AutomaticBackup);
        textViewAutomaticBackupState.setText(AutomaticBackup ? R.string.automaticbackup_state_on : R.string.automaticbackup_state_off);
    }

    public void refreshWarning28DayStatus() {

        boolean Warning28Day = Datasets.getWarning28Day();
        switchWarning28Day.setChecked(Warning28Day);
        textViewWarning28DayState.setText(Warning28Day ? R.string.warning_28day_state_on : R.string.warning_28day_state_off);
    }

    public void refreshAutoReadStatus() {
        boolean autoread = Datasets.getAutomaticRead();

        switchAutoRead.setChecked(autoread);
        textViewAutoRead.setText(autoread ? R.string.autoread_on : R.string.autoread_off);
    }

    public void refreshCardTimestampingStatus() {
        boolean cardtimestamping = Datasets.getCardTimestamping();

        switchCardTimestamping.setChecked(cardtimestamping);
        textViewCardTimestamping.setText(cardtimestamping ? R.string.settings_CardTimestamping_on : R.string.settings_CardTimestamping_off);
    }

    public void refreshFastCardReadingStatus() {
        boolean fastcardreading = Datasets.getFastCardReading();

        switchFastCardReading.setChecked(fastcardreading);
        textViewFastCardReading.setText(fastcardreading ? R.string.settings_fastcardreading_on : R.string.settings_fastcardreading_off);
    }

    public void refreshAvailabilityIsBreakStatus() {
        boolean AvailabilityIsBreak = Datasets.getAvailabilityIsBreak();

        switchAvailabilityIsBreak.setChecked(AvailabilityIsBreak);
        textViewAvailabilityIsBreakStatus.setText(AvailabilityIsBreak ? R.string.settings_AvailabilityIsBreak_on : R.string.settings_AvailabilityIsBreak_off);
    }

    public void refreshShortBreakIsNotWorkStatus() {
        boolean ShortBreakIsNotWork = Datasets.getShortBreakIsNotWork();

        switchShortBreakIsNotWork.setChecked(ShortBreakIsNotWork);
        textViewShortBreakIsNotWorkStatus.setText(ShortBreakIsNotWork ? R.string.settings_ShortBreakIsNotWork_on : R.string.settings_ShortBreakIsNotWork_off);
    }

    public void refreshDailyWorkingLimitByNightWorkStatus() {
        boolean DailyWorkingLimitByNightWork = Datasets.getDailyWorkingLimitByNightWork();

        switchDailyWorkingLimitByNightWork.setChecked(DailyWorkingLimitByNightWork);
        textViewDailyWorkingLimitByNightWorkStatus.setText(DailyWorkingLimitByNightWork ? R.string.settings_DailyWorkingLimitByNightWork_on : R.string.settings_DailyWorkingLimitByNightWork_off);
    }

    public void refreshLanguageStatus() {
        String language = Datasets.getLanguage();
        // An empty stored language falls back to the same choice that DEFAULT makes: the device
        // language if LocaleManager has a translation for it, else "en".
        if (language.equals(""))
            language = LocaleManager.isTranslateForLanguageOfDevice() ? LocaleManager.getLanguageOfDevice() : "en";

        // The language code is replaced by its display name with a flag before it is shown.
        language = LocaleManager.LanguageNameWithFlag(this, language);

        textViewLanguageStatus.setText(language);
    }

    public void refreshFileTypeStatus() {
        String filetype = Datasets.getFileType();
        // Each known type is shown as its code followed by a translated description in
        // parentheses. A stored value other than these four leaves the previous text in place.
        if (filetype.equals("DDD"))
            textViewFileTypeStatus.setText(filetype.concat(" (").concat(this.getString(R.string.filetype_ddd).concat(")")));

        if (filetype.equals("ESM"))
            textViewFileTypeStatus.setText(filetype.concat(" (").concat(this.getString(R.string.filetype_esm).concat(")")));

        if (filetype.equals("TGD"))
            textViewFileTypeStatus.setText(filetype.concat(" (").concat(this.getString(R.string.filetype_tgd).concat(")")));

        if (filetype.equals("C1B"))
            textViewFileTypeStatus.setText(filetype.concat(" (").concat(this.getString(R.string.filetype_c1b).concat(")")));
    }

    public void refreshCompatibilityLevelStatus() {
        CompatibilityLevel compatibilitylevel = Datasets.getCompatibilityLevel();

        // Only the three constants checked here set a text. Any other stored level leaves the view
        // unchanged.
        if (compatibilitylevel.equals(CompatibilityLevel.G1v1))
            textViewCompatibilityLevelStatus.setText(R.string.settings_compatibilitylevel_g1v1);

        if (compatibilitylevel.equals(CompatibilityLevel.G2v1))
            textViewCompatibilityLevelStatus.setText(R.string.settings_compatibilitylevel_g2v1);

        if (compatibilitylevel.equals(CompatibilityLevel.G2v2))
            textViewCompatibilityLevelStatus.setText(R.string.settings_compatibilitylevel_g2v2);
    }

    public void refreshBaseCountryStatus() {
        Byte basecountry = Datasets.getBaseCountry();
        // The night-period row is hidden when the base country is CARD.CountryCodeItaly and shown
        // for every other country.
        this.containerNightPeriod.setVisibility(basecountry.equals(CARD.CountryCodeItaly) ? View.GONE : View.VISIBLE);
        String country = Tools.GetSysString(this, CARD.CountryNameSys(basecountry));

        // A country whose system name translates to an empty string is shown as "-".
        this.textViewBaseCountryStatus.setText(country.equals("") ? "-" : country);
    }

    public void refreshWorkingTimeFrameStatus() {
        // Stored values are zero-based, so a stored 3 is shown with the plural for 4. The same
        // number picks the plural form and fills the placeholder.
        int workingtimeframe = Datasets.getWorkingTimeFrame() + 1;
        this.textViewWorkingTimeFrameStatus.setText(this.getResources().getQuantityString(R.plurals.workingtimeframe_info, workingtimeframe, workingtimeframe));
    }

    public void refreshHolidayHoursStatus() {
        int holidayhours = Datasets.getHolidayHours();
        this.textViewHolidayHoursStatus.setText(this.getResources().getQuantityString(R.plurals.holidayhour_info, holidayhours, holidayhours));
    }

    public void refreshNightPeriodStatus() {
        int nightperiod = Datasets.getNightPeriod();
        // The begin and end texts of the stored period fill the two placeholders of
        // nightperiod_info.
        this.textViewNightPeriodStatus.setText(this.getString(R.string.nightperiod_info, Datasets.getNightPeriodBeginText(nightperiod), Datasets.getNightPeriodEndText(nightperiod)));
    }

    public void refreshVehicleCheckStatus() {
        int VehicleCheck = Datasets.getVehicleCheck();

        // 0 shows the off text. Any other value is turned into minutes by getVehicleCheckMinute,
        // and that count picks the plural form and fills it.
        this.textViewVehicleCheckStatus.setText(VehicleCheck == 0 ? this.getString(R.string.vehiclecheck_off) : this.getResources().getQuantityString(R.plurals.vehiclecheck_on, Datasets.getVehicleCheckMinute(VehicleCheck), Datasets.getVehicleCheckMinute(VehicleCheck)));
    }

    public void refreshFirstDayOfMonthStatus() {
        int FirstDayOfMonth = Datasets.getFirstDayOfMonth();

        // Day 1 has its own text. Any other day, for example 15, fills the text with 15 and with
        // the day before, 14.
        if (FirstDayOfMonth == 1)
            this.textViewFirstDayOfMonthStatus.setText(this.getString(R.string.first_day_of_month_comment_1));

        if (FirstDayOfMonth != 1)
            this.textViewFirstDayOfMonthStatus.setText(this.getString(R.string.first_day_of_month_comment_2_28, FirstDayOfMonth, FirstDayOfMonth - 1));
    }

    public void refreshFirstDayOfWeekStatus() {
        int FirstDayOfWeek = Datasets.getFirstDayOfWeek();

        // Only 0 and 1 are handled. Any other stored value keeps the previous text.
        if (FirstDayOfWeek == 0)
            this.textViewFirstDayOfWeekStatus.setText(this.getString(R.string.first_day_of_week_sunday));

        if (FirstDayOfWeek == 1)
            this.textViewFirstDayOfWeekStatus.setText(this.getString(R.string.first_day_of_week_monday));
    }

    public void refreshHigherWagePeriodStatus() {
        int HigherWagePeriod = Datasets.getHigherWagePeriod();
        // The begin and end texts of the stored period fill higherwageperiod_info. A value of 0
        // also goes through these getters.
        this.textViewHigherWagePeriodStatus.setText(this.getString(R.string.higherwageperiod_info, Datasets.getHigherWagePeriodBeginText(HigherWagePeriod), Datasets.getHigherWagePeriodEndText(HigherWagePeriod)));
    }

    /**
     * The separator for a stored CsvSeparator code: 0 is semicolon and 1 is comma.
     */
    public static String getCsvSeparator(int code) {
        // Any code other than 1 gives a semicolon, so an out-of-range code such as 2 also yields
        // ";".
        return (code == 1) ? "," : ";";
    }

    public void refreshCsvSeparatorStatus() {
        int teamCsvSepar = Datasets.getCsvSeparator();

        // Unlike getCsvSeparator, a code other than 0 or 1 leaves the status text unchanged here.
        if (teamCsvSepar == 0)
            this.textViewCsvSeparatorStatus.setText(this.getString(R.string.csvseparator_semicolon));

        if (teamCsvSepar == 1)
            this.textViewCsvSeparatorStatus.setText(this.getString(R.string.csvseparator_comma));
    }

    public void refreshEmailAddressStatus() {
        // setText runs the email TextWatcher, so showing the stored address also checks its domain
        // again.
        this.editTextEmailAddress.setText(Datasets.getEmailAddress());
    }

    public void refreshAutomaticSendStatus() {
        boolean AutomaticSend = Datasets.getAutomaticSend();

        // If the stored value is true while the email check has disabled the switch, setChecked
        // still shows it as checked.
        this.switchAutomaticSend.setChecked(AutomaticSend);
        this.textViewAutomaticSendState.setText(AutomaticSend ? R.string.automatic_send_state_on : R.string.automatic_send_state_off);
    }

    public void refreshIntervalFormatStatus() {
        String intervalFormat = Datasets.getIntervalFormat();

        // Shows the short pattern followed by its description in parentheses. A stored name other
        // than HHMM or HHHH leaves the text as it was.
        if (intervalFormat.equals(FormatPrint.typeINTERVALFORMAT.HHMM.name()))
            this.textViewIntervalFormatStatus.setText(this.getString(R.string.hhmm_hhmm).concat(" (").concat(this.getString(R.string.intervalformat_hhmm)).concat(")"));

        if (intervalFormat.equals(FormatPrint.typeINTERVALFORMAT.HHHH.name()))
            this.textViewIntervalFormatStatus.setText(this.getString(R.string.hhmm_hhhh).concat(" (").concat(this.getString(R.string.intervalformat_hhhh)).concat(")"));
    }

    public void refreshDistanceUnitStatus() {
        String distanceUnit = Datasets.getDistanceUnit();

        // Same scheme as the interval format: KILOMETER or MILES set a text, and any other stored
        // name leaves it unchanged.
        if (distanceUnit.equals(FormatPrint.typeDISTANCEUNIT.KILOMETER.name()))
            this.textViewDistanceUnitStatus.setText(this.getString(R.string.distanceunit_kilometer).concat(" (").concat(this.getString(R.string.unit_kilometer)).concat(")"));

        if (distanceUnit.equals(FormatPrint.typeDISTANCEUNIT.MILES.name()))
            this.textViewDistanceUnitStatus.setText(this.getString(R.string.distanceunit_miles).concat(" (").concat(this.getString(R.string.unit_miles)).concat(")"));
    }

    /**
     * These are the display names for the schemas; a constant without a case gets "Selvebex". They
     * also serve as labels in listHashGraphColorSchema, so they have to stay distinct.
     */
    public static String getGraphColorSchema(GraphColorSchema c) {
        switch (c) {
            case LOBOLTEAM:
                return "Selvebex";
            case AETRCONTROL:
                return "Solid";
            case TRIMBLE:
                return "Pastel";
            case TACHOPLUS:
                return "Flower";
            case SIMPLE:
                return "Shrill";
        }
        // Reached only for constants that have no case above. A null argument throws
        // NullPointerException at the switch before reaching this line.
        return "Selvebex";
    }

    public void refreshGraphColorSchemaStatus() {

        // A new ViewEventDrawerHelper is created on every call, and its four event colors tint the
        // driving, work, availability and rest buttons.
        ViewEventDrawerHelper viewEventDrawerHelper = new ViewEventDrawerHelper(this);
        buttonDriving.setBackgroundTintList(ColorStateList.valueOf(viewEventDrawerHelper.colorEventDriving));
        buttonWorking.setBackgroundTintList(ColorStateList.valueOf(viewEventDrawerHelper.colorEventWork));
        buttonAvailability.setBackgroundTintList(ColorStateList.valueOf(viewEventDrawerHelper.colorEventAvailability));
        buttonRest.setBackgroundTintList(ColorStateList.valueOf(viewEventDrawerHelper.colorEventRest));
    }

    public void refreshPayedAvailabiltyStatus() {
        boolean PayedAvailability = Datasets.getPayedAvailability();

        this.textViewPayedAvailabilityStatus.setText(this.getString(PayedAvailability ? R.string.payedavailability_on : R.string.payedavailability_off));

        // The plus text and its icon are shown or hidden together with the on or off state.
        this.textViewWorktimeAvailabilityPlus.setVisibility(PayedAvailability ? View.VISIBLE : View.GONE);
        this.imageViewWorktimeAvailability.setVisibility(PayedAvailability ? View.VISIBLE : View.GONE);
    }

    public void refreshPayedBreakStatus() {
        String payedbreaklength = Datasets.getPayedBreakType();

        // Starts empty, so a type code not listed below leaves the status blank. The plus text and
        // icon are still shown, because the code is not NO.
        Spanned payedLength = new SpannableString("");

        // Each code maps back to the label built for listHashPayedBreak in onCreate. For example,
        // SHORT45 gives payedbreaklength_short filled with 45.
        switch (payedbreaklength) {
            case "SHORT15":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(15));
                break;
            case "SHORT30":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(30));
                break;
            case "SHORT45":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(45));
                break;
            case "SHORT60":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(60));
                break;
            case "SHORT90":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(90));
                break;
            case "SHORT120":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_short, "%1$d", Integer.toString(120));
                break;
            case "ALL":
                payedLength = new SpannableString(this.getString(R.string.payedbreaklength_all));
                break;
            case "ALL_EXCEPTREQUIRED":
                payedLength = new SpannableString(this.getString(R.string.payedbreaklength_all_exceptrequired));
                break;
            case "ALL_EXCEPTFIRST15":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(15));
                break;
            case "ALL_EXCEPTFIRST30":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(30));
                break;
            case "ALL_EXCEPTFIRST45":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(45));
                break;
            case "ALL_EXCEPTFIRST60":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(60));
                break;
            case "ALL_EXCEPTFIRST90":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(90));
                break;
            case "ALL_EXCEPTFIRST120":
                payedLength = SelvebexToolHtml.getText(this, R.string.payedbreaklength_all_exceptfirst, "%1$d", Integer.toString(120));
                break;
            case "NO":
                payedLength = new SpannableString(this.getString(R.string.payedbreaklength_no));
                break;
            default:
                break;
        }

        this.textViewPayedBreakStatus.setText(payedLength);

        // Only NO hides the break plus text and icon.
        this.textViewWorktimeBreakPlus.setVisibility(payedbreaklength.equals("NO") ? View.GONE : View.VISIBLE);
        this.imageViewWorktimeBreak.setVisibility(payedbreaklength.equals("NO") ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written here so that onCreate can restore the highlight from the saved state when the
        // activity is rebuilt.
        outState.putBoolean("EXTRA_HIGHLIGHT_BASECOUNTRY",
                HIGHLIGHT_BASECOUNTRY);
    }


    public final BroadcastReceiver ActivityMainMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only BROADCAST_ACCOUNTINFO is acted on; a null action or any other action is
            // ignored.
            if (action != null && action.equals("BROADCAST_ACCOUNTINFO")) {

                // A broadcast without EXTRA_ACCOUNTINFO counts as 0.
                int lastBackups = intent.getIntExtra("EXTRA_ACCOUNTINFO", 0);

                // A count of 4 does nothing. A count of 5 on a pro install opens the dialog, but
                // only while the activity is at least RESUMED, because the receiver stays
                // registered while the activity is paused.
                if (lastBackups >= 5L)
                    if (Selvebex.checkPro())
                        if (ActivitySettings.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                            SelvebexToolDialog.Show(ActivitySettings.this, ActivitySettings.this.getString(R.string.app_name_default), ActivitySettings.this.getString(R.string.information_blacklisted_pro));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(ActivityMainMessageReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.settingsmenu, menu);

        // Shows dividers between the menu groups defined in settingsmenu.
        MenuCompat.setGroupDividerEnabled(menu, true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // ======================================================================================================================
        // Menu : Help
        if (id == R.id.checked_action_menu_help) {

            // Opens the settings help page in ActivityHtmlByUrl. The last part of the address
            // comes from R.string.url_help_settings, so it can differ per language.
            Intent intent = new Intent(this, ActivityHtmlByUrl.class);
            intent.putExtra("EXTRA_URL", "https://settings-help.example/" + this.getString(R.string.url_help_settings));
            startActivity(intent);
        }
        // Menu : Reset to Defaults
        if (id == R.id.checked_action_menu_defaults) {

            // A yes/no confirmation in which only the yes button changes anything.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myAlertDialogTheme);
            builder.setTitle(Selvebex.getAppName());
            builder.setIcon(Selvebex.id_ic_launcher);
            builder.setMessage(R.string.question_defaults);

            // setPositiveButton
            builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // DEFAULT stores the defaults, and REFRESH puts them into the views before
                    // recreate. The email field has to be refreshed here: recreate pauses the
                    // activity, and onPause stores the field's text, which would otherwise write
                    // the old address back.
                    ActivitySettings.this.DEFAULT();
                    ActivitySettings.this.REFRESH();

                    // The same broadcast and recreate as after a language change, since DEFAULT
                    // can change the language as well.
                    ActivitySettings.this.sendBroadcast(new Intent("BROADCAST_CHANGE_LANGUAGE"));
                    ActivitySettings.this.recreate();
                }
            });
            // setNegativeButton
            builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        // Both handled items still fall through to the superclass call, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    //------------------------------------------------------------------------------------------------------
    // Permission results
    //------------------------------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 8585 is the request code used when the 28-day switch asked for the notification
        // permission.
        if (requestCode == 8585) {
            // An empty result, which the platform delivers when the request is interrupted, is
            // treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Datasets.setWarning28Day(true);
                this.refreshWarning28DayStatus();
            } else {
                // A denial stores off, redraws the switch and shows the allow_notification text in
                // a dialog.
                Datasets.setWarning28Day(false);
                this.refreshWarning28DayStatus();
                SelvebexToolDialog.Show(ActivitySettings.this, ActivitySettings.this.getString(R.string.information_success_header), ActivitySettings.this.getString(R.string.allow_notification));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The email field is stored only here and not while typing, so leaving the screen saves
        // whatever the field holds, whether or not its domain check passed.
        Datasets.setEmailAddress(editTextEmailAddress.getText().toString());
        // IsBadmail runs after the address has been stored, with the activity as its only
        // argument.
        SelvebexServer.IsBadmail(this);

        // The interval format and the distance unit are pushed into FormatPrint here. The dialog
        // handlers only update Datasets, so FormatPrint picks up a change once this screen pauses.
        FormatPrint.setINTERVALFORMAT(Datasets.getIntervalFormat());
        FormatPrint.setDISTANCEUNIT(this, Datasets.getDistanceUnit());
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // keep only the uiMode of the override, everything else from the base context
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // The base context is the one that attachBaseContext built through
            // LocaleManager.setLanguage, so its configuration replaces the override and only the
            // saved uiMode is written back on top.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Each creation, including a recreate after a language change, wraps the context through
        // LocaleManager.setLanguage before anything else uses it.
        super.attachBaseContext(LocaleManager.setLanguage(newBase));
    }

    //==========================================================================================================================================
    // Check if keyboard is visible
    //==========================================================================================================================================
    public final void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // The measurement is taken on containerSettings, which onCreate must have assigned before
        // this method runs.
        final View parentView = containerSettings;

        parentView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // A height difference of at least 148 dp between the root view and the visible
                    // window frame is taken as an open keyboard; the value is converted to pixels
                    // once, when the listener is created.
                    private final int EstimatedKeyboardDP = 148;

                    // Convert to pixels
                    private final float estimatedKeyboardHeight =
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());

                    @Override
                    public void onGlobalLayout() {
                        // For example, at a density factor of 2.0 the threshold is 296 px. With a
                        // root height of 2000 px and a visible frame of 1600 px, the difference of
                        // 400 counts as shown, while a difference of 100 px does not.
                        int rootHeight = parentView.getRootView().getHeight();
                        Rect rect = new Rect();
                        parentView.getWindowVisibleDisplayFrame(rect);
                        boolean isShown = rootHeight - rect.height() >= estimatedKeyboardHeight;
                        // Called on every global layout pass and not only when the state changes,
                        // so the listener receives the same value many times.
                        onKeyboardVisibilityListener.onVisibilityChanged(isShown);
                    }
                });
    }

    /**
     * Moving focus to containerSettings takes it away from the email field. The address itself is
     * still saved only in onPause.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        // move focus to the main container when the keyboard is hidden
        if (!visible)
            containerSettings.requestFocus();
    }
}
