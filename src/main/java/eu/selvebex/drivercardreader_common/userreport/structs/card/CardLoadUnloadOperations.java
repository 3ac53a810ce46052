/*
 * Pairs a newest-record pointer with load and unload records in an array that starts empty.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class CardLoadUnloadOperations {
    public short loadUnloadPointerNewestRecord;
    public CardLoadUnloadRecord[] cardloadUnloadRecords = new CardLoadUnloadRecord[0];
}
