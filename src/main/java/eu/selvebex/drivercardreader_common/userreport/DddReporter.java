package eu.selvebex.drivercardreader_common.userreport;
import eu.selvebex.drivercardreader_common.SelvebexToolProgressBar;
import eu.selvebex.drivercardreader_common.ToolCalendar;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds driver activity reports from driver card data.
 */
public class DddReporter {

	// <editor-fold defaultstate="collapsed" desc="Variables">
    public final ArrayList listInfoDriverActivity;
	public final ArrayList listInfoPlace;
	public final ArrayList listInfoHoliday;
	public final ArrayList listInfoDriverEvent = new ArrayList<>();
	
	public final ArrayList listInfoDriverEventRAW = new ArrayList<>();

	public enum flgOnlyDailySeparation {
		TRUE, FALSE;

		private flgOnlyDailySeparation() {
		}
	}

	;
	
	public enum flgDoPlanning {
		TRUE, FALSE;

		private flgDoPlanning() {
		}
	}

	;
	
	public final Calendar time_read_utc;
	public final ArrayList listInfoDriverEventREST = new ArrayList<>();
	public final ArrayList listRestCandidate = new ArrayList<>();	   
    public final ArrayList listInfoRestOpt = new ArrayList<>();
    public final ArrayList listInfoRestBest = new ArrayList<>();
	public final ArrayList listInfoRest = new ArrayList<>();		
	public final ArrayList listInfoFine = new ArrayList<>();
	public flgOnlyDailySeparation OnlyDailySeparation;
	public flgDoPlanning doPlanning;
    public int SUMCOMPENSATION;
    public int SUMCOMPENSATED;
    public int SUMFINEVALUE;
	public int BRANCHCOUNTER;
	public int MAXBRANCHCOUNTER;
	public int CURBRANCHCOUNTER;
	  public int FIRST_WEEK;
	  public int LAST_WEEK;
	public boolean showLastInfoRest;

	/**
	 * Week-indexed arrays; a week index must stay below 1000.
	 */
	public final int[] week_driving = new int[1000];
	public final int[] week2_driving = new int[1000];

	public final Calendar TIME_COMPENSATION_LIMIT;

	public int planning_week = 0;
	public int planning_drivingtime_daily = 0;
	public int planning_drivingtime_one_week = 0;
	public int planning_drivingtime_two_week = 0;
	public int planning_number_reduced_dailyrest = 0;
	public int planning_number_extended_dailydriving = 0;
	public Calendar planning_last_dailyrest_end_local = null;
	public Calendar planning_last_weeklyrest_end_local = null;
	public Calendar planning_time_local;
	public Calendar planning_last_event_local;
	public boolean planning_maybe_international = false;
	public boolean planning_is_international = false;
	public boolean planning_is_in_basecountry;
	public Calendar planning_time_last_basecountry;
	
	public int planning_num_weekly_normal_curr = 0;	
	public int planning_num_weekly_reduced_curr = 0;

	public int planning_num_weekly_normal_minus_1 = 0;	
	public int planning_num_weekly_reduced_minus_1 = 0;
	public int planning_num_weekly_normal_minus_2 = 0;	
	public int planning_num_weekly_reduced_minus_2 = 0;
	public int planning_num_weekly_normal_minus_3 = 0;	
	public int planning_num_weekly_reduced_minus_3 = 0;

	public boolean planning_is_staff = false;
	public boolean planning_is_split = false;
	public Calendar planning_compensation_limit_1 = null;
	public int planning_compensation_length_1 = 0;
	public Calendar planning_compensation_limit_2 = null;
	public int planning_compensation_length_2 = 0;
	public Calendar planning_compensation_limit_3 = null;
	public int planning_compensation_length_3 = 0;
	
	public boolean planning_isnight = false;

	public int planning_num_avg_in_month = 4;
	public int planning_num_avg_in_week = 17;

	public int planning_workingtime_daily = 0;
	public int planning_workingtime_weekly = 0;
	public int planning_workingtime_sum_fourmonth = 0;
	public int planning_workingtime_avg_fourmonth = 0;
	public int SUMBRANCHCOUNTER = 0;
	
/**
 * Null until filled; BranchCounter indexes both by partition index.
 */
public boolean[][] tIndsideLimit = null;
public boolean[] tTryAsWeekly = null;

	public final int num_weekly_normal[] = new int[1000];
	public final int num_weekly_reduced[] = new int[1000];
	
	public final boolean check_week_international[] = new boolean[1000];
	
	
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
	public boolean ITALY = false;
	public boolean AVAILABILITYISBREAK = false;
	public boolean SHORTBREAKISNOTWORK = false;
	public boolean DAILYWORKINGLIMITBYNIGHTWORK = false;
	public boolean doXml;
	public SelvebexToolProgressBar pbl;
	
    public DddReporter(
		ArrayList listInfoDriverActivity, ArrayList listInfoPlace, ArrayList listInfoHoliday, Calendar time_read_utc) {
		
		this.listInfoDriverActivity = listInfoDriverActivity;
        this.listInfoPlace = listInfoPlace;
        this.listInfoHoliday = listInfoHoliday;
		this.time_read_utc = time_read_utc;
		TIME_COMPENSATION_LIMIT = ToolCalendar.getCalendarLocal();
	}

