package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;
import eu.selvebex.drivercardreader_common.userreport.InfoRest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * What ViewEventDrawer and SelvebexPdfForEvent draw: the colours of the graph colour setting
 * (Datasets.GraphColorSchema), the pictograms as bitmaps, the zone the ticks are aligned to, and
 * the lists made from an activity list. All times in the lists are epoch millis.
 * listEvent: one span per activity (driving, work, availability, rest, or card not inserted) from
 * its change to the next activity change, the last one to the read time.
 * listInfo: markers for hand entries, ferry/train crossings, places (country), driving in crew
 * (spans) and out of scope (spans).
 * listHoliday: one entry per holiday of the user.
 * listShift: the work periods between two rests of listInfoRestOpt (end of rest i to begin of rest i+1).
 */
public class ViewEventDrawerHelper {

    public TimeZone timezone;

    public final List listEvent = new ArrayList();
    public final List listInfo = new ArrayList();
    public final List listHoliday = new ArrayList();
    public final List listShift = new ArrayList();

    public int colorEventDrawerBackground;
    public int colorEventDrawerSelection;
    public int colorEventManualBackground;
    public int colorEventRest;
    public int colorEventAvailability;
    public int colorEventWork;
    public int colorEventDriving;
    public int colorEventDrawerTimeLine;
    public int colorEventDrawerTimeText;
    public int colorEventDrawerHHMM;
    public int colorEventDrawerStaffLine;
    public int colorEventDrawerOutOfScope;
    public int colorEventDrawerInfoLine;
    public int colorEventDrawerInfoText;
    public int colorHoliday;
    public int colorHolidayBackground;
    public int colorShift;
    public int colorShiftBackground;

    // light pictograms for the dark graph, the dark (_inverse) ones where they exist for the white PDF page
    public Bitmap bmpFinger, bmpFerry, bmpDrivingWhite, bmpWorkWhite, bmpAvailabilityWhite, bmpRestWhite;
    public Bitmap bmpDriving, bmpWork, bmpAvailability, bmpRest, bmpStaff, bmpIsmeretlen;

    /**
     * Colours and bitmaps only, with empty lists (the colour swatches of the settings).
     */
    public ViewEventDrawerHelper(Context context) {
        timezone = ToolCalendar.getTimeZoneLocal();

        // Driving, work, availability and rest of each schema; the rest of the palette is shared.
        switch (Datasets.getGraphColorSchema()) {
            case AETRCONTROL:
                setActivityColors(0xFFD32F2F, 0xFF1976D2, 0xFFFBC02D, 0xFF388E3C);
                break;
            case TRIMBLE:
                setActivityColors(0xFFEF9A9A, 0xFF90CAF9, 0xFFFFF59D, 0xFFA5D6A7);
                break;
            case TACHOPLUS:
                setActivityColors(0xFFE91E63, 0xFF9C27B0, 0xFF00BCD4, 0xFFCDDC39);
                break;
            case SIMPLE:
                setActivityColors(0xFFFF0000, 0xFF0000FF, 0xFFFFFF00, 0xFF00FF00);
                break;
            default: // LOBOLTEAM
                setActivityColors(0xFF1E88E5, 0xFFFB8C00, 0xFF8E24AA, 0xFF43A047);
                break;
        }
        colorEventDrawerBackground = 0xFF202020;
        colorEventDrawerSelection = 0x40FFFFFF;
        colorEventManualBackground = 0x30FFEB3B;
        colorEventDrawerTimeLine = 0xFFB0B0B0;
        colorEventDrawerTimeText = 0xFFE0E0E0;
        colorEventDrawerHHMM = 0xFFFFFFFF;
        colorEventDrawerStaffLine = 0xFFFFA000;
        colorEventDrawerOutOfScope = 0x80FFFFFF;
        colorEventDrawerInfoLine = 0xFF9E9E9E;
        colorEventDrawerInfoText = 0xFFE0E0E0;
        colorHoliday = 0xFF000000;
        colorHolidayBackground = 0xFFFFD54F;
        colorShift = 0xFF000000;
        colorShiftBackground = 0xFFB0BEC5;

        bmpFinger = getBitmap(context, R.drawable.pictogram_hand);
        bmpFerry = getBitmap(context, R.drawable.pictogram_ferry);
        bmpDrivingWhite = getBitmap(context, R.drawable.pictogram_driving);
        bmpWorkWhite = getBitmap(context, R.drawable.pictogram_work);
        bmpAvailabilityWhite = getBitmap(context, R.drawable.pictogram_availability);
        bmpRestWhite = getBitmap(context, R.drawable.pictogram_rest);
        bmpDriving = getBitmap(context, R.drawable.pictogram_driving_inverse);
        bmpWork = getBitmap(context, R.drawable.pictogram_work_inverse);
        bmpAvailability = getBitmap(context, R.drawable.pictogram_availability_inverse);
        bmpRest = getBitmap(context, R.drawable.pictogram_rest);
        bmpStaff = getBitmap(context, R.drawable.pictogram_staff_inverse);
        bmpIsmeretlen = getBitmap(context, R.drawable.pictogram_ismeretlen);
    }

