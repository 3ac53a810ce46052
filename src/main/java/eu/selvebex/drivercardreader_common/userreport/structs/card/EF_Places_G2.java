/*
 * Holds _G2 place data with file positions. The begin position starts at -1 and the place data
 * starts null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class EF_Places_G2 {
    public int FilePosBeginData = -1;
    public int FilePosEndData;
    public CardPlaceDailyWorkPeriod_G2 CardPlaceDailyWorkPeriodG2;
}
