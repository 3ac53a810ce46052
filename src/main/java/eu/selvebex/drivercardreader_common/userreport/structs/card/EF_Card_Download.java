/*
 * Holds one last download time, which stays null until assigned.
 */
package eu.selvebex.drivercardreader_common.userreport.structs.card;

import java.util.Calendar;

public class EF_Card_Download {
    public Calendar LastCarDownload = null;
}
