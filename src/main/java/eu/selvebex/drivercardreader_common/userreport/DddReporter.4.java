package eu.selvebex.drivercardreader_common.userreport;

import eu.selvebex.drivercardreader_common.CARD;
import eu.selvebex.drivercardreader_common.Database;
import eu.selvebex.drivercardreader_common.Datasets;
import eu.selvebex.drivercardreader_common.GLOBALOBJECTS;
import eu.selvebex.drivercardreader_common.SelvebexToolProgressBar;
import eu.selvebex.drivercardreader_common.ToolCalendar;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Builds one driver's rest chain, fines and planning figures from the event lists filled before
 * ProcessMain. Results stay in the public fields. The lists are appended to and not cleared here.
 */
public class DddReporter {
    public SelvebexToolProgressBar pbl;
    public boolean doXml;
    public byte BASECOUNTRY;
    public boolean ITALY;
    public enum flgOnlyDailySeparation {TRUE, FALSE}
    public flgOnlyDailySeparation OnlyDailySeparation;
    public enum flgDoPlanning {TRUE, FALSE}
    public flgDoPlanning doPlanning;
    public boolean AVAILABILITYISBREAK;
    public boolean SHORTBREAKISNOTWORK;
    public boolean DAILYWORKINGLIMITBYNIGHTWORK;
    public final ArrayList listInfoDriverActivity;
    public final ArrayList listInfoDriverEvent = new ArrayList(0);
    public final ArrayList listInfoDriverEventRAW = new ArrayList(0);
    public final ArrayList listInfoDriverEventREST = new ArrayList(0);
    public final ArrayList listRestCandidate = new ArrayList(0);
    public final ArrayList listInfoRestOpt = new ArrayList(0);
    public final ArrayList listInfoRestBest = new ArrayList(0);
    public final ArrayList listInfoRest = new ArrayList(0);
    public final ArrayList listInfoFine = new ArrayList(0);
    public final ArrayList listInfoPlace;
    public final ArrayList listInfoHoliday;
    public final Calendar time_read_utc;
    /**
     * Week arrays are indexed by week number, and every week number met must stay under 1000.
     */
    public final int [] week_driving = new int[1000];
    public final int [] week2_driving = new int[1000];
    /**
     * These are read by the planning step for the current week and the three before it.
     */
    public final int [] num_weekly_normal = new int[1000];
    public final int [] num_weekly_reduced = new int[1000];
    public int FIRST_WEEK;
    public int LAST_WEEK;
    public int CURBRANCHCOUNTER;
    public int SUMFINEVALUE;
    public int SUMCOMPENSATION;
    public int SUMCOMPENSATED;

    public int planning_week = 0;
    public int planning_drivingtime_daily = 0;
    public int planning_drivingtime_one_week = 0;
    public int planning_drivingtime_two_week = 0;
    public int planning_number_reduced_dailyrest = 0;
    public int planning_number_extended_dailydriving = 0;
    public Calendar planning_last_dailyrest_end_local = null;
    public Calendar planning_last_weeklyrest_end_local = null;
    public Calendar planning_time_local;
    public boolean planning_maybe_international = false;
    public boolean planning_is_international = false;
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
    public boolean planning_is_in_basecountry;
    public Calendar planning_time_last_basecountry;
    public boolean planning_isnight = false;
    public int planning_num_avg_in_month = 4;
    public int planning_num_avg_in_week = 17;
    public int planning_workingtime_daily = 0;
    public int planning_workingtime_weekly = 0;
    public int planning_workingtime_sum_fourmonth = 0;
    public int planning_workingtime_avg_fourmonth = 0;


