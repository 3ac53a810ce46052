/*
 * Pairs a newest-record pointer with load type entry records. The array starts empty, not null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class CardLoadTypeEntries {
    public short loadtypeEntryPointerNewestRecord;
    public CardLoadTypeEntryRecord[] cardLoadTypeEntrtyRecords = new CardLoadTypeEntryRecord[0];
}
