package eu.selvebex.drivercardreader_common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static date and time helper. A Calendar named *_utc is in UTC, one named *_local in the zone of
 * the device (getTimeZoneLocal), and the "Settings" zone is the one stored in Datasets.getTimeZoneId,
 * or the device zone while none is stored. ConvertTo* return new Calendars and leave the argument
 * as it is; TruncTo* change the given Calendar in its own zone. Intervals are counted in seconds.
 * Week indices count regulation weeks (Monday 00:00 to Sunday 24:00) from time_base_local, which
 * is week 0; the reports size their week arrays for 1000 weeks, that is until March 2029.
 */
public abstract class ToolCalendar {

    private static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");
    private static final long MILLIS_OF_WEEK = 7L * 24 * 3600 * 1000;

    /** Start of week 0: Monday 4 January 2010 00:00 (UTC / device zone), before any card file the app accepts. */
    public static final Calendar time_base_utc = getCalendarUtc(2010, Calendar.JANUARY, 4, 0, 0, 0);
    public static final Calendar time_base_local = getCalendarLocal(2010, Calendar.JANUARY, 4);

    /** Rules of the mobility package (Regulation (EU) 2020/1054) apply from 20 August 2020. */
    public static final Calendar time_mobilitypack_local = getCalendarLocal(2020, Calendar.AUGUST, 20);

    /** Manual entry of the country after a border crossing is required from 2 February 2022. */
    public static final Calendar time_fineborder_utc = getCalendarUtc(2022, Calendar.FEBRUARY, 2, 0, 0, 0);

    /* Time zones *****************************************************************************************************/

    public static TimeZone getTimeZoneUtc() {
        return TIMEZONE_UTC;
    }

    public static TimeZone getTimeZoneLocal() {
        return TimeZone.getDefault();
    }

    private static TimeZone getTimeZoneSettings() {
        String zoneId = Datasets.getTimeZoneId();
        return zoneId.isEmpty() ? getTimeZoneLocal() : TimeZone.getTimeZone(zoneId);
    }

    /** Name of the zone in which the local times of the reports are printed. */
    public static String TimeZoneUserName() {
        return getTimeZoneLocal().getID();
    }

    /* Calendars ******************************************************************************************************/

    public static Calendar getCalendarUtc() {
        return Calendar.getInstance(TIMEZONE_UTC);
    }

