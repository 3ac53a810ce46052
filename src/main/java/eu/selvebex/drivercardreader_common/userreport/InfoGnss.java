/*
 * Holds one GNSS position as final fields. source records which card record produced it, so
 * positions from work period begin and end, accumulated driving, border crossings and loading
 * operations can be told apart.
 */
package eu.selvebex.drivercardreader_common.userreport;

import java.util.Calendar;

/**
 * A GNSS position recorded on a second generation card, with the card file it comes from.
 */
public class InfoGnss {
    // Konstruktor
    public InfoGnss(gnssSource p_source, Calendar p_time, Calendar p_gnssTimeStamp, double p_latitude, double p_longitude, int p_odometer) {
        source         = p_source;
        time           = p_time;
        gnssTimeStamp  = p_gnssTimeStamp;
        latitude       = p_latitude;
        longitude      = p_longitude;
        odometer       = p_odometer;
    }

    public final gnssSource source;
    public final Calendar   time;
    public final Calendar   gnssTimeStamp;
    public final double     latitude;
    public final double     longitude;
    public final int        odometer;

    /**
     * The card records a position can come from. The begin and the end of a daily work period are
     * separate values.
     */
    public enum gnssSource {
        entryTypeDailyWorkPeriod_Begin,
        entryTypeDailyWorkPeriod_End,
        AccumulatedDriving,
        BorderCrossings,
        LoadUnloadOperations
    }
}
