package eu.selvebex.drivercardreader_common;

/**
 * The tips the screens show now and then. Texts come from Selvebex.AppContext.
 */
public abstract class Tipp {

    /**
     * The long click of the event list opens SelvebexDialogManual with the parts the screen
     * allows: the tip names holidays and manual activities only where one of them can be added,
     * and is empty where nothing can be added.
     */
    public static String getForActivityEvent(boolean showNote, boolean showHoliday, boolean showActivity) {
        if (showHoliday || showActivity) return Selvebex.AppContext.getString(R.string.tipp_event_longclick);
        if (showNote) return Selvebex.AppContext.getString(R.string.tipp_event_longclick_new);
        return "";
    }
}
