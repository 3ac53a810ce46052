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
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuCompat;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddExpander;
import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.InfoRest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The rest report of a card file: its daily and weekly rests as the reporter chained them, the
 * work period after each rest, and the driving of each week (one week, and two weeks with the
 * week before). Oldest first; a week's driving follows the rests that begin in that week. Like
 * ActivityFine it builds GLOBALOBJECTS itself for EXTRA_ROWID and shows the rests that end after
 * midnight of the read day minus ActivityFine.getDays(nDAYS).
 */
public class ActivityRest extends AppCompatActivity
{
	public long rowid;
	public Calendar time_read_utc = null;
	public Calendar time_read_local = null;
	public Calendar time_limit_local = null;
	public TextView textViewEmpty;
	public ListView listViewRest;
	public ArrayList list = null;
	/**
	 * Static like ActivityFine's, so the period carries over to later instances in the same
	 * process; onSaveInstanceState also stores it.
	 */
	public static GLOBALVALUES.nDays nDAYS = GLOBALVALUES.nDays.nDay28;
	public String NameOf7Period = "";
	public String NameOf28Period = "";
	public String NameOf56Period = "";
	public String NameOfYearPeriod = "";

	/**
	 * DailyRest and WeeklyRest show a rest (weekly when the reporter uses it as weekly), Worktime
	 * the work period after it, SumDriving the driving of a week.
	 */
	public enum VisualInfoRestType { DailyRest, WeeklyRest, Worktime, SumDriving }

	/**
	 * One row of the rest list. Every row has an inforest: a SumDriving row the last rest that
	 * begins in or before its week (the jump and the PDF's period filter use it).
	 */
	public static class VisualInfoRest
	{
		public final InfoRest inforest;
		public final VisualInfoRestType infotype;
		/**
		 * false for the rest still going on at the read time: its end is not known yet.
		 */
		public final boolean showPeriodEnd;
		public final int week;
		public final int oneweekdriving;
		public final int twoweekdriving;
		public final boolean showTwoWeekDriving;

		public VisualInfoRest(InfoRest inforest, VisualInfoRestType infotype, boolean showPeriodEnd)
		{
			this.inforest = inforest;
			this.infotype = infotype;
			this.showPeriodEnd = showPeriodEnd;
			this.week = 0;
			this.oneweekdriving = 0;
			this.twoweekdriving = 0;
			this.showTwoWeekDriving = false;
		}

		public VisualInfoRest(InfoRest inforest, int week, int oneweekdriving, int twoweekdriving, boolean showTwoWeekDriving)
		{
			this.inforest = inforest;
			this.infotype = VisualInfoRestType.SumDriving;
			this.showPeriodEnd = true;
			this.week = week;
			this.oneweekdriving = oneweekdriving;
			this.twoweekdriving = twoweekdriving;
			this.showTwoWeekDriving = showTwoWeekDriving;
		}
	}

