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

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Renders the country list as an A4 PDF and returns its bytes: for each period spent in one
 * country, the period and the country with its driving, work, availability and break/rest time.
 * The base country is printed in bold.
 */
public class SelvebexPdfForCountry
{
	public final Context context;
	public final ArrayList<ActivityCountry.VisualInfoCountry> LIST;
	public final Calendar BEGINDATE;
	public final Calendar ENDDATE;
	public final byte BASECOUNTRY;
	public final Database.InfoDDD infoddd;
	public final String TIMEZONENAME;

	public final Paint mPaintTextBlack15 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlack12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlackBold12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlackCenter12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlackRight12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlack10 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextGray7 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextGrayCenter7 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextGrayRight7 = new Paint(Paint.ANTI_ALIAS_FLAG);

	public final Paint mPaintLineGray1 = new Paint();

	/**
	 * Each height is descent minus ascent of its paint, used as the line step. The "12" paints are
	 * set to size 10, as in the other PDFs.
	 */
	public final float hPaintText15;
	public final float hPaintText12;
	public final float hPaintText10;
	public final float hPaintText7;

	public SelvebexPdfForCountry(Context pcontext, ArrayList<ActivityCountry.VisualInfoCountry> plist, Calendar pbegindate, Calendar penddate, byte pbasecountry, Database.InfoDDD pinfoddd)
	{
		context = pcontext;
		LIST = plist;
		BEGINDATE = pbegindate;
		ENDDATE = penddate;
		BASECOUNTRY = pbasecountry;
		infoddd = pinfoddd;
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

		final Paint.FontMetrics fontMetrics15 = mPaintTextBlack15.getFontMetrics();
		hPaintText15 = fontMetrics15.descent - fontMetrics15.ascent;

		final Paint.FontMetrics fontMetrics12 = mPaintTextBlack12.getFontMetrics();
		hPaintText12 = fontMetrics12.descent - fontMetrics12.ascent;

		final Paint.FontMetrics fontMetrics10 = mPaintTextBlack10.getFontMetrics();
		hPaintText10 = fontMetrics10.descent - fontMetrics10.ascent;

		final Paint.FontMetrics fontMetrics7 = mPaintTextGray7.getFontMetrics();
		hPaintText7 = fontMetrics7.descent - fontMetrics7.ascent;

		mPaintLineGray1.setColor(Color.GRAY);
		mPaintLineGray1.setStrokeWidth(1);
		mPaintLineGray1.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Right edges of the four time columns, measured from x.
	 */
	private final static int COL_DRIVING = 300;
	private final static int COL_WORK = 380;
	private final static int COL_AVAILABILITY = 460;
	private final static int COL_REST = 539;


	/**
	 * The driver block, the period and the titles of the time columns. Text is drawn at its
	 * baseline, so y is advanced by a line height before each line. Returns the y below the
	 * titles.
	 */
	public final float DRAWHEADER(Canvas canvas, float x, float y, float fullWidth)
	{
		canvas.drawText(infoddd.getFullName(), x, y += hPaintText15, mPaintTextBlack15);
		canvas.drawText(context.getString(R.string.pdf_driver_birthday) + ' ' + infoddd.getBirthdate(), x, y += hPaintText10, mPaintTextBlack10);
		canvas.drawText(context.getString(R.string.pdf_driver_card_number) + ' ' + infoddd.cardid, x, y += hPaintText10, mPaintTextBlack10);
		canvas.drawText(context.getString(R.string.pdf_card_reading_time) + ' ' + Database.getPhoneLocalStringCreated(infoddd, true), x, y += hPaintText10, mPaintTextBlack10);
		canvas.drawText(context.getString(R.string.todo_timezone) + ' ' + TIMEZONENAME, x, y += hPaintText10, mPaintTextBlack10);
		canvas.drawText(context.getString(R.string.pdf_period) + ": " + ToolCalendar.ConvertToLocalMediumDate(BEGINDATE) + " - " + ToolCalendar.ConvertToLocalMediumDate(ENDDATE), x + fullWidth / 2, y += hPaintText12, mPaintTextBlackCenter12);

		y += hPaintText7 + 4;
		canvas.drawText(context.getString(R.string.activity_DRIVING), x + COL_DRIVING, y, mPaintTextGrayRight7);
		canvas.drawText(context.getString(R.string.activity_WORK), x + COL_WORK, y, mPaintTextGrayRight7);
		canvas.drawText(context.getString(R.string.activity_AVAILABILITY), x + COL_AVAILABILITY, y, mPaintTextGrayRight7);
		canvas.drawText(context.getString(R.string.activity_BREAKREST), x + COL_REST, y, mPaintTextGrayRight7);

		y += hPaintText7 / 3;
		return y;
	}

	/**
	 * The y passed in is the footer line. The text goes one size-7 line plus 4 below it, inside
	 * the bottom margin.
	 */
	public final void DRAWPAGENUMBER(Canvas canvas, float x, float y, float fullWidth, int pageNum)
	{
		canvas.drawLine(x, y, x + fullWidth, y, mPaintLineGray1);

		canvas.drawText("Powered by SelvebexTeam (" + SelvebexInfo.getVersionName(context) + ")", x, y += (4 + hPaintText7), mPaintTextGray7);
		canvas.drawText(context.getString(R.string.pdf_page) + ' ' + pageNum, x + fullWidth / 2, y, mPaintTextGrayCenter7);
		canvas.drawText(ToolCalendar.ConvertToLocalLongDateShortTime(ToolCalendar.getCalendarLocal()), x + fullWidth, y, mPaintTextGrayRight7);
	}

	/**
	 * When bWrite is false nothing is drawn and only the resulting y is returned; both modes
	 * advance y alike, so Do can measure an item before it draws it.
	 */
	public final float DRAWVISUALINFO(Canvas canvas, boolean bWrite, float x, float y, float fullWidth, ActivityCountry.VisualInfoCountry str)
	{
		final float h12 = hPaintText12;

		switch (str.type)
		{
			case CountryHeader:
				// the period with its length in brackets, between two thin lines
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

			case CountryContent:
				y += h12;
				if (!bWrite)
					break;

				canvas.drawText(Tools.GetSysString(context, str.comment_country), x, y, (str.country == BASECOUNTRY) ? mPaintTextBlackBold12 : mPaintTextBlack12);
				canvas.drawText(FormatPrint.HHMM(str.sumDriving), x + COL_DRIVING, y, mPaintTextBlackRight12);
				canvas.drawText(FormatPrint.HHMM(str.sumWorking), x + COL_WORK, y, mPaintTextBlackRight12);
				canvas.drawText(FormatPrint.HHMM(str.sumAvailability), x + COL_AVAILABILITY, y, mPaintTextBlackRight12);
				canvas.drawText(FormatPrint.HHMM(str.sumRest), x + COL_REST, y, mPaintTextBlackRight12);
				break;
		}
		return y;
	}

	/**
	 * Returns null if anything throws. A period without any country gives a document without
	 * pages.
	 */
	public byte[] Do()
	{
		try
		{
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

			// margins of 28 points on every side
			float x1 = 28;
			float y1 = 28;

			final float fullWidth = fPageWidth - x1 - x1;
			final float fullHeight = fPageHeight - y1 - y1;

			// Content rows belong to the header before them and are printed only when that
			// header's period overlaps the requested range.
			boolean bOK = false;
			for (ActivityCountry.VisualInfoCountry str : LIST)
			{
				if (str.type.equals(ActivityCountry.VisualInfoCountryType.CountryHeader))
				{
					bOK = ToolCalendar.IsOverlap(str.periodBegin_utc, str.periodEnd_utc, BEGINDATE, ENDDATE);
					if (!bOK)
						continue;

					if (page == null)
					{
						page = document.startPage(0);
						canvas = page.getCanvas();
						y = DRAWHEADER(canvas, x1, y1, fullWidth);
						DRAWPAGENUMBER(canvas, x1, y1 + fullHeight, fullWidth, page.getInfo().getPageNumber() + 1);
					}
					// The header and one content row must fit above the footer line, or they
					// go to a new page together.
					float yNew = DRAWVISUALINFO(canvas, false, x1, y, fullWidth, str) + hPaintText12 + 15;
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
				if (str.type.equals(ActivityCountry.VisualInfoCountryType.CountryContent) && bOK)
				{
					y = DRAWVISUALINFO(canvas, true, x1, y, fullWidth, str);
				}
			}

			if (page != null)
				document.finishPage(page);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			document.writeTo(baos);
			document.close();

			return baos.toByteArray();
		} catch (Exception e)
		{
			Log.e("SelvebexPdfForCountry", "Building the country report PDF failed", e);
			return null;
		}
	}

}
