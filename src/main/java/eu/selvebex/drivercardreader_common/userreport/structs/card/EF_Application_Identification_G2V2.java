/*
 * Wraps a _G2V2 application identification object that the constructor creates. The final field is
 * therefore never null, and callers fill its contents in place rather than assigning a new one.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_DriverCardApplicationIdentification_G2V2;

public class EF_Application_Identification_G2V2 {
    public final EC_DriverCardApplicationIdentification_G2V2 EC_DriverCardApplicationIdentificationG2V2;

    public EF_Application_Identification_G2V2() {
        this.EC_DriverCardApplicationIdentificationG2V2 = new EC_DriverCardApplicationIdentification_G2V2();
    }
}
