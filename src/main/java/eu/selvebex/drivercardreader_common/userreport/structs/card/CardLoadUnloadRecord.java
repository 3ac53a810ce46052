/*
 * Holds one load or unload operation: a timestamp, an operation type, an odometer value and GNSS
 * data. The GNSS numbers start at zero and the GNSS timestamp starts null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import java.util.Calendar;

public class CardLoadUnloadRecord {
    public Calendar timeStamp;
    public byte operationType;
    public int vehicleOdometerValue;

    public Calendar gnssTimeStamp;
    public byte gnssAccuracy = 0;
    public byte gnssAuthenticationStatus = 0;
    public double geoCoordinatesLatitude = 0.0;
    public double geoCoordinatesLongitude = 0.0;
}