	// Counts the rest combinations reachable from idx_begin, up to MAXBRANCHCOUNTER.
	public final void BranchCounter(ArrayList Partitions, int idx_begin, boolean plan){   
    	int curidx = idx_begin;
    	InfoRest curopt;
    	int idx_last = Partitions.size()-1;

    	// The cap is checked first, so every recursive call returns at once after MAXBRANCHCOUNTER
    	// branches. tIndsideLimit and tTryAsWeekly must be sized to Partitions.size() before the
    	// call.
    	if(BRANCHCOUNTER>=MAXBRANCHCOUNTER) return;
  	  
		// Reaching the last partition completes one branch.
		if(idx_begin==idx_last){
			BRANCHCOUNTER++;
			return;
		}

    	nextNextrest:
      	while(curidx<idx_last){    
			curidx++;
			curopt = (InfoRest) Partitions.get(curidx);
			// Only the first rest outside idx_begin's limit window is handled here; the break at
			// the end of the loop stops there, so later rests are reached only through recursion
			// from an earlier one.
			boolean flg_c1 = tIndsideLimit[idx_begin][curidx]==false; //CURRENT REST CAN BE OPTIONAL
			int numindside=0;
			// Counts earlier rests currently tried as weekly whose limit window covers this rest;
			// this one may be tried as weekly only while fewer than 3 do.
			for(int i=0; i<curidx; i++){
				if(tIndsideLimit[i][curidx]==true && tTryAsWeekly[i]==true){
					numindside++;
				}	
			}
			boolean flg_c2 = (numindside<3);
			if(curopt.dt_rest>=162000){	// at least 45h
				if(flg_c2==true){
					// Set for the recursion below and cleared afterwards, so sibling branches
					// never see this choice.
					tTryAsWeekly[curidx]=true;

					//LOOP AND BRANCH FOR ALL THE PART LISTS WITHIN OPTIONAL REST
					for(int i=0; i<curopt.listListOfPart.size(); i++){				    
						BranchCounter(Partitions, curidx, false);
					}
					tTryAsWeekly[curidx]=false;
				}
			}
			else if(curopt.dt_rest<72000){	// shorter than 20h
				if(curidx==idx_last){
					BranchCounter(Partitions, curidx, false);
				}
				continue nextNextrest;
			}
			else{
				// Rests from 20h up to 45h are tried as weekly; when plan is set, that branch is
				// counted both with and without planning.
				if(flg_c2==true){
					tTryAsWeekly[curidx]=true;
					if(plan) {
						BranchCounter(Partitions, curidx, false);
					}
					BranchCounter(Partitions, curidx, true);
					tTryAsWeekly[curidx]=false;
				}
				
				// A last partition shorter than 24h (86400 s) is also counted as a branch where it
				// is not weekly.
				if(curidx==idx_last && curopt.dt_rest<86400){
					BranchCounter(Partitions, curidx, false);
				}
			}
		
			if(flg_c1) break nextNextrest;
		}
    }
	
	
 	/**
 	 * True only for a rest used as weekly normal or reduced, longer than lim, in BASECOUNTRY, and
 	 * beginning after time_mobilitypack_local.
 	 */
 	public final boolean CheckLateBeginOfDailyRest(InfoRest curRest, int lim){
 		return (curRest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal)||curRest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced))
 				&& curRest.dt>lim
 				&& curRest.country==BASECOUNTRY
 				&& curRest.time_begin_local.compareTo(ToolCalendar.time_mobilitypack_local)>0;
 	}
 	  

    /**
     * Same rest conditions as above, with at most 11h (39600 s) of driving.
     */
    public final boolean CheckOverDrive(InfoRest curRest, int dt_driving){
  	  return (curRest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal) || curRest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced))
  			  && dt_driving<=39600
  			  && curRest.country==BASECOUNTRY
  			  && curRest.time_begin_local.compareTo(ToolCalendar.time_mobilitypack_local)>0;
    }
	
    
    public final boolean CheckSplit(int curridx, int nextidx){
    	InfoRestCandidate cc = (InfoRestCandidate) listRestCandidate.get(curridx);
    	InfoRestCandidate nn = (InfoRestCandidate) listRestCandidate.get(nextidx);
    	InfoRestCandidate rst = null;

		// True when a candidate strictly between the two indices lies wholly in the gap from cc's
		// end to nn's begin; adjacent indices give false.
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
    
    public final boolean CheckSplitEnd(int curridx){
    	InfoRestCandidate cc = null;
    	InfoRestCandidate rst = null;
    	boolean cc_end_utc;

    	cc = (InfoRestCandidate) listRestCandidate.get(curridx);      
		int l = listRestCandidate.size();

		for(int idx=curridx+1; idx<l; idx++){
	    	rst = (InfoRestCandidate) listRestCandidate.get(idx);
	    	
	    	// A later candidate counts only if it begins after cc ends and its last event is not
	    	// the final driver event.
	    	cc_end_utc = rst.time_begin_utc.compareTo(cc.time_end_utc)>0;

	    	if(cc_end_utc && rst.drivereventinfo_last.idx < listInfoDriverEvent.size()-1){
	    	    return true;
			}
    	}
		return false;
    }
    
    public final boolean CheckStaff(int activity_idx_interval_begin, int activity_idx_interval_end){
    	boolean staff=false;

        int driving_time=0;

        // Events at both interval ends are excluded. A crew statement after more than 1h (3600 s)
        // of driving gives false; driving is added after that check, so the current event's own
        // driving is not counted.
        for(int idx=activity_idx_interval_begin+1; idx<activity_idx_interval_end; idx++){
        	InfoDriverEvent scanner_drivereventinfo = (InfoDriverEvent) listInfoDriverEvent.get(idx);
            if(staff==false && scanner_drivereventinfo.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet)){
                if(driving_time>3600){
                    return false;
                }
            	staff=true;
            }
            if(scanner_drivereventinfo.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef)){
                driving_time = driving_time + scanner_drivereventinfo.dt;
            }
            // Once crew, any solo driving, work or availability longer than 300 s gives false.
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
        // False when no crew statement was found.
        return staff;
    }

}
