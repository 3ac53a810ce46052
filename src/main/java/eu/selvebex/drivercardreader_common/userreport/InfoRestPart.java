/*
 * Describes one part of a split weekly rest. It stores the kind, the local bounds and the length
 * as given, and derives the local week numbers of both bounds. The copy constructor duplicates
 * every field, so a caller can change week or becomes_international on the copy without touching
 * the part it came from, while the Calendar objects stay shared. ToXml writes all fields for
 * export.
 */
package eu.selvebex.drivercardreader_common.userreport;

import eu.selvebex.drivercardreader_common.ToolCalendar;

import java.util.Calendar;

/**
 * One part of a weekly rest as InfoRest.Parting splits it: normal (45 h) or reduced, with its
 * local bounds and length. week is the local week the part is counted in; it starts as the begin
 * week and DddReporter.Classification may move it to the end week.
 */
public class InfoRestPart {
    // Konstruktor
    public InfoRestPart(Type p_type, Calendar p_time_begin_local, Calendar p_time_end_local, int pdt) {
        // The arguments are stored as given, and the Calendar objects are shared with the caller.
        type              = p_type;
        time_begin_local  = p_time_begin_local;
        time_end_local    = p_time_end_local;
        dt                = pdt;
        // Week indexes are computed once here from the local bounds; a part that crosses a local
        // week boundary gets two different values.
        week_begin_local  = ToolCalendar.getWeekLocal(p_time_begin_local);
        week_end_local    = ToolCalendar.getWeekLocal(p_time_end_local);
        week              = week_begin_local;
        // Starts false, and nothing in this class sets it.
        becomes_international = false;
    }

    // Konstruktor (Copy)
    public InfoRestPart(final InfoRestPart in) {
        // Copies field by field, including a week or becomes_international already changed on the
        // source; the Calendars stay the same objects.
        type              = in.type;
        time_begin_local  = in.time_begin_local;
        time_end_local    = in.time_end_local;
        dt                = in.dt;
        week_begin_local  = in.week_begin_local;
        week_end_local    = in.week_end_local;
        week              = in.week;
        becomes_international = in.becomes_international;
    }

    /**
     * Writes every field as a part element, including the counted week and the international flag.
     * Values are numbers, booleans, formatted times or enum names, so nothing is escaped.
     */
    public String ToXml() {
        StringBuilder X = new StringBuilder();

        X.append( "<part>" );
        X.append( "<type>"              + type              + "</type>" );
        X.append( "<time_begin_local>"  + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_begin_local) + "</time_begin_local>" );
        X.append( "<time_end_local>"    + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_end_local)   + "</time_end_local>" );
        X.append( "<dt>"                + dt                + "</dt>" );
        X.append( "<week_begin_local>"  + week_begin_local  + "</week_begin_local>" );
        X.append( "<week_end_local>"    + week_end_local    + "</week_end_local>" );
        X.append( "<week>"              + week              + "</week>" );
        X.append( "<becomes_international>" + becomes_international + "</becomes_international>" );
        X.append( "</part>" );
        return X.toString();
    }

    public final Type      type;
    public final Calendar  time_begin_local;
    public final Calendar  time_end_local;
    public final int       dt;
    public final int       week_begin_local;
    public final int       week_end_local;
    /**
     * These two are the only fields that can change after construction.
     */
    public int             week;
    public boolean         becomes_international;

    public enum Type {
        PartWeeklyNormal,
        PartWeeklyReduced
    }
}
