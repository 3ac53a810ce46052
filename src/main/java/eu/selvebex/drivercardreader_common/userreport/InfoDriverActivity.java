package eu.selvebex.drivercardreader_common.userreport;

import android.text.TextUtils;

import eu.selvebex.drivercardreader_common.Database;
import eu.selvebex.drivercardreader_common.ToolCalendar;

import java.util.Calendar;

/**
 * One row of the card timeline built by DddConverter: an activity change, a card in/out, a place,
 * a fault or event, a border crossing, a loading, or a note, holiday or manual activity of the
 * user. Rows are sorted by time (minute) and then by sortid.
 */
public class InfoDriverActivity {
    // Konstruktor
    public InfoDriverActivity(
            int p_sortid,
            Calendar p_time,
            ActivityType p_activity_type,
            ActivityStatement p_activity_statement,
            String p_longcomment,
            String p_shortcomment) {
        this(p_sortid, p_time, p_activity_type, p_activity_statement, p_longcomment, p_shortcomment, null, null, null);
    }

    // Konstruktor (note, holiday or manual activity of the user; the two not given are null)
    public InfoDriverActivity(
            int p_sortid,
            Calendar p_time,
            ActivityType p_activity_type,
            ActivityStatement p_activity_statement,
            String p_longcomment,
            String p_shortcomment,
            Database.InfoNOTE p_infonote,
            Database.InfoHOLIDAY p_infoholiday,
            Database.InfoACTIVITY p_infomanualactivity) {

        sortid             = p_sortid;
        time               = p_time;
        activity_type      = p_activity_type;
        activity_statement = p_activity_statement;
        longcomment        = p_longcomment;
        shortcomment       = p_shortcomment;
        infonote           = p_infonote;
        infoholiday        = p_infoholiday;
        infomanualactivity = p_infomanualactivity;
    }

    /**
     * The comments are XML-escaped, the other values written as their text; enums by name, times in UTC.
     */
    public String ToXml() {
        StringBuilder X = new StringBuilder();

        X.append( "<activity>" );
        X.append( "<sortid>"             + sortid              + "</sortid>" );
        X.append( "<time>"               + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time) + "</time>" );
        X.append( "<activity_type>"      + activity_type       + "</activity_type>" );
        X.append( "<activity_statement>" + activity_statement  + "</activity_statement>" );
        X.append( "<longcomment>"        + TextUtils.htmlEncode(longcomment) + "</longcomment>" );
        X.append( "<shortcomment>"       + TextUtils.htmlEncode(shortcomment) + "</shortcomment>" );
        if (infonote != null)           X.append( infonote.ToXml() );
        if (infoholiday != null)        X.append( infoholiday.ToXml() );
        if (infomanualactivity != null) X.append( infomanualactivity.ToXml() );
        X.append( "</activity>" );
        return X.toString();
    }

    public final int       sortid;
    public final Calendar  time;
    // FilterDriverActivities relabels types and statements in place.
    public ActivityType      activity_type;
    public ActivityStatement activity_statement;
    /**
     * Display text; may hold "#SYS#" keys that Tools.GetSysString translates.
     */
    public final String    longcomment;
    /**
     * Short form of the text; a place keeps only its country and region code here.
     */
    public final String    shortcomment;

    public final Database.InfoNOTE     infonote;
    public final Database.InfoHOLIDAY  infoholiday;
    public final Database.InfoACTIVITY infomanualactivity;

    /**
     * DrivingDef is driving, DrivingOut driving inside an out-of-scope period.
     */
    public enum ActivityType {
        Null,
        Rest,
        Availability,
        Working,
        DrivingDef,
        DrivingOut,
        CardIn,
        CardOut,
        Place,
        CardFaultBegin,
        CardFaultEnd,
        CardEventBegin,
        CardEventEnd,
        Note,
        Holiday,
        BorderCrossing,
        Loading,
        Unloading,
        LoadingUnloading,
        OutOfScopeBegin,
        OutOfScopeEnd,
        Ferry
    }

    /**
     * Card slot status: Egyedul = driver alone, Szemelyzet = crew, Ismeretlen = unknown (card not
     * inserted), KeziAdatbevitel = manual entry. Null for rows that are no activity.
     */
    public enum ActivityStatement {
        Null,
        Egyedul,
        Szemelyzet,
        Ismeretlen,
        KeziAdatbevitel
    }
}
