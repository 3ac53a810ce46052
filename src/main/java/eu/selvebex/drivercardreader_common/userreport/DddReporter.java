/*
 * Turns one driver card download into a chain of daily and weekly rests, a time-sorted list of
 * fines and planning figures for the moment of reading. ProcessMain drives every step.
 * FilterDriverActivitiesRAW and FilterDriverActivities turn activity rows into event lists, and a
 * greedy pass picks daily rests into listInfoRestOpt. Separation then cuts that chain into
 * segments, and Optimalisation with Classification searches each segment for the weekly-rest
 * assignment with the lowest fine total. The remaining steps check driving, working-time, break,
 * border and vehicle-check rules against the chosen chain. InitOptimalisation must fill
 * tIndsideLimit and tTryAsWeekly before BranchCounter or Optimalisation runs, because both read
 * those tables.
 */
package eu.selvebex.drivercardreader_common.userreport;
import android.util.Log;
import eu.selvebex.drivercardreader_common.CARD;
import eu.selvebex.drivercardreader_common.Database;
import eu.selvebex.drivercardreader_common.Datasets;
import eu.selvebex.drivercardreader_common.GLOBALOBJECTS;
import eu.selvebex.drivercardreader_common.SelvebexToolProgressBar;
import eu.selvebex.drivercardreader_common.ToolCalendar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Builds driver activity reports from driver card data.
 *
 * Holds one download's input (activities, places, holidays, read time) and everything derived from
 * it: event lists, rest lists, fines, weekly driving totals and planning figures. ToXml writes out
 * both parts.
 * Builds one driver's rest chain, fines and planning figures from the event lists filled before
 * ProcessMain. Results stay in the public fields. The lists are appended to and not cleared here.
 * Keeps the rest classification, the best one found, and weekly counters indexed by local week
 * number. Week numbers must stay below 1000.
 */
public class DddReporter {

	// <editor-fold defaultstate="collapsed" desc="Variables">
    public final ArrayList listInfoDriverActivity;
	/**
	 * Place records, each with a time, country and region. ProcessMain reads them to give each
	 * rest candidate a country, to raise border-crossing fines and to detect missing country
	 * entries around rests.
	 */
	public final ArrayList listInfoPlace;
	/**
	 * Holiday records, each adding the configured holiday hours to the working-time total of its
	 * UTC week. May be null; ProcessMain and ToXml both check for that.
	 */
	public final ArrayList listInfoHoliday;
    // list of all events from download
	public final ArrayList listInfoDriverEvent = new ArrayList<>();
	
	/**
	 * Filled by FilterDriverActivitiesRAW with one entry per driving, working, availability or
	 * rest row, without the statement-based merging of listInfoDriverEvent. Only the
	 * Rest45InVehicle check and ToXml read it.
	 */
	public final ArrayList listInfoDriverEventRAW = new ArrayList<>();

	/**
	 * TRUE makes FilterDriverActivities put a 45-hour rest before the first event instead of
	 * requiring a long first rest, and makes ProcessMain return right after the greedy daily-rest
	 * chain.
	 */
	public enum flgOnlyDailySeparation {
		TRUE, FALSE;

		private flgOnlyDailySeparation() {
		}
	}

	;
	
	/**
	 * FALSE treats the download as closed: the last open event is followed by a week-long rest,
	 * and that extra week is subtracted again in the NeedUseAsWeeklyRest, compensation-reserve and
	 * Rest45InVehicle steps. Any other value closes the last event with a rest that ends at the
	 * read time and sets planning_last_event_local.
	 */
	public enum flgDoPlanning {
		TRUE, FALSE;

		private flgDoPlanning() {
		}
	}

	;
	
	/**
	 * Moment of reading in UTC. It closes the last open event, serves as the reference for the
	 * HOUR7 demotion of the last candidate, and gives planning_time_local and planning_week.
	 */
	public final Calendar time_read_utc;
	/**
	 * Rest events of listInfoDriverEvent after packing, in list order and as the same objects.
	 * Candidates are built from them, and ferry rests are joined with their neighbours in this
	 * list.
	 */
	public final ArrayList listInfoDriverEventREST = new ArrayList<>();
	/**
	 * Candidate daily rests of at least 3 hours: single rests and ferry-joined groups of two or
	 * three. They are sorted by InfoRestCandidateComparator before use, and the greedy pass and
	 * CheckSplit address them by index.
	 */
	public final ArrayList listRestCandidate = new ArrayList<>();	   
    /**
     * Greedy chain of rests. Element 0 is the first candidate, set as a weekly normal rest; each
     * later element is the daily rest chosen after the previous one. Separation and the
     * optimisation work on this list.
     */
    public final ArrayList listInfoRestOpt = new ArrayList<>();
    /**
     * Copies of the rests of the cheapest classification found so far for the current segment.
     * ProcessMain clears it before each segment, and Classification refills it whenever a branch
     * wins.
     */
    public final ArrayList listInfoRestBest = new ArrayList<>();
	/**
	 * Final rest chain: the first rest of listInfoRestOpt followed by the winning copies of each
	 * segment without that segment's first rest, which is the last rest of the previous segment.
	 * All later checks in ProcessMain read this list.
	 */
	public final ArrayList listInfoRest = new ArrayList<>();		
	/**
	 * Every fine found by ProcessMain and the final Classification. It is sorted by time near the
	 * end of ProcessMain.
	 */
	public final ArrayList listInfoFine = new ArrayList<>();
	/**
	 * Set by ProcessMain from its separation argument before FilterDriverActivities reads it.
	 */
	public flgOnlyDailySeparation OnlyDailySeparation;
	public flgDoPlanning doPlanning;
    /**
     * Best totals of the current segment: fine value, uncompensated seconds and compensated
     * seconds. ProcessMain sets all three to Integer.MAX_VALUE before each segment, so the first
     * evaluated branch always becomes the best.
     */
    public int SUMCOMPENSATION;
    public int SUMCOMPENSATED;
    public int SUMFINEVALUE;
	/**
	 * Leaves counted by BranchCounter in its latest run. BranchCounter stops adding once this
	 * reaches MAXBRANCHCOUNTER.
	 */
	public int BRANCHCOUNTER;
	/**
	 * Leaf limit for BranchCounter: 100000 inside SeparationStep and Integer.MAX_VALUE - 1 in the
	 * counting loop of Separation.
	 */
	public int MAXBRANCHCOUNTER;
	/**
	 * Leaves already evaluated by Optimalisation across all segments. Divided by SUMBRANCHCOUNTER,
	 * it gives the progress percentage.
	 */
	public int CURBRANCHCOUNTER;
	  /**
	   * Local week numbers of the first event after the first chosen rest and of the last event.
	   * They bound the weekly driving, working-time and continuous-driving checks.
	   */
	  public int FIRST_WEEK;
	  public int LAST_WEEK;
	/**
	 * Set by FilterDriverActivities when it closes the last event: true in planning mode, or when
	 * an open rest already lasted at least 9 hours; otherwise false.
	 */
	public boolean showLastInfoRest;

	/**
	 * Seconds of DrivingDef with an Egyedul or Szemelyzet statement falling into each local week.
	 * Events spanning a week boundary are split by overlap.
	 */
	public final int[] week_driving = new int[1000];
	/**
	 * For each week w after FIRST_WEEK, the driving of weeks w-1 and w together, written by the
	 * two-week driving check.
	 */
	public final int[] week2_driving = new int[1000];

	/**
	 * Scratch calendar that Classification overwrites for each compensation comparison; its value
	 * carries no meaning between calls.
	 */
	public final Calendar TIME_COMPENSATION_LIMIT;

	/**
	 * Local week index of the read time. The planning lookups also read the three weeks before it
	 * from the week arrays.
	 */
	public int planning_week = 0;
	public int planning_drivingtime_daily = 0;
	public int planning_drivingtime_one_week = 0;
	public int planning_drivingtime_two_week = 0;
	public int planning_number_reduced_dailyrest = 0;
	public int planning_number_extended_dailydriving = 0;
	/**
	 * End of the latest rest used as any kind of daily rest; planning_last_weeklyrest_end_local
	 * likewise holds the end of the latest weekly rest.
	 */
	public Calendar planning_last_dailyrest_end_local = null;
	public Calendar planning_last_weeklyrest_end_local = null;
	/**
	 * Read time converted to local time. planning_last_event_local is only set in planning mode,
	 * from the start of the last open event.
	 */
	public Calendar planning_time_local;
	public Calendar planning_last_event_local;
	/**
	 * Describe the latest weekly rest while no weekly normal rest follows it. maybe_international
	 * is true when that reduced weekly rest is abroad without being marked international;
	 * is_international is true when it is marked.
	 */
	public boolean planning_maybe_international = false;
	public boolean planning_is_international = false;
	/**
	 * True when the latest run of rests in BASECOUNTRY that starts with a rest of at least 45
	 * hours reaches the end of listInfoRest; planning_time_last_basecountry holds the end of that
	 * run.
	 */
	public boolean planning_is_in_basecountry;
	public Calendar planning_time_last_basecountry;
	
	/**
	 * Weekly normal and reduced rests that Classification assigned to the read week; the minus_1
	 * to minus_3 fields hold the same counts for the three weeks before.
	 */
	public int planning_num_weekly_normal_curr = 0;	
	public int planning_num_weekly_reduced_curr = 0;

	public int planning_num_weekly_normal_minus_1 = 0;	
	public int planning_num_weekly_reduced_minus_1 = 0;
	public int planning_num_weekly_normal_minus_2 = 0;	
	public int planning_num_weekly_reduced_minus_2 = 0;
	public int planning_num_weekly_normal_minus_3 = 0;	
	public int planning_num_weekly_reduced_minus_3 = 0;

	/**
	 * Taken from the latest daily rest: whether the rest after it counted as a staff or a split
	 * rest.
	 */
	public boolean planning_is_staff = false;
	public boolean planning_is_split = false;
	/**
	 * The three earliest deadlines among reduced weekly rests whose compensation is still open and
	 * not over the limit, each with the seconds still owed.
	 */
	public Calendar planning_compensation_limit_1 = null;
	public int planning_compensation_length_1 = 0;
	public Calendar planning_compensation_limit_2 = null;
	public int planning_compensation_length_2 = 0;
	public Calendar planning_compensation_limit_3 = null;
	public int planning_compensation_length_3 = 0;
	
	/**
	 * Whether the last working period contained night work; planning_workingtime_daily holds that
	 * period's working seconds.
	 */
	public boolean planning_isnight = false;

	/**
	 * Working-time frame setting plus one, and the number of weeks used for the working-time
	 * average: 1→4, 2→9, 3→13, 5→22, 6→26, anything else 17.
	 */
	public int planning_num_avg_in_month = 4;
	public int planning_num_avg_in_week = 17;

	/**
	 * Working seconds of the read week, plus the sum and the average over the averaging window
	 * that ends at the read week.
	 */
	public int planning_workingtime_daily = 0;
	public int planning_workingtime_weekly = 0;
	public int planning_workingtime_sum_fourmonth = 0;
	public int planning_workingtime_avg_fourmonth = 0;
	/**
	 * Total leaves counted by Separation over all segments, used as the divisor for the
	 * Optimalisation progress bar.
	 */
	public int SUMBRANCHCOUNTER = 0;
	
/**
 * tIndsideLimit[i][j] is true for j > i when rest j begins less than 156 hours after rest i ends.
 * Only the upper triangle is filled; the rest stays false.
 */
public boolean[][] tIndsideLimit = null;
/**
 * tTryAsWeekly[i] is true while rest i is tried as a weekly rest on the current branch. Index 0 is
 * always true.
 */
public boolean[] tTryAsWeekly = null;

	/**
	 * Per-week counts of weekly normal and reduced rest parts, filled by each Classification run.
	 * Their last state, from the final run, feeds the planning counts.
	 */
	public final int num_weekly_normal[] = new int[1000];
	public final int num_weekly_reduced[] = new int[1000];
	
	/**
	 * Weeks that lie within three weeks of an international reduced weekly part; those weeks are
	 * judged over four-week windows in Classification.
	 */
	public final boolean check_week_international[] = new boolean[1000];
	
	
	/**
	 * Multiples of the MSI fine value that Classification adds when the weekly rests in a two-week
	 * or four-week window fall short.
	 */
	public final int finevalue_1x_MSI = InfoFine.FineValue(InfoFine.Level.MSI);
	public final int finevalue_2x_MSI = InfoFine.FineValue(InfoFine.Level.MSI)*2;
	public final int finevalue_3x_MSI = InfoFine.FineValue(InfoFine.Level.MSI)*3;
	public final int finevalue_4x_MSI = InfoFine.FineValue(InfoFine.Level.MSI)*4;
	public final int finevalue_5x_MSI = InfoFine.FineValue(InfoFine.Level.MSI)*5;
	public final int finevalue_6x_MSI = InfoFine.FineValue(InfoFine.Level.MSI)*6;
	public final int finevalue_7x_MSI = InfoFine.FineValue(InfoFine.Level.MSI)*7;
	public final int finevalue_8x_MSI = InfoFine.FineValue(InfoFine.Level.MSI)*8;
	public final int finevalue_10x_MSI = InfoFine.FineValue(InfoFine.Level.MSI)*10;
		
	// </editor-fold>
	
	public byte BASECOUNTRY = 0;
	/**
	 * Set when BASECOUNTRY is Italy. It moves the night window to hours 0–7, requires 4 hours of
	 * night work, and switches the break check to its own variant.
	 */
	public boolean ITALY = false;
	/**
	 * Settings read in ProcessMain. AVAILABILITYISBREAK lets availability count as a break for any
	 * statement, not only Szemelyzet. SHORTBREAKISNOTWORK stops rests under 15 minutes from
	 * counting as work.
	 */
	public boolean AVAILABILITYISBREAK = false;
	public boolean SHORTBREAKISNOTWORK = false;
	/**
	 * When set, the Working_IsNight_10 night-work fine is never raised.
	 */
	public boolean DAILYWORKINGLIMITBYNIGHTWORK = false;
	/**
	 * When set, ProcessMain stores the ToXml output in GLOBALOBJECTS.XML before returning.
	 */
	public boolean doXml;
	/**
	 * Progress bar; may be null, and each use checks for null first.
	 */
	public SelvebexToolProgressBar pbl;
	
    /**
     * Keeps the given lists by reference. FilterDriverActivities inserts rows into
     * listInfoDriverActivity, so the caller's list changes, and ToXml writes it in that changed
     * form.
     */
    public DddReporter(
		ArrayList listInfoDriverActivity, ArrayList listInfoPlace, ArrayList listInfoHoliday, Calendar time_read_utc) {
		
		this.listInfoDriverActivity = listInfoDriverActivity;
        this.listInfoPlace = listInfoPlace;
        this.listInfoHoliday = listInfoHoliday;
		this.time_read_utc = time_read_utc;
		// Starting value only; Classification sets this calendar before each use.
		TIME_COMPENSATION_LIMIT = ToolCalendar.getCalendarLocal();
	}

