/*
 * Builds an A4 PDF report of driver fines and returns it as bytes from Do(), or null if building
 * fails. Do() opens a PrintedPdfDocument and keeps only the fines in LIST whose local start and
 * end times, converted to UTC, overlap BEGINDATE to ENDDATE. Each kept fine is laid out by
 * DRAWFINE. Each new page first gets DRAWHEADER at the top and DRAWPAGENUMBER at the footer line.
 * The paints and line heights prepared in the constructor are shared by all three drawing methods.
 * DRAWFINE runs twice per fine: once without drawing, to measure the fine, and once to draw it.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import eu.selvebex.drivercardreader_common.userreport.InfoFine;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class SelvebexPdfForFine {

    public final Context context;
    /**
     * Elements are cast to InfoFine in Do(), so any other element type raises a ClassCastException
     * there; Do() catches it and returns null.
     */
    public final ArrayList LIST;
    public final Database.InfoDDD infoddd;
    /**
     * Text sizes are set in the constructor: 15 for this bold title paint, 10 for every ...12 and
     * ...10 paint, and 7 for the gray footer paints.
     */
    public final Paint mPaintTextBlack15 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlack12 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlackCenter12 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlackRight12 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextBlack10 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGray7 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGrayCenter7 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGrayRight7 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintTextGray12 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintLineBlack3 = new Paint();
    public final Paint mPaintLineGray1 = new Paint();
    public final Calendar BEGINDATE;
    public final Calendar ENDDATE;
    public final String TIMEZONENAME;
    /**
     * Height of one text line for the matching paint size; the drawing methods add it to the
     * running y before each baseline.
     */
    public final float hPaintText15;
    public final float hPaintText12;
    public final float hPaintText10;
    public final float hPaintText7;

    public SelvebexPdfForFine(
            Context context,
            ArrayList list,
            Calendar begindate,
            Calendar enddate,
            Database.InfoDDD infoddd) {

        this.context = context;
        this.LIST = list;
        this.BEGINDATE = begindate;
        this.ENDDATE = enddate;
        this.infoddd = infoddd;
        // Read once at construction, so every page header shows the same zone name.
        TIMEZONENAME = ToolCalendar.TimeZoneUserName();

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
        mPaintTextBlack12.setTextSize(10);
        mPaintTextBlack12.setTextAlign(Paint.Align.LEFT);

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

        // Ascent is negative and descent positive, so descent minus ascent is the full line
        // height; for example, ascent -11 and descent 3 give a 14-unit line.
        Paint.FontMetrics fm15 = mPaintTextBlack15.getFontMetrics();
        hPaintText15 = fm15.descent - fm15.ascent;
        Paint.FontMetrics fm12 = mPaintTextBlack12.getFontMetrics();
        hPaintText12 = fm12.descent - fm12.ascent;
        Paint.FontMetrics fm10 = mPaintTextBlack10.getFontMetrics();
        hPaintText10 = fm10.descent - fm10.ascent;
        Paint.FontMetrics fm7 = mPaintTextGray7.getFontMetrics();
        hPaintText7 = fm7.descent - fm7.ascent;

        // Stroke paints: the gray one draws the footer separator and the rule above each fine
        // entry.
        mPaintLineBlack3.setColor(Color.BLACK);
        mPaintLineBlack3.setStrokeWidth(3);
        mPaintLineBlack3.setStyle(Paint.Style.STROKE);
        mPaintLineGray1.setColor(Color.GRAY);
        mPaintLineGray1.setStrokeWidth(1);
        mPaintLineGray1.setStyle(Paint.Style.STROKE);
    }

    /**
     * @return возвратим координату следующей текстовой линии
     */
    public final float DRAWHEADER(Canvas canvas, float x, float y, float width) {
        // The first baseline is one title-line below y, so the bold name fits between y and that
        // baseline; each later line advances by its own paint's height.
        float t = y + hPaintText15;
        canvas.drawText(
                infoddd.getFullName(),
                x,
                t,
                mPaintTextBlack15
        );
        t += hPaintText10;
        canvas.drawText(
                context.getString(R.string.pdf_driver_birthday) + " " + infoddd.getBirthdate(),
                x,
                t,
                mPaintTextBlack10
        );
        t += hPaintText10;
        canvas.drawText(
                context.getString(R.string.pdf_driver_card_number) + " " + infoddd.cardid,
                x,
                t,
                mPaintTextBlack10
        );
        t += hPaintText10;
        canvas.drawText(
                context.getString(R.string.pdf_card_reading_time) + " " + Database.getPhoneLocalStringCreated(infoddd, true),
                x,
                t,
                mPaintTextBlack10
        );
        t += hPaintText10;
        canvas.drawText(
                context.getString(R.string.todo_timezone) + " " + TIMEZONENAME,
                x,
                t,
                mPaintTextBlack10
        );
        // The period line is centred on x + width/2 with a centre-aligned paint. After it the
        // method returns y + H15 + 4·H10 + H12 + H7/3, where H is each paint's line height.
        t += hPaintText12;
        canvas.drawText(
                context.getString(R.string.pdf_period)
                        + ": "
                        + ToolCalendar.ConvertToLocalMediumDate(BEGINDATE)
                        + " - "
                        + ToolCalendar.ConvertToLocalMediumDate(ENDDATE),
                x + (width / 2),
                t,
                mPaintTextBlackCenter12
        );
        // A third of a footer-line height is added as a small gap before the first fine.
        t += (hPaintText7 / 3);
        return t;
    }

    /**
     * Draws a gray rule at y, then one footer row a 7-size line plus 4 units below it. The version
     * text is left-aligned at x, the page label is centred, and the timestamp is right-aligned at
     * x + width. Do() passes y = indent + pageh and a page number already raised by one, so the
     * first page reads 1.
     */
    public final void DRAWPAGENUMBER(Canvas canvas, float x, float y, float width, int numberpage) {
        canvas.drawLine(x, y, x + width, y, mPaintLineGray1);
        y += hPaintText7 + 4;
        canvas.drawText(
                "Powered by SelvebexTeam (" + SelvebexInfo.getVersionName(context) + ")",
                x,
                y,
                mPaintTextGray7
        );
        canvas.drawText(
                context.getString(R.string.pdf_page) + " " + numberpage,
                x + (width / 2),
                y,
                mPaintTextGrayCenter7
        );
        // The current local time is read on each call, so each page's stamp is the moment that
        // page was started.
        canvas.drawText(
                ToolCalendar.ConvertToLocalLongDateShortTime(ToolCalendar.getCalendarLocal()),
                x + width,
                y,
                mPaintTextGrayRight7
        );
    }

    /**
     * @return возвратим координату следующей текстовой линии
     */
    public final float DRAWFINE(Canvas canvas, boolean graphics, float x, float y, float width, InfoFine infofine) {
        // When graphics is false nothing is drawn and only y advances, by exactly the amounts used
        // when drawing. Do() relies on this to test whether a fine fits before drawing it.
        if (infofine != null) {
            String text = "", prein = "", rest = "";
            // The marker is "!" for Law.OTHER, otherwise one to four stars by level; it stays
            // empty if the level matches none of the four.
            if (infofine.law.equals(InfoFine.Law.OTHER)) {
                prein = "!";
            } else {
                if (infofine.level.equals(InfoFine.Level.MI)) prein = "*";
                if (infofine.level.equals(InfoFine.Level.SI)) prein = "**";
                if (infofine.level.equals(InfoFine.Level.VSI)) prein = "***";
                if (infofine.level.equals(InfoFine.Level.MSI)) prein = "****";
            }
            text = infofine.getFineText(context);
            // перенос слов, не помещающихся в первую строку, на вторую
            int probel;
            // Moves the last space-separated word from text to the front of rest, repeating while
            // text is wider than 80% of width. For example, with width 500 the limit is 400: a
            // 520-wide sentence loses words until it measures 400 or less. The loop also stops
            // when no space remains after index 0. rest keeps the leading space and goes on one
            // second line without further wrapping.
            while ((probel = text.lastIndexOf(' ')) > 0) {
                if (mPaintTextBlack12.measureText(text) > width * 0.8) {
                    rest = text.substring(probel).concat(rest);
                    text = text.substring(0, probel);
                } else {
                    break;
                }
            }
            // One blank line of space, then the separator rule sits on that y.
            y += hPaintText12;
            if (graphics)
                canvas.drawLine(x, y, x + width, y, mPaintLineGray1);
            y += hPaintText12;
            if (graphics)
                canvas.drawText(
                        text,
                        x,
                        y,
                        mPaintTextBlack12
                );
            // The level marker is right-aligned at the right edge, on the first text line's
            // baseline.
            if (graphics)
                canvas.drawText(
                        prein,
                        x + width,
                        y,
                        mPaintTextBlackRight12
                );
            // A second text line is used only when the wrap loop moved words, so a fine takes four
            // or five 12-paint line steps.
            if (!rest.equals("")) {
                y += hPaintText12;
                if (graphics)
                    canvas.drawText(
                            rest,
                            x,
                            y,
                            mPaintTextBlack12
                    );
            }
            y += hPaintText12;
            if (graphics)
                canvas.drawText(
                        infofine.getPeriodText(),
                        x,
                        y,
                        mPaintTextBlack12
                );
            y += hPaintText12;
            // The comment text from InfoFine passes through Tools.GetSysString before being drawn
            // in gray.
            if (graphics)
                canvas.drawText(
                        Tools.GetSysString(context, infofine.getCommentText(context)),
                        x,
                        y,
                        mPaintTextGray12
                );
        } else {
            // With no fine, only the rule and the "no fine" text are laid out, two line steps in
            // total.
            y += hPaintText12;
            if (graphics)
                canvas.drawLine(x, y, x + width, y, mPaintLineGray1);
            y += hPaintText12;
            if (graphics)
                canvas.drawText(
                        context.getString(R.string.pdf_no_fine),
                        x,
                        y,
                        mPaintTextBlack12
                );
        }

        return y;
    }

    /**
     * Returns the finished PDF bytes, or null after logging if any step throws.
     */
    public byte[] Do() {
        try {
            float x, y;
            float pagew, pageh;
            PrintAttributes printAttrs = null;
            // A4 media with a 300 dpi resolution and zero minimum margins; the page width and
            // height read back below are in PDF points.
            int dpi = 300;
            float indent = 28.0f;
            int color_mode = PrintAttributes.COLOR_MODE_COLOR;
            // Margins of 28 points on each side. A4 is about 595 by 842 points, which leaves a
            // drawable area of about 539 by 786. That puts the footer line at indent + pageh,
            // about 814.
            float mh = 28;
            float mf = 28;
            float mr = 28;
            float ml = 28;
            float h;
            {
                printAttrs = new PrintAttributes.Builder()
                        .setColorMode(color_mode)
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setResolution(new PrintAttributes.Resolution("zooey", Context.PRINT_SERVICE, dpi, dpi))
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .build();
            }
            PrintedPdfDocument document = new PrintedPdfDocument(context, printAttrs);
            pagew = document.getPageWidth();
            pageh = document.getPageHeight();
            pagew = pagew - mr - ml;
            pageh = pageh - mh - mf;
            PdfDocument.Page page = null;
            Canvas canvas = null;
            x = indent;
            y = indent;
            h = y;
            // An empty list still yields one page, with the header, the footer and a "no fine"
            // entry. That page stays non-null and is finished after the loop.
            if ((LIST.size() == 0)) {
                page = document.startPage(0);
                canvas = page.getCanvas();
                h = DRAWHEADER(canvas, x, y, pagew);
                DRAWPAGENUMBER(canvas, x, indent + pageh, pagew, page.getInfo().getPageNumber() + 1);
                y = DRAWFINE(canvas, true, x, h, pagew, null);
            }
            for (Iterator it = LIST.iterator(); it.hasNext(); ) {
                InfoFine infofine = (InfoFine) it.next();
                // Fine times are stored as local time and converted to UTC before the overlap test
                // against the report window.
                if (!ToolCalendar.IsOverlap(ToolCalendar.ConvertToUtc(infofine.time_begin_local), ToolCalendar.ConvertToUtc(infofine.time_end_local), BEGINDATE, ENDDATE)) {
                    continue;
                }
                // The first page is opened lazily at the first fine that passes the filter. If no
                // fine passes, no page is started and the document is written with no pages.
                if (page == null) {
                    page = document.startPage(0);
                    canvas = page.getCanvas();
                    h = DRAWHEADER(canvas, x, indent, pagew);
                    DRAWPAGENUMBER(canvas, x, indent + pageh, pagew, page.getInfo().getPageNumber() + 1);
                    y = h;
                }
                // пробный проход без рисования, чтобы узнать, поместится ли штраф на странице
                h = DRAWFINE(canvas, false, x, y, pagew, infofine);
                h += 15;
                if (h > (indent + pageh)) {
                    document.finishPage(page);
                    // The new page's index is the finished page's index plus one; the footer adds
                    // one more to show a 1-based number.
                    page = document.startPage(page.getInfo().getPageNumber() + 1);
                    canvas = page.getCanvas();
                    h = DRAWHEADER(canvas, x, indent, pagew);
                    DRAWPAGENUMBER(canvas, x, indent + pageh, pagew, page.getInfo().getPageNumber() + 1);
                    y = h;
                }
                // Draws for real from y, which is either where the previous fine ended or just
                // below a fresh header.
                y = DRAWFINE(canvas, true, x, y, pagew, infofine);
            }
            // The open page must be finished before writeTo, or the document cannot be written.
            if (page != null) {
                document.finishPage(page);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            document.writeTo(baos);
            document.close();
            return baos.toByteArray();
        } catch (Exception ex) {
            Log.e("SelvebexPdfForFine", "Building the fine report PDF failed", ex);
            return null;
        }
    }
}
