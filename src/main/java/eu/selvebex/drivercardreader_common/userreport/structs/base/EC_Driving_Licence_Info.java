/*
 * Holds the driving licence's issuing authority, nation code and number.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.base;

public class EC_Driving_Licence_Info {
    public String drivingLicenseIssuingAuthority;
    public byte drivingLicenseIssuingNation;
    public String drivingLicenseNumber;
}
