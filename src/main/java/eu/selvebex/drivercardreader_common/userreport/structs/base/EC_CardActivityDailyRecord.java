package eu.selvebex.drivercardreader_common.userreport.structs.base;

import java.util.Calendar;

public class EC_CardActivityDailyRecord {
    public short activityPreviousRecordLength;
    public short activityRecordLength;
    public Calendar activityRecordDate;
    /**
     * activityRecordDate at 00:00; the change times are counted from it.
     */
    public Calendar BaseDate;
    public short activityDailyPresenceCounter;
    public short activityDayDistance;
    /**
     * Stays null for a day without change entries.
     */
    public EC_ActivityChangeInfo[] ECActivityChangeInfos;
}
