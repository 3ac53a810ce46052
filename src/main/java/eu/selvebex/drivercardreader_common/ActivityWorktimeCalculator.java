/*
 * Turns the driver's activity events, rest periods and odometer readings into report rows grouped
 * by week or month, listed either day by day or shift by shift, with seconds of each activity,
 * higher-wage seconds, paid break and kilometres per row. INIT is the entry point: when any of the
 * four static lists is missing it runs Calculation for all four modes, then CorrectingKilometer on
 * the two shift lists, then Summarizing and ReverseList on each list. It then copies, reorders and
 * filters the requested list into LIST_FILTERED_ORDERED. CorrectingKilometer reads LIST_WEEK, so
 * it only acts once that list has been built in the same pass. Input comes from the converter,
 * reporter and card info taken from GLOBALOBJECTS, settings from Datasets, and note totals from
 * Database.sqlite, while the nested row, note and odometer-point types hold the results.
 */
package eu.selvebex.drivercardreader_common;

import android.util.Log;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.FormatPrint;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverEvent;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverEventRAW;
import eu.selvebex.drivercardreader_common.userreport.InfoRest;
import eu.selvebex.drivercardreader_common.userreport.InfoVehicleOdometer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

public class ActivityWorktimeCalculator
{
	/**
	 * Source of VehicleOdometerList and DriverEventList; fetched once when the calculator is
	 * constructed.
	 */
	public DddConverter dddConverter = GLOBALOBJECTS.get_dddConverter();
	/**
	 * Source of the optimised rest periods (listInfoRestOpt), the processed activity events and
	 * the raw events used for inserted-activity boundaries.
	 */
	public DddReporter dddReporter = GLOBALOBJECTS.get_dddReporter();

	/**
	 * Only cardid is read from it, to load this card's notes in Summarizing.
	 */
	public Database.InfoDDD infoddd = GLOBALOBJECTS.get_infoddd();

	/**
	 * Mode last chosen in INIT; Calculation ignores this field and uses its own parameter of the
	 * same name.
	 */
	public ActivityWorktime.typeAdapter TYPEADAPTER;

	/**
	 * Capacity of each row's note arrays and the cap on how many summarized note groups
	 * Summarizing fills in.
	 */
	public static int MAXNOTESUM = 6;

	/**
	 * The computed lists are static, so every instance shares them; INIT rebuilds all four only
	 * when one of them is null.
	 */
	public static ArrayList LIST_SHIFTWEEK;
	public static ArrayList LIST_SHIFTMONTH;
	public static ArrayList LIST_WEEK;
	public static ArrayList LIST_MONTH;

	/**
	 * Result of INIT: a copy of one of the four lists after the reordering and hiding options have
	 * been applied.
	 */
	public static ArrayList LIST_FILTERED_ORDERED; // SHIFTWEEK vagy SHIFTMONTH vagy WEEK vagy MONTH

	/**
	 * Read time bounds every day loop in Calculation, since days are listed while their start is
	 * before it; the UTC one is also the fallback start when there is no rest period.
	 */
	public Calendar time_read_utc;
	public Calendar time_read_local;

	/**
	 * Stores the read time and clears the shared lists under the class lock, which makes the next
	 * INIT call run all four calculations again.
	 */
	public ActivityWorktimeCalculator(Calendar time_read_utc, Calendar time_read_local)
	{
		this.time_read_utc = time_read_utc;
		this.time_read_local = time_read_local;

		synchronized (ActivityWorktimeCalculator.class) {
			this.LIST_SHIFTWEEK = null;
			this.LIST_SHIFTMONTH = null;
			this.LIST_WEEK = null;
			this.LIST_MONTH = null;
		}
	}

