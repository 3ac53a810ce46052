/*
 * Holds one vehicle use record: begin and end odometer values, first and last use times, and a
 * block counter. The registration object is created with the record and never reassigned, so its
 * fields are filled in place.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import java.util.Calendar;

public class CardVehicleRecord {
    public int vehicleOdometerBegin;
    public int vehicleOdometerEnd;
    public Calendar vehicleFirstUse;
    public Calendar vehicleLastUse;
    public final VehicleRegistrationIdentification vehicleRegistration = new VehicleRegistrationIdentification();
    public int vuDataBlockCounter;
}