	/**
	 * Rebuilds the rows from the shared reporter for the current period and sets the adapter.
	 */
	private void InitAdapter()
	{
		list = new ArrayList();

		try
		{
			DddReporter dddReporter = GLOBALOBJECTS.get_dddReporter();

			time_limit_local = ToolCalendar.ConvertToLocal(dddReporter.time_read_utc);
			ToolCalendar.TruncToDate(time_limit_local);
			time_limit_local.add(Calendar.DAY_OF_YEAR, -ActivityFine.getDays(nDAYS));

			// The last rest of the chain is the one going on at the read time (the reporter
			// stretches it a week on). It is listed only when the reporter says so, without its
			// end and without a work period after it.
			int num = dddReporter.listInfoRest.size();
			if (num > 0 && !dddReporter.showLastInfoRest) num--;

			// Weeks are summed up to the week of the read time, the later ones are empty.
			int lastweek = Math.min(dddReporter.LAST_WEEK, ToolCalendar.getWeekLocal(ToolCalendar.ConvertToLocal(dddReporter.time_read_utc)));
			int week = dddReporter.FIRST_WEEK;
			InfoRest previous = null;

			for (int i = 0; i < num; i++)
			{
				InfoRest inforest = (InfoRest) dddReporter.listInfoRest.get(i);
				boolean open = (i == dddReporter.listInfoRest.size() - 1);

				// The weeks before the one this rest begins in are complete.
				int restweek = ToolCalendar.getWeekLocal(inforest.time_begin_local);
				for (; previous != null && week < restweek && week <= lastweek; week++)
					AddSumDriving(dddReporter, previous, week);

				if (inforest.time_end_local.compareTo(time_limit_local) > 0)
				{
					list.add(new VisualInfoRest(inforest, inforest.typeAsWeeklyUse.equals(InfoRest.Type.None) ? VisualInfoRestType.DailyRest : VisualInfoRestType.WeeklyRest, !open));
					if (!open)
						list.add(new VisualInfoRest(inforest, VisualInfoRestType.Worktime, true));
				}
				previous = inforest;
			}
			for (; previous != null && week <= lastweek; week++)
				AddSumDriving(dddReporter, previous, week);
		}
		catch(Exception ex)
		{
		}

		textViewEmpty.setVisibility(list.size()>0?View.GONE:View.VISIBLE);

		if(nDAYS.equals(GLOBALVALUES.nDays.nDay7))
			textViewEmpty.setText(getString(R.string.rest_is_empty).concat("\n(" + NameOf7Period + ")"));
		if(nDAYS.equals(GLOBALVALUES.nDays.nDay28))
			textViewEmpty.setText(getString(R.string.rest_is_empty).concat("\n(" + NameOf28Period + ")"));
		if(nDAYS.equals(GLOBALVALUES.nDays.nDay56))
			textViewEmpty.setText(getString(R.string.rest_is_empty).concat("\n(" + NameOf56Period + ")"));
		if(nDAYS.equals(GLOBALVALUES.nDays.nYear))
			textViewEmpty.setText(getString(R.string.rest_is_empty).concat("\n(" + NameOfYearPeriod + ")"));

		ActivityRestAdapter activityRestAdapter = new ActivityRestAdapter(this, list, nDAYS);
		listViewRest.setAdapter(activityRestAdapter);
	}

