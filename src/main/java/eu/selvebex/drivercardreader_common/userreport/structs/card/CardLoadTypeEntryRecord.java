/*
 * Holds one load type entry: a timestamp, which is null until set, and a load type byte.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import java.util.Calendar;

public class CardLoadTypeEntryRecord {
    public Calendar timestamp;
    public byte loadTypeEntered;
}
