package eu.selvebex.drivercardreader_common.userreport.structs.base;

public class EC_CardDriverActivity {
    public short activityPointerOldestDayRecord;
    public short activityPointerNewestRecord;
    /**
     * Null until the daily records are parsed, oldest first.
     */
    public EC_CardActivityDailyRecord[] EC_CardActivityDailyRecords;
}
