package eu.selvebex.drivercardreader_common;

import android.content.Context;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The vehicle usage list as CSV: one row per vehicle used in a period that overlaps the requested
 * range, carrying the period of its header, under a title row.
 */
public class SelvebexXlsForVehicle
{
    public final Context context;
    public final ArrayList<ActivityVehicle.VisualInfoVehicle> LIST;
    public final Calendar BEGINDATE, ENDDATE;

    private final static int COLUMNS = 9;

    public SelvebexXlsForVehicle(Context context, ArrayList<ActivityVehicle.VisualInfoVehicle> LIST, Calendar BEGINDATE, Calendar ENDDATE)
    {
        this.context = context;
        this.LIST = LIST;
        this.BEGINDATE = BEGINDATE;
        this.ENDDATE = ENDDATE;
    }

    /**
     * Returns the CSV bytes after a UTF-8 byte order mark, or null if anything throws.
     */
    public byte[] Do()
    {
        try
        {
            ArrayList<String[]> rows = new ArrayList<String[]>();
            rows.add(new String[]{"BEGIN", "END", "\u0394T", "",
                    context.getString(R.string.activity_DRIVING),
                    context.getString(R.string.activity_AVAILABILITY),
                    "ODOMETER BEGIN", "ODOMETER END",
                    FormatPrint.DistanceUnit().toUpperCase()});

            // A UsageHeader opens a period and the UsageContent items after it are the vehicles
            // of that period. Contents before the first header, or of a header outside the range,
            // are left out.
            ActivityVehicle.VisualInfoVehicle header = null;
            for (ActivityVehicle.VisualInfoVehicle obj : LIST)
            {
                if (obj.type.equals(ActivityVehicle.VisualInfoVehicleType.UsageHeader))
                {
                    header = ToolCalendar.IsOverlap(obj.periodBegin_utc, obj.periodEnd_utc, BEGINDATE, ENDDATE) ? obj : null;
                    continue;
                }
                if (header == null || !obj.type.equals(ActivityVehicle.VisualInfoVehicleType.UsageContent))
                    continue;

                // A doubtful odometer range is marked with "*", as in the PDF.
                String distance = FormatPrint.DistanceValue(obj.odometerEnd - obj.odometerBegin);
                if (obj.suspicious)
                    distance += "*";

                rows.add(new String[]{
                        ToolCalendar.ConvertToLocalShortDateHHMM(ToolCalendar.ConvertToLocal(header.periodBegin_utc)),
                        ToolCalendar.ConvertToLocalShortDateHHMM(ToolCalendar.ConvertToLocal(header.periodEnd_utc)),
                        FormatPrint.HHMM(ToolCalendar.IntervalLength(header.periodBegin_utc, header.periodEnd_utc)),
                        obj.lp,
                        FormatPrint.HHMM(obj.sumDriving),
                        FormatPrint.HHMM(obj.sumAvailability),
                        String.format(Locale.ENGLISH, "%d", obj.odometerBegin),
                        String.format(Locale.ENGLISH, "%d", obj.odometerEnd),
                        distance});
            }

            return SelvebexXlsForEvent.Csv(rows, COLUMNS);
        } catch (Exception E)
        {
            return null;
        }
    }
}
