/*
 * Turns a list of worktime display entries into CSV bytes for a date range. The constructor stores
 * the report options. Do scans the list once to see whether it holds shift days (a personal
 * report), picks one of three column layouts from that and ONLYSUMMARIES, and writes a header row
 * into a string grid. A second pass fills the grid: day and header entries start rows, while
 * shift-day and summary entries are written onto the row started last, at columns counted from the
 * shared col variable that the preceding header entry left behind. The grid up to the last used
 * row is then joined into quoted, separator-delimited lines behind a UTF-8 byte order mark.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Holds the report options for one export; Do can be called after construction and reads them
 * without changing them.
 */
public class SelvebexXlsForWorktime {
    public final Context context;
    /**
     * Raw list whose elements are cast to ActivityWorktimeCalculator.VisualInfoWorktime in list
     * order; any other element makes the cast throw, and Do then returns null.
     */
    public final ArrayList LIST;
    /**
     * When set, availability is added into both ∑ totals (normal and higher-wage) written for
     * shift days and summaries; SHOWBREAKINSUMMARY does the same for the break15 sums.
     */
    public final boolean SHOWAVAILABILITYINSUMMARY;
    public final boolean SHOWBREAKINSUMMARY;
    public final boolean RESTS;
    /**
     * Adds a block of higher-wage columns before the distance column: four for the day layout,
     * five (with their own ∑) for the other two.
     */
    public final boolean HIGHERWAGE;
    /**
     * When set, only month/week headers and summaries produce cells; day, shift-day header and
     * shift-day entries are skipped, and the summaries are skipped otherwise.
     */
    public final boolean ONLYSUMMARIES;
    /**
     * Both bounds go with each entry's period to ToolCalendar.IsOverlap; an entry for which it
     * returns false takes no row at all.
     */
    public final Calendar BEGINDATE;
    public final Calendar ENDDATE;
    public final String TIMEZONENAME;

    /**
     * Keeps the arguments as given and reads the user time zone name once, at construction.
     */
    public SelvebexXlsForWorktime(Context context, ArrayList LIST, boolean SHOWAVAILABILITYINSUMMARY, boolean SHOWBREAKINSUMMARY, boolean RESTS, boolean HIGHERWAGE, boolean ONLYSUMMARIES, Calendar BEGINDATE, Calendar ENDDATE) {
        this.context = context;
        this.LIST = LIST;
        this.SHOWAVAILABILITYINSUMMARY = SHOWAVAILABILITYINSUMMARY;
        this.SHOWBREAKINSUMMARY = SHOWBREAKINSUMMARY;
        this.RESTS = RESTS;
        this.HIGHERWAGE = HIGHERWAGE;
        this.ONLYSUMMARIES = ONLYSUMMARIES;
        this.BEGINDATE = BEGINDATE;
        this.ENDDATE = ENDDATE;
        TIMEZONENAME = ToolCalendar.TimeZoneUserName();


    }

