/*
 * Draws a zoomable horizontal timeline of typed time intervals as bottom-aligned bars of different
 * heights, with marker lines, shift capsules, a holiday label and a tick scale with time and date
 * labels. Initialize takes lists, colours, icons and a time zone from a ViewEventDrawerHelper and
 * builds the zoom table. CALCULATION then turns every millisecond time into a pixel column and
 * fills the *Draw lists, which are all that onDraw reads. Touch, pinch and long-press handlers
 * move the visible window dateDrawMin/Max through DRAG or ZOOM, starting from a snapshot taken
 * when the gesture began. After each move they rerun CALCULATION and invalidate. Initialize must
 * run before the first onDraw, because the scaled icons are created there, and onSizeChanged
 * supplies the width that CALCULATION maps onto.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The view registers itself as both its touch and its long-click listener. onTouch returns false,
 * so the View's own touch handling still runs afterwards, and that handling is what detects a long
 * press and calls onLongClick.
 */
public class ViewEventDrawer extends View implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * enableTouch gates the drag and pinch handling in onTouch. enableLongClick gates only the
     * arming on ACTION_DOWN that onLongClick needs.
     */
    public boolean enableTouch = false;
    public boolean enableLongClick = false;
    /**
     * simpleDraw removes the top padding band, shrinks the info area to a thin strip and skips
     * markers and the tick scale; Initialize also forces dateDraw off when it is set.
     */
    public boolean simpleDraw = false;
    public boolean commentDraw = false;
    public boolean dateDraw = false;

    //ZOOM
    public enum mode {
        none, drag, zoom
    }

    /**
     * One row of the zoom table, with all spans in seconds (CALCULATION multiplies them by 1000).
     * Interval is divided by Divider1Interval to get the first tick level, then further by
     * Divider2Interval and Divider3Interval; a zero divider stops the nesting. IntervalDate is the
     * spacing of the separate date row, and 0 disables that row. Example: Interval 3600 with
     * dividers 4, 3 and 5 gives ticks every 15, 5 and 1 minutes.
     */
    public static class ZoomInfo {
        public final long IntervalDate;
        public final SimpleDateFormat SimpleDateFormatDate;

        public final long Interval;
        public final int Divider1Interval;
        public final int Divider2Interval;
        public final int Divider3Interval;
        public final SimpleDateFormat SimpleDateFormat1;
        public final SimpleDateFormat SimpleDateFormat2;
        public final SimpleDateFormat SimpleDateFormat3;

        /**
         * interval arrives as an int and is widened to the long field, so the table's largest row
         * (31,449,600 s) still fits.
         */
        public ZoomInfo(long intervalDate, SimpleDateFormat simpleDateFormatDate, int interval, int divider1Interval, int divider2Interval, int divider3Interval, SimpleDateFormat simpleDateFormat1, SimpleDateFormat simpleDateFormat2, SimpleDateFormat simpleDateFormat3) {
            IntervalDate = intervalDate;
            SimpleDateFormatDate = simpleDateFormatDate;
            Interval = interval;
            Divider1Interval = divider1Interval;
            Divider2Interval = divider2Interval;
            Divider3Interval = divider3Interval;
            SimpleDateFormat1 = simpleDateFormat1;
            SimpleDateFormat2 = simpleDateFormat2;
            SimpleDateFormat3 = simpleDateFormat3;
        }
    }

    /**
     * xCenter is the zoom anchor in pixels, either the pinch midpoint or the long-press position.
     * xDown is the finger x at ACTION_DOWN. xDrag = xDown - current x, so it is positive when the
     * finger moves left, which shifts the window later in time.
     */
    public float xCenter, xDown, xDrag;
    /**
     * Horizontal distance between the two fingers when the pinch began; the zoom factor is this
     * divided by the current distance.
     */
    public float dxDown;
    /**
     * Visible time window in milliseconds; CALCULATION maps dateDrawMin to column 0 and
     * dateDrawMax to column xSize - 1.
     */
    public long dateDrawMinInMillis, dateDrawMaxInMillis;
    /**
     * Snapshot of the visible window taken when a gesture starts. DRAG and ZOOM always compute
     * from this snapshot, so repeated move events do not compound.
     */
    public long dateDownMinInMillis, dateDownMaxInMillis;
    /**
     * Span multiplier applied by ZOOM: below 1 narrows the window (zoom in), above 1 widens it
     * (zoom out).
     */
    public float xZoom;

    /**
     * All paints are created in EventDrawerCommon, and their colours are set in Initialize.
     */
    public Paint mPaintBackground, mPaintSelection, mPaintManualBackground, mPaintRest, mPaintAvailability, mPaintWork, mPaintDriving, mPaintHHMM, mPaintTimeLine, mPaintTimeLineText;
    public Paint mPaintStaffLine, mPaintInfoLine, mPaintInfoLineText, mPaintOutOfScopeLine, mPaintHoliday, mPaintHolidayBackground, mPaintShift, mPaintShiftBackground;

    public mode xMode = mode.none;

    //List
    public List listEvent = new ArrayList(), listInfo = new ArrayList(), listHoliday = new ArrayList(), listShift = new ArrayList();

    /**
     * View size in pixels; both stay 0 until onSizeChanged reports a positive size.
     */
    public int xSize;
    public int ySize;

    //Buffer
    public Bitmap buffCanvasBitmapMain;
    /**
     * Offscreen canvas over buffCanvasBitmapMain. onDraw paints into it and then copies the bitmap
     * to the view; if either field is null, onDraw draws straight onto the view canvas.
     */
    public Canvas buffCanvasMain;

    //Bitmap
    public Bitmap bmpFinger, bmpFerry, bmpDrivingWhite, bmpWorkWhite, bmpAvailabilityWhite, bmpRestWhite;

    /**
     * Outer bounds of the data range, set once in Initialize. DRAG and ZOOM keep the visible
     * window inside them, and the holiday check tests against them rather than against the visible
     * window.
     */
    public long dateUseMinInMillis, dateUseMaxInMillis;
    /**
     * Selection range in milliseconds; Initialize sets both ends to 0, and CALCULATION maps them
     * to pixel columns clamped into 0..xSize-1.
     */
    public long dateSelectMinInMillis, dateSelectMaxInMillis;

    public int xSelectionBegin, xSelectionEnd;

    //rectangles not to reallocate them each time/everytime
    public final Rect rectEVENT = new Rect();
    /**
     * rectEVENT and rectSHIFT are reused for every drawRect in onDraw, so each case rewrites all
     * four edges before drawing.
     */
    public final Rect rectSHIFT = new Rect();

    /**
     * Receives every getTextBounds result in onDraw. Each measurement must be read before the next
     * label is measured, because the next call overwrites it.
     */
    public final Rect bounds = new Rect();

    /**
     * Long-press zoom cycle counter in the range 0..3: values 0 to 2 zoom in by a factor of 0.25,
     * and 3 zooms out by 1000, which ZOOM clamps to the full use range.
     */
    public int stateLongClick = 0;
    public long xDownTime = 0;
    /**
     * Armed on every ACTION_DOWN when enableLongClick is set. A drag of 12 px or more, or any
     * pinch move, clears it, and onLongClick acts only while it is still set.
     */
    public boolean flgLongClick = false;

    /**
     * Reused for each shift capsule outline; onDraw resets it before building each shape.
     */
    public final Path path = new Path();

    public ViewEventDrawerHelper eventDrawerHelper;

    public Context context;

    /**
     * Layout-inflation constructor. In edit mode it returns before the paints and listeners are
     * created; onDraw, onTouch and onSizeChanged also return early in edit mode, so the missing
     * paints are never used.
     */
    public ViewEventDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.xSize = 0;
        this.ySize = 0;
        buffCanvasBitmapMain = null;
        buffCanvasMain = null;
        this.xZoom = 1.f;

        if (isInEditMode()) {
            return;
        }

        //Common
        EventDrawerCommon();
    }

    /**
     * Scales a size tuned for density 3.0 by Tools.Density(context) / 3.0 and rounds it. Example:
     * a density of 2.0 turns 32 into 21.33, which rounds to 21.
     */
    public int CorrectByDensity(int value) {
        double ratio = (Tools.Density(context) / 3.0);
        return (int)Math.round(value * ratio);
    }

    /**
     * Creates empty paints and registers the listeners. It runs from the constructor, before
     * Initialize sets colours on these same Paint objects.
     */
    public final void EventDrawerCommon(){
        this.mPaintBackground = new Paint();
        this.mPaintSelection = new Paint();
        this.mPaintManualBackground = new Paint();
        this.mPaintRest = new Paint();
        this.mPaintAvailability = new Paint();
        this.mPaintWork = new Paint();
        this.mPaintDriving = new Paint();
        this.mPaintTimeLine = new Paint();
        this.mPaintTimeLineText = new Paint();
        this.mPaintHHMM = new Paint();
        this.mPaintStaffLine = new Paint();
        this.mPaintOutOfScopeLine = new Paint();
        this.mPaintInfoLine = new Paint();
        this.mPaintInfoLineText = new Paint();
        this.mPaintHoliday = new Paint();
        this.mPaintHolidayBackground = new Paint();
        this.mPaintShift = new Paint();
        this.mPaintShiftBackground = new Paint();

        this.setOnTouchListener(this);
        this.setOnLongClickListener(this);
    }


    /**
     * Shares the helper's list objects by reference, so changes to them show up at the next
     * CALCULATION. The view starts fully zoomed out because the draw range and the use range are
     * both set to the query range. Each call appends twenty rows to listZoomInfo, which nothing
     * here clears.
     */
    public final void Initialize(ViewEventDrawerHelper eventDrawerHelper, long dateQueryFrom, long dateQueryTo, boolean enableTouch, boolean enableLongClick, boolean dateDraw, boolean simpleDraw, boolean commentDraw) {
        this.eventDrawerHelper = eventDrawerHelper;
        this.listEvent = eventDrawerHelper.listEvent;
        this.listInfo = eventDrawerHelper.listInfo;
        this.listHoliday = eventDrawerHelper.listHoliday;
        this.listShift = eventDrawerHelper.listShift;

        this.dateDrawMinInMillis = dateQueryFrom;
        this.dateDrawMaxInMillis = dateQueryTo;
        this.dateUseMinInMillis = dateQueryFrom;
        this.dateUseMaxInMillis = dateQueryTo;
        this.dateSelectMinInMillis = 0;
        this.dateSelectMaxInMillis = 0;

        this.enableTouch = enableTouch;
        this.enableLongClick = enableLongClick;
        this.dateDraw = dateDraw;
        this.simpleDraw = simpleDraw;
        // The date row belongs to the tick scale, which simpleDraw hides, so dateDraw is turned
        // off with it.
        if(simpleDraw) {
            this.dateDraw = false;
        }
        this.commentDraw = commentDraw;
        this.mPaintBackground.setColor(eventDrawerHelper.colorEventDrawerBackground);
        this.mPaintSelection.setColor(eventDrawerHelper.colorEventDrawerSelection);
        this.mPaintManualBackground.setColor(eventDrawerHelper.colorEventManualBackground);
        this.mPaintRest.setColor(eventDrawerHelper.colorEventRest);
        this.mPaintAvailability.setColor(eventDrawerHelper.colorEventAvailability);
        this.mPaintWork.setColor(eventDrawerHelper.colorEventWork);
        this.mPaintDriving.setColor(eventDrawerHelper.colorEventDriving);
        this.mPaintRest.setStyle(Paint.Style.FILL);
        this.mPaintTimeLine.setColor(eventDrawerHelper.colorEventDrawerTimeLine);
        this.mPaintTimeLineText.setColor(eventDrawerHelper.colorEventDrawerTimeText);
        this.mPaintHHMM.setColor(eventDrawerHelper.colorEventDrawerHHMM);
        this.mPaintStaffLine.setColor(eventDrawerHelper.colorEventDrawerStaffLine);
        this.mPaintOutOfScopeLine.setColor(eventDrawerHelper.colorEventDrawerOutOfScope);
        this.mPaintInfoLine.setColor(eventDrawerHelper.colorEventDrawerInfoLine);
        this.mPaintInfoLineText.setColor(eventDrawerHelper.colorEventDrawerInfoText);
        this.mPaintHoliday.setColor(eventDrawerHelper.colorHoliday);
        this.mPaintHolidayBackground.setColor(eventDrawerHelper.colorHolidayBackground);
        this.mPaintShift.setColor(eventDrawerHelper.colorShift);
        this.mPaintShiftBackground.setColor(eventDrawerHelper.colorShiftBackground);
        this.mPaintShiftBackground.setStyle(Paint.Style.FILL);

        // Short date style in the default locale. All three formatters use the helper's time zone,
        // so tick labels show local wall time even though CALCULATION formats through a UTC
        // Calendar.
        SimpleDateFormat simpleDateTZ = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        SimpleDateFormat simpleHHmmTZ = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // An empty pattern formats every time to an empty string, and onDraw draws no label for
        // empty text, so tick levels given this formatter show marks without labels.
        SimpleDateFormat simpleBlankTZ = new SimpleDateFormat("", Locale.getDefault());
        simpleDateTZ.setTimeZone(eventDrawerHelper.timezone);
        simpleHHmmTZ.setTimeZone(eventDrawerHelper.timezone);
        simpleBlankTZ.setTimeZone(eventDrawerHelper.timezone);

        // Rows run from finest to coarsest Interval (1 hour up to 364 days). CALCULATION takes the
        // first row where daySizeMm >= 2.4192E07 / Interval, which is the same as requiring one
        // Interval to span at least 280 mm on screen (2.4192E07 / 86400 = 280). Example: row 0
        // needs 6720 mm per day, and the last row needs about 0.77 mm.
        this.listZoomInfo.add(new ZoomInfo(1 * 15 * 60, simpleDateTZ, 1 * 60 * 60, 4, 3, 5, simpleHHmmTZ, simpleHHmmTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(1 * 30 * 60, simpleDateTZ, 1 * 90 * 60, 3, 6, 5, simpleHHmmTZ, simpleHHmmTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(1 * 30 * 60, simpleDateTZ, 1 * 120 * 60, 4, 3, 5, simpleHHmmTZ, simpleHHmmTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(1 * 60 * 60, simpleDateTZ, 3 * 60 * 60, 3, 4, 3, simpleHHmmTZ, simpleHHmmTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(1 * 60 * 60, simpleDateTZ, 4 * 60 * 60, 4, 4, 3, simpleHHmmTZ, simpleHHmmTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(2 * 60 * 60, simpleDateTZ, 6 * 60 * 60, 6, 2, 3, simpleHHmmTZ, simpleHHmmTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(2 * 60 * 60, simpleDateTZ, 8 * 60 * 60, 8, 2, 3, simpleHHmmTZ, simpleHHmmTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(4 * 60 * 60, simpleDateTZ, 12 * 60 * 60, 12, 2, 3, simpleHHmmTZ, simpleBlankTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(6 * 60 * 60, simpleDateTZ, 18 * 60 * 60, 18, 2, 2, simpleHHmmTZ, simpleBlankTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(12 * 60 * 60, simpleDateTZ, 24 * 60 * 60, 12, 2, 2, simpleHHmmTZ, simpleBlankTZ, simpleBlankTZ));
        // Integer arithmetic: 86400 * 3 / 2 = 129600 s, exactly 1.5 days.
        this.listZoomInfo.add(new ZoomInfo(24 * 60 * 60, simpleDateTZ, 24 * 60 * 60 * 3 / 2, 18, 2, 2, simpleHHmmTZ, simpleBlankTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(24 * 60 * 60, simpleDateTZ, 24 * 60 * 60 * 2, 12, 4, 2, simpleHHmmTZ, simpleBlankTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(24 * 60 * 60, simpleDateTZ, 24 * 60 * 60 * 3, 12, 2, 3, simpleHHmmTZ, simpleBlankTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(24 * 60 * 60, simpleDateTZ, 24 * 60 * 60 * 4, 12, 4, 0, simpleHHmmTZ, simpleBlankTZ, simpleBlankTZ));
        // On a 1080 px screen with 420 xdpi, a one-day window is about 65.3 mm per day. The first
        // row it clears is this 7-day row (threshold 40 mm), which gives labelled 12-hour ticks,
        // unlabelled 6-hour ticks and a date every 24 hours.
        this.listZoomInfo.add(new ZoomInfo(24 * 60 * 60, simpleDateTZ, 24 * 60 * 60 * 7, 14, 2, 0, simpleHHmmTZ, simpleBlankTZ, simpleBlankTZ));
        // From here on IntervalDate is 0, so there is no separate date row; instead the first tick
        // level is labelled with the date formatter.
        this.listZoomInfo.add(new ZoomInfo(0, simpleBlankTZ, 24 * 60 * 60 * 10, 10, 4, 0, simpleDateTZ, simpleBlankTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(0, simpleBlankTZ, 24 * 60 * 60 * 14, 7, 2, 0, simpleDateTZ, simpleBlankTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(0, simpleBlankTZ, 24 * 60 * 60 * 21, 7, 3, 0, simpleDateTZ, simpleBlankTZ, simpleBlankTZ));
        this.listZoomInfo.add(new ZoomInfo(0, simpleBlankTZ, 24 * 60 * 60 * 28, 7, 4, 0, simpleDateTZ, simpleBlankTZ, simpleBlankTZ));
        // 364 days divided by 13 gives first-level ticks every 28 days, and dividing by 4 again
        // gives 7-day sub-ticks.
        this.listZoomInfo.add(new ZoomInfo(0, simpleBlankTZ, 24 * 60 * 60 * 364, 13, 4, 0, simpleDateTZ, simpleBlankTZ, simpleBlankTZ));

        //bitmaps
        bmpFinger = Bitmap.createScaledBitmap(eventDrawerHelper.bmpFinger, CorrectByDensity(eventDrawerHelper.bmpFinger.getWidth()), CorrectByDensity(eventDrawerHelper.bmpFinger.getHeight()), false);
        // Each helper icon is resized by CorrectByDensity in both dimensions, without filtering;
        // the helper bitmaps must be non-null. onDraw uses only these scaled copies.
        bmpFerry = Bitmap.createScaledBitmap(eventDrawerHelper.bmpFerry, CorrectByDensity(eventDrawerHelper.bmpFerry.getWidth()), CorrectByDensity(eventDrawerHelper.bmpFerry.getHeight()), false);
        bmpDrivingWhite = Bitmap.createScaledBitmap(eventDrawerHelper.bmpDrivingWhite, CorrectByDensity(eventDrawerHelper.bmpDrivingWhite.getWidth()), CorrectByDensity(eventDrawerHelper.bmpDrivingWhite.getHeight()), false);
        bmpWorkWhite = Bitmap.createScaledBitmap(eventDrawerHelper.bmpWorkWhite, CorrectByDensity(eventDrawerHelper.bmpWorkWhite.getWidth()), CorrectByDensity(eventDrawerHelper.bmpWorkWhite.getHeight()), false);
        bmpAvailabilityWhite = Bitmap.createScaledBitmap(eventDrawerHelper.bmpAvailabilityWhite, CorrectByDensity(eventDrawerHelper.bmpAvailabilityWhite.getWidth()), CorrectByDensity(eventDrawerHelper.bmpAvailabilityWhite.getHeight()), false);
        bmpRestWhite = Bitmap.createScaledBitmap(eventDrawerHelper.bmpRestWhite, CorrectByDensity(eventDrawerHelper.bmpRestWhite.getWidth()), CorrectByDensity(eventDrawerHelper.bmpRestWhite.getHeight()), false);

        //Calc
        CALCULATION();

        // CALCULATION runs first so that the redraw this requests reads draw lists that match the
        // new range.
        this.invalidate();
    }

    /**
     * These lists are outputs of CALCULATION, cleared and rebuilt on every call, and onDraw only
     * reads them. listZoomInfo is the exception: Initialize fills it.
     */
    public final ArrayList listInfoDraw = new ArrayList();
    public final ArrayList listEventDraw = new ArrayList();
    public final ArrayList listShiftDraw = new ArrayList();
    public final ArrayList listZoomInfo = new ArrayList();
    /**
     * Set by CALCULATION when some holiday falls inside the use range; DrawHolidayComment then
     * holds that holiday's text.
     */
    public boolean DrawHoliday = false;
    public String DrawHolidayComment = "";

    /**
     * An info item already mapped to pixel columns clamped to the view width.
     */
    public static class InfoDraw {
        public final InfoType type;
        public final int xBegin;
        public final int xEnd;
        public final String caption;

        public InfoDraw(InfoType type, int xBegin, int xEnd, String caption) {
            this.type = type;
            this.xBegin = xBegin;
            this.xEnd = xEnd;
            this.caption = caption;
        }
    }
    /**
     * A bar already mapped to clamped pixel columns. comment holds the duration text that
     * FormatPrint.HHMM builds from the event's length in seconds.
     */
    public static class EventDraw {
        public final EventType type;
        public final int xBegin;
        public final int xEnd;
        public final boolean manual;
        public final String comment;

        public EventDraw(EventType type, int xBegin, int xEnd, String comment, boolean manual) {
            this.type = type;
            this.xBegin = xBegin;
            this.xEnd = xEnd;
            this.comment = comment;
            this.manual = manual;
        }
    }
    /**
     * xBegin/xEnd are unclamped and may be negative or beyond the width; XBEGIN/XEND are the
     * clamped copies. onDraw shapes the capsule from the unclamped ends, so a shift running off
     * screen keeps its full outline. caption is the duration text.
     */
    public static class ShiftDraw {
        public final int xBegin;
        public final int xEnd;
        public final int XBEGIN;
        public final int XEND;
        public final String caption;

        public ShiftDraw(int xBegin, int xEnd, int xBeginx, int xEndx, String caption) {
            this.xBegin = xBegin;
            this.xEnd = xEnd;
            this.XBEGIN = xBeginx;
            this.XEND = xEndx;
            this.caption = caption;
        }
    }
    /**
     * Tick marks produced by CALCULATION for the chosen zoom row.
     */
    public final ArrayList listDivider = new ArrayList();
    public static class ItemDivider {
        public final int x;
        public final int line;
        public final int type;
        public final String text;

        public ItemDivider(int x, int line, int type, String text) {
            this.x = x;
            this.line =line;
            this.type = type;
            this.text = text;
        }
    }
    /**
     * Divides the view width by the duration in days and converts the pixels to millimetres with
     * xdpi. Example: xSize 1080, a one-day duration and xdpi 420 give 1080 * 25.4 / 420 ≈ 65.3 mm.
     * With xSize 0 the result is 0.
     */
    public final double DaySizeInMM(double MillisDuration) {
        //Width of one day in pixels for the given visible duration
        double sizeMillis = xSize / (MillisDuration / 1000 / 60 / 60 / 24);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return sizeMillis * (25.4 / metrics.xdpi); //mm
    }

    /**
     * Maps a time t to the column paramA * t + paramB, where dateDrawMin lands on 0 and
     * dateDrawMax on xSize - 1. Example: a window of 0..86,400,000 ms with xSize 1081 gives paramA
     * = 1.25e-5 px/ms, so 43,200,000 ms maps to 540. The window needs a positive length. Before
     * onSizeChanged, xSize is 0, and onSizeChanged calls this again once the width is known.
     */
    public final void CALCULATION() {
        //Interval for pixel
        double paramA = ((xSize - 1.d) / (dateDrawMaxInMillis - dateDrawMinInMillis));
        double paramB = -1.d * paramA * dateDrawMinInMillis;
        double calcBegin, calcEnd;
        int xBegin, xEnd, Duration;

        this.listEventDraw.clear();
        for (Object item : this.listEvent) {
            Event local = (Event) item;
            calcBegin = local.dateBeginInMillis;
            calcEnd = local.dateEndInMillis;
            // The event length in whole seconds: the millisecond difference is narrowed to int and
            // then divided, so 5,400,000 ms gives 5400.
            Duration = (int)(calcEnd - calcBegin) / 1000;
            // The overlap test is inclusive at both ends, so an event that ends exactly at the
            // window start is still kept.
            if (calcEnd >= dateDrawMinInMillis && calcBegin <= dateDrawMaxInMillis) {
                xBegin = (int) Math.max(Math.round((paramA * calcBegin) + paramB), 0);
                xEnd = (int) Math.min(Math.round((paramA * calcEnd) + paramB), xSize - 1.d);

                // Keeps very short events visible. Example: a 30 s event at 1.25e-5 px/ms spans
                // 0.375 px, both ends round to the same column, and the bar is widened to 1 px.
                if (xEnd == xBegin) {
                    xEnd++;
                }

                String HHMM;
                HHMM = FormatPrint.HHMM(Duration);
                this.listEventDraw.add(new EventDraw(local.type, xBegin, xEnd, HHMM, local.manual));
            }
        }


        //Holiday
        this.DrawHoliday = false;
        // The holiday test uses the fixed use range with a closed start and open end, so the label
        // stays put while dragging or zooming. When several holidays match, the last one in the
        // list wins.
        this.DrawHolidayComment = "";
        for (Object item : this.listHoliday){
            Holiday local = (Holiday)item;
            calcBegin = local.dateInMillis;
            if (calcBegin >= this.dateUseMinInMillis && calcBegin < this.dateUseMaxInMillis){
                this.DrawHoliday = true;
                this.DrawHolidayComment = local.comment;
            }
        }
        //Info
        this.listInfoDraw.clear();
        // Infos get no 1-pixel minimum, so point infos (begin equal to end) map to one column.
        // onDraw uses only xBegin for everything except STAFF.
        for( Object item : this.listInfo){
            Info local = (Info)item;
            calcBegin = local.dateBeginInMillis;
            calcEnd = local.dateEndInMillis;
            if (calcEnd >= dateDrawMinInMillis && calcBegin <= dateDrawMaxInMillis) {
                xBegin = (int) Math.max(Math.round((paramA * calcBegin) + paramB), 0);
                xEnd = (int) Math.min(Math.round((paramA * calcEnd) + paramB), xSize - 1.d);
                this.listInfoDraw.add(new InfoDraw(local.type, xBegin, xEnd, local.caption));
            }
        }

        //Shift
        this.listShiftDraw.clear();
        // Shifts keep both raw and clamped columns; see ShiftDraw for why.
        for( Object item : this.listShift){
            Shift local = (Shift)item;
            calcBegin = local.dateBeginInMillis;
            calcEnd = local.dateEndInMillis;
            Duration = (int) (calcEnd - calcBegin) / 1000;
            if (calcEnd >= dateDrawMinInMillis && calcBegin <= dateDrawMaxInMillis) {
                xBegin = (int) Math.round((paramA * calcBegin) + paramB);
                xEnd = (int) Math.round((paramA * calcEnd) + paramB);
                int xBeginx = (int) Math.max(xBegin, 0);
                int xEndx = (int) Math.min(xEnd, xSize - 1);
                String HHMM;
                HHMM = FormatPrint.HHMM(Duration);

                this.listShiftDraw.add(new ShiftDraw(xBegin, xEnd, xBeginx, xEndx, HHMM));
            }
        }

        //Selection
        this.xSelectionBegin = (int) Math.min(Math.max(Math.round((paramA * dateSelectMinInMillis) + paramB), 0), xSize - 1.d);
        // Both selection ends are clamped into 0..xSize-1, so a selection lying entirely outside
        // the window collapses onto an edge column and draws with zero width.
        this.xSelectionEnd = (int) Math.max(Math.min(Math.round((paramA * dateSelectMaxInMillis) + paramB), xSize - 1.d), 0.d);

        //Divider
        double daySizeMm = DaySizeInMM(this.dateDrawMaxInMillis - this.dateDrawMinInMillis);
        {
            // The loop variable holds the last row examined, so when no row meets the threshold
            // the coarsest row is used. Zoom stays null only if the table is empty.
            ZoomInfo Zoom = null;
            for (int i = 0; i < this.listZoomInfo.size(); i++) {
                Zoom = (ZoomInfo) this.listZoomInfo.get(i);
                if (daySizeMm >= 2.4192E07 / Zoom.Interval) break;
            }
            this.listDivider.clear();
            if (Zoom != null) {
                {
                    if (Zoom.Interval != 0) {
                        // Each tick level aligns its start down to a multiple of its spacing in
                        // the time base returned by eventDrawerHelper.TZToTz, then converts each
                        // step back with tzToTz before mapping it to a pixel. The aligned start
                        // can fall before the window, giving a column left of 0 that is drawn off
                        // screen.
                        Calendar calendarTZ = ToolCalendar.getCalendarUtc();

                        //UTC
                        SimpleDateFormat simpleFormat1 = Zoom.SimpleDateFormat1;
                        SimpleDateFormat simpleFormat2 = Zoom.SimpleDateFormat2;
                        SimpleDateFormat simpleFormat3 = Zoom.SimpleDateFormat3;

                        if (Zoom.Divider1Interval != 0) {
                            // First-level spacing in milliseconds. Example: 3600 s * 1000 / 4 =
                            // 900,000 ms (15 minutes).
                            long calcInterval = (Zoom.Interval * 1000) / Zoom.Divider1Interval;
                            long iDateBegin = (eventDrawerHelper.TZToTz(this.dateDrawMinInMillis) / calcInterval) * calcInterval;
                            long iDateEnd = eventDrawerHelper.TZToTz(this.dateDrawMaxInMillis);

                            long pos = iDateBegin;
                            // Each level loops on its own from its own aligned start to the window
                            // end (inclusive). A coarser tick is therefore emitted again at the
                            // finer levels at the same x, and onDraw draws those marks and labels
                            // on top of each other.
                            while (pos <= iDateEnd) {
                                long iDateCalc = eventDrawerHelper.tzToTz(pos);
                                calendarTZ.setTimeInMillis(iDateCalc);
                                // Spaces are stripped from every label, so formats that contain
                                // spaces are drawn compactly.
                                String comment = simpleFormat1.format(calendarTZ.getTime()).replace(" ", "");
                                xBegin = (int) Math.round((paramA * iDateCalc) + paramB);
                                this.listDivider.add(new ItemDivider(xBegin, 1, 1, comment));
                                pos += calcInterval;
                            }

                            if (Zoom.Divider2Interval != 0) {
                                // Long division of the previous spacing: 900,000 / 3 = 300,000 ms
                                // (5 minutes).
                                calcInterval = calcInterval / Zoom.Divider2Interval;
                                iDateBegin = (eventDrawerHelper.TZToTz(this.dateDrawMinInMillis) / calcInterval) * calcInterval;

                                pos = iDateBegin;
                                while (pos <= iDateEnd) {
                                    long iDateCalc = eventDrawerHelper.tzToTz(pos);
                                    calendarTZ.setTimeInMillis(iDateCalc);
                                    String comment = simpleFormat2.format(calendarTZ.getTime()).replace(" ", "");
                                    xBegin = (int) Math.round((paramA * iDateCalc) + paramB);
                                    this.listDivider.add(new ItemDivider(xBegin, 1, 2, comment));
                                    pos += calcInterval;
                                }


                                if (Zoom.Divider3Interval != 0) {
                                    calcInterval = calcInterval / Zoom.Divider3Interval;
                                    iDateBegin = (eventDrawerHelper.TZToTz(this.dateDrawMinInMillis) / calcInterval) * calcInterval;

                                    pos = iDateBegin;
                                    while (pos <= iDateEnd) {
                                        long iDateCalc = eventDrawerHelper.tzToTz(pos);
                                        calendarTZ.setTimeInMillis(iDateCalc);
                                        String comment = simpleFormat3.format(calendarTZ.getTime()).replace(" ", "");
                                        xBegin = (int) Math.round((paramA * iDateCalc) + paramB);
                                        this.listDivider.add(new ItemDivider(xBegin, 1, 3, comment));
                                        pos += calcInterval;
                                    }
                                }
                            }
                        }
                    }
                }
                {
                    // The date row is independent of the tick levels; its items go to label row 2
                    // with the shortest tick length.
                    if (Zoom.IntervalDate != 0) {
                        Calendar calendarTZ = ToolCalendar.getCalendarUtc();

                        //UTC
                        SimpleDateFormat simpleFormat = Zoom.SimpleDateFormatDate;

                        // IntervalDate is in seconds; for example 86,400 becomes one date every
                        // 86,400,000 ms.
                        long calcInterval = (Zoom.IntervalDate * 1000);
                        long iDateBegin = (eventDrawerHelper.TZToTz(this.dateDrawMinInMillis) / calcInterval) * calcInterval;
                        long iDateEnd = eventDrawerHelper.TZToTz(this.dateDrawMaxInMillis);

                        long pos = iDateBegin;
                        while (pos <= iDateEnd) {
                            long iDateCalc = eventDrawerHelper.tzToTz(pos);
                            calendarTZ.setTimeInMillis(iDateCalc);
                            String comment = simpleFormat.format(calendarTZ.getTime()).replace(" ", "");
                            xBegin = (int) Math.round((paramA * iDateCalc) + paramB);
                            this.listDivider.add(new ItemDivider(xBegin, 2, 3, comment));
                            pos += calcInterval;
                        }
                    }
                }
            }
        }
    }

    //region Public Method
    @SuppressWarnings({"WeakerAccess", "unused"})
    public void InitializeForDailyOverView(ViewEventDrawerHelper eventDrawerHelper, long dateQueryFrom){
        // A one-day window (86,400,000 ms) with long-press zoom and duration labels, but without
        // drag or pinch.
        long dateQueryTo = dateQueryFrom + 86400000;
        Initialize(eventDrawerHelper, dateQueryFrom, dateQueryTo, false, true, false, false, true);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public void InitializeForDailyDetailView(ViewEventDrawerHelper db, long dateQueryFrom) {
        long dateQueryTo = dateQueryFrom + 86400000;
        Initialize(db, dateQueryFrom, dateQueryTo, true, true, false, false, true);
    }

    /**
     * Shifts the snapshot window by xDrag / xSize of its span. Example: span 24 h, xSize 1080 and
     * xDrag 270 move both ends 6 hours later. The window then slides back inside the use range
     * while keeping its length.
     */
    public final void DRAG() {
        double dateDragInMillis = (this.dateDownMaxInMillis - this.dateDownMinInMillis);
        long dateCalc;
        dateDrawMinInMillis = Math.round(this.dateDownMinInMillis + (xDrag / xSize) * dateDragInMillis);
        dateDrawMaxInMillis = Math.round(this.dateDownMaxInMillis + (xDrag / xSize) * dateDragInMillis);
        // The window starts before the use range: move both ends right by the overshoot.
        if ((dateCalc = dateUseMinInMillis - dateDrawMinInMillis) > 0) {
            dateDrawMinInMillis = dateUseMinInMillis;
            dateDrawMaxInMillis += dateCalc;
        }
        // The window ends after the use range: move both ends left by the overshoot.
        if ((dateCalc = dateDrawMaxInMillis - dateUseMaxInMillis) > 0) {
            dateDrawMaxInMillis = dateUseMaxInMillis;
            dateDrawMinInMillis -= dateCalc;
        }
        // If the window is still outside after both slides, it is longer than the use range, so it
        // is reset to exactly the use range.
        if ((dateUseMinInMillis - dateDrawMinInMillis) > 0 || (dateDrawMaxInMillis - dateUseMaxInMillis) > 0) {
            dateDrawMinInMillis = dateUseMinInMillis;
            dateDrawMaxInMillis = dateUseMaxInMillis;
        }
    }

    /**
     * Finds the time under xCenter in the snapshot window and scales both distances from it by
     * xZoom. Example: snapshot 0..24 h, xCenter at a quarter of the width (anchor 6 h) and xZoom
     * 0.25 give 4.5 h..10.5 h. Each end is clamped to the use range separately, so a zoom-out
     * stops at the bound instead of sliding like DRAG.
     */
    public final void ZOOM(){
        double MinMillis = dateDownMinInMillis + (double) (dateDownMaxInMillis - dateDownMinInMillis) * (xCenter / xSize);
        dateDrawMinInMillis = (long) Math.round(MinMillis - (MinMillis - dateDownMinInMillis) * xZoom);
        dateDrawMaxInMillis = (long) Math.round(MinMillis + (dateDownMaxInMillis - MinMillis) * xZoom);

        if (dateDrawMinInMillis < dateUseMinInMillis) dateDrawMinInMillis = dateUseMinInMillis;
        if (dateDrawMaxInMillis > dateUseMaxInMillis) dateDrawMaxInMillis = dateUseMaxInMillis;
    }
    //endregion

    //region OnSizeChanged
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        //Draw
        super.onSizeChanged(w, h, oldw, oldh);

        // The layout editor gets no buffer and no calculation.
        if (isInEditMode()) {
            return;
        }

        // A zero size is ignored, which keeps the previous size and buffer.
        if(w <= 0 || h <= 0) {
            return;
        }

        this.xSize = w;
        this.ySize = h;

        try {
            // The buffer is recreated at the new size on each size change. RGB_565 holds no alpha,
            // which is acceptable here because onDraw fills the whole buffer with the background
            // first. If creation throws an Exception, both fields become null and onDraw draws
            // straight onto the view canvas.
            buffCanvasBitmapMain = Bitmap.createBitmap(xSize, ySize, Bitmap.Config.RGB_565);
            buffCanvasMain = new Canvas();
            buffCanvasMain.setBitmap(buffCanvasBitmapMain);
        }
        catch(Exception e){
            buffCanvasBitmapMain = null;
            buffCanvasMain = null;
        }


        // Pixel columns depend on xSize, so all draw lists are rebuilt for the new width.
        CALCULATION();
    }
    //endregion

    //region OnTouch
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Edit mode consumes the event without touching state.
        if (isInEditMode()) {
            return true;
        }

        //Long click zoom
        if(enableLongClick){
            // Arms long-press zoom on every press, with the finger x as the anchor and a snapshot
            // of the window. When enableTouch is also set, the switch below immediately replaces
            // xMode with drag, but xCenter and the snapshot remain for onLongClick.
            if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                flgLongClick = true;
                xMode = mode.zoom;
                xCenter = motionEvent.getX();
                dateDownMinInMillis = dateDrawMinInMillis;
                dateDownMaxInMillis = dateDrawMaxInMillis;
            }
        }

        if(enableTouch){
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    xMode = mode.drag;
                    xDown = motionEvent.getX();
                    xDownTime = Calendar.getInstance().getTimeInMillis();

                    dateDownMinInMillis = dateDrawMinInMillis;
                    dateDownMaxInMillis = dateDrawMaxInMillis;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only exactly two pointers start a pinch; a third finger is ignored.
                    if (motionEvent.getPointerCount() != 2) break;
                    xMode = mode.zoom;
                    MotionEvent.PointerCoords pointCrds0 = new MotionEvent.PointerCoords();
                    MotionEvent.PointerCoords pointCrds1 = new MotionEvent.PointerCoords();
                    motionEvent.getPointerCoords(0, pointCrds0);
                    motionEvent.getPointerCoords(1, pointCrds1);

                    dxDown = Math.abs(pointCrds1.x - pointCrds0.x);
                    // The pinch anchor is the midpoint between the two fingers.
                    xCenter = (pointCrds0.x + pointCrds1.x) / 2.f;
                    dateDownMinInMillis = dateDrawMinInMillis;
                    dateDownMaxInMillis = dateDrawMaxInMillis;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (xMode == mode.drag) {
                        // The drag is recomputed from the snapshot on every move, not applied as a
                        // step, so skipped move events lose nothing.
                        xDrag = xDown - motionEvent.getX();
                        Log.e("Zoom", "ACTION_MOVE(drag): " + motionEvent.getX() + " - " + xDrag);
                        // Moving 12 px or more cancels a pending long-press zoom, so a drag never
                        // triggers it.
                        if (Math.abs(xDrag) >= 12) flgLongClick = false;
                        DRAG();
                        CALCULATION();
                        invalidate();
                    }
                    if (xMode == mode.zoom) {
                        // Zoom moves need two fingers. A single finger in zoom mode, which happens
                        // when only long click is enabled, changes nothing here.
                        if (motionEvent.getPointerCount() != 2) break;
                        Log.e("Zoom", "ACTION_MOVE(zoom): " + motionEvent.getX());
                        flgLongClick = false;
                        pointCrds0 = new MotionEvent.PointerCoords();
                        pointCrds1 = new MotionEvent.PointerCoords();
                        motionEvent.getPointerCoords(0, pointCrds0);
                        motionEvent.getPointerCoords(1, pointCrds1);
                        float dxUp = Math.abs(pointCrds1.x - pointCrds0.x);
                        // Example: fingers spread from 200 px apart to 400 px apart gives xZoom
                        // 0.5, which halves the window span.
                        xZoom = dxDown / dxUp;

                        // Perc is minutes per day, so calc is the width of one minute in mm for
                        // the proposed span. A zoom in applies only while a minute stays at most 5
                        // mm wide, but a zoom out always applies. Example: xSize 1080 and xdpi 420
                        // allow a 15-minute span (4.35 mm) but not a 10-minute span (6.53 mm).
                        double Perc = 60.0 * 24;
                        double TModify = ((dateDrawMaxInMillis - dateDrawMinInMillis) * xZoom);
                        double calc = DaySizeInMM(TModify) / Perc;
                        if(calc <= 5 || xZoom > 1) {
                            ZOOM();
                            CALCULATION();
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The pointer count still includes the finger being lifted, so 2 means the
                    // pinch is ending. The final ratio is applied under the same 5 mm limit. Mode
                    // then becomes none, so the remaining finger does nothing until the next
                    // press.
                    if (xMode != mode.zoom) break;
                    if (motionEvent.getPointerCount() != 2) break;
                    xMode = mode.none;

                    MotionEvent.PointerCoords pointCrds0_ = new MotionEvent.PointerCoords();
                    MotionEvent.PointerCoords pointCrds1_ = new MotionEvent.PointerCoords();
                    motionEvent.getPointerCoords(0, pointCrds0_);
                    motionEvent.getPointerCoords(1, pointCrds1_);
                    float dxUp_ = Math.abs(pointCrds1_.x - pointCrds0_.x);
                    xZoom = dxDown / dxUp_;

                    double Perc = 60.0 * 24;
                    double TModify = ((dateDrawMaxInMillis - dateDrawMinInMillis) * xZoom);
                    double calc = DaySizeInMM(TModify) / Perc;
                    if(calc <= 5) {
                        ZOOM();
                        CALCULATION();
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Ends a drag with one last DRAG at the release point. A pinch ends in
                    // ACTION_POINTER_UP, so a release after a pinch is ignored here.
                    if (xMode != mode.drag) break;
                    xMode = mode.none;
                    float x = motionEvent.getX();

                    xDrag = xDown - x;

                    long CurrentTime = Calendar.getInstance().getTimeInMillis();

                    DRAG();
                    CALCULATION();
                    invalidate();
                    break;
                default:
                    break;
            }
        }
        // Returning false lets the View's own touch processing run, which is what produces the
        // onLongClick callback.
        return false;
    }
    //endregion

    //region OnLongClick
    @Override
    public boolean onLongClick(View view) {
        // Logs whether the long press is still armed.
        String Msg = "LONG CLICK(";
        Msg = Msg + (flgLongClick ? "true" : "false ") + ")";
        Log.e("Zoom", Msg);
        // Acts only when the press was not turned into a drag or pinch. Example cycle: three long
        // presses each narrow the window to a quarter around the pressed x, and the fourth uses
        // xZoom 1000, which ZOOM clamps to the whole use range. The counter then returns to 0.
        if(flgLongClick){
            xMode = mode.none;
            xZoom = stateLongClick >= 3 ? 1000 : 0.25f;
            stateLongClick = (stateLongClick + 1) % 4;
            ZOOM();
            CALCULATION();
            invalidate();
        }
        // Returning true consumes the long click.
        return true;
    }
    //endregion

    //region Paint
    public enum EventType{
        DRIVING,
        WORK,
        REST,
        AVAILABILITY,
        NOCARD
    }

    /**
     * A typed interval in milliseconds. Manual events are drawn in a second pass over a
     * highlighted full-height background.
     */
    public static class Event {
        public final EventType type;
        public final long dateBeginInMillis;
        public final long dateEndInMillis;
        public final boolean manual;

        public Event(EventType type, long dateBeginInMillis, long dateEndInMillis, boolean manual) {
            this.type = type;
            this.dateBeginInMillis = dateBeginInMillis;
            this.dateEndInMillis = dateEndInMillis;
            this.manual = manual;
        }
    }

    /**
     * A single instant whose comment becomes the top-left label when it lies inside the use range.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class Holiday{
        public final long dateInMillis;
        public final String comment;

        public Holiday(long dateInMillis, String comment) {
            this.dateInMillis = dateInMillis;
            this.comment = comment;
        }
    }

    public enum InfoType {
        HAND,
        FERRY,
        COUNTRY,
        STAFF,
        OUTOFSCOPE
    }

    /**
     * An info item. Marker types use only the begin time, and STAFF uses the whole span.
     */
    public static class Info {
        public final InfoType type;
        public final long dateBeginInMillis, dateEndInMillis;
        public final String caption;

        public Info(InfoType type, long dateBeginInMillis, long dateEndInMillis, String caption) {
            this.type = type;
            this.dateBeginInMillis = dateBeginInMillis;
            this.dateEndInMillis = dateEndInMillis;
            this.caption = caption;
        }
        /**
         * A point info: begin and end are the same instant.
         */
        public Info(InfoType type, long dateInMillis, String caption) {
            this(type, dateInMillis, dateInMillis, caption);
        }
    }

    /**
     * Only the times are stored here; CALCULATION builds the duration caption from them.
     */
    public static class Shift {
        public final long dateBeginInMillis;
        public final long dateEndInMillis;

        public Shift(long dateBeginInMillis, long dateEndInMillis) {
            this.dateBeginInMillis = dateBeginInMillis;
            this.dateEndInMillis = dateEndInMillis;
        }
    }

    /**
     * Layers are drawn in a fixed order: background, automatic bars, manual bars, selection, shift
     * capsules, markers and tick scale, and finally the holiday label. Each later layer covers the
     * earlier ones. Only lists rebuilt by CALCULATION are read, together with the icons scaled in
     * Initialize.
     */
    @SuppressWarnings({"UnnecessaryLocalVariable"})
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;

        //Vertical layout: shift padding, info area, event area
        int paddingHeight = (!simpleDraw ? (dateDraw ? (int) (ySize * 0.107f) : (int) (ySize * 0.107f)) : (int) (ySize * 0.000f));
        // Example with ySize 300 and the normal layout: padding 32 px, the info area ends at 130
        // and the bar baseline yEventArea sits at 254, leaving the bottom for the tick scale.
        // simpleDraw gives 0, 20 and 299 instead. dateDraw shrinks only the bar band, from 0.416
        // to 0.327 of the height, to make room for the date row.
        int yInfoArea = paddingHeight + (!simpleDraw ? (dateDraw ? (int) (ySize * 0.328f) : (int) (ySize * 0.328f)) : (int) (ySize * 0.067f));
        int yEventArea = yInfoArea + (!simpleDraw ? (dateDraw ? (int) (ySize * 0.327) : (int) (ySize * 0.416f)) : (int) (ySize * 0.933f));
        int yStaffe = yEventArea;

        int hInfoArea = yInfoArea - paddingHeight;
        int hEventPinArea = yEventArea - yInfoArea;

        // Bar heights: driving uses the full band, work 2/3, availability halfway between those
        // two, and rest half of work. Example: a band of 124 gives 124, 82, 103 and 41. Each
        // yEventN is the baseline minus its height, so all bars stand on yEventArea.
        int hEvent1 = hEventPinArea;
        int hEvent2 = (hEvent1 / 3) * 2;
        int hEvent3 = (hEvent1 + hEvent2) / 2;
        int hEvent4 = hEvent2 / 2;
        int yEvent1 = yEventArea - hEvent1;
        int yEvent2 = yEventArea - hEvent2;
        int yEvent3 = yEventArea - hEvent3;
        int yEvent4 = yEventArea - hEvent4;

        // Draw into the offscreen buffer when it exists, otherwise straight onto the view canvas.
        boolean useBuffer = buffCanvasBitmapMain != null && buffCanvasMain != null;
        Canvas canvasDraw = (useBuffer ? buffCanvasMain : canvas);

        // The background fill also erases the previous frame from the reused buffer.
        canvasDraw.drawPaint(mPaintBackground);
        final int fontSizeMax = CorrectByDensity(32);
        final int fontSizeMaxHoliday = CorrectByDensity(40);
        int fontSize = fontSizeMax;

        // Order of painting by type. Where intervals overlap, later types cover earlier ones, and
        // NOCARD, painted in the background colour, erases the bars beneath it.
        final EventType[] AEventType = new EventType[]{ EventType.REST, EventType.AVAILABILITY, EventType.WORK, EventType.DRIVING, EventType.NOCARD };

        for(EventType EType : AEventType) {
            for (Object item : this.listEventDraw) {
                EventDraw Draw = (EventDraw) item;
                // The first pass draws only automatic events; manual ones follow in the second
                // pass so they sit on top.
                if (Draw.manual) continue;
                if (Draw.type.equals(EType)) {
                    Bitmap bmp = null;
                    switch (Draw.type) {
                        case REST:
                            rectEVENT.left = Draw.xBegin;
                            rectEVENT.right = Draw.xEnd;
                            rectEVENT.top = yEvent4;
                            rectEVENT.bottom = yEvent4 + hEvent4;
                            canvasDraw.drawRect(rectEVENT, mPaintRest);
                            // Label text is the smaller of the maximum font size and 70% of the
                            // bar height.
                            mPaintHHMM.setTextSize(Math.min(fontSize, rectEVENT.height() * .7f));
                            mPaintHHMM.getTextBounds(Draw.comment, 0, Draw.comment.length(), bounds);
                            float wEvent_ = ((float) rectEVENT.width() / 2.f);
                            float wHHMM_ = bounds.width();
                            float x0_ = (rectEVENT.left + rectEVENT.right) / 2.f;
                            float y0_ = (rectEVENT.top + rectEVENT.bottom) / 2.f;
                            bmp = bmpRestWhite;

                            float dxImg = bmp.getWidth() * 0.5f;
                            // The label block is the icon, a gap of half the icon width, then the
                            // text, all centred on the bar. Example: a 40 px icon and 60 px of
                            // text make a 120 px block that starts 60 px left of the bar centre.
                            float x1_ = x0_ - (bmp.getWidth() + dxImg + wHHMM_) / 2.f;
                            // The label appears only if the text fits within half the bar width
                            // (the icon is not counted). For example, a 100 px bar allows up to 50
                            // px of text.
                            if(commentDraw && wHHMM_ <= wEvent_) {
                                // The baseline is placed half the text height below the bar
                                // centre, which roughly centres the text vertically.
                                canvasDraw.drawText(Draw.comment, x1_ + bmp.getWidth() + dxImg, y0_ + bounds.height() / 2.f, mPaintHHMM); //font
                                canvasDraw.drawBitmap(bmp, x1_, y0_ - bmp.getHeight() / 2.f, null); //img
                            }

                            break;
                        case AVAILABILITY:
                            rectEVENT.left = Draw.xBegin;
                            rectEVENT.right = Draw.xEnd;
                            rectEVENT.top = yEvent3;
                            rectEVENT.bottom = yEvent3 + hEvent3;
                            canvasDraw.drawRect(rectEVENT, mPaintAvailability);
                            mPaintHHMM.setTextSize(Math.min(fontSize, rectEVENT.height() * .7f));

                            mPaintHHMM.getTextBounds(Draw.comment, 0, Draw.comment.length(), bounds);
                            float x0_4 = (rectEVENT.left + rectEVENT.right) / 2.f;
                            float y0_4 = (rectEVENT.top + rectEVENT.bottom) / 2.f;
                            bmp = bmpAvailabilityWhite;

                            float wEvent4_ = ((float) rectEVENT.width() / 2.f);
                            float wHHMM_4 = bounds.width();
                            float dxImg4 = bmp.getWidth() * 0.5f;
                            float x1_4 = x0_4 - (bmp.getWidth() + dxImg4 + wHHMM_4) / 2.f;
                            if(commentDraw && wHHMM_4 <= wEvent4_) {
                                canvasDraw.drawText(Draw.comment, x1_4 + bmp.getWidth() + dxImg4, y0_4 + bounds.height() / 2.f, mPaintHHMM); //font
                                canvasDraw.drawBitmap(bmp, x1_4, y0_4 - bmp.getHeight() / 2.f, null); //img
                            }
                            break;
                        case WORK:
                            rectEVENT.left = Draw.xBegin;
                            rectEVENT.right = Draw.xEnd;
                            rectEVENT.top = yEvent2;
                            rectEVENT.bottom = yEvent2 + hEvent2;
                            canvasDraw.drawRect(rectEVENT, mPaintWork);

                            float wEvent2_ = ((float) rectEVENT.width() / 2.f);
                            mPaintHHMM.setTextSize(Math.min(fontSize, rectEVENT.height() * .7f));

                            mPaintHHMM.getTextBounds(Draw.comment, 0, Draw.comment.length(), bounds);
                            float wHHMM_2 = bounds.width();

                            float x0_2 = (rectEVENT.left + rectEVENT.right) / 2.f;
                            float y0_2 = (rectEVENT.top + rectEVENT.bottom) / 2.f;
                            bmp = bmpWorkWhite;

                            float dxImg2 = bmp.getWidth() * 0.5f;
                            float x1_2 = x0_2 - (bmp.getWidth() + dxImg2 + wHHMM_2) / 2.f;
                            if(commentDraw && wHHMM_2 <= wEvent2_){
                                canvasDraw.drawText(Draw.comment, x1_2 + bmp.getWidth() + dxImg2, y0_2 + bounds.height() / 2.f, mPaintHHMM); //font
                                canvasDraw.drawBitmap(bmp, x1_2, y0_2 - bmp.getHeight() / 2.f, null); //img
                            }
                            break;
                        case DRIVING:
                            rectEVENT.left = Draw.xBegin;
                            rectEVENT.right = Draw.xEnd;
                            rectEVENT.top = yEvent1;
                            rectEVENT.bottom = yEvent1 + hEvent1;
                            canvasDraw.drawRect(rectEVENT, mPaintDriving);

                            float wEvent_1 = ((float) rectEVENT.width() / 2.f);
                            mPaintHHMM.setTextSize(Math.min(fontSize, rectEVENT.height() * .7f));

                            mPaintHHMM.getTextBounds(Draw.comment, 0, Draw.comment.length(), bounds);
                            float wHHMM_1 = bounds.width();

                            float x0_1 = (rectEVENT.left + rectEVENT.right) / 2.f;
                            float y0_1 = (rectEVENT.top + rectEVENT.bottom) / 2.f;
                            bmp = bmpDrivingWhite;

                            float dxImg1 = bmp.getWidth() * 0.5f;
                            float x1_1 = x0_1 - (bmp.getWidth() + dxImg1 + wHHMM_1) / 2.f;
                            if(commentDraw && wHHMM_1 <= wEvent_1) {
                                canvasDraw.drawText(Draw.comment, x1_1 + bmp.getWidth() + dxImg1, y0_1 + bounds.height() / 2.f, mPaintHHMM); //font
                                canvasDraw.drawBitmap(bmp, x1_1, y0_1 - bmp.getHeight() / 2.f, null); //img
                            }
                            break;
                        case NOCARD:
                            rectEVENT.left = Draw.xBegin;
                            rectEVENT.right = Draw.xEnd;
                            rectEVENT.top = yEvent1;
                            rectEVENT.bottom = yEvent1 + hEvent1;
                            // No-card time is drawn in the background colour, with no label.
                            canvasDraw.drawRect(rectEVENT, mPaintBackground);
                            break;
                    }
                }
            }
        }
        // Second pass: each manual event first gets a highlight from the top of the view down to
        // the baseline, then its bar and label as in the first pass.
        for(EventType EType : AEventType) {
            for (Object item : this.listEventDraw) {
                EventDraw Draw = (EventDraw) item;
                if (!Draw.manual) continue;
                if (Draw.type.equals(EType)) {
                    rectEVENT.left = Draw.xBegin;
                    rectEVENT.right = Draw.xEnd;
                    rectEVENT.top = 0;
                    rectEVENT.bottom = yEventArea;
                    canvasDraw.drawRect(rectEVENT, mPaintManualBackground);
                    Bitmap bmp = null;
                    switch (Draw.type) {
                        case REST:
                            rectEVENT.left = Draw.xBegin;
                            rectEVENT.right = Draw.xEnd;
                            rectEVENT.top = yEvent4;
                            rectEVENT.bottom = yEvent4 + hEvent4;
                            canvasDraw.drawRect(rectEVENT, mPaintRest);
                            mPaintHHMM.setTextSize(Math.min(fontSize, rectEVENT.height() * .7f));
                            mPaintHHMM.getTextBounds(Draw.comment, 0, Draw.comment.length(), bounds);
                            float wEvent = ((float) rectEVENT.width() / 2.f);
                            float wHHMM_ = bounds.width();
                            float x0_ = (rectEVENT.left + rectEVENT.right) / 2.f;
                            float y0_ = (rectEVENT.top + rectEVENT.bottom) / 2.f;
                            bmp = bmpRestWhite;

                            float dxImg = bmp.getWidth() * 0.5f;
                            float x1_ = x0_ - (bmp.getWidth() + dxImg + wHHMM_) / 2.f;
                            if(commentDraw && wHHMM_ <= wEvent) {
                                canvasDraw.drawText(Draw.comment, x1_ + bmp.getWidth() + dxImg, y0_ + bounds.height() / 2.f, mPaintHHMM); //font
                                canvasDraw.drawBitmap(bmp, x1_, y0_ - bmp.getHeight() / 2.f, null); //img
                            }

                            break;
                        case AVAILABILITY:
                            rectEVENT.left = Draw.xBegin;
                            rectEVENT.right = Draw.xEnd;
                            rectEVENT.top = yEvent3;
                            rectEVENT.bottom = yEvent3 + hEvent3;
                            canvasDraw.drawRect(rectEVENT, mPaintAvailability);
                            mPaintHHMM.setTextSize(Math.min(fontSize, rectEVENT.height() * .7f));

                            mPaintHHMM.getTextBounds(Draw.comment, 0, Draw.comment.length(), bounds);
                            float x0_4 = (rectEVENT.left + rectEVENT.right) / 2.f;
                            float y0_4 = (rectEVENT.top + rectEVENT.bottom) / 2.f;
                            bmp = bmpRestWhite;

                            float wEvent4_ = ((float) rectEVENT.width() / 2.f);
                            float wHHMM_4 = bounds.width();
                            float dxImg4 = bmp.getWidth() * 0.5f;
                            float x1_4 = x0_4 - (bmp.getWidth() + dxImg4 + wHHMM_4) / 2.f;
                            if(commentDraw && wHHMM_4 <= wEvent4_) {
                                canvasDraw.drawText(Draw.comment, x1_4 + bmp.getWidth() + dxImg4, y0_4 + bounds.height() / 2.f, mPaintHHMM); //font
                                canvasDraw.drawBitmap(bmpAvailabilityWhite, x1_4, y0_4 - bmpAvailabilityWhite.getHeight() / 2.f, null); //img
                            }
                            break;
                        case WORK:
                            rectEVENT.left = Draw.xBegin;
                            rectEVENT.right = Draw.xEnd;
                            rectEVENT.top = yEvent2;
                            rectEVENT.bottom = yEvent2 + hEvent2;
                            canvasDraw.drawRect(rectEVENT, mPaintWork);

                            float wEvent2_ = ((float) rectEVENT.width() / 2.f);
                            mPaintHHMM.setTextSize(Math.min(fontSize, rectEVENT.height() * .7f));

                            mPaintHHMM.getTextBounds(Draw.comment, 0, Draw.comment.length(), bounds);
                            float wHHMM_2 = bounds.width();

                            float x0_2 = (rectEVENT.left + rectEVENT.right) / 2.f;
                            float y0_2 = (rectEVENT.top + rectEVENT.bottom) / 2.f;
                            bmp = bmpRestWhite;

                            float dxImg2 = bmp.getWidth() * 0.5f;
                            float x1_2 = x0_2 - (bmp.getWidth() + dxImg2 + wHHMM_2) / 2.f;
                            if(commentDraw && wHHMM_2 <= wEvent2_){
                                canvasDraw.drawText(Draw.comment, x1_2 + bmp.getWidth() + dxImg2, y0_2 + bounds.height() / 2.f, mPaintHHMM); //font
                                canvasDraw.drawBitmap(bmpWorkWhite, x1_2, y0_2 - bmpWorkWhite.getHeight() / 2.f, null); //img
                            }
                            break;
                        case DRIVING:
                            rectEVENT.left = Draw.xBegin;
                            rectEVENT.right = Draw.xEnd;
                            rectEVENT.top = yEvent1;
                            rectEVENT.bottom = yEvent1 + hEvent1;
                            canvasDraw.drawRect(rectEVENT, mPaintDriving);

                            float wEvent_1 = ((float) rectEVENT.width() / 2.f);
                            mPaintHHMM.setTextSize(Math.min(fontSize, rectEVENT.height() * .7f));

                            mPaintHHMM.getTextBounds(Draw.comment, 0, Draw.comment.length(), bounds);
                            float wHHMM_1 = bounds.width();

                            float x0_1 = (rectEVENT.left + rectEVENT.right) / 2.f;
                            float y0_1 = (rectEVENT.top + rectEVENT.bottom) / 2.f;
                            bmp = bmpRestWhite;

                            float dxImg1 = bmp.getWidth() * 0.5f;
                            float x1_1 = x0_1 - (bmp.getWidth() + dxImg1 + wHHMM_1) / 2.f;
                            if(commentDraw && wHHMM_1 <= wEvent_1) {
                                canvasDraw.drawText(Draw.comment, x1_1 + bmp.getWidth() + dxImg1, y0_1 + bounds.height() / 2.f, mPaintHHMM); //font
                                canvasDraw.drawBitmap(bmpDrivingWhite, x1_1, y0_1 - bmpDrivingWhite.getHeight() / 2.f, null); //img
                            }
                            break;
                    }
                }
            }
        }

        //Draw Selection
        rectEVENT.left = xSelectionBegin;
        // The selection spans from 4 density-scaled pixels below the top down to the baseline; a
        // zero-width selection draws nothing.
        rectEVENT.right = xSelectionEnd;
        rectEVENT.top = CorrectByDensity(4);
        rectEVENT.bottom = yEventArea;
        canvasDraw.drawRect(rectEVENT, mPaintSelection);

        // Shift capsules are part of the comment layer and are drawn only with commentDraw.
        if(commentDraw) {
            //Draw Shift
            for (Object item : this.listShiftDraw) {
                ShiftDraw local = (ShiftDraw) item;
                rectSHIFT.left = local.xBegin;
                rectSHIFT.right = local.xEnd;
                // The capsule fills the padding band from the top down to paddingHeight.
                rectSHIFT.top = paddingHeight - paddingHeight;
                rectSHIFT.bottom = paddingHeight;

                float left = (float)rectSHIFT.left;
                float top = (float)rectSHIFT.top;

                float widthRect = rectSHIFT.width();
                float heightRect = rectSHIFT.height();
                // The outline is a hexagon with pointed ends whose depth is the radius. The radius
                // is capped at half the width, so narrow shifts become diamonds. Example: 200 x 32
                // px gives points 16 px in from each end.
                float radius = Math.min(heightRect / 2.0f, widthRect / 2.0f);

                path.reset();
                path.moveTo(left, top + heightRect / 2.0f);
                path.lineTo(left + radius, top);
                path.lineTo(left + widthRect - radius, top);
                path.lineTo(left + widthRect, top + heightRect / 2.0f);
                path.lineTo(left + widthRect - radius, top + heightRect);
                path.lineTo(left + radius, top + heightRect);
                path.lineTo(left, top + heightRect / 2.0f);

                canvasDraw.drawPath(path, mPaintShiftBackground);

                // The caption is centred on the on-screen part between the pointed ends, and drawn
                // only if it fits in 90% of that span, so a shift that is mostly off screen still
                // gets a visible label.
                float s = Math.max(rectSHIFT.left + radius, 0.0f);
                float e = Math.min(xSize, rectSHIFT.right - radius);
                float x0_ = (s + e) / 2.f;
                float y0_ = (rectSHIFT.top + rectSHIFT.bottom) / 2.f;
                // Shift text is the smaller of the maximum font size and 80% of the capsule
                // height.
                mPaintShift.setTextSize(Math.min(fontSizeMax, rectSHIFT.height() * .8f));
                mPaintShift.getTextBounds(local.caption, 0, local.caption.length(), bounds);
                float wShift = bounds.width();
                float hShift = bounds.height();
                if (wShift <= 0.9f * (e - s)){
                    canvasDraw.drawText(local.caption, x0_ - wShift / 2.f, y0_ + hShift / 2.f, mPaintShift);
                }
            }
        }

        //Draw info markers and time line
        if(!simpleDraw) {
            // Stroke widths and text sizes are set on every frame; the staff line width follows
            // the rest-bar height (a quarter of hEvent4, then density-scaled).
            mPaintTimeLine.setStrokeWidth(CorrectByDensity(5));
            mPaintInfoLine.setStrokeWidth(CorrectByDensity(3));
            mPaintStaffLine.setStrokeWidth(CorrectByDensity(hEvent4 / 4));
            mPaintOutOfScopeLine.setStrokeWidth(CorrectByDensity(30));
            mPaintTimeLineText.setTextSize(fontSize);
            mPaintInfoLineText.setTextSize(fontSize);
            // STAFF is drawn first so that the marker lines and icons lie on top of it.
            final InfoType[] AInfoType = new InfoType[]{InfoType.STAFF, InfoType.OUTOFSCOPE, InfoType.HAND, InfoType.FERRY, InfoType.COUNTRY};
            for (InfoType IType : AInfoType) {
                for (Object item : this.listInfoDraw) {
                    InfoDraw Draw = (InfoDraw) item;
                    if (Draw.type.equals(IType)) {
                        switch (Draw.type) {
                            case HAND:
                                // The finger icon sits left of the marker at 5.5% of the info area
                                // height, and the line runs from the baseline up to the icon's
                                // vertical middle.
                                canvasDraw.drawLine(Draw.xBegin, yEventArea, Draw.xBegin, paddingHeight + hInfoArea * .055f + bmpFinger.getHeight() / 2.f, mPaintInfoLine);
                                canvasDraw.drawBitmap(bmpFinger, Draw.xBegin - bmpFinger.getWidth() - CorrectByDensity(4), paddingHeight + hInfoArea * .055f, null);
                                break;
                            case FERRY:
                                // The ferry icon is centred on the marker at 36.4% of the info
                                // area height, and the line stops 4 scaled pixels below the icon's
                                // bottom edge.
                                canvasDraw.drawLine(Draw.xBegin, yEventArea, Draw.xBegin, paddingHeight + hInfoArea * .364f + bmpFerry.getHeight() + CorrectByDensity(4), mPaintInfoLine); //Paint
                                canvasDraw.drawBitmap(bmpFerry, Draw.xBegin - bmpFerry.getWidth() / 2.f, paddingHeight + hInfoArea * .364f, null); //img
                                break;
                            case COUNTRY:
                                canvasDraw.drawLine(Draw.xBegin, yEventArea, Draw.xBegin, paddingHeight + hInfoArea * .673f, mPaintInfoLine); //Paint
                                // The country caption is written right of the marker, 10 scaled
                                // pixels above the bottom of the info area.
                                canvasDraw.drawText(Draw.caption, Draw.xBegin + CorrectByDensity(4), yInfoArea - CorrectByDensity(10), mPaintInfoLineText); //font
                                break;
                            case STAFF:
                                // A horizontal band over the info span, shifted down by half its
                                // stroke so that its top edge sits on the baseline.
                                canvasDraw.drawLine(Draw.xBegin, yStaffe + mPaintStaffLine.getStrokeWidth() / 2.f, Draw.xEnd, yStaffe + mPaintStaffLine.getStrokeWidth() / 2.f, mPaintStaffLine);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // The baseline runs across the full width; ticks hang below it.
            canvasDraw.drawLine(0, yEventArea, xSize, yEventArea, mPaintTimeLine); //Paint
            for (Object item : this.listDivider) {
                ItemDivider Draw = (ItemDivider) item;

                // Tick length depends on the level: 20, 15 or 10 density-scaled pixels for types
                // 1, 2 and 3.
                if (Draw.type == 1) {
                    canvasDraw.drawLine(Draw.x, yEventArea, Draw.x, yEventArea + CorrectByDensity(20), mPaintTimeLine); //Paint
                }
                if (Draw.type == 2) {
                    canvasDraw.drawLine(Draw.x, yEventArea, Draw.x, yEventArea + CorrectByDensity(15), mPaintTimeLine); //Paint
                }
                if (Draw.type == 3) {
                    canvasDraw.drawLine(Draw.x, yEventArea, Draw.x, yEventArea + CorrectByDensity(10), mPaintTimeLine); //Paint
                }
                // Labels are centred on their tick using measureText, and empty labels from the
                // blank formatter are skipped.
                if (Draw.line == 1 && !Draw.text.equals("")) {
                    canvasDraw.drawText(Draw.text, Draw.x - mPaintTimeLineText.measureText(Draw.text) / 2.0f, yEventArea + CorrectByDensity(45), mPaintTimeLineText); //font
                }
                // The date row sits 75 scaled pixels below the baseline and needs dateDraw.
                if(dateDraw){
                    if (Draw.line == 2 && !Draw.text.equals("")) {
                        canvasDraw.drawText(Draw.text, Draw.x - mPaintTimeLineText.measureText(Draw.text) / 2.0f, yEventArea + CorrectByDensity(75), mPaintTimeLineText); //font
                    }
                }
            }
        }

        // The holiday box is sized from the text bounds, with a quarter of the text height as
        // padding. Example: 200 x 40 px text gives padding 10, a 240 x 60 box with corner radius
        // 5, and text at x 20 on baseline 50.
        if(DrawHoliday){
            // The holiday text is the smaller of the scaled maximum font and the rest-bar height.
            mPaintHoliday.setTextSize(Math.min(fontSizeMaxHoliday, hEvent4));
            mPaintHoliday.getTextBounds(DrawHolidayComment, 0, DrawHolidayComment.length(), bounds);

            float fix = bounds.height() / 4.0f;
            float widthR = bounds.width() + (4 * fix);
            float heightR = bounds.height() + (2 * fix);
            float radiusR = fix / 2.0f;

            float RoundRectleft = 0;
            float RoundRecttop = 0;
            float RoundRectright = widthR;
            float RoundRectbottom = heightR;

            float radiusRX = radiusR;
            float radiusRY = radiusR;

            // This float-coordinate drawRoundRect overload exists from Android API level 21
            // onward.
            canvasDraw.drawRoundRect(RoundRectleft, RoundRecttop, RoundRectright, RoundRectbottom, radiusRX, radiusRY, mPaintHolidayBackground);

            canvasDraw.drawText(DrawHolidayComment, 2 * fix, bounds.height() + fix, mPaintHoliday);
        }

        // The buffer has the view's size, so copying it at the origin covers the whole view.
        if(useBuffer) {
            canvas.drawBitmap(buffCanvasBitmapMain, 0, 0, null);
        }
    }
}