    /**
     * Returns -1000 with no activities, -2000 when no events remain, and 0 otherwise. With
     * OnlyDailySeparation TRUE it stops after listInfoRestOpt is built. Each step relies on the
     * event indexes set by the step before.
     */
    public int ProcessMain(SelvebexToolProgressBar pbl, flgOnlyDailySeparation separation, flgDoPlanning doPlanning, boolean doXml) {
        this.pbl = pbl;
        this.doPlanning = doPlanning;
        this.doXml = doXml;
        OnlyDailySeparation = separation;
        if (listInfoDriverActivity.size()==0) return -1000;
        BASECOUNTRY = Datasets.getBaseCountry();
        ITALY = BASECOUNTRY == CARD.CountryCodeItaly;
        AVAILABILITYISBREAK = Datasets.getAvailabilityIsBreak();
        SHORTBREAKISNOTWORK = Datasets.getShortBreakIsNotWork();
        DAILYWORKINGLIMITBYNIGHTWORK = Datasets.getDailyWorkingLimitByNightWork();

        // The later in-vehicle rest check reads listInfoDriverEventRAW.
        FilterDriverActivitiesRAW();
        FilterDriverActivities();
        if (listInfoDriverEvent.size()==0) return -2000;

        // A stretch of 9h or more is relabelled to rest with a Mode_Incorrect_Use fine: working or
        // availability under Egyedul or KeziAdatbevitel, and working under Szemelyzet. Exactly
        // 9h00 counts; 8h59 does not. modified_to_rest marks the event for packing.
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
            // Ismeretlen always becomes rest. It raises Missing_ManualEntry only when longer than
            // 5 min and not among the last two events.
            if (dei_err_activity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen)) {
                dei_err_activity.activity_type = InfoDriverActivity.ActivityType.Rest;
                dei_err_activity.modified_to_rest = true;
                if (idx_err_activity < listInfoDriverEvent.size() - 2 && dei_err_activity.dt > 5 * 60) {
                    listInfoFine.add(new InfoFine(InfoFine.Type.Missing_ManualEntry, InfoFine.Level.MI, dei_err_activity.time_begin_local, dei_err_activity.time_end_local, 0, ""));
                }
            }
        }

        ArrayList newListDriverEvent = new ArrayList(0);
        for (int idx_pack_event=0; idx_pack_event < listInfoDriverEvent.size()-1; idx_pack_event++)
        {
            InfoDriverEvent di0 = (InfoDriverEvent) listInfoDriverEvent.get(idx_pack_event);
            InfoDriverEvent di1 = (InfoDriverEvent) listInfoDriverEvent.get(idx_pack_event+1);
            boolean doPack = false;
            // Two adjacent rests merge when at least one was relabelled, unless the first is
            // recorded and the second is Inserted(). A merged pair is consumed whole, so three
            // relabelled rests in a row give two events, not one. The merged event keeps the
            // statement of the part that was not relabelled, preferring the first.
            if (di0.activity_type.equals(InfoDriverActivity.ActivityType.Rest) && di1.activity_type.equals(InfoDriverActivity.ActivityType.Rest)
                    && (di0.modified_to_rest || di1.modified_to_rest)
                    && (di0.Inserted() || !di1.Inserted())
                    ) doPack = true;
            if (doPack)
            {
                // New events are numbered by their position in the new list. After the swap, idx
                // equals the list index, which the later code relies on when it indexes
                // listInfoDriverEvent with idx values.
                newListDriverEvent.add(new InfoDriverEvent(newListDriverEvent.size(), di0.time_begin_utc, di1.time_end_utc,
                        di0.activity_type, (!di0.modified_to_rest?di0.activity_statement:di1.activity_statement), (di0.ferry || di1.ferry), true));
                idx_pack_event++;
            }
            else
                newListDriverEvent.add(new InfoDriverEvent(newListDriverEvent.size(), di0.time_begin_utc, di0.time_end_utc,
                        di0.activity_type, di0.activity_statement, di0.ferry, di0.modified_to_rest));
        }
        // The loop reads pairs and stops one short, so the last event is appended here.
        InfoDriverEvent di_last = (InfoDriverEvent) listInfoDriverEvent.get(listInfoDriverEvent.size() - 1);
        newListDriverEvent.add(new InfoDriverEvent(newListDriverEvent.size(), di_last.time_begin_utc, di_last.time_end_utc,
                di_last.activity_type, di_last.activity_statement, di_last.ferry, di_last.modified_to_rest));

        // The list field is final, so it is refilled in place.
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

        // A single rest becomes one candidate of the highest threshold it reaches. Example: 10h
        // gives HOUR9. Rests under 3h give no candidate.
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
            // A ferry rest also forms group candidates with one or two neighbours in the rest
            // list. The gaps between the members may total at most 1h, and dt sums only the rest
            // time. Example: 5h of rest, a 40 min gap and a 6h ferry rest give 11h, so HOUR11.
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
                        // A group can be HOUR24 only when it ends after
                        // ToolCalendar.time_mobilitypack_local. Groups never get HOUR45, HOUR20 or
                        // HOUR7. The same group can be added again from another ferry member.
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
        // The code below takes entry 0 as the start of the chain and the last two entries as the
        // latest, so it depends on the order this comparator gives.
        listRestCandidate.sort(new InfoRestCandidateComparator());
        if (listRestCandidate.size()>=2) {
            InfoRestCandidate ri1 = (InfoRestCandidate)listRestCandidate.get(listRestCandidate.size()-2);
            InfoRestCandidate ri2 = (InfoRestCandidate)listRestCandidate.get(listRestCandidate.size()-1);
            // The last candidate is reduced to HOUR3 when it is HOUR7, ends before the read time,
            // and the one before it ended at most 15h before the read time. It then holds only its
            // first event, and as HOUR3 it cannot close a day. Example: the previous one ended at
            // 20:00 and the read is at 10:00, which is 14h.
            if (ri2.type.equals(InfoRestCandidate.Type.HOUR7) && ToolCalendar.IntervalLength(ri1.time_end_utc, time_read_utc)<=15*3600 && ri2.time_end_utc.compareTo(time_read_utc)<0) {
                listRestCandidate.remove(ri2);
                listRestCandidate.add(new InfoRestCandidate(ri2.drivereventinfo[0], InfoRestCandidate.Type.HOUR3));
            }
        }

        // maxtime ends up as the earliest place time minus 2h. Candidates that begin before it
        // keep country 0 and region 0.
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
            if (maxtime!=null && maxtime.compareTo(ri.time_begin_utc)<=0) {
                // The country is taken from the first place in list order at or after the rest
                // start minus 1h, or from the last place if none qualifies. Example: a rest at
                // 10:00 with places at 06:00 and 09:30 takes 09:30.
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

        // The first candidate after sorting seeds the chain as a weekly normal rest with 11h
        // required.
        InfoRestCandidate clast = (InfoRestCandidate) listRestCandidate.get(0);
        listInfoRestOpt.add(new InfoRest(0, InfoRest.Type.WeeklyNormal, InfoRest.Type.WeeklyNormal, InfoRest.Type.DailyNormal, InfoRest.Type.DailyNormal, clast.time_begin_utc, clast.time_end_utc, clast.time_begin_local, clast.time_end_local, clast.drivereventinfo_last.idx, clast.drivereventinfo_first.idx, clast.dt_rest, 11*3600, clast.country, clast.region));
        int idx_prev = 0;
        // Greedy daily chain: each pass picks the rest that ends the day after clast and appends
        // it to listInfoRestOpt. The next pass starts from the candidate just chosen.
        for (int ns = 1; ns < listRestCandidate.size(); ) {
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
            // Scanning goes on while the candidate start is inside either window or nothing has
            // been chosen yet. With no best held, the scan runs past both limits until some
            // candidate qualifies.
            for (int ne = ns; ne < listRestCandidate.size() && (!a_overlimit24 || !a_overlimit30 || a_best==null); ++ne) {
                InfoRestCandidate ci = (InfoRestCandidate) listRestCandidate.get(ne);
                Calendar ci_time1 = (Calendar) ci.time_begin_utc.clone();
                Calendar ci_time2 = (Calendar) ci.time_end_utc.clone();
                // Candidates that start before clast ends overlap it and are skipped. HOUR3
                // candidates never close a day.
                if (ci_time1.compareTo(clast.time_end_utc)<0) { continue; }
                if (ci.type.equals(InfoRestCandidate.Type.HOUR3)) { continue; }
                if (ci_time1.compareTo(a_limit24)>0) a_overlimit24 = true;
                if (ci_time1.compareTo(a_limit30)>0) a_overlimit30 = true;
                // Past its window a candidate can still become the first best, but it never
                // replaces one. okA uses the 24h window for reduced, normal and split; okB uses
                // the 30h window for staff.
                boolean okA = !a_overlimit24 || a_best==null;
                boolean okB = !a_overlimit30 || a_best==null;
                int sumFatigueA = 0;
                int sumFatigueB = 0;
                // The fatigue sums are the candidate's span cut off at the window limit. For
                // example, clast ends Mon 20:00, so limit24 is Tue 20:00 and limit30 is Wed 02:00.
                // A candidate from Tue 12:00 to 23:00 then gives 8h for A and 11h for B.
                if (ci.drivereventinfo.length>0) {
                    InfoDriverEvent p1 = ci.drivereventinfo[0];
                    InfoDriverEvent p2 = ci.drivereventinfo[ci.drivereventinfo.length-1];
                    sumFatigueA = ToolCalendar.IntervalOverlapLength(p1.time_begin_utc, p2.time_end_utc, ci_time1, ToolCalendar.Min(ci_time2, a_limit24));
                    sumFatigueB = ToolCalendar.IntervalOverlapLength(p1.time_begin_utc, p2.time_end_utc, ci_time1, ToolCalendar.Min(ci_time2, a_limit30));
                }

                // Four types are tried on the same candidate, in this order: reduced, normal,
                // split, staff. A type takes over when its fine level is lower, or on an equal
                // level when the candidate ends later, or on an equal end when dt_rest is not
                // shorter. So on a full tie the type tried later wins, and one candidate can move
                // from reduced to normal to split.
                int ci_dt_rest = ci.dt_rest;
                InfoFine.Type a_fineType_Daily_Reduced = InfoFine.Type.Rest_DailyReduced_Fine;
                InfoFine.Level a_fineLevel_Daily_Reduced = InfoFine.CalcFineLevel(a_fineType_Daily_Reduced, sumFatigueA);
                boolean change_a_flg_modify = false;
                if (a_best == null) change_a_flg_modify = true;
                if (!change_a_flg_modify && a_best != null && okA && a_fineLevel_Daily_Reduced.compareTo(a_best_fine.level) < 0)
                    change_a_flg_modify = true;
                if (!change_a_flg_modify && a_best != null && okA && a_fineLevel_Daily_Reduced.compareTo(a_best_fine.level) == 0 && ci.time_end_utc.compareTo(a_best.time_end_utc) > 0)
                    change_a_flg_modify = true;
                if ((!change_a_flg_modify && a_best != null && okA && a_fineLevel_Daily_Reduced.compareTo(a_best_fine.level) == 0 && ci.time_end_utc.compareTo(a_best.time_end_utc) == 0 && ci.dt_rest >= a_best.dt_rest) || change_a_flg_modify) {
                    // A ferry candidate is taken as reduced only when it starts at or after
                    // ToolCalendar.time_mobilitypack_local and dt_rest lies in [24h, 45h).
                    if (!ci.ferry || (ci.time_begin_local.compareTo(ToolCalendar.time_mobilitypack_local) >= 0 && ci_dt_rest >= 24 * 3600 && ci_dt_rest < 45 * 3600)) {
                        a_best = ci;
                        max_ns = ne;
                        a_best_fine = new InfoFine(a_fineType_Daily_Reduced, a_fineLevel_Daily_Reduced, ci.time_begin_local, ci.time_end_local, ci_dt_rest, sumFatigueA, "");
                        a_best_typeAsDailyRaw = InfoRest.Type.DailyReduced;
                        a_best_typeAsDailyUse = InfoRest.Type.DailyReduced;
                        a_best_dt_compensation_required = sumFatigueA;
                    }
                }
                // Normal is tried only for at least 11h of rest, or for a ferry candidate.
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

                // Split is judged from the index of the previously chosen candidate to this one.
                // It needs at least 9h of rest, or ferry.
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
                // Staff is judged between clast's last event and the candidate's first event,
                // against the wider 30h window.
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
            // With no candidate after clast the chain ends. Any later candidates stay unused.
            if (a_best == null) break;
            // Candidates scanned before max_ns but not chosen are never considered again.
            ns = max_ns+1;
            // The candidate position max_ns is stored. The weekly types stay None for the weekly
            // step to fill.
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

        ArrayList dividing_points = Separation();

        if (pbl!=null) pbl.setPercent(0);
        if (pbl!=null) pbl.setShowPercent(true);
        // Without planning, 7 days are subtracted from the last rest's dt_rest before the tests
        // below.
        int planning_time_delay = ((InfoRest)listInfoRestOpt.get(listInfoRestOpt.size()-1)).dt_rest;
        if (doPlanning.equals(flgDoPlanning.FALSE)) planning_time_delay -= 7*24*3600;
        // When under 24h, the latest earlier rest of at least 24h is marked; when under 45h, the
        // latest of at least 45h is marked as well. Both marks can land on the same rest.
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
        // Consecutive segments share their boundary rest. So the chain's first rest is added here,
        // and each segment adds only the rests after its own first.
        listInfoRest.add(listInfoRestOpt.get(0));
        CURBRANCHCOUNTER = 0;
        for (int idx_header=0; idx_header+1<dividing_points.size(); idx_header++)
        {
            int index_begin = (int)dividing_points.get(idx_header);
            int index_end = (int)dividing_points.get(idx_header+1);

            // These are reset for every segment so values from the previous segment do not carry
            // over.
            SUMFINEVALUE = Integer.MAX_VALUE;
            SUMCOMPENSATION = Integer.MAX_VALUE;
            SUMCOMPENSATED = Integer.MAX_VALUE;

            ArrayList listInfoRestOfWeek = new ArrayList(0);
            for (int i=index_begin; i<=index_end; i++)
                listInfoRestOfWeek.add(listInfoRestOpt.get(i));
            InfoRest ri = (InfoRest) listInfoRestOfWeek.get(0);
            // A segment start is always used as weekly normal. Its raw type follows its length:
            // 45h or more is normal, less is reduced.
            ri.typeAsWeeklyRaw = (ri.dt_rest>=45*3600?InfoRest.Type.WeeklyNormal:InfoRest.Type.WeeklyReduced);
            ri.typeAsWeeklyUse = InfoRest.Type.WeeklyNormal;
            listInfoRestBest.clear();
            InitOptimalisation(listInfoRestOfWeek);
            Optimalisation(listInfoRestOfWeek, 0, false);

            for (int idx_compensation=1; idx_compensation<listInfoRestBest.size(); idx_compensation++)
                listInfoRest.add(listInfoRestBest.get(idx_compensation));
        }

        if (pbl!=null) pbl.setPercent(0);
        if (pbl!=null) pbl.setShowPercent(false);

        // Dividing point indexes are used directly in listInfoRest, which holds only while every
        // segment added one entry per rest it covers. Inner boundaries get TooFew; the first and
        // last points are left as they are.
        for (int idx_header=1; idx_header+1<dividing_points.size(); idx_header++) {
            InfoRest ii = (InfoRest) listInfoRest.get((int) dividing_points.get(idx_header));
            ii.typeAsWeeklyRaw = (ii.dt_rest >= 45 * 3600 ? InfoRest.Type.WeeklyNormal : InfoRest.Type.WeeklyReduced);
            ii.typeAsWeeklyUse = InfoRest.Type.WeeklyNormal;
            ii.reasonWeeklyNormal = InfoRest.Reason.TooFew;
        }

        Classification(listInfoRest, true);

        if (pbl!=null) pbl.setPercent(100);

        // FIRST_WEEK comes from the first event of the chain's first rest, LAST_WEEK from the end
        // of the last event.
        int idx_first_event = ((InfoRest)listInfoRest.get(0)).idx_begin;
        int idx_last_event = listInfoDriverEvent.size()-1;
        FIRST_WEEK = ((InfoDriverEvent)listInfoDriverEvent.get(idx_first_event)).week_of_time_begin_local;
        LAST_WEEK = ((InfoDriverEvent)listInfoDriverEvent.get(idx_last_event)).week_of_time_end_local;

        for (Iterator it=listInfoDriverEvent.iterator(); it.hasNext();)
        {
            InfoDriverEvent info = (InfoDriverEvent)it.next();
            int idx_start = info.week_of_time_begin_local;
            int idx_end = info.week_of_time_end_local;
            // Only DrivingDef under Egyedul or Szemelyzet counts. It is split at week boundaries:
            // driving Sun 23:00 to Mon 01:00 gives 1h to each week.
            if (!info.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef)
                    || !(info.activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul) || info.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet))
            ) continue;
            for (int i=idx_start; i<=idx_end; i++)
                week_driving[i] += ToolCalendar.IntervalOverlapLength(ToolCalendar.getWeekTimeBaseLocal(i), ToolCalendar.getWeekTimeBaseLocal(i+1), info.time_begin_local, info.time_end_local);
        }
        for (int idx_week=FIRST_WEEK; idx_week<=LAST_WEEK; idx_week++)
        {
            int one_week_sumdriving = week_driving[idx_week];
            // More than 56h raises a fine. It is tagged overdrive when at most 58h in a week
            // starting after ToolCalendar.time_mobilitypack_local; 57h is such a case.
            if (one_week_sumdriving>56*3600) {
                String etc = "";
                if (one_week_sumdriving<=58*3600 && ToolCalendar.getWeekTimeBaseLocal(idx_week).compareTo(ToolCalendar.time_mobilitypack_local)>0) {
                    etc = "overdrive";
                }
                listInfoFine.add(new InfoFine(InfoFine.Type.WeekDriving_one, ToolCalendar.getWeekTimeBaseLocal(idx_week), ToolCalendar.getWeekTimeBaseLocal(idx_week+1), one_week_sumdriving, etc));
            }
        }
        for (int idx_week=FIRST_WEEK; idx_week<=LAST_WEEK-1; idx_week++) {
            int one_week_sumdriving = week_driving[idx_week];
            int two_week_sumdriving = one_week_sumdriving+week_driving[idx_week+1];
            // More than 90h over two weeks raises a fine, e.g. 50h + 41h. The sum is stored under
            // the later week.
            if (two_week_sumdriving>90*3600) {
                listInfoFine.add(new InfoFine(InfoFine.Type.WeekDriving_two, ToolCalendar.getWeekTimeBaseLocal(idx_week), ToolCalendar.getWeekTimeBaseLocal(idx_week+2), two_week_sumdriving, ""));
            }
            week2_driving[idx_week+1] = two_week_sumdriving;
        }

        // continuous_break sums the driving since the last qualifying break. continuous_driving
        // sums the current uninterrupted run of break time.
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
            // isWorking is true for break-like events: rest, and availability under Szemelyzet or
            // when AVAILABILITYISBREAK is set. isNextBreak applies the same test to the following
            // event.
            boolean isWorking = (info.activity_type.equals(InfoDriverActivity.ActivityType.Rest) || (info.activity_type.equals(InfoDriverActivity.ActivityType.Availability) &&
                    (info.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet) || AVAILABILITYISBREAK)
            ));
            boolean isNextBreak = (next_info!=null && (next_info.activity_type.equals(InfoDriverActivity.ActivityType.Rest) || (next_info.activity_type.equals(InfoDriverActivity.ActivityType.Availability) &&
                    (next_info.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet) || AVAILABILITYISBREAK)
            )));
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
                // A break run is judged only at its end, when the next event is not break-like.
                if (!isNextBreak)
                {
                    // A break qualifies at 45 min in one run, or at 30 min when an earlier run of
                    // at least 15 min set continuous_priority. Example: 15 min, then more driving,
                    // then 30 min resets the driving sum.
                    if (continuous_driving>=45*60 || (continuous_driving>=30*60 && continuous_priority))
                    {
                        // The test is strictly more than 4.5h, so exactly 4h30 of driving raises
                        // no fine.
                        if (continuous_break>4.5*3600)
                            listInfoFine.add(new InfoFine(InfoFine.Type.ContinuousDriving, continuous_break_event_last.time_begin_local, continuous_break_event_next.time_end_local, continuous_break, ""));
                        continuous_break = 0;
                        continuous_priority = false;
                    }
                    if (continuous_driving>=15*60 && continuous_break>0)
                        continuous_priority = true;
                }
                continue;
            }
            // Working or DrivingOut ends a break run but keeps the driving sum.
            continuous_driving = 0;
        }
        // Driving still open after the last event is judged here.
        if (continuous_break>4.5*3600)
            listInfoFine.add(new InfoFine(InfoFine.Type.ContinuousDriving, continuous_break_event_last.time_begin_local, continuous_break_event_next.time_end_local, continuous_break, ""));


        int sum_week_driving[] = new int[1000];
        // A day is the set of events strictly between two consecutive chosen rests.
        for (int idx_rest_first=1; idx_rest_first<listInfoRest.size(); idx_rest_first++)
        {
            InfoRest rest_first = (InfoRest) listInfoRest.get(idx_rest_first-1);
            InfoRest rest_last = (InfoRest) listInfoRest.get(idx_rest_first);
            int activity_idx_first = rest_first.idx_end + 1;
            int activity_idx_last = rest_last.idx_begin - 1;
            int rest_week_first = ToolCalendar.getWeekLocal(rest_first.time_end_local);
            int rest_week_last = ToolCalendar.getWeekLocal(rest_last.time_begin_local);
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
                // mdaily_extended is set when any break-like event inside the day lasts more than
                // 4.5h.
                if ((info.activity_type.equals(InfoDriverActivity.ActivityType.Rest)
                        || (info.activity_type.equals(InfoDriverActivity.ActivityType.Availability)
                        && (info.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet) || AVAILABILITYISBREAK))
                ) && info.dt>4.5*3600)
                    mdaily_extended = true;
            }
            // A day over 9h is counted in the week where its running driving first exceeds 9h.
            // Example: 3h in week 10 and 7h in week 11 goes to week 11. At most three weeks are
            // checked.
            if (mday_driving>9*3600) {
                if (num_week>0 && mweek_driving[0]>9*3600) {}
                else if (num_week>1 && mweek_driving[0]+mweek_driving[1]>9*3600) { rest_week_first += 1; }
                else if (num_week>2 && mweek_driving[0]+mweek_driving[1]+mweek_driving[2]>9*3600) { rest_week_first += 2; }
                // The count includes the current day, so the third such day of a week sees 3.
                sum_week_driving[rest_week_first]++;
                // Over 10h gives DayDriving_10 for the first two counted days of the week and
                // DayDriving_9 after that. Between 9h and 10h, a fine is added only from the third
                // counted day.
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

        // Weeks outside FIRST_WEEK..LAST_WEEK count as exactly 48h in the rolling average.
        int sum_week_holiday[] = new int[1000];
        for (int i=0; i<1000; i++) {
            if (i<FIRST_WEEK || i>LAST_WEEK) sum_week_holiday[i] = 48*3600;
        }
        for (int i=idx_first_event; i<=idx_last_event; i++)
        {
            InfoDriverEvent event = (InfoDriverEvent) listInfoDriverEvent.get(i);
            for (int w = event.week_of_time_begin_local; w <= event.week_of_time_end_local; w++) {
                int sum = ToolCalendar.IntervalOverlapLength(event.time_begin_local, event.time_end_local, ToolCalendar.getWeekTimeBaseLocal(w), ToolCalendar.getWeekTimeBaseLocal(w+1));
                // Weekly working time counts DrivingDef, DrivingOut, Working, and rests under 15
                // min unless SHORTBREAKISNOTWORK is set. Availability is not counted.
                if (event.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef))     { sum_week_holiday[w] += sum; }
                if (event.activity_type.equals(InfoDriverActivity.ActivityType.DrivingOut))     { sum_week_holiday[w] += sum; }
                if (event.activity_type.equals(InfoDriverActivity.ActivityType.Working))        { sum_week_holiday[w] += sum; }
                if (event.activity_type.equals(InfoDriverActivity.ActivityType.Rest) && event.dt<15*60 && !SHORTBREAKISNOTWORK)                { sum_week_holiday[w] += sum; }
            }
        }
        // Each holiday adds the configured hours to the week that holds its UTC time.
        int work_plus_holiday = Datasets.getHolidayHours()*3600;
        if (listInfoHoliday!=null) for (Iterator it=listInfoHoliday.iterator(); it.hasNext();)
        {
            Database.InfoHOLIDAY info = (Database.InfoHOLIDAY)it.next();
            int idx_week_info = ToolCalendar.getWeekUtc(info.time);
            sum_week_holiday[idx_week_info] += work_plus_holiday;
        }

        // The window length L follows the setting plus one: 1→4, 2→9, 3→13, 5→22, 6→26 weeks, and
        // any other value gives 17.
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
        for (int i=FIRST_WEEK; i<=LAST_WEEK; i++) {
            int mevent_sum_value = sum_week_holiday[i];
            // A week is averaged only when its window does not reach below week 0. Integer
            // division truncates.
            if (i-(L-1)>=0) {
                int mavg_sum = 0;
                for (int l=i-(L-1); l<=i; l++) mavg_sum += sum_week_holiday[l];
                int mavg = mavg_sum/L;
                // WeekWorking_48 applies only when the L-week average exceeds 48h and the whole
                // window lies inside the data. Otherwise the week's own total is checked as
                // WeekWorking_60.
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

        // Night hours come from the settings. For Italy, a nonzero begin becomes hour 0 and a
        // nonzero end becomes hour 7.
        int holiday_local_begin = Datasets.getNightPeriodBegin();
        int holiday_local_end = Datasets.getNightPeriodEnd();
        if (ITALY && holiday_local_begin!=0) holiday_local_begin = 0;
        if (ITALY && holiday_local_end!=0) holiday_local_end = 7;
        planning_isnight = false;
        planning_workingtime_daily = 0;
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
                // The night window used is the night of the start day if the period overlaps it,
                // else the next night. If neither overlaps, the window has zero length.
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
                for (int idx_night_activity=idx_event_first; idx_night_activity<listInfoDriverEvent.size(); idx_night_activity++)
                {
                    InfoDriverEvent ii = (InfoDriverEvent) listInfoDriverEvent.get(idx_night_activity);
                    if (ii.time_begin_local.compareTo(work_time_end_local)>0) break;
                    switch (ii.activity_type)
                    {
                        case Working:
                        case DrivingOut:
                        case DrivingDef:
                            // sum__night_activity_sum totals all working time in the period.
                            // sum_night_activity_sum holds night work since the last counted
                            // break, and sum_night_max keeps its largest value.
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
                                // A rest of 15 min or more, or a short rest when
                                // SHORTBREAKISNOTWORK is set, restarts the night run.
                                sum_night_activity_sum = 0;
                            }
                            break;
                    }
                }
                // For Italy, a period is a night period only with a run of at least 4h of night
                // work.
                if (ITALY) flgIsNight = sum_night_max>=4*3600;
                // The fine needs a non-empty night window and DAILYWORKINGLIMITBYNIGHTWORK off.
                if (holiday_local_begin!=holiday_local_end && !DAILYWORKINGLIMITBYNIGHTWORK && flgIsNight)
                {
                    InfoFine.Level icf = InfoFine.CalcFineLevel(InfoFine.Type.Working_IsNight_10, sum__night_activity_sum);
                    if (!icf.equals(InfoFine.Level.None)) listInfoFine.add(new InfoFine(InfoFine.Type.Working_IsNight_10, icf, ToolCalendar.ConvertToLocal(work_time_begin), ToolCalendar.ConvertToLocal(work_time_end), sum__night_activity_sum, ""));
                }
                // The open last period feeds the planning figures.
                if (mflgLast) {
                    planning_isnight = flgIsNight;
                    planning_workingtime_daily = sum__night_activity_sum;
                }
            }
        }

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
                                // A rest of 15 min or more is a break. A shorter rest counts as
                                // work unless SHORTBREAKISNOTWORK is set. Short availability
                                // counts as neither.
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
                            // Breaks count in whole 15 min units: 40 min adds 1800 s.
                            sum_break_ext += 900*(ei_activity_work_min.dt/900);
                            if (sum_working_at_one_day>sum_continuous_working) {
                                sum_continuous_working = sum_working_at_one_day;
                                mtime_begin = time_continuous_work_begin;
                                mtime_end = ei_activity_work_min.time_begin_local;
                            }
                            sum_working_at_one_day = 0;
                        }
                    }
                    if (sum_working_at_one_day>sum_continuous_working) {
                        sum_continuous_working = sum_working_at_one_day;
                        mtime_begin = time_continuous_work_begin;
                        mtime_end = ei.time_end_local;
                    }
                    // the longest uninterrupted stretch is only reported when no break fine was raised
                    boolean flgFineAdded = false;
                    // More than 9h of work is checked as ContinuousWorking_9, more than 6h as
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
                    int sum_working_at_one_day_total = 0;
                    for (int idx_activity = idx_event_first; idx_activity <= idx_event_last; idx_activity++) {
                        InfoDriverEvent ei_activity_work_min = (InfoDriverEvent) listInfoDriverEvent.get(idx_activity);
                        switch (ei_activity_work_min.activity_type) {
                            case Rest:
                                // In the Italian daily total, short rests count whatever the
                                // setting is.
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
                        // The required break is 30 min up to 9h of work and 45 min above. Example:
                        // 10h gives 2700 s.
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
                            // A stretch of more than 6h is judged on the breaks collected so far
                            // and then restarted.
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
                            // Enough collected break also restarts the stretch without a fine.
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

        for (int idx_ferry = 0; idx_ferry < listInfoRest.size(); idx_ferry++) {
            InfoRest info = (InfoRest) listInfoRest.get(idx_ferry);
            // Weekly-used rests of at least 45h starting after
            // ToolCalendar.time_mobilitypack_local are checked.
            if (info.time_begin_local.compareTo(ToolCalendar.time_mobilitypack_local)>0 && info.dt>=45*3600)
            {
                if (info.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal) || info.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced))
                {
                    int asum = 0;
                    // Only raw events that are not Inserted() are summed over the rest span.
                    for (int idx_raw = 0; idx_raw < listInfoDriverEventRAW.size(); idx_raw++) {
                        InfoDriverEventRAW ei = (InfoDriverEventRAW) listInfoDriverEventRAW.get(idx_raw);
                        if (!ei.Inserted()) {
                            asum += ToolCalendar.IntervalOverlapLength(info.time_begin_utc, info.time_end_utc, ei.time_begin_utc, ei.time_end_utc);
                        }
                    }

                    // A fine needs under 40h summed and a rest end before the read time. Without
                    // planning, the last rest counts only if dt_rest minus 7 days is still at
                    // least 45h.
                    if (asum<40*3600 && (!doPlanning.equals(flgDoPlanning.FALSE) || idx_ferry != listInfoRest.size()-1 || info.dt_rest-7*24*3600 >= 45*3600)
                            && info.time_end_utc.compareTo(time_read_utc)<0)
                        listInfoFine.add(new InfoFine(InfoFine.Type.Rest45InVehicle, InfoFine.Level.VSI, info.time_begin_local, info.time_end_local, info.dt_rest, ""));
                }
            }
        }

        Border border = new Border();
        for (int idx_human = 0; idx_human+1 < listInfoRest.size(); idx_human++)
        {
            InfoRest rii = (InfoRest)listInfoRest.get(idx_human);
            InfoRest rij = (InfoRest)listInfoRest.get(idx_human+1);
            Calendar dt1 = (Calendar)rii.time_end_utc.clone();
            Calendar dt2 = (Calendar)rij.time_begin_utc.clone();
            dt1.add(Calendar.HOUR_OF_DAY, -1);
            dt2.add(Calendar.HOUR_OF_DAY, +1);
            // Only periods after ToolCalendar.time_fineborder_utc are checked. The window runs
            // from 1h before a rest ends to 1h after the next rest begins.
            if (dt1.compareTo(ToolCalendar.time_fineborder_utc)<=0) continue;
            for (int idx_place = 0; idx_place + 1 < listInfoPlace.size(); idx_place++)
            {
                InfoPlace ii1 = (InfoPlace)listInfoPlace.get(idx_place);
                InfoPlace ii2 = (InfoPlace)listInfoPlace.get(idx_place+1);
                // Both places of a consecutive pair must lie inside the window.
                if (!(ii1.time.compareTo(dt1)>=0 && ii2.time.compareTo(dt2)<=0)) continue;

                if (!border.CheckCommenBorder(ii1.country, ii2.country)
                        && (border.CheckUnderLaw(ii1.country) || border.CheckUnderLaw(ii2.country))
                )
                {
                    // The two country names are joined with a fixed separator as the fine text.
                    String boundary = CARD.CountryNameSys(ii1.country)+"|/???/|"+CARD.CountryNameSys(ii2.country);
                    listInfoFine.add(new InfoFine(InfoFine.Type.Missing_CountryCode_Border, InfoFine.Level.MI, rii.time_end_local, rij.time_begin_local, 0, boundary));
                }
            }
        }

        Calendar border_place_national =  null;
        // Only rests beginning at least 3h after the first place entry are checked.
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
                    // A place is expected from 3h before to 1h after the rest start, and from 1h
                    // before to 3h after the rest end.
                    if (ii.time.compareTo(dt1)>=0 && ii.time.compareTo(dt2)<=0) flgInsertFirst = true;
                    if (ii.time.compareTo(dt3)>=0 && ii.time.compareTo(dt4)<=0) flgInsertLast = true;
                }
                // A KeziAdatbevitel event right after the rest, or right before it for the start,
                // excuses a missing place.
                if (!flgInsertLast) {
                    if (rii.idx_end+1 < listInfoDriverEvent.size() &&
                            ((InfoDriverEvent) listInfoDriverEvent.get(rii.idx_end + 1)).activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel)
                    ) flgInsertLast = true;
                }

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
                    // Working is summed only up to the first driving of the period, and only that
                    // driving is checked. Availability under Szemelyzet ends the check without a
                    // fine.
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
                        // Rests of 15 min or more inside a period go into no sum, but they are
                        // included in dt_worktime.
                        if (di.dt<15*60) i_rest.sumBreak += di.dt;
                        break;
                    case Availability:
                        i_rest.sumAvailability += di.dt;
                        break;
                }
                i_rest.dt_worktime += di.dt;
            }
        }

        // Same break rule as the driving check above. continuousDriving keeps the longest driving
        // between qualifying breaks in each period.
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

        // staff and split on a rest describe the daily type of the next rest. The last rest is
        // judged on its open period.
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

        // A rest is shown as ferry when dt differs from dt_rest and it is not used as reduced
        // daily. Before ToolCalendar.time_mobilitypack_local this applies only without weekly use;
        // from then on it also applies to weekly reduced.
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

        for (int idx_rest=1; idx_rest <= listInfoRest.size() ; ++idx_rest)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest-1);
            // ignoredstaff is set when a period holds a Szemelyzet event but the next rest is not
            // staff.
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

        for (int idx_rest=1; idx_rest < listInfoRest.size(); idx_rest++)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest-1);

            int mevent_idx_begin = i_rest.idx_end + 1;
            InfoRest next_i_rest = (InfoRest) listInfoRest.get(idx_rest);
            int mevent_idx_end = next_i_rest.idx_begin-1;
            // Events are walked back from the end of the period until two rest events are seen. A
            // ferry event sets ignoredferry when the next rest is not ferry.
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
        for (int idx_rest=1; idx_rest <= listInfoRest.size() ; ++idx_rest)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest-1);

            int mevent_idx_begin = i_rest.idx_end + 1;
            int mevent_idx_end = (idx_rest<listInfoRest.size())?((InfoRest)listInfoRest.get(idx_rest)).idx_begin-1:listInfoDriverEvent.size()-1;
            int counter = 0;
            // Events are walked forward from the start the same way. This can overwrite the value
            // set by the loop above.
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

        planning_time_local = ToolCalendar.ConvertToLocal(time_read_utc);
        planning_week = ToolCalendar.getWeekLocal(planning_time_local);
        planning_drivingtime_one_week = week_driving[planning_week];
        // planning_week must be at least 3, since the three weeks before it are read.
        planning_drivingtime_two_week = week_driving[planning_week] + week_driving[planning_week-1];
        planning_num_weekly_normal_curr = num_weekly_normal[planning_week];
        planning_num_weekly_reduced_curr = num_weekly_reduced[planning_week];
        planning_num_weekly_normal_minus_1 = num_weekly_normal[planning_week-1];
        planning_num_weekly_reduced_minus_1 = num_weekly_reduced[planning_week-1];
        planning_num_weekly_normal_minus_2 = num_weekly_normal[planning_week-2];
        planning_num_weekly_reduced_minus_2 = num_weekly_reduced[planning_week-2];
        planning_num_weekly_normal_minus_3 = num_weekly_normal[planning_week-3];
        planning_num_weekly_reduced_minus_3 = num_weekly_reduced[planning_week-3];
        planning_number_extended_dailydriving = sum_week_driving[planning_week];
        // Walks back to the latest weekly rest, counting reduced daily rests followed by any
        // driving, working or availability.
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
        ArrayList listInfoRestCompensation = new ArrayList();
        for (int idx_rest=0; idx_rest<listInfoRest.size(); idx_rest++)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest);
            // Skipped are rests with nothing required, already compensated, or over the limit.
            if (i_rest.dt_compensation_required<=0 || i_rest.inforest_compensated!=null) continue;
            if (i_rest.compensation_overlimit) continue;
            // A rest is added once per PartWeeklyReduced part, so it can appear twice. After
            // sorting by earliest limit, the first three feed planning.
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
        listInfoRestCompensation.sort(new Comparator<InfoRest>() {
            @Override
            public int compare(InfoRest a, InfoRest b) {
                return a.time_compensation_limit.compareTo(b.time_compensation_limit);
            }
        });
        if (listInfoRestCompensation.size()>0) { planning_compensation_limit_1 = ((InfoRest)listInfoRestCompensation.get(0)).time_compensation_limit; planning_compensation_length_1 = ((InfoRest)listInfoRestCompensation.get(0)).dt_compensation_required; }
        if (listInfoRestCompensation.size()>1) { planning_compensation_limit_2 = ((InfoRest)listInfoRestCompensation.get(1)).time_compensation_limit; planning_compensation_length_2 = ((InfoRest)listInfoRestCompensation.get(1)).dt_compensation_required; }
        if (listInfoRestCompensation.size()>2) { planning_compensation_limit_3 = ((InfoRest)listInfoRestCompensation.get(2)).time_compensation_limit; planning_compensation_length_3 = ((InfoRest)listInfoRestCompensation.get(2)).dt_compensation_required; }
        // Only the latest reduced weekly rest before any normal weekly rest is looked at.
        for (int idx_rest=listInfoRest.size()-1; idx_rest>=0; --idx_rest)
        {
            InfoRest i_rest = (InfoRest) listInfoRest.get(idx_rest);
            if (i_rest.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced))
            {
                // maybe_international needs a known country, not the base country, without
                // becomes_international on the first part.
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
        int idx_rest_last_basecountry;
        // Finds the latest rest of at least 45h in the base country, then extends forward over
        // consecutive base-country rests.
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
        // The driver is in the base country only when that run reaches the last rest.
        planning_is_in_basecountry = planning_time_last_basecountry!=null && idx_rest_last_basecountry == listInfoRest.size();

        if (doXml) GLOBALOBJECTS.XML = ToXml();
        return(0);
    }
}
