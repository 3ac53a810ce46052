/*
 * Shows a rest and working-time plan for one stored card record. onCreate reads the database row
 * named by the row id and hands it to a background thread, which converts, expands and reports on
 * the card data. The UI thread then turns the resulting DddReporter into a PlanningInfo through
 * the static Calculation and copies that onto the views with InitViews. Converter, reporter, last
 * driver event and the error code and message live in GLOBALOBJECTS, so a recreated activity can
 * reuse them. GLOBALVALUES.Processing marks a run in progress for the options menu and onResume. A
 * time-machine offset in seconds can move the report's reference time away from the download time.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddExpander;
import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.FormatPrint;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverEvent;
import eu.selvebex.drivercardreader_common.userreport.InfoRest;

import java.util.Calendar;

/**
 * An activity whose public fields cache views found once in onCreate. Calculation fills a
 * PlanningInfo and InitViews copies it onto these fields. A new value on screen therefore needs a
 * field here, a lookup in onCreate, a PlanningInfo entry, a line in Calculation and a line in
 * InitViews.
 */
public class ActivityPlanning extends AppCompatActivity {


    /**
     * Made visible only when the background run ends with a non-zero error code. It then shows
     * GLOBALOBJECTS.errormessage.
     */
    public TextView textviewError;

    /**
     * The progress area, the planning area and the error text are switched so that one of them
     * shows at a time: progress while the thread runs, planning on success, error text on failure.
     */
    public LinearLayout containerProgress;
    public LinearLayout containerPlanning;

    /**
     * Holds the validity header. It is hidden while processing and on failure, and shown after a
     * successful run.
     */
    public LinearLayout conainerOptionViewPlanningValid;
    public LinearLayout containerValidHeader;
    public TextView textViewValidHeader;

    public LinearLayout containerNextDailyRestHeader;
    public LinearLayout containerNextDailyRestContent;
    public LinearLayout containerNextRegularWeeklyRestHeader;
    public LinearLayout containerNextRegularWeeklyRestContent;

    public LinearLayout containerDrivingTimeDoNotWorkNow;
    public LinearLayout containerPossibilitiesCanWork;

    /**
     * Database row of the record to plan. It comes from the saved state or from the intent extra
     * EXTRA_ROWID, with 0 when absent, and is written back in onSaveInstanceState.
     */
    public long rowid;
    /**
     * Offset in seconds added to the start of the last stored driver event to form createdvirtual.
     * With 0 the report uses createdoriginal, the download time, instead.
     */
    public long TIMEMACHINE;
    /**
     * Most recent plan. It stays null until the first successful run, and the weekly reduced rest
     * click handler checks for null before it reads InfoInternational_Visibility.
     */
    public PlanningInfo PI = null;

    public TextView textViewHeaderNextDailyRest;
    public TextView textViewHeaderNextWeeklyRest;

    public ImageView imageViewInfoInternational;

    public TextView textViewHeaderDailyDrivingTime;
    public TextView textViewValueDailyDrivingTime;
    public TextView textViewValueOneWeeklyDrivingTime;
    public TextView textViewValueTwoWeeklyDrivingTime;

    public ImageView imageViewExtendedDailyDrivingNumber1;
    public ImageView imageViewExtendedDailyDrivingNumber2;

    public ImageView imageViewReducedDailyRestNumber1;
    public ImageView imageViewReducedDailyRestNumber2;
    public ImageView imageViewReducedDailyRestNumber3;

    public TextView textViewValueDailyRestBeginBefore;
    public LinearLayout containerDailyRestNormalLength;
    public LinearLayout containerDailyRestReducedLength;
    public LinearLayout containerDailyRestSplitLength;
    public LinearLayout containerDailyRestStaffLength;

    public TextView textViewValueWeeklyRestBeginBefore;
    public LinearLayout containerWeeklyRestNormalLength;
    public LinearLayout containerWeeklyRestReducedLength;
    public TextView textViewValueWeeklyRestNormalLength;


    public TextView textViewValueRegularWeeklyRestBeginBefore;
    public TextView textViewValueRegularWeeklyRestNormalLength;

    public TextView textViewValueRestBeginAt;


    public LinearLayout containerPossibilities9;
    public LinearLayout containerPossibilities11;
    public LinearLayout containerPossibilities9_was3;
    public LinearLayout containerPossibilities9_instaff;
    public LinearLayout containerPossibilities24;
    public LinearLayout containerPossibilities45;

    public TextView textViewValuePossibilities9;
    public TextView textViewValuePossibilities11;
    public TextView textViewValuePossibilities9_was3;
    public TextView textViewValuePossibilities9_instaff;
    public TextView textViewValuePossibilities24;
    public TextView textViewValuePossibilities45;


    public LinearLayout containerCompensationHeader;
    public LinearLayout containerCompensationValues;

    public LinearLayout containerCompensation1;
    public LinearLayout containerCompensation2;
    public LinearLayout containerCompensation3;

    public TextView textViewHeaderCompensation1;
    public TextView textViewHeaderCompensation2;
    public TextView textViewHeaderCompensation3;

    public TextView textViewValueCompensation1;
    public TextView textViewValueCompensation2;
    public TextView textViewValueCompensation3;

    public LinearLayout containerBaseCountryHeader;
    public LinearLayout containerBaseCountryValue;
    public TextView textViewValueBaseCountryReturn;

    public CheckBox checkBoxCompensation1;
    public CheckBox checkBoxCompensation2;
    public CheckBox checkBoxCompensation3;


    public LinearLayout containerWeekyWorkingTime;
    public TextView textViewHeaderWeeklyWorkingTime;
    public TextView textViewValueWeeklyWorkingTime;


    public LinearLayout containerFourMonthAvgWorkingTime;
    public TextView textViewHeaderFourMonthAvgWorkingTime;
    public TextView textViewValueFourMonthAvgWorkingTime;


    public LinearLayout containerDailyWorkingTimeIsNight;
    public TextView textViewValueDailyWorkingTimeIsNight;
    public LinearLayout containerDailyWorkingTime;
    public TextView textViewValueDailyWorkingTime;

    /**
     * Static, so they are shared across instances and outlive a recreation. createdoriginal is the
     * download time of the loaded row. createdvirtual is the reference time handed to DddReporter.
     * On success the two are compared to pick the header background.
     */
    public static Calendar createdvirtual;
    public static Calendar createdoriginal;

    public TabLayout tabLayout;
    public ViewPager viewPager;

    public ImageView imageviewTimeMachine;

    /**
     * Each resource lookup of this activity goes through the context returned by
     * LocaleManager.setLanguage, because that context replaces the base before onCreate runs.
     */
    @Override
    public void attachBaseContext(Context base) { super.attachBaseContext(LocaleManager.setLanguage(base)); }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before every findViewById below, or those lookups return null.
        this.setContentView(R.layout.activity_planning);

        conainerOptionViewPlanningValid = (LinearLayout) findViewById(R.id.ContainerOptionViewPlanningValid);

        containerValidHeader = (LinearLayout) findViewById(R.id.ContainerValidHeader);
        textViewValidHeader = (TextView) findViewById(R.id.TextViewValidHeader);

        containerPlanning = (LinearLayout) findViewById(R.id.ContainerPlanning);
        containerProgress = (LinearLayout) findViewById(R.id.ContainerProgress);
        textviewError = (TextView) findViewById(R.id.TextViewError);

        containerNextDailyRestHeader = (LinearLayout) findViewById(R.id.ContainerNextDailyRestHeader);
        containerNextDailyRestContent = (LinearLayout) findViewById(R.id.ContainerNextDailyRestContent);

        containerNextRegularWeeklyRestHeader = (LinearLayout) findViewById(R.id.ContainerNextRegularWeeklyRestHeader);
        containerNextRegularWeeklyRestContent = (LinearLayout) findViewById(R.id.ContainerNextRegularWeeklyRestContent);

        containerDrivingTimeDoNotWorkNow  = (LinearLayout) findViewById(R.id.ContainerDrivingTimeDoNotWorkNow);
        containerPossibilitiesCanWork  = (LinearLayout) findViewById(R.id.ContainerPossibilitiesCanWork);

        textViewHeaderNextDailyRest = (TextView) findViewById(R.id.textViewHeaderNextDailyRest);
        textViewHeaderNextWeeklyRest = (TextView) findViewById(R.id.textViewHeaderNextWeeklyRest);

        imageViewInfoInternational = (ImageView) findViewById(R.id.imageViewInfoInternational);

        textViewHeaderDailyDrivingTime = (TextView) findViewById(R.id.textViewHeaderDailyDrivingTime);
        textViewValueDailyDrivingTime = (TextView) findViewById(R.id.textViewValueDailyDrivingTime);
        textViewValueOneWeeklyDrivingTime = (TextView) findViewById(R.id.textViewValueOneWeeklyDrivingTime);
        textViewValueTwoWeeklyDrivingTime = (TextView) findViewById(R.id.textViewValueTwoWeeklyDrivingTime);

        imageViewExtendedDailyDrivingNumber1 = (ImageView) findViewById(R.id.imageViewExtendedDailyDrivingNumber1);
        imageViewExtendedDailyDrivingNumber2 = (ImageView) findViewById(R.id.imageViewExtendedDailyDrivingNumber2);

        imageViewReducedDailyRestNumber1 = (ImageView) findViewById(R.id.imageViewReducedDailyRestNumber1);
        imageViewReducedDailyRestNumber2 = (ImageView) findViewById(R.id.imageViewReducedDailyRestNumber2);
        imageViewReducedDailyRestNumber3 = (ImageView) findViewById(R.id.imageViewReducedDailyRestNumber3);

        textViewValueDailyRestBeginBefore = (TextView) findViewById(R.id.textViewValueDailyRestBeginBefore);
        containerDailyRestNormalLength  = (LinearLayout) findViewById(R.id.ContainerDailyRestNormalLength);
        containerDailyRestReducedLength = (LinearLayout) findViewById(R.id.ContainerDailyRestReducedLength);
        containerDailyRestSplitLength  = (LinearLayout) findViewById(R.id.ContainerDailyRestSplitLength);
        containerDailyRestStaffLength  = (LinearLayout) findViewById(R.id.ContainerDailyRestStaffLength);

        textViewValueWeeklyRestBeginBefore = (TextView) findViewById(R.id.textViewValueWeeklyRestBeginBefore);
        containerWeeklyRestNormalLength  = (LinearLayout) findViewById(R.id.ContainerWeeklyRestNormalLength);
        containerWeeklyRestReducedLength = (LinearLayout) findViewById(R.id.ContainerWeeklyRestReducedLength);
        textViewValueWeeklyRestNormalLength = (TextView) findViewById(R.id.textViewValueWeeklyRestNormalLength);


        textViewValueRegularWeeklyRestBeginBefore = (TextView) findViewById(R.id.textViewValueRegularWeeklyRestBeginBefore);
        textViewValueRegularWeeklyRestNormalLength = (TextView) findViewById(R.id.textViewValueRegularWeeklyRestNormalLength);




