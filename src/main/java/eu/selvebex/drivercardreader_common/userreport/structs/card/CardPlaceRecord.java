/*
 * Holds one place record: entry time, entry type, country and region bytes, and an odometer value.
 * The entry time starts null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import java.util.Calendar;

public class CardPlaceRecord {
    public Calendar EntryTime;
    public byte entryTypeDailyWorkPeriod;
    public byte dailyWorkPeriodCountry;
    public byte dailyWorkPeriodRegion;
    public int vehicleOdometerValue;
}
