package eu.selvebex.drivercardreader_common.userreport;

import eu.selvebex.drivercardreader_common.ToolCalendar;

import java.util.Calendar;

/**
 * One activity interval [time_begin, time_end) made by DddReporter.FilterDriverActivities. idx is
 * its position in listInfoDriverEvent. The local times, dt and the local week indexes are derived
 * here from the UTC times.
 */
public class InfoDriverEvent {
    // Konstruktor
    public InfoDriverEvent(
            int p_idx,
            Calendar p_time_begin_utc,
            Calendar p_time_end_utc,
            InfoDriverActivity.ActivityType p_activity_type,
            InfoDriverActivity.ActivityStatement p_activity_statement,
            boolean p_ferry,
            boolean p_modified_to_rest) {

        idx                = p_idx;
        time_begin_utc     = p_time_begin_utc;
        time_end_utc       = p_time_end_utc;
        time_begin_local   = ToolCalendar.ConvertToLocal(p_time_begin_utc);
        time_end_local     = ToolCalendar.ConvertToLocal(p_time_end_utc);
        // dt in seconds, taken from the UTC times.
        dt                 = ToolCalendar.IntervalLength(p_time_begin_utc, p_time_end_utc);
        activity_type      = p_activity_type;
        activity_statement = p_activity_statement;
        ferry              = p_ferry;
        modified_to_rest   = p_modified_to_rest;
        week_of_time_begin_local = ToolCalendar.getWeekLocal(time_begin_local);
        week_of_time_end_local   = ToolCalendar.getWeekLocal(time_end_local);
    }

    /**
     * True while the card was in a tachograph: the activity was recorded alone or as crew, not
     * entered by hand or unknown.
     */
    public boolean Inserted() {
        return activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul)
                || activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet);
    }

    public String ToXml() {
        StringBuilder X = new StringBuilder();

        X.append( "<event>" );
        X.append( "<idx>"                + idx                 + "</idx>" );
        X.append( "<time_begin_utc>"     + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_begin_utc)   + "</time_begin_utc>" );
        X.append( "<time_end_utc>"       + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_end_utc)     + "</time_end_utc>" );
        X.append( "<time_begin_local>"   + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_begin_local) + "</time_begin_local>" );
        X.append( "<time_end_local>"     + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_end_local)   + "</time_end_local>" );
        X.append( "<dt>"                 + dt                  + "</dt>" );
        X.append( "<activity_type>"      + activity_type       + "</activity_type>" );
        X.append( "<activity_statement>" + activity_statement  + "</activity_statement>" );
        X.append( "<ferry>"              + ferry               + "</ferry>" );
        X.append( "<modified_to_rest>"   + modified_to_rest    + "</modified_to_rest>" );
        X.append( "<week_of_time_begin_local>" + week_of_time_begin_local + "</week_of_time_begin_local>" );
        X.append( "<week_of_time_end_local>"   + week_of_time_end_local   + "</week_of_time_end_local>" );
        X.append( "</event>" );
        return X.toString();
    }

    public final int       idx;
    public final Calendar  time_begin_utc;
    public final Calendar  time_end_utc;
    public final Calendar  time_begin_local;
    public final Calendar  time_end_local;
    public final int       dt;
    // ProcessMain relabels long work and unknown periods as rest in place.
    public InfoDriverActivity.ActivityType      activity_type;
    public final InfoDriverActivity.ActivityStatement activity_statement;
    public final boolean   ferry;
    public boolean         modified_to_rest;
    public final int       week_of_time_begin_local;
    public final int       week_of_time_end_local;
}
