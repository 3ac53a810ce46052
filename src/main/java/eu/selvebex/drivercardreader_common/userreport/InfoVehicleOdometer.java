package eu.selvebex.drivercardreader_common.userreport;

import java.util.Calendar;

/**
 * Odometer reading of a vehicle at a time: its first or last use, or a place entry.
 */
public class InfoVehicleOdometer {
    // Konstruktor
    public InfoVehicleOdometer(Calendar p_time, String p_licenseplate, int p_odometer) {
        time          = p_time;
        licenseplate  = p_licenseplate;
        odometer      = p_odometer;
    }

    public final Calendar time;
    public final String   licenseplate;
    public final int      odometer;
}
