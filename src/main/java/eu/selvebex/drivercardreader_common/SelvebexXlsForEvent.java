package eu.selvebex.drivercardreader_common;

import android.content.Context;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The entries of the activity list as CSV: one row per entry of the period, in the order of the
 * list, under a title row. The list comes already filtered by the screen's categories; the show
 * flags choose again which kinds of entries are written.
 */
public class SelvebexXlsForEvent
{
    public final Context context;
    public final ArrayList<ActivityEvent.VisualInfoEvent> LIST;
    /**
     * Local midnights of the first and the last day of the period, as SelvebexDialogPeriod passes
     * them. The last day is included whole.
     */
    public final Calendar BEGINDATE, ENDDATE;
    public final boolean SHOWACTIVITIES, SHOWCARDUSAGES, SHOWPLACES, SHOWEVENTS, SHOWBORDERS, SHOWLOADINGS, SHOWNOTES;

    private final static int COLUMNS = 5;

    public SelvebexXlsForEvent(Context context, ArrayList<ActivityEvent.VisualInfoEvent> LIST, Calendar BEGINDATE, Calendar ENDDATE, boolean SHOWACTIVITIES, boolean SHOWCARDUSAGES, boolean SHOWPLACES, boolean SHOWEVENTS, boolean SHOWBORDERS, boolean SHOWLOADINGS, boolean SHOWNOTES)
    {
        this.context = context;
        this.LIST = LIST;
        this.BEGINDATE = BEGINDATE;
        this.ENDDATE = ENDDATE;
        this.SHOWACTIVITIES = SHOWACTIVITIES;
        this.SHOWCARDUSAGES = SHOWCARDUSAGES;
        this.SHOWPLACES = SHOWPLACES;
        this.SHOWEVENTS = SHOWEVENTS;
        this.SHOWBORDERS = SHOWBORDERS;
        this.SHOWLOADINGS = SHOWLOADINGS;
        this.SHOWNOTES = SHOWNOTES;
    }

    /**
     * Returns the CSV bytes after a UTF-8 byte order mark, or null if anything throws.
     */
    public byte[] Do()
    {
        try
        {
            ArrayList<String[]> rows = new ArrayList<String[]>();
            rows.add(new String[]{"DATE", "TIME", "\u0394T", "", ""});

            // The period is half-open, as the days of the PDF: from the first midnight to the
            // midnight after the last day.
            Calendar end = (Calendar) ENDDATE.clone();
            end.add(Calendar.DAY_OF_YEAR, 1);
            final long begin_millis = ToolCalendar.ConvertToUtc(BEGINDATE).getTimeInMillis();
            final long end_millis = ToolCalendar.ConvertToUtc(end).getTimeInMillis();

            for (ActivityEvent.VisualInfoEvent item : LIST)
            {
                // day headers are not written
                if (item.fHeader || item.infodriveractivity == null)
                    continue;

                InfoDriverActivity infodriveractivity = item.infodriveractivity;
                long millis = infodriveractivity.time.getTimeInMillis();
                if (millis < begin_millis || millis >= end_millis)
                    continue;

                String[] row = ROW(item);
                if (row != null)
                    rows.add(row);
            }

            return Csv(rows, COLUMNS);
        } catch (Exception E)
        {
            return null;
        }
    }

