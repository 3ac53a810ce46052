package eu.selvebex.drivercardreader_common.userreport;

import android.content.Context;

import eu.selvebex.drivercardreader_common.Datasets;
import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.Selvebex;

import java.util.Locale;

/**
 * Static text of durations (given in seconds) and distances (given in kilometres) in the interval
 * format and distance unit of the settings. ActivitySettings pushes both when it is left; until
 * then the stored settings are read on first use.
 */
public abstract class FormatPrint {

    public enum typeINTERVALFORMAT {
        HHMM,   // hours:minutes, e.g. 7:05
        HHHH    // decimal hours, e.g. 7.08
    }

    public enum typeDISTANCEUNIT {
        KILOMETER,
        MILES
    }

    private static final double KILOMETER_OF_MILE = 1.609344;

    private static typeINTERVALFORMAT INTERVALFORMAT = null;
    private static typeDISTANCEUNIT DISTANCEUNIT = null;
    private static String DISTANCEUNITNAME = "";

    /** Takes the name() of a typeINTERVALFORMAT as stored by the settings. */
    public static void setINTERVALFORMAT(String intervalFormatName) {
        INTERVALFORMAT = typeINTERVALFORMAT.valueOf(intervalFormatName);
    }

    /** Takes the name() of a typeDISTANCEUNIT as stored by the settings; the unit text comes from context. */
    public static void setDISTANCEUNIT(Context context, String distanceUnitName) {
        DISTANCEUNIT = typeDISTANCEUNIT.valueOf(distanceUnitName);
        DISTANCEUNITNAME = context.getString(DISTANCEUNIT.equals(typeDISTANCEUNIT.MILES) ? R.string.unit_miles : R.string.unit_kilometer);
    }

    private static typeINTERVALFORMAT getINTERVALFORMAT() {
        if (INTERVALFORMAT == null) setINTERVALFORMAT(Datasets.getIntervalFormat());
        return INTERVALFORMAT;
    }

    private static typeDISTANCEUNIT getDISTANCEUNIT() {
        if (DISTANCEUNIT == null) setDISTANCEUNIT(Selvebex.AppContext, Datasets.getDistanceUnit());
        return DISTANCEUNIT;
    }

    /** Duration of seconds: "h:mm" (e.g. 7:05) or decimal hours (e.g. 7.08); minutes are cut, not rounded. */
    public static String HHMM(int seconds) {
        return HHMM(seconds, 1);
    }

    /** As HHMM(seconds), the hours padded with zeros to width digits (e.g. width 2: 07:05). */
    public static String HHMM(int seconds, int width) {
        String sign = (seconds < 0) ? "-" : "";
        int minutes = Math.abs(seconds) / 60;
        if (getINTERVALFORMAT().equals(typeINTERVALFORMAT.HHHH))
            return sign + String.format(Locale.getDefault(), "%0" + (width + 3) + ".2f", minutes / 60.0);
        return sign + String.format(Locale.ENGLISH, "%0" + width + "d:%02d", minutes / 60, minutes % 60);
    }

    /** Number of the kilometres in the unit of the settings, rounded to whole units. */
    public static String DistanceValue(int kilometer) {
        if (getDISTANCEUNIT().equals(typeDISTANCEUNIT.MILES))
            return String.valueOf(Math.round(kilometer / KILOMETER_OF_MILE));
        return String.valueOf(kilometer);
    }

    public static String DistanceUnit() {
        getDISTANCEUNIT();
        return DISTANCEUNITNAME;
    }

    /** Value and unit, e.g. "1250 km". */
    public static String Distance(int kilometer) {
        return DistanceValue(kilometer) + " " + DistanceUnit();
    }

    /** Distance driven between two odometer readings (end - begin). */
    public static String Distance(int odometerBegin, int odometerEnd) {
        return Distance(odometerEnd - odometerBegin);
    }

    /** s padded with spaces on the right to 42 characters, for aligned debug text. */
    public static String PadR42(String s) {
        return String.format(Locale.ENGLISH, "%-42s", s);
    }
} // +FormatPrint
