/*
 * Wraps the fault record array, which starts empty rather than null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class CardFaultData {
    public CardFaultRecord[] ECCardFaultRecords = new CardFaultRecord[0];
}
