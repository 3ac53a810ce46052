/*
 * Holds driver activity data with begin and end file positions. The begin position starts at -1,
 * the end position at 0, and the activity object starts null.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_CardDriverActivity;

public class EF_Driver_Activity_Data {
    public int FilePosBeginData = -1;
    public int FilePosEndData;
    public EC_CardDriverActivity EC_CardDriverActivity;
}
