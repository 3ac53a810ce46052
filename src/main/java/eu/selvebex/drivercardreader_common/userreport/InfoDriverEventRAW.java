/*
 * Holds one raw activity interval as plain fields, with a check of whether the card was in a slot
 * and an XML form for export. Unlike InfoDriverEvent, it derives nothing: no local times, length
 * or week indexes. Callers that need those must compute them from the two UTC bounds.
 */
package eu.selvebex.drivercardreader_common.userreport;

import eu.selvebex.drivercardreader_common.ToolCalendar;

import java.util.Calendar;

/**
 * One unfiltered activity interval made by DddReporter.FilterDriverActivitiesRAW: every driving,
 * working, availability or rest row lasts until the next one.
 */
public class InfoDriverEventRAW {
    // Konstruktor
    public InfoDriverEventRAW(
            int p_idx,
            Calendar p_time_begin_utc,
            Calendar p_time_end_utc,
            InfoDriverActivity.ActivityType p_activity_type,
            InfoDriverActivity.ActivityStatement p_activity_statement) {

        // The arguments are stored as given, so the Calendar objects are shared with the caller.
        idx                = p_idx;
        time_begin_utc     = p_time_begin_utc;
        time_end_utc       = p_time_end_utc;
        activity_type      = p_activity_type;
        activity_statement = p_activity_statement;
    }

    /**
     * Same rule as InfoDriverEvent.Inserted: recorded alone or as crew.
     */
    public boolean Inserted() {
        // Compares with equals on the enum, so a null activity_statement throws instead of
        // returning false.
        return activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul)
                || activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet);
    }

    /**
     * Writes an eventraw element with the enums by name and both bounds in UTC. Nothing is
     * escaped, because every value is a number, a formatted time or an enum name.
     */
    public String ToXml() {
        StringBuilder X = new StringBuilder();

        X.append( "<eventraw>" );
        X.append( "<idx>"                + idx                 + "</idx>" );
        X.append( "<time_begin_utc>"     + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_begin_utc) + "</time_begin_utc>" );
        X.append( "<time_end_utc>"       + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_end_utc)   + "</time_end_utc>" );
        X.append( "<activity_type>"      + activity_type       + "</activity_type>" );
        X.append( "<activity_statement>" + activity_statement  + "</activity_statement>" );
        X.append( "</eventraw>" );
        return X.toString();
    }

    public final int       idx;
    public final Calendar  time_begin_utc;
    public final Calendar  time_end_utc;
    public final InfoDriverActivity.ActivityType      activity_type;
    public final InfoDriverActivity.ActivityStatement activity_statement;
}
