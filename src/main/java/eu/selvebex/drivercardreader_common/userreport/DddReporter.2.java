package eu.selvebex.drivercardreader_common.userreport;

import eu.selvebex.drivercardreader_common.ToolCalendar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Keeps the rest classification, the best one found, and weekly counters indexed by local week
 * number. Week numbers must stay below 1000.
 */
public class DddReporter {

    /**
     * FALSE makes the recording pass cut one week from the last rest's reserve.
     */
    public enum flgDoPlanning {

        TRUE,
        FALSE
    }

    /**
     * Only the last event is read, as the end point of a run without a weekly rest.
     */
    public final ArrayList listInfoDriverEvent = new ArrayList();
    /**
     * Deep copies of the best evaluated classification.
     */
    public final ArrayList listInfoRestBest = new ArrayList();
    /**
     * Fines are appended only when flgNullToRaw is set.
     */
    public final ArrayList listInfoFine = new ArrayList();
    /**
     * These hold the scores of the best candidate so far, which each new candidate must beat.
     */
    public int SUMFINEVALUE;
    public int SUMCOMPENSATION;
    public int SUMCOMPENSATED;
    public byte BASECOUNTRY;
    public flgDoPlanning doPlanning;
    public final int[] num_weekly_normal = new int[1000];
    public final int[] num_weekly_reduced = new int[1000];
    public final boolean[] check_week_international = new boolean[1000];

    public final int finevalue_1x_MSI;
    public final int finevalue_2x_MSI;
    public final int finevalue_3x_MSI;
    public final int finevalue_4x_MSI;
    public final int finevalue_5x_MSI;
    public final int finevalue_6x_MSI;
    public final int finevalue_7x_MSI;
    public final int finevalue_8x_MSI;
    public final int finevalue_10x_MSI;
    public final Calendar TIME_COMPENSATION_LIMIT;