        textViewValueRestBeginAt = (TextView) findViewById(R.id.textViewValueRestBeginAt);

        containerPossibilities9  = (LinearLayout) findViewById(R.id.ContainerPossibilities9);
        containerPossibilities11  = (LinearLayout) findViewById(R.id.ContainerPossibilities11);
        containerPossibilities9_was3  = (LinearLayout) findViewById(R.id.ContainerPossibilities9_was3);
        containerPossibilities9_instaff  = (LinearLayout) findViewById(R.id.ContainerPossibilities9_instaff);
        containerPossibilities24  = (LinearLayout) findViewById(R.id.ContainerPossibilities24);
        containerPossibilities45  = (LinearLayout) findViewById(R.id.ContainerPossibilities45);

        textViewValuePossibilities9  = (TextView) findViewById(R.id.textViewValuePossibilities9);
        textViewValuePossibilities11  = (TextView) findViewById(R.id.textViewValuePossibilities11);
        textViewValuePossibilities9_was3 = (TextView) findViewById(R.id.textViewValuePossibilities9_was3);
        textViewValuePossibilities9_instaff = (TextView) findViewById(R.id.textViewValuePossibilities9_instaff);
        textViewValuePossibilities24  = (TextView) findViewById(R.id.textViewValuePossibilities24);
        textViewValuePossibilities45  = (TextView) findViewById(R.id.textViewValuePossibilities45);

        containerCompensationHeader  = (LinearLayout) findViewById(R.id.ContainerCompensationHeader);
        containerCompensationValues  = (LinearLayout) findViewById(R.id.ContainerCompensationValues);

        containerCompensation1 = (LinearLayout) findViewById(R.id.ContainerCompensation1);
        containerCompensation2 = (LinearLayout) findViewById(R.id.ContainerCompensation2);
        containerCompensation3 = (LinearLayout) findViewById(R.id.ContainerCompensation3);

        textViewHeaderCompensation1  = (TextView) findViewById(R.id.textViewHeaderCompensation1);
        textViewHeaderCompensation2  = (TextView) findViewById(R.id.textViewHeaderCompensation2);
        textViewHeaderCompensation3  = (TextView) findViewById(R.id.textViewHeaderCompensation3);

        textViewValueCompensation1   = (TextView) findViewById(R.id.textViewValueCompensation1);
        textViewValueCompensation2   = (TextView) findViewById(R.id.textViewValueCompensation2);
        textViewValueCompensation3   = (TextView) findViewById(R.id.textViewValueCompensation3);

        containerBaseCountryHeader = (LinearLayout) findViewById(R.id.ContainerBaseCountryHeader);
        containerBaseCountryValue = (LinearLayout) findViewById(R.id.ContainerBaseCountryValue);
        textViewValueBaseCountryReturn = (TextView) findViewById(R.id.textViewValueBaseCountryReturn);



        checkBoxCompensation1 = (CheckBox) findViewById(R.id.checkBoxCompensation1);
        checkBoxCompensation2 = (CheckBox) findViewById(R.id.checkBoxCompensation2);
        checkBoxCompensation3 = (CheckBox) findViewById(R.id.checkBoxCompensation3);


        containerWeekyWorkingTime  = (LinearLayout) findViewById(R.id.ContainerWeekyWorkingTime);
        textViewHeaderWeeklyWorkingTime  = (TextView) findViewById(R.id.textViewHeaderWeeklyWorkingTime);
        textViewValueWeeklyWorkingTime  = (TextView) findViewById(R.id.textViewValueWeeklyWorkingTime);

        containerFourMonthAvgWorkingTime  = (LinearLayout) findViewById(R.id.ContainerFourMonthAvgWorkingTime);
        textViewHeaderFourMonthAvgWorkingTime  = (TextView) findViewById(R.id.textViewHeaderFourMonthAvgWorkingTime);
        textViewValueFourMonthAvgWorkingTime  = (TextView) findViewById(R.id.textViewValueFourMonthAvgWorkingTime);

        containerDailyWorkingTimeIsNight  = (LinearLayout) findViewById(R.id.ContainerDailyWorkingTimeIsNight);
        textViewValueDailyWorkingTimeIsNight  = (TextView) findViewById(R.id.textViewValueDailyWorkingTimeIsNight);
        containerDailyWorkingTime  = (LinearLayout) findViewById(R.id.ContainerDailyWorkingTime);
        textViewValueDailyWorkingTime  = (TextView) findViewById(R.id.textViewValueDailyWorkingTime);

        imageviewTimeMachine  = (ImageView) findViewById(R.id.imageViewTimeMachine);


        ////////////////////////////////////////////////////
        /// PAGER
        ////////////////////////////////////////////////////
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The two pages are registered in this order. PlanningInfo.tabhost_CurrentTab, which is 0
        // or 1, is later used directly as a tab index, and the two listeners below keep the tab
        // and page positions equal.
        ActivityPlanningPagerAdapter adapter = new ActivityPlanningPagerAdapter();
        adapter.insertViewId(R.id.page_one);
        adapter.insertViewId(R.id.page_two);
        viewPager.setAdapter(adapter);

