/*
 * Pairs a newest-record pointer with vehicle records, held in an array that starts empty.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class CardVehiclesUsed {
    public short vehiclePointerNewestRecord;
    public CardVehicleRecord[] CardVehicleRecords = new CardVehicleRecord[0];
}
