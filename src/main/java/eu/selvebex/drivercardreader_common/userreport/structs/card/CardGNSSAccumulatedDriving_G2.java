/*
 * Pairs a newest-record pointer with accumulated driving records, held in an array that starts
 * empty.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class CardGNSSAccumulatedDriving_G2 {
    public short gnssADPointerNewestRecord;
    public CardGNSSAccumulatedDrivingRecord_G2[] CardGNSSAccumulatedDrivingRecords = new CardGNSSAccumulatedDrivingRecord_G2[0];
}
