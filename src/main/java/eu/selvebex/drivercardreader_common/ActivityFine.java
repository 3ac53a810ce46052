/*
 * Shows the fines found on a tachograph card read, filtered by time window and severity. onCreate
 * loads the read's database row and starts a worker thread that converts, expands, limits and
 * reports on the card data. It stores the converter, reporter and result code in GLOBALOBJECTS,
 * then returns to the UI thread to show either the fine list or an error. The window and severity
 * choices live in static fields, so they survive across instances and are also saved to the
 * Bundle. InitAdapter rebuilds the list from the stored reporter whenever a menu choice or
 * onResume changes what should be shown. GLOBALVALUES.Processing is true while the worker runs,
 * and the menu handlers and onResume check it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuCompat;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddExpander;
import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverEvent;
import eu.selvebex.drivercardreader_common.userreport.InfoFine;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Depends on GLOBALOBJECTS holding the converter and reporter for the card read whose database row
 * is rowid; InitAdapter only reads them and never builds them.
 */
public class ActivityFine extends AppCompatActivity 
{
	/**
	 * Database row of the card read, taken from the intent on a fresh start and from the Bundle
	 * after recreation.
	 */
	public long rowid;
	public Calendar time_read_utc = null;
	public Calendar time_read_local = null;
	/**
	 * Lower bound of the shown window; also passed to the period dialog by MyCallback, so it must
	 * be set by InitAdapter before an export is requested.
	 */
	public Calendar time_limit_local = null;
	public LinearLayout containerOptionViewFineValid;
	public TextView textViewValidHeader;
	public TextView textViewEmpty;
	public LinearLayout containerFine;
	public ListView listViewFine;
	/**
	 * Holds the InfoFine objects kept by the last InitAdapter run; it is the same list handed to
	 * the adapter and to the export dialog.
	 */
	public ArrayList list = null;
	/**
	 * Static, so a window or star choice outlives this instance; onCreate overwrites it from the
	 * Bundle or from Datasets.
	 */
	public static  GLOBALVALUES.nDays nDAYS = GLOBALVALUES.nDays.nDay28;
	/**
	 * Severity filters toggled from the menu: bSTAR0 covers OTHER-law fines and the special MI
	 * types, while bSTAR1 to bSTAR4 cover the None/MI, SI, VSI and MSI levels. They are not
	 * written to Datasets.
	 */
	public static boolean bSTAR0 = true;
	public static boolean bSTAR1 = true;
	public static boolean bSTAR2 = true;
	public static boolean bSTAR3 = true;
	public static boolean bSTAR4 = true;
	public String NameOf7Period = "";
	public String NameOf28Period = "";
	public String NameOf56Period = "";
	public String NameOfYearPeriod = "";
	
