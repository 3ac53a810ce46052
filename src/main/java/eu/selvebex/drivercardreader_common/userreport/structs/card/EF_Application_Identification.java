/*
 * Wraps an application identification object that the constructor creates. The final field is
 * therefore never null, and callers fill its contents in place rather than replacing it.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_DriverCardApplicationIdentification;

public class EF_Application_Identification {
    public final EC_DriverCardApplicationIdentification EC_DriverCardApplicationIdentification;

    public EF_Application_Identification() {
        this.EC_DriverCardApplicationIdentification = new EC_DriverCardApplicationIdentification();
    }
}
