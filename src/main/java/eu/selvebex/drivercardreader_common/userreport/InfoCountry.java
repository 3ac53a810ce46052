package eu.selvebex.drivercardreader_common.userreport;

import java.util.Calendar;

/**
 * A country entry for the country report: a border crossing (left and entered differ), a place
 * entry (both the same), or a vehicle's first or last use (country 0 with its registration).
 */
public class InfoCountry {
    // Konstruktor
    public InfoCountry(Calendar p_time, byte p_country_left, byte p_country_entered, String p_licenseplate, int p_odometer) {
        time             = p_time;
        country_left     = p_country_left;
        country_entered  = p_country_entered;
        licenseplate     = p_licenseplate;
        odometer         = p_odometer;
    }

    public final Calendar time;
    public final byte     country_left;
    public final byte     country_entered;
    /**
     * null unless the entry comes from a vehicle record.
     */
    public final String   licenseplate;
    public final int      odometer;
}