	/**
	 * Rebuilds the fine list for the current window and filters, then updates the empty-message
	 * text. It must run on the UI thread because it touches views.
	 */
	private void InitAdapter ()
	{
		list = new ArrayList();
		
		// Any exception, such as a null reporter or an empty event list making get(0) throw,
		// leaves the list empty or partly filled, and the empty message is then shown.
		try
		{
			DddReporter dddReporter = GLOBALOBJECTS.get_dddReporter();
			
			// The limit is the local read date at midnight minus getDays. For example, nDay7 gives
			// 8, so the limit is midnight eight days before the read day.
			time_limit_local = ToolCalendar.ConvertToLocal(dddReporter.time_read_utc);
			ToolCalendar.TruncToDate(time_limit_local);
			time_limit_local.add(Calendar.DAY_OF_YEAR, -getDays(nDAYS) );

			Calendar first_timeevent = ToolCalendar.ConvertToLocal(((InfoDriverEvent) dddReporter.listInfoDriverEvent.get(0)).time_begin_utc);
			// The limit is never earlier than the first recorded event. This matters mostly for
			// nYear's 1000 days.
			if(time_limit_local.compareTo(first_timeevent)<0)
				time_limit_local = (Calendar)first_timeevent.clone();
		
			for(InfoFine infofine: (ArrayList<InfoFine>) dddReporter.listInfoFine)
			{
				// A fine is kept only if it ends strictly after the limit; one ending exactly at
				// the limit is dropped.
				if( infofine.time_end_local.compareTo(time_limit_local)>0 ) 
				{
					// MI-level fines of these five types are grouped with OTHER-law fines under
					// the zero-star filter instead of the one-star filter.
					boolean miSPECIAL = (infofine.level.equals(InfoFine.Level.MI)  && (  (infofine.type.equals(InfoFine.Type.WeekWorking_48)) || (infofine.type.equals(InfoFine.Type.WeekWorking_60)) || (infofine.type.equals(InfoFine.Type.Working_IsNight_10)) || (infofine.type.equals(InfoFine.Type.ContinuousWorking_6)) || (infofine.type.equals(InfoFine.Type.ContinuousWorking_9)) )  );
					
					if(		(infofine.law.equals(InfoFine.Law.OTHER))
										||
							(miSPECIAL)
					)
					{
						// Every kept fine must also pass the per-type switch from Datasets, which
						// ActivitySettingsFine is opened to change.
						if( bSTAR0 && Datasets.getCheckedActionMenuFineLawDetail(infofine.type))
							list.add(infofine);
					}
					else
					{
						// The && bindings make this four alternatives: a None or MI level with
						// bSTAR1, SI with bSTAR2, VSI with bSTAR3, or MSI with bSTAR4.
						if(		
								(	(infofine.level.equals(InfoFine.Level.None))				||	(infofine.level.equals(InfoFine.Level.MI))			)&&	bSTAR1
								||	((infofine.level.equals(InfoFine.Level.SI))&&	bSTAR2	)
								||	((infofine.level.equals(InfoFine.Level.VSI))&&	bSTAR3	)
								||	((infofine.level.equals(InfoFine.Level.MSI))&&	bSTAR4	)
						)
						{
							if( Datasets.getCheckedActionMenuFineLawDetail(infofine.type))
								list.add(infofine);
						}
					}
				}
			}
			
		}
		catch(Exception ex)
		{
		}
		
		textViewEmpty.setVisibility(list.size()>0?View.GONE:View.VISIBLE);
		
		// Only one of these matches, so the message names the period currently selected.
		if(nDAYS.equals(GLOBALVALUES.nDays.nDay7))
			textViewEmpty.setText(getString(R.string.fine_is_empty).concat("\n(" + NameOf7Period + ")"));
		if(nDAYS.equals(GLOBALVALUES.nDays.nDay28))
			textViewEmpty.setText(getString(R.string.fine_is_empty).concat("\n(" + NameOf28Period + ")"));
		if(nDAYS.equals(GLOBALVALUES.nDays.nDay56))
			textViewEmpty.setText(getString(R.string.fine_is_empty).concat("\n(" + NameOf56Period + ")"));
		if(nDAYS.equals(GLOBALVALUES.nDays.nYear))
			textViewEmpty.setText(getString(R.string.fine_is_empty).concat("\n(" + NameOfYearPeriod + ")"));
		
		ActivityFineAdapter activityFineAdapter = new ActivityFineAdapter(this, list, nDAYS);
		listViewFine.setAdapter(activityFineAdapter);
	}
		
	/**
	 * Maps a window choice to the number of days subtracted from the read date's midnight in
	 * InitAdapter. The default of 0 puts the limit at the start of the read day.
	 */
	public static int getDays(  GLOBALVALUES.nDays nDAYS)
	{
		switch(nDAYS)
		{
		case nDay28:	return 29;	
		case nDay56:	return 57;	
		case nDay7:		return 8;	
		case nYear:		return 1000;	
		default:		return 0;
		}
	}
	
