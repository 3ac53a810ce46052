package eu.selvebex.drivercardreader_common.userreport.structs.base;

import java.util.Calendar;

public class EC_ActivityChangeInfo {
    /**
     * The raw 2-byte word; s, c, p, a and t are its bit fields.
     */
    public int Value;
    /**
     * Minutes after 00:00 of the record's day.
     */
    public short t;
    public byte a;
    public byte p;
    public byte c;
    public byte s;
    /**
     * BaseDate of the daily record plus t minutes.
     */
    public Calendar CalculatedTime;
}
