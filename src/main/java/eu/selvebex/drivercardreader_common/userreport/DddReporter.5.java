package eu.selvebex.drivercardreader_common.userreport;
import eu.selvebex.drivercardreader_common.Database;
import eu.selvebex.drivercardreader_common.ToolCalendar;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds one download's input (activities, places, holidays, read time) and everything derived from
 * it: event lists, rest lists, fines, weekly driving totals and planning figures. ToXml writes out
 * both parts.
 */
public class DddReporter {

    public final ArrayList listInfoDriverActivity;
    public final ArrayList listInfoPlace;
    public final ArrayList listInfoHoliday;
    public final Calendar time_read_utc;

    public enum flgOnlyDailySeparation {TRUE, FALSE}
    public flgOnlyDailySeparation OnlyDailySeparation;

    public enum flgDoPlanning {TRUE, FALSE}
    public flgDoPlanning doPlanning;

    public int BRANCHCOUNTER;

    public boolean showLastInfoRest;

    // list of all events from download
    public final ArrayList listInfoDriverEvent = new ArrayList();

    public final ArrayList listInfoDriverEventRAW = new ArrayList();

    public final ArrayList listInfoDriverEventREST = new ArrayList();

    public final ArrayList listRestCandidate = new ArrayList();

    public final ArrayList listInfoRestOpt = new ArrayList<>();
    public final ArrayList listInfoRestBest = new ArrayList<>();

    public final ArrayList listInfoRest = new ArrayList<>();

    public final ArrayList listInfoFine = new ArrayList<>();

    public int FIRST_WEEK, LAST_WEEK;
    public final int[] week_driving = new int[1000];
    public final int[] week2_driving = new int[1000];

    public Calendar planning_time_local;
    public int planning_week = 0;

    public Calendar planning_last_event_local;

    public int planning_drivingtime_daily = 0;
    public int planning_drivingtime_one_week = 0;
    public int planning_drivingtime_two_week = 0;
    public int planning_number_reduced_dailyrest = 0;
    public int planning_number_extended_dailydriving = 0;
    public Calendar planning_last_dailyrest_end_local = null;
    public Calendar planning_last_weeklyrest_end_local = null;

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
    public boolean planning_isnight = false;
    public int planning_num_avg_in_month = 4;
    public int planning_num_avg_in_week = 17;
    public int planning_workingtime_daily = 0;
    public int planning_workingtime_weekly = 0;
    public int planning_workingtime_sum_fourmonth = 0;
    public int planning_workingtime_avg_fourmonth = 0;

    public boolean planning_is_in_basecountry;
    public Calendar planning_time_last_basecountry;

    /**
     * Cuts listInfoRestOpt into segments small enough to optimise one at a time. It then optimises
     * each segment with no branch limit and returns the cut indexes in ascending order.
     * listInfoRestOpt must hold at least one InfoRest, or the array writes below throw.
     */
    public final ArrayList Separation() {

        final int N = listInfoRestOpt.size();
        final boolean[] vals = new boolean[N];

        for (int i = 0; i < N; ++i)
            vals[i] = false;

        // The first and last entries are always boundaries. With N = 1 both refer to entry 0,
        // indexes is [0], and no segment is optimised.
        vals[0] = true;
        vals[N - 1] = true;
        SeparationStep(vals, 0, N - 1);

        final ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < N; i++)
            if (vals[i])
                indexes.add(i);

        // optimise each separated segment without a branch limit
        int k;
        // Segment k covers indexes[k]..indexes[k+1] inclusive, so each boundary entry is the last
        // of one segment and the first of the next.
        for (k = 0; k < indexes.size() - 1; k++) {

            int i = indexes.get(k);
            int j = indexes.get(k + 1);

            // The cap is lifted so this run is never cut short. BRANCHCOUNTER restarts at 0 for
            // every segment.
            MAXBRANCHCOUNTER = Integer.MAX_VALUE - 1;
            BRANCHCOUNTER = 0;
            final ArrayList<InfoRest> l = new ArrayList<>();

            for ( ; i <= j; ++i)
                l.add((InfoRest) listInfoRestOpt.get(i));

            InitOptimalisation(l);
            BranchCounter(l, 0, false);

            // Only these unlimited runs are summed, not the capped probes in SeparationStep.
            // SUMBRANCHCOUNTER is not reset here, so repeated calls keep adding to it.
            SUMBRANCHCOUNTER += BRANCHCOUNTER;
        }