	/**
	 * The driving of a week that ends after the period start. The two-week sum (with the week
	 * before) exists from the second week of the reporter on.
	 */
	private void AddSumDriving(DddReporter dddReporter, InfoRest inforest, int week)
	{
		if (ToolCalendar.getWeekTimeBaseLocal(week + 1).compareTo(time_limit_local) > 0)
			list.add(new VisualInfoRest(inforest, week, dddReporter.week_driving[week], dddReporter.week2_driving[week], week > dddReporter.FIRST_WEEK));
	}

	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration)
	{
		// Start from the base context's configuration but keep the requested uiMode.
		if (overrideConfiguration != null) {
			int uiMode = overrideConfiguration.uiMode;
			overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
			overrideConfiguration.uiMode = uiMode;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleManager.setLanguage(base));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rest);

		listViewRest = (ListView)findViewById(R.id.ListViewRest);
		textViewEmpty = (TextView)findViewById(R.id.TextViewEmptyRest);

		final LinearLayout containerProgress = (LinearLayout)findViewById(R.id.ContainerProgress);
		final ImageView imageViewState = (ImageView)findViewById(R.id.imageViewState);

		if (savedInstanceState != null)
		{
			rowid = savedInstanceState.getLong("EXTRA_ROWID", 0);
			nDAYS = (GLOBALVALUES.nDays) ToolBundle.SafeGetSerializable(savedInstanceState, "EXTRA_NDAYS", GLOBALVALUES.nDays.class);
		}
		else
		{
			// A fresh start rebuilds the shared objects for this rowid, as ActivityFine does.
			rowid = getIntent().getLongExtra("EXTRA_ROWID", 0);

			GLOBALOBJECTS.set_infoddd(null);
			GLOBALOBJECTS.set_dddConverter(null);
			GLOBALOBJECTS.set_dddReporter(null);
		}

		NameOf7Period = getString(R.string.action_menu_7_day);
		NameOf28Period = getString(R.string.action_menu_28_day);
		NameOf56Period = getString(R.string.action_menu_56_day);
		NameOfYearPeriod = getString(R.string.action_menu_all_day);

		textViewEmpty.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						View topview = ActivityRest.this.getWindow().getDecorView().findViewById(R.id.action_bar);
						if ( topview instanceof  Toolbar   )	((Toolbar)topview).showOverflowMenu();
					}
					catch(Exception ex){}
				}
			}
		);

		MyLog.createStaticInstance(this);
		Database.createStaticInstance(this);

		SelvebexServer.SendLog(this, "ActivityRest", "onCreate");

		final Database.InfoDDD infoddd = Database.sqlite.getInfoDDD(rowid);

		final Calendar created = Database.getUtcCalendarCreated(infoddd);

		time_read_utc = Database.getUtcCalendarCreated(infoddd);
		time_read_local = ToolCalendar.ConvertToLocal(time_read_utc);

		final SelvebexToolProgressBar pbl = new SelvebexToolProgressBar(this, imageViewState, false);

		Runnable runnableCreateInfoDDD = new Runnable()
		{
			public void run()
			{
				runOnUiThread ( new Runnable(){public void run()
				{
					listViewRest.setVisibility(View.GONE);
					containerProgress.setVisibility(View.VISIBLE);

					pbl.Start();
				}});

				// One calculation at a time: a later worker waits for it and then keeps its result.
				synchronized (ActivityRest.class)
				{
				DddConverter dddConverter = GLOBALOBJECTS.get_dddConverter();

				if(dddConverter==null)
				{
					GLOBALOBJECTS.errorcode = 1;
					GLOBALOBJECTS.errormessage = "UNKNOWN ERROR";

					GLOBALOBJECTS.set_infoddd(infoddd);

					dddConverter = new DddConverter(infoddd.ddd);

					dddConverter.Process(Database.sqlite.getListInfoHOLIDAY(infoddd.cardid), Database.sqlite.getListInfoACTIVITY(infoddd.cardid), Database.sqlite.isLatest(infoddd));
					DddExpander.Process(Database.sqlite, dddConverter, infoddd);
					DddExpander.Limiter(dddConverter);

					GLOBALOBJECTS.set_dddConverter(dddConverter);
					GLOBALOBJECTS.set_dddReporter(null);

					DddReporter dddReporter = new DddReporter(dddConverter.DriverEventList, dddConverter.PlaceList, dddConverter.HolidayList, created);
					GLOBALOBJECTS.errorcode = dddReporter.Process(pbl, DddReporter.flgOnlyDailySeparation.FALSE, DddReporter.flgDoPlanning.FALSE);
					GLOBALOBJECTS.set_dddReporter(dddReporter);

					if(GLOBALOBJECTS.errorcode ==0)
						GLOBALOBJECTS.errormessage = "";

					if(GLOBALOBJECTS.errorcode ==-1000)
						GLOBALOBJECTS.errormessage = "EMPTY CARD!";

					if(GLOBALOBJECTS.errorcode ==-2000)
						GLOBALOBJECTS.errormessage = "NO 45H LENGTH REST FOR TO START CALCULATION!";
				}
				}

				runOnUiThread ( new Runnable(){public void run()
				{
					pbl.Stop();

					listViewRest.setVisibility(View.VISIBLE);
					containerProgress.setVisibility(View.GONE);

					if(GLOBALOBJECTS.errorcode ==0)
					{
						InitAdapter();
					}
					else
					{
						SelvebexToast.ShowError(ActivityRest.this, GLOBALOBJECTS.errormessage);
						SelvebexServer.SendLog(ActivityRest.this, "ActivityRest", "exception");
						textViewEmpty.setVisibility(View.VISIBLE);
						textViewEmpty.setText(GLOBALOBJECTS.errormessage);
					}

					GLOBALVALUES.Processing = false;

					invalidateOptionsMenu();
				}});
			}
		};

		GLOBALVALUES.Processing = true;

		ThreadGroup tcg = new ThreadGroup("tgDddConverter");
		Thread t = new Thread(tcg, runnableCreateInfoDDD, "tDddConverter");
		t.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.restmenu, menu);

		MenuCompat.setGroupDividerEnabled(menu, true);

		if ( nDAYS.equals(GLOBALVALUES.nDays.nDay7) )		menu.findItem(R.id.action_menu_rest_7day).setChecked(true);
		if ( nDAYS.equals(GLOBALVALUES.nDays.nDay28) )		menu.findItem(R.id.action_menu_rest_28day).setChecked(true);
		if ( nDAYS.equals(GLOBALVALUES.nDays.nDay56) )		menu.findItem(R.id.action_menu_rest_56day).setChecked(true);
		if ( nDAYS.equals(GLOBALVALUES.nDays.nYear) )		menu.findItem(R.id.action_menu_rest_year).setChecked(true);

		// After a failed calculation the periods are hidden; the export is hidden while calculating.
		if(GLOBALOBJECTS.errorcode!=0)
		{
			menu.findItem(R.id.action_menu_rest_7day).setVisible(false);
			menu.findItem(R.id.action_menu_rest_28day).setVisible(false);
			menu.findItem(R.id.action_menu_rest_56day).setVisible(false);
			menu.findItem(R.id.action_menu_rest_year).setVisible(false);
		}
		menu.findItem(R.id.action_menu_pdf).setVisible(!GLOBALVALUES.Processing);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if(!GLOBALVALUES.Processing )
		{
			if (id == R.id.action_menu_pdf)
			{
				SelvebexDialogPdfOrExcel.Show(this, new Handler(Looper.getMainLooper(), new MyCallback()), true, false, false);
			}

			if (id == R.id.action_menu_rest_7day)
			{
				item.setChecked(true);
				nDAYS = GLOBALVALUES.nDays.nDay7;
				InitAdapter();
			}
			if (id == R.id.action_menu_rest_28day)
			{
				item.setChecked(true);
				nDAYS = GLOBALVALUES.nDays.nDay28;
				InitAdapter();
			}
			if (id == R.id.action_menu_rest_56day)
			{
				item.setChecked(true);
				nDAYS = GLOBALVALUES.nDays.nDay56;
				InitAdapter();
			}
			if (id == R.id.action_menu_rest_year)
			{
				item.setChecked(true);
				nDAYS = GLOBALVALUES.nDays.nYear;
				InitAdapter();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		Selvebex.setActivitiTitle(this);

		super.onResume();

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
		outState.putLong("EXTRA_ROWID", rowid);
		outState.putSerializable("EXTRA_NDAYS", nDAYS);

		super.onSaveInstanceState(outState);
	}

	public final ActivityResultLauncher ActivityResultLauncherForWriteDddDocument = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>()
			{
				@Override
				public void onActivityResult(ActivityResult result)
				{
					if (result.getResultCode() == RESULT_OK)
					{
						Intent resultdata = result.getData();
						if(resultdata!=null)
						{
							Uri uri = resultdata.getData();
							if(uri!=null)
							{
								// The picked document receives the bytes prepared by
								// SelvebexDialogToDoPdfCsv.
								try (OutputStream exportFileOutputStream = getContentResolver().openOutputStream(uri))
								{
									if(exportFileOutputStream!=null)
									{
										if(SelvebexDialogToDoPdfCsv.document!=null)
										{
											exportFileOutputStream.write(SelvebexDialogToDoPdfCsv.document );
											exportFileOutputStream.flush();
											exportFileOutputStream.close();

											String path =uri.getPath();
											if(path!=null)
											{
												MediaScannerConnection.scanFile(ActivityRest.this, new String[] { new File(path).toString() }, null, null);
											}
										}
									}
								}
								catch (IOException e)
								{
									SelvebexToast.ShowError(ActivityRest.this, e.toString());
								}
							}
						}
					}
				}
			});

	/**
	 * Receives the choice from the PDF dialog (m.obj the String "PDF") and opens the period dialog
	 * over the listed period.
	 */
	public class MyCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message m)
		{
			String senddetails = (String) m.obj;
			if(GLOBALOBJECTS.get_infoddd()!= null && list!=null)
				SelvebexDialogPeriod.ShowForRest(ActivityRest.this, ActivityResultLauncherForWriteDddDocument, senddetails, list, time_limit_local, time_read_local);
			return true;
		}
	}
}
