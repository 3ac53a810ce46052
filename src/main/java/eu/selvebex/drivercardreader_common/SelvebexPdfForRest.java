/*
 * Renders a rest and driving-time report as an A4 PDF held in memory and returns its bytes. The
 * constructor builds every paint, derives text heights from font metrics and decodes the pictogram
 * bitmaps. DRAWHEADER, DRAWPAGENUMBER and DRAWREST all read that shared state and draw onto the
 * canvas of the current page. Do walks LIST and keeps only entries that overlap
 * BEGINDATE..ENDDATE. It calls DRAWREST once with drawing off to measure each entry, and starts a
 * new page when the entry would pass the footer line; otherwise it draws the entry on the current
 * page.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;
import eu.selvebex.drivercardreader_common.userreport.InfoRest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the report inputs and the drawing resources. The paints, heights and bitmaps are fixed
 * after construction and shared by every draw method, so one instance can render the whole
 * document in a single call to Do.
 */
public class SelvebexPdfForRest {

    public final Context context;
    /**
     * Report entries in print order; Do reads each one's infotype and inforest and skips those
     * outside the period.
     */
    public final ArrayList<ActivityRest.VisualInfoRest> LIST;
    /**
     * Report period bounds; they are printed in the header and used in Do as the overlap window
     * that selects entries.
     */
    public final Calendar BEGINDATE, ENDDATE;
    public final Database.InfoDDD infoddd;
    /**
     * Read once at construction, so every page of one document shows the same zone name.
     */
    public final String TIMEZONENAME;

    public final Paint mPaintFillHeader = new Paint();

    public final Paint mPaintTextBlack15 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlack12 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlackBold12 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlackCenter12 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlackRight12 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlack10 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGray7 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGrayCenter7 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGrayRight7 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGray12 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintLineBlack3 = new Paint();
    public final Paint mPaintLineGray1 = new Paint();

    /**
     * Line heights from font metrics: descent minus ascent gives a full line. h2PaintText12 is
     * minus the ascent, the height above the baseline, which also sizes the pictograms. The paints
     * named 12 are set to size 10 like mPaintTextBlack10, so hPaintText12 and hPaintText10 come
     * from the same font size.
     */
    public final float hPaintText15, hPaintText12, h2PaintText12, hPaintText10, hPaintText7;

    /**
     * Pictograms decoded from drawable resources; each is paired with the Rect of the same name in
     * the next line.
     */
    public final Bitmap bmpDriving, bmpWork, bmpAvailability, bmpExtended, bmpReduced, bmpFerry, bmpStaff, bmpCompensated, bmpCompensate, bmpCompensatedNo, bmpStaffIgnored, bmpFerryIgnored, bmpSplit;
    public final Rect rectDriving, rectWork, rectAvailability, rectExtended, rectReduced, rectFerry, rectStaff, rectCompensated, rectCompensate, rectCompensatedNo, rectStaffIgnored, rectFerryIgnored, rectSplit;


