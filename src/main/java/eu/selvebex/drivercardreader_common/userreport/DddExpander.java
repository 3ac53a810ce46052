package eu.selvebex.drivercardreader_common.userreport;

import eu.selvebex.drivercardreader_common.Database;
import eu.selvebex.drivercardreader_common.ToolCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Prepares a converted download for DddReporter: Process adds the user's own entries of the card
 * from the database, Limiter trims them to the data of the card. Both work on the converter's
 * lists in place.
 */
public class DddExpander {

    /**
     * Merges the notes, holidays and manual activities stored for the card into the event list,
     * and the holidays also into HolidayList. Entries already there (same rowid) are not added
     * again. The range rule of DddConverter.Process applies: unless this download is the latest of
     * the driver, entries after its last event are left out. The event list is sorted again.
     */
    public static void Process(Database sqlite, DddConverter dddConverter, Database.InfoDDD infoddd) {
        boolean fullrange = sqlite.isLatest(infoddd);

        HashSet<Long> rowid_note = new HashSet<>();
        HashSet<Long> rowid_holiday = new HashSet<>();
        HashSet<Long> rowid_activity = new HashSet<>();
        for (InfoDriverActivity ida : dddConverter.DriverEventList) {
            if (ida.infonote != null) rowid_note.add(ida.infonote.rowid);
            if (ida.infoholiday != null) rowid_holiday.add(ida.infoholiday.rowid);
            if (ida.infomanualactivity != null) rowid_activity.add(ida.infomanualactivity.rowid);
        }

        ArrayList<Database.InfoNOTE> notes = new ArrayList<>();
        for (Database.InfoNOTE info : sqlite.getListInfoNOTE(infoddd.cardid))
            if (!rowid_note.contains(info.rowid)) notes.add(info);
        ArrayList<Database.InfoHOLIDAY> holidays = new ArrayList<>();
        for (Database.InfoHOLIDAY info : sqlite.getListInfoHOLIDAY(infoddd.cardid))
            if (!rowid_holiday.contains(info.rowid)) holidays.add(info);
        ArrayList<Database.InfoACTIVITY> activities = new ArrayList<>();
        for (Database.InfoACTIVITY info : sqlite.getListInfoACTIVITY(infoddd.cardid))
            if (!rowid_activity.contains(info.rowid)) activities.add(info);

        // DddReporter sums the working hours of holidays from HolidayList, where AddHolidays lists
        // each holiday it keeps.
        if (dddConverter.HolidayList == null) dddConverter.HolidayList = new ArrayList();

        // The Add methods cut at the latest event already in the list, so all three take the list
        // as it came from the card and the converter.
        dddConverter.AddNotes(sqlite.getListInfoNOTEGROUP(), notes, fullrange);
        dddConverter.AddHolidays(holidays, fullrange);
        dddConverter.AddManualActivities(activities, fullrange);
        dddConverter.DriverEventList.sort(new DddConverter.DriverEventComparator());
    }

    /**
     * The card data begins with its first recorded activity (DddConverter skips the manual and
     * unknown ones before it). Notes, holidays and manual activities of the user from before the
     * day of that activity are removed from the event list, and such holidays from HolidayList,
     * so that they neither open the event chain nor count in weeks without card data. Without a
     * recorded activity nothing is removed.
     */
    public static void Limiter(DddConverter dddConverter) {
        Calendar time_limit_utc = null;
        for (InfoDriverActivity ida : dddConverter.DriverEventList) {
            if (ida.infomanualactivity == null && !ida.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null)) {
                if (time_limit_utc == null || ida.time.compareTo(time_limit_utc) < 0) time_limit_utc = ida.time;
            }
        }
        if (time_limit_utc == null) return;
        // Holidays are stored as dates, so the whole first day stays.
        time_limit_utc = ToolCalendar.TruncToDate((Calendar) time_limit_utc.clone());

        for (Iterator<InfoDriverActivity> it = dddConverter.DriverEventList.iterator(); it.hasNext(); ) {
            InfoDriverActivity ida = it.next();
            if ((ida.infonote != null || ida.infoholiday != null || ida.infomanualactivity != null)
                    && ida.time.compareTo(time_limit_utc) < 0)
                it.remove();
        }
        if (dddConverter.HolidayList != null) {
            for (Iterator it = dddConverter.HolidayList.iterator(); it.hasNext(); ) {
                if (((Database.InfoHOLIDAY) it.next()).time.compareTo(time_limit_utc) < 0)
                    it.remove();
            }
        }
    }
}
