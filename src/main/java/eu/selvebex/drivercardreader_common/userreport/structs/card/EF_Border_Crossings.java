/*
 * Holds border crossings with their file positions. The begin position starts at -1 and the
 * records object starts null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class EF_Border_Crossings {
    public int FilePosBeginData = -1;
    public int FilePosEndData;
    public CardBorderCrossings CardBorderCrossings;
}
