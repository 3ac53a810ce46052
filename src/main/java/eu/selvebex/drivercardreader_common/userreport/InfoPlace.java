package eu.selvebex.drivercardreader_common.userreport;

import eu.selvebex.drivercardreader_common.ToolCalendar;

import java.util.Calendar;

/**
 * A place entry of the card (begin or end of a daily work period) with its country and region.
 */
public class InfoPlace {
    // Konstruktor
    public InfoPlace(Calendar p_time, byte p_country, byte p_region, byte p_entry_type) {
        time       = p_time;
        country    = p_country;
        region     = p_region;
        entry_type = p_entry_type;
    }

    public String ToXml() {
        return "<place>" +
                "<time>" + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time) +
                "</time><country>" + country +
                "</country><region>" + region +
                "</region><entry_type>" + entry_type + "</entry_type></place>";
    }

    public final Calendar time;
    public final byte     country;
    public final byte     region;
    /**
     * entryTypeDailyWorkPeriod of the card record: 0 begin, 1 end, 2 and 3 the same entered by
     * hand.
     */
    public final byte     entry_type;
}