    /** month counts from 0 (Calendar.JANUARY). */
    public static Calendar getCalendarUtc(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = getCalendarUtc();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    public static Calendar getCalendarLocal() {
        return Calendar.getInstance(getTimeZoneLocal());
    }

    /** Midnight of the given day in the device zone; month counts from 0. */
    public static Calendar getCalendarLocal(int year, int month, int day) {
        Calendar calendar = getCalendarLocal();
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        return calendar;
    }

    /** Midnight of the given day in the settings zone; month counts from 0. */
    public static Calendar getCalendarSettings(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(getTimeZoneSettings());
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        return calendar;
    }

    private static Calendar ConvertTo(Calendar time, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(time.getTimeInMillis());
        return calendar;
    }

    public static Calendar ConvertToUtc(Calendar time) {
        return ConvertTo(time, TIMEZONE_UTC);
    }

    public static Calendar ConvertToLocal(Calendar time) {
        return ConvertTo(time, getTimeZoneLocal());
    }

    public static Calendar ConvertToTimeZoneSettings(Calendar time) {
        return ConvertTo(time, getTimeZoneSettings());
    }

    /**
     * Reads the 8 digits YYYYMMDD of a card's BCD date (e.g. "19850312") into calendar, at 00:00
     * of its zone, and returns it. Digits that are no date (such as "00000000") leave it as it is.
     */
    public static Calendar ParseBcdDate(String bcd, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        format.setTimeZone(calendar.getTimeZone());
        format.setLenient(false);
        try {
            calendar.setTime(format.parse(bcd));
        } catch (ParseException e) {
            // not a date: keep calendar
        }
        return calendar;
    }

    /* Truncation (in place) ******************************************************************************************/

    public static Calendar TruncToMin(Calendar time) {
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    public static Calendar TruncToDate(Calendar time) {
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        TruncToMin(time);
        return time;
    }

    /** Back to the last first day of a week: firstdayofweek 1 = Monday, otherwise Sunday (Datasets encoding). */
    public static void TruncToWeek(Calendar time, int firstdayofweek) {
        int first = (firstdayofweek == 1) ? Calendar.MONDAY : Calendar.SUNDAY;
        TruncToDate(time);
        while (time.get(Calendar.DAY_OF_WEEK) != first) time.add(Calendar.DAY_OF_YEAR, -1);
    }

    /** Back to the first day of the month. */
    public static void TruncToMonth(Calendar time) {
        TruncToMonth(time, 1);
    }

    /** Back to the last day numbered firstdayofmonth (1..28): on the 10th with 15 that is the 15th of the month before. */
    public static void TruncToMonth(Calendar time, int firstdayofmonth) {
        TruncToDate(time);
        if (time.get(Calendar.DATE) < firstdayofmonth) time.add(Calendar.MONTH, -1);
        time.set(Calendar.DATE, firstdayofmonth);
    }

    /* Comparison and intervals ***************************************************************************************/

    /** Seconds from begin to end (negative when end is earlier). */
    public static int IntervalLength(Calendar begin, Calendar end) {
        return (int) ((end.getTimeInMillis() - begin.getTimeInMillis()) / 1000);
    }

    public static int IntervalLengthAbs(Calendar a, Calendar b) {
        return Math.abs(IntervalLength(a, b));
    }

    /** Seconds both intervals have in common, 0 when they do not meet. */
    public static int IntervalOverlapLength(Calendar begin1, Calendar end1, Calendar begin2, Calendar end2) {
        int length = IntervalLength(Max(begin1, begin2), Min(end1, end2));
        return Math.max(length, 0);
    }

    /** True when the intervals share at least one moment, their bounds included. */
    public static boolean IsOverlap(Calendar begin1, Calendar end1, Calendar begin2, Calendar end2) {
        return begin1.compareTo(end2) <= 0 && begin2.compareTo(end1) <= 0;
    }

    public static Calendar Min(Calendar a, Calendar b) {
        return (a.compareTo(b) <= 0) ? a : b;
    }

    public static Calendar Max(Calendar a, Calendar b) {
        return (a.compareTo(b) >= 0) ? a : b;
    }

    /** Compares the days (each in its own zone) of a and b: 0 on the same day, negative when a's day is earlier. */
    public static int CompareByDate(Calendar a, Calendar b) {
        int result = Integer.compare(a.get(Calendar.YEAR), b.get(Calendar.YEAR));
        if (result == 0) result = Integer.compare(a.get(Calendar.DAY_OF_YEAR), b.get(Calendar.DAY_OF_YEAR));
        return result;
    }

    /** Whole days from from to to. */
    public static long DiffInDays(Calendar from, Calendar to) {
        return (to.getTimeInMillis() - from.getTimeInMillis()) / (24L * 3600 * 1000);
    }

    public static double DiffInDaysExact(Calendar from, Calendar to) {
        return (to.getTimeInMillis() - from.getTimeInMillis()) / (24.0 * 3600 * 1000);
    }

    /* Weeks **********************************************************************************************************/

    /** Monday 00:00 (device zone) that begins the week with the given index. */
    public static Calendar getWeekTimeBaseLocal(int weekIndex) {
        Calendar calendar = (Calendar) time_base_local.clone();
        calendar.add(Calendar.DAY_OF_YEAR, 7 * weekIndex);
        return calendar;
    }

    /** Index of the week that holds time, counted in the device zone. */
    public static int getWeekLocal(Calendar time) {
        // A week may be an hour shorter or longer (daylight saving), so the estimate is corrected.
        int weekIndex = (int) Math.floorDiv(time.getTimeInMillis() - time_base_local.getTimeInMillis(), MILLIS_OF_WEEK);
        while (getWeekTimeBaseLocal(weekIndex).compareTo(time) > 0) weekIndex--;
        while (getWeekTimeBaseLocal(weekIndex + 1).compareTo(time) <= 0) weekIndex++;
        return weekIndex;
    }

    /** Index of the week that holds time, counted in UTC. */
    public static int getWeekUtc(Calendar time) {
        return (int) Math.floorDiv(time.getTimeInMillis() - time_base_utc.getTimeInMillis(), MILLIS_OF_WEEK);
    }

    /** Calendar week number (ISO 8601) of the week with the given index, for display. */
    public static int getNumOfWeek(int weekIndex) {
        Calendar calendar = Calendar.getInstance(getTimeZoneLocal());
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        calendar.setTimeInMillis(getWeekTimeBaseLocal(weekIndex).getTimeInMillis());
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /* Text ***********************************************************************************************************/

    // A null time (e.g. an unset planning time in the XML dumps) gives "".
    private static String Format(Calendar time, DateFormat format, TimeZone timeZone) {
        if (time == null) return "";
        format.setTimeZone(timeZone);
        return format.format(time.getTime());
    }

    private static String FormatPattern(Calendar time, String pattern, TimeZone timeZone) {
        return Format(time, new SimpleDateFormat(pattern, Locale.getDefault()), timeZone);
    }

    private static DateFormat DateInstance(int style) {
        return DateFormat.getDateInstance(style, Locale.getDefault());
    }

    private static DateFormat DateTimeInstance(int dateStyle) {
        return DateFormat.getDateTimeInstance(dateStyle, DateFormat.SHORT, Locale.getDefault());
    }

    public static String ConvertToLocalHHMMSS(Calendar time) {
        return FormatPattern(time, "HH:mm:ss", getTimeZoneLocal());
    }

    public static String ConvertToLocalShortDate(Calendar time) {
        return Format(time, DateInstance(DateFormat.SHORT), getTimeZoneLocal());
    }

    public static String ConvertToLocalMediumDate(Calendar time) {
        return Format(time, DateInstance(DateFormat.MEDIUM), getTimeZoneLocal());
    }

    public static String ConvertToLocalLongDate(Calendar time) {
        return Format(time, DateInstance(DateFormat.LONG), getTimeZoneLocal());
    }

    /** Long date with the name of the day, e.g. "Thursday, September 2, 2021". */
    public static String ConvertToLocalLongDateWidthDay(Calendar time) {
        return Format(time, DateInstance(DateFormat.FULL), getTimeZoneLocal());
    }

    public static String ConvertToLocalMediumDateShortTime(Calendar time) {
        return Format(time, DateTimeInstance(DateFormat.MEDIUM), getTimeZoneLocal());
    }

    public static String ConvertToLocalLongDateShortTime(Calendar time) {
        return Format(time, DateTimeInstance(DateFormat.LONG), getTimeZoneLocal());
    }

    public static String ConvertToLocalShortDateHHMM(Calendar time) {
        if (time == null) return "";
        return ConvertToLocalShortDate(time) + " " + FormatPattern(time, "HH:mm", getTimeZoneLocal());
    }

    /** Day and month without the year, and the time, in the order of the locale (e.g. "02.09. 14:05"). */
    public static String ConvertToLocalVeryShortDateHHMM(Calendar time) {
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMHHmm");
        return FormatPattern(time, pattern, getTimeZoneLocal());
    }

    /** Compact stamp for file names, e.g. "20210902143005". */
    public static String ConvertToLocalShortYYYYMMDDHHMMSS(Calendar time) {
        return Format(time, new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH), getTimeZoneLocal());
    }

    public static String ConvertToUtcDD(Calendar time) {
        return FormatPattern(time, "dd", TIMEZONE_UTC);
    }

    public static String ConvertToUtcShortDate(Calendar time) {
        return Format(time, DateInstance(DateFormat.SHORT), TIMEZONE_UTC);
    }

    public static String ConvertToUtcMediumDate(Calendar time) {
        return Format(time, DateInstance(DateFormat.MEDIUM), TIMEZONE_UTC);
    }

    public static String ConvertToUtcLongDate(Calendar time) {
        return Format(time, DateInstance(DateFormat.LONG), TIMEZONE_UTC);
    }

    public static String ConvertToUtcYYYYMMDDHHMM(Calendar time) {
        return Format(time, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH), TIMEZONE_UTC);
    }

    public static String ConvertToUtcYYYYMMDDHHMMSS(Calendar time) {
        return Format(time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH), TIMEZONE_UTC);
    }
} // +ToolCalendar
