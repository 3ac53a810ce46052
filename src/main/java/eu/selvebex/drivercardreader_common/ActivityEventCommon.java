/*
 * Draws one local day from the shared converter and reporter, with one piece of state,
 * calendarday, that every redraw reads. onCreate reads the period bounds and filter flags from the
 * intent extras. It takes the day from the saved state or from the extras, then calls InitDay.
 * InitDay filters the driver entries, builds the drawer helper and the day's rows, and fills the
 * header, graph and list. The menu and the refresh broadcast both end in InitDay, whose menu
 * rebuild makes previous and next follow the new day.
 */
package eu.selvebex.drivercardreader_common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One day of the activity graph, opened from a drawn day of ActivityEvent: the graph of the day
 * that can be dragged and zoomed (ViewEventDrawer.InitializeForDailyDetailView) and the entries of
 * that day below it. Previous and next page through the days of ActivityEvent's period
 * (time_limit_utc .. time_read_utc). Everything is redrawn from GLOBALOBJECTS, also after
 * BROADCAST_REFRESH_EVENTS, which ActivityEvent has answered first by rebuilding them.
 */
public class ActivityEventCommon extends AppCompatActivity {

    /**
     * UTC instant of the local midnight that begins the shown day.
     */
    public Calendar calendarday = null;
    /**
     * Read time of the card file, from the extra time_read_utc. It bounds what the next action can
     * reach and is passed to the drawer helper and the row adapter.
     */
    public Calendar time_read_utc = null;
    /**
     * Start of the listed period, from the extra time_limit_utc. The previous action is offered
     * only while the shown day begins after it.
     */
    public Calendar time_limit_utc = null;
    /**
     * These three filter flags are passed unchanged to ActivityEventAdapter. Each is true when its
     * extra is absent.
     */
    public boolean showNote = true;
    public boolean showHoliday = true;
    public boolean showActivity = true;

    /**
     * Views found once in onCreate and refilled by every InitDay call.
     */
    public TextView textViewDay = null;
    public ViewEventDrawer viewEventDrawer = null;
    public ListView listViewEvent = null;