    /**
     * Classifies the rests of the list and sums their fine values and compensations.
     * With flgNullToRaw set the fines are recorded; otherwise the classification is only
     * evaluated, kept in listInfoRestBest when it is the best so far, and then undone.
     */
    public final void Classification(ArrayList listInfoRest, boolean flgNullToRaw) {
        int num_rest = listInfoRest.size();
        // Saves the use fields so an evaluation-only pass can restore them at the end.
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
        // The list must not be empty. The last rest closes the week, and its fines use its begin
        // time as their end time.
        InfoRest rest_endofweek = (InfoRest) listInfoRest.get(listInfoRest.size() - 1);
        // Counts reduced daily rests since the last weekly rest of at least 24 h. The first three
        // stay reduced and the fourth onward is charged as normal.
        int num_reduced_since_ext = 0;
        // Each run continues from the weekly rest that ended the previous one
        for (int num_rest_run = 0; num_rest_run < num_rest; ) {
            InfoRest rest_beforerun = (InfoRest) listInfoRest.get(num_rest_run);
            InfoRest dailyrest_tobeextended = null;
            boolean run_passed;
            int num = num_rest_run + 1;
            while (true) {
                if (num >= num_rest) {
                    run_passed = false;
                    break;
                }
                InfoRest rest_run = (InfoRest) listInfoRest.get(num);
                Calendar time_rest_begin_local_run = rest_run.time_begin_local;
                Calendar time_rest_end_local_run = rest_run.time_end_local;
                if (rest_run == rest_endofweek) {
                    time_rest_end_local_run = time_rest_begin_local_run;
                }
                int reststart_delta_s;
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
                                // 39600 s is 11 h. The check only sets the fine comment; 32400 s
                                // (9 h) is used for the other daily types.
                                if (CheckLateBeginOfDailyRest(rest_run, 39600)) {
                                    comment_fine = "overrun";
                                }
                                InfoFine fine_run = new InfoFine(InfoFine.Type.Rest_DailyNormal_Fine, level, time_rest_begin_local_run, time_rest_end_local_run, rest_run.dt_rest, rest_run.dt_inday, comment_fine);
                                listInfoFine.add(fine_run);
                            }
                        }
                        // Keeps the longest normal daily rest of the run that has no weekly use,
                        // as a candidate for the step above.
                        if (rest_run.typeAsWeeklyUse.equals(InfoRest.Type.None) && (dailyrest_tobeextended == null || dailyrest_tobeextended.dt_rest < rest_run.dt_rest)) {
                            dailyrest_tobeextended = rest_run;
                        }
                        break;
                    }
                    case DailyReduced:
                        // For example, the fourth reduced rest since a long weekly rest is charged
                        // and used as normal.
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
                // The first rest with a weekly use ends the run. It is fined on the time since the
                // end of the rest before the run, and any fine level also adds one VSI value.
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
                    run_passed = true;
                    // Only a weekly rest of at least 24 h (86400 s) resets the reduced count. With
                    // fewer than three reductions used, the longest normal daily rest of the run
                    // is recorded as reduced.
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
            // A run that finds no weekly rest is measured to the last driver event: its begin if
            // that event is a rest, else its end. listInfoDriverEvent must then not be empty.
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
            // num is always greater than num_rest_run, so the loop advances to the rest that ended
            // the run.
            num_rest_run = num;
        }
        int week_act = ToolCalendar.getWeekLocal(((InfoRest) listInfoRest.get(0)).time_begin_local);
        int week_last = ToolCalendar.getWeekLocal(((InfoRest) listInfoRest.get(num_rest - 1)).time_end_local);
        Arrays.fill(num_weekly_normal, 0);
        Arrays.fill(num_weekly_reduced, 0);
        Arrays.fill(check_week_international, false);
        // Seeds four normal weekly rests over the weeks up to week_act, so the first windows start
        // as compliant. Near week 0 the missing weeks are added to week_act; for example week_act
        // 1 gives [0]=1 and [1]=3, four in total.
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
        // A reduced weekly rest abroad (country neither base nor 0) becomes international when the
        // previous reduced weekly rest was also abroad and began at or after
        // time_mobilitypack_local. A normal weekly rest in between breaks the pair.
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
        // Each weekly rest part is counted in its begin week unless that week already holds enough
        // rests in its window. International parts use a four-week window and the others a
        // two-week window; in that case the part counts in its end week.
        for (int num_rest_run = 0; num_rest_run < num_rest; num_rest_run++) {
            InfoRest rest_run = (InfoRest) listInfoRest.get(num_rest_run);
            if ((rest_run.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal) || rest_run.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyReduced))) {
                ArrayList listOfPart = rest_run.getListInfoRestPart(rest_run.idxUsedParting);
                for (Object list : listOfPart) {
                    InfoRestPart x = (InfoRestPart) list;
                    int week_begin = x.week_begin_local;
                    int week_end = x.week_end_local;
                    int size_part = listOfPart.size();
                    // A part counts as normal when the rest is used as weekly normal and the part
                    // is normal, or is the only part and is reduced.
                    boolean part_as_normal = rest_run.typeAsWeeklyUse.equals(InfoRest.Type.WeeklyNormal) && (x.type.equals(InfoRestPart.Type.PartWeeklyNormal) || (x.type.equals(InfoRestPart.Type.PartWeeklyReduced) && size_part == 1));
                    if (x.becomes_international) {
                        // This reads week_begin-3 up to week_begin, so week_begin must be at least
                        // 3 here.
                        int act_num_week_normal = num_weekly_normal[week_begin - 3] + num_weekly_normal[week_begin - 2] + num_weekly_normal[week_begin - 1] + num_weekly_normal[week_begin];
                        int act_num_week_reduced = num_weekly_reduced[week_begin - 3] + num_weekly_reduced[week_begin - 2] + num_weekly_reduced[week_begin - 1] + num_weekly_reduced[week_begin];
                        if (act_num_week_normal >= 4 || (act_num_week_normal == 3 && act_num_week_reduced >= 1) || (act_num_week_normal == 2 && act_num_week_reduced >= 2) || (act_num_week_normal == 1 && act_num_week_reduced >= 3 && !part_as_normal) || (act_num_week_normal == 0 && act_num_week_reduced >= 4 && !part_as_normal)) {
                            week_begin = week_end;
                        }
                        // Marks the chosen week and three weeks on each side for four-week
                        // checking, clipped to the array bounds.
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
                        int act_num_week_normal = num_weekly_normal[week_begin - 1] + num_weekly_normal[week_begin];
                        int act_num_week_reduced = num_weekly_reduced[week_begin - 1] + num_weekly_reduced[week_begin];
                        // For example, one normal and one reduced rest already in weeks w-1 and w
                        // move the part to its end week.
                        if (act_num_week_normal >= 2 || (act_num_week_normal == 1 && act_num_week_reduced >= 1) || (act_num_week_normal == 0 && act_num_week_reduced >= 2 && !part_as_normal)) {
                            week_begin = week_end;
                        }
                    }
                    if (part_as_normal) {
                        num_weekly_normal[week_begin]++;
                    } else {
                        num_weekly_reduced[week_begin]++;
                    }
                    // The week a part was counted in sets the default compensation deadline below.
                    x.week = week_begin;
                }
            }
        }
        // International weeks are checked over four weeks, the others over two weeks
        for (int w = week_act; w < week_last; w++) {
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
            // Two international weeks not covered by a four-week window get no two-week check.
            if (w + 1 < week_last && check_week_international[w] && check_week_international[w + 1]) {
                // Two Weeks Period skipped for international weeks
                continue;
            }
            // Two-week table: 0 normal costs 5x, 3x or 2x MSI for 0, 1 or more reduced rests, and
            // 1 normal with 0 reduced costs 2x MSI. All other cases cost nothing.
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
        for (Object aListInfoRest : listInfoRest) {
            InfoRest rest = (InfoRest) aListInfoRest;
            rest.dt_compensation_required = 0;
            rest.dt_compensation_reserve = 0;
            rest.dt_compensation_used = 0;
            rest.dt_compensation_delta = 0;
            rest.inforest_compensated = null;
            switch (rest.typeAsWeeklyUse) {
                case WeeklyReduced:
                    // For example, a reduced weekly rest of 86400 s needs 162000 - 86400 = 75600 s
                    // of compensation.
                    rest.dt_compensation_required = Math.max(0, 162000 - rest.dt_rest);
                    break;
                case WeeklyNormal:
                    ArrayList listInfoRestPart_run = rest.getListInfoRestPart(rest.idxUsedParting);
                    for (Object aListInfoRestPart_run : listInfoRestPart_run) {
                        InfoRestPart part_run = (InfoRestPart) aListInfoRestPart_run;
                        switch (part_run.type) {
                            case PartWeeklyNormal:
                                // Normal weekly rests build a reserve from normal parts beyond
                                // 162000 s. Reduced parts add a requirement only when the raw type
                                // is also weekly normal.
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
                        // Delta is the daily rest that must precede the reserve, 11 h after a
                        // normal daily rest and 9 h otherwise.
                        rest.dt_compensation_delta = (rest.typeAsDailyUse.equals(InfoRest.Type.DailyNormal) ? 39600 : 32400);
                    }
                    break;
                case None:
                    switch (rest.typeAsDailyUse) {
                        case DailyNormal:
                            // For example, a normal daily rest of 50400 s leaves 50400 - 39600 =
                            // 10800 s of reserve.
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
        if (flgNullToRaw) {
            if ((doPlanning.equals(flgDoPlanning.FALSE))) {
                InfoRest restlast = (InfoRest) listInfoRest.get(num_rest - 1);
                // Without planning, the last rest keeps only the reserve beyond one week (604800
                // s).
                restlast.dt_compensation_reserve = Math.max(0, restlast.dt_compensation_reserve - 604800);
            }
        }
        // Each rest that needs compensation takes it from the first later rest whose reserve
        // covers the whole requirement. Reserves from several rests are never combined, and a rest
        // used once keeps only its remaining reserve for the next rests.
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
                // By default the deadline is the start of the fourth week after the week in which
                // the reduced part was counted.
                Calendar time_compensation_limit_run = ToolCalendar.getWeekTimeBaseLocal(week_partreduced + 4);
                Calendar time_rest_end_local_run = (Calendar) rest_run.time_end_local.clone();
                // For an international rest the deadline is the end of the next normal weekly rest
                // plus 11 h (39600 s) plus the required time. If there is no such rest, it is the
                // end of the last reduced rest in the sequence plus 6 days (518400 s), 11 h and
                // the required time. One minute is then added.
                if (rest_run.international) {
                    InfoRest rest_equiv = rest_run;
                    InfoRest rest_equiv_manageable_run = null;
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
                boolean compensation_overlimit = false;
                rest_run.compensation_overlimit = compensation_overlimit;
                rest_run.time_compensation_limit = time_compensation_limit_run;
                boolean compensation_found = false;
                for (int num = ii + 1; !compensation_found && num < num_rest; num++) {
                    InfoRest rest_compensation = (InfoRest) listInfoRest.get(num);
                    if (rest_compensation.time_begin_local.compareTo(time_rest_end_local_run) >= 0) {
                        // International rests accept only weekly rests as compensation.
                        if (!rest_run.international || !rest_compensation.typeAsWeeklyUse.equals(InfoRest.Type.None)) {
                            // This shared field is overwritten for every candidate, so it holds no
                            // value beyond one comparison.
                            TIME_COMPENSATION_LIMIT.setTimeInMillis(time_compensation_limit_run.getTimeInMillis());
                            TIME_COMPENSATION_LIMIT.add(Calendar.SECOND, -dt_compensation_required);
                            TIME_COMPENSATION_LIMIT.add(Calendar.SECOND, -rest_compensation.dt_compensation_delta);
                            // A candidate must begin no later than the deadline minus the required
                            // time minus its own delta. The first candidate that begins too late
                            // ends the search as over limit, even if earlier candidates only
                            // lacked reserve.
                            if (rest_compensation.time_begin_local.compareTo(TIME_COMPENSATION_LIMIT) > 0) {
                                rest_run.compensation_overlimit = true;
                                compensation_found = true;
                            } else {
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
                // Within the limit but uncovered, the requirement is added to result_compensation
                // and the rest stays reduced. Over the limit, the rest becomes weekly normal with
                // reason NotCompensated and is later fined as too short.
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
            if (x.typeAsDailyUse.equals(InfoRest.Type.DailyReduced)
                    && x.typeAsDailyRaw.equals(InfoRest.Type.DailyNormal)
                    && (x.dt_compensation_used == 0 || x.dt_compensation_reserve >= 7200)
                    ) {
                x.typeAsDailyUse = InfoRest.Type.DailyNormal;
            }
        }
        // Fine Only
        if (!flgNullToRaw) {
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
            // Candidates are ranked by fine value first, then by outstanding compensation, then by
            // compensated time. A full tie still replaces the stored best because of the <=.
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
                listInfoRestBest.clear();
                for (Object aListInfoRest : listInfoRest) {
                    InfoRest x = (InfoRest) aListInfoRest;
                    // The best result is stored as copies, so restoring the use fields below does
                    // not alter it.
                    listInfoRestBest.add(new InfoRest(x));
                }
            }

            // Only the three use fields are restored. Compensation fields, international flags and
            // part weeks keep the values of this evaluation.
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
                            // TooFew gives "1+1" or "2+2", and NotCompensated adds the "noc,"
                            // prefix.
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
}