    /**
     * listActivity: InfoDriverActivity entries in time order (as ActivityEvent accepted them);
     * listInfoRestOpt: InfoRest entries of the reporter in time order.
     */
    public ViewEventDrawerHelper(Context context, TimeZone timezone, ArrayList listActivity, ArrayList listInfoRestOpt, Calendar time_read_utc) {
        this(context);
        this.timezone = timezone;

        long read = time_read_utc.getTimeInMillis();

        // Activity spans: each activity change lasts until the next one.
        InfoDriverActivity open = null;
        for (Object item : listActivity) {
            InfoDriverActivity activity = (InfoDriverActivity) item;
            if (getEventType(activity) == null) {
                AddMarker(context, activity, read);
                continue;
            }
            if (open != null) AddSpan(open, open.time.getTimeInMillis(), activity.time.getTimeInMillis());
            open = activity;
        }
        if (open != null && open.time.getTimeInMillis() < read) AddSpan(open, open.time.getTimeInMillis(), read);

        // Work periods between two rests
        for (int i = 0; i + 1 < listInfoRestOpt.size(); i++) {
            InfoRest rest1 = (InfoRest) listInfoRestOpt.get(i);
            InfoRest rest2 = (InfoRest) listInfoRestOpt.get(i + 1);
            listShift.add(new ViewEventDrawer.Shift(rest1.time_end_utc.getTimeInMillis(), rest2.time_begin_utc.getTimeInMillis()));
        }
    }

    public final void setActivityColors(int driving, int work, int availability, int rest) {
        colorEventDriving = driving;
        colorEventWork = work;
        colorEventAvailability = availability;
        colorEventRest = rest;
    }

    /**
     * The span type of an activity change, or null for an entry that is no activity (place, card,
     * note, holiday, ...). A card not inserted (Ismeretlen) draws as NOCARD whatever its type.
     */
    public static ViewEventDrawer.EventType getEventType(InfoDriverActivity activity) {
        ViewEventDrawer.EventType type;
        switch (activity.activity_type) {
            case DrivingDef:
            case DrivingOut:
                type = ViewEventDrawer.EventType.DRIVING;
                break;
            case Working:
                type = ViewEventDrawer.EventType.WORK;
                break;
            case Availability:
                type = ViewEventDrawer.EventType.AVAILABILITY;
                break;
            case Rest:
                type = ViewEventDrawer.EventType.REST;
                break;
            default:
                return null;
        }
        if (activity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null)) return null;
        if (activity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen)) return ViewEventDrawer.EventType.NOCARD;
        return type;
    }

    public final void AddSpan(InfoDriverActivity activity, long begin, long end) {
        listEvent.add(new ViewEventDrawer.Event(getEventType(activity), begin, end, activity.infomanualactivity != null));
        if (activity.activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel))
            listInfo.add(new ViewEventDrawer.Info(ViewEventDrawer.InfoType.HAND, begin, ""));
        if (activity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet))
            listInfo.add(new ViewEventDrawer.Info(ViewEventDrawer.InfoType.STAFF, begin, end, ""));
    }

    /**
     * Markers of the entries that are no activity. An out of scope span ends at the next end
     * marker, or at the read time while it is still open.
     */
    public final void AddMarker(Context context, InfoDriverActivity activity, long read) {
        long time = activity.time.getTimeInMillis();
        switch (activity.activity_type) {
            case Ferry:
                listInfo.add(new ViewEventDrawer.Info(ViewEventDrawer.InfoType.FERRY, time, ""));
                break;
            case Place:
                listInfo.add(new ViewEventDrawer.Info(ViewEventDrawer.InfoType.COUNTRY, time, Tools.GetSysString(context, activity.shortcomment)));
                break;
            case OutOfScopeBegin:
                listInfo.add(new ViewEventDrawer.Info(ViewEventDrawer.InfoType.OUTOFSCOPE, time, Math.max(time, read), ""));
                break;
            case OutOfScopeEnd:
                for (int i = listInfo.size() - 1; i >= 0; i--) {
                    ViewEventDrawer.Info info = (ViewEventDrawer.Info) listInfo.get(i);
                    if (info.type.equals(ViewEventDrawer.InfoType.OUTOFSCOPE)) {
                        if (info.dateEndInMillis > time) listInfo.set(i, new ViewEventDrawer.Info(ViewEventDrawer.InfoType.OUTOFSCOPE, info.dateBeginInMillis, time, ""));
                        break;
                    }
                }
                break;
            case Holiday:
                listHoliday.add(new ViewEventDrawer.Holiday(time, Tools.GetSysString(context, activity.longcomment)));
                break;
            default:
                break;
        }
    }

    /**
     * Epoch millis as the wall clock of timezone shows them (as if that were UTC).
     */
    public long TZToTz(long millis) {
        return millis + timezone.getOffset(millis);
    }

    /**
     * The inverse of TZToTz: wall clock millis of timezone back to epoch millis.
     */
    public long tzToTz(long millis) {
        return millis - timezone.getOffset(millis - timezone.getOffset(millis));
    }

    /**
     * A pictogram drawn into a bitmap of its size at density 3, the size ViewEventDrawer scales
     * from (CorrectByDensity); any drawable type works, not only PNGs. One without a size of its
     * own is drawn 24dp large.
     */
    public static Bitmap getBitmap(Context context, int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        float density = Tools.Density(context);
        int width = (drawable.getIntrinsicWidth() > 0) ? Math.round(drawable.getIntrinsicWidth() * 3 / density) : 72;
        int height = (drawable.getIntrinsicHeight() > 0) ? Math.round(drawable.getIntrinsicHeight() * 3 / density) : 72;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
