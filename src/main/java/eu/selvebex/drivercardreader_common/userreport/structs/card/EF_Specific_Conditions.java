/*
 * Holds specific condition records in a public array that starts empty, so a loop over it before
 * assignment runs zero times.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_SpecificConditionRecord;

public class EF_Specific_Conditions {
    public EC_SpecificConditionRecord[] ECSpecificConditionRecords = new EC_SpecificConditionRecord[0];
}
