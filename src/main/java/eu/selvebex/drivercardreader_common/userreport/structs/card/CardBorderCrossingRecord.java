/*
 * Holds one border crossing record in public mutable fields. The GNSS numbers start at zero and
 * the GNSS timestamp stays null until assigned.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import java.util.Calendar;

public class CardBorderCrossingRecord {
    public byte countryLeft;
    public byte countryEntered;
    public int vehicleOdometerValue;

    public Calendar gnssTimeStamp;
    public byte gnssAccuracy = 0;
    public byte gnssAuthenticationStatus = 0;
    public double geoCoordinatesLatitude = 0.0;
    public double geoCoordinatesLongitude = 0.0;
}
