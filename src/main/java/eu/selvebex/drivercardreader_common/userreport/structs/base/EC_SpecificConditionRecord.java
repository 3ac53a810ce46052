/*
 * Holds one specific condition entry: its time and type code.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.base;

import java.util.Calendar;

public class EC_SpecificConditionRecord {
    public Calendar EntryTime;
    public byte SpecificConditionType;
}
