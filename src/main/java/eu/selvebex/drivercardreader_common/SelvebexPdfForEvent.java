/*
 * Builds a multi-page A4 PDF report of a driver's activities, one block per day, and returns it as
 * a byte array. The constructor stores the report options and prepares paints, text heights and
 * icon bitmaps taken from the ViewEventDrawerHelper. Do walks the days from the last one back to
 * the first. For each day it calls CALCULATION, which turns the helper's shifts, events and infos,
 * plus the visual info items, into pixel-space lists held in fields. DRAWDAY then reads those
 * lists twice, once to measure and once to draw, so CALCULATION must run before DRAWDAY for the
 * same day. DRAWHEADER and DRAWPAGENUMBER decorate each new page, DRAWSUMMARY closes the report,
 * and Wrapping breaks long texts into lines.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * CURRDATE and the five draw lists are overwritten for every day, so two Do calls running at once
 * on one instance would mix their days.
 */
public class SelvebexPdfForEvent {
    public final Context context;
    public final ViewEventDrawerHelper vieweventdrawerhelper;
    /**
     * Raw list whose elements are read as ActivityEvent.VisualInfoEvent; CALCULATION skips entries
     * flagged fHeader.
     */
    public final ArrayList listVisualInfoEvent;
    /**
     * Do clones ENDDATE before stepping through days, so neither bound is modified; both are also
     * printed in the page header.
     */
    public final Calendar BEGINDATE;
    public final Calendar ENDDATE;
    /**
     * These flags pick which rows and list entries DRAWDAY draws. SHOWACTIVITIES also forces a
     * dated heading on days that have no list items.
     */
    public final boolean SHOWACTIVITIES, SHOWCARDUSAGES, SHOWPLACES, SHOWEVENTS, SHOWBORDERS, SHOWLOADINGS, SHOWNOTES, SHOWHOLIDAYS;
    /**
     * When set, DRAWDAY stops after the graph and leaves out the text list of items below it.
     */
    public final boolean GRAPHONLY;
    public final Database.InfoDDD infoddd;
    /**
     * The day being rendered. Do sets it before each CALCULATION call, and DRAWDAY reads it for
     * the heading date.
     */
    public Calendar CURRDATE;

    /**
     * Read once in the constructor and printed on every page header.
     */
    public final String TIMEZONENAME;

    /**
     * Line heights taken from font metrics as descent minus ascent. The h2 values are minus
     * ascent, the distance from a line's top to its baseline, used to place text just below a
     * given y.
     */
    public final float hPaintShift, hPaintText15, hPaintText12, hPaintText10, hPaintText9, h2PaintText9, hPaintText8, h2PaintText8, hPaintText7;
    /**
     * The bitmaps are the same objects the helper holds, so they must be loaded before this class
     * is built.
     */
    public final Bitmap bmpFinger;
    public final Bitmap bmpFerry;
    public final Bitmap bmpDriving;
    public final Bitmap bmpWork;
    public final Bitmap bmpAvailability;
    public final Bitmap bmpRest;
    public final Bitmap bmpStaff;
    public final Bitmap bmpIsmeretlen;
    /**
     * Full source rectangles of the bitmaps; passing them to drawBitmap scales the whole image
     * into the target RectF.
     */
    public final Rect rectFinger;
    public final Rect rectFerry;
    public final Rect rectDriving;
    public final Rect rectWork;
    public final Rect rectAvailability;
    public final Rect rectRest;
    public final Rect rectStaff;
    public final Rect rectIsmeretlen;
    /**
     * White fill, used to blank the bar area for NOCARD stretches.
     */
    public final Paint mPaintBackground = new Paint();
    public final Paint mPaintShift = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintShiftBackground = new Paint();
    public final Paint mPaintTextBlack15 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlack10 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlack9 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlackBold9 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlackItalic9 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGray8 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGrayCenter8 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGrayRight8 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlack12 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlackCenter12 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGray7 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGrayCenter7 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGrayRight7 = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Paint mPaintLineBlack1 = new Paint();
    public final Paint mPaintLineBlack3 = new Paint();
    public final Paint mPaintLineGray1 = new Paint();
    public final Paint mPaintLineInfo = new Paint();
    public final Paint mPaintLineStaff = new Paint();
    public final Paint mPaintRest = new Paint();
    public final Paint mPaintAvailability = new Paint();
    public final Paint mPaintWork = new Paint();
    public final Paint mPaintDriving = new Paint();
    public final Paint mPaintTextGray6 = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * Pixel-space lists refilled by every CALCULATION call. Their x values run from 0 to
     * itemwidth-1 and are offset by marginleft when drawn.
     */
    public final ArrayList listShiftDraw = new ArrayList();
    public final ArrayList listEventDraw = new ArrayList();
    public final ArrayList listInfoDraw = new ArrayList();
    public final ArrayList listDivider = new ArrayList();
    public final ArrayList listInfoItem = new ArrayList();

    /**
     * Not final because Do switches it off when no event is manual. That also changes the layout,
     * since DRAWDAY uses it to choose the column count and the list start.
     */
    public boolean SHOWMANUALACTTIVITIES;

    public final Paint mPaintManualActivitiBackground = new Paint();