	/**
	 * Builds the rows for the given mode and fills in their totals in four passes: period rows
	 * (days or shifts under week/month headers, with summaries), activity and higher-wage seconds,
	 * paid-break deduction, and kilometres from odometer readings. The list comes back in time
	 * order, with each period's summary placed just before the next period's header and a closing
	 * summary at the end.
	 */
	public final ArrayList Calculation(ActivityWorktime.typeAdapter TYPEADAPTER)
	{
		Calendar time_begin_utc; // Listázás első időpontja
		Calendar time_begin_local; // Listázás első időpontja

		// Start of the listing is the beginning of the first rest period, or the read time when
		// there is none.
		if (dddReporter.listInfoRestOpt.size() > 0)
			time_begin_utc = (Calendar)((InfoRest)dddReporter.listInfoRestOpt.get(0)).time_begin_utc.clone();
		else
			time_begin_utc = (Calendar)time_read_utc.clone();

		// Only the first entry of the odometer list is checked; when it is later than the start,
		// the start moves forward to it.
		if (dddConverter.VehicleOdometerList.size() > 0)
		{
			Calendar time = ((InfoVehicleOdometer)dddConverter.VehicleOdometerList.get(0)).time;
			if (time.compareTo(time_begin_utc) > 0) time_begin_utc = (Calendar)time.clone();
		}

		// The local copy is derived before truncation; both copies are then truncated separately.
		time_begin_local = (ToolCalendar.ConvertToLocal(time_begin_utc));

		// firstdayofweek is compared below as 0 for a Sunday start and 1 for a Monday start;
		// firstdayofmonth is a day-of-month number.
		int firstdayofweek = Datasets.getFirstDayOfWeek();
		int firstdayofmonth = Datasets.getFirstDayOfMonth();

		// Shift and day modes truncate the start the same way, to the start of its week or month,
		// so the first header covers a whole period.
		if (TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftweek))
		{
			ToolCalendar.TruncToWeek(time_begin_utc, firstdayofweek);
			ToolCalendar.TruncToWeek(time_begin_local, firstdayofweek);
		}
		if (TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftmonth))
		{
			ToolCalendar.TruncToMonth(time_begin_utc, firstdayofmonth);
			ToolCalendar.TruncToMonth(time_begin_local, firstdayofmonth);
		}
		if (TYPEADAPTER.equals(ActivityWorktime.typeAdapter.week))
		{
			ToolCalendar.TruncToWeek(time_begin_utc, firstdayofweek);
			ToolCalendar.TruncToWeek(time_begin_local, firstdayofweek);
		}
		if (TYPEADAPTER.equals(ActivityWorktime.typeAdapter.month))
		{
			ToolCalendar.TruncToMonth(time_begin_utc, firstdayofmonth);
			ToolCalendar.TruncToMonth(time_begin_local, firstdayofmonth);
		}

		// list receives the output rows; shift holds the shift-mode rows until they are placed
		// under their headers.
		ArrayList list = new ArrayList(); // VisualInfoWorktime
		ArrayList shift = new ArrayList(); // VisualInfoWorktime

		////////////////////////////////////////////////////////////////////////
		// napok listája hetekre vagy hónapokra bontva
		////////////////////////////////////////////////////////////////////////
		if(TYPEADAPTER.equals(ActivityWorktime.typeAdapter.week) || TYPEADAPTER.equals(ActivityWorktime.typeAdapter.month))
		{
			// first suppresses a summary before the first header, because no period precedes it.
			boolean first = true;

			// Walks one UTC day at a time from the truncated start until the read time, emitting
			// summary and header rows on period boundaries and one row per day.
			while ((time_begin_utc.compareTo(time_read_utc) < 0))
			{
				// A new month starts on the configured day of month. Reaching the 1st of a month
				// (with setting 1) emits the summary for the month before, found by stepping back
				// one month, and then the new month's header.
				if (TYPEADAPTER.equals(ActivityWorktime.typeAdapter.month) && time_begin_utc.get(Calendar.DATE) == firstdayofmonth)
				{
					Calendar summarytime = (Calendar)time_begin_utc.clone();
					summarytime.add(Calendar.MONTH, -1);

					if (!first)
					  list.add(new VisualInfoWorktime(VisualInfoWorktimeType.MonthSummary, VisualInfoSummaryWorktimeType.Day, summarytime));
					list.add(new VisualInfoWorktime(VisualInfoWorktimeType.MonthHeader, VisualInfoSummaryWorktimeType.Not, time_begin_utc));

					first=false;
				}
				// A week starts on Sunday when firstdayofweek is 0 and on Monday when it is 1; any
				// other setting never matches, so no week headers or in-loop summaries appear.
				if (TYPEADAPTER.equals(ActivityWorktime.typeAdapter.week) && (firstdayofweek==0 && time_begin_utc.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY || firstdayofweek==1 && time_begin_utc.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY))
				{
				 	Calendar summarytime = (Calendar)time_begin_utc.clone();
					// Stepping back one week gives the start of the week just finished, which the
					// summary row's constructor expands to a one-week period.
					summarytime.add(Calendar.WEEK_OF_YEAR, -1);

					if (!first)
					  list.add(new VisualInfoWorktime(VisualInfoWorktimeType.WeekSummary, VisualInfoSummaryWorktimeType.Day, summarytime));
				  	list.add(new VisualInfoWorktime(VisualInfoWorktimeType.WeekHeader, VisualInfoSummaryWorktimeType.Not, time_begin_utc));

					first = false;
				}

				// Saturday and Sunday become WeekEndDay rows, other days WeekDay rows, each
				// covering one day; the constructor clones the calendar, so advancing it below
				// does not move the stored row.
				int dow = time_begin_utc.get(Calendar.DAY_OF_WEEK);
				if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY)
				 	list.add(new VisualInfoWorktime(VisualInfoWorktimeType.WeekEndDay, VisualInfoSummaryWorktimeType.Not, time_begin_utc));
				else
				 	list.add(new VisualInfoWorktime(VisualInfoWorktimeType.WeekDay, VisualInfoSummaryWorktimeType.Not, time_begin_utc));

				time_begin_utc.add(Calendar.DAY_OF_YEAR, 1);
			}

			// This closes the last, possibly partial, period. The loop stops on the day after the
			// read time, so stepping back one minute lands inside the last listed day. For
			// example, 5 March 00:00 becomes 4 March 23:59, which truncates to the start of that
			// month (from the first day of month setting).
			if (list.size()>0 && TYPEADAPTER.equals(ActivityWorktime.typeAdapter.month))
			{
				Calendar summarytime = (Calendar)time_begin_utc.clone();
				summarytime.add(Calendar.MINUTE, -1);
				ToolCalendar.TruncToMonth(summarytime, firstdayofmonth);
			 	list.add(new VisualInfoWorktime(VisualInfoWorktimeType.MonthSummary, VisualInfoSummaryWorktimeType.Day, summarytime));
			}
			// Same closing step for weeks: stopping at a Wednesday 00:00 steps back to Tuesday
			// 23:59, which truncates to the start of that week.
			if (list.size()>0 && TYPEADAPTER.equals(ActivityWorktime.typeAdapter.week))
			{
				Calendar summarytime = (Calendar)time_begin_utc.clone();
				summarytime.add(Calendar.MINUTE, -1);
				ToolCalendar.TruncToWeek(summarytime, firstdayofweek);
			 	list.add(new VisualInfoWorktime(VisualInfoWorktimeType.WeekSummary, VisualInfoSummaryWorktimeType.Day, summarytime));
			}
		}

		////////////////////////////////////////////////////////////////////////
		// shift lista feltöltése a műszakok szerint
		////////////////////////////////////////////////////////////////////////
		if(TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftweek) || TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftmonth))
		{
			// shiftflag stays true until the first shift is kept; it keeps the rest before the
			// first listed shift out and tells the final rest row whether any shift came before
			// it.
			boolean shiftflag = true;
			// A shift is the gap between one rest's end and the next rest's begin, so n rests give
			// n-1 shifts. Example: a rest ending 06:00 followed by one beginning 18:00 gives a
			// 12-hour shift from 06:00 to 18:00.
			for (int i=0; i+1<dddReporter.listInfoRestOpt.size(); i++)
			{
				InfoRest item_rest_1 = (InfoRest)dddReporter.listInfoRestOpt.get(i);
				InfoRest item_rest_2 = (InfoRest)dddReporter.listInfoRestOpt.get(i+1);

				Calendar time_end = item_rest_1.time_end_utc;
				Calendar time_begin = item_rest_2.time_begin_utc;

				// A shift is kept when it ends at or after the listing start, so one that began
				// before the start but ended after it is still included.
				if (time_begin.compareTo(time_begin_utc) >=0 )
				{
					// From the second kept shift on, the rest between the previous shift and this
					// one goes before this shift's rows; the flag passed is then always false, so
					// it is built as a middle rest with its full length.
					if (!shiftflag)
				  		shift.add(new VisualInfoWorktime(item_rest_1, shiftflag, false));
				  	// Each shift gives a header row and a day row over the same span; later passes
				  	// total only the ShiftDay row and skip the header.
				  	shift.add(new VisualInfoWorktime(VisualInfoWorktimeType.ShiftDayHeader, time_end, time_begin));
				 	shift.add(new VisualInfoWorktime(VisualInfoWorktimeType.ShiftDay, time_end, time_begin));

				 	shiftflag = false;
				  }
			}
			// The last rest always closes the list with last=true; if no shift was kept it also
			// gets first=true, which sets its length to zero.
			if (dddReporter.listInfoRestOpt.size()>0)
			  shift.add(new VisualInfoWorktime((InfoRest)dddReporter.listInfoRestOpt.get(dddReporter.listInfoRestOpt.size()-1), shiftflag, true));

			////
			boolean first = true;

			// Walks local days from the truncated start to the local read time; at each period
			// boundary it emits the previous summary and the header, then copies every shift-list
			// row whose UTC begin lies in the header's [begin, end).
			while ((time_begin_local.compareTo(time_read_local) < 0))
			{
				if (TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftmonth) && time_begin_local.get(Calendar.DATE) == firstdayofmonth)
				{
					Calendar summarytime = (Calendar)time_begin_local.clone();
					summarytime.add(Calendar.MONTH, -1);

					if (!first)
						list.add(new VisualInfoWorktime(VisualInfoWorktimeType.MonthSummary, VisualInfoSummaryWorktimeType.Shift, summarytime));
					VisualInfoWorktime item = new VisualInfoWorktime(VisualInfoWorktimeType.MonthHeader, VisualInfoSummaryWorktimeType.Not, time_begin_local);
					list.add(item);

					// Rows are copied, not moved; since periods do not overlap, a shift spanning a
					// boundary appears only under the period where it begins.
					for (int i=0; i<shift.size(); i++)
				 	{
						VisualInfoWorktime item2 = (VisualInfoWorktime)shift.get(i);
						if (item2.periodBegin_utc.compareTo(item.periodBegin_utc) >= 0 && item2.periodBegin_utc.compareTo(item.periodEnd_utc) < 0)
					  		list.add(item2);
				 	}

				 	first = false;
				}
				if (TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftweek) && (firstdayofweek==0 && time_begin_local.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY || firstdayofweek==1 && time_begin_local.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY))
				{
					Calendar summarytime = (Calendar)time_begin_local.clone();
					summarytime.add(Calendar.WEEK_OF_YEAR, -1);

					if (!first)
						list.add(new VisualInfoWorktime(VisualInfoWorktimeType.WeekSummary, VisualInfoSummaryWorktimeType.Shift, summarytime));
					VisualInfoWorktime item = new VisualInfoWorktime(VisualInfoWorktimeType.WeekHeader, VisualInfoSummaryWorktimeType.Not, time_begin_local);
					list.add(item);

					for (int i=0; i<shift.size(); i++)
				 	{
						VisualInfoWorktime item2 = (VisualInfoWorktime)shift.get(i);
						if (item2.periodBegin_utc.compareTo(item.periodBegin_utc) >= 0 && item2.periodBegin_utc.compareTo(item.periodEnd_utc) < 0)
					  		list.add(item2);
				 	}

					first = false;
				}

				time_begin_local.add(Calendar.DAY_OF_YEAR, 1);
			}
			// Closing summary for the last, possibly partial, period, found as in day mode by
			// stepping back one minute and truncating.
			if (list.size()>0 && TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftmonth))
			{
				Calendar summarytime = (Calendar)time_begin_local.clone();
				summarytime.add(Calendar.MINUTE, -1);
				ToolCalendar.TruncToMonth(summarytime, firstdayofmonth);
			 	list.add(new VisualInfoWorktime(VisualInfoWorktimeType.MonthSummary, VisualInfoSummaryWorktimeType.Shift, summarytime));
			}
			if (list.size()>0 && TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftweek))
			{
				Calendar summarytime = (Calendar)time_begin_local.clone();
				summarytime.add(Calendar.MINUTE, -1);
				ToolCalendar.TruncToWeek(summarytime, firstdayofweek);
			 	list.add(new VisualInfoWorktime(VisualInfoWorktimeType.WeekSummary, VisualInfoSummaryWorktimeType.Shift, summarytime));
			}
		}

		////////////////////////////////////////////////////////////////////////
		// Az egyszerű ill. magasabb órabérben dolgozott időtartamok meghatározása
		////////////////////////////////////////////////////////////////////////
		int higherwage_period_begin = Datasets.getHigherWagePeriodBegin();
		// Hours of day bounding the higher-wage windows, used below as offsets from each midnight
		// in the settings time zone.
		int higherwage_period_end = Datasets.getHigherWagePeriodEnd();

		String payedbreaktype = Datasets.getPayedBreakType();

		// Largest rest overlap, in seconds, that still counts as paid break: SHORT30 gives 1800,
		// so a 20-minute rest counts and a 40-minute rest does not. The ALL variants and any
		// unknown setting give Integer.MAX_VALUE, so every rest counts.
		int payedbreak_value = 0;

		switch (payedbreaktype) {
			case "NO":
				payedbreak_value = 0;
				break;
			case "SHORT15":
				payedbreak_value = 900;
				break;
			case "SHORT30":
				payedbreak_value = 1800;
				break;
			case "SHORT45":
				payedbreak_value = 2700;
				break;
			case "SHORT60":
				payedbreak_value = 3600;
				break;
			case "SHORT90":
				payedbreak_value = 1800+3600;
				break;
			case "SHORT120":
				payedbreak_value = 3600+3600;
				break;
			case "ALL":
			case "ALL_EXCEPTREQUIRED":
			case "ALL_EXCEPTFIRST15":
			case "ALL_EXCEPTFIRST30":
			case "ALL_EXCEPTFIRST45":
			case "ALL_EXCEPTFIRST60":
			case "ALL_EXCEPTFIRST90":
			case "ALL_EXCEPTFIRST120":
			default:
				payedbreak_value = Integer.MAX_VALUE;
				break;
		}

		// Index of the last row that overlapped an event; the next event's scan starts there
		// instead of at 0, which only finds every overlap while events come in time order.
		int first_index = 0;

		for (InfoDriverEvent item_event : (ArrayList<InfoDriverEvent>)dddReporter.listInfoDriverEvent)
		{
		  // Only events with one of these three statements are totalled; others add nothing to any
		  // row.
		  if (item_event.activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul) || item_event.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet) || item_event.activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel))
		  {
        	// For each event, rows are scanned from first_index until one begins after the event's
        	// end.
        	for (int i=first_index; i<list.size(); i++)
        	{
          	  	VisualInfoWorktime item = (VisualInfoWorktime)list.get(i);

          	  	// Fejléc, pihenő és összesítő elemek kihagyása
          	  	if (item.type.equals(VisualInfoWorktimeType.ShiftDayHeader) || item.type.equals(VisualInfoWorktimeType.WeekHeader) || item.type.equals(VisualInfoWorktimeType.MonthHeader) ||
		      		item.type.equals(VisualInfoWorktimeType.ShiftRest)      || item.type.equals(VisualInfoWorktimeType.WeekSummary) || item.type.equals(VisualInfoWorktimeType.MonthSummary))
		      		continue;

		      	// Seconds the event overlaps the row's period; rows with no overlap are left
		      	// untouched.
		      	int d = ToolCalendar.IntervalOverlapLength(item_event.time_begin_utc, item_event.time_end_utc, item.periodBegin_utc, item.periodEnd_utc);

		      	if (d>0)
		      	{
					// DrivingOut is counted as working time, not as driving.
					switch (item_event.activity_type)
					{
					  case DrivingDef:
						item.sumDriving += d;
						break;
					  case Working:
					  case DrivingOut:
						item.sumWorking += d;
						break;
					  case Availability:
						item.sumAvailability += d;
						break;
					  case Rest:
						item.sumRest += d;

						// A rest adds to the paid break when its overlap with this row is under
						// the limit and either the whole event is shorter than 7 hours (25200 s)
						// or a shift mode is running.
						if (d < payedbreak_value && (item_event.dt < 25200 || TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftweek) || TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftmonth)))
							item.sumBreak15 += d;
					    break;
					  default:
						break;
					}

					// Both ends of the row are moved to the settings time zone and truncated to
					// midnight, so the loop visits each calendar day the row touches, both end
					// days included.
					Calendar utc_begin = ToolCalendar.TruncToDate(ToolCalendar.ConvertToTimeZoneSettings(item.periodBegin_utc));
					Calendar utc_end = ToolCalendar.TruncToDate(ToolCalendar.ConvertToTimeZoneSettings(item.periodEnd_utc));

					while (utc_begin.compareTo(utc_end)<=0)
				 	{
						// Rebuilds the day in the settings calendar so the hour offsets below
						// count from that zone's midnight.
						Calendar utc_day = ToolCalendar.getCalendarSettings(utc_begin.get(Calendar.YEAR), utc_begin.get(Calendar.MONTH), utc_begin.get(Calendar.DATE));

						Calendar begin_daytime = (Calendar)utc_day.clone();
						Calendar end_higherwage = (Calendar)utc_day.clone();
						Calendar begin_higherwage = (Calendar)utc_day.clone();
						Calendar end_daytime = (Calendar)utc_day.clone();

						begin_daytime.add(Calendar.HOUR_OF_DAY, 0);
						// Each day has two higher-wage windows: midnight to the end hour, and the
						// begin hour to the next midnight. Example: begin 22 and end 6 give
						// 00:00-06:00 and 22:00-24:00, the two halves of a night.
						end_higherwage.add(Calendar.HOUR_OF_DAY, higherwage_period_end);
						begin_higherwage.add(Calendar.HOUR_OF_DAY, higherwage_period_begin);
						end_daytime.add(Calendar.HOUR_OF_DAY, 24);

						Calendar begin_daytime_utc = ToolCalendar.ConvertToUtc(begin_daytime);
						Calendar end_higherwage_utc = ToolCalendar.ConvertToUtc(end_higherwage);
						Calendar begin_higherwage_utc = ToolCalendar.ConvertToUtc(begin_higherwage);
						Calendar end_daytime_utc = ToolCalendar.ConvertToUtc(end_daytime);

						int a, b;

						// Each window is clipped to the row's period before measuring its overlap
						// with the event, so higher-wage seconds never exceed the row's own share;
						// d is reused for their sum.
						a = ToolCalendar.IntervalOverlapLength(item_event.time_begin_utc, item_event.time_end_utc, ToolCalendar.Max(item.periodBegin_utc, begin_daytime_utc), ToolCalendar.Min(item.periodEnd_utc, end_higherwage_utc));
						b = ToolCalendar.IntervalOverlapLength(item_event.time_begin_utc, item_event.time_end_utc, ToolCalendar.Max(item.periodBegin_utc, begin_higherwage_utc), ToolCalendar.Min(item.periodEnd_utc, end_daytime_utc));
						d = a + b;

						if (d>0)
						{
							switch (item_event.activity_type)
							{
							  case DrivingDef:
								item.sumHigherWageDriving += d;
								break;
							  case Working:
							  case DrivingOut:
								item.sumHigherWageWorking += d;
								break;
							  case Availability:
								item.sumHigherWageAvailability += d;
								break;
							  case Rest:
								// Higher-wage break uses the same test as the plain break,
								// re-measuring the full row overlap because d now holds only the
								// in-window part.
								if (ToolCalendar.IntervalOverlapLength(item_event.time_begin_utc, item_event.time_end_utc, item.periodBegin_utc, item.periodEnd_utc) < payedbreak_value && (item_event.dt<25200 || TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftweek) || TYPEADAPTER.equals(ActivityWorktime.typeAdapter.shiftmonth)))
								  item.sumHigherWageBreak15 += d;
								break;
							  default:
								break;
							}
						}

						utc_begin.add(Calendar.DAY_OF_YEAR, 1);
					}

					// Remembers the latest overlapping row as the starting point for the next
					// event.
					first_index = i;
                }

                // Az esemény vége utáni elemeket már nem kell vizsgálni
                if (item.periodBegin_utc.compareTo(item_event.time_end_utc)>0)
                  break;
          	}
        }
	  }

		////////////////////////////////////////////////////////////////////////
		// A "sumBreak15" értékből le kell vonni a beállítás szerint nem fizetett szünetet
		////////////////////////////////////////////////////////////////////////
		int value_payedbreaktype = 0;

		// Seconds of unpaid break deducted from each row: the first n minutes for ALL_EXCEPTFIRSTn
		// and nothing for the other settings; with no default branch, an unknown setting also
		// deducts nothing.
		switch (payedbreaktype) {
			case "NO":
				value_payedbreaktype = 0;
				break;
			case "SHORT15":
				value_payedbreaktype = 0;
				break;
			case "SHORT30":
				value_payedbreaktype = 0;
				break;
			case "SHORT45":
				value_payedbreaktype = 0;
				break;
			case "SHORT60":
				value_payedbreaktype = 0;
				break;
			case "SHORT90":
				value_payedbreaktype = 0;
				break;
			case "SHORT120":
				value_payedbreaktype = 0;
				break;
			case "ALL_EXCEPTFIRST15":
				value_payedbreaktype = 15 * 60;
				break;
			case "ALL_EXCEPTFIRST30":
				value_payedbreaktype = 30 * 60;
				break;
			case "ALL_EXCEPTFIRST45":
				value_payedbreaktype = 45 * 60;
				break;
			case "ALL_EXCEPTFIRST60":
				value_payedbreaktype = 60 * 60;
				break;
			case "ALL_EXCEPTFIRST90":
				value_payedbreaktype = 90 * 60;
				break;
			case "ALL_EXCEPTFIRST120":
				value_payedbreaktype = 120 * 60;
				break;
			case "ALL":
			case "ALL_EXCEPTREQUIRED":
				value_payedbreaktype = 0;
				break;
		}

		// Runs over every row, headers and summaries included; those hold no break and are simply
		// clamped back to zero.
		for (int i=0; i<list.size(); i++)
		{
			VisualInfoWorktime item = (VisualInfoWorktime)list.get(i);

			item.sumBreak15 -= value_payedbreaktype;

			// ALL_EXCEPTREQUIRED deducts 45 minutes once driving passes 4.5 hours and another 45
			// once it passes 9 hours. Example: 10 hours of driving deducts 90 minutes; exactly 4.5
			// hours deducts nothing.
			if (payedbreaktype.equals("ALL_EXCEPTREQUIRED"))
			{
				if (item.sumDriving>(9*3600))
					item.sumBreak15 -= (45*60);
				if (item.sumDriving>(4*3600+30*60))
					item.sumBreak15 -= (45*60);
			}

			// Deductions never leave a negative break: 10 minutes of break minus a 15-minute
			// deduction gives 0.
			if (item.sumBreak15 < 0)
			  item.sumBreak15 = 0;
		}

		////////////////////////////////////////////////////////////////////////
		// Kilométer meghatározása az odométer adatokból
		////////////////////////////////////////////////////////////////////////
		for (int i=0; i<list.size(); i++)
		{
		  VisualInfoWorktime item = (VisualInfoWorktime)list.get(i);

		  // Only ShiftDay, WeekDay and WeekEndDay rows get kilometres; every other row type is
		  // skipped.
		  if (item.type.equals(VisualInfoWorktimeType.ShiftDayHeader) ||
		      item.type.equals(VisualInfoWorktimeType.ShiftRest)      ||
		      item.type.equals(VisualInfoWorktimeType.WeekHeader)     ||
		      item.type.equals(VisualInfoWorktimeType.MonthHeader)    ||
		      item.type.equals(VisualInfoWorktimeType.WeekSummary)    ||
		      item.type.equals(VisualInfoWorktimeType.MonthSummary))
		    continue;

		  // Nearest data rows before and after this one, skipping headers, rests and summaries;
		  // they limit how far a shift's begin and end may search for odometer readings.
		  VisualInfoWorktime previtem = null;
		  for (int j=i-1; j>=0 && previtem == null; j--)
		  {
			VisualInfoWorktime prev_item = (VisualInfoWorktime)list.get(j);
		    if (prev_item.type.equals(VisualInfoWorktimeType.ShiftDayHeader) ||
		        prev_item.type.equals(VisualInfoWorktimeType.ShiftRest)      ||
		        prev_item.type.equals(VisualInfoWorktimeType.WeekHeader)     ||
		        prev_item.type.equals(VisualInfoWorktimeType.MonthHeader)    ||
		        prev_item.type.equals(VisualInfoWorktimeType.WeekSummary)    ||
		        prev_item.type.equals(VisualInfoWorktimeType.MonthSummary))
		      continue;
			previtem = prev_item;
		  }

		  VisualInfoWorktime nextitem = null;
		  for (int j=i+1; j<list.size() && nextitem == null; j++)
		  {
			VisualInfoWorktime next_item = (VisualInfoWorktime)list.get(j);
		    if (next_item.type.equals(VisualInfoWorktimeType.ShiftDayHeader) ||
		        next_item.type.equals(VisualInfoWorktimeType.ShiftRest)      ||
		        next_item.type.equals(VisualInfoWorktimeType.WeekHeader)     ||
		        next_item.type.equals(VisualInfoWorktimeType.MonthHeader)    ||
		        next_item.type.equals(VisualInfoWorktimeType.WeekSummary)    ||
		        next_item.type.equals(VisualInfoWorktimeType.MonthSummary))
		      continue;
			nextitem = next_item;
		  }

		  Calendar begin = item.periodBegin_utc;
		  Calendar end = item.periodEnd_utc;

		  // Measuring points for this row; sortid is the insertion order, used to break ties
		  // between points at the same time.
		  ArrayList pointlist = new ArrayList();

		  pointlist.add(new TimeInfo(pointlist.size(), begin, TypeTimeInfo.PERIOD_BEGIN));
		  pointlist.add(new TimeInfo(pointlist.size(), end, TypeTimeInfo.PERIOD_END));

		  // Műszak esetén minden közbeeső éjfél is mérési pont
		  if (item.type.equals(VisualInfoWorktimeType.ShiftDay))
		  {
			Calendar b = (Calendar)begin.clone();
			Calendar e = (Calendar)end.clone();

			ToolCalendar.TruncToDate(b);
			ToolCalendar.TruncToDate(e);

			// Adds a MIDNIGHT_END/MIDNIGHT_BEGIN pair at each midnight after the begin date up to
			// the end date, walking backwards. A shift from 20:00 to 04:00 the next day gets one
			// pair at the midnight between; END is added first, so it sorts before BEGIN, and each
			// TimeInfo clones e, so moving e afterwards leaves it intact.
			while (b.compareTo(e)<0)
			{
				pointlist.add(new TimeInfo(pointlist.size(), e, TypeTimeInfo.MIDNIGHT_END));
				pointlist.add(new TimeInfo(pointlist.size(), e, TypeTimeInfo.MIDNIGHT_BEGIN));
				e.add(Calendar.DAY_OF_YEAR, -1);
			}
		  }

		  // A beszúrt és nem beszúrt tevékenységek határai napi kezdő- ill. zárópontok
		  boolean insertedday = false;
		  // insertedday holds the Inserted() state of the last non-Null raw event; a change to
		  // inserted inside the row's open interval adds DAILY_BEGIN, a change back adds
		  // DAILY_END. The state starts false, so the first inserted event counts as a change.
		  for (int j=0; j<dddReporter.listInfoDriverEventRAW.size(); j++)
		  {
		  	InfoDriverEventRAW raweventarray = (InfoDriverEventRAW)dddReporter.listInfoDriverEventRAW.get(j);
			if (raweventarray.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null)) continue;

			if (insertedday != raweventarray.Inserted())
			{
				if (raweventarray.time_begin_utc.compareTo(begin) > 0 && raweventarray.time_begin_utc.compareTo(end) < 0)
			  	{
					if (!raweventarray.Inserted())
						pointlist.add(new TimeInfo(pointlist.size(), raweventarray.time_begin_utc, TypeTimeInfo.DAILY_END));
					else
						pointlist.add(new TimeInfo(pointlist.size(), raweventarray.time_begin_utc, TypeTimeInfo.DAILY_BEGIN));
			  	}
				insertedday = raweventarray.Inserted();
			}

		  }

		  // Sorted by time, with equal times kept in insertion order by the comparator.
		  pointlist.sort(new TimeInfoComparator());

		  // Minden mérési ponthoz a legközelebbi odométer adat megkeresése
		  for (int j=0; j<pointlist.size(); j++)
		  {
			TimeInfo timeinfo = (TimeInfo)pointlist.get(j);

			// Day rows search a narrow window around each point, one minute either side, except
			// PERIOD_END, which looks back up to a day. MIDNIGHT points are never made for day
			// rows; for them type_f would stay 0 and nothing would be found.
			if (!item.type.equals(VisualInfoWorktimeType.ShiftDay))
			{
			  Calendar b = (Calendar)timeinfo.time.clone();
			  Calendar e = (Calendar)timeinfo.time.clone();

			  int type_f = 0;

			  switch (timeinfo.type)
			  {
				case PERIOD_BEGIN:
				case DAILY_BEGIN:
				  b.add(Calendar.MINUTE, -1);
				  e.add(Calendar.MINUTE, 1);
				  type_f = -1;
				  break;
				case PERIOD_END:
				  b.add(Calendar.DAY_OF_YEAR, -1);
				  e.add(Calendar.MINUTE, 1);
				  type_f = 1;
				  break;
				case DAILY_END:
				  b.add(Calendar.MINUTE, -1);
				  e.add(Calendar.MINUTE, 1);
				  type_f = 1;
				  break;
				default:
				  break;
			  }

			  // ODOMETER and LICENSEPLATE keep their defaults, 0 and an empty plate, when no
			  // reading lies in the window.
			  InfoVehicleOdometer data = FindOdometer(timeinfo.time, b, e, type_f);

			  timeinfo.infovehicleodometer = data;
			  if (timeinfo.infovehicleodometer!=null)
			  {
				timeinfo.ODOMETER = timeinfo.infovehicleodometer.odometer;
				timeinfo.LICENSEPLATE = timeinfo.infovehicleodometer.licenseplate;
			  }
			}
			else
			{
			  // Shift rows search up to a day outside their ends, but never past the neighbouring
			  // data rows: PERIOD_BEGIN looks back no further than the previous row's end,
			  // PERIOD_END forward no further than the next row's begin. Example: a shift
			  // beginning 06:00 after a row that ended 02:00 searches from 02:00.
			  Calendar b = (Calendar)timeinfo.time.clone();
			  Calendar e = (Calendar)timeinfo.time.clone();

			  int type_f = 0;

			  switch (timeinfo.type)
			  {
				case PERIOD_BEGIN:
				  b.add(Calendar.DAY_OF_YEAR, -1);
				  e.add(Calendar.MINUTE, 1);
				  if (previtem!=null && b.compareTo(previtem.periodEnd_utc) < 0)
					b = (Calendar)previtem.periodEnd_utc.clone();
				  type_f = -1;
				  break;
				case PERIOD_END:
				  b.add(Calendar.MINUTE, -1);
				  e.add(Calendar.DAY_OF_YEAR, 1);
				  if (nextitem!=null && e.compareTo(nextitem.periodBegin_utc) > 0)
					e = (Calendar)nextitem.periodBegin_utc.clone();
				  type_f = 1;
				  break;
				case MIDNIGHT_BEGIN:
				case DAILY_BEGIN:
				  b.add(Calendar.MINUTE, -1);
				  e.add(Calendar.MINUTE, 1);
				  type_f = -1;
				  break;
				case MIDNIGHT_END:
				case DAILY_END:
				  b.add(Calendar.MINUTE, -1);
				  e.add(Calendar.MINUTE, 1);
				  type_f = 1;
				  break;
				default:
				  break;
			  }

			  InfoVehicleOdometer data = FindOdometer(timeinfo.time, b, e, type_f);

			  timeinfo.infovehicleodometer = data;
			  if (timeinfo.infovehicleodometer!=null)
			  {
				timeinfo.ODOMETER = timeinfo.infovehicleodometer.odometer;
				timeinfo.LICENSEPLATE = timeinfo.infovehicleodometer.licenseplate;
			  }
			}
			
		  }

		  // When a period begin is directly followed by an inserted-activity begin, only one is
		  // kept: the DAILY_BEGIN if it found a reading, otherwise the PERIOD_BEGIN.
		  if (pointlist.size()>1)
		  {
			TimeInfo timeinfo1 = (TimeInfo)pointlist.get(0);
			TimeInfo timeinfo2 = (TimeInfo)pointlist.get(1);

			boolean p = timeinfo1.type.equals(TypeTimeInfo.PERIOD_BEGIN);
			boolean q = timeinfo2.type.equals(TypeTimeInfo.DAILY_BEGIN);

			if(p && q)
			{
			  if (timeinfo2.ODOMETER==0)
			    pointlist.remove(1);
			  else
			  	pointlist.remove(0);
			}
		  }

		  // Mirror at the end: a DAILY_END directly before PERIOD_END replaces it when it has a
		  // reading.
		  if (pointlist.size()>1)
		  {
			TimeInfo timeinfo1 = (TimeInfo)pointlist.get(pointlist.size()-2);
			TimeInfo timeinfo2 = (TimeInfo)pointlist.get(pointlist.size()-1);

			boolean p = timeinfo1.type.equals(TypeTimeInfo.DAILY_END);
			boolean q = timeinfo2.type.equals(TypeTimeInfo.PERIOD_END);

			if(p && q)
			{
			  if (timeinfo1.ODOMETER==0)
			    pointlist.remove(pointlist.size()-2);
			  else
			  	pointlist.remove(pointlist.size()-1);
			}
		  }

		  // Walking backwards keeps the remaining pairs at their indices while each
		  // DAILY_END/DAILY_BEGIN pair where neither point found a reading is dropped.
		  for (int j=pointlist.size()-1; j>0; j--)
		  {
			TimeInfo timeinfo1 = (TimeInfo)pointlist.get(j-1);
			TimeInfo timeinfo2 = (TimeInfo)pointlist.get(j);

			boolean p = timeinfo1.type.equals(TypeTimeInfo.DAILY_END);
			boolean q = timeinfo2.type.equals(TypeTimeInfo.DAILY_BEGIN);

			if(p && q && timeinfo1.ODOMETER==0 && timeinfo2.ODOMETER==0)
			{
			  Calendar b = (Calendar)timeinfo1.time.clone();
			  Calendar e = (Calendar)timeinfo2.time.clone();

			  TimeInfo timeinfo0 = null;
			  if (j-2>=0) timeinfo0 = (TimeInfo)pointlist.get(j-2);

			  TimeInfo timeinfo3 = null;
			  if (j+1<pointlist.size()) timeinfo3 = (TimeInfo)pointlist.get(j+1);

			  // The row is flagged when the readings around such a gap differ, so distance across
			  // the gap is unknown; the flag is cleared again when the gap lasts 3 hours or less.
			  if (timeinfo0!=null && timeinfo3!=null)
			  	if (timeinfo0.ODOMETER!=timeinfo3.ODOMETER)
				  item.kilometer_suspicious = true;

			  if (item.kilometer_suspicious)
				if (ToolCalendar.IntervalLength(b, e)<=3*3600)
				  item.kilometer_suspicious = false;

			  pointlist.remove(j);
			  pointlist.remove(j-1);
			}

		  }

		  // Points are now read in consecutive pairs (0,1), (2,3) and so on; an odd point left at
		  // the end is ignored.
		  int inserted_duration = 0;

		  for (int j = 0; j + 1 < pointlist.size(); j += 2)
		  {
			TimeInfo timeinfo1 = (TimeInfo)pointlist.get(j);
			TimeInfo timeinfo2 = (TimeInfo)pointlist.get(j+1);

			Calendar utc_begin = (Calendar)timeinfo1.time.clone();
			Calendar utc_end = (Calendar)timeinfo2.time.clone();

			// Each pair's interval is shrunk by one minute at both ends before inserted driving is
			// summed over it.
			utc_begin.add(Calendar.MINUTE, 1);
			utc_end.add(Calendar.MINUTE, -1);

			inserted_duration = 0;

			for (InfoDriverEvent item_event : (ArrayList<InfoDriverEvent>)dddReporter.listInfoDriverEvent)
			{
				// Only driving (DrivingDef or DrivingOut) from events whose Inserted() is true
				// counts; a pair with none of it adds no kilometres.
				if (item_event.Inserted() && (item_event.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef) || item_event.activity_type.equals(InfoDriverActivity.ActivityType.DrivingOut)))
				{
					inserted_duration += ToolCalendar.IntervalOverlapLength(item_event.time_begin_utc, item_event.time_end_utc, utc_begin, utc_end);
				}
			}

			if (inserted_duration>0)
			{
			  // A plate missing on one side is taken from the other, so such a pair can still pass
			  // the same-plate test below.
			  if (timeinfo1.LICENSEPLATE.equals("") && !timeinfo2.LICENSEPLATE.equals(""))
				  timeinfo1.LICENSEPLATE = timeinfo2.LICENSEPLATE;
			  if (!timeinfo1.LICENSEPLATE.equals("") && timeinfo2.LICENSEPLATE.equals(""))
				  timeinfo2.LICENSEPLATE = timeinfo1.LICENSEPLATE;

			  int o1 = timeinfo1.ODOMETER;
			  int o2 = timeinfo2.ODOMETER;
			  String l1 = timeinfo1.LICENSEPLATE;
			  String l2 = timeinfo2.LICENSEPLATE;

			  // Example: readings 120000 and 120100 with 5400 s of inserted driving give 100 km at
			  // 66.7 km/h, so 100 km are added and the pair is stored in listTimeInfoPair; 200 km
			  // in the same time (133 km/h) falls to the estimate.
			  int km = o2 - o1;
			  int sec = inserted_duration;

			  // Mért érték csak érvényes odométer párnál és legfeljebb 95 km/h átlagsebességnél, egyébként becslés
			  if (o1 != 0 && o2 != 0 && l1.equals(l2) && km >= 0 && km * 1000.0 / sec * 3.6 <= 95.0)
			  {
			  	Log.e("ODOMETER", "OK!");
			  	item.kilometer += km;
				item.listTimeInfoPair.add(new TimeInfoPair(timeinfo1, timeinfo2));	
			  }
			  else
			  {
				  Log.e("ODOMETER", "ESTIMATE");

				  // The estimate assumes 50 km/h under 2 hours of driving and 75 km/h from 2 hours
				  // on, truncated to whole km: 1.5 h gives 75 km, 3 h gives 225 km, and the row is
				  // marked as estimated.
				  int estimate_km = 0;

				  if (inserted_duration < 2*3600)
				  	estimate_km = (int)(50.0 * (inserted_duration/3600.0));
				  else
				  	estimate_km = (int)(75.0 * (inserted_duration/3600.0));

				  item.kilometer += estimate_km;
				  item.kilometer_estimate = true;
			  }
			}

		  }


		}


		////////////////////////////////////////////////////////////////////////
		return list;
	}

	/**
	 * Runs the neighbour-based correction with windows of 6 down to 2 shifts, so longer runs of
	 * estimated shifts are tried first.
	 */
	public final void CorrectingKilometer(ArrayList list)
	{
		for (int i=6; i>=2; i--)
	  		CorrectingKilometer(list, i);
	}
	/**
	 * Replaces the estimated kilometres of a run of numdays consecutive shifts with a share of the
	 * distance of the covering days in LIST_WEEK, when two measured shifts bound the run. Returns
	 * without change on a null list or while LIST_WEEK is not built.
	 */
	public final void CorrectingKilometer(ArrayList list, int numdays)
	{
		if (list==null || LIST_WEEK==null)
			return;

		ArrayList listx = new ArrayList(); // VisualInfoWorktime
		// index starts at 1 and steps by 2, so with header and day rows alternating it always
		// points at ShiftDay rows; each window takes numdays+2 of them: a measured shift, the
		// numdays shifts to correct, and another measured shift.
		int index=1;

		// listx keeps only ShiftDayHeader and ShiftDay rows, in list order.
		for (int i = 0; i < list.size(); i++)
		{
		  VisualInfoWorktime worktime_item = (VisualInfoWorktime) list.get(i);

		  if (worktime_item.type.equals(VisualInfoWorktimeType.ShiftDayHeader))
		  {
			listx.add(worktime_item);
		  }
		  if (worktime_item.type.equals(VisualInfoWorktimeType.ShiftDay))
		  {
			listx.add(worktime_item);
		  }
		}

		// numdays napos becsült kilométerű műszakok korrigálása a két szomszédos mért műszak között
		for (; index+(numdays+1)*2 < listx.size(); index+=2)
		{
			ArrayList tmp_list = new ArrayList();

			for (int i=0; i<=numdays+1; i++)
			{
			  VisualInfoWorktime worktime_item = (VisualInfoWorktime)listx.get(index+i*2);
			  tmp_list.add(worktime_item);
			}

			//
			// Feltétel 1: Minden közbülső műszakban kell vezetés
			//
			boolean tmp_flag_1 = false;
			// Driving seconds of the middle shifts; the divisor for both the speed check and the
			// split below.
			int driving_in_interval = 0;
			for (int i=1; i<tmp_list.size()-1 && !tmp_flag_1; i++)
			{
				VisualInfoWorktime worktime_item = (VisualInfoWorktime)tmp_list.get(i);

				if (worktime_item.sumDriving == 0)
					tmp_flag_1 = true;

				driving_in_interval += worktime_item.sumDriving;
			}

			//
			// Feltétel 2: Az intervallum első és utolsó eleme nem "becsült kilométer"
			//
			boolean tmp_flag_2 = true;
			if (((VisualInfoWorktime)tmp_list.get(0)).kilometer_estimate || ((VisualInfoWorktime)tmp_list.get(tmp_list.size()-1)).kilometer_estimate)
				tmp_flag_2 = false;

			//
			// Feltétel 3: Minden közbülső elem "becsült kilométer"
			//
			for (int i=1; i<tmp_list.size()-1 && tmp_flag_2; i++)
			{
				VisualInfoWorktime worktime_item = (VisualInfoWorktime)tmp_list.get(i);

				if (worktime_item.kilometer_estimate == false)
					tmp_flag_2 = false;
			}

			// A window is used only when every middle shift has driving, both outer shifts are
			// measured and every middle shift is estimated.
			if (tmp_flag_1 == true || tmp_flag_2 == false)
			  continue;

			VisualInfoWorktime worktime_item_0 = (VisualInfoWorktime)tmp_list.get(0);
			VisualInfoWorktime worktime_item_1 = (VisualInfoWorktime)tmp_list.get(1);
			VisualInfoWorktime worktime_item_2 = (VisualInfoWorktime)tmp_list.get(tmp_list.size()-2);
			VisualInfoWorktime worktime_item_3 = (VisualInfoWorktime)tmp_list.get(tmp_list.size()-1);

			// Dates (midnight) of the outer shifts' inner ends and of the run's first begin and
			// last end.
			Calendar time_0 = ToolCalendar.TruncToDate((Calendar) worktime_item_0.periodEnd_utc.clone());
			Calendar time_1 = ToolCalendar.TruncToDate((Calendar) worktime_item_1.periodBegin_utc.clone());
			Calendar time_2 = ToolCalendar.TruncToDate((Calendar) worktime_item_2.periodEnd_utc.clone());
			Calendar time_3 = ToolCalendar.TruncToDate((Calendar) worktime_item_3.periodBegin_utc.clone());

			//
			// Feltétel 4: A közbülső műszakok egymást követő napokra esnek
			//
			if (time_0.compareTo(time_1)>=0)
			  continue;

			// The run must sit on consecutive dates, strictly after the first outer shift's end
			// date and before the last outer shift's begin date. Example: numdays 3 needs the last
			// middle shift to end two days (172800 s) after the date the first one begins.
			if (ToolCalendar.IntervalLength(time_1, time_2)!=(numdays-1) * 24*3600)
			  continue;

			if (time_2.compareTo(time_3)>=0)
			  continue;

			if (LIST_WEEK==null)
			  continue;

			// Kilometres of LIST_WEEK day rows beginning after the first outer shift's end date
			// and ending no later than the last outer shift's begin date.
			int km_in_interval = 0;
			for (int i = 0; i < LIST_WEEK.size(); i++)
			{
			  VisualInfoWorktime worktime_item = (VisualInfoWorktime)LIST_WEEK.get(i);

			  if ((worktime_item.type.equals(VisualInfoWorktimeType.WeekDay) || worktime_item.type.equals(VisualInfoWorktimeType.WeekEndDay)) &&
				  worktime_item.periodBegin_utc.compareTo(time_0)>0 &&
				  worktime_item.periodEnd_utc.compareTo(time_3)<=0)
				km_in_interval += worktime_item.kilometer;
			}

			// Average speed over the run's driving; above 95 km/h the window is skipped. Example:
			// 300 km over 14400 s is 75 km/h, accepted.
			double ap = km_in_interval * 1000.0 / driving_in_interval * 3.6;

			if (ap>95) continue;

			for (int i=1; i < tmp_list.size()-1; i++)
			{
				VisualInfoWorktime worktime_item = (VisualInfoWorktime)tmp_list.get(i);

				// Each middle shift gets kilometres in proportion to its driving, rounded to
				// nearest: 300 km over 10000 s gives a 4000 s shift (int)(0.5 + 120) = 120 km.
				// Marked no longer estimated but suspicious, so later, shorter windows treat it as
				// measured.
				worktime_item.kilometer = (int)(0.5 + ((float)(worktime_item.sumDriving * km_in_interval) / driving_in_interval));

				worktime_item.kilometer_estimate = false;
				worktime_item.kilometer_suspicious = true;
			}
		}

	}

	/**
	 * Returns the reading within [b, e] closest to time, or null. type_f -1 scans the list from
	 * the start, 1 from the end, and any other value finds nothing. Distances under a minute count
	 * as 60 s and ties go to the reading seen last, so within a minute of time, -1 ends on the
	 * highest list position and 1 on the lowest.
	 */
	public final InfoVehicleOdometer FindOdometer(Calendar time, Calendar b, Calendar e, int type_f)
	{
		InfoVehicleOdometer result = null;

		// Starting bound: readings more than 7 days (604800 s) away are never chosen, whatever the
		// window.
		int dmin = 7 * 24*3600; // 1 hétnél távolabbi mérés nem számít

		if (type_f == -1)
		for (int j=0; j<=dddConverter.VehicleOdometerList.size()-1; j++)
		{
			InfoVehicleOdometer infovehicleodometer = (InfoVehicleOdometer)dddConverter.VehicleOdometerList.get(j);

			if (infovehicleodometer.time.compareTo(b)>=0 && infovehicleodometer.time.compareTo(e)<=0)
			{
				int d = ToolCalendar.IntervalLengthAbs(time, infovehicleodometer.time);

				if (d<60) d = 60;

				if (d<=dmin)
				{
					result = infovehicleodometer;
					dmin = d;
				}
			}
		}

		if (type_f == 1)
		for (int j=dddConverter.VehicleOdometerList.size()-1; j>=0; j--)
		{
			InfoVehicleOdometer infovehicleodometer = (InfoVehicleOdometer)dddConverter.VehicleOdometerList.get(j);

			if (infovehicleodometer.time.compareTo(b)>=0 && infovehicleodometer.time.compareTo(e)<=0)
			{
				int d = ToolCalendar.IntervalLengthAbs(time, infovehicleodometer.time);

				if (d<60) d = 60;

				if (d<=dmin)
				{
					result = infovehicleodometer;
					dmin = d;
				}
			}
		}

		return result;
	}	
	
	
	/**
	 * Fills LIST_FILTERED_ORDERED for the chosen mode and display options, computing the four
	 * shared lists first if any of them is missing.
	 */
	public void INIT(ActivityWorktime.typeAdapter typeadapter, boolean checkboxHideWorkday, boolean checkboxShiftProcessRest, boolean checkboxReverseOrderByDate, boolean checkboxHeaderFirst)
	{
		if (LIST_SHIFTWEEK==null || LIST_SHIFTMONTH==null || LIST_WEEK==null || LIST_MONTH==null)
		{
		  // Order matters: LIST_WEEK is assigned before CorrectingKilometer reads it, and
		  // Summarizing runs before ReverseList because it expects each summary to follow its
		  // period's rows.
		  LIST_SHIFTWEEK = Calculation(ActivityWorktime.typeAdapter.shiftweek);
		  LIST_SHIFTMONTH = Calculation(ActivityWorktime.typeAdapter.shiftmonth);
		  LIST_WEEK = Calculation(ActivityWorktime.typeAdapter.week);
		  LIST_MONTH = Calculation(ActivityWorktime.typeAdapter.month);


		  CorrectingKilometer(LIST_SHIFTWEEK);
		  CorrectingKilometer(LIST_SHIFTMONTH);

		  if (LIST_SHIFTWEEK!=null) Summarizing(LIST_SHIFTWEEK);
		  if (LIST_SHIFTMONTH!=null) Summarizing(LIST_SHIFTMONTH);
		  if (LIST_WEEK!=null) Summarizing(LIST_WEEK);
		  if (LIST_MONTH!=null) Summarizing(LIST_MONTH);

		  if (LIST_SHIFTWEEK!=null) LIST_SHIFTWEEK = ReverseList(LIST_SHIFTWEEK);
		  if (LIST_SHIFTMONTH!=null) LIST_SHIFTMONTH = ReverseList(LIST_SHIFTMONTH);
		  if (LIST_WEEK!=null) LIST_WEEK = ReverseList(LIST_WEEK);
		  if (LIST_MONTH!=null) LIST_MONTH = ReverseList(LIST_MONTH);
		}

		////
		TYPEADAPTER = typeadapter;

		// A missing list gives an empty result rather than null.
		ArrayList listfiltered = null;

		switch (TYPEADAPTER)
		{
			case shiftweek: listfiltered = (LIST_SHIFTWEEK!=null) ? LIST_SHIFTWEEK : (new ArrayList()); break;
			case shiftmonth: listfiltered = (LIST_SHIFTMONTH!=null) ? LIST_SHIFTMONTH : (new ArrayList()); break;
			case week: listfiltered = (LIST_WEEK!=null) ? LIST_WEEK : (new ArrayList()); break;
			case month: listfiltered = (LIST_MONTH!=null) ? LIST_MONTH : (new ArrayList()); break;
			default: listfiltered = (new ArrayList());
		}

		ArrayList item_list_1 = new ArrayList(listfiltered);
		ArrayList item_list_2 = null;
		ArrayList item_list_3 = null;

		// A napok ill. műszakok sorrendjének megfordítása a fejlécek és összesítők között
		if (checkboxReverseOrderByDate)
		{
		  // Within each header/summary block the day, shift-header and rest rows are reversed,
		  // while each ShiftDay stays right after its ShiftDayHeader. Example: H, SH1, D1, SH2,
		  // D2, S becomes H, SH2, D2, SH1, D1, S.
		  item_list_2 = new ArrayList(item_list_1.size());

		  int index = 0;
		  int index_header = 0;
		  for (int i=0; i<item_list_1.size(); i++)
		  {
			VisualInfoWorktime item = (VisualInfoWorktime)item_list_1.get(i);

			if (item.type.equals(VisualInfoWorktimeType.WeekHeader) || item.type.equals(VisualInfoWorktimeType.MonthHeader) ||
				item.type.equals(VisualInfoWorktimeType.WeekSummary) || item.type.equals(VisualInfoWorktimeType.MonthSummary))
			{
			  item_list_2.add(item);

			  index=item_list_2.size();
			}
			else if (item.type.equals(VisualInfoWorktimeType.ShiftDayHeader) || item.type.equals(VisualInfoWorktimeType.ShiftRest) ||
				item.type.equals(VisualInfoWorktimeType.WeekDay) || item.type.equals(VisualInfoWorktimeType.WeekEndDay))
			{
			  item_list_2.add(index, item);

			  index_header=index;
			}
			else if (item.type.equals(VisualInfoWorktimeType.ShiftDay))
				item_list_2.add(index_header+1, item);
		  }
		}
		else
		  item_list_2 = new ArrayList(item_list_1);
		item_list_1.clear();

		// A hetek ill. hónapok sorrendjének megfordítása
		if (checkboxHeaderFirst)
		{
			// Each header goes to the front and the rows after it follow in order, so blocks come
			// out in reverse order. Example: H2 a S2 H1 b S1 becomes H1 b S1 H2 a S2.
			item_list_3 = new ArrayList(item_list_2.size());

			int index = 0;
			for (int i=0; i<item_list_2.size(); i++)
			{
				VisualInfoWorktime item = (VisualInfoWorktime)item_list_2.get(i);

				if (item.type.equals(VisualInfoWorktimeType.WeekHeader) || item.type.equals(VisualInfoWorktimeType.MonthHeader))
				{
				  item_list_3.add(0, item);
				  index=1;
				}
				else
				{
				  item_list_3.add(index, item);
				  index++;
				}
			}
		}
		else
		  item_list_3 = new ArrayList(item_list_2);
		item_list_2.clear();

		// Ha nem kellenek a "ShiftRest" elemek
		if (!checkboxShiftProcessRest)
		  for (int i=item_list_3.size()-1; i>=0; i--)
		  {
			if (((VisualInfoWorktime)item_list_3.get(i)).type.equals(VisualInfoWorktimeType.ShiftRest))
			  item_list_3.remove(i);
		  }

		// Ha csak a fejlécek és az összesítők kellenek
		if (checkboxHideWorkday)
		{
		  // Walking backwards keeps indices valid after removals; only header and summary rows
		  // stay.
		  for (int i=item_list_3.size()-1; i>=0; i--)
		  {
			VisualInfoWorktime item = (VisualInfoWorktime)item_list_3.get(i);

			if (item.type.equals(VisualInfoWorktimeType.ShiftDayHeader))
			  item_list_3.remove(i);
			if (item.type.equals(VisualInfoWorktimeType.ShiftDay))
			  item_list_3.remove(i);
			if (item.type.equals(VisualInfoWorktimeType.ShiftRest))
			  item_list_3.remove(i);
			if (item.type.equals(VisualInfoWorktimeType.WeekDay))
				item_list_3.remove(i);
			if (item.type.equals(VisualInfoWorktimeType.WeekEndDay))
				item_list_3.remove(i);
		  }
		}

		LIST_FILTERED_ORDERED = new ArrayList(item_list_3);
	}

	/**
	 * Reverses the order of the blocks that start at each week or month header, keeping each
	 * block's inner order; rows before the first header end up at the very end. Example: H1 a S1
	 * H2 b S2 becomes H2 b S2 H1 a S1.
	 */
	public final ArrayList ReverseList(ArrayList list)
	{
	  ArrayList new_list = new ArrayList(list.size());

	  int index=0;
	  for (int i=0; i<list.size(); i++)
	  {
		VisualInfoWorktime item = (VisualInfoWorktime)list.get(i);

		if (item.type.equals(VisualInfoWorktimeType.WeekHeader))
		  index=0;
		else
		if (item.type.equals(VisualInfoWorktimeType.MonthHeader))
		  index=0;

		new_list.add(index, item);

		index++;
	  }

	  return new_list;
	}

	/**
	 * Fills each week or month summary with totals of the rows between it and the previous
	 * summary, counts shifts, night shifts, nights in the vehicle and holidays, and attaches note
	 * totals. Walks backwards so a summary is met before its period's rows; rows before any
	 * summary in this walk are not counted.
	 */
	public final void Summarizing(ArrayList item_list)
	{
		VisualInfoWorktime last_summary = null;

		VisualInfoWorktime item = null;

		boolean payedavailability = Datasets.getPayedAvailability();

		for (int i=item_list.size()-1; i>=0; i--)
		{
			item = (VisualInfoWorktime)item_list.get(i);

			if (item.type.equals(VisualInfoWorktimeType.ShiftDayHeader) || item.type.equals(VisualInfoWorktimeType.WeekHeader) || item.type.equals(VisualInfoWorktimeType.MonthHeader))
			  continue;

			if (item.type.equals(VisualInfoWorktimeType.WeekSummary) || item.type.equals(VisualInfoWorktimeType.MonthSummary))
			{
			  last_summary = item;

			  //
			  last_summary.sumLength = 0;
			  last_summary.kilometer = 0;
			  last_summary.kilometer_suspicious = false;
			  last_summary.kilometer_estimate = false;

			  last_summary.numShift = 0;
			  last_summary.numNightShift = 0;
			  last_summary.numNightInVehicle = 0;
			  last_summary.numHoliday = 0;

			  // Holidays are DriverEventList entries of type Holiday whose time lies in this
			  // summary's [periodBegin, periodEnd).
			  for (int j=0; j<dddConverter.DriverEventList.size(); j++)
			  {
				InfoDriverActivity item_activity = (InfoDriverActivity)dddConverter.DriverEventList.get(j);

				if (!item_activity.activity_type.equals(InfoDriverActivity.ActivityType.Holiday)) continue;

				if (item_activity.time.compareTo(last_summary.periodBegin_utc)>=0 && item_activity.time.compareTo(last_summary.periodEnd_utc)<0)
				  last_summary.numHoliday++;
			  }

			  continue;
			}

			if (last_summary!=null)
			{
				if (item.type.equals(VisualInfoWorktimeType.ShiftDay) || item.type.equals(VisualInfoWorktimeType.WeekDay) || item.type.equals(VisualInfoWorktimeType.WeekEndDay))
				{
					last_summary.sumLength += item.length;
					last_summary.kilometer += item.kilometer;
					last_summary.kilometer_suspicious |= item.kilometer_suspicious;
					last_summary.kilometer_estimate |= item.kilometer_estimate;

					last_summary.sumLength += item.sumLength;

					last_summary.sumDriving += item.sumDriving;
					last_summary.sumWorking += item.sumWorking;
					last_summary.sumAvailability += item.sumAvailability;
					last_summary.sumRest += item.sumRest;
					last_summary.sumBreak15 += item.sumBreak15;
					last_summary.sumHigherWageDriving += item.sumHigherWageDriving;
					last_summary.sumHigherWageWorking += item.sumHigherWageWorking;
					last_summary.sumHigherWageAvailability += item.sumHigherWageAvailability;
					last_summary.sumHigherWageBreak15 += item.sumHigherWageBreak15;
				  
					last_summary.numShift++;
					// A row counts as a night shift when it has any higher-wage driving or
					// working, or higher-wage availability when availability is paid.
					if (item.sumHigherWageDriving+item.sumHigherWageWorking+(payedavailability ? item.sumHigherWageAvailability : 0) > 0)
					  last_summary.numNightShift++;
				}
					
				// A ShiftRest row counts a night in the vehicle when raw events with Inserted()
				// true cover at least 7 hours (25200 s) of it.
				if (item.type.equals(VisualInfoWorktimeType.ShiftRest))
				{
				  int sumHigherWageRest = 0;

				  for (int j=0; j<dddReporter.listInfoDriverEventRAW.size(); j++)
				  {
					InfoDriverEventRAW event = (InfoDriverEventRAW)dddReporter.listInfoDriverEventRAW.get(j);

					if (!event.Inserted()) continue;

					sumHigherWageRest += ToolCalendar.IntervalOverlapLength(item.periodBegin_utc, item.periodEnd_utc, event.time_begin_utc, event.time_end_utc);
				  }

				  if (sumHigherWageRest>=25200) last_summary.numNightInVehicle++;
				}
			}
		}


		// Without a database both note lists are empty and summaries get no notes.
		ArrayList listInfoNOTEGROUP = (Database.sqlite!=null) ? Database.sqlite.getListInfoNOTEGROUP() : (new ArrayList()); // Database.InfoNOTEGROUP
		ArrayList listInfoNOTE = (Database.sqlite!=null) ? Database.sqlite.getListInfoNOTE(infoddd.cardid) : (new ArrayList()); // Database.InfoNOTE

		int n = 0;
		// Each summarized note group takes slot n on every summary row, for at most MAXNOTESUM
		// groups, with its value reset to 0.
		for (int i=0; i<listInfoNOTEGROUP.size(); i++)
		{
		  Database.InfoNOTEGROUP item_notegroup = (Database.InfoNOTEGROUP)listInfoNOTEGROUP.get(i);

		  if (!item_notegroup.summarize) continue;

		  for (int j=0; j<item_list.size(); j++)
		  {
		    VisualInfoWorktime item2 = (VisualInfoWorktime)item_list.get(j);
			if (!(item2.type.equals(VisualInfoWorktimeType.WeekSummary) || item2.type.equals(VisualInfoWorktimeType.MonthSummary)))
			  continue;
			item2.notegroups[n] = item_notegroup;
			item2.notevalues[n] = 0;
		  }
		  n++;

		  if (n==MAXNOTESUM) break;
		}

		for (int i=0; i<item_list.size(); i++)
		{
		  VisualInfoWorktime item2 = (VisualInfoWorktime)item_list.get(i);

		  if (!(item2.type.equals(VisualInfoWorktimeType.WeekSummary) || item2.type.equals(VisualInfoWorktimeType.MonthSummary)))
			continue;

		  for (int k=0; k<n; k++)
		  {
			Database.InfoNOTEGROUP item_notegroup = item2.notegroups[k];

            for (int j=0; j<listInfoNOTE.size(); j++)
            {
              Database.InfoNOTE item_note = (Database.InfoNOTE)listInfoNOTE.get(j);

			  // A note adds to a slot when group name and type match and its time lies in the
			  // summary's [begin, end): NUMBER notes add their parsed value, EVENT notes add 1. A
			  // value Double.parseDouble cannot read throws NumberFormatException out of this
			  // method.
			  if (!item_note.group_name.equals(item_notegroup.name) || !item_note.group_type.equals(item_notegroup.type)) continue;
			  if (!(item_note.time.compareTo(item2.periodBegin_utc)>=0 && item_note.time.compareTo(item2.periodEnd_utc)<0)) continue;

			  if (item_note.group_type.equals(Database.NoteType.NUMBER))
			    item2.notevalues[k] += Double.parseDouble(item_note.value);

			  if (item_note.group_type.equals(Database.NoteType.EVENT))
			    item2.notevalues[k]+=1;
			}

		  }
		}

		for (int i=0; i<item_list.size(); i++)
		{
		  VisualInfoWorktime item2 = (VisualInfoWorktime)item_list.get(i);

		  if (!(item2.type.equals(VisualInfoWorktimeType.WeekSummary) || item2.type.equals(VisualInfoWorktimeType.MonthSummary)))
			continue;

	      for (int k=0; k<n; k++)
		  {
		    Database.InfoNOTEGROUP item_notegroup = item2.notegroups[k];
			double item_notevalue = item2.notevalues[k];

			item2.notes.add(new VisualInfoNote(item_notegroup.type, item_notegroup.name, item_notevalue));
		  }
		}
	}

	////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////
	public static class VisualInfoWorktime
	{
		/**
		 * One report row: header, summary, day, shift or rest over [periodBegin, periodEnd), with
		 * totals in seconds and kilometres.
		 */
		public VisualInfoWorktimeType type;
		/**
		 * Day for summaries made in day modes, Shift for shift modes, Not for every other row.
		 */
		public VisualInfoSummaryWorktimeType summarytype;

		public Calendar periodBegin_utc;
		public Calendar periodEnd_utc;

		public Calendar periodBegin_local;
		public Calendar periodEnd_local;

		/**
		 * Period length in seconds; rest rows may shorten it as set in the rest constructor.
		 */
		public int length;

		/**
		 * Copied from the rest for rest rows, 0 otherwise.
		 */
		public int dt_inday;

		/**
		 * Display texts set by the constructors; headers also get start and stop dates for export,
		 * day rows a single date.
		 */
		public String line1 = "";
		public String line1_excel = "";
		public String line1_excel_start = "";
		public String line1_excel_stop = "";

		public String line2 = "";

		public int sumLength;

		/**
		 * Activity seconds added by Calculation; on summaries, the totals of their rows.
		 */
		public int sumDriving;
		public int sumWorking;
		public int sumAvailability;
		public int sumRest;
		/**
		 * Rest seconds counted as paid break, after the unpaid part was deducted and clamped at
		 * zero.
		 */
		public int sumBreak15;

		/**
		 * Seconds falling inside the daily higher-wage windows.
		 */
		public int sumHigherWageDriving;
		public int sumHigherWageWorking;
		public int sumHigherWageAvailability;
		public int sumHigherWageBreak15;

		////
		public int kilometer;

		/**
		 * Odometer point pairs accepted as measured for this row.
		 */
		public ArrayList listTimeInfoPair = new ArrayList();

		/**
		 * kilometer_estimate marks distance estimated from driving time; kilometer_suspicious
		 * marks an unknown gap or a distance redistributed by CorrectingKilometer; summaries OR
		 * both flags over their rows.
		 */
		public boolean kilometer_estimate;
		public boolean kilometer_suspicious;

		///
		public int numShift = 0;
		/**
		 * Counters filled only on summary rows by Summarizing.
		 */
		public int numNightShift = 0;
		public int numNightInVehicle = 0;
		public int numHoliday = 0;

		////
		public Database.InfoNOTEGROUP notegroups[] = new Database.InfoNOTEGROUP[MAXNOTESUM];
		/**
		 * Slot k pairs a note group with its total for the summary's period.
		 */
		public double notevalues[] = new double[MAXNOTESUM];
		public ArrayList<VisualInfoNote> notes = new ArrayList<>();

		public boolean sumsum = false;

		////
		public VisualInfoWorktime(VisualInfoWorktimeType type, VisualInfoSummaryWorktimeType summarytype, Calendar calendar)
		{			
			// Builds header, summary and day rows from a period start. For headers and summaries
			// the calendar's time zone picks the branch: a UTC calendar is the UTC start with
			// local times derived, any other zone the local start with UTC derived; day rows
			// always treat it as UTC. Other types leave the period fields null.
			Calendar time = (Calendar)calendar.clone();

			this.type = type;
			this.summarytype = summarytype;

			this.dt_inday = 0;

			switch (type)
			{
			  case WeekHeader:
				  
				if (calendar.getTimeZone().equals(ToolCalendar.getTimeZoneUtc())) {
					periodBegin_utc = (Calendar)time.clone();
					periodEnd_utc = (Calendar)calendar.clone();
					periodEnd_utc.add(Calendar.WEEK_OF_YEAR, 1);
					periodBegin_local = ToolCalendar.ConvertToLocal(periodBegin_utc);
					periodEnd_local = ToolCalendar.ConvertToLocal(periodEnd_utc);
	
					length = ToolCalendar.IntervalLength(periodBegin_utc, periodEnd_utc);
					
					// The label end is the period end minus one minute, so it names the last day
					// inside the period: a week ending Monday 00:00 is labelled up to Sunday.
					Calendar begin_utc = (Calendar) periodBegin_utc.clone();
					Calendar end_utc = (Calendar) periodEnd_utc.clone();
					end_utc.add(Calendar.MINUTE, -1);
				
					line1 = ToolCalendar.ConvertToUtcLongDate(begin_utc) + " - " + ToolCalendar.ConvertToUtcLongDate(end_utc);
	
					line1_excel_start = ToolCalendar.ConvertToUtcShortDate(begin_utc);
					line1_excel_stop = ToolCalendar.ConvertToUtcShortDate(end_utc);
				}
				else {
					periodBegin_local = (Calendar)time.clone();
					periodEnd_local = (Calendar)calendar.clone();
					periodEnd_local.add(Calendar.WEEK_OF_YEAR, 1);
					periodBegin_utc = ToolCalendar.ConvertToUtc(periodBegin_local);
					periodEnd_utc = ToolCalendar.ConvertToUtc(periodEnd_local);
	
					length = ToolCalendar.IntervalLength(periodBegin_utc, periodEnd_utc);
					
					Calendar begin_local = (Calendar) periodBegin_local.clone();
					Calendar end_local = (Calendar) periodEnd_local.clone();
					end_local.add(Calendar.MINUTE, -1);
				
					line1 = ToolCalendar.ConvertToLocalLongDate(begin_local) + " - " + ToolCalendar.ConvertToLocalLongDate(end_local);
	
					line1_excel_start = ToolCalendar.ConvertToLocalShortDate(begin_local);
					line1_excel_stop = ToolCalendar.ConvertToLocalShortDate(end_local);					
				}
				  
				break;
			  case MonthHeader:
				  
				if (calendar.getTimeZone().equals(ToolCalendar.getTimeZoneUtc())) {
					periodBegin_utc = (Calendar)time.clone();
					periodEnd_utc = (Calendar)calendar.clone();
					periodEnd_utc.add(Calendar.MONTH, 1);
					periodBegin_local = ToolCalendar.ConvertToLocal(periodBegin_utc);
					periodEnd_local = ToolCalendar.ConvertToLocal(periodEnd_utc);
					
					length = ToolCalendar.IntervalLength(periodBegin_utc, periodEnd_utc);
					
					Calendar begin_utc = (Calendar) periodBegin_utc.clone();
					Calendar end_utc = (Calendar) periodEnd_utc.clone();
					end_utc.add(Calendar.MINUTE, -1);
						
					line1 = ToolCalendar.ConvertToUtcLongDate(begin_utc) + " - " + ToolCalendar.ConvertToUtcLongDate(end_utc);
	
					line1_excel_start = ToolCalendar.ConvertToUtcShortDate(begin_utc);
					line1_excel_stop = ToolCalendar.ConvertToUtcShortDate(end_utc);
				}
				else {
					periodBegin_local = (Calendar)time.clone();
					periodEnd_local = (Calendar)calendar.clone();
					periodEnd_local.add(Calendar.MONTH, 1);
					periodBegin_utc = ToolCalendar.ConvertToUtc(periodBegin_local);
					periodEnd_utc = ToolCalendar.ConvertToUtc(periodEnd_local);
					
					length = ToolCalendar.IntervalLength(periodBegin_utc, periodEnd_utc);
					
					Calendar begin_local = (Calendar) periodBegin_local.clone();
					Calendar end_local = (Calendar) periodEnd_local.clone();
					end_local.add(Calendar.MINUTE, -1);
						
					line1 = ToolCalendar.ConvertToLocalLongDate(begin_local) + " - " + ToolCalendar.ConvertToLocalLongDate(end_local);
	
					line1_excel_start = ToolCalendar.ConvertToLocalShortDate(begin_local);
					line1_excel_stop = ToolCalendar.ConvertToLocalShortDate(end_local);				
				}
				  
				break;
			  case WeekDay:
			  case WeekEndDay:
				periodBegin_utc = (Calendar)time.clone();
				periodEnd_utc = (Calendar)calendar.clone();
				periodEnd_utc.add(Calendar.DAY_OF_YEAR, 1);
				periodBegin_local = ToolCalendar.ConvertToLocal(periodBegin_utc);
				periodEnd_local = ToolCalendar.ConvertToLocal(periodEnd_utc);
					
				length = ToolCalendar.IntervalLength(periodBegin_utc, periodEnd_utc);

				line1 = ToolCalendar.ConvertToUtcDD(periodBegin_utc);
				line1_excel = ToolCalendar.ConvertToUtcShortDate(periodBegin_utc);

				break;
			  case WeekSummary:
				  
				if (calendar.getTimeZone().equals(ToolCalendar.getTimeZoneUtc())) {
					periodBegin_utc = (Calendar)time.clone();
					periodEnd_utc = (Calendar)calendar.clone();
					periodEnd_utc.add(Calendar.WEEK_OF_YEAR, 1);
					periodBegin_local = ToolCalendar.ConvertToLocal(periodBegin_utc);
					periodEnd_local = ToolCalendar.ConvertToLocal(periodEnd_utc);

					length = ToolCalendar.IntervalLength(periodBegin_utc, periodEnd_utc);			
				}
				else {
					periodBegin_local = (Calendar)time.clone();
					periodEnd_local = (Calendar)calendar.clone();
					periodEnd_local.add(Calendar.WEEK_OF_YEAR, 1);	
					periodBegin_utc = ToolCalendar.ConvertToUtc(periodBegin_local);
					periodEnd_utc = ToolCalendar.ConvertToUtc(periodEnd_local);
					
					length = ToolCalendar.IntervalLength(periodBegin_utc, periodEnd_utc);
				}
			  
				line1 = "";
			  	  
				break;
			  case MonthSummary:
				  
				if (calendar.getTimeZone().equals(ToolCalendar.getTimeZoneUtc())) {
					periodBegin_utc = (Calendar)time.clone();
					periodEnd_utc = (Calendar)calendar.clone();
					periodEnd_utc.add(Calendar.MONTH, 1);
					periodBegin_local = ToolCalendar.ConvertToLocal(periodBegin_utc);
					periodEnd_local = ToolCalendar.ConvertToLocal(periodEnd_utc);

					length = ToolCalendar.IntervalLength(periodBegin_utc, periodEnd_utc);			
				}
				else {
					periodBegin_local = (Calendar)time.clone();
					periodEnd_local = (Calendar)calendar.clone();
					periodEnd_local.add(Calendar.MONTH, 1);	
					periodBegin_utc = ToolCalendar.ConvertToUtc(periodBegin_local);
					periodEnd_utc = ToolCalendar.ConvertToUtc(periodEnd_local);
					
					length = ToolCalendar.IntervalLength(periodBegin_utc, periodEnd_utc);				
				}
			  
				line1 = "";
				  
				break;				
			  default:
				break;
			}


			sumLength = 0;
			sumDriving = 0;
			sumWorking = 0;
			sumAvailability = 0;
			sumRest = 0;
			sumBreak15 = 0;
			sumHigherWageDriving = 0;
			sumHigherWageWorking = 0;
			sumHigherWageAvailability = 0;
			sumHigherWageBreak15 = 0;

			kilometer = 0;
			kilometer_estimate = false;
			kilometer_suspicious = false;

			notes = new ArrayList();
		}

		////
		public VisualInfoWorktime(VisualInfoWorktimeType type, Calendar period_begin_utc, Calendar period_end_utc)
		{
			// Shift rows copy both UTC ends and convert them to local; the header's label shows
			// both local ends and the length, the day row only the length.
			this.type = type;
			this.summarytype = VisualInfoSummaryWorktimeType.Not;

			this.periodBegin_utc = (Calendar)period_begin_utc.clone();
			this.periodEnd_utc = (Calendar)period_end_utc.clone();

			this.periodBegin_local = ToolCalendar.ConvertToLocal(period_begin_utc);
			this.periodEnd_local = ToolCalendar.ConvertToLocal(period_end_utc);

			this.length = ToolCalendar.IntervalLength(period_begin_utc, period_end_utc);

			this.dt_inday = 0;

			switch (type)
			{
			  case ShiftDayHeader:
				this.line1 = ToolCalendar.ConvertToLocalVeryShortDateHHMM(periodBegin_local) + " - " + ToolCalendar.ConvertToLocalVeryShortDateHHMM(periodEnd_local);

				this.line1_excel_start = ToolCalendar.ConvertToLocalShortDateHHMM(periodBegin_local);
				this.line1_excel_stop = ToolCalendar.ConvertToLocalShortDateHHMM(periodEnd_local);

				this.line2 = FormatPrint.HHMM(length);
				break;
			  case ShiftDay:
				this.line1 = FormatPrint.HHMM(length);
				break;
			  default:
				break;
			}


			this.sumLength = 0;
			this.sumDriving = 0;
			this.sumWorking = 0;
			this.sumAvailability = 0;
			this.sumRest = 0;
			this.sumBreak15 = 0;
			this.sumHigherWageDriving = 0;
			this.sumHigherWageWorking = 0;
			this.sumHigherWageAvailability = 0;
			this.sumHigherWageBreak15 = 0;

			this.kilometer = 0;
			this.kilometer_estimate = false;
			this.kilometer_suspicious = false;
		}


		////
		public VisualInfoWorktime(InfoRest item_info_rest, boolean first, boolean last)
		{
			// Rest rows share the InfoRest's Calendar objects rather than copying them. A middle
			// rest keeps its full length; a last rest is reduced by 7 days (604800 s), so 8 days
			// becomes 1 day, with dt_inday capped by it; a first rest gets length 0, and wins when
			// both flags are set.
			this.type = VisualInfoWorktimeType.ShiftRest;
			this.summarytype = VisualInfoSummaryWorktimeType.Not;

			this.periodBegin_utc = item_info_rest.time_begin_utc;
			this.periodEnd_utc = item_info_rest.time_end_utc;

			if (!first && !last)
			{
			  this.length = item_info_rest.dt;
			  this.dt_inday = item_info_rest.dt_inday;
			}
			else
			{
			  if (last)
			  {
			    this.length = item_info_rest.dt - 7 * 24*3600;
			    this.dt_inday = Math.min(this.length, item_info_rest.dt_inday);
			  }
			  if (first)
			  {
			    this.length = 0;
			    this.dt_inday = 0;
			  }
			}

			this.periodBegin_local = item_info_rest.time_begin_local;
			this.periodEnd_local = item_info_rest.time_end_local;


			if (!first && !last)
			{
			  this.line1 = ToolCalendar.ConvertToLocalVeryShortDateHHMM(periodBegin_local) + " - " + ToolCalendar.ConvertToLocalVeryShortDateHHMM(periodEnd_local);

			  this.line2 = FormatPrint.HHMM(length) + " (" + FormatPrint.HHMM(dt_inday) + ")";
			}
			else
			{
			  if (last)
			  {
			    this.line1 = ToolCalendar.ConvertToLocalVeryShortDateHHMM(periodBegin_local) + " - ";
			    // A last rest with a minute or less remaining shows no duration.
			    if (length>60)
			      this.line2 = FormatPrint.HHMM(length) + " (" + FormatPrint.HHMM(dt_inday) + ")";
			    else
			      this.line2 = "";
			  }
			  if (first)
			  {
			    this.line1 = " - " + ToolCalendar.ConvertToLocalVeryShortDateHHMM(periodEnd_local);
			    this.line2 = "";
			  }
			}


			this.sumLength = 0;
			this.sumDriving = 0;
			this.sumWorking = 0;
			this.sumAvailability = 0;
			this.sumRest = 0;
			this.sumBreak15 = 0;
			this.sumHigherWageDriving = 0;
			this.sumHigherWageWorking = 0;
			this.sumHigherWageAvailability = 0;
			this.sumHigherWageBreak15 = 0;

			this.kilometer = 0;
			this.kilometer_estimate = false;
			this.kilometer_suspicious = false;
		}

		////
		@Override
		public String toString()
		{
			return type + ": " + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(periodBegin_utc) + " - " + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(periodEnd_utc);
		}
	}

	////////////////////////////////////////////////
	public static class VisualInfoNote
	{
	  /**
	   * Total for one note group as attached to a summary row.
	   */
	  public Database.NoteType grouptype;
	  public String groupname;
	  public double value;

	  public VisualInfoNote(Database.NoteType grouptype, String groupname, double value)
	  {
		this.grouptype = grouptype;
		this.groupname = groupname;
	    this.value = value;
	  }

	  /**
	   * Formats as name, a bar and a colon, then the value: EVENT totals are truncated to whole
	   * numbers (3.0 gives name|:3), NUMBER totals keep decimals after a space (name|: 2.5); other
	   * types give an empty string.
	   */
	  public String format()
	  {
		String result = "";

		switch (this.grouptype)
		{
		  case EVENT:
			result = groupname+"|"+":"+(int)value;
			break;
		  case NUMBER:
			result = groupname+"|"+": "+value;
			break;
		  default:
			break;
		}

		return result;
	  }
	}

	////////////////////////////////////////////////
	public enum VisualInfoWorktimeType
	{
		/**
		 * Headers and summaries bound periods; ShiftDayHeader, ShiftDay and ShiftRest come from
		 * shift modes, WeekDay and WeekEndDay from day modes.
		 */
		WeekHeader {}, MonthHeader {},
		ShiftRest {}, ShiftDayHeader {},
		ShiftDay {}, WeekDay {}, WeekEndDay {},
		WeekSummary {}, MonthSummary {}
	}

	public enum VisualInfoSummaryWorktimeType
	{
		Not {}, Shift {}, Day {}
	}

	////////////////////////////////////////////////
	public static class TimeInfo
	{
		/**
		 * Insertion order, used to break time ties when sorting.
		 */
		public final int sortid;
		public final Calendar time;
		public final TypeTimeInfo type; // Ebből az időpontból számolom az odometer mérést (ha van)
		/**
		 * ODOMETER stays 0 and LICENSEPLATE empty when FindOdometer finds no reading; the pairing
		 * steps treat 0 as no reading.
		 */
		public int ODOMETER;
		public String LICENSEPLATE;
		public InfoVehicleOdometer infovehicleodometer;

		public TimeInfo(int sortid, Calendar time, TypeTimeInfo type)
		{
		  this.sortid = sortid;
		  // The time is cloned so callers can keep moving their calendar, as the midnight loop
		  // does.
		  this.time = (Calendar)time.clone();
		  this.type = type;

		  this.ODOMETER = 0;
		  this.LICENSEPLATE = "";
		  this.infovehicleodometer = null;
		}

		@Override
		public String toString()
		{
		  return ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(this.time)+" ("+type+" "+ODOMETER+"km "+ LICENSEPLATE+")";
		}
	}

	////////////////////////////////////////////////

	public enum TypeTimeInfo
	{
		/**
		 * Kinds of measuring point: the row's ends, midnights inside a shift, and the edges of
		 * inserted activity.
		 */
		PERIOD_BEGIN {}, MIDNIGHT_BEGIN {}, MIDNIGHT_END {}, DAILY_BEGIN {}, DAILY_END {}, PERIOD_END {}
	}

	////////////////////////////////////////////////
	public static class TimeInfoPair
	{
	  /**
	   * Begin and end points whose odometer difference was taken as measured kilometres.
	   */
	  public TimeInfo Begin;
	  public TimeInfo End;

	  public TimeInfoPair(TimeInfo item_1, TimeInfo item_2)
	  {
	    this.Begin = item_1;
	    this.End = item_2;
	  }
	}

	////////////////////////////////////////////////
	static public class TimeInfoComparator implements Comparator
	{
		private TimeInfoComparator() {}

	    /**
	     * Orders by time, then by sortid, so points at the same instant keep their insertion
	     * order.
	     */
	    public int compare(TimeInfo e1, TimeInfo e2) {

	    	int dt = e1.time.compareTo(e2.time);
	        if (dt == 0)
	            return e1.sortid - e2.sortid;

	        return dt;
	    }

	    @Override
	    public int compare(Object o1, Object o2) {
	        return compare((TimeInfo) o1, (TimeInfo) o2);
	    }
	}
}
