/*
 * Wraps a driving licence information object that the constructor creates. The final field is
 * therefore never null, and its contents are filled in place.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_Driving_Licence_Info;

public class EF_Driving_Licence_Info {
    public final EC_Driving_Licence_Info EC_Driving_Licence_Info;

    public EF_Driving_Licence_Info() {
        this.EC_Driving_Licence_Info = new EC_Driving_Licence_Info();
    }
}
