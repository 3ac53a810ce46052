/*
 * Wraps an identification object that the constructor creates. The final field is therefore never
 * null, and callers fill its contents in place.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_Identification;

public class EF_Identification {
    public final EC_Identification EC_Identification;

    public EF_Identification() {
        this.EC_Identification = new EC_Identification();
    }
}
