/*
 * Pairs a newest-record pointer with border crossing records. The array starts empty, not null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class CardBorderCrossings {
    public short borderCrossingPointerNewestRecord;
    public CardBorderCrossingRecord[] cardBorderCrossingRecords = new CardBorderCrossingRecord[0];
}
