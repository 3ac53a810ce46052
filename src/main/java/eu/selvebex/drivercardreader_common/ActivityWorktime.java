/*
 * Shows the working time of the read card as one of four lists chosen from the menu, built by
 * ActivityWorktimeCalculator. onCreate reads the read time, restores ONLYHEADERS, maps the stored
 * menu name to TYPEADAPTER, creates the calculator and calls InitAdapter. Each later menu choice
 * stores its option and calls InitAdapter again. InitAdapter runs the calculator on a worker
 * thread under a lock on the calculator class, takes its static LIST_FILTERED_ORDERED, and sets
 * the adapter on the UI thread. GLOBALVALUES.Processing is true while this runs, which hides the
 * export item and blocks menu actions. Export passes the list on screen to MyCallback.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows the working time of the card data in GLOBALOBJECTS: days or shifts, by week or by month.
 * ActivityWorktimeCalculator builds the four lists once; the menu only picks one and orders and
 * filters it again.
 */
public class ActivityWorktime extends AppCompatActivity {

    /**
     * Which list is shown: shifts by week or month, or days by week or month.
     */
    public enum typeAdapter {
        shiftweek,
        shiftmonth,
        week,
        month
    }

    /**
     * Made visible by InitAdapter's UI step only when the list shown is empty.
     */
    public TextView textViewEmpty;
    public ListView listViewWorktime;

    /**
     * The read time in UTC from the intent extra, or the current time when there are no extras.
     * Both it and its local form below are handed to the calculator.
     */
    public static Calendar time_read_utc;
    public static Calendar time_read_local;

    /**
     * The list shown. Kept in Datasets as the name of its menu item: "weekly", "monthly",
     * "shiftweekly" or "shiftmonthly".
     */
    public static typeAdapter TYPEADAPTER = typeAdapter.shiftweek;
    /**
     * Only the headers and totals; unlike the other options it is not kept in Datasets.
     */
    public boolean ONLYHEADERS = false;

    /**
     * Created once per onCreate; the same instance serves every later InitAdapter call.
     */
    public ActivityWorktimeCalculator calculator;
    /**
     * The ordered and filtered list on screen, handed to the export.
     */
    public ArrayList list;

