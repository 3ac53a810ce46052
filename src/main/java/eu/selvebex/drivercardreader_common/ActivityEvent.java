/*
 * Shows a driver's recorded activities from a period that ends at the read time, either as an item
 * list or as one drawn row per day. On creation, settings come from the intent extras or from the
 * saved state; then both row lists are built and one of them is installed in the ListView. Both
 * INITADAPTERFORITEM and INITADAPTERFORDRAW call CalcTimeLimit first and read the converter and
 * reporter held in GLOBALOBJECTS. Period and category menu choices rebuild both lists and
 * reinstall the current view. A broadcast receiver shows tips and rebuilds the data on refresh,
 * keeping the scroll place through the jump fields. Exports go through a period dialog, and the
 * result launcher writes the produced bytes to the URI the user picks.
 */
package eu.selvebex.drivercardreader_common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;
import eu.selvebex.drivercardreader_common.userreport.InfoRest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * The activity cannot work without a converter in GLOBALOBJECTS: onCreate and onResume both finish
 * it when that object is null.
 */
public class ActivityEvent extends AppCompatActivity {

    /**
     * Selects which list the ListView shows and which view-switch menu entry is offered: item
     * shows the filtered row list, draw shows the per-day drawn list.
     */
    public enum typeAdapter { item, draw }

    /**
     * Created and registered in onCreate, unregistered and cleared in onDestroy.
     */
    public BroadcastReceiver ActivityEventMessageReceiver = null;

    //Adatforrás
    public ArrayList listActivity_foritem;
    /**
     * The foritem adapter list holds VisualInfoEvent header and activity rows after filtering. The
     * activity list holds every accepted InfoDriverActivity, unfiltered, for the drawer helper.
     */
    public ArrayList listAdapter_foritem;
    /**
     * The fordraw activity list feeds the drawer helper. The adapter list holds header and
     * day-body pairs, newest day first.
     */
    public ArrayList listActivity_fordraw;
    /**
     * Rebuilt from scratch by INITADAPTERFORDRAW and then replaced by its reversed copy.
     */
    public ArrayList listAdapter_fordraw;

    //View
    public TextView textViewEmpty = null;
    /**
     * Shared by both views; the long-click listener is set only while the item view is installed.
     */
    public ListView listViewEvent = null;

    //Adatforrás dizájner segítő
    public ViewEventDrawerHelper vieweventdrawerhelper_foritem = null;
    /**
     * Both helpers are created at the end of the matching INIT method. The item helper goes to the
     * export period dialog; the draw helper goes to the draw adapter.
     */
    public ViewEventDrawerHelper vieweventdrawerhelper_fordraw = null;

    /**
     * Written by InitAdapterForItem and InitAdapterForDraw, saved across recreation, and read by
     * the menu and refresh code to rebuild the right view.
     */
    public typeAdapter typeADAPTER = typeAdapter.item;

    //***********************************************************************************************
    // INIT dolgok
    //***********************************************************************************************

    public boolean enabled_action_menu_item = false;
    /**
     * Taken from the launching intent; they decide whether the menu may offer switching to the
     * other view at all.
     */
    public boolean enabled_action_menu_draw = false;

    /**
     * Mirror nDAYS for the radio-style period entries in the menu; the period handlers set exactly
     * one of them true.
     */
    public boolean checked_action_menu_event_7 = false;
    public boolean checked_action_menu_event_28 = false;
    public boolean checked_action_menu_event_56 = false;
    public boolean checked_action_menu_event_year = false;

    /**
     * Category filters used by the item list's filter pass and handed to the export dialog. The
     * draw list does not read them. New launches reset them all to true.
     */
    public boolean checked_action_menu_event_show_activities         = true;
    public boolean checked_action_menu_event_show_cardusages         = true;
    public boolean checked_action_menu_event_show_places              = true;
    public boolean checked_action_menu_event_show_events             = true;
    public boolean checked_action_menu_event_show_bordercrossings    = true;
    public boolean checked_action_menu_event_show_loadingoperations  = true;
    public boolean checked_action_menu_event_show_notes              = true;
    public boolean checked_action_menu_event_show_holidays           = true;
    public boolean checked_action_menu_event_show_manualactivities   = true;

    /**
     * Number of days the list reaches back from the read time; CalcTimeLimit turns it into
     * time_limit_local.
     */
    public GLOBALVALUES.nDays nDAYS = GLOBALVALUES.nDays.nDay28;
    /**
     * First filled from string resources, then replaced by the menu titles in onCreateOptionsMenu;
     * used as the suffix of the empty-list text.
     */
    public String NameOf7Period;
    public String NameOf28Period;
    public String NameOf56Period;
    public String NameOfYearPeriod;

    /**
     * When true, onDestroy stores the chosen period in Datasets.
     */
    public boolean   SaveDAYS                    = false;

    /**
     * Read times are the upper end of the shown period. Jump times mark where the item list should
     * reopen. Limit times are the lower bound set by CalcTimeLimit.
     */
    public Calendar  time_read_local 		     	   	= null;
    public Calendar  time_read_utc					   	= null;
    public Calendar  time_jump_local			    	= null;
    public Calendar  time_jump_utc				    	= null;
    public Calendar  time_limit_local 					= null;
    public Calendar  time_limit_utc		 	 	 	= null;

    /**
     * Set when a jump target exists. CalcTimeLimit widens the limit back to it, and only
     * InitAdapterForItem clears it after selecting the target row.
     */
    public Boolean   jump					    					   	= Boolean.FALSE;

    /**
     * Passed unchanged to the adapters, the manual dialog and the tip; a missing extra or saved
     * value defaults to true.
     */
    public boolean          showNote                               = true;
    public boolean          showHoliday                            = true;
    public boolean          showActivity                  			= true;

