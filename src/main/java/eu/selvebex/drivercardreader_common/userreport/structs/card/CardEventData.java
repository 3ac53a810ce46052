/*
 * Wraps the event record array, which starts empty rather than null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class CardEventData {
    public CardEventRecord[] ECCardEventRecords = new CardEventRecord[0];
}