        // Tab-to-page half of the synchronisation. Reselecting a tab also moves the pager back to
        // it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        // Page-to-tab half, so a swipe also updates the selected tab. getTabAt returns null for a
        // position without a tab, and that case is skipped.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) { tab.select(); }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        ////////////////////////////////////////////////////
        // Half of 8dp spacing between the two tabs
        try{
            // Assumes that the TabLayout's first child is the strip holding the tab views and that
            // it has at least two tabs with margin layout params. If any of this does not hold,
            // the exception lands in the empty catch and the default spacing stays.
            ViewGroup parent = ((ViewGroup)tabLayout.getChildAt(0));
            // 8 dp is converted to pixels and halved. On a screen with density 2.0 that is 16 px /
            // 2 = 8 px, so the first tab's right margin and the second tab's left margin add up to
            // 8 dp.
            int end = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()) / 2);
            ViewGroup.LayoutParams params1 = parent.getChildAt(0).getLayoutParams();
            ViewGroup.LayoutParams params2 = parent.getChildAt(1).getLayoutParams();
            ((ViewGroup.MarginLayoutParams)params1).setMargins(0,0,end,0);
            ((ViewGroup.MarginLayoutParams)params2).setMargins(end,0,0,0);
            // Margins changed on existing layout params only take effect after a new layout pass.
            tabLayout.requestLayout();
        }
        catch (Exception e)
        {

        }
        ////////////////////////////////////////////////////

        containerWeeklyRestReducedLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info page opens only once a plan exists and that plan flagged a possibly
                // international weekly rest. Before the first successful run, the click does
                // nothing.
                if (PI!= null && PI.InfoInternational_Visibility == View.VISIBLE)
                {
                    Intent i = new Intent(ActivityPlanning.this, ActivityHtmlWithTranslate.class);
                    i.putExtra("EXTRA_ASSETNAME", ActivityPlanning.this.getString(R.string.Info_International));
                    i.putExtra("EXTRA_ASSETTYPE", GLOBALVALUES.AssetType.HTML);
                    startActivity(i);
                }
            }
        });

        // Each new instance starts with no compensation selected, so the first Calculation adds no
        // compensation time to the possibilities.
        checkBoxCompensation1.setChecked(false);
        checkBoxCompensation2.setChecked(false);
        checkBoxCompensation3.setChecked(false);

        // Shared by all three checkboxes. It recalculates from the stored reporter with the
        // current checkbox states and redraws with tabhost false, so the page the user is on
        // stays. If no reporter is stored, Calculation returns an error plan and InitViews hides
        // the pager.
        View.OnClickListener checkBoxCompensationOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DddReporter dddReporter =  GLOBALOBJECTS.get_dddReporter();
                PI = Calculation(ActivityPlanning.this, dddReporter, checkBoxCompensation1.isChecked(), checkBoxCompensation2.isChecked(), checkBoxCompensation3.isChecked());
                InitViews(PI, false);
            }
        };

        checkBoxCompensation1.setOnClickListener(checkBoxCompensationOnClickListener);
        checkBoxCompensation2.setOnClickListener(checkBoxCompensationOnClickListener);
        checkBoxCompensation3.setOnClickListener(checkBoxCompensationOnClickListener);



        // Init Log / Database
        MyLog.createStaticInstance(this);
        // Log and database are created before the row is read below.
        Database.createStaticInstance(this);

        SelvebexServer.SendLog(ActivityPlanning.this, "ActivityPlanning", "onCreate");


        // After a recreation the saved values win and the global objects stay, so the run can
        // reuse the converter. A fresh launch takes the intent extras and clears infoddd,
        // converter and reporter, which forces a full run.
        if (savedInstanceState != null)
        {
            rowid = savedInstanceState.getLong("EXTRA_ROWID",0);
            TIMEMACHINE = savedInstanceState.getLong("EXTRA_TIMEMACHINE",0);
        } else {
            rowid = getIntent().getLongExtra("EXTRA_ROWID",0);
            TIMEMACHINE = getIntent().getLongExtra("EXTRA_TIMEMACHINE",0);

            GLOBALOBJECTS.set_infoddd(null);
            GLOBALOBJECTS.set_dddConverter(null);
            GLOBALOBJECTS.set_dddReporter(null);
        }

        // Read on the UI thread. The result is captured as final by the background runnable.
        final Database.InfoDDD infoddd = Database.sqlite.getInfoDDD(rowid);

        // Download time of the row in UTC. It is the reference when TIMEMACHINE is 0, and it also
        // bounds the time-machine icon and dialog.
        createdoriginal = Database.getUtcCalendarCreated(infoddd);



        ImageView imageViewState = (ImageView) findViewById(R.id.imageViewState);
        // Used from both threads: started on the UI thread, passed to DddReporter.Process on the
        // worker to report progress, and stopped on the UI thread.
        final SelvebexToolProgressBar pbl = new SelvebexToolProgressBar(     this, imageViewState, false);

        // Runs on the worker thread. It posts the switch to the progress area, does the conversion
        // and reporting off the UI thread, and posts the result back. Every view change is wrapped
        // in runOnUiThread because views may only be changed from the UI thread.
        final Runnable r = new Runnable() {
            public void run() {

                ActivityPlanning.this.runOnUiThread(new Runnable() {
                    public void run() {


                        conainerOptionViewPlanningValid.setVisibility(View.GONE);
                        containerPlanning.setVisibility(View.GONE);
                        containerProgress.setVisibility(View.VISIBLE);
                        pbl.Start();

                    }
                });


                // Preset to a failure. A path that sets no other code therefore ends as an error,
                // and the branches below overwrite both fields when they finish.
                GLOBALOBJECTS.errorcode = 1;
                GLOBALOBJECTS.errormessage = "UNKNOWN ERROR";


                // A converter is kept only after a successful run and a recreate, since a fresh
                // launch clears it at 383 and a failed run clears it below. It is reused without
                // reprocessing, and the static createdvirtual keeps its earlier value.
                if (GLOBALOBJECTS.get_dddConverter() == null)
                {

                    GLOBALOBJECTS.set_infoddd(infoddd);
                    // The converter is built from the row's ddd data. It is processed with the
                    // card's holiday and activity lists and with whether this row is the latest
                    // one for the card.
                    DddConverter dddConverter = new DddConverter(infoddd.ddd);
                    dddConverter.Process(Database.sqlite.getListInfoHOLIDAY(infoddd.cardid), Database.sqlite.getListInfoACTIVITY(infoddd.cardid), Database.sqlite.isLatest(infoddd));



                    // EXPAND
                    DddExpander.Process(Database.sqlite, dddConverter, infoddd);

                    // The expander runs first with the database, and then the limiter runs on the
                    // same converter, before anything reads the converter's lists.
                    DddExpander.Limiter(dddConverter);

                    // The converter is stored before reporting, and the reporter is cleared. A
                    // report from an earlier row therefore cannot survive if the steps below
                    // throw.
                    GLOBALOBJECTS.set_dddConverter(dddConverter);
                    GLOBALOBJECTS.set_dddReporter(null);



                    try {

                        // Without an offset the reference is a copy of the download time. With an
                        // offset it is the start of the last stored driver event plus TIMEMACHINE
                        // seconds, narrowed to int: an event starting at 08:00 UTC with 7200 gives
                        // 10:00 UTC. The clones keep the source calendars unchanged when add()
                        // mutates. If no last event is stored, the null read throws and ends as
                        // code 2.
                        if (TIMEMACHINE == 0)
                        {
                            createdvirtual = (Calendar) createdoriginal.clone();
                        } else {
                            createdvirtual = (Calendar) GLOBALOBJECTS.get_lastinfodriverevent().time_begin_utc.clone();
                            createdvirtual.add(Calendar.SECOND, (int) TIMEMACHINE);

                        }


                        // The reporter works over the converter's event, place and holiday lists
                        // up to createdvirtual. Process runs with planning on, not limited to
                        // daily separation, and returns the error code, where 0 means success.
                        DddReporter dddReporter = new DddReporter(dddConverter.DriverEventList, dddConverter.PlaceList, dddConverter.HolidayList, createdvirtual);
                        GLOBALOBJECTS.errorcode = dddReporter.Process(pbl, DddReporter.flgOnlyDailySeparation.FALSE, DddReporter.flgDoPlanning.TRUE);

                        if (GLOBALOBJECTS.errorcode == 0)
                        {
                            // The last event is replaced only on success. A failed run keeps the
                            // earlier one, which the time-machine icon and dialog read.
                            GLOBALOBJECTS.set_lastinfodriverevent(dddReporter.getLastInfoDriverEvent());
                        }


                        // The reporter is stored even when the code is non-zero. A failed report
                        // can therefore leave a reporter in GLOBALOBJECTS, in which case onResume
                        // does not close the screen.
                        GLOBALOBJECTS.set_dddReporter(dddReporter);


                        // Codes map to messages: 0 clears the message, -1000 and -2000 get fixed
                        // texts, and any other code keeps the preset "UNKNOWN ERROR".
                        if (GLOBALOBJECTS.errorcode == 0)
                            GLOBALOBJECTS.errormessage = "";

                        if (GLOBALOBJECTS.errorcode == -1000)
                            GLOBALOBJECTS.errormessage = "EMPTY CARD!";

                        if (GLOBALOBJECTS.errorcode == -2000)
                            GLOBALOBJECTS.errormessage = "NO 45H LENGTH REST FOR TO START CALCULATION!";

                    }
                    catch (Exception ex)
                    {
                        // Any exception in this block ends as code 2, including one from building
                        // createdvirtual.
                        GLOBALOBJECTS.errorcode = 2;
                        GLOBALOBJECTS.errormessage = "INTERNAL EXCEPTION. PLEASE SEND US THE DDD FILE!";
                    }

                    // The converter is dropped on failure, so the next run rebuilds it fully
                    // instead of taking the reuse branch.
                    if (GLOBALOBJECTS.errorcode != 0)
                        GLOBALOBJECTS.set_dddConverter(null);
                } else {

                    // Reuse path: nothing is recomputed here. The reporter and last event already
                    // held in GLOBALOBJECTS are displayed as they are.
                    GLOBALOBJECTS.errorcode = 0;
                    GLOBALOBJECTS.errormessage = "";

                }

                ActivityPlanning.this.runOnUiThread(new Runnable() {
                    public void run() {

                        // Progress stops before either outcome is drawn.
                        pbl.Stop();

                        if (GLOBALOBJECTS.errorcode == 0)
                        {

                            containerPlanning.setVisibility(View.VISIBLE);
                            containerProgress.setVisibility(View.GONE);
                            textviewError.setVisibility(View.GONE);


                            // The header names the reference time actually used, formatted in
                            // local time.
                            String validStringDate = ToolCalendar.ConvertToLocalLongDateShortTime(createdvirtual);
                            textViewValidHeader.setText(getString(R.string.valid_header).concat(" " + validStringDate));


                            // The two checks are complementary, so exactly one border applies:
                            // yellow when the reference equals the download time, the time-machine
                            // border otherwise.
                            if (createdvirtual.equals(createdoriginal)) {
                                containerValidHeader.setBackgroundResource(R.drawable.border_w0r3_yellow_yellow);
                            }

                            if (createdvirtual.equals(createdoriginal) == false) {
                                containerValidHeader.setBackgroundResource(R.drawable.border_w0r3_timemachine);
                            }

                            conainerOptionViewPlanningValid.setVisibility(View.VISIBLE);

                            InfoDriverEvent lastInfoDriverEvent = GLOBALOBJECTS.get_lastinfodriverevent();
                            // The icon shows only when the last event is a rest whose start lies
                            // less than 86400 × 7 before the download time. For example, a rest
                            // starting three days earlier gives 259200 and shows it, while one
                            // starting eight days earlier hides it.
                            imageviewTimeMachine.setVisibility((lastInfoDriverEvent != null && lastInfoDriverEvent.activity_type.equals(InfoDriverActivity.ActivityType.Rest) && ToolCalendar.IntervalLength(lastInfoDriverEvent.time_begin_utc,  createdoriginal) < (86400 * 7)) ? View.VISIBLE : View.GONE  );

                            DddReporter dddReporter =  GLOBALOBJECTS.get_dddReporter();
                            // First plan, built from the current checkbox states. Passing true
                            // also selects the tab that Calculation chose.
                            PI = Calculation(ActivityPlanning.this, dddReporter, checkBoxCompensation1.isChecked(), checkBoxCompensation2.isChecked(), checkBoxCompensation3.isChecked());
                            InitViews(PI, true);
                        }
                        else
                        {
                            containerPlanning.setVisibility(View.GONE);
                            containerProgress.setVisibility(View.GONE);
                            textviewError.setVisibility(View.VISIBLE);

                            // The message appears both in the error text and as a toast. The
                            // planning area and validity header stay hidden.
                            textviewError.setText(GLOBALOBJECTS.errormessage);
                            SelvebexToast.ShowError(ActivityPlanning.this, GLOBALOBJECTS.errormessage);
                            SelvebexServer.SendLog(ActivityPlanning.this, "ActivityFine", "exception");

                            conainerOptionViewPlanningValid.setVisibility(View.GONE);
                        }
                        // Cleared on the UI thread only after the views are updated, so the
                        // details menu and onResume see the run as finished from this point.
                        // invalidateOptionsMenu makes onCreateOptionsMenu read the new error code.
                        GLOBALVALUES.Processing = false;
                        invalidateOptionsMenu();
                    }
                });


            }


        };



        imageviewTimeMachine = (ImageView)findViewById(R.id.imageViewTimeMachine);
        // Passes the last event's start, the download time and the row id to the time-machine
        // dialog. The last event is read without a null check; the success path shows the icon
        // only when a last event exists.
        imageviewTimeMachine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                InfoDriverEvent lastInfoDriverEvent = GLOBALOBJECTS.get_lastinfodriverevent();
                SelvebexDialogTimeMachine.Show(ActivityPlanning.this, ActivityPlanning.this, lastInfoDriverEvent.time_begin_utc, createdoriginal, rowid );

            }
        });



        // Set before the thread starts. The first onResume, which follows onCreate, therefore does
        // not finish the activity while no reporter exists yet.
        GLOBALVALUES.Processing = true;


        // The worker runs in its own named thread group. Nothing here joins, interrupts or tracks
        // it afterwards.
        ThreadGroup tgDddConverter = new ThreadGroup("tgDddConverter");
        Thread dddConverter = new Thread(tgDddConverter, r,        "tDddConverter");
        dddConverter.start();


    }


    /**
     * Result of Calculation, with one field per view property. The *_Visibility fields hold View
     * constants, the *_TextColor fields hold color resource ids that InitViews resolves, and the
     * *_ImageResource fields hold drawable ids. A field that a branch leaves unset keeps the Java
     * default, which is 0 (equal to View.VISIBLE) or null. It holds no view references, so it can
     * be built without touching the views.
     */
    public static class PlanningInfo {

        /**
         * True only on Calculation's early returns. No other field is filled then, and InitViews
         * only hides the pager.
         */
        public boolean ERROR;

        /**
         * Hours of daily driving allowed today: 9 normally, 10 while fewer than two extended days
         * are used.
         */
        public int free_driving_for_day_hour;

        public int containerDrivingTimeDoNotWorkNow_Visibility;
        public int containerPossibilitiesCanWork_Visibility;

        public int textViewValueDailyDrivingTime_TextColor;
        public int textViewValueOneWeeklyDrivingTime_TextColor;
        public int textViewValueTwoWeeklyDrivingTime_TextColor;

        public String textViewValueDailyDrivingTime_Text;
        public String textViewValueOneWeeklyDrivingTime_Text;
        public String textViewValueTwoWeeklyDrivingTime_Text;

        public String textViewHeaderDailyDrivingTime_Text;

        public int imageViewExtendedDailyDrivingNumber1_ImageResource;
        public int imageViewExtendedDailyDrivingNumber2_ImageResource;

        public int imageViewReducedDailyRestNumber1_ImageResource;
        public int imageViewReducedDailyRestNumber2_ImageResource;
        public int imageViewReducedDailyRestNumber3_ImageResource;

        public String textViewValueDailyRestBeginBefore_Text;
        public int containerDailyRestNormalLength_Visibility;
        public int containerDailyRestReducedLength_Visibility;
        public int containerDailyRestSplitLength_Visibility;
        public int containerDailyRestStaffLength_Visibility;

        public String textViewValueWeeklyRestBeginBefore_Text;
        public int containerWeeklyRestNormalLength_Visibility;
        public int containerWeeklyRestReducedLength_Visibility;
        public String textViewValueWeeklyRestNormalLength_Text;

        public String textViewValueRegularWeeklyRestBeginBefore_Text;
        public String textViewValueRegularWeeklyRestNormalLength_Text;

        public String textViewValueRestBeginAt_Text;


        public String textViewValuePossibilities9_Text;
        public String textViewValuePossibilities11_Text;
        public String textViewValuePossibilities9_was3_Text;
        public String textViewValuePossibilities9_instaff_Text;
        public String textViewValuePossibilities24_Text;
        public String textViewValuePossibilities45_Text;

        public int containerPossibilities9_Visibility;
        public int containerPossibilities11_Visibility;
        public int containerPossibilities9_was3_Visibility;
        public int containerPossibilities9_instaff_Visibility;
        public int containerPossibilities24_Visibility;
        public int containerPossibilities45_Visibility;

        public int textViewValuePossibilities9_TextColor;
        public int textViewValuePossibilities11_TextColor;
        public int textViewValuePossibilities9_was3_TextColor;
        public int textViewValuePossibilities9_instaff_TextColor;
        public int textViewValuePossibilities24_TextColor;
        public int textViewValuePossibilities45_TextColor;


        public String textViewHeaderCompensation1_Text;
        public String textViewHeaderCompensation2_Text;
        public String textViewHeaderCompensation3_Text;

        public int containerCompensation1_Visibility;
        public int containerCompensation2_Visibility;
        public int containerCompensation3_Visibility;

        public String textViewValueCompensation1_Text;
        public String textViewValueCompensation2_Text;
        public String textViewValueCompensation3_Text;

        /**
         * Whole days from the reference time to each compensation limit, truncated toward zero by
         * integer division.
         */
        public int compensation_1_days;
        public int compensation_2_days;
        public int compensation_3_days;

        public int containerCompensationHeader_Visibility;
        public int containerCompensationValues_Visibility;

        public int containerBaseCountryHeader_Visibility;
        public int containerBaseCountryValue_Visibility;
        public String textViewValueBaseCountryReturn_Text;

        public int textViewValueDailyWorkingTimeIsNight_TextColor;
        public int textViewValueWeeklyWorkingTime_TextColor;
        public String textViewValueDailyWorkingTimeIsNight_Text;
        public String textViewHeaderWeeklyWorkingTimeMax_Text;
        public String textViewHeaderWeeklyWorkingTime_Text;
        public String textViewValueWeeklyWorkingTime_Text;


        public int containerWeekyWorkingTime_Visibility;
        public String textViewHeaderFourMonthAvgWorkingTime_Text;
        public String textViewValueFourMonthAvgWorkingTime_Text;

        public int containerFourMonthAvgWorkingTime_Visibility;

        public int containerDailyWorkingTimeIsNight_Visibility;
        public int containerDailyWorkingTime_Visibility;

        public String textViewValueDailyWorkingTime_Text;

        /**
         * Set only to VISIBLE or INVISIBLE, so the icon keeps its space when hidden. It also gates
         * the click on the reduced weekly rest panel.
         */
        public int InfoInternational_Visibility;

        /**
         * Set to "start", "stop" or "work" on each non-error path. Only tabhost_CurrentTab is read
         * in this class.
         */
        public String tabhost_State;
        public int tabhost_CurrentTab;


        public int textViewValueDailyRestBeginBefore_TextColor;
        public String textViewHeaderNextDailyRest_Text;

        public int textViewValueWeeklyRestBeginBefore_TextColor;
        public String textViewHeaderNextWeeklyRest_Text;

        public int containerNextDailyRestHeader_Visibility;
        public int containerNextDailyRestContent_Visibility;

        public int containerNextRegularWeeklyRestHeader_Visibility;
        public int containerNextRegularWeeklyRestContent_Visibility;


    }

    /**
     * Works only from the reporter's planning fields and the checkbox flags, and reads no views,
     * so it can be called again whenever a checkbox changes. It works out the next daily and
     * weekly rest deadlines and lengths, then decides whether work is allowed now. It then formats
     * every value into a new PlanningInfo. A missing reporter or a missing last daily rest end or
     * last event returns a plan with ERROR set.
     */
    public static PlanningInfo Calculation(Context context, DddReporter dddReporter, boolean compensation_1_enable, boolean compensation_2_enable, boolean compensation_3_enable)
    {
        PlanningInfo PI = new PlanningInfo();

        PI.ERROR = false;

        if (dddReporter == null)
        {
            PI.ERROR = true;
            return PI;
        }

        // Both calendars are cloned below. A missing one makes the whole plan an error instead of
        // a partial one.
        if (dddReporter.planning_last_dailyrest_end_local == null)
        {
            PI.ERROR = true;
            return PI;
        }

        if (dddReporter.planning_last_event_local == null)
        {
            PI.ERROR = true;
            return PI;
        }


        // CALCULATE TIMES FOR NEXT DAILY REST

        Calendar dailyrestpotential = (Calendar) dddReporter.planning_last_dailyrest_end_local.clone();


        Calendar dailyrestplanned;

        InfoRest.Type dailyresttype = null;
        int dailyrestlength = 0;


        // Staff: the window closes 30 h (108000 s) after the last daily rest ended and the rest
        // lasts 9 h, so it must begin by 21 h after that end. For example, an end at 06:00 gives
        // 03:00 the next day.
        if (dddReporter.planning_is_staff)
        {
            dailyresttype = InfoRest.Type.DailyStaff;

            dailyrestpotential.add(Calendar.SECOND, 108000);

            dailyrestplanned = (Calendar) dailyrestpotential.clone();
            dailyrestplanned.add(Calendar.SECOND, -32400);
            dailyrestlength = 32400;

        } else {

            // NEXT BASE DAY
            dailyrestpotential.add(Calendar.SECOND, 86400);

            // Other drivers get a 24 h window. A split rest, or a reduced rest while fewer than 3
            // have been taken, lasts 9 h and must begin by 15 h after the last rest ended. From 3
            // reduced rests on it is a normal 11 h rest beginning by 13 h after: an end at 06:00
            // gives 19:00.
            if (dddReporter.planning_is_split)
            {
                dailyresttype = InfoRest.Type.DailySplit;

                dailyrestplanned = (Calendar) dailyrestpotential.clone();
                dailyrestplanned.add(Calendar.SECOND, -32400);
                dailyrestlength = 32400;
            } else {

                if (dddReporter.planning_number_reduced_dailyrest >= 3){
                    dailyresttype = InfoRest.Type.DailyNormal;

                    dailyrestplanned = (Calendar) dailyrestpotential.clone();
                    dailyrestplanned.add(Calendar.SECOND, -39600);
                    dailyrestlength = 39600;
                } else {
                    dailyresttype = InfoRest.Type.DailyReduced;

                    dailyrestplanned = (Calendar) dailyrestpotential.clone();
                    dailyrestplanned.add(Calendar.SECOND, -32400);
                    dailyrestlength =  32400;
                }

            }
        }

        // Weekly window: the planned start derived from this rule is 6 days (518400 s) after the
        // last weekly rest ended.
        Calendar weeklyrestpotential = (Calendar) dddReporter.planning_last_weeklyrest_end_local.clone();
        weeklyrestpotential.add(Calendar.SECOND, 518400);

        Calendar weeklyrestplanned;
        // A second deadline comes from the calendar: the base of week planning_week + 1, one
        // minute earlier, later moved back by needseconds. With a week base at 00:00 on day D and
        // needseconds of 86400, the candidate becomes 23:59 on day D minus 2.
        Calendar weeklyrestcandidate = (Calendar) ToolCalendar.getWeekTimeBaseLocal(dddReporter.planning_week + 1).clone();
        weeklyrestcandidate.add(Calendar.SECOND, -60); // one minute before the next week begins

        InfoRest.Type weeklyresttype = null;
        Calendar weeklyrestplannedfuture = null;
        boolean takechanges = false;
        boolean takecandidate = false;
        int needseconds = 0;
        int weeklyrestlength = 0;
        // International case: counts normal and reduced weekly rests over the current week and the
        // three before it. Fewer rests switch on takechanges and takecandidate and raise
        // needseconds. For example, one normal and one reduced rest give 86400 s, and no rests at
        // all give 486000 s, which is capped to 162000 s below.
        if (dddReporter.planning_is_international) {

            int weekly45plus = dddReporter.planning_num_weekly_normal_curr   + dddReporter.planning_num_weekly_normal_minus_1   + dddReporter.planning_num_weekly_normal_minus_2   + dddReporter.planning_num_weekly_normal_minus_3;
            int weekly24plus = dddReporter.planning_num_weekly_reduced_curr  + dddReporter.planning_num_weekly_reduced_minus_1  + dddReporter.planning_num_weekly_reduced_minus_2  + dddReporter.planning_num_weekly_reduced_minus_3;


            // No change: 4 normal rests, 3 normal with 1 reduced, or 2 with 2. Changes without the
            // candidate: 3 normal alone, or 2 normal with 1 reduced. Every other mix uses the
            // candidate, with needseconds growing as rests are missing.
            if (weekly45plus >= 4 || (weekly45plus == 3 && weekly24plus >= 1) || (weekly45plus == 2 && weekly24plus >= 2))
            {
                takechanges = false;
                takecandidate = false;
                needseconds = 0;
            } else if ((weekly45plus == 3 && weekly24plus == 0) || (weekly45plus == 2 && weekly24plus == 1))
            {
                takechanges = true;
                takecandidate = false;
                needseconds = 0;
            } else if (weekly45plus == 2 && weekly24plus == 0)
            {
                takechanges = true;
                takecandidate = true;
                needseconds = 86400;
            } else if (weekly45plus == 1 && weekly24plus >= 2)
            {
                takechanges = true;
                takecandidate = true;
                needseconds = 0;
            } else if (weekly45plus == 1 && weekly24plus == 1)
            {
                takechanges = true;
                takecandidate = true;
                needseconds = 86400;
            } else if (weekly45plus == 1 && weekly24plus == 0)
            {
                takechanges = true;
                takecandidate = true;
                needseconds = 324000;
            } else if (weekly45plus == 0 && weekly24plus >= 2)
            {
                takechanges = true;
                takecandidate = true;
                needseconds = 162000;
            } else if (weekly45plus == 0 && weekly24plus == 1)
            {
                takechanges = true;
                takecandidate = true;
                needseconds = 324000;
            } else {
                takechanges = true;
                takecandidate = true;
                needseconds = 486000;
            }

        } else {


            // Domestic case: counts only the current and previous week. Two normal rests, or one
            // normal with one reduced, need nothing. One normal alone changes without the
            // candidate. Reduced rests only use the candidate with 0 s, and no rests use it with
            // 86400 s.
            int weeklyNormalPlus = dddReporter.planning_num_weekly_normal_curr + dddReporter.planning_num_weekly_normal_minus_1;
            int weeklyReducedPlus = dddReporter.planning_num_weekly_reduced_curr + dddReporter.planning_num_weekly_reduced_minus_1;

            if ((weeklyNormalPlus >= 2) || (weeklyNormalPlus == 1 && weeklyReducedPlus >= 1))
            {
                takechanges = false;
                takecandidate = false;
                needseconds = 0;
            } else if (weeklyNormalPlus == 1)
            {
                takechanges = true;
                takecandidate = false;
                needseconds = 0;
            } else if (weeklyNormalPlus == 0 && weeklyReducedPlus >= 1)
            {
                takechanges = true;
                takecandidate = true;
                needseconds = 0;
            } else {
                takechanges = true;
                takecandidate = true;
                needseconds = 86400;
            }

        }

        // Capped at 45 h. The 324000 s and 486000 s tiers become 162000 s, so their length label
        // reads 90, like the 162000 s tier.
        if (needseconds > 162000)
            needseconds = 162000;

        weeklyrestcandidate.add(Calendar.SECOND, -needseconds);

        // No change needed. International plans a normal 45 h rest at the 6-day limit. Domestic
        // plans a reduced 24 h rest there and schedules the next regular rest one week after the
        // candidate, or two weeks after when the current week already holds a normal rest.
        if (takechanges == false)
        {
            if (dddReporter.planning_is_international)
            {
                weeklyrestplanned = weeklyrestpotential;
                weeklyresttype = InfoRest.Type.WeeklyNormal;
                weeklyrestlength = 162000;
            } else {
                if (dddReporter.planning_num_weekly_normal_curr == 0) {
                    weeklyrestplannedfuture = (Calendar) weeklyrestcandidate.clone();
                } else {
                    weeklyrestplannedfuture = (Calendar) weeklyrestcandidate.clone();
                    weeklyrestplannedfuture.add(Calendar.SECOND, 604800);
                }
                weeklyrestplannedfuture.add(Calendar.SECOND, 604800);
                weeklyrestplanned = weeklyrestpotential;
                weeklyresttype = InfoRest.Type.WeeklyReduced;
                weeklyrestlength = 86400;
            }
        } else {

            // Whichever comes first, the candidate or the 6-day limit, becomes the plan. The clone
            // keeps weeklyrestcandidate itself unchanged for the comparison below.
            if (weeklyrestcandidate.compareTo(weeklyrestpotential) < 0)
            {
                // Take candidate
                weeklyrestpotential = (Calendar) weeklyrestcandidate.clone();
            }
            weeklyrestplanned = weeklyrestpotential;

            if (takecandidate == true)
            {
                // With the candidate: if the planned start plus 28 h (100800 s) is still before
                // the candidate, a domestic plan gets a 24 h reduced rest now and the regular one
                // at the candidate. Otherwise, and always when international, it is a 45 h normal
                // rest. For example, a plan at Tue 10:00 and a candidate at Sat 23:59 give Wed
                // 14:00, which is earlier, so the rest is reduced.
                Calendar weeklyrestplanned4 = (Calendar) weeklyrestpotential.clone();
                weeklyrestplanned4.add(Calendar.SECOND, 100800);


                if (weeklyrestplanned4.compareTo(weeklyrestcandidate) < 0 && dddReporter.planning_is_international == false)
                {
                    weeklyrestplannedfuture = (Calendar) weeklyrestcandidate.clone();
                    weeklyresttype = InfoRest.Type.WeeklyReduced;
                    weeklyrestlength = 86400;
                } else {
                    weeklyresttype = InfoRest.Type.WeeklyNormal;
                    weeklyrestlength = 162000;
                }
            } else if (dddReporter.planning_is_international)
            {
                // Changes without the candidate. International gets a normal rest at the earlier
                // deadline; domestic gets a reduced rest with the regular one scheduled as in the
                // no-change case.
                weeklyresttype = InfoRest.Type.WeeklyNormal;
                weeklyrestlength = 162000;
            } else {
                if (dddReporter.planning_num_weekly_normal_curr == 0) {
                    weeklyrestplannedfuture = (Calendar) weeklyrestcandidate.clone();
                } else {
                    weeklyrestplannedfuture = (Calendar) weeklyrestcandidate.clone();
                    weeklyrestplannedfuture.add(Calendar.SECOND, 604800);
                }
                weeklyrestplannedfuture.add(Calendar.SECOND, 604800);
                weeklyresttype = InfoRest.Type.WeeklyReduced;
                weeklyrestlength = 86400;
            }
        }

        // A weekly rest due no later than the daily one replaces it: type, time and length are all
        // taken over, and the next-daily-rest section is later hidden because the type is now a
        // weekly one.
        if (weeklyrestplanned.compareTo(dailyrestplanned) <= 0)
        {
            dailyresttype = weeklyresttype;
            dailyrestplanned = weeklyrestplanned;
            dailyrestlength = weeklyrestlength;

        }

        // Length of the rest that has to follow the last event
        int nextrestlength;
        // When the weekly rest comes later but a daily rest started at the reference time would
        // not end before it, the two merge. For example, at 10:00 a 9 h rest ends 19:00; with the
        // weekly rest due 18:00, the weekly deadline moves to the daily one and the weekly length
        // becomes the next rest length.
        if (weeklyrestplanned.compareTo(dailyrestplanned) > 0)
        {
            Calendar dailyrestplanned2 = (Calendar) dddReporter.planning_time_local.clone();
            dailyrestplanned2.add(Calendar.SECOND, dailyrestlength);

            if (weeklyrestplanned.compareTo(dailyrestplanned2) <= 0)
            {
                dailyresttype = weeklyresttype;
                weeklyrestplanned = dailyrestplanned;
                nextrestlength = weeklyrestlength;
            } else {
                nextrestlength = dailyrestlength;
            }
        } else {
            nextrestlength = dailyrestlength;
        }


        // Time at which a rest of nextrestlength, begun at the last event, would be complete.
        // Reaching it means the required rest is done.
        Calendar nearestPlanning = (Calendar) dddReporter.planning_last_event_local.clone();
        nearestPlanning.add(Calendar.SECOND, nextrestlength);


        // 9 h of daily driving by default, 10 h while fewer than two extended driving days are
        // used.
        int free_driving_for_day = 9;
        if (dddReporter.planning_number_extended_dailydriving < 2)
            free_driving_for_day = 10;
        PI.free_driving_for_day_hour = free_driving_for_day;


        // Weekly working allowance in seconds: 48 h per averaged week, minus the four-month sum
        // without the current week, clamped to 0..60 h. For example, 17 weeks × 48 h = 816 h; with
        // a sum of 780 h and 20 h this week, 816 − 760 = 56 h.
        int workingTimeRest4weekSeconds = (dddReporter.planning_num_avg_in_week * 172800) - (dddReporter.planning_workingtime_sum_fourmonth - dddReporter.planning_workingtime_weekly);
        if (workingTimeRest4weekSeconds < 0)
            workingTimeRest4weekSeconds = 0;
        else if (workingTimeRest4weekSeconds > 216000)
            workingTimeRest4weekSeconds = 216000;




        // Defaults: both panels shown and every checked value in white. The branches below only
        // hide panels or mark values in the not-work colour.
        PI.containerDrivingTimeDoNotWorkNow_Visibility = View.VISIBLE;
        PI.containerPossibilitiesCanWork_Visibility = View.VISIBLE;
        PI.textViewValueDailyDrivingTime_TextColor = R.color.SelvebexWhite;
        PI.textViewValueOneWeeklyDrivingTime_TextColor = R.color.SelvebexWhite;
        PI.textViewValueTwoWeeklyDrivingTime_TextColor = R.color.SelvebexWhite;
        PI.textViewValueDailyWorkingTimeIsNight_TextColor = R.color.SelvebexWhite;
        PI.textViewValueWeeklyWorkingTime_TextColor = R.color.SelvebexWhite;







        // Three states by reference time. If the required rest is complete, the state is "start"
        // on tab 0 with both panels hidden. If the daily deadline has passed, it is "stop" on tab
        // 1 with only the do-not-work panel. Otherwise each limit is checked.
        if (dddReporter.planning_time_local.compareTo(nearestPlanning) >= 0)
        {
            PI.containerDrivingTimeDoNotWorkNow_Visibility = View.GONE;
            PI.containerPossibilitiesCanWork_Visibility = View.GONE;

            PI.tabhost_State = "start";
            PI.tabhost_CurrentTab = 0;
        } else if (dddReporter.planning_time_local.compareTo(dailyrestplanned) >= 0)
        {
            PI.containerPossibilitiesCanWork_Visibility = View.GONE;

            PI.tabhost_State = "stop";
            PI.tabhost_CurrentTab = 1;

        } else {

            // Any exceeded limit marks its value and blocks work: daily driving above 9 or 10 h,
            // one week above 56 h, two weeks above 90 h, and night working above 10 h (36000 s)
            // when DAILYWORKINGLIMITBYNIGHTWORK is false. The comparisons are strict, so a value
            // exactly at a limit still allows work.
            boolean doNotWorkNowDrivingTime = false;

            int driving_daily_limit_seconds = free_driving_for_day * 3600;
            if (dddReporter.planning_drivingtime_daily > driving_daily_limit_seconds)
            {
                PI.textViewValueDailyDrivingTime_TextColor = R.color.SelvebexPlanningNotWork;
                doNotWorkNowDrivingTime = true;
            }

            if (dddReporter.planning_drivingtime_one_week > 3600 * 56)
            {
                PI.textViewValueOneWeeklyDrivingTime_TextColor = R.color.SelvebexPlanningNotWork;
                doNotWorkNowDrivingTime = true;
            }


            if (dddReporter.planning_drivingtime_two_week > 3600 * 90)
            {
                PI.textViewValueTwoWeeklyDrivingTime_TextColor = R.color.SelvebexPlanningNotWork;
                doNotWorkNowDrivingTime = true;
            }


            if  (dddReporter.DAILYWORKINGLIMITBYNIGHTWORK == false && dddReporter.planning_isnight)
            {
                if (dddReporter.planning_workingtime_daily > 36000)
                {
                    PI.textViewValueDailyWorkingTimeIsNight_TextColor = R.color.SelvebexPlanningNotWork;
                    doNotWorkNowDrivingTime = true;
                }
            }

            // Weekly working time over the allowance hides the can-work panel even without a
            // driving violation. When no check fails, the do-not-work panel is hidden and the
            // state becomes "work".
            if (dddReporter.planning_workingtime_weekly > workingTimeRest4weekSeconds)
            {
                PI.textViewValueWeeklyWorkingTime_TextColor = R.color.SelvebexPlanningNotWork;
                PI.containerPossibilitiesCanWork_Visibility = View.GONE;
            } else if (doNotWorkNowDrivingTime == false)
            {
                PI.containerDrivingTimeDoNotWorkNow_Visibility = View.GONE;

                PI.tabhost_State = "work";
                PI.tabhost_CurrentTab = 0;
            } else {

                PI.containerPossibilitiesCanWork_Visibility = View.GONE;
            }

            // Every path that hid the can-work panel ends as "stop" on tab 0, unlike the
            // passed-deadline case, which uses tab 1.
            if (PI.containerPossibilitiesCanWork_Visibility == View.GONE)
            {
                PI.tabhost_State = "stop";
                PI.tabhost_CurrentTab = 0;
            }



        }


        // The return date is 28 days after the last stay in the base country. It is shown only
        // when that date is after ToolCalendar.time_mobilitypack_local and the driver is not in
        // the base country now. A null last stay keeps it hidden.
        boolean containerBaseCountryIsVisible = false;
        boolean containerBaseCountryInCountry = dddReporter.planning_is_in_basecountry;
        Calendar containerBaseCountryReturn =  (dddReporter.planning_time_last_basecountry != null) ? (Calendar) dddReporter.planning_time_last_basecountry.clone() : null;
        if (containerBaseCountryReturn != null)
        {
            containerBaseCountryReturn.add(Calendar.DAY_OF_YEAR, 28);
            if (containerBaseCountryReturn.compareTo(ToolCalendar.time_mobilitypack_local) > 0 && containerBaseCountryInCountry == false)
                containerBaseCountryIsVisible = true;
        }


        PI.textViewValueDailyDrivingTime_Text = FormatPrint.HHMM(dddReporter.planning_drivingtime_daily);
        PI.textViewValueOneWeeklyDrivingTime_Text = FormatPrint.HHMM(dddReporter.planning_drivingtime_one_week);
        PI.textViewValueTwoWeeklyDrivingTime_Text = FormatPrint.HHMM(dddReporter.planning_drivingtime_two_week);
        // The header text takes the 9 or 10 h limit as its format argument.
        PI.textViewHeaderDailyDrivingTime_Text = context.getString(R.string.planning_dailydriving,  free_driving_for_day);


        //  EXTENDED DAILY DRIVING
        PI.imageViewExtendedDailyDrivingNumber1_ImageResource = (dddReporter.planning_number_extended_dailydriving >= 2) ? android.R.drawable.star_big_off : android.R.drawable.star_big_on;
        // The two stars show extended days still available: with 0 used both are lit, with 1 only
        // the first, with 2 or more none.
        PI.imageViewExtendedDailyDrivingNumber2_ImageResource = (dddReporter.planning_number_extended_dailydriving >= 1) ? android.R.drawable.star_big_off : android.R.drawable.star_big_on;

        // REDUCED DAILY REST
        PI.imageViewReducedDailyRestNumber1_ImageResource = (dddReporter.planning_number_reduced_dailyrest >= 3) ? android.R.drawable.star_big_off : android.R.drawable.star_big_on;
        // The three reduced-rest stars work the same way: 0 used lights all three, 1 turns off the
        // third, 2 turn off the second and third, and 3 or more turn off all.
        PI.imageViewReducedDailyRestNumber2_ImageResource = (dddReporter.planning_number_reduced_dailyrest >= 2) ? android.R.drawable.star_big_off : android.R.drawable.star_big_on;
        PI.imageViewReducedDailyRestNumber3_ImageResource = (dddReporter.planning_number_reduced_dailyrest >= 1) ? android.R.drawable.star_big_off : android.R.drawable.star_big_on;


        // DAYILY REST
        PI.textViewValueDailyRestBeginBefore_Text = ToolCalendar.ConvertToLocalShortDateHHMM(dailyrestplanned);
        // Exactly one length panel shows for each of the four daily types. If a weekly type
        // replaced the daily one, none of these branches match and the fields stay 0, which is
        // View.VISIBLE, but the whole next-daily-rest section is hidden further down.
        if (dailyresttype.equals(InfoRest.Type.DailyNormal))
        {
            PI.containerDailyRestNormalLength_Visibility = View.VISIBLE;
            PI.containerDailyRestReducedLength_Visibility = View.GONE;
            PI.containerDailyRestSplitLength_Visibility = View.GONE;
            PI.containerDailyRestStaffLength_Visibility = View.GONE;
        }
        if (dailyresttype.equals(InfoRest.Type.DailyReduced))
        {
            PI.containerDailyRestNormalLength_Visibility = View.GONE;
            PI.containerDailyRestReducedLength_Visibility = View.VISIBLE;
            PI.containerDailyRestSplitLength_Visibility = View.GONE;
            PI.containerDailyRestStaffLength_Visibility = View.GONE;
        }
        if (dailyresttype.equals(InfoRest.Type.DailySplit))
        {
            PI.containerDailyRestNormalLength_Visibility = View.GONE;
            PI.containerDailyRestReducedLength_Visibility = View.GONE;
            PI.containerDailyRestSplitLength_Visibility = View.VISIBLE;
            PI.containerDailyRestStaffLength_Visibility = View.GONE;
        }
        if (dailyresttype.equals(InfoRest.Type.DailyStaff))
        {
            PI.containerDailyRestNormalLength_Visibility = View.GONE;
            PI.containerDailyRestReducedLength_Visibility = View.GONE;
            PI.containerDailyRestSplitLength_Visibility = View.GONE;
            PI.containerDailyRestStaffLength_Visibility = View.VISIBLE;
        }

        // WEEKLY REST
        PI.textViewValueWeeklyRestBeginBefore_Text = ToolCalendar.ConvertToLocalShortDateHHMM(weeklyrestplanned);
        PI.containerWeeklyRestNormalLength_Visibility = (weeklyresttype.equals(InfoRest.Type.WeeklyNormal))   ? View.VISIBLE : View.GONE;
        PI.containerWeeklyRestReducedLength_Visibility = (weeklyresttype.equals(InfoRest.Type.WeeklyReduced)) ? View.VISIBLE : View.GONE;
        // Normal weekly length label in hours: 45 plus needseconds when that is 24 h or 45 h,
        // giving 69 or 90. With needseconds of 0 it stays 45.
        PI.textViewValueWeeklyRestNormalLength_Text = "45";
        if (needseconds == 86400)
            PI.textViewValueWeeklyRestNormalLength_Text = "69";
        if (needseconds == 162000)
            PI.textViewValueWeeklyRestNormalLength_Text = "90";

        // INTERNATIONAL WEEKLY REST
        PI.InfoInternational_Visibility = (dddReporter.planning_maybe_international)   ? View.VISIBLE : View.INVISIBLE;


        PI.containerNextDailyRestHeader_Visibility = View.VISIBLE;
        PI.containerNextDailyRestContent_Visibility = View.VISIBLE;

        // Once the next rest is a weekly one, the separate daily rest section is hidden.
        if (dailyresttype.equals(InfoRest.Type.WeeklyReduced) || dailyresttype.equals(InfoRest.Type.WeeklyNormal))
        {
            PI.containerNextDailyRestHeader_Visibility = View.GONE;
            PI.containerNextDailyRestContent_Visibility = View.GONE;
        }






        PI.textViewHeaderNextDailyRest_Text = context.getString(R.string.planning_header_next_daily_rest);
        PI.textViewValueDailyRestBeginBefore_TextColor = R.color.SelvebexWhite;
        // When the reference time reaches the deadline, the header switches from the next rest to
        // this rest and the time turns to the not-work colour. The weekly block below follows the
        // same rule.
        if (dddReporter.planning_time_local.compareTo(dailyrestplanned) >= 0)
        {
            PI.textViewHeaderNextDailyRest_Text = context.getString(R.string.planning_header_this_daily_rest);
            PI.textViewValueDailyRestBeginBefore_TextColor = R.color.SelvebexPlanningNotWork;
        }



        PI.textViewHeaderNextWeeklyRest_Text = context.getString(R.string.planning_header_next_weekly_rest);
        PI.textViewValueWeeklyRestBeginBefore_TextColor = R.color.SelvebexWhite;
        if (dddReporter.planning_time_local.compareTo(weeklyrestplanned) >= 0)
        {
            PI.textViewHeaderNextWeeklyRest_Text = context.getString(R.string.planning_header_this_weekly_rest);
            PI.textViewValueWeeklyRestBeginBefore_TextColor = R.color.SelvebexPlanningNotWork;
        }


        // A future regular weekly rest exists only in the domestic reduced cases. Without one, its
        // section is hidden and its text cleared.
        if (weeklyrestplannedfuture != null)
        {
            PI.containerNextRegularWeeklyRestHeader_Visibility = View.VISIBLE;
            PI.containerNextRegularWeeklyRestContent_Visibility = View.VISIBLE;
            PI.textViewValueRegularWeeklyRestBeginBefore_Text = ToolCalendar.ConvertToLocalShortDateHHMM(weeklyrestplannedfuture);

        } else {
            PI.containerNextRegularWeeklyRestHeader_Visibility = View.GONE;
            PI.containerNextRegularWeeklyRestContent_Visibility = View.GONE;
            PI.textViewValueRegularWeeklyRestBeginBefore_Text = "";
        }
        // Same 45, 69 or 90 label rule as the weekly length above.
        PI.textViewValueRegularWeeklyRestNormalLength_Text = "45";
        if (needseconds == 86400)
            PI.textViewValueRegularWeeklyRestNormalLength_Text = "69";
        if (needseconds == 162000)
            PI.textViewValueRegularWeeklyRestNormalLength_Text = "90";




        PI.containerWeekyWorkingTime_Visibility   = View.VISIBLE;

        // The allowance is formatted once and reused as the format argument of the header text.
        PI.textViewHeaderWeeklyWorkingTimeMax_Text = FormatPrint.HHMM(workingTimeRest4weekSeconds);
        PI.textViewHeaderWeeklyWorkingTime_Text = context.getString(R.string.planning_weeklyworking, PI.textViewHeaderWeeklyWorkingTimeMax_Text );
        PI.textViewValueWeeklyWorkingTime_Text = FormatPrint.HHMM(dddReporter.planning_workingtime_weekly);



        PI.containerFourMonthAvgWorkingTime_Visibility  = View.VISIBLE;
        PI.textViewHeaderFourMonthAvgWorkingTime_Text = context.getString(R.string.planning_fourmonthavgworking, dddReporter.planning_num_avg_in_month);
        PI.textViewValueFourMonthAvgWorkingTime_Text = FormatPrint.HHMM(dddReporter.planning_workingtime_avg_fourmonth);



        // A night driver sees the night working row when DAILYWORKINGLIMITBYNIGHTWORK is false,
        // and a day driver sees the plain daily row. A night driver with that flag set sees
        // neither row.
        PI.containerDailyWorkingTimeIsNight_Visibility = (dddReporter.DAILYWORKINGLIMITBYNIGHTWORK == false && dddReporter.planning_isnight) ? View.VISIBLE : View.GONE;
        PI.textViewValueDailyWorkingTimeIsNight_Text = FormatPrint.HHMM(dddReporter.planning_workingtime_daily);



        PI.containerDailyWorkingTime_Visibility = (dddReporter.planning_isnight) ? View.GONE  : View.VISIBLE;
        PI.textViewValueDailyWorkingTime_Text = FormatPrint.HHMM(dddReporter.planning_workingtime_daily);

        // Start of the possibilities: the last event, from which every possible rest end below is
        // counted.
        PI.textViewValueRestBeginAt_Text = ToolCalendar.ConvertToLocalShortDateHHMM(dddReporter.planning_last_event_local);


        // COMPENSATION
        int compensation_pen_length = 0;
        // Each selected compensation adds its length in seconds to every possibility below. For
        // example, selecting 2 h and 1 h moves all four times 10800 s later.
        if (compensation_1_enable)
            compensation_pen_length += dddReporter.planning_compensation_length_1;
        if (compensation_2_enable)
            compensation_pen_length += dddReporter.planning_compensation_length_2;
        if (compensation_3_enable)
            compensation_pen_length += dddReporter.planning_compensation_length_3;


        // POS 9
        Calendar pos9 = (Calendar) dddReporter.planning_last_event_local.clone();
        Calendar pos11 = (Calendar) dddReporter.planning_last_event_local.clone();
        Calendar pos24 = (Calendar) dddReporter.planning_last_event_local.clone();
        Calendar pos45 = (Calendar) dddReporter.planning_last_event_local.clone();
        // End times for rests of 9, 11, 24 and 45 h begun at the last event. For example, a last
        // event at 20:00 without compensation gives 05:00, 07:00, 20:00 the next day and 17:00 two
        // days later.
        pos9.add(Calendar.SECOND, 32400 + compensation_pen_length);
        pos11.add(Calendar.SECOND, 39600 + compensation_pen_length);
        pos24.add(Calendar.SECOND, 86400 + compensation_pen_length);
        pos45.add(Calendar.SECOND, 162000 + compensation_pen_length);


        PI.textViewValuePossibilities9_Text = ToolCalendar.ConvertToLocalVeryShortDateHHMM(pos9);
        PI.textViewValuePossibilities11_Text = ToolCalendar.ConvertToLocalVeryShortDateHHMM(pos11);
        // The split and staff rows show the same 9 h time as pos9. Only which row is visible
        // differs.
        PI.textViewValuePossibilities9_was3_Text =  ToolCalendar.ConvertToLocalVeryShortDateHHMM(pos9);
        PI.textViewValuePossibilities9_instaff_Text =  ToolCalendar.ConvertToLocalVeryShortDateHHMM(pos9);
        PI.textViewValuePossibilities24_Text =  ToolCalendar.ConvertToLocalVeryShortDateHHMM(pos24);
        PI.textViewValuePossibilities45_Text =  ToolCalendar.ConvertToLocalVeryShortDateHHMM(pos45);



        // A row shows when its rest length covers the required next rest, and each 9 h row shows
        // only for its own daily type. For example, a normal 11 h rest shows 11, 24 and 45; a
        // reduced 24 h weekly rest shows 24 and 45; a 45 h weekly rest shows only 45.
        boolean pos9_enabled = nextrestlength <= 9*3600 && dailyresttype.equals(InfoRest.Type.DailyReduced);
        boolean pos9_was3_enabled =  nextrestlength <= 9*3600 && dailyresttype.equals(InfoRest.Type.DailySplit);
        boolean pos9_instaff_enabled = nextrestlength <= 9*3600 && dailyresttype.equals(InfoRest.Type.DailyStaff);
        boolean pos11_enabled =  nextrestlength <= 11*3600;
        boolean pos24_enabled =  nextrestlength <= 24 * 3600;
        boolean pos45_enabled =  nextrestlength <= 45 * 3600;

        // For split and staff rests the 11 h row is hidden, leaving their own 9 h row together
        // with 24 and 45.
        if (pos9_was3_enabled || pos9_instaff_enabled) {
            pos11_enabled = false;
        }



        PI.containerPossibilities9_Visibility = (pos9_enabled == true) ? View.VISIBLE : View.GONE;
        PI.containerPossibilities11_Visibility = (pos11_enabled == true) ? View.VISIBLE : View.GONE;
        PI.containerPossibilities9_was3_Visibility = (pos9_was3_enabled == true) ? View.VISIBLE : View.GONE;
        PI.containerPossibilities9_instaff_Visibility = (pos9_instaff_enabled == true) ? View.VISIBLE : View.GONE;
        PI.containerPossibilities24_Visibility = (pos24_enabled == true) ? View.VISIBLE : View.GONE;
        PI.containerPossibilities45_Visibility = (pos45_enabled == true) ? View.VISIBLE : View.GONE;


        PI.textViewValuePossibilities9_TextColor = R.color.SelvebexWhite;
        PI.textViewValuePossibilities11_TextColor = R.color.SelvebexWhite;
        PI.textViewValuePossibilities9_was3_TextColor = R.color.SelvebexWhite;
        PI.textViewValuePossibilities9_instaff_TextColor = R.color.SelvebexWhite;
        PI.textViewValuePossibilities24_TextColor = R.color.SelvebexWhite;
        PI.textViewValuePossibilities45_TextColor = R.color.SelvebexWhite;


        // A possibility turns to the can-work colour once the reference time has reached it. The
        // three 9 h rows share pos9.
        if (dddReporter.planning_time_local.compareTo(pos9) >= 0)
            PI.textViewValuePossibilities9_TextColor = R.color.SelvebexPlanningCanWork;
        if (dddReporter.planning_time_local.compareTo(pos11) >= 0)
            PI.textViewValuePossibilities11_TextColor = R.color.SelvebexPlanningCanWork;
        if (dddReporter.planning_time_local.compareTo(pos9) >= 0)
            PI.textViewValuePossibilities9_was3_TextColor = R.color.SelvebexPlanningCanWork;
        if (dddReporter.planning_time_local.compareTo(pos9) >= 0)
            PI.textViewValuePossibilities9_instaff_TextColor = R.color.SelvebexPlanningCanWork;
        if (dddReporter.planning_time_local.compareTo(pos24) >= 0)
            PI.textViewValuePossibilities24_TextColor = R.color.SelvebexPlanningCanWork;
        if (dddReporter.planning_time_local.compareTo(pos45) >= 0)
            PI.textViewValuePossibilities45_TextColor = R.color.SelvebexPlanningCanWork;



        if (dddReporter.planning_compensation_limit_1 != null)
        {
            // Integer division by one day's milliseconds truncates toward zero. So 2 days 23 h
            // ahead gives 2, a limit less than a day ahead gives 0, and a limit passed by more
            // than a day gives a negative count. The same rule applies to the other two limits.
            PI.compensation_1_days = (int) ((dddReporter.planning_compensation_limit_1.getTimeInMillis() - dddReporter.planning_time_local.getTimeInMillis()) / (24L * 3600L * 1000L));
            PI.containerCompensation1_Visibility = View.VISIBLE;
            PI.textViewHeaderCompensation1_Text = context.getString(R.string.planning_compensation_comment, PI.compensation_1_days);
            PI.textViewValueCompensation1_Text = FormatPrint.HHMM(dddReporter.planning_compensation_length_1);
        } else {
            PI.containerCompensation1_Visibility = View.GONE;
            PI.textViewHeaderCompensation1_Text = "";
            PI.textViewValueCompensation1_Text = "";
        }




        if (dddReporter.planning_compensation_limit_2 != null)
        {
            PI.compensation_2_days = (int) ((dddReporter.planning_compensation_limit_2.getTimeInMillis() - dddReporter.planning_time_local.getTimeInMillis()) / (24L * 3600L * 1000L));
            PI.containerCompensation2_Visibility = View.VISIBLE;
            PI.textViewHeaderCompensation2_Text = context.getString(R.string.planning_compensation_comment, PI.compensation_2_days);
            PI.textViewValueCompensation2_Text = FormatPrint.HHMM(dddReporter.planning_compensation_length_2);
        } else {
            PI.containerCompensation2_Visibility = View.GONE;
            PI.textViewHeaderCompensation2_Text = "";
            PI.textViewValueCompensation2_Text = "";
        }


        if (dddReporter.planning_compensation_limit_3 != null)
        {
            PI.compensation_3_days = (int) ((dddReporter.planning_compensation_limit_3.getTimeInMillis() - dddReporter.planning_time_local.getTimeInMillis()) / (24L * 3600L * 1000L));

            PI.containerCompensation3_Visibility = View.VISIBLE;
            PI.textViewHeaderCompensation3_Text = context.getString(R.string.planning_compensation_comment, PI.compensation_3_days);
            PI.textViewValueCompensation3_Text = FormatPrint.HHMM(dddReporter.planning_compensation_length_3);
        } else {
            PI.containerCompensation3_Visibility = View.GONE;
            PI.textViewHeaderCompensation3_Text = "";
            PI.textViewValueCompensation3_Text = "";
        }

        // Visibility of the compensation header and values follows only
        // planning_compensation_limit_1.
        PI.containerCompensationHeader_Visibility  = View.VISIBLE;
        PI.containerCompensationValues_Visibility  = View.VISIBLE;
        if (dddReporter.planning_compensation_limit_1 == null)
        {
            PI.containerCompensationHeader_Visibility  = View.GONE;
            PI.containerCompensationValues_Visibility  = View.GONE;
        }



        // The return date is formatted only when shown; otherwise the text is cleared.
        if (containerBaseCountryIsVisible)
        {
            PI.containerBaseCountryHeader_Visibility = View.VISIBLE;
            PI.containerBaseCountryValue_Visibility = View.VISIBLE;
            PI.textViewValueBaseCountryReturn_Text =  ToolCalendar.ConvertToLocalShortDateHHMM(containerBaseCountryReturn);

        } else {
            PI.containerBaseCountryHeader_Visibility = View.GONE;
            PI.containerBaseCountryValue_Visibility = View.GONE;
            PI.textViewValueBaseCountryReturn_Text = "";
        }


        return PI;

    }


    /**
     * Copies a PlanningInfo onto the cached views. Apart from the error flag and the tab choice,
     * it decides nothing. Colours go through ContextCompat.getColor because PlanningInfo holds
     * resource ids, not colour values. It must run on the UI thread, and its callers are the
     * UI-thread result runnable and the checkbox listener.
     */
    public final void InitViews(PlanningInfo PI, boolean tabhost)
    {
        // An error plan hides the pager and leaves every other view as it was.
        if (PI.ERROR)
        {
            viewPager.setVisibility(View.INVISIBLE);
            return;
        }

        // The tab is selected only on the first display. Recalculations from the checkboxes pass
        // false, so the current page stays.
        if (tabhost)
        {
            TabLayout.Tab tab = tabLayout.getTabAt(PI.tabhost_CurrentTab);
            if (tab != null) {
                tab.select();
            }
        }

        containerDrivingTimeDoNotWorkNow.setVisibility(PI.containerDrivingTimeDoNotWorkNow_Visibility);
        containerPossibilitiesCanWork.setVisibility(PI.containerPossibilitiesCanWork_Visibility);

        textViewValueDailyDrivingTime.setTextColor( ContextCompat.getColor(this, PI.textViewValueDailyDrivingTime_TextColor));
        textViewValueOneWeeklyDrivingTime.setTextColor( ContextCompat.getColor(this, PI.textViewValueOneWeeklyDrivingTime_TextColor));
        textViewValueTwoWeeklyDrivingTime.setTextColor( ContextCompat.getColor(this, PI.textViewValueTwoWeeklyDrivingTime_TextColor));
        textViewValueDailyWorkingTimeIsNight.setTextColor( ContextCompat.getColor(this, PI.textViewValueDailyWorkingTimeIsNight_TextColor));
        textViewValueWeeklyWorkingTime.setTextColor( ContextCompat.getColor(this, PI.textViewValueWeeklyWorkingTime_TextColor));

        textViewValueDailyDrivingTime.setText(PI.textViewValueDailyDrivingTime_Text);
        textViewValueOneWeeklyDrivingTime.setText(PI.textViewValueOneWeeklyDrivingTime_Text);
        textViewValueTwoWeeklyDrivingTime.setText(PI.textViewValueTwoWeeklyDrivingTime_Text);
        textViewHeaderDailyDrivingTime.setText(PI.textViewHeaderDailyDrivingTime_Text);


        imageViewExtendedDailyDrivingNumber1.setImageResource(PI.imageViewExtendedDailyDrivingNumber1_ImageResource);
        imageViewExtendedDailyDrivingNumber2.setImageResource(PI.imageViewExtendedDailyDrivingNumber2_ImageResource);

        imageViewReducedDailyRestNumber1.setImageResource(PI.imageViewReducedDailyRestNumber1_ImageResource);
        imageViewReducedDailyRestNumber2.setImageResource(PI.imageViewReducedDailyRestNumber2_ImageResource);
        imageViewReducedDailyRestNumber3.setImageResource(PI.imageViewReducedDailyRestNumber3_ImageResource);

        textViewValueDailyRestBeginBefore.setText(PI.textViewValueDailyRestBeginBefore_Text);
        containerDailyRestNormalLength.setVisibility(PI.containerDailyRestNormalLength_Visibility);
        containerDailyRestReducedLength.setVisibility(PI.containerDailyRestReducedLength_Visibility);
        containerDailyRestSplitLength.setVisibility(PI.containerDailyRestSplitLength_Visibility);
        containerDailyRestStaffLength.setVisibility(PI.containerDailyRestStaffLength_Visibility);

        textViewValueWeeklyRestBeginBefore.setText(PI.textViewValueWeeklyRestBeginBefore_Text);
        containerWeeklyRestNormalLength.setVisibility(PI.containerWeeklyRestNormalLength_Visibility);
        containerWeeklyRestReducedLength.setVisibility(PI.containerWeeklyRestReducedLength_Visibility);
        textViewValueWeeklyRestNormalLength.setText(PI.textViewValueWeeklyRestNormalLength_Text);

        containerNextDailyRestHeader.setVisibility(PI.containerNextDailyRestHeader_Visibility);
        containerNextDailyRestContent.setVisibility(PI.containerNextDailyRestContent_Visibility);

        // The daily and weekly deadline colours switch to the not-work colour once the deadline is
        // reached.
        textViewValueDailyRestBeginBefore.setTextColor(ContextCompat.getColor(this, PI.textViewValueDailyRestBeginBefore_TextColor));
        textViewHeaderNextDailyRest.setText(PI.textViewHeaderNextDailyRest_Text);

        textViewValueWeeklyRestBeginBefore.setTextColor(ContextCompat.getColor(this, PI.textViewValueWeeklyRestBeginBefore_TextColor));
        textViewHeaderNextWeeklyRest.setText(PI.textViewHeaderNextWeeklyRest_Text);

        imageViewInfoInternational.setVisibility(PI.InfoInternational_Visibility);


        containerNextRegularWeeklyRestHeader.setVisibility(PI.containerNextRegularWeeklyRestHeader_Visibility);
        containerNextRegularWeeklyRestContent.setVisibility(PI.containerNextRegularWeeklyRestContent_Visibility);

        textViewValueRegularWeeklyRestBeginBefore.setText(PI.textViewValueRegularWeeklyRestBeginBefore_Text);
        textViewValueRegularWeeklyRestNormalLength.setText(PI.textViewValueRegularWeeklyRestNormalLength_Text);


        containerWeekyWorkingTime.setVisibility(PI.containerWeekyWorkingTime_Visibility);
        textViewHeaderWeeklyWorkingTime.setText(PI.textViewHeaderWeeklyWorkingTime_Text);
        textViewValueWeeklyWorkingTime.setText(PI.textViewValueWeeklyWorkingTime_Text);


        containerFourMonthAvgWorkingTime.setVisibility(PI.containerFourMonthAvgWorkingTime_Visibility );
        textViewHeaderFourMonthAvgWorkingTime.setText(PI.textViewHeaderFourMonthAvgWorkingTime_Text);
        textViewValueFourMonthAvgWorkingTime.setText(PI.textViewValueFourMonthAvgWorkingTime_Text);


        containerDailyWorkingTimeIsNight.setVisibility(PI.containerDailyWorkingTimeIsNight_Visibility );
        textViewValueDailyWorkingTimeIsNight.setText(PI.textViewValueDailyWorkingTimeIsNight_Text);

        containerDailyWorkingTime.setVisibility(PI.containerDailyWorkingTime_Visibility );
        textViewValueDailyWorkingTime.setText(PI.textViewValueDailyWorkingTime_Text);

        textViewValueRestBeginAt.setText( PI.textViewValueRestBeginAt_Text );


        textViewValuePossibilities9.setText( PI.textViewValuePossibilities9_Text);
        textViewValuePossibilities11.setText( PI.textViewValuePossibilities11_Text);
        textViewValuePossibilities9_was3.setText( PI.textViewValuePossibilities9_was3_Text);
        textViewValuePossibilities9_instaff.setText( PI.textViewValuePossibilities9_instaff_Text);
        textViewValuePossibilities24.setText( PI.textViewValuePossibilities24_Text);
        textViewValuePossibilities45.setText( PI.textViewValuePossibilities45_Text);

        textViewValuePossibilities9.setTextColor     ( ContextCompat.getColor(this,     PI.textViewValuePossibilities9_TextColor));
        textViewValuePossibilities11.setTextColor    ( ContextCompat.getColor(this,  PI.textViewValuePossibilities11_TextColor));
        textViewValuePossibilities9_was3.setTextColor( ContextCompat.getColor(this, PI.textViewValuePossibilities9_was3_TextColor));
        textViewValuePossibilities9_instaff.setTextColor(ContextCompat.getColor(this, PI.textViewValuePossibilities9_instaff_TextColor));
        textViewValuePossibilities24.setTextColor    ( ContextCompat.getColor(this, PI.textViewValuePossibilities24_TextColor));
        textViewValuePossibilities45.setTextColor    ( ContextCompat.getColor(this, PI.textViewValuePossibilities45_TextColor));

        containerPossibilities9.setVisibility(PI.containerPossibilities9_Visibility);
        containerPossibilities11.setVisibility(PI.containerPossibilities11_Visibility);
        containerPossibilities9_was3.setVisibility(PI.containerPossibilities9_was3_Visibility);
        containerPossibilities9_instaff.setVisibility(PI.containerPossibilities9_instaff_Visibility);
        containerPossibilities24.setVisibility(PI.containerPossibilities24_Visibility);
        containerPossibilities45.setVisibility(PI.containerPossibilities45_Visibility);


        containerCompensation1.setVisibility(PI.containerCompensation1_Visibility);
        textViewHeaderCompensation1.setText(PI.textViewHeaderCompensation1_Text);
        // The prefix is added even when the container is hidden and the text is empty.
        textViewValueCompensation1.setText("\u0394T=" + PI.textViewValueCompensation1_Text);

        containerCompensation2.setVisibility(PI.containerCompensation2_Visibility);
        textViewHeaderCompensation2.setText(PI.textViewHeaderCompensation2_Text);
        textViewValueCompensation2.setText("\u0394T=" + PI.textViewValueCompensation2_Text);

        containerCompensation3.setVisibility(PI.containerCompensation3_Visibility);
        textViewHeaderCompensation3.setText(PI.textViewHeaderCompensation3_Text);
        textViewValueCompensation3.setText("\u0394T=" + PI.textViewValueCompensation3_Text);

        containerCompensationHeader.setVisibility(PI.containerCompensationHeader_Visibility);
        containerCompensationValues.setVisibility(PI.containerCompensationValues_Visibility);

        containerBaseCountryHeader.setVisibility( PI.containerBaseCountryHeader_Visibility);
        containerBaseCountryValue.setVisibility( PI.containerBaseCountryValue_Visibility);
        textViewValueBaseCountryReturn.setText(PI.textViewValueBaseCountryReturn_Text);
    }

    /**
     * Rebuilt by invalidateOptionsMenu after each run. The details item is hidden while
     * GLOBALOBJECTS.errorcode is non-zero.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.planningmenu, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);


        if (GLOBALOBJECTS.errorcode != 0)
        {
            menu.findItem(R.id.action_menu_details).setVisible(false);
        }


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Details open only when no run is in progress.
        int id = item.getItemId();


        // PROCESSING
        if (GLOBALVALUES.Processing == false && id == R.id.action_menu_details) {

            // The stored choice maps to a day span. Any string other than the four known values
            // keeps nDay28.
            String menuFineDays = Datasets.getCheckedActionMenuFineDays("28");
            GLOBALVALUES.nDays nDays = GLOBALVALUES.nDays.nDay28;

            if (menuFineDays.equals("7"))
                nDays = GLOBALVALUES.nDays.nDay7;

            if (menuFineDays.equals("28"))
                nDays = GLOBALVALUES.nDays.nDay28;

            if (menuFineDays.equals("56"))
                nDays = GLOBALVALUES.nDays.nDay56;

            if (menuFineDays.equals("Year"))
                nDays = GLOBALVALUES.nDays.nYear;

            SelvebexDialogDetails.Show(this, rowid, nDays);

        }


        // Always handed to the superclass, so the return value does not show whether details
        // opened.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume()
    {
        // The title is set before super.onResume.
        Selvebex.setActivitiTitle(this);
        super.onResume();

        // Closes the screen when no run is active and no reporter is held, such as after an
        // exception before a reporter was stored. During the first run Processing is still true,
        // so it stays open.
        if (GLOBALVALUES.Processing == false && GLOBALOBJECTS.get_dddReporter() == null)
            finish();


    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the row and the offset are saved. The processed data comes back through
        // GLOBALOBJECTS on recreation.
        outState.putLong("EXTRA_ROWID", rowid);
        outState.putLong("EXTRA_TIMEMACHINE", TIMEMACHINE);

    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Only the incoming uiMode survives. Every other setting is replaced by the base context's
        // current configuration, which came through attachBaseContext.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }


}