    /**
     * Only stores state and prepares paints; nothing is drawn here. Every bitmap read from the
     * helper must be non-null, because its width and height are taken below.
     */
    public SelvebexPdfForEvent(Context _context, ViewEventDrawerHelper _vieweventdrawerhelper, ArrayList _listVisualInfoEvent, Calendar _BEGINDATE, Calendar _ENDDATE, boolean _SHOWACTIVITIES, boolean _SHOWCARDUSAGES, boolean _SHOWPLACES, boolean _SHOWEVENTS, boolean _SHOWBORDERS, boolean _SHOWLOADINGS, boolean _SHOWNOTES, boolean _SHOWHOLIDAYS, boolean _SHOWMANUALACTTIVITIES, boolean _GRAPHONLY, Database.InfoDDD _infoddd) {
        context = _context;
        vieweventdrawerhelper = _vieweventdrawerhelper;
        listVisualInfoEvent = _listVisualInfoEvent;
        BEGINDATE = _BEGINDATE;
        ENDDATE = _ENDDATE;
        SHOWACTIVITIES = _SHOWACTIVITIES;
        SHOWCARDUSAGES = _SHOWCARDUSAGES;
        SHOWPLACES = _SHOWPLACES;
        SHOWEVENTS = _SHOWEVENTS;
        SHOWBORDERS = _SHOWBORDERS;
        SHOWLOADINGS = _SHOWLOADINGS;
        SHOWNOTES = _SHOWNOTES;
        SHOWHOLIDAYS = _SHOWHOLIDAYS;
        SHOWMANUALACTTIVITIES = _SHOWMANUALACTTIVITIES;
        GRAPHONLY = _GRAPHONLY;
        infoddd = _infoddd;
        // Taken once, so a time zone change while the report is built does not change the header.
        TIMEZONENAME = ToolCalendar.TimeZoneUserName();


        // Paints in this constructor are set once and not changed later, except mPaintLineStaff,
        // whose stroke width DRAWDAY resets.
        mPaintBackground.setColor(Color.WHITE);

        mPaintShift.setTypeface(Typeface.SANS_SERIF);
        mPaintShift.setColor(Color.BLACK);
        mPaintShift.setTextSize(8f);
        mPaintShift.setTextAlign(Paint.Align.LEFT);
        // Fill colour for the hexagon shift markers drawn in DRAWDAY.
        mPaintShiftBackground.setColor(vieweventdrawerhelper.colorShiftBackground);
        mPaintShiftBackground.setStyle(Paint.Style.FILL);

        mPaintTextBlack15.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        mPaintTextBlack15.setColor(Color.BLACK);
        mPaintTextBlack15.setTextSize(15f);
        mPaintTextBlack15.setTextAlign(Paint.Align.LEFT);

        mPaintTextBlack10.setTypeface(Typeface.SANS_SERIF);
        mPaintTextBlack10.setColor(Color.BLACK);
        mPaintTextBlack10.setTextSize(10f);
        mPaintTextBlack10.setTextAlign(Paint.Align.LEFT);

        mPaintTextBlack9.setTypeface(Typeface.SANS_SERIF);
        mPaintTextBlack9.setColor(Color.BLACK);
        mPaintTextBlack9.setTextSize(9f);
        mPaintTextBlack9.setTextAlign(Paint.Align.LEFT);

        mPaintTextBlackBold9.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        mPaintTextBlackBold9.setColor(Color.BLACK);
        mPaintTextBlackBold9.setTextSize(9f);
        mPaintTextBlackBold9.setTextAlign(Paint.Align.LEFT);

        mPaintTextBlackItalic9.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        mPaintTextBlackItalic9.setColor(Color.BLACK);
        mPaintTextBlackItalic9.setTextSize(9f);
        mPaintTextBlackItalic9.setTextAlign(Paint.Align.LEFT);

        mPaintTextGray8.setTypeface(Typeface.SANS_SERIF);
        mPaintTextGray8.setColor(Color.GRAY);
        mPaintTextGray8.setTextSize(8f);
        mPaintTextGray8.setTextAlign(Paint.Align.LEFT);

        mPaintTextGrayCenter8.setTypeface(Typeface.SANS_SERIF);
        mPaintTextGrayCenter8.setColor(Color.GRAY);
        mPaintTextGrayCenter8.setTextSize(8f);
        mPaintTextGrayCenter8.setTextAlign(Paint.Align.CENTER);

        mPaintTextGrayRight8.setTypeface(Typeface.SANS_SERIF);
        mPaintTextGrayRight8.setColor(Color.GRAY);
        mPaintTextGrayRight8.setTextSize(8f);
        mPaintTextGrayRight8.setTextAlign(Paint.Align.RIGHT);

        mPaintTextBlack12.setTypeface(Typeface.SANS_SERIF);
        mPaintTextBlack12.setColor(Color.BLACK);
        mPaintTextBlack12.setTextSize(12f);
        mPaintTextBlack12.setTextAlign(Paint.Align.LEFT);

        mPaintTextBlackCenter12.setTypeface(Typeface.SANS_SERIF);
        mPaintTextBlackCenter12.setColor(Color.BLACK);
        mPaintTextBlackCenter12.setTextSize(12f);
        mPaintTextBlackCenter12.setTextAlign(Paint.Align.CENTER);

        mPaintTextGray7.setTypeface(Typeface.SANS_SERIF);
        mPaintTextGray7.setColor(Color.GRAY);
        mPaintTextGray7.setTextSize(7f);
        mPaintTextGray7.setTextAlign(Paint.Align.LEFT);

        mPaintTextGrayCenter7.setTypeface(Typeface.SANS_SERIF);
        mPaintTextGrayCenter7.setColor(Color.GRAY);
        mPaintTextGrayCenter7.setTextSize(7f);
        mPaintTextGrayCenter7.setTextAlign(Paint.Align.CENTER);

        mPaintTextGrayRight7.setTypeface(Typeface.SANS_SERIF);
        mPaintTextGrayRight7.setColor(Color.GRAY);
        mPaintTextGrayRight7.setTextSize(7f);
        mPaintTextGrayRight7.setTextAlign(Paint.Align.RIGHT);

        mPaintTextGray6.setTypeface(Typeface.SANS_SERIF);
        mPaintTextGray6.setColor(Color.DKGRAY);
        mPaintTextGray6.setTextSize(6f);
        mPaintTextGray6.setTextAlign(Paint.Align.LEFT);

        {
            // Each braced block keeps its local FontMetrics separate, so the same name can be
            // reused for every paint.
            Paint.FontMetrics mFontMetrics = mPaintShift.getFontMetrics();
            hPaintShift = mFontMetrics.descent - mFontMetrics.ascent;
        }

        {
            Paint.FontMetrics mFontMetrics = mPaintTextBlack15.getFontMetrics();
            hPaintText15 = mFontMetrics.descent - mFontMetrics.ascent;
        }

        {
            Paint.FontMetrics mFontMetrics = mPaintTextBlack12.getFontMetrics();
            hPaintText12 = mFontMetrics.descent - mFontMetrics.ascent;
        }

        {
            Paint.FontMetrics mFontMetrics = mPaintTextBlack10.getFontMetrics();
            hPaintText10 = mFontMetrics.descent - mFontMetrics.ascent;
        }

        {
            Paint.FontMetrics mFontMetrics = mPaintTextBlack9.getFontMetrics();
            hPaintText9 = mFontMetrics.descent - mFontMetrics.ascent;
            // For the 9-point body text the ascent alone is also kept, to size the small icons on
            // list rows.
            h2PaintText9 = 0f - mFontMetrics.ascent;
        }

        {
            Paint.FontMetrics mFontMetrics = mPaintTextGray8.getFontMetrics();
            hPaintText8 = mFontMetrics.descent - mFontMetrics.ascent;
            // The 8-point ascent places axis labels and country captions so their tops sit at a
            // given y.
            h2PaintText8 = 0f - mFontMetrics.ascent;
        }

        {
            Paint.FontMetrics mFontMetrics = mPaintTextGray7.getFontMetrics();
            hPaintText7 = mFontMetrics.descent - mFontMetrics.ascent;
        }


        mPaintLineBlack1.setColor(Color.BLACK);
        mPaintLineBlack1.setStrokeWidth(1f);
        mPaintLineBlack1.setStyle(Paint.Style.STROKE);

        mPaintLineBlack3.setColor(Color.BLACK);
        mPaintLineBlack3.setStrokeWidth(3f);
        mPaintLineBlack3.setStyle(Paint.Style.STROKE);

        mPaintLineGray1.setColor(Color.GRAY);
        mPaintLineGray1.setStrokeWidth(1f);
        mPaintLineGray1.setStyle(Paint.Style.STROKE);

        // Colours for the thin info marker lines and the staff line come from the helper, so the
        // PDF matches the on-screen drawer.
        mPaintLineInfo.setColor(vieweventdrawerhelper.colorEventDrawerInfoLine);
        mPaintLineInfo.setStrokeWidth(1f);
        mPaintLineInfo.setStyle(Paint.Style.STROKE);

        mPaintLineStaff.setColor(vieweventdrawerhelper.colorEventDrawerStaffLine);
        mPaintLineStaff.setStrokeWidth(1f);
        mPaintLineStaff.setStyle(Paint.Style.STROKE);

        // Bar fills for the four activity kinds. The fill style is left at the Paint default.
        mPaintRest.setColor(vieweventdrawerhelper.colorEventRest);
        mPaintAvailability.setColor(vieweventdrawerhelper.colorEventAvailability);
        mPaintWork.setColor(vieweventdrawerhelper.colorEventWork);
        mPaintDriving.setColor(vieweventdrawerhelper.colorEventDriving);


        // Background band that marks manual activities in both the graph and the list rows.
        mPaintManualActivitiBackground.setColor(vieweventdrawerhelper.colorEventManualBackground);


        bmpFinger = vieweventdrawerhelper.bmpFinger;
        bmpFerry = vieweventdrawerhelper.bmpFerry;
        bmpDriving = vieweventdrawerhelper.bmpDriving;
        bmpWork = vieweventdrawerhelper.bmpWork;
        bmpAvailability = vieweventdrawerhelper.bmpAvailability;
        bmpRest = vieweventdrawerhelper.bmpRest;
        bmpStaff = vieweventdrawerhelper.bmpStaff;
        bmpIsmeretlen = vieweventdrawerhelper.bmpIsmeretlen;


        // Source rectangles are built from the bitmap sizes at construction; a bitmap changed
        // later would be drawn with a stale rectangle.
        rectFinger = new Rect(0, 0, bmpFinger.getWidth(), bmpFinger.getHeight());
        rectFerry = new Rect(0, 0, bmpFerry.getWidth(), bmpFerry.getHeight());
        rectDriving = new Rect(0, 0, bmpDriving.getWidth(), bmpDriving.getHeight());
        rectWork = new Rect(0, 0, bmpWork.getWidth(), bmpWork.getHeight());
        rectAvailability = new Rect(0, 0, bmpAvailability.getWidth(), bmpAvailability.getHeight());
        rectRest = new Rect(0, 0, bmpRest.getWidth(), bmpRest.getHeight());
        rectStaff = new Rect(0, 0, bmpStaff.getWidth(), bmpStaff.getHeight());
        rectIsmeretlen = new Rect(0, 0, bmpIsmeretlen.getWidth(), bmpIsmeretlen.getHeight());
    }