    /**
     * Replaced on every InitDay, and the graph is reinitialised with the new helper.
     */
    public ViewEventDrawerHelper vieweventdrawerhelper = null;
    /**
     * Item rows (ActivityEvent.VisualInfoEvent) of the entries of the shown day.
     */
    public ArrayList listAdapter = null;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy. It stays null when onCreate
     * returned early.
     */
    public BroadcastReceiver ActivityEventCommonMessageReceiver = null;

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        // Takes the base context's configuration, which carries the language set in
        // attachBaseContext, but keeps the requested uiMode. The night mode of the override thus
        // survives without resetting the locale.
        if (configuration != null) {
            int uiMode = configuration.uiMode;
            configuration.setTo(getBaseContext().getResources().getConfiguration());
            configuration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the context in the chosen app language before any resource is read.
        super.attachBaseContext(LocaleManager.setLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_common);

        // Sets up the static log and database instances for this context before anything logs.
        MyLog.createStaticInstance(this);
        Database.createStaticInstance(this);

        SelvebexServer.SendLog(this, "ActivityEventCommon", "onCreate");

        // Without the shared converter there is nothing to draw. The screen closes before any view
        // or extra is read, so the receiver is never registered.
        if (GLOBALOBJECTS.get_dddConverter() == null) { finish(); return; }

        textViewDay = findViewById(R.id.textViewDay);
        viewEventDrawer = findViewById(R.id.eventDraw);
        listViewEvent = findViewById(R.id.ListViewEvent);

        Bundle extras = getIntent().getExtras();
        // Both calendars are UTC instances whose millis are then overwritten from the extras. A
        // missing extra gives 0, the epoch.
        time_read_utc = ToolCalendar.getCalendarUtc();
        time_limit_utc = ToolCalendar.getCalendarUtc();
        time_read_utc.setTimeInMillis(extras.getLong("time_read_utc"));
        time_limit_utc.setTimeInMillis(extras.getLong("time_limit_utc"));
        showNote = extras.getBoolean("showNote", true);
        showHoliday = extras.getBoolean("showHoliday", true);
        showActivity = extras.getBoolean("showActivity", true);

        // A recreation keeps the day paged to.
        Bundle days = (savedInstanceState != null) ? savedInstanceState : extras;
        // calendarday must end up non-null, because InitDay, getDay and the menu all dereference
        // it.
        calendarday = ToolBundle.SafeGetSerializable(days, "calendarday", Calendar.class);

        InitDay();

        ActivityEventCommonMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Redraws only while the shared converter still exists. The action check repeats
                // what the filter already ensures.
                if ("BROADCAST_REFRESH_EVENTS".equals(intent.getAction()) && GLOBALOBJECTS.get_dddConverter() != null) InitDay();
            }
        };
        // ContextCompat applies the exported flag on every API level. The receiver lives until
        // onDestroy.
        registerReceiver(ActivityEventCommonMessageReceiver, new IntentFilter("BROADCAST_REFRESH_EVENTS"), ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Builds the drawer helper and the day's rows. The entries are accepted as ActivityEvent
     * accepts them: an activity that repeats the previous activity and statement is left out
     * unless it carries a note, a holiday or a manual activity.
     */
    public final void InitDay() {
        // The reporter may be null, and only its optional rests are read. The converter must be
        // present.
        DddConverter dddConverter = GLOBALOBJECTS.get_dddConverter();
        DddReporter dddReporter = GLOBALOBJECTS.get_dddReporter();

        ArrayList listActivity = new ArrayList();
        InfoDriverActivity.ActivityType activitytype_prev = InfoDriverActivity.ActivityType.Null;
        InfoDriverActivity.ActivityStatement activitystatement_prev = InfoDriverActivity.ActivityStatement.Null;
        for (InfoDriverActivity infodriveractivity : dddConverter.DriverEventList) {
            // Entries of type Null are always kept and never become the previous activity.
            // Example: Driving/Driver, Driving/Driver without note, holiday or manual activity,
            // then Rest/Driver keeps the first and third. The second repeats the pair and is
            // skipped.
            if (!infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Null)) {
                if (infodriveractivity.activity_type.equals(activitytype_prev) && infodriveractivity.activity_statement.equals(activitystatement_prev)
                        && infodriveractivity.infonote == null
                        && infodriveractivity.infoholiday == null
                        && infodriveractivity.infomanualactivity == null) continue;
                // An entry without a statement leaves the previous pair unchanged. A repeat after
                // it is still compared with the last entry that had one.
                if (!infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null)) {
                    activitytype_prev = infodriveractivity.activity_type;
                    activitystatement_prev = infodriveractivity.activity_statement;
                }
            }
            listActivity.add(infodriveractivity);
        }

        // The helper gets the whole filtered list across all days, not just the shown day. Without
        // a reporter the optional rests are an empty list.
        vieweventdrawerhelper = new ViewEventDrawerHelper(this, ToolCalendar.getTimeZoneLocal(), listActivity, (dddReporter != null) ? dddReporter.listInfoRestOpt : new ArrayList(), time_read_utc);

        // The rows of the day, each with the time to the next entry that has a statement.
        Calendar day_local = ToolCalendar.ConvertToLocal(calendarday);
        listAdapter = new ArrayList();
        for (int i = 0; i < listActivity.size(); i++) {
            InfoDriverActivity infodriveractivity = (InfoDriverActivity) listActivity.get(i);
            // Only entries whose local date equals the shown local date become rows, in list
            // order.
            if (ToolCalendar.CompareByDate(ToolCalendar.ConvertToLocal(infodriveractivity.time), day_local) != 0) continue;

            ActivityEvent.VisualInfoEvent infoevent = new ActivityEvent.VisualInfoEvent(infodriveractivity);
            infoevent.showdt = false;
            // The interval runs to the next later entry in the filtered list that has a statement,
            // even one on a later day. Example: statements at 08:00 and 10:30 with none at 09:00
            // give the 08:00 row the 08:00–10:30 interval. Entries without a statement, and the
            // last one with a statement, keep showdt false.
            if (!infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null)) {
                for (int j = i + 1; j < listActivity.size(); j++) {
                    InfoDriverActivity next = (InfoDriverActivity) listActivity.get(j);
                    if (!next.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null)) {
                        infoevent.infodriveractivity_dt = ToolCalendar.IntervalLength(infodriveractivity.time, next.time);
                        infoevent.showdt = true;
                        break;
                    }
                }
            }
            listAdapter.add(infoevent);
        }

        textViewDay.setText(ToolCalendar.ConvertToLocalLongDateWidthDay(day_local));
        // The graph is positioned by the UTC millis of the local midnight held in calendarday.
        viewEventDrawer.InitializeForDailyDetailView(vieweventdrawerhelper, calendarday.getTimeInMillis());
        // A new adapter is built on every call, so no row state carries over between days.
        listViewEvent.setAdapter(new ActivityEventAdapter(this, null, listAdapter, time_read_utc, time_limit_utc, showNote, showHoliday, showActivity));

        // Rebuilds the menu so that previous and next reflect the new calendarday.
        invalidateOptionsMenu();
    }

    /**
     * UTC instant of the local midnight days after the shown day's.
     */
    public final Calendar getDay(int days) {
        // Adds the days on the local calendar, then truncates to midnight before converting back
        // to UTC. The result is always a local day start. Example: with local 31 March shown, days
        // = 1 gives local 1 April 00:00 as a UTC instant.
        Calendar day_local = ToolCalendar.ConvertToLocal(calendarday);
        day_local.add(Calendar.DAY_OF_YEAR, days);
        return ToolCalendar.ConvertToUtc(ToolCalendar.TruncToDate(day_local));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.eventcommonmenu, menu);

        MenuCompat.setGroupDividerEnabled(menu, true);

        // Only days that hold part of the listed period.
        menu.findItem(R.id.action_menu_prev).setVisible(calendarday.compareTo(time_limit_utc) > 0);
        // Next is shown while the following day starts before the read time. Example: read on the
        // 10th at 14:00 with the 10th shown, the 11th starts after it, so next is hidden.
        menu.findItem(R.id.action_menu_next).setVisible(getDay(1).compareTo(time_read_utc) < 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both branches move calendarday by one day and redraw at once. InitDay rebuilds the menu
        // itself.
        if (id == R.id.action_menu_prev) {
            calendarday = getDay(-1);
            InitDay();
        }
        if (id == R.id.action_menu_next) {
            calendarday = getDay(1);
            InitDay();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        Selvebex.setActivitiTitle(this);
        super.onResume();

        // Closes the screen if the shared converter was cleared while it was in the background.
        if (GLOBALOBJECTS.get_dddConverter() == null) finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the paged day, which onCreate prefers over the extras on recreation.
        outState.putSerializable("calendarday", calendarday);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters once and clears the field. An exception here is swallowed so that
            // super.onDestroy still runs.
            if (ActivityEventCommonMessageReceiver != null) {
                unregisterReceiver(ActivityEventCommonMessageReceiver);
                ActivityEventCommonMessageReceiver = null;
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
