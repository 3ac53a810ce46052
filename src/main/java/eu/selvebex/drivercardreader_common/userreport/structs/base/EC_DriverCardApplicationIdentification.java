package eu.selvebex.drivercardreader_common.userreport.structs.base;

public class EC_DriverCardApplicationIdentification {
    public byte typeOfTachographCardId;
    public String CardStructureVersion;
    public byte noOfEventsPerType;
    public byte noOfFaultsPerType;
    /**
     * Size in bytes of the cyclic daily record area of the driver activity file.
     */
    public short activityStructureLength;
    public short noOfCardVehicleRecords;
    /**
     * One byte here, two in the G2 structure.
     */
    public byte noOfCardPlaceRecords;
}
