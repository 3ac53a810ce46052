/*
 * Checks ToolCalendar's week numbering from its time base, its second-counting interval and
 * overlap helpers, its date-string parser, and truncation to configured week and month starts.
 * Each check compares against calendar values worked out by hand around the sample card's reading
 * day.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class ToolCalendarTest {

    @Test
    public void weeksAreRegulationWeeksFromTheBase() {
        // Thursday 2 September 2021 (date of the sample card file) lies in the week of Monday 30 August
        Calendar reading = ToolCalendar.getCalendarLocal(2021, Calendar.SEPTEMBER, 2);
        // 13:00 keeps the instant inside the week, away from the Monday midnight boundary.
        reading.set(Calendar.HOUR_OF_DAY, 13);
        int week = ToolCalendar.getWeekLocal(reading);
        // getWeekLocal counts weeks from the time base, and getWeekTimeBaseLocal maps that index
        // back to its Monday 00:00, here 08-30.
        Calendar monday = ToolCalendar.getWeekTimeBaseLocal(week);
        assertEquals(ToolCalendar.getCalendarLocal(2021, Calendar.AUGUST, 30).getTimeInMillis(), monday.getTimeInMillis());
        // getNumOfWeek turns the index into the calendar week number, 35 for this week.
        assertEquals(35, ToolCalendar.getNumOfWeek(week));
        assertTrue(week > 0 && week < 1000);
        assertTrue(ToolCalendar.time_base_utc.before(ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 2, 0, 0, 0)));

        // the week ends at Sunday 24:00, not a second earlier
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.SECOND, -1);
        assertEquals(week - 1, ToolCalendar.getWeekLocal(sunday));
        assertEquals(week, ToolCalendar.getWeekLocal(monday));
        assertEquals(ToolCalendar.getWeekUtc(ToolCalendar.getCalendarUtc(2021, Calendar.AUGUST, 30, 0, 0, 0)),
                ToolCalendar.getWeekUtc(ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 5, 23, 59, 59)));
    }

    @Test
    public void intervalsAreSecondsFromBeginToEnd() {
        Calendar a = ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 1, 22, 0, 0);
        Calendar b = ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 2, 7, 30, 0);
        // 09-01 22:00 to 09-02 07:30 is 9 h 30 min, 34200 s; swapping the ends gives the negative
        // value, and the Abs form drops the sign.
        assertEquals(34200, ToolCalendar.IntervalLength(a, b));
        assertEquals(-34200, ToolCalendar.IntervalLength(b, a));
        assertEquals(34200, ToolCalendar.IntervalLengthAbs(b, a));

        Calendar c = ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 2, 6, 0, 0);
        Calendar d = ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 2, 9, 0, 0);
        // 22:00..07:30 and 06:00..09:00 share 06:00..07:30, 5400 s; 22:00..06:00 and 07:30..09:00
        // are disjoint, so 0.
        assertEquals(5400, ToolCalendar.IntervalOverlapLength(a, b, c, d));
        assertEquals(0, ToolCalendar.IntervalOverlapLength(a, c, b, d));
        // The two intervals only meet at b, yet touching is expected to count as overlap.
        assertTrue(ToolCalendar.IsOverlap(a, b, b, d));
    }

    @Test
    public void parseBcdDateReadsTheBirthDateOfTheCard() {
        Calendar now = ToolCalendar.getCalendarUtc();
        Calendar birth = ToolCalendar.ParseBcdDate("19850312", now);
        // ParseBcdDate fills and returns the calendar it is given rather than a new one.
        assertSame(now, birth);
        assertEquals(ToolCalendar.getCalendarUtc(1985, Calendar.MARCH, 12, 0, 0, 0).getTimeInMillis(), birth.getTimeInMillis());

        Calendar unknown = ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 2, 10, 0, 0);
        // For this input the calendar must keep its previous value, 09-02 10:00.
        ToolCalendar.ParseBcdDate("00000000", unknown);
        assertEquals(ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 2, 10, 0, 0).getTimeInMillis(), unknown.getTimeInMillis());
    }

    @Test
    public void worktimePeriodsStartOnTheConfiguredDays() {
        // firstdayofweek 1 = Monday, 0 = Sunday; firstdayofmonth 15 on the 10th goes back to the 15th before
        Calendar week = ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 2, 13, 5, 0);
        // Thursday 09-02 13:05 with a Monday start truncates to 08-30 00:00; with 0, to the Sunday
        // before, 08-29.
        ToolCalendar.TruncToWeek(week, 1);
        assertEquals(ToolCalendar.getCalendarUtc(2021, Calendar.AUGUST, 30, 0, 0, 0).getTimeInMillis(), week.getTimeInMillis());
        week = ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 2, 13, 5, 0);
        ToolCalendar.TruncToWeek(week, 0);
        assertEquals(ToolCalendar.getCalendarUtc(2021, Calendar.AUGUST, 29, 0, 0, 0).getTimeInMillis(), week.getTimeInMillis());

        Calendar month = ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 10, 13, 5, 0);
        // The 10th comes before the 15th, so the period began on 08-15.
        ToolCalendar.TruncToMonth(month, 15);
        assertEquals(ToolCalendar.getCalendarUtc(2021, Calendar.AUGUST, 15, 0, 0, 0).getTimeInMillis(), month.getTimeInMillis());
        ToolCalendar.TruncToMonth(month);
        assertEquals(ToolCalendar.getCalendarUtc(2021, Calendar.AUGUST, 1, 0, 0, 0).getTimeInMillis(), month.getTimeInMillis());
    }
}
