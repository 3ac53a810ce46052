/*
 * Holds fault data with file positions. The begin position starts at -1 and the fault data starts
 * null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class EF_Faults_Data {
    public int FilePosBeginData = -1;
    public int FilePosEndData;
    public CardFaultData CardFaultData;
}