    /**
     * Fills the per-day draw lists for the span calcbegin to calcend, in milliseconds, across
     * itemwidth pixels. Each item list is filtered to the span, mapped to x, and stored. The
     * divider list is rebuilt the same way every time, and the visual info items are filtered by
     * their own time.
     */
    public final void CALCULATION(ViewEventDrawerHelper vieweventdrawerhelper, float itemwidth, long calcbegin, long calcend) {
        // linear mapping of milliseconds to x pixels: x = K * millis + B
        double K = (double) (itemwidth - 1) / (calcend - calcbegin);
        // B places calcbegin at x=0 and calcend at x=itemwidth-1. With itemwidth 541 over a
        // 24-hour day, K is 540/86,400,000, so noon maps to 270.
        double B = -K * calcbegin;
        listShiftDraw.clear();
        for (ViewEventDrawer.Shift item : (List<ViewEventDrawer.Shift>) vieweventdrawerhelper.listShift) {
            double dateBeginInMillis = (double) item.dateBeginInMillis;
            double dateEndInMillis = (double) item.dateEndInMillis;
            // Duration in whole seconds, used only for the caption; a shift of 2 h 30 min gives
            // 9000.
            int n = (int) (dateEndInMillis - dateBeginInMillis) / 1000;
            // Only items wholly before or after the span are dropped. An item running past
            // midnight is kept on both days and clipped on each.
            if (dateEndInMillis < (double) calcbegin || dateBeginInMillis > (double) calcend)
                continue;
            {
                // Both the unclamped positions, which fall below 0 or past itemwidth-1 for shifts
                // crossing midnight, and the clamped ones go into ShiftDraw. DRAWDAY clips the
                // marker path to the drawing width.
                int dateBeginInX = (int) java.lang.Math.round(K * dateBeginInMillis + B);
                int dateEndInX = (int) java.lang.Math.round(K * dateEndInMillis + B);
                int dateBeginInXDraw = java.lang.Math.max(dateBeginInX, 0);
                int dateEndInXDraw = java.lang.Math.min(dateEndInX, (int) itemwidth - 1);
                String caption = FormatPrint.HHMM(n);
                listShiftDraw.add(new ViewEventDrawer.ShiftDraw(dateBeginInX, dateEndInX, dateBeginInXDraw, dateEndInXDraw, caption));
            }
        }
        listEventDraw.clear();
        for (ViewEventDrawer.Event item : (List<ViewEventDrawer.Event>) vieweventdrawerhelper.listEvent) {
            double dateBeginInMillis = (double) item.dateBeginInMillis;
            double dateEndInMillis = (double) item.dateEndInMillis;
            int n = (int) (dateEndInMillis - dateBeginInMillis) / 1000;
            if (dateEndInMillis < (double) calcbegin || dateBeginInMillis > (double) calcend)
                continue;
            {
                // Event positions are clamped straight away to 0..itemwidth-1, so bars never leave
                // the graph.
                int dateBeginInX = (int) java.lang.Math.max((long) java.lang.Math.round(K * dateBeginInMillis + B), (long) 0);
                int dateEndInX = (int) java.lang.Math.min((long) java.lang.Math.round(K * dateEndInMillis + B), (long) (itemwidth - 1));
                // An event shorter than one pixel would vanish. With the K above, a 30-second
                // event covers only 0.19 px, so it is widened to 1.
                if (dateEndInX == dateBeginInX)
                    dateEndInX++;
                String caption = FormatPrint.HHMM(n);
                // The type and manual flag are kept so DRAWDAY can draw automatic and manual
                // events in separate passes.
                listEventDraw.add(new ViewEventDrawer.EventDraw(item.type, dateBeginInX, dateEndInX, caption, item.manual));
            }
        }
        listInfoDraw.clear();
        // Infos carry their own caption, such as a country name, instead of a duration.
        for (ViewEventDrawer.Info item : (List<ViewEventDrawer.Info>) vieweventdrawerhelper.listInfo) {
            double dateBeginInMillis = (double) item.dateBeginInMillis;
            double dateEndInMillis = (double) item.dateEndInMillis;
            if (dateEndInMillis < (double) calcbegin || dateBeginInMillis > (double) calcend)
                continue;
            {
                int dateBeginInX = (int) java.lang.Math.max((long) java.lang.Math.round(K * dateBeginInMillis + B), (long) 0);
                int dateEndInX = (int) java.lang.Math.min((long) java.lang.Math.round(K * dateEndInMillis + B), (long) (itemwidth - 1));
                listInfoDraw.add(new ViewEventDrawer.InfoDraw(item.type, dateBeginInX, dateEndInX, item.caption));
            }

        }
        listDivider.clear();
        // one divider every 15 minutes, labelled on every full hour
        for (int j = 0; j <= 96; j++) {
            // Ninety-seven dividers from j=0 to j=96; with itemwidth 540, j=4 gives x=22 (22.5
            // truncated) and j=48 gives 270.
            int pixel = (int) (j * itemwidth / 96f);
            if (j % 4 == 0)
                listDivider.add(new ViewEventDrawer.ItemDivider(pixel, 1, 1, String.format(Locale.ENGLISH, "%02d", j / 4)));
            else
                listDivider.add(new ViewEventDrawer.ItemDivider(pixel, 1, 2, ""));
        }
        listInfoItem.clear();
        // Unlike the closed span test above, this test is half-open: an item stamped exactly at
        // calcend is listed only on the following day.
        for (ActivityEvent.VisualInfoEvent item : ((ArrayList<ActivityEvent.VisualInfoEvent>) listVisualInfoEvent)) {
            if (item.fHeader)
                continue;
            double dateinmillis = (double) item.infodriveractivity.time.getTimeInMillis();
            if (dateinmillis < (double) calcbegin || dateinmillis >= (double) calcend)
                continue;
            listInfoItem.add(item);
        }
    }