    /**
     * Keeps only the uiMode of the requested override and takes every other field from the base
     * context, so the language applied in attachBaseContext is not lost.
     */
    @Override
    public void applyOverrideConfiguration(Configuration configuration) {

        if (configuration != null)
        {
            int uiMode = configuration.uiMode;
            // setTo copies the whole base configuration, so uiMode is saved first and put back
            // afterwards.
            configuration.setTo(getBaseContext().getResources().getConfiguration());
            configuration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(configuration);

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context before anything else runs, so every resource lookup in this
        // activity uses the language LocaleManager selects.
        super.attachBaseContext(LocaleManager.setLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        // The static log and database instances must exist before the first log send and before
        // the refresh handler queries Database.sqlite.
        MyLog.createStaticInstance(this);
        Database.createStaticInstance(this);
       
        SelvebexServer.SendLog(this, "ActivityEvent", "onCreate");

        // Without converted card data there is nothing to list; the return stops the rest of
        // onCreate from building lists on a null converter.
        if (GLOBALOBJECTS.get_dddConverter() == null){ finish(); return;}

        textViewEmpty = (TextView)findViewById(R.id.TextViewEmptyEvent);
        listViewEvent = (ListView)findViewById(R.id.ListViewEvent);

        // The read time defaults to now and is overwritten whenever the intent carries extras.
        time_read_utc       = ToolCalendar.getCalendarUtc();
        time_read_local     = ToolCalendar.ConvertToLocal(time_read_utc);

        // The local jump time is cloned because setTimeInMillis below would otherwise change the
        // shared base calendar; the UTC field is only ever reassigned in this class.
        time_jump_local     = (Calendar) ToolCalendar.time_base_local.clone();
        time_jump_utc       = ToolCalendar.time_base_utc;
        
        NameOf7Period     = getString(R.string.action_menu_7_day);
        NameOf28Period    = getString(R.string.action_menu_28_day);
        NameOf56Period    = getString(R.string.action_menu_56_day);
        NameOfYearPeriod  = getString(R.string.action_menu_all_day);

        //Toolbar open
        textViewEmpty.setOnClickListener(new View.OnClickListener() {
            // A tap on the empty-list text opens the toolbar's overflow menu, so the user can pick
            // another period or filter straight from the empty screen.
            @Override
            public void onClick(View v) {
                try {
                    View view_toolbar;
                    Window window = getWindow();
                    View v_window = window.getDecorView();
                    view_toolbar = v_window.findViewById(R.id.action_bar);
                    // The instanceof test skips views that are not a Toolbar, and the catch
                    // ignores any other failure, so a tap never crashes the activity.
                    if ( view_toolbar instanceof Toolbar ) {
                        Toolbar toolbar = (Toolbar) view_toolbar;
                        toolbar.showOverflowMenu();
                    }
                }
                catch (Exception ignored)
                {

                }
            }
        });

        Intent intent;
        Bundle extras;
        intent = getIntent();
        if(intent != null) {
            extras = intent.getExtras();
            if (extras != null)
            {

                // Read on every creation, including after recreation, because the read time is not
                // saved in onSaveInstanceState.
                time_read_utc.setTimeInMillis( extras.getLong("time_read_utc") );
                time_read_local = ToolCalendar.ConvertToLocal(time_read_utc);

                // A jump is requested only when the extra is present; its UTC value is derived
                // from the local one.
                if (intent.hasExtra("time_jump_local"))
                {
                    time_jump_local.setTimeInMillis( extras.getLong("time_jump_local") );
                    time_jump_utc = ToolCalendar.ConvertToUtc(time_jump_local);
                    jump     = Boolean.TRUE;
                }

                // A first start takes its settings from the extras and turns all category filters
                // on. A recreation restores everything from the saved bundle under the same keys
                // that onSaveInstanceState writes.
                if (savedInstanceState == null)
                {
                    SaveDAYS     = extras.getBoolean("SaveDays");
                    nDAYS 	     = (GLOBALVALUES.nDays) ToolBundle.SafeGetSerializable(extras, "EXTRA_NDAYS", GLOBALVALUES.nDays.class);

                    enabled_action_menu_item    = extras.getBoolean("enabled_action_menu_item");
                    enabled_action_menu_draw    = extras.getBoolean("enabled_action_menu_draw");

                    checked_action_menu_event_show_activities         = true;
                    checked_action_menu_event_show_cardusages         = true;
                    checked_action_menu_event_show_places             = true;
                    checked_action_menu_event_show_events             = true;
                    checked_action_menu_event_show_bordercrossings    = true;
                    checked_action_menu_event_show_loadingoperations  = true;
                    checked_action_menu_event_show_notes              = true;
                    checked_action_menu_event_show_holidays           = true;
                    checked_action_menu_event_show_manualactivities   = true;

                    showNote                 	    = extras.getBoolean("showNote"              , true);
                    showHoliday               	    = extras.getBoolean("showHoliday"           , true);
                    showActivity               	    = extras.getBoolean("showActivity"          , true);
                    
                    // Both lists are built up front because switching views only installs an
                    // already built list and does not rebuild it.
                    INITADAPTERFORITEM();
                    INITADAPTERFORDRAW();

                    String default_action_menu = extras.getString("default_action_menu");
                    
                    // A missing value or "item" opens the item view; any other value opens the
                    // draw view.
                    if ( default_action_menu == null || default_action_menu.equals("item") )
                    {
                        InitAdapterForItem();
                    }
                    else
                    {
                        InitAdapterForDraw();
                    }


                }
                else
                {
                    SaveDAYS     = savedInstanceState.getBoolean("SaveDays");
                    nDAYS 	     = (GLOBALVALUES.nDays) ToolBundle.SafeGetSerializable(savedInstanceState, "EXTRA_NDAYS", GLOBALVALUES.nDays.class);

                    enabled_action_menu_item       = savedInstanceState.getBoolean("enabled_action_menu_item");
                    enabled_action_menu_draw       = savedInstanceState.getBoolean("enabled_action_menu_draw");

                    checked_action_menu_event_show_activities         = savedInstanceState.getBoolean("checked_action_menu_event_show_activities");
                    checked_action_menu_event_show_cardusages         = savedInstanceState.getBoolean("checked_action_menu_event_show_cardusages");
                    checked_action_menu_event_show_places              = savedInstanceState.getBoolean("checked_action_menu_event_show_places");
                    checked_action_menu_event_show_events             = savedInstanceState.getBoolean("checked_action_menu_event_show_events");
                    checked_action_menu_event_show_bordercrossings    = savedInstanceState.getBoolean("checked_action_menu_event_show_bordercrossings");
                    checked_action_menu_event_show_loadingoperations  = savedInstanceState.getBoolean("checked_action_menu_event_show_loadingoperations");
                    checked_action_menu_event_show_notes              = savedInstanceState.getBoolean("checked_action_menu_event_show_notes");
                    checked_action_menu_event_show_holidays           = savedInstanceState.getBoolean("checked_action_menu_event_show_holidays");
                    checked_action_menu_event_show_manualactivities   = savedInstanceState.getBoolean("checked_action_menu_event_show_manualactivities");

                    showNote                 	    = savedInstanceState.getBoolean("showNote"              , true);
                    showHoliday               	    = savedInstanceState.getBoolean("showHoliday"           , true);
                    showActivity               	    = savedInstanceState.getBoolean("showActivity"          , true);

                    INITADAPTERFORITEM();
                    INITADAPTERFORDRAW();

                    typeADAPTER = (typeAdapter) ToolBundle.SafeGetSerializable(savedInstanceState, "typeADAPTER", typeAdapter.class);
                    // An older or damaged bundle without a stored view type falls back to the item
                    // view.
                    if (typeADAPTER == null)
                    {
                        typeADAPTER = typeAdapter.item;
                    }

                    if ( typeADAPTER.equals(typeAdapter.item) )
                    {
                        InitAdapterForItem();
                    }
                    else
                    {
                        InitAdapterForDraw();
                    }
                }
            }
        }

        // Translates the restored or default period into the single checked flag that
        // onCreateOptionsMenu applies.
        if ( nDAYS.equals(nDAYS.nDay7) )
        {
           checked_action_menu_event_7 = true;
        }
        if ( nDAYS.equals(nDAYS.nDay28) )
        {
           checked_action_menu_event_28 = true;
        }
        if ( nDAYS.equals(nDAYS.nDay56) )
        {
           checked_action_menu_event_56 = true;
        }
        if ( nDAYS.equals(nDAYS.nYear) )
        {
           checked_action_menu_event_year = true;
        }

        // Handles two actions: the tip, sent from the background thread started by the item-view
        // menu entry, and a full data refresh.
        ActivityEventMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action != null)
                {
                    if (action.equals("BROADCAST_SHOW_TIPP_IN_EVENT"))
                    {
                        //Tipp
                        SelvebexDialogTipp.Show(ActivityEvent.this, Tipp.getForActivityEvent(showNote, showHoliday, showActivity) );
                    }

                    // The refresh builds a new converter from the stored card data plus the notes,
                    // holidays and activities held in the database. It then builds a reporter with
                    // only daily separation and no planning, and stores both globally, because the
                    // INIT methods read them from GLOBALOBJECTS.
                    if (action.equals("BROADCAST_REFRESH_EVENTS"))
                    {
                        if (GLOBALOBJECTS.get_infoddd() != null)
                        {
                            SelvebexProgressBar.Show(ActivityEvent.this);

                            Database.InfoDDD infoddd = GLOBALOBJECTS.get_infoddd();

                            DddConverter dddConverter = new DddConverter(infoddd.ddd);
                            dddConverter.Process(Database.sqlite.getListInfoNOTEGROUP(),
                                    Database.sqlite.getListInfoNOTE(infoddd.cardid),
                                    Database.sqlite.getListInfoHOLIDAY(infoddd.cardid),
                                    Database.sqlite.getListInfoACTIVITY(infoddd.cardid),
                                    Database.sqlite.isLatest(infoddd));

                            DddReporter dddReporter = new DddReporter(dddConverter.DriverEventList, dddConverter.PlaceList, dddConverter.HolidayList, time_read_utc);
                            // Because planning is FALSE here, later CalcTimeLimit calls take the
                            // card-insertion branch, not the first-rest branch.
                            dddReporter.Process(null, DddReporter.flgOnlyDailySeparation.TRUE, DddReporter.flgDoPlanning.FALSE);

                            GLOBALOBJECTS.set_dddConverter(dddConverter);
                            GLOBALOBJECTS.set_dddReporter(dddReporter);

                            // In the item view, the first visible row is looked up in listAdapter_foritem. Its
                            // activity time, or a header's day, becomes the jump target, so the
                            // rebuilt list reopens at the same place.
                            int position = listViewEvent.getFirstVisiblePosition();

                            // The bounds check covers an empty list. A header row has no activity,
                            // so its day start is used instead. InitAdapterForItem then selects
                            // the first activity at or after that time.
                            if (typeADAPTER.equals(typeAdapter.item) && position >= 0 && position < listAdapter_foritem.size())
                            {
                                VisualInfoEvent infoevent = (VisualInfoEvent) listAdapter_foritem.get(position);

                                if (infoevent != null)
                                {
                                    jump = Boolean.TRUE;

                                    time_jump_utc = (infoevent.infodriveractivity != null) ? infoevent.infodriveractivity.time : infoevent.calendarday;
                                    time_jump_local = ToolCalendar.ConvertToLocal(time_jump_utc);

                                }
                            }

                            // Both lists are rebuilt from the new global objects, and only the
                            // current view is reinstalled.
                            INITADAPTERFORITEM();
                            INITADAPTERFORDRAW();

                            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
                            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

                            SelvebexProgressBar.Hide(ActivityEvent.this);

                        }

                    }


                }

            }

        };