        return indexes;
    }

    public int MAXBRANCHCOUNTER;
    public int SUMBRANCHCOUNTER = 0;

    /**
     * Marks in nullResp the interior indexes where listInfoRestOpt[a..z] is cut; a and z
     * themselves are marked by the caller. Every cut lies strictly between a and z, so the
     * recursion ends once a segment has no interior entry or needs no cut.
     */
    public final void SeparationStep(boolean[] nullResp, int a, int z) {

        // The first interior entry with dt >= 432000 is always a cut, whatever the search size.
        // The left part is handled before the right.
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

            // Tries lim1 = 324000, 313200, ... 162000 (16 values). The first threshold that yields
            // any candidate wins, so cuts at larger dt_rest values are preferred.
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

                    if (irp0 != null) {

                        // Candidates are scored by the gap from the end of that earlier entry to
                        // the start of this one.
                        int dtnew = ToolCalendar.IntervalLength(irp0.time_end_utc,
                                irp.time_begin_utc);

                        // With >=, ties go to the later index. dtmax starts at 0, so a zero gap
                        // still qualifies and a negative one never does.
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
            double d_az = ToolCalendar.DiffInDaysExact(irp_a.time_end_local, irp_z.time_begin_local);
            // Reached only when no threshold produced a candidate. Days are counted from the end
            // of entry a to the start of entry z, so a 30-day span qualifies and a 28-day span
            // does not.
            if (d_az > 28.0)
            {
                int imax = -1;
                int dtmax = 0;

                for (int i = a + 1; i < z; i++) {

                    InfoRest irp = (InfoRest) listInfoRestOpt.get(i);
                    double d_ai = ToolCalendar.DiffInDaysExact(irp_a.time_end_local, irp.time_begin_local);
                    // Only entries starting less than 14 days after the end of a are considered,
                    // and they are ranked by dt, not dt_rest.
                    if (d_ai < 14.0) {
                        int dt = irp.dt;
                        if (dt >= 72000)
                            if (dt > dtmax) {
                                imax = i;
                                dtmax = dt;
                            }
                    }
                }

                // If nothing qualifies, the segment stays whole and Separation optimises it
                // without a limit.
                if (imax != -1) {
                    nullResp[imax] = true;
                    SeparationStep(nullResp, a, imax);
                    SeparationStep(nullResp, imax, z);
                }
            }
        }
    }

    /**
     * Produces two top-level elements, input then output, with no enclosing root. Each list is
     * cast element by element to the type named in its tag, so any other element type throws
     * ClassCastException.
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
            for (Object obj : listInfoHoliday)
                sb.append(((Database.InfoHOLIDAY) obj).ToXml());
            sb.append("</listInfoHoliday>");

            sb.append("<time_read_utc>");
            sb.append(ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_read_utc));
            sb.append(" </time_read_utc>");

            sb.append("<doPlanning>");
            // Enums are written by name, TRUE or FALSE.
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

            sb.append("<week_driving>");
            // All 1000 entries are written, each followed by a comma, regardless of FIRST_WEEK and
            // LAST_WEEK.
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
     * Returns the latest event whose activity_statement is not Null. Returns null when the list is
     * empty or every event is Null.
     */
    public InfoDriverEvent getLastInfoDriverEvent() {
        InfoDriverEvent linf = null;

        int i = listInfoDriverEvent.size() - 1;
        while (linf == null && i >= 0) {
            InfoDriverEvent linf0 = (InfoDriverEvent)listInfoDriverEvent.get(i);
            // activity_statement must be non-null on every event visited, since equals is called
            // on it.
            if (!linf0.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null))
                linf = linf0;
            i--;
        }
        return linf;
    }
}