    /**
     * Returns the finished PDF bytes. Any exception is logged and null is returned, so callers
     * must handle null.
     */
    public byte[] Do() {
        try {


            {
                // If no event is manual, the manual flag is cleared. DRAWDAY then draws no manual
                // bands and uses only the SHOWACTIVITIES layout.
                boolean temp = false;
                for (ViewEventDrawer.Event item : (List<ViewEventDrawer.Event>) vieweventdrawerhelper.listEvent)
                    temp |= item.manual;
                if (!temp)
                    SHOWMANUALACTTIVITIES = false;
            }

            PrintedPdfDocument document;

            {
                // Colour A4 pages with no minimum margins; this class adds its own 28-point
                // margins below. The resolution's id and label strings are only identifiers.
                PrintAttributes attributes = new PrintAttributes.Builder()
                        .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .build();
                document = new PrintedPdfDocument(context, attributes);
            }

            // Page width and height come from the document in points. The drawing width is the
            // page width minus both side margins, so a 595-point page leaves 539.
            float marginleft = 28;
            float margintop = 28;
            float pdfDocumentWidth = document.getPageWidth();
            float pdfDocumentHeight = document.getPageHeight();
            // Despite the names, these are the full usable width and height inside the margins.
            float itemwidthdiv2 = pdfDocumentWidth - (marginleft + marginleft);
            float itemheightdiv2 = pdfDocumentHeight - (margintop + margintop);

            float draw_water_begin_y = 0;
            // No page exists until the first day is processed; if the date range is empty, no page
            // is started at all.
            PdfDocument.Page page = null;
            Canvas canvas = null;


            // days are drawn from ENDDATE back to BEGINDATE
            Calendar currdate = (Calendar) ENDDATE.clone();
            // currdate is the exclusive end of the day being drawn, so the first day handled is
            // ENDDATE's own day.
            currdate.add(Calendar.DAY_OF_YEAR, 1);
            Calendar _currdate;
            // Each pass steps back one day. With BEGINDATE on the 1st and ENDDATE on the 3rd at
            // the same time of day, the passes draw the 3rd, 2nd and 1st; then currdate equals
            // BEGINDATE and the loop stops.
            for (; currdate.compareTo(BEGINDATE) > 0; currdate = (Calendar) _currdate.clone()) {
                _currdate = (Calendar) currdate.clone();
                _currdate.add(Calendar.DAY_OF_YEAR, -1);
                // A separate clone, so DRAWDAY's heading is not affected when _currdate is cloned
                // into currdate.
                CURRDATE = (Calendar) _currdate.clone();

                // The first page is started lazily here so that its header and footer come before
                // any day.
                if (page == null) {
                    page = document.startPage(0);
                    canvas = page.getCanvas();

                    draw_water_begin_y = DRAWHEADER(canvas, marginleft, margintop, itemwidthdiv2);
                    // getPageNumber is zero-based, so 1 is added for the printed number.
                    DRAWPAGENUMBER(canvas, marginleft, margintop + itemheightdiv2, itemwidthdiv2, page.getInfo().getPageNumber() + 1);
                }

                // The local day bounds pass through ToolCalendar.ConvertToUtc before becoming the
                // millisecond span used to position items.
                Calendar calcbegin = ToolCalendar.ConvertToUtc(_currdate);
                Calendar calcend = ToolCalendar.ConvertToUtc(currdate);

                CALCULATION(vieweventdrawerhelper, itemwidthdiv2, calcbegin.getTimeInMillis(), calcend.getTimeInMillis());


                // measure first, start a new page if the day does not fit
                float draw_water_end_y = DRAWDAY(canvas, false, marginleft, draw_water_begin_y, itemwidthdiv2);

                // The bottom limit is the top of the footer rule. A day taller than a whole page
                // still goes onto the fresh page and runs past the footer.
                if (draw_water_end_y > margintop + itemheightdiv2) {
                    document.finishPage(page);
                    // Page indexes continue from the previous page, which keeps the printed
                    // numbers in sequence.
                    page = document.startPage(page.getInfo().getPageNumber() + 1);
                    canvas = page.getCanvas();

                    draw_water_begin_y = DRAWHEADER(canvas, marginleft, margintop, itemwidthdiv2);
                    DRAWPAGENUMBER(canvas, marginleft, margintop + itemheightdiv2, itemwidthdiv2, page.getInfo().getPageNumber() + 1);
                }

                // The drawing pass starts at the same y the measuring pass used, on the old page
                // or below the new page's header, and its result becomes the start for the next
                // day.
                draw_water_begin_y = DRAWDAY(canvas, true, marginleft, draw_water_begin_y, itemwidthdiv2);
            }

            // The closing rule is added only when at least one page exists, and it gets the same
            // measure-then-draw page break as a day.
            if (page != null) {
                float draw_water_end_y = DRAWSUMMARY(canvas, false, marginleft, draw_water_begin_y, itemwidthdiv2);

                if (draw_water_end_y > margintop + itemheightdiv2) {
                    document.finishPage(page);
                    page = document.startPage(page.getInfo().getPageNumber() + 1);
                    canvas = page.getCanvas();

                    draw_water_begin_y = DRAWHEADER(canvas, marginleft, margintop, itemwidthdiv2);
                    DRAWPAGENUMBER(canvas, marginleft, margintop + itemheightdiv2, itemwidthdiv2, page.getInfo().getPageNumber() + 1);
                }

                DRAWSUMMARY(canvas, true, marginleft, draw_water_begin_y, itemwidthdiv2);

                document.finishPage(page);
            }


            // The document is serialised into memory before it is closed; the bytes are returned
            // after that.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            document.writeTo(baos);
            document.close();

            return baos.toByteArray();

        } catch (Exception e) {
            Log.e("SelvebexPdfForEvent", "Building the activity report PDF failed", e);
            return null;
        }
    }

    /**
     * Draws the driver header from infoddd and returns the y where page content may begin. y is
     * advanced before each drawText because drawText places text on its baseline.
     */
    public final float DRAWHEADER(Canvas canvas, float marginleft, float margintop, float canvaswidth) {
        float y = margintop;

        y += hPaintText15;
        canvas.drawText(infoddd.getFullName(), marginleft, y, mPaintTextBlack15);
        y += hPaintText10;
        canvas.drawText(context.getString(R.string.pdf_driver_birthday) + " " + infoddd.getBirthdate(), marginleft, y, mPaintTextBlack10);
        y += hPaintText10;
        canvas.drawText(context.getString(R.string.pdf_driver_card_number) + " " + infoddd.cardid, marginleft, y, mPaintTextBlack10);
        y += hPaintText10;
        canvas.drawText(context.getString(R.string.pdf_card_reading_time) + " " + Database.getPhoneLocalStringCreated(infoddd, true), marginleft, y, mPaintTextBlack10);
        y += hPaintText10;
        canvas.drawText(context.getString(R.string.todo_timezone) + " " + TIMEZONENAME, marginleft, y, mPaintTextBlack10);
        y += hPaintText12;
        // The period line is centred on the page, since this paint centres text on the given x.
        canvas.drawText(context.getString(R.string.pdf_period) + ": " + ToolCalendar.ConvertToLocalMediumDate(BEGINDATE) + " - " + ToolCalendar.ConvertToLocalMediumDate(ENDDATE), marginleft + canvaswidth / 2, y, mPaintTextBlackCenter12);

        // A third of a 7-point line height is left as a gap below the header.
        return y + hPaintText7 / 3;
    }

