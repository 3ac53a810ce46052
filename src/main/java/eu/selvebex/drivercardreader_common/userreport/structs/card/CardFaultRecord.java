/*
 * Holds one fault record. Both times start null, while the vehicle registration object is created
 * with the record and cannot be replaced.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import java.util.Calendar;

public class CardFaultRecord {
    public byte FaultType;
    public Calendar FaultBeginTime = null;
    public Calendar FaultEndTime = null;
    public final VehicleRegistrationIdentification FaultVehicleRegistration = new VehicleRegistrationIdentification();
}
