/*
 * Holds the extra record counts for border crossings, load and unload operations, and load type
 * entries.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.base;

public class EC_DriverCardApplicationIdentification_G2V2 {
    public short lengthOfFollowingData;
    public short noOfBorderCrossingRecords;
    public short noOfLoadUnloadRecords;
    public short noOfLoadTypeEntryRecords;
    public short VuConfigurationLengthRange;
}