    /**
     * Stores the inputs and prepares all drawing resources. Every bitmap is decoded here, once per
     * instance rather than once per page, and the Rects cover each whole bitmap. Any decode that
     * returns null would make the matching getWidth call below throw.
     */
    public SelvebexPdfForRest( Context context, ArrayList<ActivityRest.VisualInfoRest> LIST, Calendar BEGINDATE, Calendar ENDDATE, Database.InfoDDD infoddd ) {
        this.context = context;
        this.LIST = LIST;
        this.BEGINDATE = BEGINDATE;
        this.ENDDATE = ENDDATE;
        this.infoddd = infoddd;
        this.TIMEZONENAME = ToolCalendar.TimeZoneUserName();

        mPaintFillHeader.setStyle(Paint.Style.FILL);
        mPaintFillHeader.setColor(Color.LTGRAY);

        mPaintTextBlack15.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        mPaintTextBlack15.setColor(Color.BLACK);
        mPaintTextBlack15.setTextSize(15);
        mPaintTextBlack15.setTextAlign(Paint.Align.LEFT);

        mPaintTextBlack10.setTypeface(Typeface.SANS_SERIF);
        mPaintTextBlack10.setColor(Color.BLACK);
        mPaintTextBlack10.setTextSize(10);
        mPaintTextBlack10.setTextAlign(Paint.Align.LEFT);

        mPaintTextBlack12.setTypeface(Typeface.SANS_SERIF);
        mPaintTextBlack12.setColor(Color.BLACK);
        // Size 10 despite the 12 in the name; every offset in DRAWREST is computed from
        // hPaintText12 measured with this size.
        mPaintTextBlack12.setTextSize(10);
        mPaintTextBlack12.setTextAlign(Paint.Align.LEFT);

        mPaintTextBlackBold12.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        mPaintTextBlackBold12.setColor(Color.BLACK);
        mPaintTextBlackBold12.setTextSize(10);
        mPaintTextBlackBold12.setTextAlign(Paint.Align.LEFT);

        mPaintTextBlackCenter12.setTypeface(Typeface.SANS_SERIF);
        mPaintTextBlackCenter12.setColor(Color.BLACK);
        mPaintTextBlackCenter12.setTextSize(10);
        mPaintTextBlackCenter12.setTextAlign(Paint.Align.CENTER);

        mPaintTextBlackRight12.setTypeface(Typeface.SANS_SERIF);
        mPaintTextBlackRight12.setColor(Color.BLACK);
        mPaintTextBlackRight12.setTextSize(10);
        mPaintTextBlackRight12.setTextAlign(Paint.Align.RIGHT);

        mPaintTextGray7.setTypeface(Typeface.SANS_SERIF);
        mPaintTextGray7.setColor(Color.GRAY);
        mPaintTextGray7.setTextSize(7);
        mPaintTextGray7.setTextAlign(Paint.Align.LEFT);

        mPaintTextGrayCenter7.setTypeface(Typeface.SANS_SERIF);
        mPaintTextGrayCenter7.setColor(Color.GRAY);
        mPaintTextGrayCenter7.setTextSize(7);
        mPaintTextGrayCenter7.setTextAlign(Paint.Align.CENTER);

        mPaintTextGrayRight7.setTypeface(Typeface.SANS_SERIF);
        mPaintTextGrayRight7.setColor(Color.GRAY);
        mPaintTextGrayRight7.setTextSize(7);
        mPaintTextGrayRight7.setTextAlign(Paint.Align.RIGHT);

        mPaintTextGray12.setTypeface(Typeface.SANS_SERIF);
        mPaintTextGray12.setColor(Color.GRAY);
        mPaintTextGray12.setTextSize(10);
        mPaintTextGray12.setTextAlign(Paint.Align.LEFT);

        // ascent is negative in Android font metrics, so descent minus ascent is a positive
        // height. For example, ascent -9.3 and descent 2.4 give a line of 11.7.
        Paint.FontMetrics fm = mPaintTextBlack15.getFontMetrics();
        hPaintText15 = fm.descent - fm.ascent;

        fm = mPaintTextBlack12.getFontMetrics();
        hPaintText12 = fm.descent - fm.ascent;
        // Distance from the baseline up to the top of the glyphs. DRAWREST uses it as SHIFTTEXT to
        // fit an icon into one text line.
        h2PaintText12 = 0 - fm.ascent;

        fm = mPaintTextBlack10.getFontMetrics();
        hPaintText10 = fm.descent - fm.ascent;

        fm = mPaintTextGray7.getFontMetrics();
        hPaintText7 = fm.descent - fm.ascent;

        mPaintLineBlack3.setColor(Color.BLACK);
        mPaintLineBlack3.setStrokeWidth(3);
        mPaintLineBlack3.setStyle(Paint.Style.STROKE);
        mPaintLineGray1.setColor(Color.GRAY);
        mPaintLineGray1.setStrokeWidth(1);
        mPaintLineGray1.setStyle(Paint.Style.STROKE);

        bmpDriving = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_driving_inverse );
        bmpWork = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_work_inverse );
        bmpAvailability = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_availability_inverse);
        bmpExtended = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_extended_inverse );
        bmpReduced = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_reduced_inverse );
        bmpFerry = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_ferry_inverse );
        bmpStaff = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_staff_inverse );
        bmpCompensated = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_compensated_inverse );
        bmpCompensate = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_compensate_inverse );
        bmpCompensatedNo = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_compensated_no_inverse );
        bmpStaffIgnored = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_staff_ignored_inverse );
        bmpFerryIgnored = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_ferry_ignored_inverse );
        bmpSplit = BitmapFactory.decodeResource( context.getResources(), R.drawable.pictogram_split_inverse );

        // Each source Rect spans the full bitmap, so drawBitmap scales the whole pictogram into
        // whatever destination RectF it is given.
        rectDriving = new Rect( 0, 0, bmpDriving.getWidth(), bmpDriving.getHeight() );
        rectWork = new Rect( 0, 0, bmpWork.getWidth(), bmpWork.getHeight() );
        rectAvailability = new Rect( 0, 0, bmpAvailability.getWidth(), bmpAvailability.getHeight() );
        rectExtended = new Rect( 0, 0, bmpExtended.getWidth(), bmpExtended.getHeight() );
        rectReduced = new Rect( 0, 0, bmpReduced.getWidth(), bmpReduced.getHeight() );
        rectFerry = new Rect( 0, 0, bmpFerry.getWidth(), bmpFerry.getHeight() );
        rectStaff = new Rect( 0, 0, bmpStaff.getWidth(), bmpStaff.getHeight() );
        rectCompensated = new Rect( 0, 0, bmpCompensated.getWidth(), bmpCompensated.getHeight() );
        rectCompensate = new Rect( 0, 0, bmpCompensate.getWidth(), bmpCompensate.getHeight() );
        rectCompensatedNo = new Rect( 0, 0, bmpCompensatedNo.getWidth(), bmpCompensatedNo.getHeight() );
        rectStaffIgnored = new Rect( 0, 0, bmpStaffIgnored.getWidth(), bmpStaffIgnored.getHeight() );
        rectFerryIgnored = new Rect( 0, 0, bmpFerryIgnored.getWidth(), bmpFerryIgnored.getHeight() );
        rectSplit = new Rect( 0, 0, bmpSplit.getWidth(), bmpSplit.getHeight() );
    }


    /**
     * Draws the driver block from top y down and returns the y below it. Each drawText takes its y
     * as a baseline, so y2 is advanced by a line height before each line; that keeps the first
     * line's glyphs below y rather than above it. The period line is centred on x+widthtext/2 by
     * the centre-aligned paint. The final third of a small line adds a little space before
     * DRAWREST continues from the returned value.
     */
    public final float DRAWHEADER( Canvas c, float x, float y, float widthtext ) {
        float y2;

        y2 = y + hPaintText15; c.drawText( infoddd.getFullName(), x, y2, mPaintTextBlack15 );

        y2 = y2 + hPaintText10; c.drawText( context.getString(R.string.pdf_driver_birthday) + " " +  infoddd.getBirthdate(), x, y2, mPaintTextBlack10 );
        y2 = y2 + hPaintText10; c.drawText( context.getString(R.string.pdf_driver_card_number) + " " +  infoddd.cardid, x, y2, mPaintTextBlack10 );
        y2 = y2 + hPaintText10; c.drawText( context.getString(R.string.pdf_card_reading_time) + " " +  Database.getPhoneLocalStringCreated(infoddd,true), x, y2, mPaintTextBlack10 );
        y2 = y2 + hPaintText10; c.drawText( context.getString(R.string.todo_timezone) + " " + TIMEZONENAME, x, y2, mPaintTextBlack10 );
        y2 = y2 + hPaintText12; c.drawText( context.getString(R.string.pdf_period)+ ": " + ToolCalendar.ConvertToLocalMediumDate(BEGINDATE) + " - " + ToolCalendar.ConvertToLocalMediumDate(ENDDATE), x + widthtext/2, y2, mPaintTextBlackCenter12 );

        y2 = y2 + hPaintText7/3;
        return y2;
    }



    /**
     * Draws the footer at y: a thin grey rule across width, then three texts on one baseline
     * hPaintText7+4 below it. The left text is anchored at x, the page number is centred at
     * x+width/2 and the local date-time is right-aligned at x+width. The caller passes page as a
     * one-based number.
     */
    public final void DRAWPAGENUMBER( Canvas c, float x, float y, float width, int page ) {
        final float x2 = x + width;
        c.drawLine( x, y, x2, y, mPaintLineGray1);
        c.drawText( "Powered by SampleWorks (" + SelvebexInfo.getVersionName(context) + ")", x, y + hPaintText7 + 4, mPaintTextGray7 );
        c.drawText( context.getString(R.string.pdf_page) + " " + page, x  + width/2, y + hPaintText7 + 4, mPaintTextGrayCenter7 );
        c.drawText( ToolCalendar.ConvertToLocalLongDateShortTime( ToolCalendar.getCalendarLocal() ), x2, y + hPaintText7 + 4, mPaintTextGrayRight7 );
    }



    /**
     * Lays out one report entry starting at y and returns the baseline of its last line. With DRAW
     * false no canvas call is made, but every y step still runs. Do relies on this to measure an
     * entry before drawing it, so no y arithmetic may depend on DRAW. A null info returns y
     * unchanged. The four branches test distinct enum values, so at most one runs; an unknown type
     * also returns y unchanged.
     */
    public final float DRAWREST( Canvas c, boolean DRAW, float x, float y, float widthtext, ActivityRest.VisualInfoRest info ) {
        float y2, widthdaily;
        // nothing to draw below the header
        if (info == null) return y;
        InfoRest inforest = info.inforest;
        // Pictograms use a square of side SHIFTTEXT-2, from y2-SHIFTTEXT+2 up to the baseline y2,
        // so they sit level with the text glyphs.
        float SHIFTTEXT = h2PaintText12;
        String s;


        // Weekly rest block: grey header box, then the period, a rule, the weekly rest text, the
        // daily rest text, an optional compensation line, and the country.
        if (info.infotype.equals(ActivityRest.VisualInfoRestType.WeeklyRest)) {

            // rect header
            y = y + hPaintText12;
            // The box holds the period, weekly, daily and country baselines (4 lines plus the
            // 3-unit rule), plus half a line below the last baseline for descenders. With a
            // 12-unit line that is 6+48+3 = 57. The optional compensation line adds one line,
            // giving 69, so the box grows in step with the y2 steps below.
            float height = hPaintText12/2 + hPaintText12 *4 + 3;
            if (inforest.dt_compensation_used > 0) height = height + hPaintText12;
            if (DRAW) c.drawRect( x, y, x+widthtext, y+height, mPaintFillHeader );

            if (DRAW) c.drawLine( x, y, x+widthtext, y, mPaintLineGray1);
            y2 = y + hPaintText12;
            s = inforest.getPeriodText( info.showPeriodEnd );
            widthdaily = mPaintTextBlack12.measureText( s );
            if (DRAW) c.drawText( s, x, y2, mPaintTextBlack12 );
            // The ferry pictogram goes 9 units right of the measured period text.
            if (inforest.ferry&&DRAW) c.drawBitmap( bmpFerry, rectFerry, new RectF( x+widthdaily+9, y2-SHIFTTEXT+2, x+widthdaily+9+SHIFTTEXT-2, y2 ), null );

            // separator line
            y2 = y2 + 3;
            if (DRAW) c.drawLine( x, y2, x+widthtext, y2, mPaintLineGray1);

            // weekly rest
            y2 = y2 + hPaintText12;
            s = inforest.getRestTextWeekly( context ).toString();
            widthdaily = mPaintTextBlack12.measureText( s );
            if (DRAW) c.drawText( inforest.getRestTextWeekly( context ).toString(), x, y2, mPaintTextBlackBold12 );

            // Pictogram choice when compensation is required. If a compensating rest exists, it
            // shows the "compensate" icon when that rest is artificial and its reserve is below
            // 60*60*24*7 = 604800, otherwise "compensated". If no compensating rest exists, it
            // shows "compensated no" when over the limit, otherwise "compensate".
            if ( inforest.dt_compensation_required > 0 ) {
                if ( inforest.inforest_compensated != null ) {
                    if ( inforest.inforest_compensated.artificial && (inforest.dt_compensation_reserve < 60 * 60 * 24 * 7)) {
                        if (DRAW) c.drawBitmap( bmpCompensate, rectCompensate, new RectF( x+widthdaily+9, y2-SHIFTTEXT+2, x+widthdaily+9+SHIFTTEXT-2, y2 ), null );
                    } else {
                        if (DRAW) c.drawBitmap( bmpCompensated, rectCompensated, new RectF( x+widthdaily+9, y2-SHIFTTEXT+2, x+widthdaily+9+SHIFTTEXT-2, y2 ), null );
                    }
                } else {
                    if (inforest.compensation_overlimit) {
                        if (DRAW) c.drawBitmap(bmpCompensatedNo, rectCompensatedNo, new RectF(x+widthdaily+9, y2-SHIFTTEXT+2, x+widthdaily+9+SHIFTTEXT-2,y2), null);
                    } else {
                        if (DRAW) c.drawBitmap(bmpCompensate, rectCompensate, new RectF(x+widthdaily+9, y2-SHIFTTEXT+2, x+widthdaily+9+SHIFTTEXT-2,y2), null);
                    }
                }
            }

            // Extended and reduced icons go at offset 18 instead of 9, leaving the first slot
            // after the text to the compensation pictogram above.
            if (inforest.typeAsDailyRaw.equals(InfoRest.Type.DailyReduced)&&(inforest.typeAsDailyUse.equals(InfoRest.Type.DailyNormal))&&DRAW) c.drawBitmap( bmpExtended, rectExtended, new RectF( x+widthdaily+18, y2-SHIFTTEXT+2, x+widthdaily+18+SHIFTTEXT-2, y2 ), null );
            if (inforest.typeAsDailyRaw.equals(InfoRest.Type.DailyNormal)&&(inforest.typeAsDailyUse.equals(InfoRest.Type.DailyReduced))&&DRAW) c.drawBitmap( bmpReduced, rectReduced, new RectF( x+widthdaily+18, y2-SHIFTTEXT+2, x+widthdaily+18+SHIFTTEXT-2, y2 ), null );

            // daily rest
            y2 = y2 + hPaintText12;
            s = inforest.getRestTextDaily( context, info.showPeriodEnd );
            widthdaily = mPaintTextBlack12.measureText( s );
            if (DRAW) c.drawText( s, x, y2, mPaintTextBlackBold12 );

            // Whenever the used daily type differs from the raw one, in either direction, the
            // extended pictogram is drawn next to the daily text.
            if (inforest.typeAsDailyUse.equals(inforest.typeAsDailyRaw)==false&&DRAW) c.drawBitmap( bmpExtended, rectExtended, new RectF( x+widthdaily+9, y2-SHIFTTEXT+2, x+widthdaily+9+SHIFTTEXT-2, y2 ), null );
            // The compensation line is added only when some compensation was used. This is the
            // same condition that enlarged the header box above, keeping the box and the lines
            // aligned.
            if (inforest.dt_compensation_used>0) {
                y2 = y2 + hPaintText12;
                if (DRAW) c.drawText( context.getString(R.string.compensation) + ": " + FormatPrint.HHMM(inforest.dt_compensation_used), x, y2 , mPaintTextBlack12 );
            }

            // country
            y2 = y2 + hPaintText12;
            // Looks up the country name; a nonzero region is appended in parentheses, and region 0
            // prints the country alone.
            s = Tools.GetSysString(context, CARD.CountryNameSys(inforest.country));
            if ( inforest.region != 0 ) {
                if (DRAW) c.drawText( context.getString(R.string.country) + " " + s.concat(" (" + CARD.RegionName(inforest.region) + ")"), x, y2 , mPaintTextBlack12 );
            } else {
                if (DRAW) c.drawText( context.getString(R.string.country) + " " + s, x, y2 , mPaintTextBlack12 );
            }
            // Hands the last baseline back as y, so the next entry starts below the country line.
            y = y2;
        }

        // Daily rest block without a header box: a rule one line down, the period with an optional
        // ferry icon, a second rule 3 units lower, then the daily text. Only the extended and
        // reduced icons appear here, both at offset 9, since no compensation icon shares this
        // line.
        if (info.infotype.equals(ActivityRest.VisualInfoRestType.DailyRest)) {

            y2 = y;

            // print line
            y2 = y2 + hPaintText12;
            if (DRAW) c.drawLine( x, y2, x+widthtext, y2, mPaintLineGray1);

            // period
            y2 = y2 + hPaintText12;
            s = inforest.getPeriodText( info.showPeriodEnd );
            if (DRAW) c.drawText( s, x, y2, mPaintTextBlack12 );
            if (inforest.ferry) {
                widthdaily = mPaintTextBlack12.measureText(s);
                if (DRAW) c.drawBitmap(bmpFerry, rectFerry, new RectF(x+widthdaily+9, y2-SHIFTTEXT+2, x+widthdaily+9+SHIFTTEXT-2, y2), null);
            }

            // print line
            y2 = y2 + 3;
            if (DRAW) c.drawLine( x, y2, x+widthtext, y2, mPaintLineGray1);

            // daily rest
            y2 = y2 + hPaintText12;
            s = inforest.getRestTextDaily( context, info.showPeriodEnd );
            widthdaily = mPaintTextBlack12.measureText( s );
            if (DRAW) c.drawText( s, x, y2, mPaintTextBlackBold12 );

            if (inforest.typeAsDailyRaw.equals(InfoRest.Type.DailyReduced)&&(inforest.typeAsDailyUse.equals(InfoRest.Type.DailyNormal))&&DRAW) c.drawBitmap( bmpExtended, rectExtended, new RectF( x+widthdaily+9, y2-SHIFTTEXT+2, x+widthdaily+9+SHIFTTEXT-2, y2 ), null );
            if (inforest.typeAsDailyRaw.equals(InfoRest.Type.DailyNormal)&&(inforest.typeAsDailyUse.equals(InfoRest.Type.DailyReduced))&&DRAW) c.drawBitmap( bmpReduced, rectReduced, new RectF( x+widthdaily+9, y2-SHIFTTEXT+2, x+widthdaily+9+SHIFTTEXT-2, y2 ), null );
            if (inforest.dt_compensation_used>0) {
                y2 = y2 + hPaintText12;
                if (DRAW) c.drawText( context.getString(R.string.compensation) + ": " + FormatPrint.HHMM(inforest.dt_compensation_used), x, y2 , mPaintTextBlack12 );
            }
            y = y2;

        }

        // Work period block: a rule, the period text, a rule, then one line of activity sums.
        if (info.infotype.equals(ActivityRest.VisualInfoRestType.Worktime)) {

            // print line
            y2 = y + hPaintText12 + 3;
            if (DRAW) c.drawLine( x, y2, x+widthtext, y2, mPaintLineGray1);


            // worktime period
            y2 = y2 + hPaintText12;
            s = inforest.getPeriodWorktimeText();
            if (DRAW) c.drawText( s, x, y2, mPaintTextBlack12 );

            // print line
            y2 = y2 + 3;
            if (DRAW) c.drawLine( x, y2, x+widthtext, y2, mPaintLineGray1);

            // activity sums
            y2 = y2 + hPaintText12;

            // The three activity icons sit at 0, 85 and 139. Each value starts 6 units right of
            // its icon's right edge (SHIFTTEXT-2+6, +91, +145). The staff and ignored-staff icons
            // share x+199, so both would overlap if both flags were set; split sits at 208 and
            // ignored ferry at 217.
            int dx = 0;
            if (DRAW) c.drawBitmap( bmpDriving, rectDriving, new RectF( x+dx, y2-SHIFTTEXT+2, x+dx+SHIFTTEXT-2, y2 ), null );
            if (DRAW) c.drawBitmap( bmpWork, rectWork, new RectF( x+dx+85, y2-SHIFTTEXT+2, x+dx+SHIFTTEXT+85-2, y2 ), null );
            if (DRAW) c.drawBitmap( bmpAvailability, rectAvailability, new RectF( x+dx+139, y2-SHIFTTEXT+2, x+dx+SHIFTTEXT+139-2, y2 ), null );
            if (DRAW) c.drawText( FormatPrint.HHMM(inforest.sumDriving) + " (" + FormatPrint.HHMM(inforest.continuousDriving) + ")", x+dx+SHIFTTEXT-2+6, y2, mPaintTextBlack12 );
            if (DRAW) c.drawText( FormatPrint.HHMM(inforest.sumWorking), x+dx+SHIFTTEXT-2+91, y2, mPaintTextBlack12 );
            if (DRAW) c.drawText( FormatPrint.HHMM(inforest.sumAvailability), x+dx+SHIFTTEXT-2+145, y2, mPaintTextBlack12 );
            if (inforest.staff&&DRAW) c.drawBitmap( bmpStaff, rectStaff, new RectF( x+199, y2-SHIFTTEXT+2, x+SHIFTTEXT+199-2, y2 ), null );
            if (inforest.ignoredstaff&&DRAW) c.drawBitmap( bmpStaffIgnored, rectStaffIgnored, new RectF( x+199, y2-SHIFTTEXT+2, x+SHIFTTEXT+199-2, y2 ), null );
            if (inforest.split&&DRAW) c.drawBitmap( bmpSplit, rectSplit, new RectF( x+208, y2-SHIFTTEXT+2, x+SHIFTTEXT+208-2, y2 ), null );
            if (inforest.ignoredferry&&DRAW) c.drawBitmap( bmpFerryIgnored, rectFerryIgnored, new RectF( x+217, y2-SHIFTTEXT+2, x+SHIFTTEXT+217-2, y2 ), null );
            y = y2;

        }

        // Driving sum block: a grey header box with the week line, a rule, then the two-week and
        // one-week driving totals.
        if (info.infotype.equals(ActivityRest.VisualInfoRestType.SumDriving)) {

            float weektext;
            String s1, s2;
            float width;

            // rect header
            y = y + hPaintText12;
            // Three lines plus the 3-unit rule plus half a line, covering the week, two-week and
            // one-week baselines drawn below.
            float height = hPaintText12/2 + hPaintText12 *3 + 3;
            if (DRAW) c.drawRect( x, y, x+widthtext, y+height, mPaintFillHeader );

            // print line
            if (DRAW) c.drawLine( x, y, x+widthtext, y, mPaintLineGray1);
            y2 = y + hPaintText12;
            if (DRAW) c.drawText( InfoRest.getRestTextWeekly(context, ToolCalendar.getNumOfWeek(info.week)).toString(), x, y2, mPaintTextBlack12 );

            // separator line
            y2 = y2 + 3;
            if (DRAW) c.drawLine( x, y2, x+widthtext, y2, mPaintLineGray1);


            s1 = context.getString(R.string.drivingtime_one_week).concat(":");
            s2 = context.getString(R.string.drivingtime_two_week).concat(":");
            // The value column starts 10 units past the wider of the two labels, so both totals
            // line up whichever label is longer in the current language.
            width = Math.max(mPaintTextBlack12.measureText(s1), mPaintTextBlack12.measureText(s2)) + 10;

            // driving last two weeks
                weektext = 0;
                y2 = y2 + hPaintText12;

                if (DRAW) c.drawText( s2, x, y2, mPaintTextBlack12 );

                // When showTwoWeekDriving is false, an empty string is drawn, but the row and its
                // label still take a line.
                if (DRAW) c.drawText( (info.showTwoWeekDriving ? FormatPrint.HHMM(info.twoweekdriving) : ""), x+weektext+width, y2, mPaintTextBlack12);

            // driving one week
                y2 = y2 + hPaintText12;

                if (DRAW) c.drawText( s1, x, y2 , mPaintTextBlack12 );

                if (DRAW) c.drawText( FormatPrint.HHMM(info.oneweekdriving), x+weektext+width, y2, mPaintTextBlack12 );

            y = y2;
        }

        return y;
    }



    /**
     * Builds the whole PDF and returns its bytes, or null after logging if any step throws. The
     * document is created and closed within this call, so each call produces a fresh, independent
     * PDF.
     */
    public byte[] Do() {
        PdfDocument.Page page = null;
        Canvas canvas = null;
        float y=0f;

        try {
            // A4, colour, 300 dpi and no minimum margins; the 28-unit margins are applied by hand
            // below.
            PrintAttributes attr = new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution( new PrintAttributes.Resolution( "zooey", "print", 300, 300 ) )
                .setMinMargins( PrintAttributes.Margins.NO_MARGINS )
                .build();

            PrintedPdfDocument document = new PrintedPdfDocument( context, attr );

            // Page sizes are in PostScript points. A4 is 595 by 842, giving a 539-wide content
            // area and a footer line at 28+786 = 814.
            final float widthpage = document.getPageWidth() - 28 - 28; // 28pt margin on each side
            final float heightpage = document.getPageHeight() - 28- 28;

            // first page ------------------------------------------------------------------------------------------------
            if (LIST.size()==0) {
                page = document.startPage( 0 );
                canvas = page.getCanvas();
                y = DRAWHEADER( canvas, 28, 28, widthpage );
                DRAWPAGENUMBER( canvas, 28, 28+heightpage, widthpage, page.getInfo().getPageNumber() + 1 );
                y = DRAWREST( canvas, true, 28, y, widthpage, null );
            }

            for (ActivityRest.VisualInfoRest info: LIST) {
                // Entries whose local begin and end, converted to UTC, do not overlap the report
                // period are skipped and never affect the layout.
                if (ToolCalendar.IsOverlap(ToolCalendar.ConvertToUtc(info.inforest.time_begin_local),ToolCalendar.ConvertToUtc(info.inforest.time_end_local),BEGINDATE,ENDDATE)) {
                    // The first page is opened only when the first printable entry is met.
                    if (page == null) {
                        page = document.startPage( 0 );
                        canvas = page.getCanvas();
                        y = DRAWHEADER( canvas, 28, 28, widthpage );
                        DRAWPAGENUMBER( canvas, 28, 28+heightpage, widthpage, page.getInfo().getPageNumber() + 1 );
                    }

                    // Dry run: measures where the entry would end, plus a 15-unit gap, without
                    // drawing. If that passes the footer line, the current page is finished and a
                    // numbered next page is started before drawing. An entry taller than a whole
                    // page is still drawn in full on the new page.
                    float NEXTY = DRAWREST( canvas, false, 28, y, widthpage, info ) + 15;
                    if (NEXTY > 28+heightpage) {
                        document.finishPage( page );
                        // startPage takes a zero-based number; the footer shows that number plus
                        // one.
                        page = document.startPage( page.getInfo().getPageNumber() + 1 );
                        canvas = page.getCanvas();
                        y = DRAWHEADER( canvas, 28, 28, widthpage );
                        DRAWPAGENUMBER( canvas, 28, 28+heightpage, widthpage, page.getInfo().getPageNumber() + 1 );
                        y = DRAWREST( canvas, true, 28, y, widthpage, info );
                    } else {
                        y = DRAWREST( canvas, true, 28, y, widthpage, info );
                    }

                }
            }

            // The last open page must be finished before writeTo, because PdfDocument rejects
            // writing while a page is open.
            if (page != null) document.finishPage( page );

            // The PDF is written to memory and the document is closed before the bytes are
            // returned, so no page or native resource stays open.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            document.writeTo( os );
            document.close();

            return os.toByteArray();

        } catch (Exception e) {
            Log.e("SelvebexPdfForRest", "Building the rest report PDF failed", e);
            return null;
        }

    }

}
