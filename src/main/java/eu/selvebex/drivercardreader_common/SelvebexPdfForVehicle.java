/*
 * Lays out a vehicle usage report as an A4 PDF and returns it as bytes. Do walks LIST in order:
 * each UsageHeader whose UTC period overlaps BEGINDATE..ENDDATE opens a section, and the
 * UsageContent rows after it are printed until a header that doesn't overlap. DRAWVISUALINFO runs
 * twice per item, first with bWrite false to measure the new y and then to draw. When the measured
 * y passes the bottom margin, the page is closed and a new one begins with DRAWHEADER and
 * DRAWPAGENUMBER. The paints, text heights and pictogram bitmaps are built once in the constructor
 * and reused by every draw call.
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SelvebexPdfForVehicle
{
	public final Context context;
	public final ArrayList<ActivityVehicle.VisualInfoVehicle> LIST;
	public final Calendar BEGINDATE;
	public final Calendar ENDDATE;
	public final Database.InfoDDD infoddd;
	public final String TIMEZONENAME;

	public final Paint mPaintTextBlack15 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlack12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlackCenter12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlackRight12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlackRightItalic12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlack10 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextGray7 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextGrayCenter7 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextGrayRight7 = new Paint(Paint.ANTI_ALIAS_FLAG);

	public final Paint mPaintLineBlack3 = new Paint();
	public final Paint mPaintLineGray1 = new Paint();

	/**
	 * Line heights (descent minus ascent) for each text size; y is advanced by these before each
	 * drawText, because text is drawn on its baseline.
	 */
	public final float hPaintText15;
	public final float hPaintText12;
	/**
	 * Distance from the top of the 12-size text to its baseline; it sizes the square pictograms in
	 * content rows.
	 */
	public final float h2PaintText12;
	public final float hPaintText10;
	public final float hPaintText7;

	/**
	 * Pictograms drawn in a content row; the Rects cover each whole bitmap as the source area for
	 * drawBitmap.
	 */
	public final Bitmap bmpDriving;
	public final Bitmap bmpAvailability;
	public final Rect rectDriving;
	public final Rect rectAvailability;

	public SelvebexPdfForVehicle(Context pcontext, ArrayList<ActivityVehicle.VisualInfoVehicle> plist, Calendar pbegindate, Calendar penddate, Database.InfoDDD pinfoddd)
	{
		context = pcontext;
		LIST = plist;
		BEGINDATE = pbegindate;
		ENDDATE = penddate;
		infoddd = pinfoddd;
		// Read once, so every page header shows the same time zone name.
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
		// Every paint with 12 in its name uses text size 10; the metrics below are measured from
		// these paints, so they follow the size set here and not the name.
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

		mPaintTextBlackRightItalic12.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
		mPaintTextBlackRightItalic12.setColor(Color.BLACK);
		mPaintTextBlackRightItalic12.setTextSize(10);
		mPaintTextBlackRightItalic12.setTextAlign(Paint.Align.RIGHT);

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

		final Paint.FontMetrics fontMetrics15 = mPaintTextBlack15.getFontMetrics();
		hPaintText15 = fontMetrics15.descent - fontMetrics15.ascent;

		final Paint.FontMetrics fontMetrics12 = mPaintTextBlack12.getFontMetrics();
		hPaintText12 = fontMetrics12.descent - fontMetrics12.ascent;
		// The ascent is negative, so negating it gives the height above the baseline.
		h2PaintText12 = 0 - fontMetrics12.ascent;

		final Paint.FontMetrics fontMetrics10 = mPaintTextBlack10.getFontMetrics();
		hPaintText10 = fontMetrics10.descent - fontMetrics10.ascent;

		final Paint.FontMetrics fontMetrics7 = mPaintTextGray7.getFontMetrics();
		hPaintText7 = fontMetrics7.descent - fontMetrics7.ascent;

		mPaintLineBlack3.setColor(Color.BLACK);
		mPaintLineBlack3.setStrokeWidth(3);
		mPaintLineBlack3.setStyle(Paint.Style.STROKE);

		mPaintLineGray1.setColor(Color.GRAY);
		mPaintLineGray1.setStrokeWidth(1);
		mPaintLineGray1.setStyle(Paint.Style.STROKE);

		bmpDriving = BitmapFactory.decodeResource(context.getResources(), R.drawable.pictogram_driving_inverse);
		bmpAvailability = BitmapFactory.decodeResource(context.getResources(), R.drawable.pictogram_availability_inverse);
		rectDriving = new Rect(0, 0, bmpDriving.getWidth(), bmpDriving.getHeight());
		rectAvailability = new Rect(0, 0, bmpAvailability.getWidth(), bmpAvailability.getHeight());
	}


	/**
	 * Draws the driver block, starting at y and advancing before each line. The period line is
	 * centred at x + fullWidth / 2. A small gap of a third of the 7-size line height is added, and
	 * the y below the block is returned as the start of the page body.
	 */
	public final float DRAWHEADER(Canvas canvas, float x, float y, float fullWidth)
	{
		canvas.drawText(infoddd.getFullName(), x, y += hPaintText15, mPaintTextBlack15);
		canvas.drawText(context.getString(R.string.pdf_driver_birthday) + ' ' + infoddd.getBirthdate(), x, y += hPaintText10, mPaintTextBlack10);
		canvas.drawText(context.getString(R.string.pdf_driver_card_number) + ' ' + infoddd.cardid, x, y += hPaintText10, mPaintTextBlack10);
		canvas.drawText(context.getString(R.string.pdf_card_reading_time) + ' ' + Database.getPhoneLocalStringCreated(infoddd, true), x, y += hPaintText10, mPaintTextBlack10);
		canvas.drawText(context.getString(R.string.todo_timezone) + ' ' + TIMEZONENAME, x, y += hPaintText10, mPaintTextBlack10);
		canvas.drawText(context.getString(R.string.pdf_period) + ": " + ToolCalendar.ConvertToLocalMediumDate(BEGINDATE) + " - " + ToolCalendar.ConvertToLocalMediumDate(ENDDATE), x + fullWidth / 2, y += hPaintText12, mPaintTextBlackCenter12);

		y += hPaintText7 / 3;
		return y;
	}

	/**
	 * Draws the footer with its top rule at y. The left, centre and right texts share one baseline
	 * 4 + hPaintText7 below that rule. The right text is the current local date and time at
	 * rendering, not the report period.
	 */
	public final void DRAWPAGENUMBER(Canvas canvas, float x, float y, float fullWidth, int pageNum)
	{
		canvas.drawLine(x, y, x + fullWidth, y, mPaintLineGray1);

		canvas.drawText("Powered by NorthwindTeam (" + SelvebexInfo.getVersionName(context) + ")", x, y += (4 + hPaintText7), mPaintTextGray7);
		canvas.drawText(context.getString(R.string.pdf_page) + ' ' + pageNum, x + fullWidth / 2, y, mPaintTextGrayCenter7);
		canvas.drawText(ToolCalendar.ConvertToLocalLongDateShortTime(ToolCalendar.getCalendarLocal()), x + fullWidth, y, mPaintTextGrayRight7);
	}

	/**
	 * Right-edge x offsets from the left margin for the three numeric columns; the content rows
	 * use right-aligned paints at these offsets.
	 */
	private final static int COL_DRIVING = 150;
	private final static int COL_ODOMETERB = 200;
	private final static int COL_ODOMETERE = 250;


	/**
	 * Returns y after the item. With bWrite false nothing is drawn, so Do can measure a row before
	 * placing it. A header advances 15 + hPaintText12 + 3 and draws a rule above and below its
	 * text. A content row advances hPaintText12. Any other type leaves y unchanged.
	 */
	public final float DRAWVISUALINFO(Canvas canvas, boolean bWrite, float x, float y, float fullWidth, ActivityVehicle.VisualInfoVehicle str)
	{
		final float h12 = hPaintText12;
		final float h2_12 = h2PaintText12;

		switch (str.type)
		{
			case UsageHeader:
				y += 15;
				if (bWrite)
					canvas.drawLine(x, y, x + fullWidth, y, mPaintLineGray1);

				y += h12;
				if (bWrite)
					canvas.drawText(str.comment, x, y, mPaintTextBlack12);

				y += 3;
				if (bWrite)
					canvas.drawLine(x, y, x + fullWidth, y, mPaintLineGray1);

				break;

			case UsageContent:
				y += h12;
				if (!bWrite)
					break;

				canvas.drawText(str.lp, x + 0, y, mPaintTextBlack12);
				if (str.sumDriving > 0)
				{
					// Square of side h2_12 - 2 whose bottom sits on the baseline at x + 70. The
					// availability square is drawn one h2_12 further right, so the two never
					// overlap.
					RectF rect = new RectF(x + 70, y - h2_12 + 2, x + 70 + h2_12 - 2, y);
					canvas.drawBitmap(bmpDriving, rectDriving, rect, null);
				}
				if (str.sumAvailability > 0)
				{
					RectF rect = new RectF(x + 70 + h2_12, y - h2_12 + 2, x + 70 + h2_12 + h2_12 - 2, y);
					canvas.drawBitmap(bmpAvailability, rectAvailability, rect, null);
				}
				// The begin reading is right-aligned at COL_DRIVING and the end reading at
				// COL_ODOMETERB. The distance goes at COL_ODOMETERE.
				canvas.drawText(String.format(Locale.ENGLISH, "%d", str.odometerBegin), x + COL_DRIVING, y, mPaintTextBlackRight12);
				canvas.drawText(String.format(Locale.ENGLISH, "%d", str.odometerEnd), x + COL_ODOMETERB, y, mPaintTextBlackRight12);
				if (str.suspicious)
				{
					final String s = FormatPrint.Distance(str.odometerBegin, str.odometerEnd);
					canvas.drawText(s, x + COL_ODOMETERE, y, mPaintTextBlackRightItalic12);
					// Left-aligned at the same x where the italic distance ends, so the asterisk
					// sits just right of the number, raised 2 points.
					canvas.drawText("*", x + COL_ODOMETERE, y - 2, mPaintTextBlack12);
				} else
					canvas.drawText(FormatPrint.Distance(str.odometerBegin, str.odometerEnd),
							x + COL_ODOMETERE,
							y,
							mPaintTextBlackRight12);
				break;
		}
		return y;
	}

	public byte[] Do()
	{
		try
		{
			// A4 with no minimum margins. The page size the document reports is used as the
			// drawing area in points, and the layout keeps its own 28-point margins.
			final PrintAttributes printAttrs = new PrintAttributes.Builder()
					.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
					.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
					.setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
					.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

			PrintedPdfDocument document = new PrintedPdfDocument(context, printAttrs);

			float fPageWidth = document.getPageWidth();
			float fPageHeight = document.getPageHeight();

			PdfDocument.Page page = null;
			Canvas canvas = null;
			float y = 0;

			float x1 = 28;
			float y1 = 28;

			// Bottom limit for body text is y1 + fullHeight, which is also where the footer rule
			// is drawn.
			final float fullWidth = fPageWidth - x1 - x1;
			final float fullHeight = fPageHeight - y1 - y1;

			// content rows are printed only when their header's period overlaps the requested range
			boolean bOK = false;
			for (ActivityVehicle.VisualInfoVehicle str : LIST)
			{
				if (str.type.equals(ActivityVehicle.VisualInfoVehicleType.UsageHeader))
				{
					if (ToolCalendar.IsOverlap(str.periodBegin_utc, str.periodEnd_utc, BEGINDATE, ENDDATE))
					{
						bOK = true;

						if (page == null)
						{
							// Page numbers start at 0 and the footer prints them plus one. Later
							// pages are numbered from the previous page's info.
							page = document.startPage(0);
							canvas = page.getCanvas();
							y = DRAWHEADER(canvas, x1, y1, fullWidth);
							DRAWPAGENUMBER(canvas, x1, y1 + fullHeight, fullWidth, page.getInfo().getPageNumber() + 1);
						}
						// The extra 15 means a header that would end within 15 points of the limit
						// moves to a new page.
						float yNew = DRAWVISUALINFO(canvas, false, x1, y, fullWidth, str) + 15;
						if (yNew > y1 + fullHeight)
						{
							document.finishPage(page);
							page = document.startPage(page.getInfo().getPageNumber() + 1);
							canvas = page.getCanvas();
							y = DRAWHEADER(canvas, x1, y1, fullWidth);
							DRAWPAGENUMBER(canvas, x1, y1 + fullHeight, fullWidth, page.getInfo().getPageNumber() + 1);
						}
						y = DRAWVISUALINFO(canvas, true, x1, y, fullWidth, str);
					} else
						bOK = false;
				}
				if (str.type.equals(ActivityVehicle.VisualInfoVehicleType.UsageContent) && bOK)
				{
					// Measures first so a row that would cross the limit starts a fresh page, with
					// its own header and footer, before being drawn.
					float yNew = DRAWVISUALINFO(canvas, false, x1, y, fullWidth, str);
					if (yNew > y1 + fullHeight)
					{
						document.finishPage(page);
						page = document.startPage(page.getInfo().getPageNumber() + 1);
						canvas = page.getCanvas();
						y = DRAWHEADER(canvas, x1, y1, fullWidth);
						DRAWPAGENUMBER(canvas, x1, y1 + fullHeight, fullWidth, page.getInfo().getPageNumber() + 1);
					}
					y = DRAWVISUALINFO(canvas, true, x1, y, fullWidth, str);
				}
			}

			// Nothing has to be finished when no header overlapped the period, because no page was
			// started.
			if (page != null)
				document.finishPage(page);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			document.writeTo(baos);
			document.close();

			return baos.toByteArray();
		} catch (Exception e)
		{
			// Any failure in layout or writing returns null instead of bytes, so callers must
			// check for null.
			Log.e("SelvebexPdfForVehicle", "Building the vehicle report PDF failed", e);
			return null;
		}
	}

}
