/*
 * Holds one event record. Both times start null, while the vehicle registration object is created
 * with the record and cannot be replaced.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import java.util.Calendar;

public class CardEventRecord {
    public byte EventType;
    public Calendar EventBeginTime = null;
    public Calendar EventEndTime = null;
    public final VehicleRegistrationIdentification EventVehicleRegistration = new VehicleRegistrationIdentification();
}
