/*
 * Holds a place record with the same fields as CardPlaceRecord, plus a GNSS timestamp, accuracy
 * and coordinates. The GNSS numbers start at zero, and both timestamps start null until assigned.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import java.util.Calendar;

public class CardPlaceRecord_G2 {
    public Calendar EntryTime;
    public byte entryTypeDailyWorkPeriod;
    public byte dailyWorkPeriodCountry;
    public byte dailyWorkPeriodRegion;
    public int vehicleOdometerValue;
    public Calendar gnssTimeStamp;
    public byte gnssAccuracy = 0;
    public double geoCoordinatesLatitude = 0.0;
    public double geoCoordinatesLongitude = 0.0;
}
