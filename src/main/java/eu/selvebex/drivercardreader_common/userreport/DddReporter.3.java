package eu.selvebex.drivercardreader_common.userreport;

import android.util.Log;
import eu.selvebex.drivercardreader_common.SelvebexToolProgressBar;
import eu.selvebex.drivercardreader_common.ToolCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class DddReporter {
	
	// BEMENET
	public SelvebexToolProgressBar pbl;	
	// BEMENET / KIMENET
	public final ArrayList listInfoDriverActivity;
	
	public final Calendar time_read_utc;
	
	public enum flgOnlyDailySeparation {TRUE,FALSE}
	public flgOnlyDailySeparation OnlyDailySeparation;
	public enum flgDoPlanning {TRUE,FALSE}
	public flgDoPlanning doPlanning;
	
	// KIMENET
	public final ArrayList listInfoDriverEvent = new  ArrayList();
	public final ArrayList listInfoDriverEventRAW = new  ArrayList();
	public boolean showLastInfoRest;
	public Calendar planning_last_event_local;
	public int SUMBRANCHCOUNTER = 0;	
	public boolean[][] tIndsideLimit = null;
	public boolean[] tTryAsWeekly = null;

	
	/**
	 * Leaves evaluated so far in Optimalisation, used for the progress percentage.
	 */
	public int CURBRANCHCOUNTER;
	
	// tevekenysegekbol fogyasztasi esemeny lista keszitese
	public final void FilterDriverActivities()
	{
		InfoDriverActivity.ActivityType		activity_type_begin = InfoDriverActivity.ActivityType.Null;
		InfoDriverActivity.ActivityStatement		activity_statement = InfoDriverActivity.ActivityStatement.Null;
		// The default cutoff is 28 days after the base time. The first CardIn at or after it,
		// truncated to the minute, moves the cutoff to that CardIn. Rows before the cutoff are
		// never turned into events.
		Calendar param_not_before_time_utc = (Calendar)ToolCalendar.time_base_utc.clone();
		param_not_before_time_utc.add( Calendar.DAY_OF_YEAR,  28);
		for (Iterator iter = listInfoDriverActivity.iterator(); iter.hasNext(); ) 
		{
			InfoDriverActivity cur_InfoDriverActivity = (InfoDriverActivity)iter.next();
			// param_not_before_time_utc vizsgalata
			if (cur_InfoDriverActivity.time.compareTo(param_not_before_time_utc)>=0)
			{
				if (cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardIn))
				{
					param_not_before_time_utc = (Calendar)cur_InfoDriverActivity.time.clone();
					param_not_before_time_utc = ToolCalendar.TruncToMin(param_not_before_time_utc);
					break;
				}
			}
		}
		// leg-regebbi sor vizsgalata, ha nem Null
		for (int i=listInfoDriverActivity.size()-1; i>=0; i--)
		{
			InfoDriverActivity cur_InfoDriverActivity = (InfoDriverActivity)listInfoDriverActivity.get(i);
			if (!cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null))
			{
				if (!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Rest) && !cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Working))
					listInfoDriverActivity.add(new InfoDriverActivity(listInfoDriverActivity.size(),((cur_InfoDriverActivity.time.compareTo(time_read_utc)<0)?time_read_utc:cur_InfoDriverActivity.time),cur_InfoDriverActivity.activity_type,InfoDriverActivity.ActivityStatement.Ismeretlen,"",""));
				break;
			}
		}
		// EGYEDUL-ok meghatarozasa az ISMERETLEN sorokbol
		for (int i=listInfoDriverActivity.size()-1; i>=0; i--)
		{
			InfoDriverActivity cur_InfoDriverActivity = (InfoDriverActivity)listInfoDriverActivity.get(i);
			if (cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen))
			{
				for (int l=i+1; l<listInfoDriverActivity.size(); l++)
				{
					InfoDriverActivity cur_InfoDriverActivity2 = (InfoDriverActivity)listInfoDriverActivity.get(l);
					if (!cur_InfoDriverActivity2.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null)
							&& ToolCalendar.IntervalLength(cur_InfoDriverActivity.time, cur_InfoDriverActivity2.time) <= 60
							&& cur_InfoDriverActivity.activity_type.equals(cur_InfoDriverActivity2.activity_type))
					{
						cur_InfoDriverActivity.activity_statement = InfoDriverActivity.ActivityStatement.Egyedul;
						break;
					}
				}
			}
		}

		
		// OutOfScope idoszakba eso vezetesek atsorolasa
		Calendar out_of_scope_begin_time_utc = null;
		int out_of_scope_begin_idx = -1;
		for (int i=0; i<listInfoDriverActivity.size(); i++)
		{
			InfoDriverActivity cur_InfoDriverActivity = (InfoDriverActivity)listInfoDriverActivity.get(i);
			if (cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.OutOfScopeBegin))
			{
				out_of_scope_begin_time_utc = (Calendar)cur_InfoDriverActivity.time.clone();
				out_of_scope_begin_time_utc = ToolCalendar.TruncToMin(out_of_scope_begin_time_utc);
				out_of_scope_begin_idx = i;
			}
			if (cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.OutOfScopeEnd))
			{
				Calendar out_of_scope_end_time_utc = (Calendar)cur_InfoDriverActivity.time.clone();
				out_of_scope_end_time_utc = ToolCalendar.TruncToMin(out_of_scope_end_time_utc);
				// Truncating the end to the minute and adding one minute makes the out-of-scope
				// window cover the whole end minute: a begin at 10:05:30 and an end at 10:20:10
				// give a window from 10:05 up to 10:21.
				out_of_scope_end_time_utc.add(Calendar.MINUTE,  1);
				if (out_of_scope_begin_time_utc != null && !out_of_scope_begin_time_utc.equals(out_of_scope_end_time_utc))
				{
					// az OutOfScopeEnd sor indexe a beszurasok utan
					int out_of_scope_end_idx = i;
					for (int l=0; l<listInfoDriverActivity.size(); l++)
					{
						InfoDriverActivity cur_InfoDriverActivity2 = (InfoDriverActivity)listInfoDriverActivity.get(l);
						if (cur_InfoDriverActivity2.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef))
						{
							Calendar next_InfoDriverActivity2_time = null;
							Calendar dt_time_first = cur_InfoDriverActivity2.time;
							InfoDriverActivity InfoDriverActivity2 = null;
							for (int m=l+1; next_InfoDriverActivity2_time==null && m<listInfoDriverActivity.size(); m++) 
							{
								InfoDriverActivity2 = (InfoDriverActivity)listInfoDriverActivity.get(m);
								if (!InfoDriverActivity2.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null))
									next_InfoDriverActivity2_time = InfoDriverActivity2.time;
							}
							if (next_InfoDriverActivity2_time!=null)
							{
								// The driving segment runs to the next non-Null row. Only segments
								// that overlap the window are relabelled or split at its edges.
								if (next_InfoDriverActivity2_time.compareTo(out_of_scope_begin_time_utc)>0 && dt_time_first.compareTo(out_of_scope_end_time_utc)<0)
								{
									if (dt_time_first.compareTo(out_of_scope_begin_time_utc)>=0 && next_InfoDriverActivity2_time.compareTo(out_of_scope_end_time_utc)<=0)
										cur_InfoDriverActivity2.activity_type = InfoDriverActivity.ActivityType.DrivingOut;
									else if (dt_time_first.compareTo(out_of_scope_begin_time_utc)<0 && next_InfoDriverActivity2_time.compareTo(out_of_scope_end_time_utc)>0)
									{
										InfoDriverActivity InfoDriverActivity2_out_of_scope_b = new InfoDriverActivity(cur_InfoDriverActivity2.sortid,out_of_scope_begin_time_utc,InfoDriverActivity.ActivityType.DrivingOut,cur_InfoDriverActivity2.activity_statement,"","");
										InfoDriverActivity InfoDriverActivity2_out_of_scope_e = new InfoDriverActivity(cur_InfoDriverActivity2.sortid,out_of_scope_end_time_utc,InfoDriverActivity.ActivityType.DrivingDef,cur_InfoDriverActivity2.activity_statement,"","");
										// The end split goes in at i+1 before the begin split goes
										// in at out_of_scope_begin_idx+1. Because the begin index
										// is lower than i, this order keeps both indexes valid.
										// After the second insert the OutOfScopeEnd row sits at
										// i+1.
										listInfoDriverActivity.add(i+1,InfoDriverActivity2_out_of_scope_e);
										listInfoDriverActivity.add(out_of_scope_begin_idx+1,InfoDriverActivity2_out_of_scope_b);
										out_of_scope_end_idx++;
										// The scan goes on from the OutOfScopeEnd row. The
										// DrivingDef just inserted starts exactly at the window
										// end, so it fails the overlap test and is not split
										// again.
										l = i;
									}
									else if (dt_time_first.compareTo(out_of_scope_begin_time_utc)<0 && next_InfoDriverActivity2_time.compareTo(out_of_scope_end_time_utc)<=0)
									{
										InfoDriverActivity InfoDriverActivity2_out_of_scope_b = new InfoDriverActivity(cur_InfoDriverActivity2.sortid,out_of_scope_begin_time_utc,InfoDriverActivity.ActivityType.DrivingOut,cur_InfoDriverActivity2.activity_statement,"","");
										listInfoDriverActivity.add(out_of_scope_begin_idx+1,InfoDriverActivity2_out_of_scope_b);
										out_of_scope_end_idx++;
									}
									else if (dt_time_first.compareTo(out_of_scope_begin_time_utc)>=0 && next_InfoDriverActivity2_time.compareTo(out_of_scope_end_time_utc)>0)
									{
										cur_InfoDriverActivity2.activity_type = InfoDriverActivity.ActivityType.DrivingOut;
										InfoDriverActivity InfoDriverActivity2_out_of_scope_e = new InfoDriverActivity(cur_InfoDriverActivity2.sortid,out_of_scope_end_time_utc,InfoDriverActivity.ActivityType.DrivingDef,cur_InfoDriverActivity2.activity_statement,"","");
										listInfoDriverActivity.add(i+1,InfoDriverActivity2_out_of_scope_e);
										l = i;
									}
									else
										Log.d( "", "");
								}
							}
						}
					}
					// The outer scan resumes after the OutOfScopeEnd row. The index is moved on by
					// one for each row inserted before it.
					i = out_of_scope_end_idx;
				}
				// The begin is cleared after every OutOfScopeEnd. An end with no begin before it
				// therefore changes nothing.
				out_of_scope_begin_time_utc = null;
				out_of_scope_begin_idx = -1;
			}
		}
		
		
		Calendar start_time = null;
		boolean have_ferry_start_time = false;
		// elozo sorok allapota: EGYEDUL/SZEMELYZET ota nem volt ISMERETLEN
		boolean was_egyedul_szemelyzet = false;
		// elozo sorok allapota: SZEMELYZET
		boolean was_szemelyzet = false;
		Calendar prev_time = null;
		Calendar ferry_start_time = null;
		InfoDriverActivity.ActivityType prev_type = activity_type_begin;

		for (Iterator iter = listInfoDriverActivity.iterator(); iter.hasNext(); ) {
			InfoDriverActivity cur_InfoDriverActivity = (InfoDriverActivity)iter.next();
					
			if (	!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardIn) && 
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardOut) &&
					( 
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Place) &&
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardFaultBegin) &&
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardFaultEnd) &&
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardEventBegin) &&
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardEventEnd) &&
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Note) &&
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Holiday) &&
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.BorderCrossing) &&
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Loading) &&
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Unloading) &&
					!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.LoadingUnloading)
					)
				&& cur_InfoDriverActivity.time.compareTo(param_not_before_time_utc)>=0
				&& !cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.OutOfScopeBegin)
				&& !cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.OutOfScopeEnd))
			{
				// EGYEDUL/SZEMELYZET kezdete
				boolean have_egyedul = false;
				if (		cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul) || 
							cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet)) 
				{
					// have_egyedul marks the first Egyedul/Szemelyzet row after Ismeretlen or
					// manual entry, or the first such row at the start. have_ismeretlen marks the
					// reverse change.
					have_egyedul = !was_egyedul_szemelyzet;
					was_egyedul_szemelyzet = true;
				}
				// ISMERETLEN egy EGYEDUL/SZEMELYZET utan
				boolean have_ismeretlen = false;
				if (		cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel) || 
							cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen)) 
				{
					have_ismeretlen = was_egyedul_szemelyzet;
					was_egyedul_szemelyzet = false;
				}
				// SZEMELYZET kezdete vagy vege
				boolean have_szemelyzet = false;
				if (cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet))
				{
					// have_szemelyzet is true both when a Szemelyzet run starts and when an
					// Egyedul row ends it.
					have_szemelyzet = !was_szemelyzet;
					was_szemelyzet = true;
				}
				if (cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul))
				{
					if (was_szemelyzet)
						have_szemelyzet = true;
					was_szemelyzet = false;
				}
				
				
				// The first non-Null row in range opens the first event. Rows before it only
				// update the statement flags.
				if (start_time==null)
				{
					if (!cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null))
					{
						prev_time = cur_InfoDriverActivity.time;
						prev_type = cur_InfoDriverActivity.activity_type;
						activity_statement=cur_InfoDriverActivity.activity_statement;
						activity_type_begin = prev_type;
						start_time = prev_time;
					}
				} else {
					// A Ferry row does not close the open event. It only records when the ferry
					// began.
					if (cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Ferry)) 
					{
						have_ferry_start_time = true;
						ferry_start_time = (Calendar)cur_InfoDriverActivity.time.clone();
					} 
					else 
					{
						boolean skip_diff = false;

						if (!cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null)
								&& cur_InfoDriverActivity.activity_type.equals(activity_type_begin))
						{
							// A row of the same type as the open event continues it, unless the
							// statement changed.
							if ((cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef) || cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.DrivingOut)  || cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Availability)) && (!have_szemelyzet && !have_egyedul && !have_ismeretlen))
								skip_diff = true;
							if ((cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Working)) && (!have_szemelyzet && !have_egyedul && !have_ismeretlen))
								skip_diff = true;
							if (cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Rest))
							{
								if ((!have_egyedul && !have_ismeretlen))
									skip_diff = true;
								if (have_ismeretlen)
									skip_diff = true;
								// Rest rows with the same statement are merged into one event.
								// They are split only when a new Egyedul/Szemelyzet run starts and
								// the open event is at least 9 hours old.
								if (have_egyedul && ToolCalendar.IntervalLength(start_time,cur_InfoDriverActivity.time)<9*60*60)
									skip_diff = true;
								if (have_egyedul && ToolCalendar.IntervalLength(prev_time,cur_InfoDriverActivity.time)<60*60
										&& 	activity_type_begin.equals(InfoDriverActivity.ActivityType.Rest)
										&&  prev_type.equals(InfoDriverActivity.ActivityType.Rest) && !start_time.equals(prev_time))
									skip_diff = true;
							}
						}

						prev_time = cur_InfoDriverActivity.time;
						if (!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardIn) && !cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardOut))
							prev_type = cur_InfoDriverActivity.activity_type;

						if (!skip_diff)
						{
							if (OnlyDailySeparation.equals(flgOnlyDailySeparation.FALSE))
							{
								int ddt = ToolCalendar.IntervalLength(start_time,cur_InfoDriverActivity.time);
								// In this mode the first event is kept only if it is a Rest or
								// Ismeretlen period of at least 45 hours. Everything before the
								// first such long rest is dropped, and after it every event is
								// kept.
								if (	((listInfoDriverEvent.size() == 0) && 
											(activity_type_begin.equals(InfoDriverActivity.ActivityType.Rest) || activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen)) &&
											(ddt >= 45*60*60))
											||
											(listInfoDriverEvent.size() > 0)
											)
								{
									InfoDriverEvent i=new InfoDriverEvent(listInfoDriverEvent.size(),start_time,cur_InfoDriverActivity.time,activity_type_begin,activity_statement,have_ferry_start_time,false);
									listInfoDriverEvent.add(i);
								}
							}
							else
							{
								if (listInfoDriverEvent.size() == 0)
								{
									// A synthetic 45-hour Egyedul rest ends at the first real
									// event. A start at 08:00 gives a rest from 11:00 two days
									// earlier.
									Calendar fake_first_InfoDriverActivity_time = (Calendar)start_time.clone();
									fake_first_InfoDriverActivity_time.add(Calendar.HOUR_OF_DAY, -45);
									InfoDriverEvent i=new InfoDriverEvent(listInfoDriverEvent.size(),fake_first_InfoDriverActivity_time,start_time,InfoDriverActivity.ActivityType.Rest,InfoDriverActivity.ActivityStatement.Egyedul,false,false);
									listInfoDriverEvent.add(i);
								}

								InfoDriverEvent i=new InfoDriverEvent(listInfoDriverEvent.size(),start_time,cur_InfoDriverActivity.time,activity_type_begin,activity_statement,have_ferry_start_time,false);
								listInfoDriverEvent.add(i);
							}
							if (activity_type_begin.equals(InfoDriverActivity.ActivityType.Rest))
							{
								have_ferry_start_time = false;
								ferry_start_time = null;
							}
							// The ferry flag was already copied into the event just added. It is
							// cleared once a rest closes or once more than an hour has passed
							// since the Ferry row.
							if (ferry_start_time!=null && ToolCalendar.IntervalLength(ferry_start_time, cur_InfoDriverActivity.time)>60*60)
							{
								have_ferry_start_time = false;
								ferry_start_time = null;
							}
							start_time = cur_InfoDriverActivity.time;
							if (!cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardIn) && !cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.CardOut))
							{
								activity_type_begin = cur_InfoDriverActivity.activity_type;
								activity_statement = cur_InfoDriverActivity.activity_statement;
							}
						}
					}
				}
			}
		}
		
		// utolso esemeny lezarasa
		if (listInfoDriverEvent.size() > 0 && start_time != null)
		{
			Calendar last_time_end;
			// The last event ends at the read time, or one minute after its start if it starts at
			// or after the read time.
			if (start_time.compareTo(time_read_utc)<0)
				last_time_end = (Calendar)time_read_utc.clone();
			else
			{
				last_time_end = (Calendar)start_time.clone();
				last_time_end.add(Calendar.MINUTE, 1);
			}
			// In planning mode the tail is always a Rest up to that end, and it is always shown.
			if (!doPlanning.equals(flgDoPlanning.FALSE))
			{
				InfoDriverEvent i=new InfoDriverEvent(listInfoDriverEvent.size(),start_time,last_time_end,InfoDriverActivity.ActivityType.Rest,activity_statement,have_ferry_start_time,false);
				listInfoDriverEvent.add(i);
				showLastInfoRest = true;
				planning_last_event_local = ToolCalendar.ConvertToLocal(start_time);
				return;
			}
			Calendar week_time_end = (Calendar)last_time_end.clone();
			// Without planning, the tail is extended by a Rest of 7 days. An open Rest is
			// stretched to that point, and any other open activity is closed first.
			week_time_end.add(Calendar.SECOND, 7*24*60*60);
			if (activity_type_begin.equals(InfoDriverActivity.ActivityType.Rest))
			{
				InfoDriverEvent i=new InfoDriverEvent(listInfoDriverEvent.size(),start_time,week_time_end,activity_type_begin,activity_statement,have_ferry_start_time,false);
				listInfoDriverEvent.add(i);
				// The final rest is shown only if it has already lasted 9 hours up to the read
				// time.
				showLastInfoRest = ToolCalendar.IntervalLength(start_time,last_time_end)>=9*60*60;
				return;
			}
			InfoDriverEvent i=new InfoDriverEvent(listInfoDriverEvent.size(),start_time,last_time_end,activity_type_begin,activity_statement,have_ferry_start_time,false);
			listInfoDriverEvent.add(i);
			InfoDriverEvent i2=new InfoDriverEvent(listInfoDriverEvent.size(),last_time_end,week_time_end,InfoDriverActivity.ActivityType.Rest,activity_statement,have_ferry_start_time,false);
			listInfoDriverEvent.add(i2);
		}
		// This is also reached when no event was made, and after a non-Rest tail.
		showLastInfoRest = false;
	}

	
	
	// tevekenysegekbol fogyasztasi esemeny lista keszitese
	public final void FilterDriverActivitiesRAW()
	{
		InfoDriverActivity.ActivityType mixed_activity_type = InfoDriverActivity.ActivityType.Null;
		InfoDriverActivity.ActivityStatement mixed_activity_statement = InfoDriverActivity.ActivityStatement.Null;
		Calendar mixed_time_begin = null;
		// lista bovites
		for (Iterator iter = listInfoDriverActivity.iterator(); iter.hasNext(); ) {
			InfoDriverActivity cur_InfoDriverActivity = (InfoDriverActivity)iter.next();
			// Durva lista keszites
			if (
					cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef) ||
					cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Working) ||
					cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Availability) ||
					cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Rest))
			{
				if (mixed_time_begin!=null)
				{
					InfoDriverEventRAW i = new InfoDriverEventRAW(listInfoDriverEvent.size(),mixed_time_begin,cur_InfoDriverActivity.time,mixed_activity_type,mixed_activity_statement);
					listInfoDriverEventRAW.add(i);
				}
				mixed_time_begin = cur_InfoDriverActivity.time;
				mixed_activity_type = cur_InfoDriverActivity.activity_type;
				mixed_activity_statement = cur_InfoDriverActivity.activity_statement;
			}
		}
		if (mixed_time_begin!=null)
		{
			Calendar mixed_time_end_for_push;
			if (mixed_time_begin.compareTo(time_read_utc)<0)
				mixed_time_end_for_push = (Calendar)time_read_utc.clone();
			else
			{
				mixed_time_end_for_push = (Calendar)mixed_time_begin.clone();
				mixed_time_end_for_push.add(Calendar.MINUTE, 1);
			}
			InfoDriverEventRAW i = new InfoDriverEventRAW(listInfoDriverEvent.size(),mixed_time_begin,mixed_time_end_for_push,mixed_activity_type,mixed_activity_statement);
			listInfoDriverEventRAW.add(i);
		}
	}

	// OPTIMALIZALAS
	
	public final void InitOptimalisation( ArrayList listInfoRest )
	{
		tIndsideLimit = new boolean[listInfoRest.size()][listInfoRest.size()];
		for (int i=0; i<listInfoRest.size(); i++)
		{
			Calendar limit_time_end_utc = (Calendar)((InfoRest)listInfoRest.get(i)).time_end_utc.clone();
			limit_time_end_utc.add(Calendar.SECOND, 6*26*60*60);
			for (int j=i+1; j<listInfoRest.size(); j++)
			{
				InfoRest Rest2 = (InfoRest)listInfoRest.get(j);
				// This is true when rest j begins less than 6*26 = 156 hours after rest i ends.
				// Only the cells with j > i are set, and the rest stay false.
				tIndsideLimit[i][j] = Rest2.time_begin_utc.compareTo(limit_time_end_utc)<0;
			}
		}
		tTryAsWeekly = new boolean[listInfoRest.size()];
		for (int i=0; i<listInfoRest.size(); i++)
		{
			tTryAsWeekly[i] = false;
		}
		// The first rest always counts as weekly. The list must not be empty, or this index is out
		// of range.
		tTryAsWeekly[0] = true;
	}

	public final void Optimalisation( ArrayList listInfoRest, int idx_curbranch, boolean recursively )
	{
		// ag vege: kiertekeles
		if (idx_curbranch == listInfoRest.size()-1)
		{
			Classification(listInfoRest, false);
			CURBRANCHCOUNTER++;
			if (CURBRANCHCOUNTER % 1000 == 0 && pbl != null)
				pbl.setPercent(CURBRANCHCOUNTER*100/SUMBRANCHCOUNTER);
			return;
		}
		for (int i = idx_curbranch+1; i<listInfoRest.size(); i++)
		{
			InfoRest cur_InfoRest = (InfoRest)listInfoRest.get(i);
	
			// This is true when rest i begins 156 hours or more after the current branch rest
			// ends, or when i is not later than it.
			boolean indside_limit = !tIndsideLimit[idx_curbranch][i];
			
			int weekly_count = 0;
			for (int j=0; j<i; j++)
			{
				if (tIndsideLimit[j][i] && tTryAsWeekly[j])
						weekly_count++;
			}
			// A rest may be tried as weekly only while fewer than three earlier weekly rests have
			// it inside their 156-hour window.
			boolean cur_using_possible = (weekly_count<3);
			
			boolean exit = false;
	
			if (cur_InfoRest.dt_rest>=45*60*60)
			{
				if (cur_using_possible)
				{
					tTryAsWeekly[i] = true;
					// Each parting of a rest of 45 hours or more is its own branch. The type and
					// parting index are reset after the loop, because Classification reads them at
					// every leaf.
					for (int j=0; j<cur_InfoRest.listListOfPart.size(); j++)
					{
						cur_InfoRest.typeAsWeeklyRaw = InfoRest.Type.WeeklyNormal;
						cur_InfoRest.typeAsWeeklyUse = InfoRest.Type.WeeklyNormal;
						cur_InfoRest.idxUsedParting = j;
						Optimalisation(listInfoRest,i,false);
					}
					tTryAsWeekly[i] = false;
					cur_InfoRest.typeAsWeeklyRaw = InfoRest.Type.None;
					cur_InfoRest.typeAsWeeklyUse = InfoRest.Type.None;
					cur_InfoRest.idxUsedParting = 0;
				}
				exit = true;
			}
			else if (cur_InfoRest.dt_rest>=20*60*60)
			{
				if (cur_using_possible)
				{
					tTryAsWeekly[i] = true;
					// When the previous weekly rest was reduced, a 20 to 45 hour rest is also
					// tried as a normal weekly rest marked TooFew, before the reduced branch.
					if (recursively)
					{
						cur_InfoRest.typeAsWeeklyRaw = InfoRest.Type.WeeklyReduced;
						cur_InfoRest.typeAsWeeklyUse = InfoRest.Type.WeeklyNormal;
						cur_InfoRest.reasonWeeklyNormal = InfoRest.Reason.TooFew;
						Optimalisation(listInfoRest,i,false);
						cur_InfoRest.reasonWeeklyNormal = InfoRest.Reason.None;
					}
					cur_InfoRest.typeAsWeeklyRaw = InfoRest.Type.WeeklyReduced;
					cur_InfoRest.typeAsWeeklyUse = InfoRest.Type.WeeklyReduced;
					Optimalisation(listInfoRest,i,true);
					tTryAsWeekly[i] = false;
					cur_InfoRest.typeAsWeeklyRaw = InfoRest.Type.None;
					cur_InfoRest.typeAsWeeklyUse = InfoRest.Type.None;
				}
				// The last rest, if shorter than 24 hours, is also evaluated as not weekly, so the
				// branch still reaches a leaf.
				if (i==listInfoRest.size()-1 && cur_InfoRest.dt_rest<24*60*60)
					Optimalisation(listInfoRest,i,false);
				exit = true;
			}
			else
			{
				if (i==listInfoRest.size()-1)
					Optimalisation(listInfoRest,i,false);
			}
	
			// Once a rest of 20 hours or more lies beyond the 156-hour limit, no later rest is
			// tried as the next weekly rest in this branch.
			if (indside_limit && exit)
				break;
		}
	}

	
	// FUNCTION
	
	public int Process(SelvebexToolProgressBar pbl, flgOnlyDailySeparation OnlyDailySeparation, flgDoPlanning doPlanning) { return ProcessMain(pbl, OnlyDailySeparation, doPlanning, false); }
	
}
