/*
 * Holds the registration number text, non-null by default, with a code page byte that starts at
 * zero.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class VehicleRegistrationNumber {
    public byte codePage = 0;
    public String vehicleRegNumber = "";
}
