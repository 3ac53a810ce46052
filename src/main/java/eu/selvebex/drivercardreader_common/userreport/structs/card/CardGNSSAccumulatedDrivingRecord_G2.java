/*
 * Holds one accumulated driving record with a timestamp, an odometer value and a GNSS position.
 * Both timestamps start null and the GNSS numbers start at zero.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import java.util.Calendar;

public class CardGNSSAccumulatedDrivingRecord_G2 {
    public Calendar timestamp;
    public int vehicleOdometerValue;
    public Calendar gnssTimeStamp;
    public byte gnssAccuracy = 0;
    public double geoCoordinatesLatitude = 0.0;
    public double geoCoordinatesLongitude = 0.0;
}
