/*
 * Holds load type entries with file positions. The begin position starts at -1 and the entries
 * object starts null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

public class EF_Load_Type_Entries {
    public int FilePosBeginData = -1;
    public int FilePosEndData;
    public CardLoadTypeEntries CardLoadTypeEntries;
}