    /**
     * The rows as CSV bytes after a UTF-8 byte order mark, as the CSV exports of this version write
     * them: every cell is quoted and followed by the separator, the last one too; rows end with CRLF.
     */
    static byte[] Csv(ArrayList<String[]> rows, int columns) throws IOException
    {
        final String sepchar = ActivitySettings.getCsvSeparator(Datasets.getCsvSeparator());
        final String dquote = "\"";
        final StringBuilder SB = new StringBuilder(40 * rows.size());
        for (String[] row : rows)
        {
            for (int i = 0; i < columns; i++)
            {
                String d = row[i];
                if (d == null) d = "";
                d = d.replace(dquote, dquote + dquote);
                SB.append(dquote).append(d).append(dquote).append(sepchar);
            }
            SB.append("\r\n");
        }

        ByteArrayOutputStream BOS = new ByteArrayOutputStream();
        BOS.write(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf});
        BOS.write(SB.toString().getBytes(StandardCharsets.UTF_8));
        BOS.close();
        return BOS.toByteArray();
    }

    /**
     * The cells of one entry: date, time, length up to the next activity, what it is and its
     * detail. Null when its kind is not shown.
     */
    public final String[] ROW(ActivityEvent.VisualInfoEvent item)
    {
        InfoDriverActivity infodriveractivity = item.infodriveractivity;

        String date = ToolCalendar.ConvertToLocalShortDate(ToolCalendar.ConvertToLocal(infodriveractivity.time));
        String time = ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time);
        String comment = Tools.GetSysString(context, infodriveractivity.longcomment);

        switch (infodriveractivity.activity_type)
        {
            case Working:
            case DrivingDef:
            case DrivingOut:
            case Rest:
            case Availability:
            {
                // a manual activity stays, as in the list, whatever the activities switch says
                if (!SHOWACTIVITIES && infodriveractivity.infomanualactivity == null)
                    return null;

                String what = "";
                if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef) || infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.DrivingOut))
                    what = context.getString(R.string.activity_DRIVING);
                if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Working))
                    what = context.getString(R.string.activity_WORK);
                if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Availability))
                    what = context.getString(R.string.activity_AVAILABILITY);
                if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Rest))
                    what = context.getString(R.string.activity_BREAKREST);

                String statement = "";
                if (infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen))
                    statement = context.getString(R.string.toast_Ismeretlen);
                if (infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel))
                    statement = context.getString(R.string.toast_KeziAdatbevitel);
                if (infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet))
                    statement = context.getString(R.string.toast_WorkingInStaff);

                // the last activity has no next one to measure up to
                String dt = item.showdt ? FormatPrint.HHMM(item.infodriveractivity_dt) : "";

                return new String[]{date, time, dt, what, statement};
            }
            case CardIn:
                if (!SHOWCARDUSAGES)
                    return null;
                return new String[]{date, time, "", context.getString(R.string.toast_CardIn), comment};
            case CardOut:
                if (!SHOWCARDUSAGES)
                    return null;
                return new String[]{date, time, "", context.getString(R.string.toast_CardOut), comment};
            case Place:
                if (!SHOWPLACES)
                    return null;
                return new String[]{date, time, "", "", comment};
            case Ferry:
                return new String[]{date, time, "", context.getString(R.string.toast_FerryRail), ""};
            case OutOfScopeBegin:
                return new String[]{date, time, "", context.getString(R.string.toast_OutOfScopeBegin), ""};
            case OutOfScopeEnd:
                return new String[]{date, time, "", context.getString(R.string.toast_OutOfScopeEnd), ""};
            case BorderCrossing:
                if (!SHOWBORDERS)
                    return null;
                return new String[]{date, time, "", context.getString(R.string.toast_BorderCrossing), comment};
            case Loading:
                if (!SHOWLOADINGS)
                    return null;
                return new String[]{date, time, "", context.getString(R.string.toast_Loading), comment};
            case Unloading:
                if (!SHOWLOADINGS)
                    return null;
                return new String[]{date, time, "", context.getString(R.string.toast_Unloading), comment};
            case LoadingUnloading:
                if (!SHOWLOADINGS)
                    return null;
                return new String[]{date, time, "", context.getString(R.string.toast_LoadingUnloading), comment};
            case CardFaultBegin:
            case CardFaultEnd:
            case CardEventBegin:
            case CardEventEnd:
                if (!SHOWEVENTS)
                    return null;
                return new String[]{date, time, "", "", comment};
            case Note:
                if (!SHOWNOTES)
                    return null;
                return new String[]{date, time, "", "", comment};
            case Holiday:
                // a holiday has no time of day
                return new String[]{date, "", "", context.getString(R.string.holiday), comment};
            default:
                return null;
        }
    }
}
