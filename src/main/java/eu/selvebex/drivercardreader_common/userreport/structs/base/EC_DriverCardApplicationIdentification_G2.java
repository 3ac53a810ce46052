/*
 * Holds the counts and sizes from the second generation application identification, which adds
 * GNSS, specific condition and vehicle unit record counts to the first generation fields.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.base;

public class EC_DriverCardApplicationIdentification_G2 {
    public byte typeOfTachographCardId;
    public String CardStructureVersion;
    public byte noOfEventsPerType;
    public byte noOfFaultsPerType;
    public short activityStructureLength;
    public short noOfCardVehicleRecords;
    public short noOfCardPlaceRecords;
    public short noofGNSSRecords;
    public short noofSpecificConditionRecords;
    public short noofCardVehicleUnitRecords;
}