        IntentFilter ActivityEventIntentFilter = new IntentFilter();
        ActivityEventIntentFilter.addAction("BROADCAST_SHOW_TIPP_IN_EVENT");
        ActivityEventIntentFilter.addAction("BROADCAST_REFRESH_EVENTS");

        // The filter lists exactly the two actions handled above, and the tip thread sends its
        // broadcast to this receiver.
        registerReceiver(ActivityEventMessageReceiver, ActivityEventIntentFilter, ContextCompat.RECEIVER_EXPORTED);

    }
     
    //******************************************************EVENT MENU*****************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The two view-switch entries are never both visible: the item entry needs the draw view
        // and the draw entry needs the item view, each also gated by its enabled flag.
        getMenuInflater().inflate(R.menu.eventmenu, menu);

        MenuCompat.setGroupDividerEnabled(menu, true);
        
        menu.findItem(R.id.action_menu_item).setVisible(enabled_action_menu_item && typeADAPTER.equals(typeAdapter.draw));
        menu.findItem(R.id.action_menu_draw).setVisible(enabled_action_menu_draw && typeADAPTER.equals(typeAdapter.item));
        menu.findItem(R.id.action_menu_pdf).setVisible(true);
        
        if (checked_action_menu_event_7  ) menu.findItem(R.id.action_menu_event_day7  ).setChecked(true);
        if (checked_action_menu_event_28 ) menu.findItem(R.id.action_menu_event_day28 ).setChecked(true);
        if (checked_action_menu_event_56 ) menu.findItem(R.id.action_menu_event_day56 ).setChecked(true);
        if (checked_action_menu_event_year) menu.findItem(R.id.action_menu_event_year ).setChecked(true);

        // Titles are copied back so the empty-list suffix matches the menu wording. Before the
        // menu exists, the resource strings read in onCreate are used.
        NameOf7Period     = menu.findItem(R.id.action_menu_event_day7).getTitle().toString();
        NameOf28Period    = menu.findItem(R.id.action_menu_event_day28).getTitle().toString();
        NameOf56Period    = menu.findItem(R.id.action_menu_event_day56).getTitle().toString();
        NameOfYearPeriod  = menu.findItem(R.id.action_menu_event_year).getTitle().toString();

        menu.findItem(R.id.action_menu_event_show_activities        ).setChecked(checked_action_menu_event_show_activities              );
        menu.findItem(R.id.action_menu_event_show_cardusages        ).setChecked(checked_action_menu_event_show_cardusages              );
        menu.findItem(R.id.action_menu_event_show_places             ).setChecked(checked_action_menu_event_show_places                   );
        menu.findItem(R.id.action_menu_event_show_events            ).setChecked(checked_action_menu_event_show_events                  );
        menu.findItem(R.id.action_menu_event_show_bordercrossings   ).setChecked(checked_action_menu_event_show_bordercrossings         );
        menu.findItem(R.id.action_menu_event_show_loadingoperations ).setChecked(checked_action_menu_event_show_loadingoperations       );
        menu.findItem(R.id.action_menu_event_show_notes             ).setChecked(checked_action_menu_event_show_notes                   );
        menu.findItem(R.id.action_menu_event_show_holidays          ).setChecked(checked_action_menu_event_show_holidays                );
        menu.findItem(R.id.action_menu_event_show_manualactivities  ).setChecked(checked_action_menu_event_show_manualactivities        );

        // The category filters are visible only while the draw-switch entry is visible, which
        // means item view with drawing enabled.
        menu.findItem(R.id.action_menu_event_show_activities        ).setVisible(menu.findItem(R.id.action_menu_draw).isVisible());
        menu.findItem(R.id.action_menu_event_show_cardusages        ).setVisible(menu.findItem(R.id.action_menu_draw).isVisible());
        menu.findItem(R.id.action_menu_event_show_places             ).setVisible(menu.findItem(R.id.action_menu_draw).isVisible());
        menu.findItem(R.id.action_menu_event_show_events            ).setVisible(menu.findItem(R.id.action_menu_draw).isVisible());
        menu.findItem(R.id.action_menu_event_show_bordercrossings   ).setVisible(menu.findItem(R.id.action_menu_draw).isVisible());
        menu.findItem(R.id.action_menu_event_show_loadingoperations ).setVisible(menu.findItem(R.id.action_menu_draw).isVisible());
        menu.findItem(R.id.action_menu_event_show_notes             ).setVisible(menu.findItem(R.id.action_menu_draw).isVisible());
        menu.findItem(R.id.action_menu_event_show_holidays          ).setVisible(menu.findItem(R.id.action_menu_draw).isVisible());
        menu.findItem(R.id.action_menu_event_show_manualactivities  ).setVisible(menu.findItem(R.id.action_menu_draw).isVisible());

        return true;
    }

    @Override
    public void onDestroy()
    {

        // The try guards against unregisterReceiver throwing IllegalArgumentException for a
        // receiver that is not registered; clearing the field stops a second attempt.
        try {

            if (ActivityEventMessageReceiver != null)
            {
                unregisterReceiver(ActivityEventMessageReceiver);
                ActivityEventMessageReceiver = null;
            }

        }
        catch (Exception ignored)
        {

        }

        // The period is stored as one of the texts "7", "28", "56" or "Year", matching nDAYS.
        if ( SaveDAYS )
        {
            //Mentés a Datasets-be rögtön
            if ( nDAYS.equals(GLOBALVALUES.nDays.nDay7) )
            {
                Datasets.setEventFineDays("7");
            }
            if ( nDAYS.equals(GLOBALVALUES.nDays.nDay28) )
            {
                Datasets.setEventFineDays("28");
            }
            if ( nDAYS.equals(GLOBALVALUES.nDays.nDay56) )
            {
                Datasets.setEventFineDays("56");
            }
            if ( nDAYS.equals(GLOBALVALUES.nDays.nYear) )
            {
                Datasets.setEventFineDays("Year");
            }
        }
        super.onDestroy();
    }
    
    /**
     * Each branch is a separate if on the item id, so only the matching branch runs; the super
     * call still receives every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();

        if (id == R.id.action_menu_pdf)
        {

            // The handler runs on the main looper, so MyCallback can open the period dialog
            // directly with the period name that the export dialog sends.
            SelvebexDialogPdfOrExcel.Show(ActivityEvent.this, new Handler(Looper.getMainLooper(), new MyCallback()) , true, true, true);

        }

        if (id == R.id.action_menu_item)
        {
            // invalidateOptionsMenu makes onCreateOptionsMenu run again, swapping the view-switch
            // entry and showing or hiding the filters.
            InitAdapterForItem();
            invalidateOptionsMenu();

            //***********Tipp
            new Thread(new Runnable()
            {
                @Override
                public void run() {

                    boolean show = false;
                    Random rand = new Random();

                    // nextInt(3) returns 0, 1 or 2, so the tip is offered on about one switch in
                    // three; the broadcast brings it back to the receiver on the main thread.
                    if (rand.nextInt(3) == 0) show = true;

                    if (show == true)
                    {
                        sendBroadcast(new Intent("BROADCAST_SHOW_TIPP_IN_EVENT"));
                    }

                }

            }).start();
            //***********Tipp

        }
        
        if (id == R.id.action_menu_draw)
        {
            InitAdapterForDraw();
            invalidateOptionsMenu();
        }

        // The limit depends on nDAYS, so a new period rebuilds both lists before the current view
        // is reinstalled.
        if (id == R.id.action_menu_event_day7)
        {
            item.setChecked(true);

            nDAYS = GLOBALVALUES.nDays.nDay7;
            checked_action_menu_event_7 = true;
            checked_action_menu_event_28 = false;
            checked_action_menu_event_56 = false;
            checked_action_menu_event_year = false;
            
            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }

        if (id == R.id.action_menu_event_day28) {

            item.setChecked(true);

            nDAYS = GLOBALVALUES.nDays.nDay28;
            checked_action_menu_event_7 = false;
            checked_action_menu_event_28 = true;
            checked_action_menu_event_56 = false;
            checked_action_menu_event_year = false;

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }

        if (id == R.id.action_menu_event_day56) {

            item.setChecked(true);

            nDAYS = GLOBALVALUES.nDays.nDay56;
            checked_action_menu_event_7 = false;
            checked_action_menu_event_28 = false;
            checked_action_menu_event_56 = true;
            checked_action_menu_event_year = false;

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }

        if (id == R.id.action_menu_event_year)
        {
            item.setChecked(true);

            nDAYS = GLOBALVALUES.nDays.nYear;
            checked_action_menu_event_7 = false;
            checked_action_menu_event_28 = false;
            checked_action_menu_event_56 = false;
            checked_action_menu_event_year = true;

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }

        // The filters affect only the item list, but both lists are rebuilt so both stay built
        // with the same period limit.
        if (id == R.id.action_menu_event_show_activities)
        {
            checked_action_menu_event_show_activities = !checked_action_menu_event_show_activities;
            item.setChecked(checked_action_menu_event_show_activities);

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }
        if (id == R.id.action_menu_event_show_cardusages)
        {
            checked_action_menu_event_show_cardusages = !checked_action_menu_event_show_cardusages;
            item.setChecked(checked_action_menu_event_show_cardusages);

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }
        if (id == R.id.action_menu_event_show_places)
        {
            checked_action_menu_event_show_places = !checked_action_menu_event_show_places;
            item.setChecked(checked_action_menu_event_show_places);

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }

        if (id == R.id.action_menu_event_show_events)
        {
            checked_action_menu_event_show_events = !checked_action_menu_event_show_events;
            item.setChecked(checked_action_menu_event_show_events);

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }

        if (id == R.id.action_menu_event_show_bordercrossings)
        {
            checked_action_menu_event_show_bordercrossings = !checked_action_menu_event_show_bordercrossings;
            item.setChecked(checked_action_menu_event_show_bordercrossings);

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }

        if (id == R.id.action_menu_event_show_loadingoperations)
        {
            checked_action_menu_event_show_loadingoperations = !checked_action_menu_event_show_loadingoperations;
            item.setChecked(checked_action_menu_event_show_loadingoperations);

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }
        if (id == R.id.action_menu_event_show_notes)
        {
            checked_action_menu_event_show_notes = !checked_action_menu_event_show_notes;
            item.setChecked(checked_action_menu_event_show_notes);

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }
        if (id == R.id.action_menu_event_show_holidays)
        {
            checked_action_menu_event_show_holidays = !checked_action_menu_event_show_holidays;
            item.setChecked(checked_action_menu_event_show_holidays);

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }
        if (id == R.id.action_menu_event_show_manualactivities)
        {
            checked_action_menu_event_show_manualactivities = !checked_action_menu_event_show_manualactivities;
            item.setChecked(checked_action_menu_event_show_manualactivities);

            INITADAPTERFORITEM();
            INITADAPTERFORDRAW();

            if ( typeADAPTER.equals(typeAdapter.item) ) InitAdapterForItem();
            if ( typeADAPTER.equals(typeAdapter.draw) ) InitAdapterForDraw();

        }
        
        return super.onOptionsItemSelected(item);
        
    }
    
    //*********************************************************ADAPTER************************************************

    public final void InitAdapterForItem()
    {
        // Installs the already built item list; it does not rebuild it.
        typeADAPTER = typeAdapter.item;

        // The empty text shows only when no rows survived the filters, and its suffix names the
        // current period after a space.
        textViewEmpty.setVisibility( (listAdapter_foritem.size() > 0) ? View.GONE : View.VISIBLE);

        if ( nDAYS.equals(GLOBALVALUES.nDays.nDay7) ) textViewEmpty.setText(getString(R.string.event_is_empty).concat(" (" + NameOf7Period + ")"));
        if ( nDAYS.equals(GLOBALVALUES.nDays.nDay28) ) textViewEmpty.setText(getString(R.string.event_is_empty).concat(" (" + NameOf28Period + ")"));
        if ( nDAYS.equals(GLOBALVALUES.nDays.nDay56) ) textViewEmpty.setText(getString(R.string.event_is_empty).concat(" (" + NameOf56Period + ")"));
        if ( nDAYS.equals(GLOBALVALUES.nDays.nYear) ) textViewEmpty.setText(getString(R.string.event_is_empty).concat(" (" + NameOfYearPeriod + ")"));

        // The item view passes no drawer helper, unlike the draw view.
        ActivityEventAdapter adapter = new ActivityEventAdapter(this, null, listAdapter_foritem, time_read_utc, time_limit_utc, showNote, showHoliday, showActivity);
        listViewEvent.setAdapter(adapter);

        //Jumping
        if ( jump )
        {
            //Ha nincs találat, a lista végén marad, és nem jelölünk ki semmit
            int jump_position = listAdapter_foritem.size();

            // Header rows have a null activity and are skipped. Example: rows [day header, 08:00,
            // 10:00] with a 09:00 target give position 2.
            for (int i = 0; i < listAdapter_foritem.size(); i++)
            {
                VisualInfoEvent  infoevent = (VisualInfoEvent) listAdapter_foritem.get(i);

                if ( infoevent.infodriveractivity != null && infoevent.infodriveractivity.time.compareTo(time_jump_utc) >= 0 )
                {
                    jump_position = i;
                    break;
                }
            }

            //Reset
            jump = Boolean.FALSE;

            // When no activity reaches the target, jump_position equals the size and nothing is
            // selected.
            if ( listAdapter_foritem.size() > 0 && jump_position < listAdapter_foritem.size() )
            {
                listViewEvent.setSelection(jump_position);
                listViewEvent.setItemChecked(jump_position, true);
            }

        }

        listViewEvent.setOnItemLongClickListener(
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {

                    // The position indexes listAdapter_foritem, which is why InitAdapterForDraw
                    // removes this listener.
                    VisualInfoEvent  infoevent = (VisualInfoEvent) listAdapter_foritem.get(position);

                    // Long-clicking a note row does nothing. Every other row, header rows
                    // included, opens the manual entry dialog with that row.
                    if ( infoevent.infodriveractivity != null && infoevent.infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Note) )
                    {
                        //Ezt tiltani kell
                    }
                    else
                    {
                        new SelvebexDialogManual(ActivityEvent.this, infoevent, showNote, showHoliday, showActivity).Show();
                    }

                    // Returning true consumes the long click, so no normal click follows it.
                    return true;
                }
            }
        );

    }

    public final void InitAdapterForDraw()
    {

        // The draw view never resets jump, so a pending jump keeps widening the limit until the
        // item view is shown.
        typeADAPTER = typeAdapter.draw;

        // Same empty-text rule as the item view, but the period name goes on a new line.
        textViewEmpty.setVisibility( (listAdapter_fordraw.size() > 0) ? View.GONE : View.VISIBLE);

        if ( nDAYS.equals(GLOBALVALUES.nDays.nDay7) ) textViewEmpty.setText(getString(R.string.event_is_empty).concat("\n(" + NameOf7Period + ")"));
        if ( nDAYS.equals(GLOBALVALUES.nDays.nDay28) ) textViewEmpty.setText(getString(R.string.event_is_empty).concat("\n(" + NameOf28Period + ")"));
        if ( nDAYS.equals(GLOBALVALUES.nDays.nDay56) ) textViewEmpty.setText(getString(R.string.event_is_empty).concat("\n(" + NameOf56Period + ")"));
        if ( nDAYS.equals(GLOBALVALUES.nDays.nYear) ) textViewEmpty.setText(getString(R.string.event_is_empty).concat("\n(" + NameOfYearPeriod + ")"));


        ActivityEventAdapter adapter = new ActivityEventAdapter(this, vieweventdrawerhelper_fordraw, listAdapter_fordraw, time_read_utc, time_limit_utc, showNote, showHoliday, showActivity);
        listViewEvent.setAdapter(adapter);
        // Removed because the item listener indexes listAdapter_foritem and would open the wrong
        // rows here.
        listViewEvent.setOnItemLongClickListener(null);
    }

    //*********************************************************ADAPTER**************************************************

    public class MyCallback implements Handler.Callback
    {
        /**
         * msg.obj carries the chosen period name. Nothing opens when no card data is loaded, and
         * the message always counts as handled.
         */
        @Override
        public boolean handleMessage(Message msg) {

            String PeriodName = (String) msg.obj;

            if (GLOBALOBJECTS.get_infoddd() != null)
            {
                // The export gets the unfiltered item helper and the filtered item rows, both
                // limits and every category flag, plus the launcher that writes the file.
                SelvebexDialogPeriod.ShowForEvent(ActivityEvent.this
                        , ActivityResultLauncherForWriteDddDocument
                        , PeriodName
                        , vieweventdrawerhelper_foritem
                        , listAdapter_foritem
                        , time_limit_local
                        , time_read_local
                        , checked_action_menu_event_show_activities
                        , checked_action_menu_event_show_cardusages
                        , checked_action_menu_event_show_places
                        , checked_action_menu_event_show_events
                        , checked_action_menu_event_show_bordercrossings
                        , checked_action_menu_event_show_loadingoperations
                        , checked_action_menu_event_show_notes
                        , checked_action_menu_event_show_holidays
                        , checked_action_menu_event_show_manualactivities
                );
            }

            return true;
        }
    }

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the activity is started. The bytes written come from SelvebexDialogToDoPdfCsv.document.
     */
    public final ActivityResultLauncher<Intent> ActivityResultLauncherForWriteDddDocument = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                // A cancelled picker or a result without a URI does nothing.
                if (result.getResultCode() == RESULT_OK )
                {
                    Intent data = result.getData();
                    if (data != null)
                    {
                        Uri uri = data.getData();

                        if (uri != null)
                        {
                            // try-with-resources closes the stream even when write throws; any
                            // IOException is shown as an error toast.
                            try (OutputStream stream = getContentResolver().openOutputStream(uri)) {

                                if ( (stream != null) && (SelvebexDialogToDoPdfCsv.document != null) )
                                {
                                    byte[] document = SelvebexDialogToDoPdfCsv.document;

                                    stream.write(document);
                                    stream.flush();
                                    stream.close();

                                    // The media scanner is asked to index the file at the URI's
                                    // path so it shows up in file listings.
                                    String FullName = uri.getPath();
                                    if (FullName != null)
                                    {
                                        File f = new File(FullName);

                                        MediaScannerConnection.scanFile(ActivityEvent.this, new String[]{f.toString()}, null, null);

                                    }

                                }

                            } catch (IOException e) {
                                SelvebexToast.ShowError(ActivityEvent.this, e.toString());
                            }

                        }

                    }

                }

            });

    @Override
    public void onResume() {

        // The global objects may have been cleared while the activity was in the background, so it
        // closes itself then.
        Selvebex.setActivitiTitle(this);
        super.onResume();

        if (GLOBALOBJECTS.get_dddConverter() == null) finish();

    }

    /**
     * Keys must match the restore branch of onCreate. Times and the jump state are not saved; they
     * come from the intent again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("SaveDays", SaveDAYS);

        outState.putSerializable("EXTRA_NDAYS", nDAYS);

        outState.putBoolean("enabled_action_menu_item", enabled_action_menu_item);
        outState.putBoolean("enabled_action_menu_draw", enabled_action_menu_draw);

        outState.putSerializable( "typeADAPTER", typeADAPTER );

        outState.putBoolean("checked_action_menu_event_show_activities", checked_action_menu_event_show_activities);
        outState.putBoolean("checked_action_menu_event_show_cardusages", checked_action_menu_event_show_cardusages);
        outState.putBoolean("checked_action_menu_event_show_places", checked_action_menu_event_show_places);
        outState.putBoolean("checked_action_menu_event_show_events", checked_action_menu_event_show_events);
        outState.putBoolean("checked_action_menu_event_show_bordercrossings", checked_action_menu_event_show_bordercrossings);
        outState.putBoolean("checked_action_menu_event_show_loadingoperations", checked_action_menu_event_show_loadingoperations);
        outState.putBoolean("checked_action_menu_event_show_notes", checked_action_menu_event_show_notes);
        outState.putBoolean("checked_action_menu_event_show_holidays", checked_action_menu_event_show_holidays);
        outState.putBoolean("checked_action_menu_event_show_manualactivities", checked_action_menu_event_show_manualactivities);

        outState.putBoolean("showNote"               		, showNote);
        outState.putBoolean("showHoliday"                    , showHoliday);
        outState.putBoolean("showActivity"                   , showActivity);

        super.onSaveInstanceState(outState);
    }

    //***********************************************************************************************
    // Reverse lista!
    //***********************************************************************************************

    private ArrayList ReverseList (ArrayList aList)
    {
         // Reverses the order of day groups while keeping each group's internal order. Input [H1,
         // B1, H2, B2] goes H1 to 0, B1 to 1, H2 to 0, B2 to 1, giving [H2, B2, H1, B1].
         ArrayList aNewList = new ArrayList(aList.size());

         // Each header restarts insertion at the front, so the header and the rows that follow it
         // land ahead of every earlier group.
         int i = 0; //index amit növelünk, új fejlécnél visszaállítjuk 0-ra

         for (Object item : aList)
         {
             VisualInfoEvent info = (VisualInfoEvent) item;

             if ( info.fHeader == true )
             {
                 i = 0;
             }

             aNewList.add(i, info);
             i++;

         }

        return aNewList;
    }

    /**
     * None marks a header row, Item marks a single activity row, and List marks a whole-day row in
     * the draw view.
     */
    public enum VisualInfoEventBodyType { None, Item, List };

    /**
     * One row of either list; the three constructors give the three row kinds.
     */
    public static class VisualInfoEvent
    {
        public final boolean     fHeader;
        public final String      sHeader;
        public final Calendar    calendarday;
        public final VisualInfoEventBodyType fBody;
        public final InfoDriverActivity   infodriveractivity;
        /**
         * Interval to the next activity with a non-Null statement, filled only for item rows;
         * showdt is turned off for the last such row.
         */
        public int infodriveractivity_dt;
        public boolean showdt;

        /**
         * An activity row, with no day and no header text.
         */
        public VisualInfoEvent( InfoDriverActivity infodriveractivity)
        {
            this.fHeader              = false;
            this.fBody                = VisualInfoEventBodyType.Item;
            this.sHeader              = "";
            this.infodriveractivity   = infodriveractivity;
            this.calendarday          = null;
            this.infodriveractivity_dt = 0;
            this.showdt                = true;
        }

        /**
         * A day header carries its display text and the UTC start of that local day; the refresh
         * handler uses that day start as a jump target.
         */
        public VisualInfoEvent(String sHeader, Calendar calendarday)
        {
            this.fHeader              = true;
            this.fBody                = VisualInfoEventBodyType.None;
            this.sHeader              = sHeader;
            this.infodriveractivity   = null;
            this.calendarday          = calendarday;
            this.infodriveractivity_dt = 0;
            this.showdt                = true;
        }

        /**
         * A whole-day body for the draw view; the drawer helper renders that day from its activity
         * list.
         */
        public VisualInfoEvent(Calendar calendarday)
        {
            this.fHeader               = false;
            this.fBody                 = VisualInfoEventBodyType.List;
            this.sHeader               = "";
            this.infodriveractivity    = null;
            this.calendarday           = calendarday;
            this.infodriveractivity_dt = 0;
            this.showdt                = true;
        }

    }

    //***********************************************************************************************
    //***********************************************************************************************
    //        INIT the Visual INFO for looks after events
    //***********************************************************************************************
    //***********************************************************************************************

    public final void INITADAPTERFORITEM()
    {
        // Must run first, because time_limit_local, the starting day and the opening-header test
        // all depend on it.
        CalcTimeLimit();

        Calendar time_day_reading = (Calendar) time_limit_local.clone();

        //Ezeket a listákat töltjük fel, teljes listát
        listAdapter_foritem   = new ArrayList();
        listActivity_foritem  = new ArrayList();

        InfoDriverActivity.ActivityType      activitytype_prev       = InfoDriverActivity.ActivityType.Null;
        InfoDriverActivity.ActivityStatement activitystatement_prev  = InfoDriverActivity.ActivityStatement.Null;

        boolean accepted = false;

        DddConverter dddConverter  = GLOBALOBJECTS.get_dddConverter();
        DddReporter  dddReporter   = GLOBALOBJECTS.get_dddReporter();

        if (dddConverter != null)
        {
            // Holds the last activity before the limit with a non-Null statement, so the list can
            // open with the state that was in force at the limit.
            InfoDriverActivity infodriveractivity_PREVIOUS = null;

            for (InfoDriverActivity infodriveractivity : dddConverter.DriverEventList)
            {

                Calendar calendar_local = ToolCalendar.ConvertToLocal(infodriveractivity.time);
                // Activities before the limit are not listed but still update the dedupe state in
                // the else branch.
                if ( calendar_local.compareTo(time_limit_local) >= 0 )
                {

                    // Only the first row can be skipped this way: a manual Rest stamped at
                    // 00:00:00 never opens the list.
                    if ( listAdapter_foritem.size() == 0 )
                    {
                        if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Rest) && infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel))
                        {
                            if ( infodriveractivity.time.get(Calendar.HOUR_OF_DAY) == 0
                                    && infodriveractivity.time.get(Calendar.MINUTE) == 0
                                    && infodriveractivity.time.get(Calendar.SECOND) == 0 )
                            {
                                //00:00:00-s kézi pihenővel ne kezdődjön a lista
                                continue;
                            }
                        }
                    }

                    // Null-type rows always pass and do not change the dedupe state.
                    if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Null) == true)
                    {
                        //Mindig elfogadja form'ban
                        accepted = true;
                    }
                    else
                    {


                        // A row repeating the previous type and statement without a note, holiday
                        // or manual attachment is dropped. Example: Rest with Egyedul at 08:00 and
                        // again at 09:00 keeps only the first.
                        if (infodriveractivity.activity_type.equals(activitytype_prev) && infodriveractivity.activity_statement.equals(activitystatement_prev) 
                                              		   					   && infodriveractivity.infonote    == null
                                              		   					   && infodriveractivity.infoholiday == null
                                              		   					   && infodriveractivity.infomanualactivity == null)
                        {
                            //Nem fogadjuk el
                            accepted = false;
                        }
                        else
                        {
                            accepted = true;

                            // A Null statement does not move the dedupe state, so the next real
                            // row is still compared with the last real one.
                            if ( !infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null) ) //ne változzon az előző
                            {
                                activitytype_prev      = infodriveractivity.activity_type;
                                activitystatement_prev = infodriveractivity.activity_statement;
                            }

                        }
                    }

                    if (accepted == true)
                    {

                        //Nyitó nap, mindössze egyszer van
                        if ( time_day_reading.equals(time_limit_local) )
                        {
                            // time_day_reading equals the limit only until the first row is
                            // accepted. The opening header and the pre-limit activity are added at
                            // that point.
                            listAdapter_foritem.add(new VisualInfoEvent(ToolCalendar.ConvertToLocalLongDateWidthDay(time_day_reading), ToolCalendar.ConvertToUtc(ToolCalendar.TruncToDate(time_day_reading)) ));

                            //A határ előtti utolsó tevékenység is bekerül
                            if ( infodriveractivity_PREVIOUS != null )
                            {
                                listAdapter_foritem.add(new VisualInfoEvent(infodriveractivity_PREVIOUS));
                                listActivity_foritem.add(infodriveractivity_PREVIOUS);
                            }
                        }

                        // Adds a header for each day stepped over. Example: last accepted row on
                        // day D and this row on D+3 adds headers for D+1, D+2 and D+3, so empty
                        // days still appear.
                        while( ToolCalendar.CompareByDate(calendar_local, time_day_reading) != 0)
                        {
                            time_day_reading.add(Calendar.DAY_OF_YEAR, 1);
                            listAdapter_foritem.add(new VisualInfoEvent(ToolCalendar.ConvertToLocalLongDateWidthDay(time_day_reading), ToolCalendar.ConvertToUtc(ToolCalendar.TruncToDate(time_day_reading)) ));
                        }

                        //Mindenképpen a driverEvent listához tartozás miatt is rakjuk!!!
                        listAdapter_foritem.add(new VisualInfoEvent(infodriveractivity));
                        // The raw list gets every accepted activity; the filter pass below changes
                        // only the adapter list.
                        listActivity_foritem.add(infodriveractivity);

                        //Töltögetjük!!!
                        time_day_reading = (Calendar) calendar_local.clone();

                    }

                }
                else
                {
                    //Előre lementjük az utolsót
                    if ( !infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null) ) //ne változzon az előző
                    {
                        activitytype_prev      = infodriveractivity.activity_type;
                        activitystatement_prev = infodriveractivity.activity_statement;
                        infodriveractivity_PREVIOUS = infodriveractivity;
                    }

                }

            }
            

            // Interval pass: each activity row with a non-Null statement gets the interval to the
            // next such row, skipping headers and Null-statement rows.
            int i;
			//Kiszámoljuk a DELTA-értéket a következő tevékenységig
            for (i = 0; i < listAdapter_foritem.size() - 1; i++)
            {

                VisualInfoEvent info_current = (VisualInfoEvent) listAdapter_foritem.get(i);
                if ( info_current.fHeader == true ) continue;

                InfoDriverActivity driverActivity_current = info_current.infodriveractivity;
                if (driverActivity_current == null) continue;
                if ( driverActivity_current.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null) ) continue;

                int indexNext = i+1;
                while( indexNext < listAdapter_foritem.size())
                {
                    VisualInfoEvent info_next = (VisualInfoEvent) listAdapter_foritem.get(indexNext);
                    if ( info_next.fHeader == false )
                    {
                        InfoDriverActivity driverActivity_next = info_next.infodriveractivity;
                        if ( driverActivity_next != null && !driverActivity_next.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null) )
                        {
                            info_current.infodriveractivity_dt = ToolCalendar.IntervalLength(driverActivity_current.time, driverActivity_next.time);
                            break;

                        }
                    }
                    indexNext++;
                }

            }

            //Utolsó NEM NULL a delta-t nem mutatjuk
            for (i = listAdapter_foritem.size()-1; i >= 0; i--)
            {
                // Walks backwards to find the last activity row with a non-Null statement. Its
                // interval stays 0 and is hidden, because no next row exists.
                VisualInfoEvent info_current = (VisualInfoEvent) listAdapter_foritem.get(i);
                if ( info_current.fHeader ) continue;

                InfoDriverActivity driverActivity_current = info_current.infodriveractivity;
                if ( driverActivity_current == null) continue;
                if ( driverActivity_current.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null) ) continue;

                //Nem mutatjuk
                info_current.showdt = false;
                break;

            }

            //Szűrés: minden ami nem kell, törlésre kerül
            for (i = listAdapter_foritem.size()-1; i >= 0; i--)
            {
                // Walks backwards so that removing row i does not shift the rows still to be
                // checked.
                VisualInfoEvent infoevent = (VisualInfoEvent) listAdapter_foritem.get(i);
                if ( infoevent.fHeader == true ) continue;

                InfoDriverActivity infoDriverActivity = infoevent.infodriveractivity;

                boolean itemAccepted = false;

                // Each row is sorted into categories by type. is_other covers everything that
                // matches none of them, and those rows answer to the activities filter.
                boolean is_cardusage     = infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardIn) || infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardOut) ;
                boolean is_place         = infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Place);
                boolean is_event         = infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardFaultBegin) || infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardFaultEnd) || infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardEventBegin) || infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardEventEnd);
                boolean is_crossing      = infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.BorderCrossing);
                boolean is_loading       = infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Loading) || infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Unloading) || infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.LoadingUnloading);
                boolean is_note          = infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Note);
                boolean is_holiday       = infoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Holiday);
                boolean is_manualactivity  = infoDriverActivity.infomanualactivity != null;

                boolean is_other = !is_cardusage && !is_place && !is_event && !is_crossing && !is_loading && !is_note && !is_holiday && !is_manualactivity;

                if ( this.checked_action_menu_event_show_activities ) if (is_other) itemAccepted = true;
                if ( this.checked_action_menu_event_show_events ) if (is_event) itemAccepted = true;
                if ( this.checked_action_menu_event_show_cardusages ) if (is_cardusage) itemAccepted = true;
                if ( this.checked_action_menu_event_show_places ) if (is_place) itemAccepted = true;
                if ( this.checked_action_menu_event_show_bordercrossings ) if (is_crossing) itemAccepted = true;
                if ( this.checked_action_menu_event_show_loadingoperations) if (is_loading) itemAccepted = true;
                if ( this.checked_action_menu_event_show_notes ) if (is_note) itemAccepted = true;
                if ( this.checked_action_menu_event_show_holidays) if (is_holiday) itemAccepted = true;

                // With the manual filter on, a manual-activity row always stays. Otherwise a row
                // stays only if one of its enabled categories matched.
                if ( !this.checked_action_menu_event_show_manualactivities || !is_manualactivity ) //megjelenített kézi tevékenység mindig marad
                {
                    if ( !itemAccepted ) listAdapter_foritem.remove(i);
                }

            }

            // Without activity rows many days end up empty. Of each run of consecutive headers
            // only the last is kept. Example: [H1, H2, a, H3] becomes [H2, a, H3].
            if ( !this.checked_action_menu_event_show_activities )
            {
                for (i = listAdapter_foritem.size()-1; i >= 1; i--)
                {
                    VisualInfoEvent infoevent_prev = (VisualInfoEvent) listAdapter_foritem.get(i-1);
                    VisualInfoEvent infoevent      = (VisualInfoEvent) listAdapter_foritem.get(i);

                    if ( infoevent_prev.fHeader == true && infoevent.fHeader == true )
                    {
                        listAdapter_foritem.remove(i-1);
                    }
                }

                //Esetleges maradvány kezdet törlése
                if ( listAdapter_foritem.size() > 0 )
                {
                    // A header left at the end has no rows after it and is removed, so [H2, a, H3]
                    // becomes [H2, a].
                    if (((VisualInfoEvent) listAdapter_foritem.get(listAdapter_foritem.size()-1)).fHeader == true) listAdapter_foritem.remove(listAdapter_foritem.size()-1);
                }
            }

            //Design Helper a FORITEM számára

            vieweventdrawerhelper_foritem = new ViewEventDrawerHelper(this, ToolCalendar.getTimeZoneLocal(), listActivity_foritem, dddReporter.listInfoRestOpt, time_read_utc);

        }
    }

    public final void INITADAPTERFORDRAW()
    {
        // Same limit rule as the item list, so both views cover the same days.
        CalcTimeLimit();

        // Tracks the day of the last accepted row. It equals the limit only until the first row is
        // accepted.
        Calendar time_day_local = (Calendar) time_limit_local.clone(); //az adapterhez kel

        listAdapter_fordraw             = new ArrayList();
        listActivity_fordraw            = new ArrayList();

        InfoDriverActivity.ActivityType      activitytype_prev       = InfoDriverActivity.ActivityType.Null;
        InfoDriverActivity.ActivityStatement activitystatement_prev  = InfoDriverActivity.ActivityStatement.Null;

        boolean accepted = false;

        DddConverter dddConverter  = GLOBALOBJECTS.get_dddConverter();
        DddReporter  dddReporter   = GLOBALOBJECTS.get_dddReporter();

        if (dddConverter != null)
        {
            InfoDriverActivity infodriveractivity_PREVIOUS = null;

            for (InfoDriverActivity infodriveractivity : dddConverter.DriverEventList)
            {
                //Időt lokálra hozzuk!

                Calendar calendar_local = ToolCalendar.ConvertToLocal(infodriveractivity.time);

                if ( calendar_local.compareTo(time_limit_local) >= 0)
                {

                    // Same acceptance rules as the item list: skip a leading midnight manual Rest,
                    // always accept Null types, and drop repeated type and statement pairs without
                    // attachments.
                    if ( listAdapter_fordraw.size() == 0 )
                    {
                        if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Rest) && infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel))
                        {
                            if ( infodriveractivity.time.get(Calendar.HOUR_OF_DAY) == 0
                                    && infodriveractivity.time.get(Calendar.MINUTE) == 0
                                    && infodriveractivity.time.get(Calendar.SECOND) == 0 )
                            {
                                //00:00:00-s kézi pihenővel ne kezdődjön a lista
                                continue;
                            }
                        }
                    }

                    if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Null) == true)
                    {
                        //Mindig elfogadja form'ban
                        accepted = true;
                    }
                    else
                    {

                        if (infodriveractivity.activity_type.equals(activitytype_prev) && infodriveractivity.activity_statement.equals(activitystatement_prev)
                                && infodriveractivity.infonote    == null
                                && infodriveractivity.infoholiday == null
                                && infodriveractivity.infomanualactivity == null)
                        {
                            //Nem fogadjuk el
                            accepted = false;
                        }
                        else
                        {

                            //Elfogadjuk
                            accepted = true;

                            if ( !infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null) ) //ne változzon az előző
                            {
                                activitytype_prev = infodriveractivity.activity_type;
                                activitystatement_prev = infodriveractivity.activity_statement;
                            }

                        }

                    }

                    if (accepted == true)
                    {

                        //Nyitó nap, mindössze egyszer van
                        if ( time_day_local.equals(time_limit_local) )
                        {
                            // Each day gets a header row and a whole-day row. The pre-limit
                            // activity goes only into the activity list, so the drawer can show
                            // the state at the start of the first day.
                            listAdapter_fordraw.add(new VisualInfoEvent(ToolCalendar.ConvertToLocalLongDateWidthDay(time_day_local), ToolCalendar.ConvertToUtc(ToolCalendar.TruncToDate(time_day_local))  ));
                            listAdapter_fordraw.add(new VisualInfoEvent(ToolCalendar.ConvertToUtc(ToolCalendar.TruncToDate(time_day_local))));

                            if ( infodriveractivity_PREVIOUS != null)  listActivity_fordraw.add(infodriveractivity_PREVIOUS);
                        }

                        // Adds a header and day row for every day stepped over, so days without
                        // activities are still drawn.
                        while( ToolCalendar.CompareByDate(calendar_local, time_day_local) != 0)
                        {
                            time_day_local.add(Calendar.DAY_OF_YEAR, 1);
                            listAdapter_fordraw.add(new VisualInfoEvent(ToolCalendar.ConvertToLocalLongDateWidthDay(time_day_local), ToolCalendar.ConvertToUtc(ToolCalendar.TruncToDate(time_day_local))  ));
                            listAdapter_fordraw.add(new VisualInfoEvent(ToolCalendar.ConvertToUtc(ToolCalendar.TruncToDate(time_day_local))));
                        }

                        // Activities are not rows here; the drawer helper draws each day from this
                        // list.
                        listActivity_fordraw.add(infodriveractivity);

                        //Töltögetjük!!!
                        time_day_local = (Calendar) calendar_local.clone();

                    }

                }
                else
                {

                    //Előre lementjük az utolsót
                    if ( !infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null) ) //ne változzon az előző
                    {
                        // Keeps the last real state before the limit so deduplication continues
                        // across the boundary.
                        activitytype_prev = infodriveractivity.activity_type;
                        activitystatement_prev = infodriveractivity.activity_statement;
                        infodriveractivity_PREVIOUS = infodriveractivity;
                    }

                }

            }

            // A lista FORDÍTVA!
            listAdapter_fordraw = ReverseList(listAdapter_fordraw);

            //Design Helper a FOR DRAW számára
            vieweventdrawerhelper_fordraw = new ViewEventDrawerHelper(this, ToolCalendar.getTimeZoneLocal(), listActivity_fordraw, dddReporter.listInfoRestOpt, time_read_utc);

        }
    }



    /**
     * Sets time_limit_local and time_limit_utc. Rows count only from this moment onward in both
     * INIT methods.
     */
    public final void CalcTimeLimit()
    {

        // The limit starts at the local read time minus getDays(nDAYS) days. If getDays returns N,
        // 15:20 on day D becomes 15:20 on day D minus N.
        time_limit_local = (Calendar) ToolCalendar.ConvertToLocal(time_read_utc); //LOKÁLRA ÁLLÍTJUK, nem ellenkezőleg!
        time_limit_local.add(Calendar.DAY_OF_YEAR, -ActivityFine.getDays(nDAYS));

        DddReporter dddReporter = GLOBALOBJECTS.get_dddReporter();

        // With planning on, the start of the first rest replaces the limit when that start is
        // later.
        if ( dddReporter != null && dddReporter.doPlanning == DddReporter.flgDoPlanning.TRUE )
        {

            //Tervezésnél az első pihenő kezdete, ha későbbi
            if ( dddReporter.listInfoRest.size() > 0 )
            {
                Calendar time_limit_ALTERNATIVE = (Calendar) ((InfoRest) dddReporter.listInfoRest.get(0)).time_begin_local.clone();
                if ( time_limit_local.compareTo(time_limit_ALTERNATIVE) < 0 )
                {
                    time_limit_local = time_limit_ALTERNATIVE;
                }
            }

        }
        else
        {

            // Without planning, the limit moves forward to the first card insertion that is at or
            // after both the limit and the first activity with statement Egyedul or Szemelyzet.
            DddConverter dddConverter = GLOBALOBJECTS.get_dddConverter();

            if ( dddConverter != null )
            {

                if ( dddConverter.DriverEventList.size() > 0 )
                {
                    Calendar firstPerson = null;

                    // Only the first such activity counts; when none exists, the limit keeps its
                    // day-based value.
                    for (InfoDriverActivity infodriveractivity : dddConverter.DriverEventList)
                    {
                        if (infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul) || infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet))
                        {
                            firstPerson = ToolCalendar.ConvertToLocal(infodriveractivity.time);
                            break;
                        }
                    }

                    if (firstPerson != null)
                    {

                        //Első kártyabehelyezés a határ és az első személyes tevékenység után
                        for (InfoDriverActivity infodriveractivity : dddConverter.DriverEventList)
                        {

                            if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.CardIn))
                            {
                                Calendar cardIn = ToolCalendar.ConvertToLocal(infodriveractivity.time);
                                // An insertion before the first personal activity is skipped even
                                // when it lies after the limit. The chosen one is truncated to
                                // whole minutes.
                                if (time_limit_local.compareTo(cardIn) <= 0 && firstPerson.compareTo(cardIn) <= 0)
                                {
                                    time_limit_local = ToolCalendar.TruncToMin((Calendar) cardIn.clone());
                                    break;
                                }
                            }

                        }

                    }

                }

            }
            
        }

        // A jump target earlier than the limit pulls the limit back to it, so the row the jump
        // needs is inside the list.
        if ( jump )
        {
            if (time_jump_local.compareTo(time_limit_local) < 0)
            {
                time_limit_local = (Calendar) time_jump_local.clone();
            }
        }

        // The return value is discarded, so this relies on the limit being set to the start of its
        // day in place.
        ToolCalendar.TruncToDate(time_limit_local);

        // One second past local midnight. An activity at exactly 00:00:00 on the first day falls
        // before the limit and can become the pre-limit activity.
        time_limit_local.add(Calendar.SECOND, 1);
        // The UTC copy goes to both adapters together with the read time.
        time_limit_utc = ToolCalendar.ConvertToUtc(time_limit_local);

    }

}
