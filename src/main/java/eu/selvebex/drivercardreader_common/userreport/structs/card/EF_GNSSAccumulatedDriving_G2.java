/*
 * Holds accumulated driving data with file positions. The begin position starts at -1 and the data
 * object starts null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class EF_GNSSAccumulatedDriving_G2 {
    public int FilePosBeginData = -1;
    public int FilePosEndData;
    public CardGNSSAccumulatedDriving_G2 CardGNSSAccumulatedDriving;
}