    /**
     * Builds the whole export in memory and returns the bytes, or null when any exception is
     * thrown along the way.
     */
    public byte[] Do() {

        try {

            //determine, if its personal (only shiftdays)

            boolean personal = false;
            // Stops at the first ShiftDay entry found, so one such entry anywhere in the list
            // switches the whole export to the personal layout.
            for (Iterator it = LIST.iterator(); !personal && it.hasNext(); ) {
                ActivityWorktimeCalculator.VisualInfoWorktime lineWorktime = (ActivityWorktimeCalculator.VisualInfoWorktime) it.next();

                if (lineWorktime.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.ShiftDay))
                    personal = true;

            }

            // Width per layout: personal 12 columns, or 18 with higher wage; day layout 8, or 13;
            // summaries-only 10, or 16. Each count is the distance column's index plus one, as the
            // header branches below derive.
            int colSize = 0;
            if (personal) {
                colSize = 12;
                if (HIGHERWAGE) colSize += 6;
            } else if (!ONLYSUMMARIES) {
                colSize = 8;
                if (HIGHERWAGE) colSize += 5;
            } else {
                colSize = 10;
                if (HIGHERWAGE) colSize += 6;
            }

            // One header row plus one per entry is enough because each entry advances indexArray
            // at most once.
            int rowSize = LIST.size() + 1;

            // Cells never written stay null and are output as empty quoted fields, which is how
            // spacer columns and blank rows appear.
            String[][] dataArray = new String[rowSize][colSize];

            //fill header
            int col = 0;

            // Personal is tested first, so a personal list with ONLYSUMMARIES also gets this
            // layout; its DATE column then holds the summary length written by the summary case.
            if (personal) {

                //TODO: timezone in text?

                final int COL_DATE, COL_BEGIN, COL_END, COL_SUMDRIVING, COL_SUMREST, COL_SUMWORK, COL_SUMAVAILABILITY, COL_SUMBREAKINEUR, COL_SUMMONTH, COL_SUMMONTHHIGHERWAGE, COL_KILOMETER;

                col = 0;
                // Traced without higher wage: START 0, STOP 1, ΔT 2, spacer 3, driving 4, work 5,
                // availability 6, rest 7, break 8, ∑ 9, spacer 10, distance 11. With higher wage a
                // spacer goes to 10, the block to 11..15 and distance to 17.
                COL_BEGIN = col++;
                COL_END = col++;
                COL_DATE = col++;
                col++; //empty column

                COL_SUMDRIVING = col++;
                COL_SUMWORK = col++;
                COL_SUMAVAILABILITY = col++;
                COL_SUMREST = col++;
                COL_SUMBREAKINEUR = col++;
                COL_SUMMONTH = col++;

                // The block holds driving, work, availability, break and their ∑; col jumps past
                // all five so the spacer and distance follow it.
                if (HIGHERWAGE) {
                    col++; //empty column
                    COL_SUMMONTHHIGHERWAGE = col;
                    col += 5;

                } else
                    COL_SUMMONTHHIGHERWAGE = -1;


                col++; //empty column
                COL_KILOMETER = col;

                // These positions must match the fixed offsets used by the ShiftDay and summary
                // cases, which never look these constants up.
                dataArray[0][COL_BEGIN] = "START";
                dataArray[0][COL_END] = "STOP";
                dataArray[0][COL_DATE] = "\u0394T";
                dataArray[0][COL_SUMDRIVING] = context.getString(R.string.activity_DRIVING);
                dataArray[0][COL_SUMWORK] = context.getString(R.string.activity_WORK);
                dataArray[0][COL_SUMAVAILABILITY] = context.getString(R.string.activity_AVAILABILITY);
                dataArray[0][COL_SUMREST] = context.getString(R.string.activity_BREAK);
                dataArray[0][COL_SUMBREAKINEUR] = context.getString(R.string.activity_BREAK15) + "(\u20ac)";
                dataArray[0][COL_SUMMONTH] = "\u2211";
                if (HIGHERWAGE) {
                    dataArray[0][COL_SUMMONTHHIGHERWAGE] = context.getString(R.string.activity_DRIVING) + "(\u25cf)";
                    dataArray[0][COL_SUMMONTHHIGHERWAGE + 1] = context.getString(R.string.activity_WORK) + "(\u25cf)";
                    dataArray[0][COL_SUMMONTHHIGHERWAGE + 2] = context.getString(R.string.activity_AVAILABILITY) + "(\u25cf)";
                    dataArray[0][COL_SUMMONTHHIGHERWAGE + 3] = context.getString(R.string.activity_BREAK15) + "(\u25cf)";
                    dataArray[0][COL_SUMMONTHHIGHERWAGE + 4] = "\u2211";
                }
                dataArray[0][COL_KILOMETER] = FormatPrint.DistanceUnit().toUpperCase();


            } else if (!ONLYSUMMARIES) {

                // Day layout, traced: day 0, spacer 1, driving 2, work 3, availability 4, break 5,
                // spacer 6, distance 7; with higher wage a spacer goes to 6, the four-column block
                // to 7..10, and distance to 12. These are the literal numbers the day case writes
                // to.
                col = 0;
                final int COL_DATE, COL_SUMDRIVING, COL_SUMWORK, COL_SUMAVAILABILITY, COL_SUMBREAK, COL_KILOMETER, COL_SUMMONTHHIGHERWAGE;

                col = 0;
                COL_DATE = col++;
                col++; //empty column
                COL_SUMDRIVING = col++;
                COL_SUMWORK = col++;
                COL_SUMAVAILABILITY = col++;
                COL_SUMBREAK = col++;
                if (HIGHERWAGE) {
                    col++; //empty column
                    COL_SUMMONTHHIGHERWAGE = col;
                    col += 4;

                } else
                    COL_SUMMONTHHIGHERWAGE = -1;

                col++; //empty column
                COL_KILOMETER = col;

                dataArray[0][COL_DATE] = "DAY";
                dataArray[0][COL_SUMDRIVING] = context.getString(R.string.activity_DRIVING);
                dataArray[0][COL_SUMWORK] = context.getString(R.string.activity_WORK);
                dataArray[0][COL_SUMAVAILABILITY] = context.getString(R.string.activity_AVAILABILITY);
                dataArray[0][COL_SUMBREAK] = context.getString(R.string.activity_BREAK15);
                if (HIGHERWAGE) {
                    dataArray[0][COL_SUMMONTHHIGHERWAGE] = context.getString(R.string.activity_DRIVING) + "(\u25cf)";
                    dataArray[0][COL_SUMMONTHHIGHERWAGE + 1] = context.getString(R.string.activity_WORK) + "(\u25cf)";
                    dataArray[0][COL_SUMMONTHHIGHERWAGE + 2] = context.getString(R.string.activity_AVAILABILITY) + "(\u25cf)";
                    dataArray[0][COL_SUMMONTHHIGHERWAGE + 3] = context.getString(R.string.activity_BREAK15) + "(\u25cf)";
                }
                dataArray[0][COL_KILOMETER] = FormatPrint.DistanceUnit().toUpperCase();
            } else {

                final int COL_BEGIN, COL_END, COL_SUMDRIVING, COL_SUMWORK, COL_SUMAVAILABILITY, COL_SUMBREAK, COL_SUMMONTH, COL_SUMMONTHHIGHERWAGE, COL_KILOMETER;

                // Summaries-only layout, traced: START 0, STOP 1, spacer 2, driving 3, work 4,
                // availability 5, break 6, ∑ 7, spacer 8, distance 9; with higher wage a spacer
                // goes to 8, the block to 9..13, and distance to 15.
                col = 0;
                COL_BEGIN = col++;
                COL_END = col++;
                col++; //empty column

                COL_SUMDRIVING = col++;
                COL_SUMWORK = col++;
                COL_SUMAVAILABILITY = col++;

                COL_SUMBREAK = col++;
                COL_SUMMONTH = col++;

                if (HIGHERWAGE) {
                    col++; //empty column
                    COL_SUMMONTHHIGHERWAGE = col;
                    col += 5;

                } else
                    COL_SUMMONTHHIGHERWAGE = -1;


                col++; //empty column
                COL_KILOMETER = col;


                dataArray[0][COL_BEGIN] = "START";
                dataArray[0][COL_END] = "STOP";
                dataArray[0][COL_SUMDRIVING] = context.getString(R.string.activity_DRIVING);
                dataArray[0][COL_SUMWORK] = context.getString(R.string.activity_WORK);
                dataArray[0][COL_SUMAVAILABILITY] = context.getString(R.string.activity_AVAILABILITY);
                dataArray[0][COL_SUMBREAK] = context.getString(R.string.activity_BREAK15);
                dataArray[0][COL_SUMMONTH] = "\u2211";
                if (HIGHERWAGE) {
                    dataArray[0][COL_SUMMONTHHIGHERWAGE] = context.getString(R.string.activity_DRIVING) + "(\u25cf)";
                    dataArray[0][COL_SUMMONTHHIGHERWAGE + 1] = context.getString(R.string.activity_WORK) + "(\u25cf)";
                    dataArray[0][COL_SUMMONTHHIGHERWAGE + 2] = context.getString(R.string.activity_AVAILABILITY) + "(\u25cf)";
                    dataArray[0][COL_SUMMONTHHIGHERWAGE + 3] = context.getString(R.string.activity_BREAK15) + "(\u25cf)";
                    dataArray[0][COL_SUMMONTHHIGHERWAGE + 4] = "\u2211";
                }
                // col still equals COL_KILOMETER here, because nothing advanced it after that
                // assignment.
                dataArray[0][col] = FormatPrint.DistanceUnit().toUpperCase();
            }

            //fill values
            int indexArray = 1;
            // row of the last written header or day line; shift days and summaries are appended to it
            int lastRow = 0;


            // indexArray is the next free row; lastRow is the row later entries attach their
            // values to.
            for (Iterator it = LIST.iterator(); it.hasNext(); ) {
                ActivityWorktimeCalculator.VisualInfoWorktime lineWorktime = (ActivityWorktimeCalculator.VisualInfoWorktime) it.next();
                if (ToolCalendar.IsOverlap(lineWorktime.periodBegin_utc, lineWorktime.periodEnd_utc, BEGINDATE, ENDDATE)) {
                    switch (lineWorktime.type) {
                        case WeekDay:
                        case WeekEndDay: {
                            // Each week or weekend day fills its own new row in the day layout.
                            if (!ONLYSUMMARIES) {

                                int colAvailabilityMonthHigherWage;
                                int colWorkingMonthHigherWage;
                                int colDrivingMonthHigherWage;
                                int colKilometer;
                                int colBreakMonthHigherWage;

                                // Literal column numbers that repeat the day-layout header trace;
                                // changing the header means changing these too.
                                if (!HIGHERWAGE) {
                                    colKilometer = 7;
                                    colBreakMonthHigherWage = -1;
                                    colAvailabilityMonthHigherWage = -1;
                                    colWorkingMonthHigherWage = -1;
                                    colDrivingMonthHigherWage = -1;
                                } else {
                                    colKilometer = 12;
                                    colDrivingMonthHigherWage = 7;
                                    colWorkingMonthHigherWage = 8;
                                    colAvailabilityMonthHigherWage = 9;
                                    colBreakMonthHigherWage = 10;

                                }

                                col = 0;

                                dataArray[indexArray][col++] = lineWorktime.line1_excel;
                                col++; //skip 1

                                dataArray[indexArray][col++] = FormatPrint.HHMM(lineWorktime.sumDriving);
                                dataArray[indexArray][col++] = FormatPrint.HHMM(lineWorktime.sumWorking);
                                dataArray[indexArray][col++] = FormatPrint.HHMM(lineWorktime.sumAvailability);
                                dataArray[indexArray][col++] = FormatPrint.HHMM(lineWorktime.sumBreak15);
                                if (colBreakMonthHigherWage != -1)
                                    dataArray[indexArray][colBreakMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageBreak15);
                                if (colDrivingMonthHigherWage != -1)
                                    dataArray[indexArray][colDrivingMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageDriving);
                                if (colWorkingMonthHigherWage != -1)
                                    dataArray[indexArray][colWorkingMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageWorking);
                                if (colAvailabilityMonthHigherWage != -1)
                                    dataArray[indexArray][colAvailabilityMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageAvailability);
                                // Distance goes after the higher-wage block when present,
                                // otherwise right after break.
                                col = colKilometer;
                                dataArray[indexArray][col] = FormatPrint.DistanceValue(lineWorktime.kilometer);
                                // Recorded so that a following summary or shift day would land on
                                // this row.
                                lastRow = indexArray;
                                indexArray++;
                            }

                            break;
                        }
                        case MonthHeader:
                        case WeekHeader: {

                            // In day mode a header only leaves an empty row as a separator;
                            // without the indexArray check the first group would start with a
                            // blank row under the column header.
                            if (!ONLYSUMMARIES && indexArray != 1) indexArray++; //blank line, exception first line directly after ColumnHeader

                            // In summaries-only mode the header opens the row that the matching
                            // summary then completes, and leaves col at 2, which the summary case
                            // counts from.
                            if (ONLYSUMMARIES) {
                                col = 0;
                                dataArray[indexArray][col++] = lineWorktime.line1_excel_start;
                                dataArray[indexArray][col++] = lineWorktime.line1_excel_stop;
                                lastRow = indexArray;
                                indexArray++;
                            }
                            break;
                        }
                        // Opens the row of a shift (start, stop, line2) and leaves col at 3, the
                        // base for the following ShiftDay offsets.
                        case ShiftDayHeader: {
                            if (!ONLYSUMMARIES) {

                                col = 0;
                                dataArray[indexArray][col++] = lineWorktime.line1_excel_start;
                                dataArray[indexArray][col++] = lineWorktime.line1_excel_stop;
                                dataArray[indexArray][col++] = lineWorktime.line2;
                                lastRow = indexArray;
                                indexArray++;
                            }
                            break;
                        }
                        // Writes onto lastRow, the row of the preceding ShiftDayHeader, so a shift
                        // day needs its header processed first.
                        case ShiftDay: {

                            if (!ONLYSUMMARIES) {

                                int colMonthHigherWage;
                                int colAvailabilityMonthHigherWage;
                                int colWorkingMonthHigherWage;
                                int colDrivingMonthHigherWage;
                                int colKilometer;
                                int colBreakMonthHigherWage;

                                if (!HIGHERWAGE) {
                                    // With col at 3 this gives the personal header positions:
                                    // distance 11 without higher wage, or block 11..15 and
                                    // distance 17 with it.
                                    colKilometer = col + 8;
                                    colBreakMonthHigherWage = -1;
                                    colAvailabilityMonthHigherWage = -1;
                                    colWorkingMonthHigherWage = -1;
                                    colDrivingMonthHigherWage = -1;
                                    colMonthHigherWage = -1;
                                } else {
                                    colKilometer = col + 14;
                                    colDrivingMonthHigherWage = col + 8;
                                    colWorkingMonthHigherWage = col + 9;
                                    colAvailabilityMonthHigherWage = col + 10;
                                    colBreakMonthHigherWage = col + 11;
                                    colMonthHigherWage = col + 12;

                                }

                                // With col at 3 this is column 9, the ∑ header, right after the
                                // five sums written below.
                                int colMonth = col + 6;

                                // Example: driving 300 and working 120 give 420; availability 60
                                // makes 480 when SHOWAVAILABILITYINSUMMARY is set, and break15 45
                                // makes 525 when SHOWBREAKINSUMMARY is also set.
                                int sumMonth = lineWorktime.sumDriving + lineWorktime.sumWorking;
                                if (SHOWAVAILABILITYINSUMMARY) sumMonth += lineWorktime.sumAvailability;
                                if (SHOWBREAKINSUMMARY) sumMonth += lineWorktime.sumBreak15;

                                int sumMonthHigherWage = lineWorktime.sumHigherWageDriving + lineWorktime.sumHigherWageWorking;
                                if (SHOWAVAILABILITYINSUMMARY) sumMonthHigherWage += lineWorktime.sumHigherWageAvailability;
                                if (SHOWBREAKINSUMMARY) sumMonthHigherWage += lineWorktime.sumHigherWageBreak15;

                                // Skips column 3 so driving lands in column 4; the increments then
                                // leave col at 9, where colMonth points.
                                col++; //skip 1
                                dataArray[lastRow][col++] = FormatPrint.HHMM(lineWorktime.sumDriving);
                                dataArray[lastRow][col++] = FormatPrint.HHMM(lineWorktime.sumWorking);
                                dataArray[lastRow][col++] = FormatPrint.HHMM(lineWorktime.sumAvailability);
                                dataArray[lastRow][col++] = FormatPrint.HHMM(lineWorktime.sumRest);
                                dataArray[lastRow][col++] = FormatPrint.HHMM(lineWorktime.sumBreak15);
                                dataArray[lastRow][colMonth] = FormatPrint.HHMM(sumMonth);
                                if (colBreakMonthHigherWage != -1)
                                    dataArray[lastRow][colBreakMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageBreak15);
                                if (colDrivingMonthHigherWage != -1)
                                    dataArray[lastRow][colDrivingMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageDriving);
                                if (colWorkingMonthHigherWage != -1)
                                    dataArray[lastRow][colWorkingMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageWorking);
                                if (colAvailabilityMonthHigherWage != -1)
                                    dataArray[lastRow][colAvailabilityMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageAvailability);
                                if (colMonthHigherWage != -1)
                                    dataArray[lastRow][colMonthHigherWage] = FormatPrint.HHMM(sumMonthHigherWage);
                                dataArray[lastRow][colKilometer] = FormatPrint.DistanceValue(lineWorktime.kilometer);
                                // Leaves col at the distance column; the next ShiftDayHeader
                                // resets it to 0 before use.
                                col = colKilometer;

                            }

                            break;
                        }
                        case MonthSummary:
                        case WeekSummary: {

                            // Summaries fill the row opened by the header just before them, using
                            // col as left by that header.
                            if (ONLYSUMMARIES) {

                                int colSumMonthHigherWage;
                                int colAvailabilityMonthHigherWage;
                                int colWorkingMonthHigherWage;
                                int colDrivingMonthHigherWage;
                                int colKilometer;
                                int colBreakMonthHigherWage;

                                int colLength;
                                // Personal only: the length goes into column 2 (the ΔT header) and
                                // col moves to 3, shifting every later column by one.
                                if (personal) {
                                    colLength = col++;
                                } else {
                                    colLength = -1;
                                }

                                // Non-personal with col at 2: driving 3, work 4, availability 5,
                                // break 6, ∑ 7; personal with col at 3: driving 4 through rest 7,
                                // break 8, ∑ 9.
                                int colDriving = col + 1;
                                int colWorking = col + 2;
                                int colAvailability = col + 3;

                                int colRests;
                                int colBreak;
                                if (personal) {
                                    colRests = col + 4;
                                    colBreak = col + 5;
                                } else {
                                    colRests = -1;
                                    colBreak = col + 4;
                                }
                                // The ∑ column always follows break directly, in both layouts.
                                int colSum = colBreak + 1;

                                // One spacer after ∑: no higher wage puts distance at break+3 (9
                                // non-personal, 11 personal); with it, the block sits at
                                // break+3..break+7 and distance at break+9 (15 or 17).
                                if (!HIGHERWAGE) {
                                    colKilometer = colBreak + 3;
                                    colBreakMonthHigherWage = -1;
                                    colAvailabilityMonthHigherWage = -1;
                                    colWorkingMonthHigherWage = -1;
                                    colDrivingMonthHigherWage = -1;
                                    colSumMonthHigherWage = -1;
                                } else {
                                    colKilometer = colBreak + 9;
                                    colDrivingMonthHigherWage = colBreak + 3;
                                    colWorkingMonthHigherWage = colBreak + 4;
                                    colAvailabilityMonthHigherWage = colBreak + 5;
                                    colBreakMonthHigherWage = colBreak + 6;
                                    colSumMonthHigherWage = colBreak + 7;

                                }


                                // Same total rule as the shift-day case, applied to the summary's
                                // sums.
                                int sumMonth = lineWorktime.sumDriving + lineWorktime.sumWorking;
                                if (SHOWAVAILABILITYINSUMMARY) sumMonth += lineWorktime.sumAvailability;
                                if (SHOWBREAKINSUMMARY) sumMonth += lineWorktime.sumBreak15;

                                int sumMonthHigherWage = lineWorktime.sumHigherWageDriving + lineWorktime.sumHigherWageWorking;
                                if (SHOWAVAILABILITYINSUMMARY) sumMonthHigherWage += lineWorktime.sumHigherWageAvailability;
                                if (SHOWBREAKINSUMMARY) sumMonthHigherWage += lineWorktime.sumHigherWageBreak15;

                                dataArray[lastRow][colDriving] = FormatPrint.HHMM(lineWorktime.sumDriving);
                                dataArray[lastRow][colWorking] = FormatPrint.HHMM(lineWorktime.sumWorking);
                                dataArray[lastRow][colAvailability] = FormatPrint.HHMM(lineWorktime.sumAvailability);
                                if (colRests != -1)
                                    dataArray[lastRow][colRests] = FormatPrint.HHMM(lineWorktime.sumRest);
                                dataArray[lastRow][colBreak] = FormatPrint.HHMM(lineWorktime.sumBreak15);
                                dataArray[lastRow][colSum] = FormatPrint.HHMM(sumMonth);
                                if (colDrivingMonthHigherWage != -1)
                                    dataArray[lastRow][colDrivingMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageDriving);
                                if (colWorkingMonthHigherWage != -1)
                                    dataArray[lastRow][colWorkingMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageWorking);
                                if (colAvailabilityMonthHigherWage != -1)
                                    dataArray[lastRow][colAvailabilityMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageAvailability);
                                if (colBreakMonthHigherWage != -1)
                                    dataArray[lastRow][colBreakMonthHigherWage] = FormatPrint.HHMM(lineWorktime.sumHigherWageBreak15);
                                if (colSumMonthHigherWage != -1)
                                    dataArray[lastRow][colSumMonthHigherWage] = FormatPrint.HHMM(sumMonthHigherWage);
                                if (colLength != -1)
                                    dataArray[lastRow][colLength] = FormatPrint.HHMM(lineWorktime.sumLength);
                                // Leaves col at the distance column; the next header entry resets
                                // it to 0 and advances it to 2.
                                col = colKilometer;
                                dataArray[lastRow][colKilometer] = FormatPrint.DistanceValue(lineWorktime.kilometer);
                            }


                            break;
                        }

                    }
                }
            }

            //Convert to CSV

            final String separator = ActivitySettings.getCsvSeparator(Datasets.getCsvSeparator());

            // Only an initial size estimate of about four characters per cell; the builder grows
            // as needed, also when lastRow is 0.
            StringBuilder sb = new StringBuilder((colSize * 4 + 1) * lastRow);

            //add data
            //add quotes and separator
            for (int r = 0; r <= lastRow; r++) {
                // Every cell is wrapped in double quotes and followed by the separator, including
                // the last cell of a row.
                for (int c = 0; c <= colSize - 1; c++) {
                    sb.append("\"");
                    sb.append((dataArray[r][c] == null ? "" : dataArray[r][c]));
                    sb.append("\"");
                    sb.append(separator);
                }
                // Rows end with a carriage return and line feed.
                sb.append("\r\n");
            }

            //convert to UTF-8 Bom
            final byte[] UTF8_BOM = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
            // The byte order mark goes first so spreadsheet programs that check for it read the
            // text as UTF-8.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(UTF8_BOM);
            byte[] utf8Data = sb.toString().getBytes(StandardCharsets.UTF_8);
            baos.write(utf8Data);
            baos.close();

            return baos.toByteArray();

        } catch (Exception e) {
        }
        // Reached only after an exception, such as a bad list element or an out-of-range column;
        // callers must expect null here.
        return null;
    }

}
