/*
 * Holds place records with a newest-record pointer stored as a byte. The array starts empty.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class CardPlaceDailyWorkPeriod {
    public byte placePointerNewestRecord;
    public CardPlaceRecord[] PlaceRecords = new CardPlaceRecord[0];
}
