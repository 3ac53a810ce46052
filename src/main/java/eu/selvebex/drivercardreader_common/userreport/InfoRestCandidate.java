package eu.selvebex.drivercardreader_common.userreport;

import eu.selvebex.drivercardreader_common.ToolCalendar;

import java.util.Calendar;

/**
 * A possible rest made of one rest event, or of two or three neighbouring rest events around a
 * ferry crossing. It spans from the begin of the first event to the end of the last; dt is that
 * span and dt_rest only the rest time of the events. country and region are filled in later from
 * the places.
 */
public class InfoRestCandidate {
    // Konstruktor
    public InfoRestCandidate(InfoDriverEvent e1, Type p_type) {
        this(new InfoDriverEvent[] { e1 }, p_type);
    }

    public InfoRestCandidate(InfoDriverEvent e1, InfoDriverEvent e2, Type p_type) {
        this(new InfoDriverEvent[] { e1, e2 }, p_type);
    }

    public InfoRestCandidate(InfoDriverEvent e1, InfoDriverEvent e2, InfoDriverEvent e3, Type p_type) {
        this(new InfoDriverEvent[] { e1, e2, e3 }, p_type);
    }

    private InfoRestCandidate(InfoDriverEvent[] p_drivereventinfo, Type p_type) {
        type                   = p_type;
        drivereventinfo        = p_drivereventinfo;
        drivereventinfo_first  = p_drivereventinfo[0];
        drivereventinfo_last   = p_drivereventinfo[p_drivereventinfo.length-1];
        time_begin_utc         = drivereventinfo_first.time_begin_utc;
        time_end_utc           = drivereventinfo_last.time_end_utc;
        time_begin_local       = drivereventinfo_first.time_begin_local;
        time_end_local         = drivereventinfo_last.time_end_local;
        dt                     = ToolCalendar.IntervalLength(time_begin_utc, time_end_utc);
        int sum = 0;
        boolean anyferry = false;
        for ( InfoDriverEvent e : p_drivereventinfo ) {
            sum += e.dt;
            anyferry |= e.ferry;
        }
        dt_rest = sum;
        // A group counts as ferry when any of its events is.
        ferry   = anyferry;
    }

    public String ToXml() {
        StringBuilder X = new StringBuilder();

        X.append( "<restcandidate>" );
        X.append( "<type>"             + type              + "</type>" );
        X.append( "<time_begin_utc>"   + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_begin_utc)   + "</time_begin_utc>" );
        X.append( "<time_end_utc>"     + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_end_utc)     + "</time_end_utc>" );
        X.append( "<time_begin_local>" + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_begin_local) + "</time_begin_local>" );
        X.append( "<time_end_local>"   + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_end_local)   + "</time_end_local>" );
        X.append( "<dt>"               + dt                + "</dt>" );
        X.append( "<dt_rest>"          + dt_rest           + "</dt_rest>" );
        X.append( "<ferry>"            + ferry             + "</ferry>" );
        X.append( "<country>"          + country           + "</country>" );
        X.append( "<region>"           + region            + "</region>" );
        X.append( "<drivereventinfo>" );
        for ( InfoDriverEvent e : drivereventinfo ) {
            X.append( "<idx>" + e.idx + "</idx>" );
        }
        X.append( "</drivereventinfo>" );
        X.append( "</restcandidate>" );
        return X.toString();
    }

    public final Type              type;
    public final InfoDriverEvent[] drivereventinfo;
    public final InfoDriverEvent   drivereventinfo_first;
    public final InfoDriverEvent   drivereventinfo_last;
    public final Calendar          time_begin_utc;
    public final Calendar          time_end_utc;
    public final Calendar          time_begin_local;
    public final Calendar          time_end_local;
    public final int               dt;
    public final int               dt_rest;
    public final boolean           ferry;
    public byte                    country = 0;
    public byte                    region = 0;

    /**
     * Length class: the highest threshold the rest reaches (3, 7, 9, 11, 20, 24 or 45 hours).
     */
    public enum Type {
        HOUR3,
        HOUR7,
        HOUR9,
        HOUR11,
        HOUR20,
        HOUR24,
        HOUR45
    }
}
