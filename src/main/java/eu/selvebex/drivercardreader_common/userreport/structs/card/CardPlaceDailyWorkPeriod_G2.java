/*
 * Holds _G2 place records with a newest-record pointer stored as a short. The array starts empty.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class CardPlaceDailyWorkPeriod_G2 {
    public short placePointerNewestRecordG2;
    public CardPlaceRecord_G2[] PlaceRecordsG2 = new CardPlaceRecord_G2[0];
}