	/**
	 * Keeps only the night-mode bits of the requested override and replaces everything else with
	 * the base context's configuration, so the locale set in attachBaseContext is not overridden.
	 */
	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration)
	{
	    if (overrideConfiguration != null) {
	        int uiMode = overrideConfiguration.uiMode;
	        overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
	        overrideConfiguration.uiMode = uiMode;
	    }
	    super.applyOverrideConfiguration(overrideConfiguration);
	}
	
	@Override
    public void attachBaseContext(Context base) {
        // Wraps the base context so string resources resolve in the language chosen through
        // LocaleManager.
        super.attachBaseContext(LocaleManager.setLanguage(base));
    }

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fine);

        containerOptionViewFineValid = (LinearLayout)findViewById(R.id.ContainerOptionViewFineValid);
        textViewValidHeader = (TextView)findViewById(R.id.TextViewValidHeader);
        containerFine = (LinearLayout)findViewById(R.id.ContainerFine);

        listViewFine = (ListView)findViewById(R.id.ListViewFine);
        textViewEmpty =  (TextView)findViewById(R.id.TextViewEmptyFine);
        
        final LinearLayout containerProgress = (LinearLayout)findViewById(R.id.ContainerProgress);
    	final ImageView imageViewState = (ImageView)findViewById(R.id.imageViewState);

        // After recreation, the saved row, window and stars are restored, and the global converter
        // and reporter are left as they are, so a running or finished calculation is reused.
        if (savedInstanceState != null) 
        {
        	rowid = savedInstanceState.getLong("EXTRA_ROWID", 0);
			nDAYS = (GLOBALVALUES.nDays) ToolBundle.SafeGetSerializable(savedInstanceState, "EXTRA_NDAYS", GLOBALVALUES.nDays.class);
			
			bSTAR0 = savedInstanceState.getBoolean("STAR0");
			bSTAR1 = savedInstanceState.getBoolean("STAR1");
			bSTAR2 = savedInstanceState.getBoolean("STAR2");
			bSTAR3 = savedInstanceState.getBoolean("STAR3");
			bSTAR4 = savedInstanceState.getBoolean("STAR4");
        } 
        else
        {
        	rowid = getIntent().getLongExtra("EXTRA_ROWID", 0);

            // A fresh start clears the globals, so the worker below must build a new converter and
            // reporter for this row.
            GLOBALOBJECTS.set_infoddd(null);
            GLOBALOBJECTS.set_dddConverter(null);
            GLOBALOBJECTS.set_dddReporter(null); 
            
            // "28" is the fallback when no window has been stored; an unrecognised value leaves
            // nDAYS at its current static value.
            String checked = Datasets.getCheckedActionMenuFineDays("28");
            
            if (checked.equals("7"))
   				 nDAYS = GLOBALVALUES.nDays.nDay7;	
   			if (checked.equals("28"))
   				 nDAYS = GLOBALVALUES.nDays.nDay28;
   			if (checked.equals("56"))
   				nDAYS = GLOBALVALUES.nDays.nDay56;
   			if (checked.equals("Year"))
   				nDAYS = GLOBALVALUES.nDays.nYear;
        }
        
        
        NameOf7Period = getString(R.string.action_menu_7_day);
        NameOf28Period = getString(R.string.action_menu_28_day);
        NameOf56Period = getString(R.string.action_menu_56_day);
        NameOfYearPeriod = getString(R.string.action_menu_all_day);
        
        
        
        // Tapping the empty message opens the toolbar's overflow menu, giving access to the
        // filters. A failure to find the toolbar is ignored.
        textViewEmpty.setOnClickListener
        (
        	new View.OnClickListener() 
            {
				public void onClick(View v) 
				{
					try
					{
                    	View topview = ActivityFine.this.getWindow().getDecorView().findViewById(R.id.action_bar);
                    	if ( topview instanceof  Toolbar   )	((Toolbar)topview).showOverflowMenu();
					}
                	catch(Exception ex){}
    	 
				}
            }
        );
        
        // Must run before Database.sqlite is used below.
        MyLog.createStaticInstance(this);
        Database.createStaticInstance(this);
        
        SelvebexServer.SendLog(this, "ActivityFine", "onCreate");
        
        final Database.InfoDDD infoddd = Database.sqlite.getInfoDDD(rowid);

        final Calendar created = Database.getUtcCalendarCreated(infoddd);
        final String screated = Database.getPhoneLocalStringCreated(infoddd, true);
        
        time_read_utc = Database.getUtcCalendarCreated(infoddd);
		time_read_local = ToolCalendar.ConvertToLocal(time_read_utc);

        
	    final SelvebexToolProgressBar pbl = new SelvebexToolProgressBar(this, imageViewState, false);

		// Runs off the UI thread. It shows the progress view, builds or reuses the report under
		// the class lock, and then posts the result back to the UI thread.
		Runnable runnableCreateInfoDDD = new Runnable()
		{
			public void run()
			{
				
				runOnUiThread ( new Runnable(){public void run()
				{
					containerOptionViewFineValid.setVisibility(View.GONE);
					containerFine.setVisibility(View.GONE);
					containerProgress.setVisibility(View.VISIBLE);
					
					pbl.Start();
				}});
				
				// One calculation at a time: a later worker waits for it and then keeps its result.
				synchronized (ActivityFine.class)
				{
				
				DddConverter dddConverter = GLOBALOBJECTS.get_dddConverter();
		
			
				if(dddConverter==null)
				{
					// Preset to a failure. After Process overwrites errorcode, any code other than
					// 0, -1000 or -2000 keeps this generic message.
					GLOBALOBJECTS.errorcode = 1;
					GLOBALOBJECTS.errormessage = "UNKNOWN ERROR";
					
					GLOBALOBJECTS.set_infoddd(infoddd);
					
					dddConverter = new DddConverter(infoddd.ddd);
			        
			        // The converter also receives the holiday and activity lists stored for the
			        // same card, and a flag for whether this read is the card's latest.
			        dddConverter.Process(Database.sqlite.getListInfoHOLIDAY(infoddd.cardid), Database.sqlite.getListInfoACTIVITY(infoddd.cardid), Database.sqlite.isLatest(infoddd));
			    	//DDD EXPANDER 
			        DddExpander.Process(Database.sqlite, dddConverter, infoddd);
			    	//DDD LIMITER
			  		DddExpander.Limiter(dddConverter);
			  		
			  		GLOBALOBJECTS.set_dddConverter(dddConverter);
			  		// Clears the old reporter so that a reporter from an earlier read is never
			  		// paired with the new converter while this one is being built.
			  		GLOBALOBJECTS.set_dddReporter(null); 
			  		
			  		DddReporter dddReporter = new DddReporter(dddConverter.DriverEventList, dddConverter.PlaceList, dddConverter.HolidayList, created);
			  		// The progress bar is passed so the reporter can update it. The return value
			  		// becomes the result code that drives the UI branch below.
			  		GLOBALOBJECTS.errorcode = dddReporter.Process(pbl, DddReporter.flgOnlyDailySeparation.FALSE, DddReporter.flgDoPlanning.FALSE);  		
				  	GLOBALOBJECTS.set_dddReporter(dddReporter);
				  	
				  	if(GLOBALOBJECTS.errorcode ==0)
				  		GLOBALOBJECTS.errormessage = "";
				  	
				  	if(GLOBALOBJECTS.errorcode ==-1000)
				  		GLOBALOBJECTS.errormessage = "EMPTY CARD!";
				  	
				  	if(GLOBALOBJECTS.errorcode ==-2000)
				  		GLOBALOBJECTS.errormessage = "NO 45H LENGTH REST FOR TO START CALCULATION!";
				  	
				}
				else
				{
					// An existing converter means its calculation already stored the result
					// code and message, so they are kept.
				}
				}
				
				
				runOnUiThread ( new Runnable(){public void run()
				{
					pbl.Stop();
					
					containerFine.setVisibility(View.VISIBLE);
					containerProgress.setVisibility(View.GONE);
					
					// Each visible part of the screen depends on this code. On success the list is
					// built, and on failure the error text replaces it.
					if(GLOBALOBJECTS.errorcode ==0)
					{
						Calendar current = ToolCalendar.getCalendarUtc();
						// The validity header appears only once the read is at least 15 minutes
						// old. For example, with created at 10:00 UTC, at 10:10 the check compares
						// 09:55 and hides it, while at 10:20 it compares 10:05 and shows it.
						current.add(Calendar.MINUTE, -15);

						containerOptionViewFineValid.setVisibility(current.compareTo(created)>=0?View.VISIBLE:View.GONE);
			        	textViewValidHeader.setText(getString(R.string.valid_header).concat(" " +  screated ));
			        	
			        	InitAdapter();
					}
					else
					{
						SelvebexToast.ShowError(ActivityFine.this, GLOBALOBJECTS.errormessage);
						SelvebexServer.SendLog(ActivityFine.this, "ActivityFine", "exception");
						containerOptionViewFineValid.setVisibility(View.GONE);
						textViewEmpty.setVisibility(View.VISIBLE);
						textViewEmpty.setText(GLOBALOBJECTS.errormessage);
					}
			        
			        // Clearing the flag and invalidating the menu makes onCreateOptionsMenu run
			        // again, which then shows the export item and applies the error hiding.
			        GLOBALVALUES.Processing = false;
			        
			        invalidateOptionsMenu();
				  	
				}});
				
			}
		};
		
		
		// Set before the thread starts, so menu actions and onResume see processing in progress
		// even before the worker's first step.
		GLOBALVALUES.Processing = true;

	    ThreadGroup tcg = new ThreadGroup("tgDddConverter");
	    Thread t = new Thread(tcg, runnableCreateInfoDDD, "tDddConverter");  
	    t.start();
    }

  
	

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.finemenu, menu);
        
        MenuCompat.setGroupDividerEnabled(menu, true);
        try
        {
        	 // Makes icons show in the overflow menu. If this fails, the star items get text
        	 // titles from the string resources.
        	 if (menu instanceof MenuBuilder)
             	((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        catch(Exception ex)
        {
        	menu.findItem(R.id.action_menu_fine_0_star).setTitle(R.string.action_menu_fine_0_star);
        	menu.findItem(R.id.action_menu_fine_1_star).setTitle(R.string.action_menu_fine_1_star);
        	menu.findItem(R.id.action_menu_fine_2_star).setTitle(R.string.action_menu_fine_2_star);
        	menu.findItem(R.id.action_menu_fine_3_star).setTitle(R.string.action_menu_fine_3_star);
        	menu.findItem(R.id.action_menu_fine_4_star).setTitle(R.string.action_menu_fine_4_star);
        }
        
        if ( nDAYS.equals(GLOBALVALUES.nDays.nDay7) )				menu.findItem(R.id.action_menu_fine_7day).setChecked(true);
        if ( nDAYS.equals(GLOBALVALUES.nDays.nDay28) )				menu.findItem(R.id.action_menu_fine_28day).setChecked(true);
        if ( nDAYS.equals(GLOBALVALUES.nDays.nDay56) )			    menu.findItem(R.id.action_menu_fine_56day).setChecked(true);
        if ( nDAYS.equals(GLOBALVALUES.nDays.nYear) )			    menu.findItem(R.id.action_menu_fine_year).setChecked(true);

        menu.findItem(R.id.action_menu_fine_0_star).setChecked(bSTAR0);
        menu.findItem(R.id.action_menu_fine_1_star).setChecked(bSTAR1);
        menu.findItem(R.id.action_menu_fine_2_star).setChecked(bSTAR2);
        menu.findItem(R.id.action_menu_fine_3_star).setChecked(bSTAR3);
        menu.findItem(R.id.action_menu_fine_4_star).setChecked(bSTAR4);
        
        
        // On a failed calculation, every period, star, detail and type entry is hidden, because
        // there is no report to filter.
        if(GLOBALOBJECTS.errorcode!=0)
			{
        		menu.findItem(R.id.action_menu_details).setVisible(false);
				menu.findItem(R.id.action_menu_fine_7day).setVisible(false);
				menu.findItem(R.id.action_menu_fine_28day).setVisible(false);
				menu.findItem(R.id.action_menu_fine_56day).setVisible(false);
				menu.findItem(R.id.action_menu_fine_year).setVisible(false);
		        menu.findItem(R.id.action_menu_fine_0_star).setVisible(false);
		        menu.findItem(R.id.action_menu_fine_1_star).setVisible(false);
		        menu.findItem(R.id.action_menu_fine_2_star).setVisible(false);
		        menu.findItem(R.id.action_menu_fine_3_star).setVisible(false);
		        menu.findItem(R.id.action_menu_fine_4_star).setVisible(false);
		        menu.findItem(R.id.action_menu_fine_type).setVisible(false);
			}
        menu.findItem(R.id.action_menu_pdf).setVisible(!GLOBALVALUES.Processing);

        return true;
    }
	
@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Handle item selection
        int id = item.getItemId();
        
        // While the worker runs, every item is ignored, because InitAdapter would read a reporter
        // that is not finished yet.
        if(!GLOBALVALUES.Processing )
        {
	        if (id == R.id.action_menu_details) 
	        {
	        	SelvebexDialogDetails.Show(this, rowid, nDAYS);
	        }
	        
	        if (id == R.id.action_menu_pdf) 
	        {
	        	SelvebexDialogPdfOrExcel.Show(this, new Handler(Looper.getMainLooper(), new MyCallback()), true, false, false);
	        }
	        
	        // Period choices are stored in Datasets, so the next fresh start of this screen uses
	        // the same window.
	        if (id == R.id.action_menu_fine_7day) 
	        {
	        	item.setChecked(true);
	        	nDAYS = GLOBALVALUES.nDays.nDay7;	
    			Datasets.setCheckedActionMenuFineDays("7");
    			InitAdapter();
	        }
	        if (id == R.id.action_menu_fine_28day) 
	        {
	        	item.setChecked(true);
	        	nDAYS = GLOBALVALUES.nDays.nDay28;
	        	Datasets.setCheckedActionMenuFineDays("28");
	        	InitAdapter();
	        }
	        if (id == R.id.action_menu_fine_56day) 
	        {
	        	item.setChecked(true);
	        	nDAYS = GLOBALVALUES.nDays.nDay56;
	        	Datasets.setCheckedActionMenuFineDays("56");
	        	InitAdapter();
	        }
	        if (id == R.id.action_menu_fine_year) 
	        {
	        	item.setChecked(true);
	        	nDAYS = GLOBALVALUES.nDays.nYear;
	        	Datasets.setCheckedActionMenuFineDays("Year");
	        	InitAdapter();
	        }
	        
	        if (id == R.id.action_menu_fine_4_star) 
	        {
	        	// Star items behave as checkboxes: each tap flips the check and the matching
	        	// static flag, then refreshes the list.
	        	item.setChecked( !item.isChecked()  );
	        	 bSTAR4 = item.isChecked();
	        	InitAdapter();
	        }
	        if (id == R.id.action_menu_fine_3_star) 
	        {
	        	item.setChecked( !item.isChecked()  );
	        	 bSTAR3 = item.isChecked();
	        	InitAdapter();
	        }
	        
	        if (id == R.id.action_menu_fine_2_star) 
	        {
	        	item.setChecked( !item.isChecked()  );
	        	bSTAR2 = item.isChecked();
	        	InitAdapter();
	        }
	        if (id == R.id.action_menu_fine_1_star) 
	        {
	        	item.setChecked( !item.isChecked()  );
	        	bSTAR1 = item.isChecked();
	        	InitAdapter();
	        }
	        if (id == R.id.action_menu_fine_0_star) 
	        {           
	        	item.setChecked( !item.isChecked()  );
	        	bSTAR0 = item.isChecked();
	        	InitAdapter();
	        }
	        if (id == R.id.action_menu_fine_type) 
	        {
	            // On return, onResume calls InitAdapter, so changed per-type switches take effect
	            // without recalculation.
	            Intent intent = new Intent(this, ActivitySettingsFine.class);
	            startActivity(intent);
	        }
        }
        
        return super.onOptionsItemSelected(item);
    }
	
	
	@Override
    public void onResume()
    {
        Selvebex.setActivitiTitle(this);
        
    	super.onResume();
    	
    	// When no calculation is running and no reporter exists, as after the globals are cleared
    	// elsewhere, there is nothing to show and the screen closes.
    	if(!GLOBALVALUES.Processing && GLOBALOBJECTS.get_dddReporter()==null)
    	{
    		finish();
    		return;
    	}
    	
    	if(!GLOBALVALUES.Processing)
    		InitAdapter();
 }


@Override    
public void onSaveInstanceState(Bundle outState) 
{  
	// Keys match the ones read in onCreate. nDAYS goes in as a Serializable enum.
	outState.putLong("EXTRA_ROWID", rowid);
	outState.putSerializable("EXTRA_NDAYS", nDAYS);

	outState.putBoolean("STAR0",bSTAR0);
	outState.putBoolean("STAR1",bSTAR1);
	outState.putBoolean("STAR2",bSTAR2);
	outState.putBoolean("STAR3",bSTAR3);
	outState.putBoolean("STAR4",bSTAR4);
	
	super.onSaveInstanceState(outState);  
}

	
/**
 * Registered as a field initializer so the launcher exists before the activity is started, as
 * registerForActivityResult requires. The period dialog uses it to let the user pick a destination
 * document.
 */
public final ActivityResultLauncher ActivityResultLauncherForWriteDddDocument = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>()
		{
			@Override
			public void onActivityResult(ActivityResult result) 
			{
				// A cancelled picker, or one that returns no data or no URI, writes nothing.
				if (result.getResultCode() == RESULT_OK) 
				{
					Intent resultdata = result.getData();
					if(resultdata!=null)
					{
						Uri uri = resultdata.getData();
						if(uri!=null)
						{
							try
							{
								// The picked document receives the bytes prepared by
								// SelvebexDialogToDoPdfCsv. Nothing is written when those are null.
								OutputStream exportFileOutputStream = getContentResolver().openOutputStream(uri);
								if(exportFileOutputStream!=null)
								{
									try
									{
									if(SelvebexDialogToDoPdfCsv.document!=null)
									{									
										exportFileOutputStream.write(SelvebexDialogToDoPdfCsv.document );
										exportFileOutputStream.flush();
										exportFileOutputStream.close();
										
										String path =uri.getPath();
										// The URI path may be null, for example for some content
										// URIs; then the media scan is skipped.
										if(path!=null)
										{
											MediaScannerConnection.scanFile(ActivityFine.this, new String[] { new File(path).toString() }, null, null);
										}
									}
									}
									finally
									{
										exportFileOutputStream.close();
									}
								}
							} 
							catch (IOException e)
							{
								// Failures to open or write the picked document are shown as an
								// error toast instead of being thrown.
								SelvebexToast.ShowError(ActivityFine.this, e.toString());
							}
						}
					}
				  }  
			}
		});
    
/**
 * Receives the choice made in the PDF-or-Excel dialog on the main looper; the message object
 * carries a string of send details.
 */
public class MyCallback implements Handler.Callback 
{
	@Override
	public boolean handleMessage(Message m) 
	{
		String senddetails = (String) m.obj;
		// The period dialog is only shown once a card read is loaded and InitAdapter has built the
		// list, since both the list and time_limit_local come from it.
		if(GLOBALOBJECTS.get_infoddd()!= null && list!=null)
			SelvebexDialogPeriod.ShowForFine(ActivityFine.this, ActivityResultLauncherForWriteDddDocument, senddetails, list, time_limit_local, time_read_local);
		// Returning true marks the message as handled, so the Handler does no further processing.
		return true;
	}
}
	
}