    /**
     * Writes the bytes of SelvebexDialogToDoPdfCsv.document to the document URI the user picked.
     */
    public final ActivityResultLauncher ActivityResultLauncherForWriteDddDocument =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                                @Override
                                public void onActivityResult(ActivityResult result) {
                                    // A cancelled picker, or one with no data or URI, writes
                                    // nothing.
                                    if (result.getResultCode() == RESULT_OK) {
                                        Intent resultData = result.getData();
                                        if (resultData != null) {
                                            Uri uri = resultData.getData();
                                            if (uri != null) {
                                                // openOutputStream may return null, which is checked
                                                // next; an IOException from opening, writing or
                                                // closing is shown as an error toast.
                                                try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                                                    if (os != null) {
                                                        // When the static document is null, the opened
                                                        // destination gets nothing written.
                                                        byte[] byteArray = SelvebexDialogToDoPdfCsv.document;
                                                        if (byteArray!=null) {
                                                            os.write(byteArray);
                                                            os.flush();
                                                            os.close();
                                                            // The URI's path part is given to the media scanner
                                                            // as a file path; a URI with no path skips the scan.
                                                            String filePath = uri.getPath();
                                                            if (filePath != null) {
                                                                File file = new File(filePath);
                                                                MediaScannerConnection.scanFile(ActivityWorktime.this,
                                                                        new String[]{file.toString()}, null, null);
                                                            }
                                                        }
                                                    }
                                                } catch (IOException e) {
                                                    SelvebexToast.ShowError(ActivityWorktime.this, e.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                            });

    /**
     * Paid availability and paid breaks are added to the totals (the "+" columns of the rows).
     */
    public static boolean getShowAvailability() {
        // Read fresh from Datasets on every call, so the adapter and the export each see the
        // current setting.
        return Datasets.getPayedAvailability();
    }

    public static boolean getShowBreak() {
        // Any stored break type other than "NO" counts as a paid break.
        return !Datasets.getPayedBreakType().equals("NO");
    }

    /**
     * Runs the calculator off the UI thread. The first INIT of the calculator builds all four
     * lists; later calls only order and filter the one chosen. Menu actions wait while it runs.
     */
    public final void InitAdapter() {
        SelvebexProgressBar.Show(ActivityWorktime.this);
        // Set before the worker starts and cleared only in its UI step, so menu clicks in between
        // are ignored.
        GLOBALVALUES.Processing = true;
        // The view type and headers flag are copied, so a change to the fields during the run does
        // not alter what this run computes.
        final typeAdapter type = TYPEADAPTER;
        final boolean onlyheaders = ONLYHEADERS;
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // The period order is reversed against the calculator's own (latest period first),
                // the day order against time (earliest day first).
                final ArrayList listfiltered;
                // The lock also guards the static LIST_FILTERED_ORDERED, which is read within the
                // same block right after INIT.
                synchronized (ActivityWorktimeCalculator.class) {
                    // The rests and order options are read from Datasets inside the worker, not
                    // copied beforehand like type and onlyheaders.
                    calculator.INIT(type, onlyheaders, Datasets.getCheckedActionMenuRests(), Datasets.getCheckedActionMenuReverseDayOrder(), Datasets.getCheckedActionMenuReversePeriodOrder());
                    listfiltered = ActivityWorktimeCalculator.LIST_FILTERED_ORDERED;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // list is assigned on the UI thread, where MyCallback reads it for the
                        // export.
                        list = listfiltered;
                        textViewEmpty.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        // The paid and higher-wage flags are read at the moment the adapter is
                        // built, on the UI thread.
                        ActivityWorktimeAdapter worktimeAdapter = new ActivityWorktimeAdapter(ActivityWorktime.this, list, type, getShowAvailability(), getShowBreak(), Datasets.getCheckedActionMenuHigherWage());
                        listViewWorktime.setAdapter(worktimeAdapter);
                        SelvebexProgressBar.Hide(ActivityWorktime.this);
                        GLOBALVALUES.Processing = false;
                        // Rebuilding the menu makes the export item visible again now that
                        // Processing is false.
                        invalidateOptionsMenu();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Handles the PDF/CSV choice on the main looper. message.obj is the String "PDF" or "CSV".
     */
    public class MyCallback implements Handler.Callback {
        public MyCallback() {
        }
        @Override
        public boolean handleMessage(Message message) {
            String fullPath = (String) message.obj;
            if (GLOBALOBJECTS.get_infoddd()!=null) {
                // list stays null until the first InitAdapter run has reached its UI step, so
                // export does nothing before then.
                if (list!=null) {
                    // The export receives the list as it is ordered and filtered on screen,
                    // together with the current options, so the document follows the displayed
                    // list.
                    SelvebexDialogPeriod.ShowForWorktime(ActivityWorktime.this, ActivityResultLauncherForWriteDddDocument, fullPath, TYPEADAPTER, list, getShowAvailability(), getShowBreak(), Datasets.getCheckedActionMenuRests(), Datasets.getCheckedActionMenuHigherWage(), ONLYHEADERS);
                }
            }
            // The message counts as handled even when no dialog was opened.
            return true;
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps the locale of attachBaseContext and takes only uiMode from the override.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // setTo overwrites every field, so uiMode is kept aside and restored afterwards.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context base) {
        // The activity is attached to a context whose language LocaleManager set, and later
        // getString calls use that context.
        Context context =  LocaleManager.setLanguage(base);
        super.attachBaseContext(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worktime);

        MyLog.createStaticInstance(ActivityWorktime.this);
        Database.createStaticInstance(ActivityWorktime.this);

        SelvebexServer.SendLog(ActivityWorktime.this, "ActivityWorktime", "onCreate");

        // Without both converted objects there is nothing to calculate, so the activity finishes
        // at once; onResume repeats the check.
        if (GLOBALOBJECTS.get_dddConverter()!=null && GLOBALOBJECTS.get_dddReporter()!=null) {
            LinearLayout ContainerOptionViewWorktimeValid = findViewById(R.id.ContainerOptionViewWorktimeValid);
            TextView TextViewValidHeader = findViewById(R.id.TextViewValidHeader);
            listViewWorktime = findViewById(R.id.ListViewWorktime);
            textViewEmpty = findViewById(R.id.textViewEmptyWorktime);

            time_read_utc = ToolCalendar.getCalendarUtc();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Extras without this key give getLong's default of 0, which is the epoch.
                time_read_utc.setTimeInMillis(extras.getLong("time_read_utc"));
            }
            time_read_local = ToolCalendar.ConvertToLocal(time_read_utc);

            if (savedInstanceState != null) {
                // Only ONLYHEADERS comes back from the saved state; the other options are read
                // from Datasets.
                ONLYHEADERS = savedInstanceState.getBoolean("ONLYHEADERS");
            }

            // "shiftweekly" is the default when no name is stored. An unknown name matches none of
            // the four checks and leaves the static TYPEADAPTER as it was, possibly with an
            // earlier instance's value.
            String checked = Datasets.getCheckedActionMenuWorktime("shiftweekly");
            if (checked.equals("weekly"))
                TYPEADAPTER = typeAdapter.week;
            if (checked.equals("monthly"))
                TYPEADAPTER = typeAdapter.month;
            if (checked.equals("shiftweekly"))
                TYPEADAPTER = typeAdapter.shiftweek;
            if (checked.equals("shiftmonthly"))
                TYPEADAPTER = typeAdapter.shiftmonth;

            // A new calculator drops the lists of the one before, so this file's lists are built
            // at the first InitAdapter.
            calculator = new ActivityWorktimeCalculator(time_read_utc, time_read_local);

            // This first run has the calculator build all four lists before the chosen one is
            // ordered and filtered.
            InitAdapter();

            String LocalLongDateShortTime = ToolCalendar.ConvertToLocalLongDateShortTime(time_read_utc);

            // The validity notice is hidden only for reads within the last 15 minutes.
            Calendar n = ToolCalendar.getCalendarUtc();
            n.add(java.util.Calendar.MINUTE, -15);
            // For example, a read at 10:00 UTC opened at 10:10 gives a cut-off of 09:55, before
            // the read, so the notice is hidden. Opened at 10:20, it gives 10:05 and the notice
            // shows.
            ContainerOptionViewWorktimeValid.setVisibility(n.before(time_read_utc)  ? View.GONE : View.VISIBLE);
            // The header text is valid_header, a space, and the local read time.
            TextViewValidHeader.setText(getString(R.string.valid_header).concat(" " + LocalLongDateShortTime));

        } else finish();
    }


    @Override
    public void onResume() {
        Selvebex.setActivitiTitle(ActivityWorktime.this);
        super.onResume();

        // The same check as in onCreate, repeated on every resume; the activity finishes when
        // either global has gone.
        if (GLOBALOBJECTS.get_dddConverter()==null || GLOBALOBJECTS.get_dddReporter()==null) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only ONLYHEADERS is saved, as every other option is already stored in Datasets or in
        // static fields.
        outState.putBoolean("ONLYHEADERS", ONLYHEADERS);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the bar in case the worker's UI step has not run before the activity is destroyed.
        SelvebexProgressBar.Hide(ActivityWorktime.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.worktimemenu, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);

        // Only one of these four comparisons can hold, so exactly one view entry is checked.
        if (TYPEADAPTER.equals(typeAdapter.week))             menu.findItem(R.id.action_menu_worktime_weekly).setChecked(true);
        if (TYPEADAPTER.equals(typeAdapter.month))            menu.findItem(R.id.action_menu_worktime_monthly).setChecked(true);
        if (TYPEADAPTER.equals(typeAdapter.shiftweek))        menu.findItem(R.id.action_menu_worktime_shiftweekly).setChecked(true);
        if (TYPEADAPTER.equals(typeAdapter.shiftmonth))       menu.findItem(R.id.action_menu_worktime_shiftmonthly).setChecked(true);

        menu.findItem(R.id.checked_action_menu_higherwage).setChecked(Datasets.getCheckedActionMenuHigherWage());
        menu.findItem(R.id.checked_action_menu_onlyheaders).setChecked(ONLYHEADERS);
        menu.findItem(R.id.checked_action_menu_rests).setChecked(Datasets.getCheckedActionMenuRests());

        boolean reverseperiod = Datasets.getCheckedActionMenuReversePeriodOrder();
        boolean reverseday = Datasets.getCheckedActionMenuReverseDayOrder();
        // The order entries map to the two stored flags. Reverse period together with reverse day
        // matches none of the three, and then no order entry is checked.
        if (reverseperiod && !reverseday)   menu.findItem(R.id.checked_action_menu_order_period_inc_day_inc).setChecked(true);
        if (!reverseperiod && !reverseday)  menu.findItem(R.id.checked_action_menu_order_period_dec_day_inc).setChecked(true);
        if (!reverseperiod && reverseday)   menu.findItem(R.id.checked_action_menu_order_period_dec_day_dec).setChecked(true);

        // Export is hidden while the calculation runs.
        menu.findItem(R.id.action_menu_pdf).setVisible(!GLOBALVALUES.Processing);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // All menu actions are ignored while the calculator runs.
        if (!GLOBALVALUES.Processing) {
            if (itemId == R.id.action_menu_pdf) {
                SelvebexDialogPdfOrExcel.Show(ActivityWorktime.this, new Handler(Looper.getMainLooper(), new MyCallback()), true, false, true);
            }

            // Each view choice is stored under the same name that onCreate maps back to
            // TYPEADAPTER, and then the list is rebuilt.
            if (itemId == R.id.action_menu_worktime_weekly) {
                item.setChecked(true);
                TYPEADAPTER = typeAdapter.week;
                Datasets.setCheckedActionMenuWorktime("weekly");
                InitAdapter();
            }
            if (itemId == R.id.action_menu_worktime_monthly) {
                item.setChecked(true);
                TYPEADAPTER = typeAdapter.month;
                Datasets.setCheckedActionMenuWorktime("monthly");
                InitAdapter();
            }
            if (itemId == R.id.action_menu_worktime_shiftweekly) {
                item.setChecked(true);
                TYPEADAPTER = typeAdapter.shiftweek;
                Datasets.setCheckedActionMenuWorktime("shiftweekly");
                InitAdapter();
            }
            if (itemId == R.id.action_menu_worktime_shiftmonthly) {
                item.setChecked(true);
                TYPEADAPTER = typeAdapter.shiftmonth;
                Datasets.setCheckedActionMenuWorktime("shiftmonthly");
                InitAdapter();
            }

            // These items don't toggle by themselves: the check is flipped here and stored before
            // the list is rebuilt.
            if (itemId == R.id.checked_action_menu_higherwage) {
                item.setChecked(!item.isChecked());
                Datasets.setCheckedActionMenuHigherWage(item.isChecked());
                InitAdapter();
            }
            if (itemId == R.id.checked_action_menu_onlyheaders) {
                item.setChecked(!item.isChecked());
                // ONLYHEADERS lives only in this instance and its saved state, not in Datasets.
                ONLYHEADERS = item.isChecked();
                InitAdapter();
            }
            if (itemId == R.id.checked_action_menu_rests) {
                item.setChecked(!item.isChecked());
                Datasets.setCheckedActionMenuRests(item.isChecked());
                InitAdapter();
            }

            // Period increasing sets ReversePeriodOrder and day decreasing sets ReverseDayOrder;
            // each entry writes both flags before rebuilding the list.
            if (itemId == R.id.checked_action_menu_order_period_inc_day_inc) {
                item.setChecked(true);
                Datasets.setCheckedActionMenuReversePeriodOrder(true);
                Datasets.setCheckedActionMenuReverseDayOrder(false);
                InitAdapter();
            }
            if (itemId == R.id.checked_action_menu_order_period_dec_day_inc) {
                item.setChecked(true);
                Datasets.setCheckedActionMenuReversePeriodOrder(false);
                Datasets.setCheckedActionMenuReverseDayOrder(false);
                InitAdapter();
            }
            if (itemId == R.id.checked_action_menu_order_period_dec_day_dec) {
                item.setChecked(true);
                Datasets.setCheckedActionMenuReversePeriodOrder(false);
                Datasets.setCheckedActionMenuReverseDayOrder(true);
                InitAdapter();
            }

            if (itemId == R.id.checked_action_menu_help) {
                // The help page differs between the two shift views and the two day views.
                boolean shift = TYPEADAPTER.equals(typeAdapter.shiftweek) || TYPEADAPTER.equals(typeAdapter.shiftmonth);
                Intent intent = new Intent(ActivityWorktime.this, ActivityHtmlByUrl.class);
                intent.putExtra("EXTRA_URL", "https://worktime-help.example/" + getString(shift ? R.string.url_help_worktime_summary_by_shift : R.string.url_help_worktime_summary_by_day));
                startActivity(intent);
            }
        }
        // Every item is also passed to the superclass, including those ignored while Processing is
        // true.
        return super.onOptionsItemSelected(item);
    }
}