    /**
     * margintop here is the bottom limit of the content area. A gray rule is drawn along it, with
     * one footer line below.
     */
    public final void DRAWPAGENUMBER(Canvas canvas, float marginleft, float margintop, float canvaswidth, int pagenumber) {


        canvas.drawLine(marginleft, margintop, marginleft + canvaswidth, margintop, mPaintLineGray1);

        // The footer text baseline is one 7-point line height plus 4 points below the rule.
        float y = margintop + hPaintText7 + 4;
        canvas.drawText("Powered by Acmesoft", marginleft, y, mPaintTextGray7);
        canvas.drawText(context.getString(R.string.pdf_page) + " " + pagenumber, marginleft + canvaswidth / 2, y, mPaintTextGrayCenter7);
        // The right-hand footer shows the local time at rendering, right-aligned to the content
        // edge.
        canvas.drawText(ToolCalendar.ConvertToLocalLongDateShortTime(ToolCalendar.getCalendarLocal()), marginleft + canvaswidth, y, mPaintTextGrayRight7);
    }

    /**
     * With bDraw false it only reports the height that would be used: a 3-point gap followed by a
     * thick rule.
     */
    public final float DRAWSUMMARY(Canvas canvas, boolean bDraw, float marginleft, float draw_water_begin_y, float canvaswidth) {
        float y = draw_water_begin_y;
        y += 3;
        if (bDraw == true) {
            canvas.drawLine(marginleft, y, marginleft + canvaswidth, y, mPaintLineBlack3);
        }


        return y;
    }


