/*
 * Holds a registration nation byte, zero by default, and a number object that is created with this
 * one and never reassigned.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class VehicleRegistrationIdentification {
    public byte vehicleRegistrationNation = 0;
    public final VehicleRegistrationNumber vehicleRegistrationNumber = new VehicleRegistrationNumber();
}