	// Counts the rest combinations reachable from idx_begin, up to MAXBRANCHCOUNTER.
	public final void BranchCounter(ArrayList Partitions, int idx_begin, boolean plan){   
    	// Walks the same choice tree as Optimalisation but only counts leaves, so SeparationStep
    	// can tell whether a segment is small enough. idx_begin is the rest last taken as weekly,
    	// and each step tries the next rest as the following weekly rest. Example: rests 0
    	// (start), 1 (30 h) and 2 (10 h, last), with rest 1 inside the 156-hour limit of rest 0.
    	// Trying rest 1 as reduced weekly reaches rest 2 for one leaf; skipping it reaches rest 2
    	// for another, so BRANCHCOUNTER ends at 2.
    	int curidx = idx_begin;
    	InfoRest curopt;
    	int idx_last = Partitions.size()-1;

    	// Once the limit is reached, every pending call returns at once, so the count stays at the
    	// limit.
    	if(BRANCHCOUNTER>=MAXBRANCHCOUNTER) return;
  	  
		// Reaching the last rest of the segment completes one assignment.
		if(idx_begin==idx_last){
			BRANCHCOUNTER++;
			return;
		}

    	nextNextrest:
      	while(curidx<idx_last){    
			curidx++;
			curopt = (InfoRest) Partitions.get(curidx);
			// When the candidate lies 156 hours or more past idx_begin, no weekly rest may be
			// skipped beyond it. The loop therefore stops after handling it, but only for
			// candidates of at least 20 hours.
			boolean flg_c1 = tIndsideLimit[idx_begin][curidx]==false; //CURRENT REST CAN BE OPTIONAL
			int numindside=0;
			for(int i=0; i<curidx; i++){
				if(tIndsideLimit[i][curidx]==true && tTryAsWeekly[i]==true){
					numindside++;
				}	
			}
			// A rest may be weekly only while fewer than three rests already tried as weekly have
			// it inside their 156-hour limit.
			boolean flg_c2 = (numindside<3);
			// A rest of at least 45 hours is tried as weekly once per parting it offers; it is
			// never counted as a plain daily rest.
			if(curopt.dt_rest>=162000){	// at least 45h
				if(flg_c2==true){
					tTryAsWeekly[curidx]=true;

					//LOOP AND BRANCH FOR ALL THE PART LISTS WITHIN OPTIONAL REST
					for(int i=0; i<curopt.listListOfPart.size(); i++){				    
						BranchCounter(Partitions, curidx, false);
					}
					tTryAsWeekly[curidx]=false;
				}
			}
			else if(curopt.dt_rest<72000){	// shorter than 20h
				// A rest under 20 hours is never weekly; it only ends a branch when it is the last
				// rest.
				if(curidx==idx_last){
					BranchCounter(Partitions, curidx, false);
				}
				continue nextNextrest;
			}
			else{
				// A 20–45 hour rest gets two branches after a reduced weekly rest (plan true) and
				// one otherwise, matching Optimalisation's recursively flag.
				if(flg_c2==true){
					tTryAsWeekly[curidx]=true;
					if(plan) {
						BranchCounter(Partitions, curidx, false);
					}
					BranchCounter(Partitions, curidx, true);
					tTryAsWeekly[curidx]=false;
				}
				
				// A final rest under 24 hours may also close the segment without being weekly.
				if(curidx==idx_last && curopt.dt_rest<86400){
					BranchCounter(Partitions, curidx, false);
				}
			}
		
			// Rests under 20 hours skipped this check through continue above, so only a rest of at
			// least 20 hours ends the scan.
			if(flg_c1) break nextNextrest;
		}
    }
	
	
 	/**
 	 * True when a rest used as weekly is longer than lim, lies in BASECOUNTRY and begins after
 	 * time_mobilitypack_local. Classification passes 39600 for daily normal rests and 32400 for
 	 * the other daily types, and marks matching fines "overrun".
 	 */
 	public final boolean CheckLateBeginOfDailyRest(InfoRest curRest, int lim){
 		return (curRest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal)||curRest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced))
 				&& curRest.dt>lim
 				&& curRest.country==BASECOUNTRY
 				&& curRest.time_begin_local.compareTo(ToolCalendar.time_mobilitypack_local)>0;
 	}
 	  

    /**
     * True when the rest ending a driving day is used as weekly, that day drove at most 39600
     * seconds, the rest is in BASECOUNTRY and begins after time_mobilitypack_local. The daily
     * driving fines then get the "overdrive" remark.
     */
    public final boolean CheckOverDrive(InfoRest curRest, int dt_driving){
  	  return (curRest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal) || curRest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced))
  			  && dt_driving<=39600
  			  && curRest.country==BASECOUNTRY
  			  && curRest.time_begin_local.compareTo(ToolCalendar.time_mobilitypack_local)>0;
    }
	
    
    /**
     * Lets the greedy pass treat candidate nextidx as a split rest only when an earlier part rest
     * sits between the previous chosen rest curridx and it. Example: cc ends 08:00, nn begins
     * 20:00, and a 3-hour candidate runs 12:00–15:00; the overlap is 10800 seconds, equal to its
     * dt, so the answer is true.
     */
    public final boolean CheckSplit(int curridx, int nextidx){
    	InfoRestCandidate cc = (InfoRestCandidate) listRestCandidate.get(curridx);
    	InfoRestCandidate nn = (InfoRestCandidate) listRestCandidate.get(nextidx);
    	InfoRestCandidate rst = null;

		// Only the indices strictly between the two are examined, which relies on
		// listRestCandidate being sorted.
		for(int idx=curridx+1; idx<nextidx; idx++){
	    	rst = (InfoRestCandidate) listRestCandidate.get(idx);
	    	
	    	// candidate lies wholly between the end of cc and the begin of nn
	    	if(ToolCalendar.IntervalOverlapLength(
				cc.time_end_utc, nn.time_begin_utc, rst.time_begin_utc, rst.time_end_utc)==rst.dt){
	    		return true;
			}
    	}

		return false;
    }
    
    /**
     * Split test for the last rest of the chain, where no later chosen rest exists. It is true
     * when any later candidate begins after this one ends and its last event is not the final
     * event of listInfoDriverEvent.
     */
    public final boolean CheckSplitEnd(int curridx){
    	InfoRestCandidate cc = null;
    	InfoRestCandidate rst = null;
    	boolean cc_end_utc;

    	cc = (InfoRestCandidate) listRestCandidate.get(curridx);      
		int l = listRestCandidate.size();

		for(int idx=curridx+1; idx<l; idx++){
	    	rst = (InfoRestCandidate) listRestCandidate.get(idx);
	    	
	    	cc_end_utc = rst.time_begin_utc.compareTo(cc.time_end_utc)>0;

	    	// A candidate ending on the very last event is the open tail of the download and does
	    	// not count.
	    	if(cc_end_utc && rst.drivereventinfo_last.idx < listInfoDriverEvent.size()-1){
	    	    return true;
			}
    	}
		return false;
    }
    
    /**
     * Scans the events strictly between the two indices. Staff becomes true at the first
     * Szemelyzet event unless more than an hour of DrivingDef came before it. Any later Egyedul
     * driving, working or availability event longer than 5 minutes makes the result false.
     * Example: 30 minutes of driving and then Szemelyzet driving gives true; 2 hours of driving
     * first gives false.
     */
    public final boolean CheckStaff(int activity_idx_interval_begin, int activity_idx_interval_end){
    	boolean staff=false;

        int driving_time=0;

        for(int idx=activity_idx_interval_begin+1; idx<activity_idx_interval_end; idx++){
        	InfoDriverEvent scanner_drivereventinfo = (InfoDriverEvent) listInfoDriverEvent.get(idx);
            // Driving is summed after this test, so an event that starts staff mode is not counted
            // against the one-hour allowance.
            if(staff==false && scanner_drivereventinfo.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet)){
                if(driving_time>3600){
                    return false;
                }
            	staff=true;
            }
            if(scanner_drivereventinfo.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef)){
                driving_time = driving_time + scanner_drivereventinfo.dt;
            }
            // The cancelling test applies only after staff mode started; short Egyedul events of
            // up to 300 seconds are tolerated.
            if(staff==true 
            		&& scanner_drivereventinfo.activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul) 
            		&& scanner_drivereventinfo.dt>300 
            		&& (scanner_drivereventinfo.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef) 
            		|| scanner_drivereventinfo.activity_type.equals(InfoDriverActivity.ActivityType.DrivingOut) 
            		|| scanner_drivereventinfo.activity_type.equals(InfoDriverActivity.ActivityType.Working) 
            		|| scanner_drivereventinfo.activity_type.equals(InfoDriverActivity.ActivityType.Availability))){
                return false;
            }
      }
        return staff;
    }


    /**
     * Classifies the rests of the list and sums their fine values and compensations.
     * With flgNullToRaw set the fines are recorded; otherwise the classification is only
     * evaluated, kept in listInfoRestBest when it is the best so far, and then undone.
     */
    public final void Classification(ArrayList listInfoRest, boolean flgNullToRaw) {
        // Each run starts at a weekly rest and goes up to the next rest used as weekly. Daily
        // types are taken from the raw types, and reduced daily rests are counted since the last
        // weekly rest of at least 24 hours.
        int num_rest = listInfoRest.size();
        // In evaluation mode the types set by Optimalisation are saved here and restored at the
        // end, so the next branch starts from them and not from this run's changes.
        if (!flgNullToRaw) {
            for (Object listInfoRest1 : listInfoRest) {
                InfoRest x = (InfoRest) listInfoRest1;
                x.typeAsDailyUseSaved = x.typeAsDailyUse;
                x.typeAsWeeklyUseSaved = x.typeAsWeeklyUse;
                x.reasonWeeklyNormalSaved = x.reasonWeeklyNormal;
            }
        }
        int result = 0;
        int result_compensation = 0;
        int result_compensated = 0;
        // The segment's last rest is the shared boundary with the next segment; it closes the last
        // run and is handled specially below.
        InfoRest rest_endofweek = (InfoRest) listInfoRest.get(listInfoRest.size() - 1);
        // Reset only by a weekly rest of at least 24 hours, so the count of reduced daily rests
        // can span several runs.
        int num_reduced_since_ext = 0;
        // Each run continues from the weekly rest that ended the previous one
        for (int num_rest_run = 0; num_rest_run < num_rest; ) {
            InfoRest rest_beforerun = (InfoRest) listInfoRest.get(num_rest_run);
            InfoRest dailyrest_tobeextended = null;
            boolean run_passed;
            int num = num_rest_run + 1;
            // Runs to the next rest used as weekly; if none follows, run_passed stays false and
            // the separation is measured to the end of the events instead.
            while (true) {
                if (num >= num_rest) {
                    run_passed = false;
                    break;
                }
                InfoRest rest_run = (InfoRest) listInfoRest.get(num);
                Calendar time_rest_begin_local_run = rest_run.time_begin_local;
                Calendar time_rest_end_local_run = rest_run.time_end_local;
                // For the boundary rest the fine period ends at the rest's start, since its
                // duration belongs to the next segment.
                if (rest_run == rest_endofweek) {
                    time_rest_end_local_run = time_rest_begin_local_run;
                }
                int reststart_delta_s;
                // A rest with daily raw type None adds nothing here but can still close the run as
                // a weekly rest below.
                switch (rest_run.typeAsDailyRaw) {
                    case None:
                        break;
                    case DailyNormal: {
                        result += rest_run.finevalue_DailyNormal;
                        rest_run.typeAsDailyUse = rest_run.typeAsDailyRaw;
                        if (flgNullToRaw) {
                            InfoFine.Level level = rest_run.finelevel_DailyNormal;
                            if (!level.equals(InfoFine.Level.None)) {
                                String comment_fine = "";
                                if (CheckLateBeginOfDailyRest(rest_run, 39600)) {
                                    comment_fine = "overrun";
                                }
                                InfoFine fine_run = new InfoFine(InfoFine.Type.Rest_DailyNormal_Fine, level, time_rest_begin_local_run, time_rest_end_local_run, rest_run.dt_rest, rest_run.dt_inday, comment_fine);
                                listInfoFine.add(fine_run);
                            }
                        }
                        // Remembers the longest daily normal rest of the run that is not weekly;
                        // it may be turned into DailyReduced once the run closes.
                        if (rest_run.typeAsWeeklyUse.equals(InfoRest.Type.None) && (dailyrest_tobeextended == null || dailyrest_tobeextended.dt_rest < rest_run.dt_rest)) {
                            dailyrest_tobeextended = rest_run;
                        }
                        break;
                    }
                    case DailyReduced:
                        // The first three reduced daily rests since the last long weekly rest are
                        // charged as reduced. From the fourth on, the same rest is charged and
                        // typed as daily normal. Example: the fourth 10-hour rest counts as a
                        // too-short normal rest.
                        num_reduced_since_ext = num_reduced_since_ext + 1;
                        if (num_reduced_since_ext <= 3) {
                            result += rest_run.finevalue_DailyReduced;
                            rest_run.typeAsDailyUse = InfoRest.Type.DailyReduced;
                            if (flgNullToRaw) {
                                InfoFine.Level level = rest_run.finelevel_DailyReduced;
                                if (!level.equals(InfoFine.Level.None)) {
                                    String comment_fine = "";
                                    if (CheckLateBeginOfDailyRest(rest_run, 32400)) {
                                        comment_fine = "overrun";
                                    }
                                    InfoFine fine_run = new InfoFine(InfoFine.Type.Rest_DailyReduced_Fine, level, time_rest_begin_local_run, time_rest_end_local_run, rest_run.dt_rest, rest_run.dt_inday, comment_fine);
                                    listInfoFine.add(fine_run);
                                }
                            }
                        } else {
                            result += rest_run.finevalue_DailyNormal;
                            rest_run.typeAsDailyUse = InfoRest.Type.DailyNormal;
                            if (flgNullToRaw) {
                                InfoFine.Level level = rest_run.finelevel_DailyNormal;
                                if (!level.equals(InfoFine.Level.None)) {
                                    String comment_fine = "";
                                    if (CheckLateBeginOfDailyRest(rest_run, 32400)) {
                                        comment_fine = "overrun";
                                    }
                                    InfoFine fine_run = new InfoFine(InfoFine.Type.Rest_DailyNormal_Fine, level, time_rest_begin_local_run, time_rest_end_local_run, rest_run.dt_rest, rest_run.dt_inday, comment_fine);
                                    listInfoFine.add(fine_run);
                                }
                            }
                        }
                        break;
                    case DailySplit:
                        result += rest_run.finevalue_DailySplit;
                        rest_run.typeAsDailyUse = rest_run.typeAsDailyRaw;
                        if (flgNullToRaw) {
                            InfoFine.Level level = rest_run.finelevel_DailySplit;
                            if (!level.equals(InfoFine.Level.None)) {
                                String comment_fine = "";
                                if (CheckLateBeginOfDailyRest(rest_run, 32400)) {
                                    comment_fine = "overrun";
                                }
                                InfoFine fine_run = new InfoFine(InfoFine.Type.Rest_DailySplit_Fine, level, time_rest_begin_local_run, time_rest_end_local_run, rest_run.dt_rest, rest_run.dt_inday, comment_fine);
                                listInfoFine.add(fine_run);
                            }
                        }
                        break;
                    case DailyStaff:
                        result += rest_run.finevalue_DailyStaff;
                        rest_run.typeAsDailyUse = rest_run.typeAsDailyRaw;
                        if (flgNullToRaw) {
                            InfoFine.Level level = rest_run.finelevel_DailyStaff;
                            if (!level.equals(InfoFine.Level.None)) {
                                String comment_fine = "";
                                if (CheckLateBeginOfDailyRest(rest_run, 32400)) {
                                    comment_fine = "overrun";
                                }
                                InfoFine fine_run = new InfoFine(InfoFine.Type.Rest_DailyStaff_Fine, level, time_rest_begin_local_run, time_rest_end_local_run, rest_run.dt_rest, rest_run.dt_inday, comment_fine);
                                listInfoFine.add(fine_run);
                            }
                        }
                        break;
                }
                // A weekly rest closes the run. The separation from the previous weekly rest's end
                // to this rest's begin is graded as Weekly_TooLate, and any nonzero level adds a
                // further VSI value to the total.
                if (!rest_run.typeAsWeeklyUse.equals(InfoRest.Type.None)) {
                    int dt_separation_run = ToolCalendar.IntervalLength(rest_beforerun.time_end_utc, rest_run.time_begin_utc);
                    InfoFine.Type type = InfoFine.Type.Weekly_TooLate;
                    InfoFine.Level level = InfoFine.CalcFineLevel(type, dt_separation_run);
                    result += InfoFine.FineValue(level);
                    if (!level.equals(InfoFine.Level.None)) {
                        result += InfoFine.FineValue(InfoFine.Level.VSI);
                    }
                    if (flgNullToRaw) {
                        if (!level.equals(InfoFine.Level.None)) {
                            InfoFine fine_run = new InfoFine(type, level, time_rest_begin_local_run, time_rest_end_local_run, dt_separation_run, "");
                            listInfoFine.add(fine_run);
                        }
                    }
                    // A weekly rest of at least 24 hours restarts the reduced count. If fewer than
                    // three reduced rests occurred, the remembered longest daily normal rest
                    // becomes DailyReduced.
                    run_passed = true;
                    if (rest_run.dt_rest >= 86400) {
                        if (num_reduced_since_ext < 3 && dailyrest_tobeextended != null) {
                            dailyrest_tobeextended.typeAsDailyUse = InfoRest.Type.DailyReduced;
                        }
                        num_reduced_since_ext = 0;
                    }
                    break;
                }
                num++;
            }
            // A run that found no later weekly rest, unless it started at the last rest, measures
            // its separation to the last event. That is the event's begin when it is a rest,
            // otherwise its end.
            if (num_rest_run < num_rest - 1 && !run_passed) {
                InfoDriverEvent driverActivity = (InfoDriverEvent) listInfoDriverEvent.get(listInfoDriverEvent.size() - 1);
                Calendar time_rest_utc_run;
                Calendar time_rest_begin_local_run;
                Calendar time_rest_end_local_run;
                if (driverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Rest)) {
                    time_rest_utc_run = driverActivity.time_begin_utc;
                    time_rest_begin_local_run = driverActivity.time_begin_local;
                    time_rest_end_local_run = driverActivity.time_end_local;
                } else {
                    time_rest_utc_run = driverActivity.time_end_utc;
                    time_rest_begin_local_run = driverActivity.time_end_local;
                    time_rest_end_local_run = time_rest_begin_local_run;
                }
                int dt_separation_run = ToolCalendar.IntervalLength(rest_beforerun.time_end_utc, time_rest_utc_run);
                InfoFine.Type type = InfoFine.Type.Weekly_TooLate;
                InfoFine.Level level = InfoFine.CalcFineLevel(type, dt_separation_run);
                result += InfoFine.FineValue(level);
                if (!level.equals(InfoFine.Level.None)) {
                    result += InfoFine.FineValue(InfoFine.Level.VSI);
                }
                if (flgNullToRaw) {
                    if (!level.equals(InfoFine.Level.None)) {
                        InfoFine fine_run = new InfoFine(type, level, time_rest_begin_local_run, time_rest_end_local_run, dt_separation_run, "");
                        listInfoFine.add(fine_run);
                    }
                }
            }
            // num is the weekly rest that ended the run, or num_rest, which ends the outer loop.
            num_rest_run = num;
        }
        // The week counters are rebuilt on every call. The weeks up to week_act are pre-filled so
        // that the four weeks ending at week_act always sum to four normal rests. Example:
        // week_act 2 gives weeks 0 and 1 one each and week 2 two.
        int week_act = ToolCalendar.getWeekLocal(((InfoRest) listInfoRest.get(0)).time_begin_local);
        int week_last = ToolCalendar.getWeekLocal(((InfoRest) listInfoRest.get(num_rest - 1)).time_end_local);
        Arrays.fill(num_weekly_normal, 0);
        Arrays.fill(num_weekly_reduced, 0);
        Arrays.fill(check_week_international, false);
        if (week_act >= 3) {
            num_weekly_normal[week_act - 3] = 1;
            num_weekly_normal[week_act - 2] = 1;
            num_weekly_normal[week_act - 1] = 1;
            num_weekly_normal[week_act] = 1;
        } else if (week_act == 2) {
            num_weekly_normal[week_act - 2] = 1;
            num_weekly_normal[week_act - 1] = 1;
            num_weekly_normal[week_act] = 2;
        } else if (week_act == 1) {
            num_weekly_normal[week_act - 1] = 1;
            num_weekly_normal[week_act] = 3;
        } else {
            num_weekly_normal[week_act] = 4;
        }
        // Clears the international marks from any previous run before they are recomputed from the
        // weekly types of this branch.
        for (Object aListInfoRest : listInfoRest) {
            InfoRest rest = (InfoRest) aListInfoRest;
            ArrayList listofpart = rest.getListInfoRestPart(rest.idxUsedParting);
            Iterator iterator = listofpart.iterator();
            while (iterator.hasNext()) {
                InfoRestPart x = (InfoRestPart) iterator.next();
                x.becomes_international = false;
            }
            rest.international = false;
        }
        // Marks a reduced weekly rest abroad as international when the nearest earlier weekly rest
        // is also reduced and abroad and began on or after time_mobilitypack_local. A weekly
        // normal rest in between stops the backward search. Country 0 never counts as abroad.
        for (int num_rest_run = 1; num_rest_run < num_rest; num_rest_run++) {
            InfoRest rest_run = (InfoRest) listInfoRest.get(num_rest_run);
            if (rest_run.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced) && rest_run.country != BASECOUNTRY && rest_run.country != 0) {
                InfoRest rest_prev_run = null;
                for (int num = num_rest_run - 1; num >= 0; num--) {
                    InfoRest rest = (InfoRest) listInfoRest.get(num);
                    if (!rest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced)) {
                        if (rest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal)) {
                            rest_prev_run = null;
                            break;
                        }
                    } else {
                        rest_prev_run = rest;
                        break;
                    }
                }
                if (rest_prev_run != null) {
                    if (rest_prev_run.country != BASECOUNTRY && rest_prev_run.country != 0) {
                        if (rest_prev_run.time_begin_local.compareTo(ToolCalendar.time_mobilitypack_local) >= 0) {
                            ((InfoRestPart) ((ArrayList) rest_run.listListOfPart.get(0)).get(0)).becomes_international = true;
                            rest_run.international = true;
                            rest_prev_run.international = true;
                        }
                    }
                }
            }
        }
        // Assigns each part of every weekly rest to a week and counts it as normal or reduced. A
        // part that would overfill the window ending at its begin week moves to its end week. The
        // window is four weeks for international parts and two weeks otherwise.
        for (int num_rest_run = 0; num_rest_run < num_rest; num_rest_run++) {
            InfoRest rest_run = (InfoRest) listInfoRest.get(num_rest_run);
            if ((rest_run.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal) || rest_run.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced))) {
                ArrayList listOfPart = rest_run.getListInfoRestPart(rest_run.idxUsedParting);
                for (Object list : listOfPart) {
                    InfoRestPart x = (InfoRestPart) list;
                    int week_begin = x.week_begin_local;
                    int week_end = x.week_end_local;
                    int size_part = listOfPart.size();
                    // A part counts as normal only when its rest is used as weekly normal and the
                    // part is a normal part, or the single reduced part of that rest.
                    boolean part_as_normal = rest_run.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal) && (x.type.equals(InfoRestPart.Type.PartWeeklyNormal) || (x.type.equals(InfoRestPart.Type.PartWeeklyReduced) && size_part == 1));
                    if (x.becomes_international) {
                        int act_num_week_normal = num_weekly_normal[week_begin - 3] + num_weekly_normal[week_begin - 2] + num_weekly_normal[week_begin - 1] + num_weekly_normal[week_begin];
                        int act_num_week_reduced = num_weekly_reduced[week_begin - 3] + num_weekly_reduced[week_begin - 2] + num_weekly_reduced[week_begin - 1] + num_weekly_reduced[week_begin];
                        // Four-week window full when it holds 4 normals, 3 normals and 1 reduced,
                        // or 2 and 2; with 1+3 or 0+4 it is full only for a reduced part. Example:
                        // 2 normals and 2 reduced already counted moves the part to week_end.
                        if (act_num_week_normal >= 4 || (act_num_week_normal == 3 && act_num_week_reduced >= 1) || (act_num_week_normal == 2 && act_num_week_reduced >= 2) || (act_num_week_normal == 1 && act_num_week_reduced >= 3 && !part_as_normal) || (act_num_week_normal == 0 && act_num_week_reduced >= 4 && !part_as_normal)) {
                            week_begin = week_end;
                        }
                        // Marks three weeks on each side of the chosen week as international so
                        // the period check below groups them into four-week windows.
                        if (week_begin - 3 >= 0) {
                            check_week_international[week_begin - 3] = true;
                        }
                        if (week_begin - 2 >= 0) {
                            check_week_international[week_begin - 2] = true;
                        }
                        if (week_begin - 1 >= 0) {
                            check_week_international[week_begin - 1] = true;
                        }
                        check_week_international[week_begin] = true;
                        if (week_begin + 1 < check_week_international.length) {
                            check_week_international[week_begin + 1] = true;
                        }
                        if (week_begin + 2 < check_week_international.length) {
                            check_week_international[week_begin + 2] = true;
                        }
                        if (week_begin + 3 < check_week_international.length) {
                            check_week_international[week_begin + 3] = true;
                        }
                    } else {
                        // Two-week window full with 2 normals, 1 normal and 1 reduced, or 2
                        // reduced for a reduced part. Example: weeks 9 and 10 holding one normal
                        // each push a part beginning in week 10 to its end week.
                        int act_num_week_normal = num_weekly_normal[week_begin - 1] + num_weekly_normal[week_begin];
                        int act_num_week_reduced = num_weekly_reduced[week_begin - 1] + num_weekly_reduced[week_begin];
                        if (act_num_week_normal >= 2 || (act_num_week_normal == 1 && act_num_week_reduced >= 1) || (act_num_week_normal == 0 && act_num_week_reduced >= 2 && !part_as_normal)) {
                            week_begin = week_end;
                        }
                    }
                    if (part_as_normal) {
                        num_weekly_normal[week_begin]++;
                    } else {
                        num_weekly_reduced[week_begin]++;
                    }
                    x.week = week_begin;
                }
            }
        }
        // International weeks are checked over four weeks, the others over two weeks
        for (int w = week_act; w < week_last; w++) {
            // Four-week windows are used only when all four weeks are international. Table: no
            // normal gives 10/8/6/4/2×MSI for 0/1/2/3/4+ reduced; one normal 7/5/3/1×; two normals
            // 4/2× for 0/1 reduced; three normals and no reduced 2×. Every other mix adds nothing.
            if (w + 3 < week_last && check_week_international[w] && check_week_international[w + 1] && check_week_international[w + 2] && check_week_international[w + 3]) {
                // Four Weeks Period
                int number_normal = num_weekly_normal[w] + num_weekly_normal[w + 1] + num_weekly_normal[w + 2] + num_weekly_normal[w + 3];
                int number_reduced = num_weekly_reduced[w] + num_weekly_reduced[w + 1] + num_weekly_reduced[w + 2] + num_weekly_reduced[w + 3];
                int finevalue_week;
                if (number_normal == 0) {
                    if (number_reduced == 0) {
                        finevalue_week = finevalue_10x_MSI;
                    } else if (number_reduced == 1) {
                        finevalue_week = finevalue_8x_MSI;
                    } else if (number_reduced == 2) {
                        finevalue_week = finevalue_6x_MSI;
                    } else if (number_reduced == 3) {
                        finevalue_week = finevalue_4x_MSI;
                    } else {
                        finevalue_week = finevalue_2x_MSI;
                    }
                    result += finevalue_week;
                } else if (number_normal == 1) {
                    if (number_reduced == 0) {
                        finevalue_week = finevalue_7x_MSI;
                    } else if (number_reduced == 1) {
                        finevalue_week = finevalue_5x_MSI;
                    } else if (number_reduced == 2) {
                        finevalue_week = finevalue_3x_MSI;
                    } else {
                        finevalue_week = finevalue_1x_MSI;
                    }
                    result += finevalue_week;
                } else if (number_normal == 2) {
                    if (number_reduced == 0) {
                        finevalue_week = finevalue_4x_MSI;
                        result += finevalue_week;
                    } else if (number_reduced == 1) {
                        finevalue_week = finevalue_2x_MSI;
                        result += finevalue_week;
                    }
                } else if ((number_normal == 3) && (number_reduced == 0)) {
                    finevalue_week = finevalue_2x_MSI;
                    result += finevalue_week;
                }
                continue;
            }
            // Two consecutive international weeks not starting a full four-week international
            // window add nothing here.
            if (w + 1 < week_last && check_week_international[w] && check_week_international[w + 1]) {
                // Two Weeks Period skipped for international weeks
                continue;
            }
            // Two-week table: no normal gives 5/3/2×MSI for 0/1/2+ reduced; one normal and no
            // reduced gives 2×MSI. Every other mix adds nothing. Example: weeks w and w+1 with one
            // normal rest and no reduced adds 2×MSI.
            if (w + 1 < week_last) {
                // Two Weeks Period
                int number_normal = num_weekly_normal[w] + num_weekly_normal[w + 1];
                int number_reduced = num_weekly_reduced[w] + num_weekly_reduced[w + 1];
                int finevalue_week;
                if (number_normal == 0) {
                    if (number_reduced == 0) {
                        finevalue_week = finevalue_5x_MSI;
                    } else if (number_reduced == 1) {
                        finevalue_week = finevalue_3x_MSI;
                    } else {
                        finevalue_week = finevalue_2x_MSI;
                    }
                    result += finevalue_week;
                } else if (number_normal == 1) {
                    if (number_reduced == 0) {
                        finevalue_week = finevalue_2x_MSI;
                        result += finevalue_week;
                    } else {
                        continue;
                    }
                }
            }
        }
        // Recomputes what each rest owes or can give as compensation. Deltas are 11 or 9 hours,
        // used below as the time a compensating rest must keep before its extra length counts.
        for (Object aListInfoRest : listInfoRest) {
            InfoRest rest = (InfoRest) aListInfoRest;
            rest.dt_compensation_required = 0;
            rest.dt_compensation_reserve = 0;
            rest.dt_compensation_used = 0;
            rest.dt_compensation_delta = 0;
            rest.inforest_compensated = null;
            switch (rest.typeAsWeeklyUse) {
                case WeeklyReduced:
                    // Example: a 30-hour reduced weekly rest owes 162000 − 108000 = 54000 seconds,
                    // that is 15 hours.
                    rest.dt_compensation_required = Math.max(0, 162000 - rest.dt_rest);
                    break;
                case WeeklyNormal:
                    // A weekly normal rest may hold reduced parts; they owe compensation only when
                    // the rest was raw weekly normal. Normal parts offer their length beyond 45
                    // hours.
                    ArrayList listInfoRestPart_run = rest.getListInfoRestPart(rest.idxUsedParting);
                    for (Object aListInfoRestPart_run : listInfoRestPart_run) {
                        InfoRestPart part_run = (InfoRestPart) aListInfoRestPart_run;
                        switch (part_run.type) {
                            case PartWeeklyNormal:
                                rest.dt_compensation_reserve += Math.max(0, part_run.dt - 162000);
                                break;
                            case PartWeeklyReduced:
                                if (rest.typeAsWeeklyRaw.equals(InfoRest.Type.WeeklyNormal)) {
                                    rest.dt_compensation_required += Math.max(0, 162000 - part_run.dt);
                                }
                                break;
                        }
                    }
                    if (rest.dt_compensation_reserve > 0) {
                        rest.dt_compensation_delta = (rest.typeAsDailyUse.equals(InfoRest.Type.DailyNormal) ? 39600 : 32400);
                    }
                    break;
                // A daily rest offers its length beyond 11 hours (normal) or 9 hours (other daily
                // types). Example: a 14-hour daily normal rest offers 10800 seconds.
                case None:
                    switch (rest.typeAsDailyUse) {
                        case DailyNormal:
                            rest.dt_compensation_reserve = Math.max(0, rest.dt_rest - 39600);
                            rest.dt_compensation_delta = 39600;
                            break;
                        case DailyReduced:
                        case DailySplit:
                        case DailyStaff:
                            rest.dt_compensation_reserve = Math.max(0, rest.dt_rest - 32400);
                            rest.dt_compensation_delta = 32400;
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // In the final, non-planning pass the week that FilterDriverActivities appended to the
        // last rest is removed from its reserve.
        if (flgNullToRaw) {
            if ((doPlanning.equals(flgDoPlanning.FALSE))) {
                InfoRest restlast = (InfoRest) listInfoRest.get(num_rest - 1);
                restlast.dt_compensation_reserve = Math.max(0, restlast.dt_compensation_reserve - 604800);
            }
        }
        // Matches each rest that owes compensation to the first later rest with enough reserve
        // before a deadline. A match must cover the whole amount; partial compensation is never
        // split across rests.
        for (int ii = 0; ii < num_rest; ii++) {
            InfoRest rest_run = (InfoRest) listInfoRest.get(ii);
            // Check if compensation required
            int dt_compensation_required = rest_run.dt_compensation_required;
            if (dt_compensation_required > 0) {
                int week_partreduced = 0;
                ArrayList listOfPart = (ArrayList) rest_run.listListOfPart.get(rest_run.idxUsedParting);
                for (Object list : listOfPart) {
                    InfoRestPart x = (InfoRestPart) list;
                    if (x.type.equals(InfoRestPart.Type.PartWeeklyReduced)) {
                        week_partreduced = x.week;
                    }
                }
                // Default deadline: the base time of the week four after the week of the last
                // reduced part. Example: a reduced part in week 100 gives the base of week 104.
                Calendar time_compensation_limit_run = ToolCalendar.getWeekTimeBaseLocal(week_partreduced + 4);
                Calendar time_rest_end_local_run = (Calendar) rest_run.time_end_local.clone();
                // International rests instead take the deadline from the next weekly normal rest's
                // end plus 11 hours plus the amount owed. Without one, it is the last reduced
                // rest's end plus 6 days plus 11 hours plus the amount. Example: 15 hours owed and
                // a normal rest ending Monday 08:00 give Tuesday 10:01 with the added minute.
                if (rest_run.international) {
                    InfoRest rest_equiv = rest_run;
                    InfoRest rest_equiv_manageable_run = null;
                    // rest_equiv ends as the last reduced weekly rest before the next weekly
                    // normal one; the search for a compensating rest starts after its end.
                    for (int num = ii + 1; rest_equiv_manageable_run == null && num < num_rest; num++) {
                        InfoRest rest_lookahead = (InfoRest) listInfoRest.get(num);
                        if (rest_lookahead.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced)) {
                            rest_equiv = rest_lookahead;
                        }
                        if (rest_lookahead.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal)) {
                            rest_equiv_manageable_run = rest_lookahead;
                        }
                    }
                    if (rest_equiv_manageable_run != null) {
                        time_compensation_limit_run = (Calendar) rest_equiv_manageable_run.time_end_local.clone();
                        time_compensation_limit_run.add(Calendar.SECOND, 39600);
                        time_compensation_limit_run.add(Calendar.SECOND, dt_compensation_required);
                    } else {
                        time_compensation_limit_run = (Calendar) rest_equiv.time_end_local.clone();
                        time_compensation_limit_run.add(Calendar.SECOND, 518400);
                        time_compensation_limit_run.add(Calendar.SECOND, 39600);
                        time_compensation_limit_run.add(Calendar.SECOND, dt_compensation_required);
                    }
                    time_compensation_limit_run.add(Calendar.MINUTE, 1);
                    if (rest_equiv != null) {
                        time_rest_end_local_run = (Calendar) rest_equiv.time_end_local.clone();
                    }
                }
                // compensation_overlimit is reset for each rest here; only a candidate beginning
                // too late sets it below.
                boolean compensation_overlimit = false;
                rest_run.compensation_overlimit = compensation_overlimit;
                rest_run.time_compensation_limit = time_compensation_limit_run;
                boolean compensation_found = false;
                for (int num = ii + 1; !compensation_found && num < num_rest; num++) {
                    InfoRest rest_compensation = (InfoRest) listInfoRest.get(num);
                    // Only rests that begin after the owing rest, or after its international
                    // equivalent, can compensate.
                    if (rest_compensation.time_begin_local.compareTo(time_rest_end_local_run) >= 0) {
                        // International rests can only be compensated by rests used as weekly.
                        if (!rest_run.international || !rest_compensation.typeAsWeeklyUse.equals(InfoRest.Type.None)) {
                            TIME_COMPENSATION_LIMIT.setTimeInMillis(time_compensation_limit_run.getTimeInMillis());
                            TIME_COMPENSATION_LIMIT.add(Calendar.SECOND, -dt_compensation_required);
                            TIME_COMPENSATION_LIMIT.add(Calendar.SECOND, -rest_compensation.dt_compensation_delta);
                            // The compensating rest must begin early enough to fit its own delta
                            // and the owed amount before the deadline. Example: deadline Tuesday
                            // 10:01, 15 hours owed, delta 11 hours, so it must begin by Monday
                            // 08:01. The first rest beginning later ends the search as over the
                            // limit.
                            if (rest_compensation.time_begin_local.compareTo(TIME_COMPENSATION_LIMIT) > 0) {
                                rest_run.compensation_overlimit = true;
                                compensation_found = true;
                            } else {
                                // The first rest with reserve covering the whole amount takes it;
                                // its reserve shrinks and its used total grows by that amount.
                                if (rest_compensation.dt_compensation_reserve >= dt_compensation_required) {
                                    compensation_found = true;
                                    rest_run.inforest_compensated = rest_compensation;
                                    rest_compensation.dt_compensation_reserve -= dt_compensation_required;
                                    rest_compensation.dt_compensation_used += dt_compensation_required;
                                    result_compensated += dt_compensation_required;
                                }
                            }
                        }
                    }
                }
                // Unmatched within the limit counts toward result_compensation as still open. Past
                // the limit, the rest is retyped weekly normal with reason NotCompensated, so it
                // is fined as a too-short 45-hour rest.
                if (rest_run.inforest_compensated == null) {
                    if (!rest_run.compensation_overlimit) {
                        rest_run.reasonWeeklyNormal = InfoRest.Reason.None;
                        result_compensation += dt_compensation_required;
                    } else {
                        rest_run.typeAsWeeklyUse = InfoRest.Type.WeeklyNormal;
                        rest_run.reasonWeeklyNormal = InfoRest.Reason.NotCompensated;
                    }
                } else {
                    rest_run.reasonWeeklyNormal = InfoRest.Reason.None;
                }
            }
        }
        // Reduced daily rests that are raw normal and not needed for compensation become normal again
        for (Object aListInfoRest : listInfoRest) {
            InfoRest x = (InfoRest) aListInfoRest;
            // Undoes the DailyReduced set on the longest daily normal rest when no compensation
            // was drawn from it, or at least 7200 seconds of reserve remain.
            if (x.typeAsDailyUse.equals(InfoRest.Type.DailyReduced)
                    && x.typeAsDailyRaw.equals(InfoRest.Type.DailyNormal)
                    && (x.dt_compensation_used == 0 || x.dt_compensation_reserve >= 7200)
                    ) {
                x.typeAsDailyUse = InfoRest.Type.DailyNormal;
            }
        }
        // Fine Only
        if (!flgNullToRaw) {
            // Adds the too-short fines of weekly rests to the branch total. A rest flagged
            // NeedUseAsWeeklyRest but not used as weekly adds the small FineValueMini instead.
            for (Object aListInfoRest : listInfoRest) {
                InfoRest x = (InfoRest) aListInfoRest;
                int fine_run = 0;
                switch (x.typeAsWeeklyUse) {
                    case WeeklyNormal:
                        fine_run = InfoFine.FineValue(InfoFine.CalcFineLevel(InfoFine.Type.Weekly_TooShort_45, x.dt_rest));
                        break;
                    case WeeklyReduced:
                        fine_run = InfoFine.FineValue(InfoFine.CalcFineLevel(InfoFine.Type.Weekly_TooShort_24, x.dt_rest));
                        break;
                    default:
                        if (x.NeedUseAsWeeklyRest) {
                            fine_run = InfoFine.FineValueMini();
                        }
                        break;
                }
                result += fine_run;
            }
            // Final Check
            boolean ok;
            // A branch wins on a lower fine total. On equal fines it wins with fewer open
            // compensation seconds, and then with no more compensated seconds, so a later branch
            // replaces an equal one.
            if (result < SUMFINEVALUE) {
                ok = true;
            } else {
                ok = false;
                if (result == SUMFINEVALUE && result_compensation < SUMCOMPENSATION) {
                    ok = true;
                } else if (result == SUMFINEVALUE && result_compensation == SUMCOMPENSATION && result_compensated <= SUMCOMPENSATED) {
                    ok = true;
                }
            }
            if (ok) {
                SUMFINEVALUE = result;
                SUMCOMPENSATION = result_compensation;
                SUMCOMPENSATED = result_compensated;
                // Stores copies, because the live InfoRest objects are changed again by the next
                // branch.
                listInfoRestBest.clear();
                for (Object aListInfoRest : listInfoRest) {
                    InfoRest x = (InfoRest) aListInfoRest;
                    listInfoRestBest.add(new InfoRest(x));
                }
            }

            // Restores the types that Optimalisation set, leaving the objects as this call found
            // them.
            for (Object aListInfoRest : listInfoRest) {
                InfoRest x = (InfoRest) aListInfoRest;
                x.typeAsDailyUse = x.typeAsDailyUseSaved;
                x.typeAsWeeklyUse = x.typeAsWeeklyUseSaved;
                x.reasonWeeklyNormal = x.reasonWeeklyNormalSaved;
            }
        } else {
            // Marks consecutive raw reduced weekly rests abroad as international
            for (int num_rest_run = 1; num_rest_run < num_rest; num_rest_run++) {
                InfoRest rest_run = (InfoRest) listInfoRest.get(num_rest_run);
                if ((rest_run.typeAsWeeklyRaw.equals(InfoRest.Type.WeeklyReduced))
                        && rest_run.country != BASECOUNTRY
                        && rest_run.country != 0) {
                    InfoRest rest_prev_run = null;
                    for (int num = num_rest_run - 1; num >= 0; num--) {
                        InfoRest rest = (InfoRest) listInfoRest.get(num);
                        if (!rest.typeAsWeeklyRaw.equals(InfoRest.Type.WeeklyReduced)) {
                            if (rest.typeAsWeeklyRaw.equals(InfoRest.Type.WeeklyNormal)) {
                                rest_prev_run = null;
                                break;
                            }
                        } else {
                            rest_prev_run = rest;
                            break;
                        }
                    }
                    if (rest_prev_run != null) {
                        if (rest_prev_run.country != BASECOUNTRY && rest_prev_run.country != 0) {
                            if (rest_prev_run.time_begin_local.compareTo(ToolCalendar.time_mobilitypack_local) >= 0) {
                                rest_run.raw_international = true;
                                rest_prev_run.raw_international = true;
                            }
                        }
                    }
                }
            }
            // Final pass only: records too-short weekly fines. A weekly normal rest's remark
            // encodes its reason (TooFew or NotCompensated) and whether it belongs to a raw
            // international pair.
            for (Object aListInfoRest : listInfoRest) {
                InfoRest x = (InfoRest) aListInfoRest;
                InfoFine.Level level;
                InfoFine.Type type;
                String comment_fine = "";
                switch (x.typeAsWeeklyUse) {
                    case None:
                        break;
                    case WeeklyNormal:
                        type = InfoFine.Type.Weekly_TooShort_45;
                        level = InfoFine.CalcFineLevel(type, x.dt_rest);
                        if (!level.equals(InfoFine.Level.None)) {
                            if (x.reasonWeeklyNormal.equals(InfoRest.Reason.TooFew)) {
                                if (!x.raw_international) {
                                    comment_fine = "1+1";
                                }
                            }
                            if (x.reasonWeeklyNormal.equals(InfoRest.Reason.TooFew)) {
                                if (x.raw_international) {
                                    comment_fine = "2+2";
                                }
                            }
                            if (x.reasonWeeklyNormal.equals(InfoRest.Reason.NotCompensated)) {
                                if (!x.raw_international) {
                                    comment_fine = "noc,1+1";
                                }
                            }
                            if (x.reasonWeeklyNormal.equals(InfoRest.Reason.NotCompensated)) {
                                if (x.raw_international) {
                                    comment_fine = "noc,2+2";
                                }
                            }
                            InfoFine fine_run = new InfoFine(type, level, x.time_begin_local, x.time_end_local, x.dt_rest, comment_fine);
                            listInfoFine.add(fine_run);
                        }
                        break;
                    case WeeklyReduced:
                        type = InfoFine.Type.Weekly_TooShort_24;
                        level = InfoFine.CalcFineLevel(type, x.dt_rest);
                        if (!level.equals(InfoFine.Level.None)) {
                            InfoFine fine_run = new InfoFine(type, level, x.time_begin_local, x.time_end_local, x.dt_rest, "");
                            listInfoFine.add(fine_run);
                        }
                        break;
                }
            }
        }
    }

	
	// tevekenysegekbol fogyasztasi esemeny lista keszitese
	public final void FilterDriverActivities()
	{
		// Turns raw activity rows into listInfoDriverEvent: the start is limited, unknown rows are
		// repaired, driving in out-of-scope periods is retyped, and rows of one kind are merged
		// into events. The last event is then closed at the read time. Rows are inserted into
		// listInfoDriverActivity on the way.
		InfoDriverActivity.ActivityType		activity_type_begin = InfoDriverActivity.ActivityType.Null;
		InfoDriverActivity.ActivityStatement		activity_statement = InfoDriverActivity.ActivityStatement.Null;
		// Rows before 28 days after ToolCalendar.time_base_utc are ignored. The first CardIn at or
		// after that point moves the cut-off to its own minute; without one, the cut-off stays.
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
			// Finds the highest-index row with a non-Null statement. If it is not a rest or
			// working row, a matching Ismeretlen row is appended at that row's time, or at the
			// read time when that is later.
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
			// An Ismeretlen row becomes Egyedul when a later non-Null row of the same type follows
			// within 60 seconds.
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
		// Pairs each OutOfScopeBegin with the next OutOfScopeEnd. The window ends one minute after
		// the end row's minute, and a pair whose begin and end times are equal is ignored.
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
				out_of_scope_end_time_utc.add(Calendar.MINUTE,  1);
				if (out_of_scope_begin_time_utc != null && !out_of_scope_begin_time_utc.equals(out_of_scope_end_time_utc))
				{
					// az OutOfScopeEnd sor indexe a beszurasok utan
					int out_of_scope_end_idx = i;
					// Each DrivingDef row spans until the next non-Null row. Rows whose span
					// overlaps the window have the overlapping part retyped as DrivingOut: the row
					// is retyped or split by inserting DrivingOut and DrivingDef rows at the
					// window edges.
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
								if (next_InfoDriverActivity2_time.compareTo(out_of_scope_begin_time_utc)>0 && dt_time_first.compareTo(out_of_scope_end_time_utc)<0)
								{
									// Span wholly inside the window: the row itself becomes
									// DrivingOut.
									if (dt_time_first.compareTo(out_of_scope_begin_time_utc)>=0 && next_InfoDriverActivity2_time.compareTo(out_of_scope_end_time_utc)<=0)
										cur_InfoDriverActivity2.activity_type = InfoDriverActivity.ActivityType.DrivingOut;
									else if (dt_time_first.compareTo(out_of_scope_begin_time_utc)<0 && next_InfoDriverActivity2_time.compareTo(out_of_scope_end_time_utc)>0)
									{
										// Span covering the whole window: a DrivingOut row is
										// added after the begin marker and a DrivingDef row after
										// the end marker, keeping the original row for the part
										// before.
										InfoDriverActivity InfoDriverActivity2_out_of_scope_b = new InfoDriverActivity(cur_InfoDriverActivity2.sortid,out_of_scope_begin_time_utc,InfoDriverActivity.ActivityType.DrivingOut,cur_InfoDriverActivity2.activity_statement,"","");
										InfoDriverActivity InfoDriverActivity2_out_of_scope_e = new InfoDriverActivity(cur_InfoDriverActivity2.sortid,out_of_scope_end_time_utc,InfoDriverActivity.ActivityType.DrivingDef,cur_InfoDriverActivity2.activity_statement,"","");
										listInfoDriverActivity.add(i+1,InfoDriverActivity2_out_of_scope_e);
										listInfoDriverActivity.add(out_of_scope_begin_idx+1,InfoDriverActivity2_out_of_scope_b);
										// Inserting after the begin marker moves the end marker
										// one place down, so its tracked index follows; setting l
										// to i continues the scan from that marker.
										out_of_scope_end_idx++;
										l = i;
									}
									else if (dt_time_first.compareTo(out_of_scope_begin_time_utc)<0 && next_InfoDriverActivity2_time.compareTo(out_of_scope_end_time_utc)<=0)
									{
										// Span starting before the window and ending inside it:
										// only a DrivingOut row at the window begin is added.
										InfoDriverActivity InfoDriverActivity2_out_of_scope_b = new InfoDriverActivity(cur_InfoDriverActivity2.sortid,out_of_scope_begin_time_utc,InfoDriverActivity.ActivityType.DrivingOut,cur_InfoDriverActivity2.activity_statement,"","");
										listInfoDriverActivity.add(out_of_scope_begin_idx+1,InfoDriverActivity2_out_of_scope_b);
										out_of_scope_end_idx++;
									}
									else if (dt_time_first.compareTo(out_of_scope_begin_time_utc)>=0 && next_InfoDriverActivity2_time.compareTo(out_of_scope_end_time_utc)>0)
									{
										// Span starting inside and ending after the window: the
										// row becomes DrivingOut and a DrivingDef row at the
										// window end takes over the rest.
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
					// Resumes the outer scan after the end marker at its shifted index, so the
					// rows just inserted are not read as new markers.
					i = out_of_scope_end_idx;
				}
				out_of_scope_begin_time_utc = null;
				out_of_scope_begin_idx = -1;
			}
		}
		
		
		// Merge pass: one open event (start_time, activity_type_begin, activity_statement) grows
		// until a row closes it. A row of another type or with a Null statement always closes it;
		// a row of the same type closes it only as decided by skip_diff.
		Calendar start_time = null;
		boolean have_ferry_start_time = false;
		// elozo sorok allapota: EGYEDUL/SZEMELYZET ota nem volt ISMERETLEN
		boolean was_egyedul_szemelyzet = false;
		// elozo sorok allapota: SZEMELYZET
		boolean was_szemelyzet = false;
		Calendar prev_time = null;
		Calendar ferry_start_time = null;
		// Card, place, note, border, loading and holiday rows, rows before the cut-off and
		// out-of-scope markers never reach the merge logic.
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
				// have_egyedul is true at the first Egyedul or Szemelyzet row after a
				// KeziAdatbevitel or Ismeretlen row, or at the very first such row.
				if (		cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul) || 
							cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet)) 
				{
					have_egyedul = !was_egyedul_szemelyzet;
					was_egyedul_szemelyzet = true;
				}
				// ISMERETLEN egy EGYEDUL/SZEMELYZET utan
				boolean have_ismeretlen = false;
				// have_ismeretlen is true at the first KeziAdatbevitel or Ismeretlen row after an
				// Egyedul or Szemelyzet run.
				if (		cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel) || 
							cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen)) 
				{
					have_ismeretlen = was_egyedul_szemelyzet;
					was_egyedul_szemelyzet = false;
				}
				// SZEMELYZET kezdete vagy vege
				boolean have_szemelyzet = false;
				// have_szemelyzet is true where a Szemelyzet run starts and where an Egyedul row
				// ends one.
				if (cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet))
				{
					have_szemelyzet = !was_szemelyzet;
					was_szemelyzet = true;
				}
				if (cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul))
				{
					if (was_szemelyzet)
						have_szemelyzet = true;
					was_szemelyzet = false;
				}
				
				
				// The first row with a non-Null statement opens the first event; earlier rows are
				// dropped.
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
					// Ferry rows never close an event; they only mark the following events as
					// ferry.
					if (cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Ferry)) 
					{
						have_ferry_start_time = true;
						ferry_start_time = (Calendar)cur_InfoDriverActivity.time.clone();
					} 
					else 
					{
						boolean skip_diff = false;

						// Same-type driving, availability and working rows merge unless a
						// statement run starts or ends at that row.
						if (!cur_InfoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null)
								&& cur_InfoDriverActivity.activity_type.equals(activity_type_begin))
						{
							if ((cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef) || cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.DrivingOut)  || cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Availability)) && (!have_szemelyzet && !have_egyedul && !have_ismeretlen))
								skip_diff = true;
							if ((cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Working)) && (!have_szemelyzet && !have_egyedul && !have_ismeretlen))
								skip_diff = true;
							// Same-type rest rows split only at the start of a new Egyedul or
							// Szemelyzet run once the open rest has lasted at least 9 hours.
							// Example: a rest open since 20:00 is split by an Egyedul rest row at
							// 06:00 but not at 23:00.
							if (cur_InfoDriverActivity.activity_type.equals(InfoDriverActivity.ActivityType.Rest))
							{
								if ((!have_egyedul && !have_ismeretlen))
									skip_diff = true;
								if (have_ismeretlen)
									skip_diff = true;
								if (have_egyedul && ToolCalendar.IntervalLength(start_time,cur_InfoDriverActivity.time)<9*60*60)
									skip_diff = true;
								// A further merge when the previous row was also a rest less than
								// an hour earlier and the open rest began before that row.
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
								// Without daily-only separation, the first event is kept only when
								// it is a rest or Ismeretlen and lasts at least 45 hours. Shorter
								// openings are dropped until such a rest appears. Example: a
								// 10-hour drive followed by a 50-hour rest makes the rest event 0.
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
								// With daily-only separation, a 45-hour Egyedul rest ending at the
								// first event is inserted, so the chain always has a weekly rest
								// to start from.
								if (listInfoDriverEvent.size() == 0)
								{
									Calendar fake_first_InfoDriverActivity_time = (Calendar)start_time.clone();
									fake_first_InfoDriverActivity_time.add(Calendar.HOUR_OF_DAY, -45);
									InfoDriverEvent i=new InfoDriverEvent(listInfoDriverEvent.size(),fake_first_InfoDriverActivity_time,start_time,InfoDriverActivity.ActivityType.Rest,InfoDriverActivity.ActivityStatement.Egyedul,false,false);
									listInfoDriverEvent.add(i);
								}

								InfoDriverEvent i=new InfoDriverEvent(listInfoDriverEvent.size(),start_time,cur_InfoDriverActivity.time,activity_type_begin,activity_statement,have_ferry_start_time,false);
								listInfoDriverEvent.add(i);
							}
							// The ferry mark ends after a rest event is closed or once more than
							// an hour has passed since the ferry row.
							if (activity_type_begin.equals(InfoDriverActivity.ActivityType.Rest))
							{
								have_ferry_start_time = false;
								ferry_start_time = null;
							}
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
			// The last event ends at the read time, or one minute after its start when it began at
			// or after the read time.
			Calendar last_time_end;
			if (start_time.compareTo(time_read_utc)<0)
				last_time_end = (Calendar)time_read_utc.clone();
			else
			{
				last_time_end = (Calendar)start_time.clone();
				last_time_end.add(Calendar.MINUTE, 1);
			}
			// Planning mode closes the download with a rest up to that end and always shows it as
			// the last rest.
			if (!doPlanning.equals(flgDoPlanning.FALSE))
			{
				InfoDriverEvent i=new InfoDriverEvent(listInfoDriverEvent.size(),start_time,last_time_end,InfoDriverActivity.ActivityType.Rest,activity_statement,have_ferry_start_time,false);
				listInfoDriverEvent.add(i);
				showLastInfoRest = true;
				planning_last_event_local = ToolCalendar.ConvertToLocal(start_time);
				return;
			}
			// Without planning, a week of rest is appended after the end: an open rest is
			// stretched by it, and other events get a separate week-long rest.
			Calendar week_time_end = (Calendar)last_time_end.clone();
			week_time_end.add(Calendar.SECOND, 7*24*60*60);
			if (activity_type_begin.equals(InfoDriverActivity.ActivityType.Rest))
			{
				InfoDriverEvent i=new InfoDriverEvent(listInfoDriverEvent.size(),start_time,week_time_end,activity_type_begin,activity_statement,have_ferry_start_time,false);
				listInfoDriverEvent.add(i);
				// The stretched rest is shown as last rest only when it had already lasted 9 hours
				// at the end time.
				showLastInfoRest = ToolCalendar.IntervalLength(start_time,last_time_end)>=9*60*60;
				return;
			}
			InfoDriverEvent i=new InfoDriverEvent(listInfoDriverEvent.size(),start_time,last_time_end,activity_type_begin,activity_statement,have_ferry_start_time,false);
			listInfoDriverEvent.add(i);
			InfoDriverEvent i2=new InfoDriverEvent(listInfoDriverEvent.size(),last_time_end,week_time_end,InfoDriverActivity.ActivityType.Rest,activity_statement,have_ferry_start_time,false);
			listInfoDriverEvent.add(i2);
		}
		// Reached after the third closing case and when no event exists; both leave the last rest
		// hidden.
		showLastInfoRest = false;
	}

	
	
	// tevekenysegekbol fogyasztasi esemeny lista keszitese
	public final void FilterDriverActivitiesRAW()
	{
		// Splits the rows at every driving, working, availability or rest row, without the
		// cut-off, statement merging or out-of-scope changes. ProcessMain runs it before
		// FilterDriverActivities inserts rows, so it sees the list as supplied.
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
					InfoDriverEventRAW i = new InfoDriverEventRAW(listInfoDriverEventRAW.size(),mixed_time_begin,cur_InfoDriverActivity.time,mixed_activity_type,mixed_activity_statement);
					listInfoDriverEventRAW.add(i);
				}
				mixed_time_begin = cur_InfoDriverActivity.time;
				mixed_activity_type = cur_InfoDriverActivity.activity_type;
				mixed_activity_statement = cur_InfoDriverActivity.activity_statement;
			}
		}
		// The last segment ends at the read time, or one minute after its start when it began at
		// or after the read time.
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
			InfoDriverEventRAW i = new InfoDriverEventRAW(listInfoDriverEventRAW.size(),mixed_time_begin,mixed_time_end_for_push,mixed_activity_type,mixed_activity_statement);
			listInfoDriverEventRAW.add(i);
		}
	}

	// OPTIMALIZALAS
	
	public final void InitOptimalisation( ArrayList listInfoRest )
	{
		// Prepares the tables both tree walks read. Example: a rest ending Monday 06:00 has a
		// limit of Sunday 18:00, 156 hours later; a rest beginning Sunday 17:00 is inside it.
		tIndsideLimit = new boolean[listInfoRest.size()][listInfoRest.size()];
		for (int i=0; i<listInfoRest.size(); i++)
		{
			Calendar limit_time_end_utc = (Calendar)((InfoRest)listInfoRest.get(i)).time_end_utc.clone();
			limit_time_end_utc.add(Calendar.SECOND, 6*26*60*60);
			for (int j=i+1; j<listInfoRest.size(); j++)
			{
				InfoRest Rest2 = (InfoRest)listInfoRest.get(j);
				tIndsideLimit[i][j] = Rest2.time_begin_utc.compareTo(limit_time_end_utc)<0;
			}
		}
		tTryAsWeekly = new boolean[listInfoRest.size()];
		for (int i=0; i<listInfoRest.size(); i++)
		{
			tTryAsWeekly[i] = false;
		}
		// The segment's first rest is always weekly, so it counts against later rests' limits from
		// the start.
		tTryAsWeekly[0] = true;
	}

	/**
	 * Depth-first search over which rests are weekly. idx_curbranch is the last rest chosen as
	 * weekly; reaching the last rest evaluates the branch with Classification in evaluation mode.
	 * recursively is true only right after a rest tried as reduced weekly, and adds the branch
	 * where a 20–45 hour rest is raw reduced but used as normal with reason TooFew.
	 */
	public final void Optimalisation( ArrayList listInfoRest, int idx_curbranch, boolean recursively )
	{
		// ag vege: kiertekeles
		if (idx_curbranch == listInfoRest.size()-1)
		{
			// Each leaf is one complete weekly assignment of the segment; the progress bar is
			// updated every 1000 leaves.
			Classification(listInfoRest, false);
			CURBRANCHCOUNTER++;
			if (CURBRANCHCOUNTER % 1000 == 0 && pbl != null)
				pbl.setPercent(CURBRANCHCOUNTER*100/SUMBRANCHCOUNTER);
			return;
		}
		for (int i = idx_curbranch+1; i<listInfoRest.size(); i++)
		{
			InfoRest cur_InfoRest = (InfoRest)listInfoRest.get(i);
	
			// True when rest i begins 156 hours or more after the current weekly rest ends; after
			// trying it, no later rest may be the next weekly rest, so the loop stops.
			boolean indside_limit = !tIndsideLimit[idx_curbranch][i];
			
			int weekly_count = 0;
			for (int j=0; j<i; j++)
			{
				if (tIndsideLimit[j][i] && tTryAsWeekly[j])
						weekly_count++;
			}
			// At most three weekly rests may have a rest inside their limits; a fourth is not
			// tried.
			boolean cur_using_possible = (weekly_count<3);
			
			boolean exit = false;
	
			// Rests of 45 hours or more are tried as weekly normal once per parting, and the types
			// are reset afterwards so sibling branches start clean.
			if (cur_InfoRest.dt_rest>=45*60*60)
			{
				if (cur_using_possible)
				{
					tTryAsWeekly[i] = true;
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
				// Rests of 20 to 45 hours are tried as reduced weekly, and also as normal with
				// reason TooFew after a reduced weekly rest.
				if (cur_using_possible)
				{
					tTryAsWeekly[i] = true;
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
				// The last rest also ends a branch as a non-weekly rest when it is under 24 hours.
				if (i==listInfoRest.size()-1 && cur_InfoRest.dt_rest<24*60*60)
					Optimalisation(listInfoRest,i,false);
				exit = true;
			}
			else
			{
				// A short last rest can only close the segment as a non-weekly rest.
				if (i==listInfoRest.size()-1)
					Optimalisation(listInfoRest,i,false);
			}
	
			// Rests under 20 hours never trigger the stop, so the search looks past them for a
			// weekly rest.
			if (indside_limit && exit)
				break;
		}
	}

	
	// FUNCTION
	
	public int Process(SelvebexToolProgressBar pbl, flgOnlyDailySeparation OnlyDailySeparation, flgDoPlanning doPlanning) { return ProcessMain(pbl, OnlyDailySeparation, doPlanning, false); }
	
    /**
     * Runs the whole analysis. Returns -1000 with no activity rows, -2000 when no events remain,
     * and 0 otherwise, including the early return after the greedy chain in daily-only mode.
     */
    public int ProcessMain(SelvebexToolProgressBar pbl, flgOnlyDailySeparation separation, flgDoPlanning doPlanning, boolean doXml) {
        this.pbl = pbl;
        this.doPlanning = doPlanning;
        this.doXml = doXml;
        OnlyDailySeparation = separation;
        if (listInfoDriverActivity.size()==0) return -1000;
        // Settings are read once per run; every later rule reads the fields, not Datasets.
        BASECOUNTRY = Datasets.getBaseCountry();
        ITALY = BASECOUNTRY == CARD.CountryCodeItaly;
        AVAILABILITYISBREAK = Datasets.getAvailabilityIsBreak();
        SHORTBREAKISNOTWORK = Datasets.getShortBreakIsNotWork();
        DAILYWORKINGLIMITBYNIGHTWORK = Datasets.getDailyWorkingLimitByNightWork();

        // RAW first: FilterDriverActivities inserts rows into listInfoDriverActivity, and the RAW
        // list must reflect the rows as supplied.
        FilterDriverActivitiesRAW();
        FilterDriverActivities();
        if (listInfoDriverEvent.size()==0) return -2000;

        // Long working or availability periods with Egyedul or KeziAdatbevitel, and long working
        // with Szemelyzet, become rests with a Mode_Incorrect_Use fine. The threshold is 9 hours.
        for (int idx_err_activity = 0; idx_err_activity < listInfoDriverEvent.size(); idx_err_activity++) {
            InfoDriverEvent dei_err_activity = (InfoDriverEvent) listInfoDriverEvent.get(idx_err_activity);
            if (dei_err_activity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul)
                    && (dei_err_activity.activity_type.equals(InfoDriverActivity.ActivityType.Working) || dei_err_activity.activity_type.equals(InfoDriverActivity.ActivityType.Availability))
                    && dei_err_activity.dt >= 9 * 3600) {
                dei_err_activity.activity_type = InfoDriverActivity.ActivityType.Rest;
                dei_err_activity.modified_to_rest = true;
                listInfoFine.add(new InfoFine(InfoFine.Type.Mode_Incorrect_Use, InfoFine.Level.MI, dei_err_activity.time_begin_local, dei_err_activity.time_end_local, 0, ""));
            }
            if (dei_err_activity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet)
                    && (dei_err_activity.activity_type.equals(InfoDriverActivity.ActivityType.Working))
                    && dei_err_activity.dt >= 9 * 3600) {
                dei_err_activity.activity_type = InfoDriverActivity.ActivityType.Rest;
                dei_err_activity.modified_to_rest = true;
                listInfoFine.add(new InfoFine(InfoFine.Type.Mode_Incorrect_Use, InfoFine.Level.MI, dei_err_activity.time_begin_local, dei_err_activity.time_end_local, 0, ""));
            }
            if (dei_err_activity.activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel)
                    && (dei_err_activity.activity_type.equals(InfoDriverActivity.ActivityType.Working) || dei_err_activity.activity_type.equals(InfoDriverActivity.ActivityType.Availability))
                    && dei_err_activity.dt >= 9 * 3600) {
                dei_err_activity.activity_type = InfoDriverActivity.ActivityType.Rest;
                dei_err_activity.modified_to_rest = true;
                listInfoFine.add(new InfoFine(InfoFine.Type.Mode_Incorrect_Use, InfoFine.Level.MI, dei_err_activity.time_begin_local, dei_err_activity.time_end_local, 0, ""));
            }
            // Every Ismeretlen event becomes a rest. A Missing_ManualEntry fine is raised when it
            // lasts over 5 minutes and is not among the last two events.
            if (dei_err_activity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen)) {
                dei_err_activity.activity_type = InfoDriverActivity.ActivityType.Rest;
                dei_err_activity.modified_to_rest = true;
                if (idx_err_activity < listInfoDriverEvent.size() - 2 && dei_err_activity.dt > 5 * 60) {
                    listInfoFine.add(new InfoFine(InfoFine.Type.Missing_ManualEntry, InfoFine.Level.MI, dei_err_activity.time_begin_local, dei_err_activity.time_end_local, 0, ""));
                }
            }
        }

        // Joins adjacent rests of which at least one was turned into a rest above. Pairs are
        // joined once, so three such rests in a row become one joined event and one single event.
        // The joined event keeps the statement of the unmodified part and a ferry mark from either
        // part.
        ArrayList newListDriverEvent = new ArrayList(0);
        for (int idx_pack_event=0; idx_pack_event < listInfoDriverEvent.size()-1; idx_pack_event++)
        {
            InfoDriverEvent di0 = (InfoDriverEvent) listInfoDriverEvent.get(idx_pack_event);
            InfoDriverEvent di1 = (InfoDriverEvent) listInfoDriverEvent.get(idx_pack_event+1);
            boolean doPack = false;
            if (di0.activity_type.equals(InfoDriverActivity.ActivityType.Rest) && di1.activity_type.equals(InfoDriverActivity.ActivityType.Rest)
                    && (di0.modified_to_rest || di1.modified_to_rest)
                    && (di0.Inserted() || !di1.Inserted())
                    ) doPack = true;
            if (doPack)
            {
                // Events are rebuilt with new indexes, so indexes stored later refer to the packed
                // list.
                newListDriverEvent.add(new InfoDriverEvent(newListDriverEvent.size(), di0.time_begin_utc, di1.time_end_utc,
                        di0.activity_type, (!di0.modified_to_rest?di0.activity_statement:di1.activity_statement), (di0.ferry || di1.ferry), true));
                idx_pack_event++;
            }
            else
                newListDriverEvent.add(new InfoDriverEvent(newListDriverEvent.size(), di0.time_begin_utc, di0.time_end_utc,
                        di0.activity_type, di0.activity_statement, di0.ferry, di0.modified_to_rest));
        }
        // The last event is copied on its own after the loop, which stops one short of the end.
        InfoDriverEvent di_last = (InfoDriverEvent) listInfoDriverEvent.get(listInfoDriverEvent.size() - 1);
        newListDriverEvent.add(new InfoDriverEvent(newListDriverEvent.size(), di_last.time_begin_utc, di_last.time_end_utc,
                di_last.activity_type, di_last.activity_statement, di_last.ferry, di_last.modified_to_rest));

        // The packed events replace the old ones in the same list object, which the other fields
        // and ToXml share.
        listInfoDriverEvent.clear();
        listInfoDriverEvent.addAll(newListDriverEvent);
        newListDriverEvent.clear();
        if (listInfoDriverEvent.size()==0) return -2000;

        for (int i=0; i<listInfoDriverEvent.size(); i++)
        {
            InfoDriverEvent di = (InfoDriverEvent) listInfoDriverEvent.get(i);
            if (di.activity_type.equals(InfoDriverActivity.ActivityType.Rest))
                listInfoDriverEventREST.add(di);
        }

        // Sorts each rest into the longest class it reaches: 45, 24, 20, 11, 9, 7 or 3 hours.
        // Rests under 3 hours give no single candidate.
        for (int i=0; i<listInfoDriverEventREST.size(); i++)
        {
            InfoDriverEvent di0 = (InfoDriverEvent) listInfoDriverEventREST.get(i);
            if (di0.dt>=45*3600) listRestCandidate.add(new InfoRestCandidate(di0, InfoRestCandidate.Type.HOUR45));
            else if (di0.dt>=24*3600) listRestCandidate.add(new InfoRestCandidate(di0, InfoRestCandidate.Type.HOUR24));
            else if (di0.dt>=20*3600) listRestCandidate.add(new InfoRestCandidate(di0, InfoRestCandidate.Type.HOUR20));
            else if (di0.dt>=11*3600) listRestCandidate.add(new InfoRestCandidate(di0, InfoRestCandidate.Type.HOUR11));
            else if (di0.dt>=9*3600) listRestCandidate.add(new InfoRestCandidate(di0, InfoRestCandidate.Type.HOUR9));
            else if (di0.dt>=7*3600) listRestCandidate.add(new InfoRestCandidate(di0, InfoRestCandidate.Type.HOUR7));
            else if (di0.dt>=3*3600) listRestCandidate.add(new InfoRestCandidate(di0, InfoRestCandidate.Type.HOUR3));
            // A ferry rest also forms joint candidates with its neighbouring rests when the gaps
            // between them total at most an hour: three windows of three rests and two of two.
            // Joint candidates only reach the 24, 11, 9 or 3-hour classes, and 24 only after
            // time_mobilitypack_local. Example: 5, 2 and 4 hours with 50 minutes of gaps give
            // HOUR11.
            if (di0.ferry)
            {
                if (i-2>=0)
                {
                    InfoDriverEvent p1 = (InfoDriverEvent) listInfoDriverEventREST.get(i-2);
                    InfoDriverEvent p2 = (InfoDriverEvent) listInfoDriverEventREST.get(i-1);
                    InfoDriverEvent p3 = di0;
                    int dt = p1.dt + p2.dt + p3.dt;
                    int itv12 = ToolCalendar.IntervalLength(p1.time_end_utc, p2.time_begin_utc);
                    int itv23 = ToolCalendar.IntervalLength(p2.time_end_utc, p3.time_begin_utc);
                    if (itv12+itv23<=3600)
                    {
                        if (dt>=24*3600 && p3.time_end_local.compareTo(ToolCalendar.time_mobilitypack_local)>0) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR24));
                        else if (dt>=11*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR11));
                        else if (dt>=9*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR9));
                        else if (dt>=3*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR3));
                    }
                }
                if (i-1>=0 && i+1<listInfoDriverEventREST.size())
                {
                    InfoDriverEvent p1 = (InfoDriverEvent) listInfoDriverEventREST.get(i-1);
                    InfoDriverEvent p2 = di0;
                    InfoDriverEvent p3 = (InfoDriverEvent) listInfoDriverEventREST.get(i+1);
                    int dt = p1.dt + p2.dt + p3.dt;
                    int itv12 = ToolCalendar.IntervalLength(p1.time_end_utc, p2.time_begin_utc);
                    int itv23 = ToolCalendar.IntervalLength(p2.time_end_utc, p3.time_begin_utc);
                    if (itv12+itv23<=3600)
                    {
                        if (dt>=24*3600 && p3.time_end_local.compareTo(ToolCalendar.time_mobilitypack_local)>0) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR24));
                        else if (dt>=11*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR11));
                        else if (dt>=9*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR9));
                        else if (dt>=3*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR3));
                    }
                }
                if (i+2<listInfoDriverEventREST.size())
                {
                    InfoDriverEvent p1 = di0;
                    InfoDriverEvent p2 = (InfoDriverEvent) listInfoDriverEventREST.get(i+1);
                    InfoDriverEvent p3 = (InfoDriverEvent) listInfoDriverEventREST.get(i+2);
                    int dt = p1.dt + p2.dt + p3.dt;
                    int itv12 = ToolCalendar.IntervalLength(p1.time_end_utc, p2.time_begin_utc);
                    int itv23 = ToolCalendar.IntervalLength(p2.time_end_utc, p3.time_begin_utc);
                    if (itv12+itv23<=3600)
                    {
                        if (dt>=24*3600 && p3.time_end_local.compareTo(ToolCalendar.time_mobilitypack_local)>0) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR24));
                        else if (dt>=11*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR11));
                        else if (dt>=9*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR9));
                        else if (dt>=3*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, p3, InfoRestCandidate.Type.HOUR3));
                    }
                }
                if (i-1>=0)
                {
                    InfoDriverEvent p1 = (InfoDriverEvent) listInfoDriverEventREST.get(i-1);
                    InfoDriverEvent p2 = di0;
                    int dt = p1.dt + p2.dt;
                    int itv = ToolCalendar.IntervalLength(p1.time_end_utc, p2.time_begin_utc);
                    if (itv<=3600)
                    {
                        if (dt>=24*3600 && p2.time_end_local.compareTo(ToolCalendar.time_mobilitypack_local)>0) listRestCandidate.add(new InfoRestCandidate(p1, p2, InfoRestCandidate.Type.HOUR24));
                        else if (dt>=11*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, InfoRestCandidate.Type.HOUR11));
                        else if (dt>=9*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, InfoRestCandidate.Type.HOUR9));
                        else if (dt>=3*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, InfoRestCandidate.Type.HOUR3));
                    }
                }
                if (i+1<listInfoDriverEventREST.size())
                {
                    InfoDriverEvent p1 = di0;
                    InfoDriverEvent p2 = (InfoDriverEvent) listInfoDriverEventREST.get(i+1);
                    int dt = p1.dt + p2.dt;
                    int itv = ToolCalendar.IntervalLength(p1.time_end_utc, p2.time_begin_utc);
                    if (itv<=3600)
                    {
                        if (dt>=24*3600 && p2.time_end_local.compareTo(ToolCalendar.time_mobilitypack_local)>0) listRestCandidate.add(new InfoRestCandidate(p1, p2, InfoRestCandidate.Type.HOUR24));
                        else if (dt>=11*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, InfoRestCandidate.Type.HOUR11));
                        else if (dt>=9*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, InfoRestCandidate.Type.HOUR9));
                        else if (dt>=3*3600) listRestCandidate.add(new InfoRestCandidate(p1, p2, InfoRestCandidate.Type.HOUR3));
                    }
                }
            }
        }
        // The index-based steps below, CheckSplit and the greedy pass, need this order.
        listRestCandidate.sort(new InfoRestCandidateComparator());
        if (listRestCandidate.size()>=2) {
            InfoRestCandidate ri1 = (InfoRestCandidate)listRestCandidate.get(listRestCandidate.size()-2);
            InfoRestCandidate ri2 = (InfoRestCandidate)listRestCandidate.get(listRestCandidate.size()-1);
            // A 7–9 hour last candidate that ended before the read time, with the previous
            // candidate ending within 15 hours of reading, is demoted to HOUR3 for its first
            // event; the greedy pass skips HOUR3 candidates.
            if (ri2.type.equals(InfoRestCandidate.Type.HOUR7) && ToolCalendar.IntervalLength(ri1.time_end_utc, time_read_utc)<=15*3600 && ri2.time_end_utc.compareTo(time_read_utc)<0) {
                listRestCandidate.remove(ri2);
                listRestCandidate.add(new InfoRestCandidate(ri2.drivereventinfo[0], InfoRestCandidate.Type.HOUR3));
            }
        }

        // Only candidates beginning no earlier than two hours before the earliest place record get
        // a country; earlier ones keep country and region 0.
        Calendar maxtime = null;
        for (Iterator i = listInfoPlace.iterator(); i.hasNext();)
        {
            InfoPlace ii = (InfoPlace) i.next();
            if (maxtime==null || ii.time.compareTo(maxtime)<0) maxtime = (Calendar)ii.time.clone();
        }
        if (maxtime!=null) maxtime.add(Calendar.HOUR_OF_DAY, -2);
        for (int i=0; i<listRestCandidate.size(); i++) {
            InfoRestCandidate ri = (InfoRestCandidate)listRestCandidate.get(i);
            Calendar ri_time1 = (Calendar)ri.time_begin_utc.clone();
            ri_time1.add(Calendar.HOUR_OF_DAY, -1);
            byte country = 0;
            byte region = 0;
            // Takes the first place record at or after one hour before the candidate begins, or
            // the last record if none is that late. Example: records at 05:00, 10:00 and 20:00 and
            // a rest beginning 12:00 pick the 20:00 record.
            if (maxtime!=null && maxtime.compareTo(ri.time_begin_utc)<=0) {
                for (Iterator ii = listInfoPlace.iterator(); ii.hasNext();)
                {
                    InfoPlace iii = (InfoPlace) ii.next();
                    country = iii.country;
                    region = iii.region;
                    if (iii.time.compareTo(ri_time1)>=0) break;
                }
            }
            ri.country = country;
            ri.region = region;
        }

        // The first candidate starts the chain as a weekly normal rest.
        InfoRestCandidate clast = (InfoRestCandidate) listRestCandidate.get(0);
        listInfoRestOpt.add(new InfoRest(0, InfoRest.Type.WeeklyNormal, InfoRest.Type.WeeklyNormal, InfoRest.Type.DailyNormal, InfoRest.Type.DailyNormal, clast.time_begin_utc, clast.time_end_utc, clast.time_begin_local, clast.time_end_local, clast.drivereventinfo_first.idx, clast.drivereventinfo_last.idx, clast.dt_rest, 11*3600, clast.country, clast.region));
        int idx_prev = 0;
        for (int ns = 1; ns < listRestCandidate.size(); ) {
            // Each step looks for the best next daily rest after the previous chosen rest ends.
            // Candidates are weighed by how much of them falls within 24 hours of that end, or
            // within 30 hours for staff rests.
            Calendar a_limit24 = (Calendar)clast.time_end_utc.clone();
            a_limit24.add(Calendar.SECOND, 24 * 3600);
            Calendar a_limit30 = (Calendar)clast.time_end_utc.clone();
            a_limit30.add(Calendar.SECOND, 30 * 3600);
            boolean a_overlimit24 = false;
            boolean a_overlimit30 = false;
            InfoRestCandidate a_best = null;
            InfoFine a_best_fine = new InfoFine();
            InfoRest.Type a_best_typeAsDailyRaw = InfoRest.Type.None;
            InfoRest.Type a_best_typeAsDailyUse = InfoRest.Type.None;
            int max_ns = 0;
            int a_best_dt_compensation_required = 0;
            // The scan goes on until a best exists and a candidate begins past both limits.
            for (int ne = ns; ne < listRestCandidate.size() && (!a_overlimit24 || !a_overlimit30 || a_best==null); ++ne) {
                InfoRestCandidate ci = (InfoRestCandidate) listRestCandidate.get(ne);
                Calendar ci_time1 = (Calendar) ci.time_begin_utc.clone();
                Calendar ci_time2 = (Calendar) ci.time_end_utc.clone();
                // Candidates beginning before the previous rest ends, and 3-hour candidates, are
                // never chosen.
                if (ci_time1.compareTo(clast.time_end_utc)<0) { continue; }
                if (ci.type.equals(InfoRestCandidate.Type.HOUR3)) { continue; }
                if (ci_time1.compareTo(a_limit24)>0) a_overlimit24 = true;
                if (ci_time1.compareTo(a_limit30)>0) a_overlimit30 = true;
                // Once a best exists, candidates beginning past the 24-hour limit can no longer
                // replace it, except as staff rests, which allow 30 hours.
                boolean okA = !a_overlimit24 || a_best==null;
                boolean okB = !a_overlimit30 || a_best==null;
                int sumFatigueA = 0;
                int sumFatigueB = 0;
                // The fatigue values measure how much of the candidate lies before the limit.
                // Example: previous rest ends 06:00 and the candidate runs 22:00–09:00; 8 hours
                // fall within the 24-hour window.
                if (ci.drivereventinfo.length>0) {
                    InfoDriverEvent p1 = ci.drivereventinfo[0];
                    InfoDriverEvent p2 = ci.drivereventinfo[ci.drivereventinfo.length-1];
                    sumFatigueA = ToolCalendar.IntervalOverlapLength(p1.time_begin_utc, p2.time_end_utc, ci_time1, ToolCalendar.Min(ci_time2, a_limit24));
                    sumFatigueB = ToolCalendar.IntervalOverlapLength(p1.time_begin_utc, p2.time_end_utc, ci_time1, ToolCalendar.Min(ci_time2, a_limit30));
                }

                int ci_dt_rest = ci.dt_rest;
                InfoFine.Type a_fineType_Daily_Reduced = InfoFine.Type.Rest_DailyReduced_Fine;
                InfoFine.Level a_fineLevel_Daily_Reduced = InfoFine.CalcFineLevel(a_fineType_Daily_Reduced, sumFatigueA);
                boolean change_a_flg_modify = false;
                if (a_best == null) change_a_flg_modify = true;
                // Replacement rule, the same for every rest type: a level earlier in
                // InfoFine.Level's order wins; on equal level a later end wins; on equal end an
                // equal or longer rest wins. For one candidate, later types therefore replace
                // earlier ones at an equal level: staff over split over normal over reduced.
                if (!change_a_flg_modify && a_best != null && okA && a_fineLevel_Daily_Reduced.compareTo(a_best_fine.level) < 0)
                    change_a_flg_modify = true;
                if (!change_a_flg_modify && a_best != null && okA && a_fineLevel_Daily_Reduced.compareTo(a_best_fine.level) == 0 && ci.time_end_utc.compareTo(a_best.time_end_utc) > 0)
                    change_a_flg_modify = true;
                if ((!change_a_flg_modify && a_best != null && okA && a_fineLevel_Daily_Reduced.compareTo(a_best_fine.level) == 0 && ci.time_end_utc.compareTo(a_best.time_end_utc) == 0 && ci.dt_rest >= a_best.dt_rest) || change_a_flg_modify) {
                    // A ferry candidate may be a reduced rest only when it begins on or after
                    // time_mobilitypack_local and lasts 24 to 45 hours.
                    if (!ci.ferry || (ci.time_begin_local.compareTo(ToolCalendar.time_mobilitypack_local) >= 0 && ci_dt_rest >= 24 * 3600 && ci_dt_rest < 45 * 3600)) {
                        a_best = ci;
                        max_ns = ne;
                        a_best_fine = new InfoFine(a_fineType_Daily_Reduced, a_fineLevel_Daily_Reduced, ci.time_begin_local, ci.time_end_local, ci_dt_rest, sumFatigueA, "");
                        a_best_typeAsDailyRaw = InfoRest.Type.DailyReduced;
                        a_best_typeAsDailyUse = InfoRest.Type.DailyReduced;
                        a_best_dt_compensation_required = sumFatigueA;
                    }
                }
                // Normal daily rests need 11 hours unless the candidate involves a ferry.
                if (ci_dt_rest < 11 * 3600 && !ci.ferry) { }
                else {
                    InfoFine.Type a_fineType_Daily_Normal_Tmp = InfoFine.Type.Rest_DailyNormal_Fine;
                    InfoFine.Level a_fineLevel_Daily_Normal_Tmp = InfoFine.CalcFineLevel(a_fineType_Daily_Normal_Tmp, sumFatigueA);
                    boolean change_a_flg_modify_Normal = false;
                    if (a_best == null) change_a_flg_modify_Normal = true;
                    if (!change_a_flg_modify_Normal && a_best != null && okA && a_fineLevel_Daily_Normal_Tmp.compareTo(a_best_fine.level) < 0)
                        change_a_flg_modify_Normal = true;
                    if (!change_a_flg_modify_Normal && a_best != null && okA && a_fineLevel_Daily_Normal_Tmp.compareTo(a_best_fine.level) == 0 && ci.time_end_utc.compareTo(a_best.time_end_utc) > 0)
                        change_a_flg_modify_Normal = true;
                    if ((!change_a_flg_modify_Normal && a_best != null && okA && a_fineLevel_Daily_Normal_Tmp.compareTo(a_best_fine.level) == 0 && ci.time_end_utc.compareTo(a_best.time_end_utc) == 0 && ci.dt_rest >= a_best.dt_rest) || change_a_flg_modify_Normal) {
                        a_best = ci;
                        max_ns = ne;
                        a_best_fine = new InfoFine(a_fineType_Daily_Normal_Tmp, a_fineLevel_Daily_Normal_Tmp, ci.time_begin_local, ci.time_end_local, ci_dt_rest, sumFatigueA, "");
                        a_best_typeAsDailyRaw = InfoRest.Type.DailyNormal;
                        a_best_typeAsDailyUse = InfoRest.Type.DailyNormal;
                        a_best_dt_compensation_required = sumFatigueA;
                    }
                }

                // A split rest needs a part rest since the previous chosen candidate, and 9 hours
                // unless ferry.
                if (CheckSplit(idx_prev, ne)
                        && (ci_dt_rest >= 9 * 3600 || ci.ferry)
                ) {
                    InfoFine.Type a_fineType_Daily_Split = InfoFine.Type.Rest_DailySplit_Fine;
                    InfoFine.Level a_fineLevel_Daily_Split = InfoFine.CalcFineLevel(a_fineType_Daily_Split, sumFatigueA);
                    boolean change_a_flg_modify_Split = false;
                    if (a_best == null) change_a_flg_modify_Split = true;
                    if (!change_a_flg_modify_Split && a_best != null && okA && a_fineLevel_Daily_Split.compareTo(a_best_fine.level) < 0)
                        change_a_flg_modify_Split = true;
                    if (!change_a_flg_modify_Split && a_best != null && okA && a_fineLevel_Daily_Split.compareTo(a_best_fine.level) == 0 && ci.time_end_utc.compareTo(a_best.time_end_utc) > 0)
                        change_a_flg_modify_Split = true;
                    if ((!change_a_flg_modify_Split && a_best != null && okA && a_fineLevel_Daily_Split.compareTo(a_best_fine.level) == 0 && ci.time_end_utc.compareTo(a_best.time_end_utc) == 0 && ci.dt_rest >= a_best.dt_rest) || change_a_flg_modify_Split) {
                        a_best = ci;
                        max_ns = ne;
                        a_best_fine = new InfoFine(a_fineType_Daily_Split, a_fineLevel_Daily_Split, ci.time_begin_local, ci.time_end_local, ci_dt_rest, sumFatigueA, "");
                        a_best_typeAsDailyRaw = InfoRest.Type.DailySplit;
                        a_best_typeAsDailyUse = InfoRest.Type.DailySplit;
                        a_best_dt_compensation_required = sumFatigueA;
                    }
                }
                // Staff is tested on the events between the previous rest and this candidate, and
                // judged by the 30-hour fatigue value.
                if (CheckStaff(clast.drivereventinfo_last.idx, ci.drivereventinfo_first.idx)) {
                    InfoFine.Type a_fineType_Daily_Staff = InfoFine.Type.Rest_DailyStaff_Fine;
                    InfoFine.Level a_fineLevel_Daily_Staff = InfoFine.CalcFineLevel(a_fineType_Daily_Staff, sumFatigueB);
                    boolean change_a_flg_modify_Staff = false;
                    if (a_best == null) change_a_flg_modify_Staff = true;
                    if (!change_a_flg_modify_Staff && a_best != null && okB && a_fineLevel_Daily_Staff.compareTo(a_best_fine.level) < 0)
                        change_a_flg_modify_Staff = true;
                    if (!change_a_flg_modify_Staff && a_best != null && okB && a_fineLevel_Daily_Staff.compareTo(a_best_fine.level) == 0 && ci.time_end_utc.compareTo(a_best.time_end_utc) > 0)
                        change_a_flg_modify_Staff = true;
                    if ((!change_a_flg_modify_Staff && a_best != null && okB && a_fineLevel_Daily_Staff.compareTo(a_best_fine.level) == 0 && ci.time_end_utc.compareTo(a_best.time_end_utc) == 0 && ci.dt_rest >= a_best.dt_rest) || change_a_flg_modify_Staff) {
                        a_best = ci;
                        max_ns = ne;
                        a_best_fine = new InfoFine(a_fineType_Daily_Staff, a_fineLevel_Daily_Staff, ci.time_begin_local, ci.time_end_local, ci_dt_rest, sumFatigueB, "");
                        a_best_typeAsDailyRaw = InfoRest.Type.DailyStaff;
                        a_best_typeAsDailyUse = InfoRest.Type.DailyStaff;
                        a_best_dt_compensation_required = sumFatigueB;
                    }
                }
            }
            // The chain ends when no usable candidate follows.
            if (a_best == null) break;
            // The next step starts right after the chosen candidate.
            ns = max_ns+1;
            listInfoRestOpt.add(
                    new InfoRest(
                            max_ns,
                            InfoRest.Type.None, InfoRest.Type.None,
                            a_best_typeAsDailyRaw, a_best_typeAsDailyUse,
                            a_best.time_begin_utc, a_best.time_end_utc, a_best.time_begin_local, a_best.time_end_local,
                            a_best.drivereventinfo_first.idx, a_best.drivereventinfo_last.idx, a_best.dt_rest, a_best_dt_compensation_required,
                            a_best.country,
                            a_best.region
                    )
            );
            clast = a_best;
            idx_prev = max_ns;
        }

        if (OnlyDailySeparation==flgOnlyDailySeparation.TRUE) return(0);

        // Separation also sums the branch counts used for the progress bar.
        ArrayList dividing_points = Separation();

        if (pbl!=null) pbl.setPercent(0);
        if (pbl!=null) pbl.setShowPercent(true);
        // Length of the last rest, without the appended week outside planning. Example: a real
        // 20-hour last rest gives 20 hours, so the latest earlier rest of at least 24 hours and
        // the latest earlier one of at least 45 hours are both flagged.
        int planning_time_delay = ((InfoRest)listInfoRestOpt.get(listInfoRestOpt.size()-1)).dt_rest;
        if (doPlanning.equals(flgDoPlanning.FALSE)) planning_time_delay -= 7*24*3600;
        if (planning_time_delay<24*3600) {
            for (int iii=listInfoRestOpt.size()-2; iii>=0; iii--) {
                InfoRest ri = (InfoRest) listInfoRestOpt.get(iii);
                if (ri.dt_rest >= 24 * 3600) {
                    ri.NeedUseAsWeeklyRest = true;
                    break;
                }
            }
        }
        if (planning_time_delay<45*3600) {
            for (int iii=listInfoRestOpt.size()-2; iii>=0; iii--) {
                InfoRest ri = (InfoRest) listInfoRestOpt.get(iii);
                if (ri.dt_rest >= 45 * 3600) {
                    ri.NeedUseAsWeeklyRest = true;
                    break;
                }
            }
        }
        // Segments share their boundary rests, so each segment below adds only its rests after the
        // first.
        listInfoRest.add(listInfoRestOpt.get(0));
        CURBRANCHCOUNTER = 0;
        for (int idx_header=0; idx_header+1<dividing_points.size(); idx_header++)
        {
            int index_begin = (int)dividing_points.get(idx_header);
            int index_end = (int)dividing_points.get(idx_header+1);

            // Reset per segment so the segment's first branch always becomes its best.
            SUMFINEVALUE = Integer.MAX_VALUE;
            SUMCOMPENSATION = Integer.MAX_VALUE;
            SUMCOMPENSATED = Integer.MAX_VALUE;

            ArrayList listInfoRestOfWeek = new ArrayList(0);
            for (int i=index_begin; i<=index_end; i++)
                listInfoRestOfWeek.add(listInfoRestOpt.get(i));
            // The segment's first rest is used as weekly normal, with its raw type taken from its
            // length.
            InfoRest ri = (InfoRest) listInfoRestOfWeek.get(0);
            ri.typeAsWeeklyRaw = (ri.dt_rest>=45*3600?InfoRest.Type.WeeklyNormal:InfoRest.Type.WeeklyReduced);
            ri.typeAsWeeklyUse = InfoRest.Type.WeeklyNormal;
            listInfoRestBest.clear();
            InitOptimalisation(listInfoRestOfWeek);
            Optimalisation(listInfoRestOfWeek, 0, false);

            // listInfoRestBest holds copies, so the chain after the first rest consists of copies,
            // not of listInfoRestOpt objects.
            for (int idx_compensation=1; idx_compensation<listInfoRestBest.size(); idx_compensation++)
                listInfoRest.add(listInfoRestBest.get(idx_compensation));
        }

        if (pbl!=null) pbl.setPercent(0);
        if (pbl!=null) pbl.setShowPercent(false);

        // Every inner boundary rest becomes weekly normal with reason TooFew. Positions in
        // dividing_points match listInfoRest as long as every segment produced a best
        // classification.
        for (int idx_header=1; idx_header+1<dividing_points.size(); idx_header++) {
            InfoRest ii = (InfoRest) listInfoRest.get((int) dividing_points.get(idx_header));
            ii.typeAsWeeklyRaw = (ii.dt_rest >= 45 * 3600 ? InfoRest.Type.WeeklyNormal : InfoRest.Type.WeeklyReduced);
            ii.typeAsWeeklyUse = InfoRest.Type.WeeklyNormal;
            ii.reasonWeeklyNormal = InfoRest.Reason.TooFew;
        }

        // Final classification of the whole chain: it records fines and leaves the week counters
        // that the planning figures read.
        Classification(listInfoRest, true);

        if (pbl!=null) pbl.setPercent(100);

        int idx_first_event = ((InfoRest)listInfoRest.get(0)).idx_begin;
        int idx_last_event = listInfoDriverEvent.size()-1;
        FIRST_WEEK = ((InfoDriverEvent)listInfoDriverEvent.get(idx_first_event)).week_of_time_begin_local;
        LAST_WEEK = ((InfoDriverEvent)listInfoDriverEvent.get(idx_last_event)).week_of_time_end_local;

        // Sums driving per week; each event is split across the weeks it spans.
        for (Iterator it=listInfoDriverEvent.iterator(); it.hasNext();)
        {
            InfoDriverEvent info = (InfoDriverEvent)it.next();
            int idx_start = info.week_of_time_begin_local;
            int idx_end = info.week_of_time_end_local;
            if (!info.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef)
                    || !(info.activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul) || info.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet))
            ) continue;
            for (int i=idx_start; i<=idx_end; i++)
                week_driving[i] += ToolCalendar.IntervalOverlapLength(ToolCalendar.getWeekTimeBaseLocal(i), ToolCalendar.getWeekTimeBaseLocal(i+1), info.time_begin_local, info.time_end_local);
        }
        // A week over 56 hours of driving is fined; up to 58 hours after time_mobilitypack_local
        // the fine is marked "overdrive".
        for (int idx_week=FIRST_WEEK; idx_week<=LAST_WEEK; idx_week++)
        {
            int one_week_sumdriving = week_driving[idx_week];
            if (one_week_sumdriving>56*3600) {
                String etc = "";
                if (one_week_sumdriving<=58*3600 && ToolCalendar.getWeekTimeBaseLocal(idx_week).compareTo(ToolCalendar.time_mobilitypack_local)>0) {
                    etc = "overdrive";
                }
                listInfoFine.add(new InfoFine(InfoFine.Type.WeekDriving_one, ToolCalendar.getWeekTimeBaseLocal(idx_week), ToolCalendar.getWeekTimeBaseLocal(idx_week+1), one_week_sumdriving, etc));
            }
        }
        // Two consecutive weeks over 90 hours are fined.
        for (int idx_week=FIRST_WEEK; idx_week<=LAST_WEEK-1; idx_week++) {
            int one_week_sumdriving = week_driving[idx_week];
            int two_week_sumdriving = one_week_sumdriving+week_driving[idx_week+1];
            if (two_week_sumdriving>90*3600) {
                listInfoFine.add(new InfoFine(InfoFine.Type.WeekDriving_two, ToolCalendar.getWeekTimeBaseLocal(idx_week), ToolCalendar.getWeekTimeBaseLocal(idx_week+2), two_week_sumdriving, ""));
            }
            week2_driving[idx_week+1] = two_week_sumdriving;
        }

        // Continuous driving check. continuous_break sums driving since the last qualifying break,
        // and continuous_driving sums the current break-like time. A break of 45 minutes, or of 30
        // minutes after a 15-minute part, resets; more than 4.5 hours before a reset is fined.
        int continuous_driving = 0;
        boolean continuous_priority = false;
        int continuous_break = 0;
        InfoDriverEvent continuous_break_event_last = null;
        InfoDriverEvent continuous_break_event_next = null;
        for (int idx_event = 0; idx_event < listInfoDriverEvent.size(); idx_event++) {
            InfoDriverEvent info = (InfoDriverEvent)listInfoDriverEvent.get(idx_event);
            InfoDriverEvent next_info = null;
            if (idx_event+1<listInfoDriverEvent.size()) next_info = ((InfoDriverEvent)listInfoDriverEvent.get(idx_event+1));
            boolean isDriving = info.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef);
            // isWorking marks break-like events: rests, and availability with Szemelyzet or when
            // AVAILABILITYISBREAK.
            boolean isWorking = (info.activity_type.equals(InfoDriverActivity.ActivityType.Rest) || (info.activity_type.equals(InfoDriverActivity.ActivityType.Availability) &&
                    (info.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet) || AVAILABILITYISBREAK)
            ));
            boolean isNextBreak = (next_info!=null && (next_info.activity_type.equals(InfoDriverActivity.ActivityType.Rest) || (next_info.activity_type.equals(InfoDriverActivity.ActivityType.Availability) &&
                    (next_info.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet) || AVAILABILITYISBREAK)
            )));
            // Events beginning before FIRST_WEEK are not checked.
            if (info.week_of_time_begin_local<FIRST_WEEK) continue;
            if (isDriving) {
                if (continuous_break==0) continuous_break_event_last = info;
                continuous_break_event_next = info;
                continuous_break += info.dt;
                continuous_driving = 0;
                continue;
            }
            if (isWorking)
            {
                continuous_driving += info.dt;
                if (!isNextBreak)
                {
                    // Evaluated only when the next event is not break-like, so consecutive break
                    // events count as one break. Example: 3 h driving, 15 min rest, 2 h driving,
                    // 30 min rest gives a 5-hour fine.
                    if (continuous_driving>=45*60 || (continuous_driving>=30*60 && continuous_priority))
                    {
                        if (continuous_break>4.5*3600)
                            listInfoFine.add(new InfoFine(InfoFine.Type.ContinuousDriving, continuous_break_event_last.time_begin_local, continuous_break_event_next.time_end_local, continuous_break, ""));
                        continuous_break = 0;
                        continuous_priority = false;
                    }
                    // A break part of at least 15 minutes after some driving lets the next break
                    // count from 30 minutes.
                    if (continuous_driving>=15*60 && continuous_break>0)
                        continuous_priority = true;
                }
                continue;
            }
            continuous_driving = 0;
        }
        // A driving stretch still open at the end is judged too.
        if (continuous_break>4.5*3600)
            listInfoFine.add(new InfoFine(InfoFine.Type.ContinuousDriving, continuous_break_event_last.time_begin_local, continuous_break_event_next.time_end_local, continuous_break, ""));


        // Daily driving check between consecutive rests. Days over 9 hours are counted per week,
        // and the day is assigned to the first week in which its driving exceeds 9 hours, counted
        // cumulatively.
        int sum_week_driving[] = new int[1000];
        for (int idx_rest_first=1; idx_rest_first<listInfoRest.size(); idx_rest_first++)
        {
            InfoRest rest_first = (InfoRest) listInfoRest.get(idx_rest_first-1);
            InfoRest rest_last = (InfoRest) listInfoRest.get(idx_rest_first);
            int activity_idx_first = rest_first.idx_end + 1;
            int activity_idx_last = rest_last.idx_begin - 1;
            int rest_week_first = ToolCalendar.getWeekLocal(rest_first.time_end_local);
            int rest_week_last = ToolCalendar.getWeekLocal(rest_last.time_begin_local);
            // num_week covers the weeks from the first rest's end to the next rest's begin, so the
            // per-week split has one slot per week.
            int num_week = rest_week_last-rest_week_first+1;
            int[] mweek_driving = new int[num_week];
            int mday_driving = 0;
            boolean mdaily_extended = false;
            for (int idx_activity=activity_idx_first; idx_activity<=activity_idx_last; idx_activity++) {
                InfoDriverEvent info = (InfoDriverEvent)listInfoDriverEvent.get(idx_activity);
                if (info.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef)) {
                    mday_driving += info.dt;
                    for (int idx_week = rest_week_first; idx_week <= rest_week_last; idx_week++) {
                        mweek_driving[idx_week - rest_week_first] += ToolCalendar.IntervalOverlapLength(info.time_begin_local, info.time_end_local, ToolCalendar.getWeekTimeBaseLocal(idx_week), ToolCalendar.getWeekTimeBaseLocal(idx_week+1));
                    }
                }
                // A break-like event longer than 4.5 hours marks the day as extended for the fine
                // record.
                if ((info.activity_type.equals(InfoDriverActivity.ActivityType.Rest)
                        || (info.activity_type.equals(InfoDriverActivity.ActivityType.Availability)
                        && (info.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet) || AVAILABILITYISBREAK))
                ) && info.dt>4.5*3600)
                    mdaily_extended = true;
            }
            if (mday_driving>9*3600) {
                if (num_week>0 && mweek_driving[0]>9*3600) {}
                else if (num_week>1 && mweek_driving[0]+mweek_driving[1]>9*3600) { rest_week_first += 1; }
                else if (num_week>2 && mweek_driving[0]+mweek_driving[1]+mweek_driving[2]>9*3600) { rest_week_first += 2; }
                // Counts days over 9 hours per week; the third and later such days are treated
                // differently below.
                sum_week_driving[rest_week_first]++;
                // A day over 10 hours is fined as DayDriving_10 while among the first two days
                // over 9 hours of its week, and as DayDriving_9 from the third on. A day of 9–10
                // hours is fined only from the third on.
                if (mday_driving>10*3600) {
                    if (sum_week_driving[rest_week_first]>2) {
                        String strOverdriving10 = "";
                        if (CheckOverDrive(rest_last, mday_driving)) strOverdriving10 = "overdrive";
                        listInfoFine.add(new InfoFine(InfoFine.Type.DayDriving_9, rest_first.time_end_local, rest_last.time_begin_local, mday_driving, mdaily_extended, strOverdriving10));
                    } else {
                        String strOverdriving9 = "";
                        if (CheckOverDrive(rest_last, mday_driving)) strOverdriving9 = "overdrive";
                        listInfoFine.add(new InfoFine(InfoFine.Type.DayDriving_10, rest_first.time_end_local, rest_last.time_begin_local, mday_driving, mdaily_extended, strOverdriving9));
                    }
                } else if (mday_driving>9*3600) {
                    if (sum_week_driving[rest_week_first]>2) {
                        String strOverdriving9s = "";
                        if (CheckOverDrive(rest_last, mday_driving)) strOverdriving9s = "overdrive";
                        listInfoFine.add(new InfoFine(InfoFine.Type.DayDriving_9, rest_first.time_end_local, rest_last.time_begin_local, mday_driving, mdaily_extended, strOverdriving9s));
                    }
                }
            }
        }

        // Weekly working time. Weeks outside FIRST_WEEK..LAST_WEEK start at 48 hours so averaging
        // windows reaching into them have a value.
        int sum_week_holiday[] = new int[1000];
        for (int i=0; i<1000; i++) {
            if (i<FIRST_WEEK || i>LAST_WEEK) sum_week_holiday[i] = 48*3600;
        }
        for (int i=idx_first_event; i<=idx_last_event; i++)
        {
            InfoDriverEvent event = (InfoDriverEvent) listInfoDriverEvent.get(i);
            for (int w = event.week_of_time_begin_local; w <= event.week_of_time_end_local; w++) {
                int sum = ToolCalendar.IntervalOverlapLength(event.time_begin_local, event.time_end_local, ToolCalendar.getWeekTimeBaseLocal(w), ToolCalendar.getWeekTimeBaseLocal(w+1));
                if (event.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef))     { sum_week_holiday[w] += sum; }
                if (event.activity_type.equals(InfoDriverActivity.ActivityType.DrivingOut))     { sum_week_holiday[w] += sum; }
                if (event.activity_type.equals(InfoDriverActivity.ActivityType.Working))        { sum_week_holiday[w] += sum; }
                // Driving, DrivingOut, working and rests under 15 minutes (unless
                // SHORTBREAKISNOTWORK) count as work, split by week overlap.
                if (event.activity_type.equals(InfoDriverActivity.ActivityType.Rest) && event.dt<15*60 && !SHORTBREAKISNOTWORK)                { sum_week_holiday[w] += sum; }
            }
        }
        // Each holiday adds the configured hours to the week of its UTC time.
        int work_plus_holiday = Datasets.getHolidayHours()*3600;
        if (listInfoHoliday!=null) for (Iterator it=listInfoHoliday.iterator(); it.hasNext();)
        {
            Database.InfoHOLIDAY info = (Database.InfoHOLIDAY)it.next();
            int idx_week_info = ToolCalendar.getWeekUtc(info.time);
            sum_week_holiday[idx_week_info] += work_plus_holiday;
        }

        // Averaging window length in weeks, chosen from the working-time frame setting plus one.
        int L = 17;
        int LL = Datasets.getWorkingTimeFrame();
        LL++;
        if (LL==1) L = 4;
            else if (LL==2) L = 9;
            else if (LL==3) L = 13;
            else if (LL==5) L = 22;
            else if (LL==6) L = 26;
            else L = 17;
        planning_num_avg_in_month = LL;
        planning_num_avg_in_week = L;
        int sum_L[] = new int[1000];
        int avg_L[] = new int[1000];
        // Uses the 48-hour rule on a week's sum only when the average over the window ending there
        // exceeds 48 hours and the window lies wholly within the data. Otherwise the 60-hour rule
        // applies. Example: with L 17, week FIRST_WEEK+16 is the first that can use the 48-hour
        // rule.
        for (int i=FIRST_WEEK; i<=LAST_WEEK; i++) {
            int mevent_sum_value = sum_week_holiday[i];
            if (i-(L-1)>=0) {
                int mavg_sum = 0;
                for (int l=i-(L-1); l<=i; l++) mavg_sum += sum_week_holiday[l];
                int mavg = mavg_sum/L;
                if (mavg>48*3600 && i-(L-1)>=FIRST_WEEK) {
                    InfoFine.Level icf = InfoFine.CalcFineLevel(InfoFine.Type.WeekWorking_48, mevent_sum_value);
                    if (!icf.equals(InfoFine.Level.None)) listInfoFine.add(new InfoFine(InfoFine.Type.WeekWorking_48, icf, ToolCalendar.getWeekTimeBaseLocal(i), ToolCalendar.getWeekTimeBaseLocal(i+1), mevent_sum_value, ""));
                } else {
                    InfoFine.Level icf = InfoFine.CalcFineLevel(InfoFine.Type.WeekWorking_60, mevent_sum_value);
                    if (!icf.equals(InfoFine.Level.None)) listInfoFine.add(new InfoFine(InfoFine.Type.WeekWorking_60, icf, ToolCalendar.getWeekTimeBaseLocal(i), ToolCalendar.getWeekTimeBaseLocal(i+1), mevent_sum_value, ""));
                }
                sum_L[i] = mavg_sum;
                avg_L[i] = mavg;
            } else {
                InfoFine.Level icf = InfoFine.CalcFineLevel(InfoFine.Type.WeekWorking_60, mevent_sum_value);
                if (!icf.equals(InfoFine.Level.None)) listInfoFine.add(new InfoFine(InfoFine.Type.WeekWorking_60, icf, ToolCalendar.getWeekTimeBaseLocal(i), ToolCalendar.getWeekTimeBaseLocal(i+1), mevent_sum_value, ""));
            }
        }

        // Night window hours from settings. In Italy, non-zero settings are replaced by 0 and 7.
        int holiday_local_begin = Datasets.getNightPeriodBegin();
        int holiday_local_end = Datasets.getNightPeriodEnd();
        if (ITALY && holiday_local_begin!=0) holiday_local_begin = 0;
        if (ITALY && holiday_local_end!=0) holiday_local_end = 7;
        planning_isnight = false;
        planning_workingtime_daily = 0;
        // Night work check for each working period between rests, including the one after the last
        // rest.
        for (int idx_header=1; idx_header<=listInfoRest.size(); idx_header++)
        {
            int idx_event_first = ((InfoRest)listInfoRest.get(idx_header-1)).idx_end + 1;
            int idx_event_last;
            boolean mflgLast = false;
            if (idx_header<listInfoRest.size()) idx_event_last = ((InfoRest)listInfoRest.get(idx_header)).idx_begin - 1;
                else { idx_event_last = listInfoDriverEvent.size()-1; mflgLast = true; }
            if (idx_event_first<=idx_event_last)
            {
                InfoDriverEvent bi = (InfoDriverEvent) listInfoDriverEvent.get(idx_event_first);
                InfoDriverEvent ei = (InfoDriverEvent) listInfoDriverEvent.get(idx_event_last);
                // The working period's start day gives a night window. If the period does not
                // touch it, the same window one day later is used; if neither touches, the window
                // is empty.
                Calendar inner_time_begin = ToolCalendar.ConvertToTimeZoneSettings(bi.time_begin_local);
                Calendar inner_time_end = ToolCalendar.ConvertToTimeZoneSettings(ei.time_end_local);
                Calendar work_time_begin_local = (Calendar)bi.time_begin_local.clone();
                Calendar work_time_end_local = (Calendar)ei.time_end_local.clone();
                Calendar work_time_begin = ToolCalendar.ConvertToTimeZoneSettings(work_time_begin_local);
                Calendar work_time_end = ToolCalendar.ConvertToTimeZoneSettings(work_time_end_local);
                // night window of the day the working period starts on
                Calendar night_event_first = (Calendar)inner_time_begin.clone();
                Calendar night_event_last = (Calendar)inner_time_begin.clone();
                ToolCalendar.TruncToDate(night_event_first);
                ToolCalendar.TruncToDate(night_event_last);
                night_event_first.add(Calendar.HOUR_OF_DAY, holiday_local_begin);
                night_event_last.add(Calendar.HOUR_OF_DAY, holiday_local_end);
                Calendar inner_night_key_first = (Calendar)night_event_first.clone();
                Calendar inner_night_key_last = (Calendar)night_event_last.clone();
                inner_night_key_first.add(Calendar.DAY_OF_YEAR, 1);
                inner_night_key_last.add(Calendar.DAY_OF_YEAR, 1);
                Calendar inner_time_begin_local = null;
                Calendar inner_time_end_local = null;
                if (ToolCalendar.IntervalOverlapLength(night_event_first, night_event_last, inner_time_begin, inner_time_end)>0) {
                    inner_time_begin_local = ToolCalendar.ConvertToLocal(night_event_first);
                    inner_time_end_local = ToolCalendar.ConvertToLocal(night_event_last);
                } else if (ToolCalendar.IntervalOverlapLength(inner_night_key_first, inner_night_key_last, inner_time_begin, inner_time_end)>0) {
                    inner_time_begin_local = ToolCalendar.ConvertToLocal(inner_night_key_first);
                    inner_time_end_local = ToolCalendar.ConvertToLocal(inner_night_key_last);
                } else {
                    inner_time_begin_local = ToolCalendar.ConvertToLocal(night_event_first);
                    inner_time_end_local = ToolCalendar.ConvertToLocal(night_event_first);
                }
                int sum__night_activity_sum = 0;
                int sum_night_activity_sum = 0;
                int sum_night_max = 0;
                boolean flgIsNight = false;
                // sum__night_activity_sum totals all work overlapping the period. The night sums
                // use only events up to the period's last event; a long rest resets the running
                // night sum, and sum_night_max keeps its peak.
                for (int idx_night_activity=idx_event_first; idx_night_activity<listInfoDriverEvent.size(); idx_night_activity++)
                {
                    InfoDriverEvent ii = (InfoDriverEvent) listInfoDriverEvent.get(idx_night_activity);
                    if (ii.time_begin_local.compareTo(work_time_end_local)>0) break;
                    switch (ii.activity_type)
                    {
                        case Working:
                        case DrivingOut:
                        case DrivingDef:
                            sum__night_activity_sum += ToolCalendar.IntervalOverlapLength(ii.time_begin_local, ii.time_end_local, work_time_begin_local, work_time_end_local);
                            if (idx_night_activity<=idx_event_last) {
                                int tmp_sum_night_activity_sum = ToolCalendar.IntervalOverlapLength(ii.time_begin_local, ii.time_end_local, inner_time_begin_local, inner_time_end_local);
                                flgIsNight |= tmp_sum_night_activity_sum>0;
                                sum_night_activity_sum += tmp_sum_night_activity_sum;
                                if (sum_night_activity_sum>sum_night_max) sum_night_max = sum_night_activity_sum;
                            }
                            break;
                        case Rest:
                            if (ii.dt<15*60 && !SHORTBREAKISNOTWORK) {
                                sum__night_activity_sum += ToolCalendar.IntervalOverlapLength(ii.time_begin_local, ii.time_end_local, work_time_begin_local, work_time_end_local);
                                if (idx_night_activity<=idx_event_last) {
                                    int tmp_sum_night_activity_sum = ToolCalendar.IntervalOverlapLength(ii.time_begin_local, ii.time_end_local, inner_time_begin_local, inner_time_end_local);
                                    flgIsNight |= tmp_sum_night_activity_sum>0;
                                    sum_night_activity_sum += tmp_sum_night_activity_sum;
                                    if (sum_night_activity_sum>sum_night_max) sum_night_max = sum_night_activity_sum;
                                }
                            } else {
                                sum_night_activity_sum = 0;
                            }
                            break;
                    }
                }
                // Italy counts the period as night only with at least 4 hours of night work
                // without a long rest between. Example: 3 hours, a 20-minute rest, then 2 hours
                // gives 3 hours, so not night.
                if (ITALY) flgIsNight = sum_night_max>=4*3600;
                // No fine when the night window is empty or the daily-limit-by-night setting is
                // on.
                if (holiday_local_begin!=holiday_local_end && !DAILYWORKINGLIMITBYNIGHTWORK && flgIsNight)
                {
                    InfoFine.Level icf = InfoFine.CalcFineLevel(InfoFine.Type.Working_IsNight_10, sum__night_activity_sum);
                    if (!icf.equals(InfoFine.Level.None)) listInfoFine.add(new InfoFine(InfoFine.Type.Working_IsNight_10, icf, ToolCalendar.ConvertToLocal(work_time_begin), ToolCalendar.ConvertToLocal(work_time_end), sum__night_activity_sum, ""));
                }
                // The period after the last rest feeds the planning night flag and daily working
                // time.
                if (mflgLast) {
                    planning_isnight = flgIsNight;
                    planning_workingtime_daily = sum__night_activity_sum;
                }
            }
        }

        // Break rule outside Italy: the whole period's break time, counted in whole 15-minute
        // units, is graded against its total work. The longest work stretch without a 15-minute
        // break is reported only when no break fine was raised.
        if (!ITALY)
        {
            for (int idx_header=1; idx_header<=listInfoRest.size(); idx_header++) {
                int idx_event_first = ((InfoRest)listInfoRest.get(idx_header-1)).idx_end + 1;
                int idx_event_last;
                if (idx_header<listInfoRest.size()) idx_event_last = ((InfoRest)listInfoRest.get(idx_header)).idx_begin - 1;
                    else idx_event_last = listInfoDriverEvent.size()-1;
                if (idx_event_first<=idx_event_last)
                {
                    InfoDriverEvent bi = (InfoDriverEvent) listInfoDriverEvent.get(idx_event_first);
                    InfoDriverEvent ei = (InfoDriverEvent) listInfoDriverEvent.get(idx_event_last);
                    Calendar inner_time_begin = bi.time_begin_local;
                    Calendar inner_time_end = ei.time_end_local;
                    Calendar time_continuous_work_begin = inner_time_begin;
                    Calendar mtime_begin = inner_time_begin;
                    Calendar mtime_end = inner_time_end;
                    int sum_working_at_one_day = 0;
                    int sum_continuous_working = 0;
                    int sum_working_total = 0;
                    int sum_break_ext = 0;
                    for (int idx_activity=idx_event_first; idx_activity<=idx_event_last; idx_activity++)
                    {
                        InfoDriverEvent ei_activity_work_min = (InfoDriverEvent) listInfoDriverEvent.get(idx_activity);
                        boolean isWork = false;
                        boolean isLongBreak = false;
                        switch (ei_activity_work_min.activity_type)
                        {
                            case Rest:
                                // Rests from 15 minutes and qualifying availability from 15
                                // minutes are breaks; shorter rests count as work unless
                                // SHORTBREAKISNOTWORK.
                                if (ei_activity_work_min.dt>=15*60) isLongBreak = true;
                                    else isWork = !SHORTBREAKISNOTWORK;
                                break;
                            case Availability:
                                isLongBreak = (ei_activity_work_min.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet) || AVAILABILITYISBREAK)
                                        && ei_activity_work_min.dt>=15*60;
                                break;
                            case Working:
                            case DrivingOut:
                            case DrivingDef:
                                isWork = true;
                                break;
                        }
                        if (isWork) {
                            if (sum_working_at_one_day==0) time_continuous_work_begin = ei_activity_work_min.time_begin_local;
                            sum_working_total += ei_activity_work_min.dt;
                            sum_working_at_one_day += ei_activity_work_min.dt;
                        } else if (isLongBreak) {
                            // Breaks count in whole quarter hours: 40 minutes adds 1800 seconds.
                            sum_break_ext += 900*(ei_activity_work_min.dt/900);
                            if (sum_working_at_one_day>sum_continuous_working) {
                                sum_continuous_working = sum_working_at_one_day;
                                mtime_begin = time_continuous_work_begin;
                                mtime_end = ei_activity_work_min.time_begin_local;
                            }
                            sum_working_at_one_day = 0;
                        }
                    }
                    // The stretch still running at the period end is considered too.
                    if (sum_working_at_one_day>sum_continuous_working) {
                        sum_continuous_working = sum_working_at_one_day;
                        mtime_begin = time_continuous_work_begin;
                        mtime_end = ei.time_end_local;
                    }
                    // the longest uninterrupted stretch is only reported when no break fine was raised
                    boolean flgFineAdded = false;
                    // Over 9 hours of work is graded as ContinuousWorking_9 and over 6 hours as
                    // ContinuousWorking_6.
                    if (sum_working_total>9*3600) {
                        InfoFine.Level icf = InfoFine.CalcFineLevel(InfoFine.Type.ContinuousWorking_9, sum_break_ext);
                        if (!icf.equals(InfoFine.Level.None)) {
                            listInfoFine.add(new InfoFine(InfoFine.Type.ContinuousWorking_9, icf, inner_time_begin, inner_time_end, sum_break_ext, ""));
                            flgFineAdded = true;
                        }
                    } else if (sum_working_total>6*3600) {
                        InfoFine.Level icf = InfoFine.CalcFineLevel(InfoFine.Type.ContinuousWorking_6, sum_break_ext);
                        if (!icf.equals(InfoFine.Level.None)) {
                            listInfoFine.add(new InfoFine(InfoFine.Type.ContinuousWorking_6, icf, inner_time_begin, inner_time_end, sum_break_ext, ""));
                            flgFineAdded = true;
                        }
                    }
                    if (!flgFineAdded && sum_continuous_working>6*3600) listInfoFine.add(new InfoFine(InfoFine.Type.ContinuousWorking_6S, InfoFine.Level.SI, mtime_begin, mtime_end, sum_continuous_working, ""));
                }
            }
        }
        else {
            // Italy: for a period with over 6 hours of work, breaks of 30 minutes (up to 9 hours
            // of work) or 45 minutes are required. Each stretch exceeding 6 hours is graded on the
            // breaks taken since the last reset.
            for (int idx_header = 1; idx_header <= listInfoRest.size(); idx_header++) {
                int idx_event_first = ((InfoRest) listInfoRest.get(idx_header - 1)).idx_end + 1;
                int idx_event_last;
                if (idx_header < listInfoRest.size())
                    idx_event_last = ((InfoRest) listInfoRest.get(idx_header)).idx_begin - 1;
                else idx_event_last = listInfoDriverEvent.size() - 1;
                if (idx_event_first <= idx_event_last) {
                    InfoDriverEvent bi = (InfoDriverEvent) listInfoDriverEvent.get(idx_event_first);
                    InfoDriverEvent ei = (InfoDriverEvent) listInfoDriverEvent.get(idx_event_last);
                    Calendar inner_time_begin = bi.time_begin_local;
                    Calendar inner_time_end = ei.time_end_local;
                    // The total includes every rest under 15 minutes, regardless of
                    // SHORTBREAKISNOTWORK.
                    int sum_working_at_one_day_total = 0;
                    for (int idx_activity = idx_event_first; idx_activity <= idx_event_last; idx_activity++) {
                        InfoDriverEvent ei_activity_work_min = (InfoDriverEvent) listInfoDriverEvent.get(idx_activity);
                        switch (ei_activity_work_min.activity_type) {
                            case Rest:
                                if (ei_activity_work_min.dt < 15 * 60) {
                                    sum_working_at_one_day_total += ei_activity_work_min.dt;
                                }
                                break;
                            case Working:
                            case DrivingOut:
                            case DrivingDef:
                                sum_working_at_one_day_total += ei_activity_work_min.dt;
                                break;
                        }
                    }
                    if (sum_working_at_one_day_total>6*3600) {
                        int constant_rest_time = (sum_working_at_one_day_total <= 9 * 3600 ? 1800 : 2700);
                        Calendar time_continuous_work_begin = inner_time_begin;
                        Calendar time_continuous_work_end = inner_time_end;
                        int sum_working_at_one_day = 0;
                        int sum_break_ext = 0;
                        for (int idx_activity = idx_event_first; idx_activity <= idx_event_last; idx_activity++) {
                            InfoDriverEvent ei_activity_work_min = (InfoDriverEvent) listInfoDriverEvent.get(idx_activity);
                            switch (ei_activity_work_min.activity_type) {
                                case Rest:
                                    if (ei_activity_work_min.dt < 15 * 60) {
                                        if (!SHORTBREAKISNOTWORK) {
                                            sum_working_at_one_day += ei_activity_work_min.dt;
                                            time_continuous_work_end = ei_activity_work_min.time_end_local;
                                        }
                                    } else {
                                        sum_break_ext += 900 * (ei_activity_work_min.dt / 900);
                                    }
                                    break;
                                case Availability:
                                    if ((ei_activity_work_min.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet) || AVAILABILITYISBREAK)
                                            && ei_activity_work_min.dt >= 15 * 60) {
                                        sum_break_ext += 900 * (ei_activity_work_min.dt / 900);
                                    }
                                    break;
                                case Working:
                                case DrivingOut:
                                case DrivingDef:
                                    sum_working_at_one_day += ei_activity_work_min.dt;
                                    time_continuous_work_end = ei_activity_work_min.time_end_local;
                                    break;
                            }
                            // A graded stretch restarts the count from the event that pushed it
                            // over 6 hours.
                            if (sum_working_at_one_day > 6 * 3600) {
                                if (sum_working_at_one_day_total > 9 * 3600) {
                                    InfoFine.Level icf = InfoFine.CalcFineLevel(InfoFine.Type.ContinuousWorking_9, sum_break_ext);
                                    if (!icf.equals(InfoFine.Level.None))
                                        listInfoFine.add(new InfoFine(InfoFine.Type.ContinuousWorking_9, icf, time_continuous_work_begin, time_continuous_work_end, sum_break_ext, ""));
                                } else {
                                    InfoFine.Level icf = InfoFine.CalcFineLevel(InfoFine.Type.ContinuousWorking_6, sum_break_ext);
                                    if (!icf.equals(InfoFine.Level.None))
                                        listInfoFine.add(new InfoFine(InfoFine.Type.ContinuousWorking_6, icf, time_continuous_work_begin, time_continuous_work_end, sum_break_ext, ""));
                                }
                                time_continuous_work_begin = ei_activity_work_min.time_end_local;
                                sum_working_at_one_day = 0;
                                sum_break_ext = 0;
                            }
                            // Reaching the required break restarts both counts. Example: 4 h work,
                            // 30 min rest, 4 h work in an 8-hour period raises no fine.
                            if (sum_break_ext >= constant_rest_time) {
                                time_continuous_work_begin = ei_activity_work_min.time_end_local;
                                sum_working_at_one_day = 0;
                                sum_break_ext = 0;
                            }
                        }
                    }
                }
            }
        }

        // Weekly rests of at least 45 hours beginning after time_mobilitypack_local are checked
        // against the RAW events they overlap, with Inserted entries left out.
        for (int idx_ferry = 0; idx_ferry < listInfoRest.size(); idx_ferry++) {
            InfoRest info = (InfoRest) listInfoRest.get(idx_ferry);
            if (info.time_begin_local.compareTo(ToolCalendar.time_mobilitypack_local)>0 && info.dt>=45*3600)
            {
                if (info.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal) || info.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced))
                {
                    int asum = 0;
                    for (int idx_raw = 0; idx_raw < listInfoDriverEventRAW.size(); idx_raw++) {
                        InfoDriverEventRAW ei = (InfoDriverEventRAW) listInfoDriverEventRAW.get(idx_raw);
                        if (!ei.Inserted()) {
                            asum += ToolCalendar.IntervalOverlapLength(info.time_begin_utc, info.time_end_utc, ei.time_begin_utc, ei.time_end_utc);
                        }
                    }

                    // Fined when under 40 hours overlap, the rest ended before reading, and it is
                    // not the last rest outside planning unless that rest is at least 45 hours
                    // after removing the appended week.
                    if (asum<40*3600 && (!doPlanning.equals(flgDoPlanning.FALSE) || idx_ferry != listInfoRest.size()-1 || info.dt_rest-7*24*3600 >= 45*3600)
                            && info.time_end_utc.compareTo(time_read_utc)<0)
                        listInfoFine.add(new InfoFine(InfoFine.Type.Rest45InVehicle, InfoFine.Level.VSI, info.time_begin_local, info.time_end_local, info.dt_rest, ""));
                }
            }
        }

        // For each working period between rests (widened by an hour on each side), consecutive
        // place entries in countries without a common border, at least one under the law, raise a
        // missing-border-entry fine.
        Border border = new Border();
        for (int idx_human = 0; idx_human+1 < listInfoRest.size(); idx_human++)
        {
            InfoRest rii = (InfoRest)listInfoRest.get(idx_human);
            InfoRest rij = (InfoRest)listInfoRest.get(idx_human+1);
            Calendar dt1 = (Calendar)rii.time_end_utc.clone();
            Calendar dt2 = (Calendar)rij.time_begin_utc.clone();
            dt1.add(Calendar.HOUR_OF_DAY, -1);
            dt2.add(Calendar.HOUR_OF_DAY, +1);
            // Periods ending at or before ToolCalendar.time_fineborder_utc are skipped.
            if (dt1.compareTo(ToolCalendar.time_fineborder_utc)<=0) continue;
            for (int idx_place = 0; idx_place + 1 < listInfoPlace.size(); idx_place++)
            {
                InfoPlace ii1 = (InfoPlace)listInfoPlace.get(idx_place);
                InfoPlace ii2 = (InfoPlace)listInfoPlace.get(idx_place+1);
                // Both place entries must lie inside the period.
                if (!(ii1.time.compareTo(dt1)>=0 && ii2.time.compareTo(dt2)<=0)) continue;

                if (!border.CheckCommenBorder(ii1.country, ii2.country)
                        && (border.CheckUnderLaw(ii1.country) || border.CheckUnderLaw(ii2.country))
                )
                {
                    // The fine carries both country names joined by a fixed separator.
                    String boundary = CARD.CountryNameSys(ii1.country)+"|/???/|"+CARD.CountryNameSys(ii2.country);
                    listInfoFine.add(new InfoFine(InfoFine.Type.Missing_CountryCode_Border, InfoFine.Level.MI, rii.time_end_local, rij.time_begin_local, 0, boundary));
                }
            }
        }

        // Each rest but the last needs a place entry from 3 hours before to 1 hour after its
        // begin, and from 1 hour before to 3 hours after its end. Rests beginning within 3 hours
        // of the first place record are skipped.
        Calendar border_place_national =  null;
        if (listInfoPlace.size()>0) border_place_national =  ((InfoPlace)listInfoPlace.get(0)).time;
        for (int idx_human = 0; idx_human < listInfoRest.size()-1; idx_human++) {
            InfoRest rii = (InfoRest)listInfoRest.get(idx_human);
            Calendar dt1 = (Calendar)rii.time_begin_utc.clone();
            Calendar dt2 = (Calendar)rii.time_begin_utc.clone();
            Calendar dt3 = (Calendar)rii.time_end_utc.clone();
            Calendar dt4 = (Calendar)rii.time_end_utc.clone();
            dt1.add(Calendar.HOUR_OF_DAY, -3);
            dt2.add(Calendar.HOUR_OF_DAY, +1);
            dt3.add(Calendar.HOUR_OF_DAY, -1);
            dt4.add(Calendar.HOUR_OF_DAY, +3);
            if (border_place_national!=null && dt1.compareTo(border_place_national)>=0) {
                boolean flgInsertFirst = false;
                boolean flgInsertLast = false;
                for (Iterator it=listInfoPlace.iterator(); it.hasNext();)
                {
                    InfoPlace ii = (InfoPlace)it.next();
                    if (ii.time.compareTo(dt1)>=0 && ii.time.compareTo(dt2)<=0) flgInsertFirst = true;
                    if (ii.time.compareTo(dt3)>=0 && ii.time.compareTo(dt4)<=0) flgInsertLast = true;
                }
                // A KeziAdatbevitel event right after the rest also counts as the end entry.
                if (!flgInsertLast) {
                    if (rii.idx_end+1 < listInfoDriverEvent.size() &&
                            ((InfoDriverEvent) listInfoDriverEvent.get(rii.idx_end + 1)).activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel)
                    ) flgInsertLast = true;
                }

                // Likewise a KeziAdatbevitel event right before the rest counts as the begin
                // entry.
                if (!flgInsertFirst && rii.idx_begin>0 && ((InfoDriverEvent) listInfoDriverEvent.get(rii.idx_begin - 1)).activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel)
                ) {}
                    else
                        if (!flgInsertFirst) listInfoFine.add(new InfoFine(InfoFine.Type.Missing_CountryCode, InfoFine.Level.MI, rii.time_begin_local, rii.time_begin_local, 0, ""));
                if (!flgInsertLast) listInfoFine.add(new InfoFine(InfoFine.Type.Missing_CountryCode, InfoFine.Level.MI, rii.time_end_local, rii.time_end_local, 0, ""));
            }
        }

        if (Datasets.isVehicleCheck())
        {
            int vehicle_check = Datasets.getVehicleCheckMinute()*60;
            // Vehicle check: in each period, Working seconds before the first driving must reach
            // the configured minutes, or an MI fine is raised. Szemelyzet availability before any
            // driving ends the scan without a fine.
            for (int idx_rest=1; idx_rest <= listInfoRest.size() ; ++idx_rest)
            {
                InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest-1);
                int mevent_idx_begin = i_rest.idx_end + 1;
                int mevent_idx_end = (idx_rest<listInfoRest.size())?((InfoRest)listInfoRest.get(idx_rest)).idx_begin-1:listInfoDriverEvent.size()-1;
                int time_work_before = 0;
                i_rest.continuousDriving = 0;
                for (int idx_event=mevent_idx_begin; idx_event<=mevent_idx_end; idx_event++)
                {
                    InfoDriverEvent di = (InfoDriverEvent) listInfoDriverEvent.get(idx_event);
                    if (di.activity_type.equals(InfoDriverActivity.ActivityType.Working)) time_work_before += di.dt;
                    if (di.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef) || di.activity_type.equals(InfoDriverActivity.ActivityType.DrivingOut)) {
                        if (time_work_before<vehicle_check) listInfoFine.add(new InfoFine(InfoFine.Type.VehicleCheck, InfoFine.Level.MI, i_rest.time_end_local, di.time_begin_local, time_work_before, FormatPrint.HHMM(vehicle_check)));
                        break;
                    }
                    if (di.activity_type.equals(InfoDriverActivity.ActivityType.Availability) && di.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet)) {
                        break;
                    }
                }
            }
        }

        // Per-rest totals of the following period. dt_worktime sums every event, rests of any
        // length included.
        for (int idx_rest=1; idx_rest <= listInfoRest.size() ; ++idx_rest)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest-1);
            int mevent_idx_begin = i_rest.idx_end + 1;
            int mevent_idx_end = (idx_rest<listInfoRest.size())?((InfoRest)listInfoRest.get(idx_rest)).idx_begin:listInfoDriverEvent.size();
            --mevent_idx_end;
            i_rest.sumDriving = 0;
            i_rest.sumWorking = 0;
            i_rest.sumAvailability = 0;
            i_rest.sumBreak = 0;
            i_rest.dt_worktime = 0;
            for (int idx_event=mevent_idx_begin; idx_event<=mevent_idx_end; ++idx_event)
            {
                InfoDriverEvent di = (InfoDriverEvent) listInfoDriverEvent.get(idx_event);
                switch (di.activity_type)
                {
                    case DrivingDef:
                        i_rest.sumDriving += di.dt;
                        break;
                    case DrivingOut:
                    case Working:
                        i_rest.sumWorking += di.dt;
                        break;
                    case Rest:
                        if (di.dt<15*60) i_rest.sumBreak += di.dt;
                        break;
                    case Availability:
                        i_rest.sumAvailability += di.dt;
                        break;
                }
                i_rest.dt_worktime += di.dt;
            }
        }

        // Longest driving stretch of each following period, with the same break rule as the
        // continuous driving check.
        for (int idx_rest=1; idx_rest <= listInfoRest.size() ; ++idx_rest)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest-1);
            int mevent_idx_begin = i_rest.idx_end + 1;
            int mevent_idx_end = (idx_rest<listInfoRest.size())?((InfoRest)listInfoRest.get(idx_rest)).idx_begin-1:listInfoDriverEvent.size()-1;
            i_rest.continuousDriving = 0;
            int calc_sum_driving = 0;
            int calc_sum_continuous_driving = 0;
            boolean calc_sum_continuous_driving_flg = false;
            for (int idx_event=mevent_idx_begin; idx_event<=mevent_idx_end; idx_event++)
            {
                InfoDriverEvent di = (InfoDriverEvent) listInfoDriverEvent.get(idx_event);
                InfoDriverEvent di_next = null;
                if (idx_event+1<listInfoDriverEvent.size()) di_next = ((InfoDriverEvent)listInfoDriverEvent.get(idx_event+1));
                boolean isDriving = di.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef);
                boolean isWorking = (di.activity_type.equals(InfoDriverActivity.ActivityType.Rest) || (di.activity_type.equals(InfoDriverActivity.ActivityType.Availability) &&
                        (di.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet) || AVAILABILITYISBREAK)
                ));
                boolean isNextBreak = (di_next!=null && (di_next.activity_type.equals(InfoDriverActivity.ActivityType.Rest) || (di_next.activity_type.equals(InfoDriverActivity.ActivityType.Availability) &&
                        (di_next.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet) || AVAILABILITYISBREAK)
                )));
                if (isDriving) { calc_sum_driving += di.dt; calc_sum_continuous_driving = 0; continue; }
                if (isWorking)
                {
                    calc_sum_continuous_driving += di.dt;
                    if (!isNextBreak)
                    {
                        if (calc_sum_continuous_driving>=45*60 || (calc_sum_continuous_driving>=30*60 && calc_sum_continuous_driving_flg)) {
                            if (calc_sum_driving>i_rest.continuousDriving) i_rest.continuousDriving = calc_sum_driving;
                            calc_sum_driving = 0;
                            calc_sum_continuous_driving_flg = false;
                        }
                        if (calc_sum_continuous_driving>=15*60 && calc_sum_driving>0)
                            calc_sum_continuous_driving_flg = true;
                    }
                    continue;
                }
                calc_sum_continuous_driving = 0;
            }
            if (calc_sum_driving>i_rest.continuousDriving) i_rest.continuousDriving = calc_sum_driving;
        }

        // A rest is flagged staff or split when the next rest was used as that daily type; the
        // last rest is tested on the remaining events instead.
        for (int idx_rest=1; idx_rest < listInfoRest.size(); idx_rest++)
        {
            InfoRest info_rest_curr = (InfoRest) listInfoRest.get(idx_rest-1);
            InfoRest info_rest_next = (InfoRest) listInfoRest.get(idx_rest);
            info_rest_curr.staff = info_rest_next.typeAsDailyUse.equals(InfoRest.Type.DailyStaff);
        }
        if (listInfoRest.size()>0)
        {
            InfoRest info_rest = (InfoRest) listInfoRest.get(listInfoRest.size()-1);
            info_rest.staff = CheckStaff(info_rest.idx_end, listInfoDriverEvent.size());
        }

        for (int idx_rest=1; idx_rest < listInfoRest.size(); idx_rest++)
        {
            InfoRest info_rest_curr = (InfoRest) listInfoRest.get(idx_rest-1);
            InfoRest info_rest_next = (InfoRest) listInfoRest.get(idx_rest);
            info_rest_curr.split = info_rest_next.typeAsDailyUse.equals(InfoRest.Type.DailySplit);
        }
        if (listInfoRest.size()>0)
        {
            InfoRest info_rest = (InfoRest) listInfoRest.get(listInfoRest.size()-1);
            info_rest.split = CheckSplitEnd(info_rest.idxCandidate);
        }

        // A rest counts as ferry when dt differs from dt_rest. Before time_mobilitypack_local only
        // non-weekly, non-reduced rests qualify; afterwards weekly reduced ones do too.
        for (int idx_ferry = 0; idx_ferry < listInfoRest.size(); idx_ferry++)
        {
            InfoRest ri = (InfoRest) listInfoRest.get(idx_ferry);
            ri.ferry = false;
            if (ri.time_begin_local.compareTo(ToolCalendar.time_mobilitypack_local)<0)
            {
                if ((ri.typeAsWeeklyUse.equals(InfoRest.Type.None)
                        && !ri.typeAsDailyUse.equals(InfoRest.Type.DailyReduced)
                ))
                    ri.ferry = ri.dt!=ri.dt_rest;
            }
            else
            {
                if ((ri.typeAsWeeklyUse.equals(InfoRest.Type.None) || ri.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced))
                        && !ri.typeAsDailyUse.equals(InfoRest.Type.DailyReduced)
                ) ri.ferry = ri.dt!=ri.dt_rest;
            }
        }

        for (int idx_stuff = 0; idx_stuff < listInfoRest.size(); idx_stuff++)
        {
            InfoRest ri = (InfoRest) listInfoRest.get(idx_stuff);
            ri.ignoredferry = false;
            ri.ignoredstaff = false;
        }

        // A rest not flagged staff whose following period contains any Szemelyzet event is marked
        // ignoredstaff.
        for (int idx_rest=1; idx_rest <= listInfoRest.size() ; ++idx_rest)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest-1);
            if (i_rest.staff) continue;

            int mevent_idx_begin = i_rest.idx_end + 1;
            int mevent_idx_end = (idx_rest<listInfoRest.size())?((InfoRest)listInfoRest.get(idx_rest)).idx_begin-1:listInfoDriverEvent.size()-1;
            for (int idx_event=mevent_idx_begin; idx_event<=mevent_idx_end; ++idx_event)
            {
                InfoDriverEvent di = (InfoDriverEvent) listInfoDriverEvent.get(idx_event);
                if (!di.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet)) continue;
                i_rest.ignoredstaff = true;
            }
        }

        // Looks back from the next rest over the period until two rest events; a ferry event there
        // sets ignoredferry when the next rest is not ferry.
        for (int idx_rest=1; idx_rest < listInfoRest.size(); idx_rest++)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest-1);

            int mevent_idx_begin = i_rest.idx_end + 1;
            InfoRest next_i_rest = (InfoRest) listInfoRest.get(idx_rest);
            int mevent_idx_end = next_i_rest.idx_begin-1;
            int currIdxPrev = mevent_idx_end;
            int counter = 0;
            while (currIdxPrev>=mevent_idx_begin && counter<2)
            {
                InfoDriverEvent di = (InfoDriverEvent) listInfoDriverEvent.get(currIdxPrev);
                if (di.ferry)
                    i_rest.ignoredferry = !next_i_rest.ferry;
                if (di.activity_type.equals(InfoDriverActivity.ActivityType.Rest)) counter++;
                currIdxPrev--;
            }
        }
        // The forward scan from the period start runs after the backward one and overwrites its
        // result whenever it meets a ferry event.
        for (int idx_rest=1; idx_rest <= listInfoRest.size() ; ++idx_rest)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest-1);

            int mevent_idx_begin = i_rest.idx_end + 1;
            int mevent_idx_end = (idx_rest<listInfoRest.size())?((InfoRest)listInfoRest.get(idx_rest)).idx_begin-1:listInfoDriverEvent.size()-1;
            int counter = 0;
            int currIdxNext = mevent_idx_begin;
            while (currIdxNext<=mevent_idx_end && counter<2)
            {
                InfoDriverEvent di = (InfoDriverEvent) listInfoDriverEvent.get(currIdxNext);
                if (di.ferry)
                    i_rest.ignoredferry = !i_rest.ferry;
                if (di.activity_type.equals(InfoDriverActivity.ActivityType.Rest)) counter++;
                currIdxNext++;
            }
        }

        listInfoFine.sort(new InfoFine.InfoFineComparatorByTime());

        // Planning figures for the read week. The lookups up to three weeks back use indexes
        // planning_week-1 to planning_week-3.
        planning_time_local = ToolCalendar.ConvertToLocal(time_read_utc);
        planning_week = ToolCalendar.getWeekLocal(planning_time_local);
        planning_drivingtime_one_week = week_driving[planning_week];
        planning_drivingtime_two_week = week_driving[planning_week] + week_driving[planning_week-1];
        planning_num_weekly_normal_curr = num_weekly_normal[planning_week];
        planning_num_weekly_reduced_curr = num_weekly_reduced[planning_week];
        planning_num_weekly_normal_minus_1 = num_weekly_normal[planning_week-1];
        planning_num_weekly_reduced_minus_1 = num_weekly_reduced[planning_week-1];
        planning_num_weekly_normal_minus_2 = num_weekly_normal[planning_week-2];
        planning_num_weekly_reduced_minus_2 = num_weekly_reduced[planning_week-2];
        planning_num_weekly_normal_minus_3 = num_weekly_normal[planning_week-3];
        planning_num_weekly_reduced_minus_3 = num_weekly_reduced[planning_week-3];
        // Number of days over 9 hours of driving in the read week.
        planning_number_extended_dailydriving = sum_week_driving[planning_week];
        // Counts reduced daily rests followed by driving, working or availability since the latest
        // weekly rest.
        for (int idx_rest=listInfoRest.size()-1; idx_rest>=0; --idx_rest)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest);
            if (i_rest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced) || i_rest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal))
            {
                planning_last_weeklyrest_end_local = i_rest.time_end_local;
                break;
            }
            if (i_rest.typeAsDailyUse.equals(InfoRest.Type.DailyReduced) && (i_rest.sumDriving+i_rest.sumWorking+i_rest.sumAvailability>0))
                planning_number_reduced_dailyrest++;
        }
        // The latest daily rest of any type gives the daily driving and the staff and split flags.
        for (int idx_rest=listInfoRest.size()-1; idx_rest>=0; --idx_rest)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest);
            if (i_rest.typeAsDailyUse.equals(InfoRest.Type.DailyReduced) || i_rest.typeAsDailyUse.equals(InfoRest.Type.DailyNormal)
                    || i_rest.typeAsDailyUse.equals(InfoRest.Type.DailySplit) || i_rest.typeAsDailyUse.equals(InfoRest.Type.DailyStaff))
            {
                planning_last_dailyrest_end_local = i_rest.time_end_local;
                planning_drivingtime_daily = i_rest.sumDriving;
                planning_is_staff = i_rest.staff;
                planning_is_split = i_rest.split;
                break;
            }
        }
        // Collects rests with open compensation not over the limit. A rest is added once per
        // reduced part in its used parting.
        ArrayList listInfoRestCompensation = new ArrayList();
        for (int idx_rest=0; idx_rest<listInfoRest.size(); idx_rest++)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest);
            if (i_rest.dt_compensation_required<=0 || i_rest.inforest_compensated!=null) continue;
            if (i_rest.compensation_overlimit) continue;
            ArrayList listInfoRestPart = (ArrayList)i_rest.listListOfPart.get(i_rest.idxUsedParting);
            for (Iterator it=listInfoRestPart.iterator(); it.hasNext();)
            {
                InfoRestPart irp = (InfoRestPart)it.next();
                if (irp.type.equals(InfoRestPart.Type.PartWeeklyReduced))
                {
                    listInfoRestCompensation.add(i_rest);
                }
            }
        }
        // Earliest deadline first, so the three planning slots hold the nearest ones.
        listInfoRestCompensation.sort(new Comparator<InfoRest>() {
            @Override
            public int compare(InfoRest a, InfoRest b) {
                return a.time_compensation_limit.compareTo(b.time_compensation_limit);
            }
        });
        if (listInfoRestCompensation.size()>0) { planning_compensation_limit_1 = ((InfoRest)listInfoRestCompensation.get(0)).time_compensation_limit; planning_compensation_length_1 = ((InfoRest)listInfoRestCompensation.get(0)).dt_compensation_required; }
        if (listInfoRestCompensation.size()>1) { planning_compensation_limit_2 = ((InfoRest)listInfoRestCompensation.get(1)).time_compensation_limit; planning_compensation_length_2 = ((InfoRest)listInfoRestCompensation.get(1)).dt_compensation_required; }
        if (listInfoRestCompensation.size()>2) { planning_compensation_limit_3 = ((InfoRest)listInfoRestCompensation.get(2)).time_compensation_limit; planning_compensation_length_3 = ((InfoRest)listInfoRestCompensation.get(2)).dt_compensation_required; }
        // Only the latest weekly rest is looked at; a weekly normal one leaves both international
        // flags false.
        for (int idx_rest=listInfoRest.size()-1; idx_rest>=0; --idx_rest)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest);
            if (i_rest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced))
            {
                if (i_rest.country!=BASECOUNTRY && i_rest.country!=0 && !((InfoRestPart)((ArrayList)i_rest.listListOfPart.get(0)).get(0)).becomes_international) planning_maybe_international = true;
                if (((InfoRestPart)((ArrayList)i_rest.listListOfPart.get(0)).get(0)).becomes_international) planning_is_international = true;
                break;
            }
            if (i_rest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal))
                break;
        }
        planning_workingtime_weekly = sum_week_holiday[planning_week];
        planning_workingtime_sum_fourmonth = sum_L[planning_week];
        planning_workingtime_avg_fourmonth = avg_L[planning_week];
        planning_time_last_basecountry = null;
        planning_is_in_basecountry = false;
        // Finds the latest rest in BASECOUNTRY of at least 45 hours, then follows consecutive
        // base-country rests forward. The driver counts as in the base country only if that run
        // reaches the last rest.
        int idx_rest_last_basecountry;
        for (idx_rest_last_basecountry = listInfoRest.size()-1; idx_rest_last_basecountry >= 0; idx_rest_last_basecountry--)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest_last_basecountry);
            if (!(i_rest.country==BASECOUNTRY && i_rest.dt>=45*3600)) continue;
            planning_time_last_basecountry = i_rest.time_end_local;
            break;
        }
        if (idx_rest_last_basecountry>=0)
            for (; idx_rest_last_basecountry<listInfoRest.size(); idx_rest_last_basecountry++)
            {
                InfoRest ri = (InfoRest) listInfoRest.get(idx_rest_last_basecountry);
                if (ri.country!=BASECOUNTRY) break;
                planning_time_last_basecountry = ri.time_end_local;
            }
        planning_is_in_basecountry = planning_time_last_basecountry!=null && idx_rest_last_basecountry == listInfoRest.size();

        // The XML is built only after all planning fields are set.
        if (doXml) GLOBALOBJECTS.XML = ToXml();
        return(0);
    }

    /**
     * Marks the cut points of listInfoRestOpt: the first and last rest, and whatever
     * SeparationStep adds. It then counts each segment's branches for the progress bar and returns
     * the cut indexes in order.
     */
    public final ArrayList Separation() {

        final int N = listInfoRestOpt.size();
        final boolean[] vals = new boolean[N];

        for (int i = 0; i < N; ++i)
            vals[i] = false;

        // The chain's first and last rests are always boundaries.
        vals[0] = true;
        vals[N - 1] = true;
        SeparationStep(vals, 0, N - 1);

        final ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < N; i++)
            if (vals[i])
                indexes.add(i);

        // optimise each separated segment without a branch limit
        int k;
        for (k = 0; k < indexes.size() - 1; k++) {

            int i = indexes.get(k);
            int j = indexes.get(k + 1);

            // Counting without a practical limit here gives the real leaf number of each segment.
            MAXBRANCHCOUNTER = Integer.MAX_VALUE - 1;
            BRANCHCOUNTER = 0;
            final ArrayList<InfoRest> l = new ArrayList<>();

            for ( ; i <= j; ++i)
                l.add((InfoRest) listInfoRestOpt.get(i));

            InitOptimalisation(l);
            BranchCounter(l, 0, false);

            SUMBRANCHCOUNTER += BRANCHCOUNTER;
        }

        return indexes;
    }


    /**
     * Cuts at the first inner rest of at least 432000 seconds (120 hours) and recurses on both
     * halves. Otherwise it counts branches up to 100000 and cuts further only when that limit is
     * reached.
     */
    public final void SeparationStep(boolean[] nullResp, int a, int z) {

        for (int i = a + 1; i < z; ++i)
            if (((InfoRest)listInfoRestOpt.get(i)).dt >= 432000) {
                nullResp[i] = true;
                SeparationStep(nullResp, a, i);
                SeparationStep(nullResp, i, z);
                return;
            }

        // locks the max number of the branchCounter
        MAXBRANCHCOUNTER = 100*1000;
        BRANCHCOUNTER = 0;

        // extract the progresive list
        ArrayList<InfoRest> listInfoRestPart = new ArrayList<>();
        for (int i = a; i <= z; i++)
            listInfoRestPart.add((InfoRest) listInfoRestOpt.get(i));

        // initialise optimalisation
        InitOptimalisation(listInfoRestPart);

        BranchCounter(listInfoRestPart, 0, false);
        if (BRANCHCOUNTER >= MAXBRANCHCOUNTER) {

            // Tries rest-length thresholds from 90 hours down to 45 hours in 3-hour steps. At the
            // first threshold with a usable rest, it cuts at the rest with the longest time since
            // the nearest earlier rest of at least 20 hours; ties go to the later rest.
            for (int lim1 = 324000; lim1 >= 162000; lim1 -= 3600*3) {

                int imax = -1;
                int dtmax = 0;

                for (int i = a + 1; i < z; i++) {

                    InfoRest irp = (InfoRest)listInfoRestOpt.get(i);
                    if (irp.dt_rest < lim1)
                        continue;

                    // try to find irp0, which has at least regular length
                    int ip0 = i - 1;
                    InfoRest irp0 = null;
                    while (irp0 == null && ip0 >= a) {

                        InfoRest irpt = (InfoRest)listInfoRestOpt.get(ip0);
                        if (irpt.dt_rest < 72000) {

                            ip0--;

                        } else {
                            irp0 = irpt;
                        }
                    }

                    // A rest without an earlier 20-hour rest in the segment cannot be a cut point.
                    if (irp0 != null) {

                        int dtnew = ToolCalendar.IntervalLength(irp0.time_end_utc,
                                irp.time_begin_utc);

                        if (dtnew >= dtmax) {
                            dtmax = dtnew;
                            imax = i;
                        }
                    }
                }

                if (imax != -1) {

                    nullResp[imax] = true;
                    SeparationStep(nullResp, a, imax);
                    SeparationStep(nullResp, imax, z);
                    return;
                }
            }

            // segment longer than 28 days: split at the longest rest within the first 14 days
            InfoRest irp_a = (InfoRest)listInfoRestOpt.get(a);
            InfoRest irp_z = (InfoRest)listInfoRestOpt.get(z);
            // If no threshold found a cut, a segment spanning more than 28 days is cut at its
            // longest rest of at least 20 hours beginning within its first 14 days.
            double d_az = ToolCalendar.DiffInDaysExact(irp_a.time_end_local, irp_z.time_begin_local);
            if (d_az > 28.0)
            {
                int imax = -1;
                int dtmax = 0;

                for (int i = a + 1; i < z; i++) {

                    InfoRest irp = (InfoRest) listInfoRestOpt.get(i);
                    double d_ai = ToolCalendar.DiffInDaysExact(irp_a.time_end_local, irp.time_begin_local);
                    if (d_ai < 14.0) {
                        int dt = irp.dt;
                        if (dt >= 72000)
                            if (dt > dtmax) {
                                imax = i;
                                dtmax = dt;
                            }
                    }
                }

                // With no such rest the segment is left whole, and Optimalisation walks all its
                // branches.
                if (imax != -1) {
                    nullResp[imax] = true;
                    SeparationStep(nullResp, a, imax);
                    SeparationStep(nullResp, imax, z);
                }
            }
        }
    }

    /**
     * Writes two sibling elements, input and output, without an enclosing root. Each list is
     * written through the ToXml of its elements, and calendars are formatted with
     * ConvertToUtcYYYYMMDDHHMMSS.
     */
    public String ToXml() {

        StringBuilder sb = new StringBuilder();

        sb.append("<input>");
            sb.append("<listInfoDriverActivity>");
            for (Object obj : listInfoDriverActivity)
                sb.append(((InfoDriverActivity) obj).ToXml());
            sb.append("</listInfoDriverActivity>");

            sb.append("<listInfoPlace>");
            for (Object obj : listInfoPlace)
                sb.append(((InfoPlace) obj).ToXml());
            sb.append("</listInfoPlace>");

            sb.append("<listInfoHoliday>");
            if (listInfoHoliday != null)
                for (Object obj : listInfoHoliday)
                    sb.append(((Database.InfoHOLIDAY) obj).ToXml());
            sb.append("</listInfoHoliday>");

            sb.append("<time_read_utc>");
            sb.append(ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_read_utc));
            sb.append(" </time_read_utc>");

            sb.append("<doPlanning>");
            sb.append(doPlanning);
            sb.append(" </doPlanning>");

            sb.append("<OnlyDailySeparation>");
            sb.append(OnlyDailySeparation);
            sb.append(" </OnlyDailySeparation>");

        sb.append("</input>");

        sb.append("<output>");

            sb.append("<showLastInfoRest>");
            sb.append(showLastInfoRest);
            sb.append("</showLastInfoRest>");

            sb.append("<listInfoDriverEvent>");
            for (Object obj : listInfoDriverEvent)
                sb.append(((InfoDriverEvent) obj).ToXml());
            sb.append("</listInfoDriverEvent>");

            sb.append("<listInfoDriverEventRAW>");
            for (Object obj : listInfoDriverEventRAW)
                sb.append(((InfoDriverEventRAW) obj).ToXml());
            sb.append("</listInfoDriverEventRAW>");

            sb.append("<listInfoDriverEventREST>");
            for (Object obj : listInfoDriverEventREST)
                sb.append(((InfoDriverEvent) obj).ToXml());
            sb.append("</listInfoDriverEventREST>");

            sb.append("<listRestCandidate>");
            for (Object obj : listRestCandidate)
                sb.append(((InfoRestCandidate)obj).ToXml());
            sb.append("</listRestCandidate>");

            sb.append("<listInfoRestOpt>");
            for (Object obj : listInfoRestOpt)
                sb.append(((InfoRest)obj).ToXml());
            sb.append("</listInfoRestOpt>");

            sb.append("<listInfoRestBest>");
            for (Object obj : listInfoRestBest)
                sb.append(((InfoRest)obj).ToXml());
            sb.append("</listInfoRestBest>");

            sb.append("<listInfoRest>");
            for (Object obj : listInfoRest)
                sb.append(((InfoRest)obj).ToXml());
            sb.append("</listInfoRest>");

            sb.append("<listInfoFine>");
            for (Object obj : listInfoFine)
                sb.append(((InfoFine)obj).ToXml());
            sb.append("</listInfoFine>");

            sb.append("<FIRST_WEEK>");
            sb.append(FIRST_WEEK);
            sb.append("</FIRST_WEEK>");

            sb.append("<LAST_WEEK>");
            sb.append(LAST_WEEK);
            sb.append("</LAST_WEEK>");

            // All 1000 week slots are written as comma-separated values, each followed by a comma.
            sb.append("<week_driving>");
            for (int wi : week_driving) {
                sb.append(wi);
                sb.append(",");
            }
            sb.append("</week_driving>");

            sb.append("<week2_driving>");
            for (int wi : week2_driving) {
                sb.append(wi);
                sb.append(",");
            }
            sb.append("</week2_driving>");

            sb.append("<planning_time_local>");
            sb.append(ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(planning_time_local));
            sb.append("</planning_time_local>");

            sb.append("<planning_week>");
            sb.append(planning_week);
            sb.append("</planning_week>");

            sb.append("<planning_last_event_local>");
            sb.append(ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(planning_last_event_local));
            sb.append("</planning_last_event_local>");

            sb.append("<planning_drivingtime_daily>");
            sb.append(planning_drivingtime_daily);
            sb.append("</planning_drivingtime_daily>");

            sb.append("<planning_drivingtime_one_week>");
            sb.append(planning_drivingtime_one_week);
            sb.append("</planning_drivingtime_one_week>");

            sb.append("<planning_drivingtime_two_week>");
            sb.append(planning_drivingtime_two_week);
            sb.append("</planning_drivingtime_two_week>");

            sb.append("<planning_number_reduced_dailyrest>");
            sb.append(planning_number_reduced_dailyrest);
            sb.append("</planning_number_reduced_dailyrest>");

            sb.append("<planning_number_extended_dailydriving>");
            sb.append(planning_number_extended_dailydriving);
            sb.append("</planning_number_extended_dailydriving>");

            sb.append("<planning_last_dailyrest_end_local>");
            sb.append(ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(planning_last_dailyrest_end_local));
            sb.append("</planning_last_dailyrest_end_local>");

            sb.append("<planning_last_weeklyrest_end_local>");
            sb.append(ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(planning_last_weeklyrest_end_local));
            sb.append("</planning_last_weeklyrest_end_local>");

            sb.append("<planning_maybe_international>");
            sb.append(planning_maybe_international);
            sb.append("</planning_maybe_international>");

            sb.append("<planning_is_international>");
            sb.append(planning_is_international);
            sb.append("</planning_is_international>");

            sb.append("<planning_num_weekly_normal_curr>");
            sb.append(planning_num_weekly_normal_curr);
            sb.append("</planning_num_weekly_normal_curr>");

            sb.append("<planning_num_weekly_reduced_curr>");
            sb.append(planning_num_weekly_reduced_curr);
            sb.append("</planning_num_weekly_reduced_curr>");

            sb.append("<planning_num_weekly_normal_minus_1>");
            sb.append(planning_num_weekly_normal_minus_1);
            sb.append("</planning_num_weekly_normal_minus_1>");

            sb.append("<planning_num_weekly_reduced_minus_1>");
            sb.append(planning_num_weekly_reduced_minus_1);
            sb.append("</planning_num_weekly_reduced_minus_1>");

            sb.append("<planning_num_weekly_normal_minus_2>");
            sb.append(planning_num_weekly_normal_minus_2);
            sb.append("</planning_num_weekly_normal_minus_2>");

            sb.append("<planning_num_weekly_reduced_minus_2>");
            sb.append(planning_num_weekly_reduced_minus_2);
            sb.append("</planning_num_weekly_reduced_minus_2>");

            sb.append("<planning_num_weekly_normal_minus_3>");
            sb.append(planning_num_weekly_normal_minus_3);
            sb.append("</planning_num_weekly_normal_minus_3>");

            sb.append("<planning_num_weekly_reduced_minus_3>");
            sb.append(planning_num_weekly_reduced_minus_3);
            sb.append("</planning_num_weekly_reduced_minus_3>");

            sb.append("<planning_is_staff>");
            sb.append(planning_is_staff);
            sb.append("</planning_is_staff>");

            sb.append("<planning_is_split>");
            sb.append(planning_is_split);
            sb.append("</planning_is_split>");

            sb.append("<planning_compensation_limit_1>");
            sb.append(ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(planning_compensation_limit_1));
            sb.append("</planning_compensation_limit_1>");

            sb.append("<planning_compensation_length_1>");
            sb.append(planning_compensation_length_1);
            sb.append("</planning_compensation_length_1>");

            sb.append("<planning_compensation_limit_2>");
            sb.append(ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(planning_compensation_limit_2));
            sb.append("</planning_compensation_limit_2>");

            sb.append("<planning_compensation_length_2>");
            sb.append(planning_compensation_length_2);
            sb.append("</planning_compensation_length_2>");

            sb.append("<planning_compensation_limit_3>");
            sb.append(ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(planning_compensation_limit_3));
            sb.append("</planning_compensation_limit_3>");

            sb.append("<planning_compensation_length_3>");
            sb.append(planning_compensation_length_3);
            sb.append("</planning_compensation_length_3>");

            sb.append("<planning_isnight>");
            sb.append(planning_isnight);
            sb.append("</planning_isnight>");

            sb.append("<planning_num_avg_in_month>");
            sb.append(planning_num_avg_in_month);
            sb.append("</planning_num_avg_in_month>");

            sb.append("<planning_num_avg_in_week>");
            sb.append(planning_num_avg_in_week);
            sb.append("</planning_num_avg_in_week>");

            sb.append("<planning_workingtime_daily>");
            sb.append(planning_workingtime_daily);
            sb.append("</planning_workingtime_daily>");

            sb.append("<planning_workingtime_weekly>");
            sb.append(planning_workingtime_weekly);
            sb.append("</planning_workingtime_weekly>");

            sb.append("<planning_workingtime_sum_fourmonth>");
            sb.append(planning_workingtime_sum_fourmonth);
            sb.append("</planning_workingtime_sum_fourmonth>");

            sb.append("<planning_workingtime_avg_fourmonth>");
            sb.append(planning_workingtime_avg_fourmonth);
            sb.append("</planning_workingtime_avg_fourmonth>");

            sb.append("<planning_is_in_basecountry>");
            sb.append(planning_is_in_basecountry);
            sb.append("</planning_is_in_basecountry>");

            sb.append("<planning_time_last_basecountry>");
            sb.append(ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(planning_time_last_basecountry));
            sb.append("</planning_time_last_basecountry>");

        sb.append("</output>");

        return sb.toString();
    }

    /**
     * Returns the latest event whose statement is not Null, or null when no such event exists.
     */
    public InfoDriverEvent getLastInfoDriverEvent() {
        InfoDriverEvent linf = null;

        int i = listInfoDriverEvent.size() - 1;
        while (linf == null && i >= 0) {
            InfoDriverEvent linf0 = (InfoDriverEvent)listInfoDriverEvent.get(i);
            if (!linf0.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null))
                linf = linf0;
            i--;
        }
        return linf;
    }
}