    /**
     * Lays out one day in two modes. With bDraw false it only computes the ending y, so both
     * passes must follow identical y arithmetic. From top to bottom: an optional date heading, the
     * shift band, the manual mark row, the ferry row, the country row, a 40-point bar area whose
     * bottom is y0, the hour axis, then the item list.
     */
    public final float DRAWDAY(Canvas canvas, boolean bDraw, float marginleft, float draw_water_begin_y, float canvaswidth) {
        float y = draw_water_begin_y;

        // The heading and its thick separator appear only when the day has list items or
        // activities are shown; otherwise the day starts right at the shift band.
        if (listInfoItem.size() > 0 || SHOWACTIVITIES) {
            y += 3;
            if (bDraw == true)
                canvas.drawLine(marginleft, y, marginleft + canvaswidth, y, mPaintLineBlack3);

            y += 1;
            y += hPaintText12;
            if (bDraw == true)
                canvas.drawText(ToolCalendar.ConvertToLocalMediumDate(CURRDATE), marginleft, y, mPaintTextBlack12);
        }


        // bar heights of the activities: driving full, availability 5/6, work 2/3, rest 1/3
        float shift_y0 = hPaintShift / 0.7f;
        float event_y0 = hPaintText8;
        // The full bar height is 40 points, so the derived heights are 26.7 for work, 13.3 for
        // rest and 33.3 for availability.
        float infoitem_y0 = (float) ((int) 40);
        float infoitem_y1 = infoitem_y0 / 3f * 2f;
        float infoitem_y2 = infoitem_y1 / 2f;
        float infoitem_y3 = (infoitem_y0 + infoitem_y1) / 2f;

        y += 3;
        // shift_y1 is the top of the shift band; the hexagons are drawn from here down to 2 points
        // above the manual mark row.
        float shift_y1 = y;
        y += shift_y0;


        // row of the manual entry marks
        float event_y1 = y;
        float event_y2 = event_y1 + event_y0;

        y += 1;
        y += event_y0;

        // row of the ferry marks
        float event_y3 = y;
        float event_y4 = event_y3 + event_y0;

        y += 1;
        y += event_y0;

        // row of the country names
        float event_y5 = y;

        y += event_y0;
        y += 1;

        // The bar area sits between the country row and y0; bars grow upward from y0.
        y += infoitem_y0;

        // baseline of the activity bars
        float y0 = y;


        // Staff line thickness is one fifth of the rest bar height, about 2.7 points. It is drawn
        // half a stroke below y0 so it sits under the axis line.
        mPaintLineStaff.setStrokeWidth(infoitem_y2 / 5);
        RectF mInfoRect = new RectF();


        // Types are painted in this order, so where events overlap, later types cover earlier
        // ones. NOCARD comes last and blanks the full bar height in white. Each type scans the
        // whole event list.
        if (bDraw == true && SHOWACTIVITIES) {
            for (ViewEventDrawer.EventType itemtype : new ViewEventDrawer.EventType[]{ViewEventDrawer.EventType.REST, ViewEventDrawer.EventType.AVAILABILITY, ViewEventDrawer.EventType.WORK, ViewEventDrawer.EventType.DRIVING, ViewEventDrawer.EventType.NOCARD})
                for (ViewEventDrawer.EventDraw item : ((ArrayList<ViewEventDrawer.EventDraw>) listEventDraw)) {
                    // Manual events are left out here and drawn by the next block with their
                    // background band.
                    if (item.manual)
                        continue;
                    if (item.type.equals(itemtype))
                        switch (item.type) {
                            case WORK:
                                mInfoRect.left = item.xBegin + marginleft;
                                mInfoRect.right = item.xEnd + marginleft;
                                mInfoRect.top = y0 - infoitem_y1;
                                mInfoRect.bottom = y0;
                                canvas.drawRect(mInfoRect, mPaintWork);
                                break;
                            case REST:
                                mInfoRect.left = item.xBegin + marginleft;
                                mInfoRect.right = item.xEnd + marginleft;
                                mInfoRect.top = y0 - infoitem_y2;
                                mInfoRect.bottom = y0;
                                canvas.drawRect(mInfoRect, mPaintRest);
                                break;
                            case AVAILABILITY:
                                mInfoRect.left = item.xBegin + marginleft;
                                mInfoRect.right = item.xEnd + marginleft;
                                mInfoRect.top = y0 - infoitem_y3;
                                mInfoRect.bottom = y0;
                                canvas.drawRect(mInfoRect, mPaintAvailability);
                                break;
                            case DRIVING:
                                mInfoRect.left = item.xBegin + marginleft;
                                mInfoRect.right = item.xEnd + marginleft;
                                mInfoRect.top = y0 - infoitem_y0;
                                mInfoRect.bottom = y0;
                                canvas.drawRect(mInfoRect, mPaintDriving);
                                break;
                            case NOCARD:
                                mInfoRect.left = item.xBegin + marginleft;
                                mInfoRect.right = item.xEnd + marginleft;
                                mInfoRect.top = y0 - infoitem_y0;
                                mInfoRect.bottom = y0;
                                canvas.drawRect(mInfoRect, mPaintBackground);
                                break;
                        }
                }
        }
        // For each manual event, a band is filled first from the manual mark row down to y0, then
        // the bar is drawn over it with the same heights as automatic bars. NOCARD is not handled
        // in this pass.
        if (bDraw == true && SHOWMANUALACTTIVITIES) {
            for (ViewEventDrawer.EventType itemtype : new ViewEventDrawer.EventType[]{ViewEventDrawer.EventType.REST, ViewEventDrawer.EventType.AVAILABILITY, ViewEventDrawer.EventType.WORK, ViewEventDrawer.EventType.DRIVING})
                for (ViewEventDrawer.EventDraw item : ((ArrayList<ViewEventDrawer.EventDraw>) listEventDraw)) {
                    if (!item.manual)
                        continue;
                    if (item.type.equals(itemtype)) {
                        mInfoRect.left = item.xBegin + marginleft;
                        mInfoRect.right = item.xEnd + marginleft;
                        mInfoRect.top = event_y1;
                        mInfoRect.bottom = y0;
                        canvas.drawRect(mInfoRect, mPaintManualActivitiBackground);
                        switch (item.type) {
                            case WORK:
                                mInfoRect.left = item.xBegin + marginleft;
                                mInfoRect.right = item.xEnd + marginleft;
                                mInfoRect.top = y0 - infoitem_y1;
                                mInfoRect.bottom = y0;
                                canvas.drawRect(mInfoRect, mPaintWork);
                                break;
                            case REST:
                                mInfoRect.left = item.xBegin + marginleft;
                                mInfoRect.right = item.xEnd + marginleft;
                                mInfoRect.top = y0 - infoitem_y2;
                                mInfoRect.bottom = y0;
                                canvas.drawRect(mInfoRect, mPaintRest);
                                break;
                            case AVAILABILITY:
                                mInfoRect.left = item.xBegin + marginleft;
                                mInfoRect.right = item.xEnd + marginleft;
                                mInfoRect.top = y0 - infoitem_y3;
                                mInfoRect.bottom = y0;
                                canvas.drawRect(mInfoRect, mPaintAvailability);
                                break;
                            case DRIVING:
                                mInfoRect.left = item.xBegin + marginleft;
                                mInfoRect.right = item.xEnd + marginleft;
                                mInfoRect.top = y0 - infoitem_y0;
                                mInfoRect.bottom = y0;
                                canvas.drawRect(mInfoRect, mPaintDriving);
                                break;
                        }
                    }
                }
        }
        // A loop that runs at most once, used as a block that break can leave early when nothing
        // is to be drawn.
        for (boolean b = true; b; ) {
            RectF mShiftRect = new RectF();
            Rect caption_rect = new Rect();
            if (bDraw == false || !SHOWACTIVITIES)
                break;
            Path mPath = new Path();

            for (ViewEventDrawer.ShiftDraw item : ((ArrayList<ViewEventDrawer.ShiftDraw>) listShiftDraw)) {
                mShiftRect.left = item.xBegin + marginleft;
                mShiftRect.right = item.xEnd + marginleft;
                mShiftRect.top = shift_y1;
                // The marker ends 2 points above the manual mark row, leaving a small gap between
                // the two rows.
                mShiftRect.bottom = event_y1 - 2;

                float rectwidth = mShiftRect.width();
                float rectheight = mShiftRect.height();
                // The pointed ends take half of the smaller side, so a marker 30 wide and 10 tall
                // gets 5-point points, and a very narrow one turns into a diamond.
                float xy = (java.lang.Math.min(rectheight / 2, rectwidth / 2));
                // hexagon shaped shift marker
                mPath.reset();
                mPath.moveTo(item.xBegin + marginleft, shift_y1 + rectheight / 2);
                mPath.lineTo(item.xBegin + marginleft + xy, shift_y1);
                mPath.lineTo(item.xEnd + marginleft - xy, shift_y1);
                mPath.lineTo(item.xEnd + marginleft, shift_y1 + rectheight / 2);
                mPath.lineTo(item.xEnd + marginleft - xy, shift_y1 + rectheight);
                mPath.lineTo(item.xBegin + marginleft + xy, shift_y1 + rectheight);
                mPath.lineTo(item.xBegin + marginleft, shift_y1 + rectheight / 2);

                canvas.save();
                // Clipping to the content width cuts off the parts of shifts that cross midnight,
                // whose unclamped x lies outside the day.
                canvas.clipRect(marginleft, shift_y1, marginleft + canvaswidth, shift_y1 + rectheight);
                canvas.drawPath(mPath, mPaintShiftBackground);
                canvas.restore();
                // The caption area excludes the pointed ends and is clamped to the page, then the
                // caption is centred in it.
                float text_begin = Math.max(mShiftRect.left + xy, marginleft);
                float text_end = Math.min(marginleft + canvaswidth, mShiftRect.right - xy);
                float text_x = (text_begin + text_end) / 2f;
                float text_y = (mShiftRect.top + mShiftRect.bottom) / 2f;

                mPaintShift.getTextBounds(item.caption, 0, item.caption.length(), caption_rect);
                float caption_width = caption_rect.width();

                // The caption is drawn only if it fits in 90% of that area; with a 40-point area,
                // a 37-point caption is left out because the limit is 36.
                if (caption_width <= (text_end - text_begin) * 0.90f)
                    canvas.drawText(item.caption, text_x - caption_width / 2, text_y + caption_rect.height() / 2f, mPaintShift);
            }
            break;
        }


        // Info markers are drawn after the bars and shift markers, so their lines and icons stay
        // on top.
        if (bDraw == true && SHOWACTIVITIES) {
            for (ViewEventDrawer.InfoType itemtype : new ViewEventDrawer.InfoType[]{ViewEventDrawer.InfoType.STAFF, ViewEventDrawer.InfoType.OUTOFSCOPE, ViewEventDrawer.InfoType.HAND, ViewEventDrawer.InfoType.FERRY, ViewEventDrawer.InfoType.COUNTRY})
                for (ViewEventDrawer.InfoDraw item : ((ArrayList<ViewEventDrawer.InfoDraw>) listInfoDraw)) {
                    if (item.type.equals(itemtype))
                        switch (item.type) {
                            case STAFF:
                                // Staff stretches show as a thick line just under the axis, from
                                // start to end.
                                canvas.drawLine(marginleft + item.xBegin, y0 + mPaintLineStaff.getStrokeWidth() / 2, marginleft + item.xEnd, y0 + mPaintLineStaff.getStrokeWidth() / 2, mPaintLineStaff);
                                break;
                            case HAND:
                                // Manual entry marks are a vertical line from the axis up to the
                                // manual row, with a finger icon, one 8-point line square, placed
                                // 2 points to the left of the line.
                                canvas.drawLine(marginleft + item.xBegin, y0, marginleft + item.xBegin, event_y1, mPaintLineInfo);
                                canvas.drawBitmap(bmpFinger, rectFinger, new RectF(marginleft + item.xBegin - 2 - hPaintText8, event_y1, marginleft + item.xBegin - 2, event_y2), null);
                                break;
                            case COUNTRY:
                                // Country marks are a line from the axis up to the country row,
                                // with the caption 2 points to the right, its top at the row top.
                                canvas.drawLine(marginleft + item.xBegin, y0, marginleft + item.xBegin, event_y5, mPaintLineInfo);
                                canvas.drawText(item.caption, marginleft + item.xBegin + 2, event_y5 + h2PaintText8, mPaintTextGray8);
                                break;
                            case FERRY:
                                // The ferry icon is centred on its marker line inside the ferry
                                // row.
                                canvas.drawLine(marginleft + item.xBegin, y0, marginleft + item.xBegin, event_y5, mPaintLineInfo);
                                canvas.drawBitmap(bmpFerry, rectFerry, new RectF(marginleft + item.xBegin - hPaintText8 / 2, event_y3, marginleft + item.xBegin + hPaintText8 / 2, event_y4), null);
                                break;
                        }
                }
        }

        // The axis line and its ticks: type 1 ticks are 3 points long, type 2 are 2 points, type 3
        // are 1 point.
        if (bDraw == true && (SHOWACTIVITIES || SHOWMANUALACTTIVITIES)) {
            canvas.drawLine(marginleft, y0, marginleft + canvaswidth, y0, mPaintLineBlack1);
            for (int i = 0; i < listDivider.size(); i++) {
                ViewEventDrawer.ItemDivider item = (ViewEventDrawer.ItemDivider) listDivider.get(i);
                if (item.type == 1)
                    canvas.drawLine(marginleft + item.x, y0, marginleft + item.x, y0 + 3, mPaintLineBlack1);
                if (item.type == 2)
                    canvas.drawLine(marginleft + item.x, y0, marginleft + item.x, y0 + 2, mPaintLineBlack1);
                if (item.type == 3)
                    canvas.drawLine(marginleft + item.x, y0, marginleft + item.x, y0 + 1, mPaintLineBlack1);
                // The first label is left-aligned and the last right-aligned, so "00" and "24"
                // stay within the graph width; the others are centred on their tick.
                if (item.line == 1 && !item.text.equals(""))
                    if (i == 0)
                        canvas.drawText(item.text, marginleft + item.x, y0 + 3 + h2PaintText8, mPaintTextGray8);
                    else if (i == listDivider.size() - 1)
                        canvas.drawText(item.text, marginleft + item.x, y0 + 3 + h2PaintText8, mPaintTextGrayRight8);
                    else
                        canvas.drawText(item.text, marginleft + item.x, y0 + 3 + h2PaintText8, mPaintTextGrayCenter8);


            }
        }
        // When a graph is shown, the list starts just under the axis labels; otherwise it starts
        // under the heading.
        if (SHOWACTIVITIES || SHOWMANUALACTTIVITIES) {
            y = y0 + 3 + h2PaintText8;
        }


        // Another one-pass loop used as a block, left early when only the graph is wanted.
        for (boolean b = true; b; ) {
            if (GRAPHONLY)
                break;

            // With a graph the list uses three columns across the page; without one, a single
            // full-width column.
            int cols = 1;
            if (SHOWACTIVITIES || SHOWMANUALACTTIVITIES)
                cols = 3;

            float w = canvaswidth / cols;

            // Rows per column, rounded up; 7 items in 3 columns give 3 rows.
            int rows = (int) Math.ceil(listInfoItem.size() / (float) cols);

            // height of one list row
            float x0 = hPaintText9;

            // items fill the columns top to bottom
            for (int i = 0; bDraw == true && i < listInfoItem.size(); i++) {
                ActivityEvent.VisualInfoEvent item = (ActivityEvent.VisualInfoEvent) listInfoItem.get(i);
                InfoDriverActivity infodriveractivity = item.infodriveractivity;
                // n becomes i / rows and j becomes i % rows through repeated subtraction; with 3
                // rows, i=7 gives column 2, row 1. rows is at least 1 whenever this body runs.
                int n = 0, j = i;
                for (; j >= rows; n++, j -= rows) ;
                float infoitem_x0 = marginleft + n * w;
                // infoitem_y is the top of the row; its text baseline is at infoitem_y + x0.
                float infoitem_y = y + j * x0;

                // Two small icon squares, at 42 and 55 points into the column, sized from the
                // 9-point ascent and bottom-aligned with the row baseline. Text after the time
                // also starts at 42.
                RectF rectActivityLoadingUnloading = new RectF(infoitem_x0 + 42, infoitem_y + x0 - h2PaintText9 + 2, infoitem_x0 + 42 + h2PaintText9 - 2, infoitem_y + x0);
                RectF rectActivityExtension = new RectF(infoitem_x0 + 55, infoitem_y + x0 - h2PaintText9 + 2, infoitem_x0 + 55 + h2PaintText9 - 2, infoitem_y + x0);
                // Activity types with no case here, and cases whose show flag is off, leave their
                // slot empty, because rows already counts every listed item.
                switch (infodriveractivity.activity_type) {
                    case Working:
                    case DrivingDef:
                    case DrivingOut:
                    case Rest:
                    case Availability:
                        // A row with manual activity data gets the manual background band, ending
                        // 37 points before the column's right edge.
                        if (infodriveractivity.infomanualactivity != null) {
                            mInfoRect.left = infoitem_x0 - 1;
                            mInfoRect.right = infoitem_x0 + w - 37;
                            mInfoRect.top = infoitem_y + 2;
                            mInfoRect.bottom = infoitem_y + 2 + x0;
                            canvas.drawRect(mInfoRect, mPaintManualActivitiBackground);
                        }


                        canvas.drawText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time), infoitem_x0, infoitem_y + x0, mPaintTextBlack9);
                        // The placeholder is replaced by the formatted duration only when the item
                        // asks for it; either way it is drawn 60 points before the column's right
                        // edge.
                        String Δ = "Δ" + "T" + "=";
                        if (item.showdt)
                            Δ = FormatPrint.HHMM(item.infodriveractivity_dt);
                        canvas.drawText(Δ, infoitem_x0 + w - 60, infoitem_y + x0, mPaintTextBlack9);


                        // An Ismeretlen statement shows bmpIsmeretlen in the first icon slot in
                        // place of the activity icon.
                        if (infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen))
                            canvas.drawBitmap(bmpIsmeretlen, rectIsmeretlen, rectActivityLoadingUnloading, null);
                        else {
                            if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef) || infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.DrivingOut))
                                canvas.drawBitmap(bmpDriving, rectDriving, rectActivityLoadingUnloading, null);
                            if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Working))
                                canvas.drawBitmap(bmpWork, rectWork, rectActivityLoadingUnloading, null);
                            if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Availability))
                                canvas.drawBitmap(bmpAvailability, rectAvailability, rectActivityLoadingUnloading, null);
                            if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Rest))
                                canvas.drawBitmap(bmpRest, rectRest, rectActivityLoadingUnloading, null);
                        }
                        // The second icon slot marks KeziAdatbevitel statements with the finger
                        // icon and Szemelyzet with the staff icon.
                        if (infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel))
                            canvas.drawBitmap(bmpFinger, rectFinger, rectActivityExtension, null);
                        if (infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet))
                            canvas.drawBitmap(bmpStaff, rectStaff, rectActivityExtension, null);
                        break;
                    case CardIn:
                    case CardOut:
                        // Card rows show the time followed by the card-in or card-out text and the
                        // resolved longcomment.
                        if (!SHOWCARDUSAGES)
                            break;
                        canvas.drawText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time), infoitem_x0, infoitem_y + x0, mPaintTextBlack9);
                        String message = "";
                        if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.CardIn))
                            message = context.getString(R.string.toast_CardIn).concat(" ").concat(Tools.GetSysString(context, infodriveractivity.longcomment));
                        if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.CardOut))
                            message = context.getString(R.string.toast_CardOut).concat(" ").concat(Tools.GetSysString(context, infodriveractivity.longcomment));
                        canvas.drawText(message, infoitem_x0 + 42, infoitem_y + x0, mPaintTextBlack9);
                        break;
                    case Place:
                        // Place rows show the time and the resolved longcomment.
                        if (!SHOWPLACES)
                            break;
                        canvas.drawText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time), infoitem_x0, infoitem_y + x0, mPaintTextBlack9);
                        canvas.drawText(Tools.GetSysString(context, infodriveractivity.longcomment), infoitem_x0 + 42, infoitem_y + x0, mPaintTextBlack9);
                        break;
                    case Ferry:
                        // Ferry rows have no show flag and always get the time and the ferry icon.
                        canvas.drawText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time), infoitem_x0, infoitem_y + x0, mPaintTextBlack9);
                        canvas.drawBitmap(bmpFerry, rectFerry, rectActivityExtension, null);
                        break;
                    case OutOfScopeBegin:
                    case OutOfScopeEnd:
                        // Out-of-scope rows also have no show flag; message is reused from the
                        // card case's declaration.
                        canvas.drawText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time), infoitem_x0, infoitem_y + x0, mPaintTextBlack9);
                        message = "";
                        if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.OutOfScopeBegin))
                            message = context.getString(R.string.toast_OutOfScopeBegin);
                        if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.OutOfScopeEnd))
                            message = context.getString(R.string.toast_OutOfScopeEnd);
                        canvas.drawText(message, infoitem_x0 + 42, infoitem_y + x0, mPaintTextBlack9);
                        break;
                    case BorderCrossing:
                        if (!SHOWBORDERS)
                            break;
                        canvas.drawText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time), infoitem_x0, infoitem_y + x0, mPaintTextBlack9);
                        // The border message is wrapped in 6-point text so that up to two lines
                        // fit in one list row.
                        message = context.getString(R.string.toast_BorderCrossing).concat(" ").concat(Tools.GetSysString(context, Tools.GetSysString(context, infodriveractivity.longcomment)));
                        {
                            // Lines are wrapped to 95% of the width right of the text start. Only
                            // two are kept; when more exist, an ellipsis is added to the second.
                            ArrayList array = Wrapping(message, (w - 42) * 0.95, mPaintTextGray6);
                            String tmp1 = "";
                            if (array.size() > 0)
                                tmp1 = (String) array.get(0);
                            String tmp2 = "";
                            if (array.size() > 1)
                                tmp2 = (String) array.get(1);
                            if (array.size() > 2)
                                tmp2 += " …";
                            // A single line sits 1 point above the row baseline; two lines are
                            // placed at half-row and at the baseline plus 2, sharing the row
                            // height.
                            if (!tmp1.equals("") && tmp2.equals(""))
                                canvas.drawText(tmp1, infoitem_x0 + 42, infoitem_y + x0 - 1, mPaintTextGray6);
                            else {
                                canvas.drawText(tmp1, infoitem_x0 + 42, infoitem_y + x0 / 2 + 2, mPaintTextGray6);
                                canvas.drawText(tmp2, infoitem_x0 + 42, infoitem_y + x0 + 2, mPaintTextGray6);
                            }
                        }
                        break;
                    case Loading:
                    case Unloading:
                    case LoadingUnloading:
                        if (!SHOWLOADINGS)
                            break;
                        // Loading rows choose their label from the exact type, then add the
                        // resolved longcomment.
                        canvas.drawText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time), infoitem_x0, infoitem_y + x0, mPaintTextBlack9);
                        message = "";
                        if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Loading))
                            message = context.getString(R.string.toast_Loading).concat(" ").concat(Tools.GetSysString(context, Tools.GetSysString(context, infodriveractivity.longcomment)));
                        if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Unloading))
                            message = context.getString(R.string.toast_Unloading).concat(" ").concat(Tools.GetSysString(context, Tools.GetSysString(context, infodriveractivity.longcomment)));
                        if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.LoadingUnloading))
                            message = context.getString(R.string.toast_LoadingUnloading).concat(" ").concat(Tools.GetSysString(context, Tools.GetSysString(context, infodriveractivity.longcomment)));
                        canvas.drawText(message, infoitem_x0 + 42, infoitem_y + x0, mPaintTextBlack9);
                        break;
                    case CardFaultBegin:
                    case CardFaultEnd:
                    case CardEventBegin:
                    case CardEventEnd:
                        if (!SHOWEVENTS)
                            break;
                        canvas.drawText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time), infoitem_x0, infoitem_y + x0, mPaintTextBlack9);
                        {
                            // Card fault and event rows wrap the resolved longcomment the same way
                            // as border crossings.
                            ArrayList array = Wrapping(Tools.GetSysString(context, infodriveractivity.longcomment), (w - 42) * 0.95, mPaintTextGray6);
                            String tmp1 = "";
                            if (array.size() > 0)
                                tmp1 = (String) array.get(0);
                            String tmp2 = "";
                            if (array.size() > 1)
                                tmp2 = (String) array.get(1);
                            if (array.size() > 2)
                                tmp2 += " …";
                            if (!tmp1.equals("") && tmp2.equals(""))
                                canvas.drawText(tmp1, infoitem_x0 + 42, infoitem_y + x0 - 1, mPaintTextGray6);
                            else {
                                canvas.drawText(tmp1, infoitem_x0 + 42, infoitem_y + x0 / 2 + 2, mPaintTextGray6);
                                canvas.drawText(tmp2, infoitem_x0 + 42, infoitem_y + x0 + 2, mPaintTextGray6);
                            }
                        }
                        break;
                    case Note:
                        if (!SHOWNOTES)
                            break;
                        canvas.drawText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time), infoitem_x0, infoitem_y + x0, mPaintTextBlack9);
                        {
                            // Note text is wrapped and cut to two lines like the other long
                            // messages.
                            ArrayList array = Wrapping(Tools.GetSysString(context, infodriveractivity.longcomment), (w - 42) * 0.95, mPaintTextGray6);
                            String tmp1 = "";
                            if (array.size() > 0)
                                tmp1 = (String) array.get(0);
                            String tmp2 = "";
                            if (array.size() > 1)
                                tmp2 = (String) array.get(1);
                            if (array.size() > 2)
                                tmp2 += " …";
                            if (!tmp1.equals("") && tmp2.equals(""))
                                canvas.drawText(tmp1, infoitem_x0 + 42, infoitem_y + x0 - 1, mPaintTextGray6);
                            else {
                                canvas.drawText(tmp1, infoitem_x0 + 42, infoitem_y + x0 / 2 + 2, mPaintTextGray6);
                                canvas.drawText(tmp2, infoitem_x0 + 42, infoitem_y + x0 + 2, mPaintTextGray6);
                            }
                        }
                        break;
                    case Holiday:
                        if (!SHOWHOLIDAYS)
                            break;
                        // Holiday rows show no time; the bold text starts at the column's left
                        // edge.
                        canvas.drawText(Tools.GetSysString(context, infodriveractivity.longcomment), infoitem_x0, infoitem_y + x0, mPaintTextBlackBold9);
                        break;
                }
            }
            // On a day with no items where a graph is shown, an italic "no event" line replaces
            // the list.
            if (bDraw == true && listInfoItem.size() == 0 && (SHOWACTIVITIES || SHOWMANUALACTTIVITIES))
                canvas.drawText(context.getString(R.string.pdf_no_event), marginleft, y + hPaintText9, mPaintTextBlackItalic9);

            // The list takes one row height per row plus one more as a gap; with no items, nothing
            // is added here.
            if (rows > 0)
                y += x0 * rows + x0;

            // Two 9-point line heights are reserved for the "no event" line and the space after
            // it.
            if (listInfoItem.size() == 0 && (SHOWACTIVITIES || SHOWMANUALACTTIVITIES))
                y += hPaintText9 + hPaintText9;
            break;
        }
        // The returned y is where the next day or the summary starts.
        return y;
    }


    /**
     * Greedy word wrap: words are added to the current line while the measured width stays within
     * wrappingwidth, otherwise a new line starts. The first word on a line is always taken, even
     * if it alone is too wide. text must not be null; a blank text gives an empty list.
     */
    public final ArrayList Wrapping(String text, double wrappingwidth, Paint paint) {
        ArrayList arraywrapingstrings = new ArrayList();
        text = text.trim();
        String strBeginWraping = "";
        // Splitting on single spaces yields empty tokens for runs of spaces; these are skipped, so
        // the lines hold single spaces only.
        for (String strWord : text.split(" ")) {
            if (strWord.equals(""))
                continue;
            String strEndWraping = strBeginWraping;
            if (!strEndWraping.equals(""))
                strEndWraping += " ";
            strEndWraping += strWord;
            // Suppose "alpha" measures 30, "alpha beta" measures 55 and the width is 50. "alpha"
            // is kept, then "beta" starts the second line.
            if (strBeginWraping.equals("") || paint.measureText(strEndWraping) <= wrappingwidth)
                strBeginWraping = strEndWraping;
            else {
                arraywrapingstrings.add(strBeginWraping);
                strBeginWraping = strWord;
            }
        }
        // The last partial line is added after the loop, since only an overflow adds a line inside
        // it.
        if (!strBeginWraping.equals(""))
            arraywrapingstrings.add(strBeginWraping);
        return arraywrapingstrings;
    }
}
