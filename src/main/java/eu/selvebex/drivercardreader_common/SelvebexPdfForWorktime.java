package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

/**
 * Renders the worktime list as an A4 PDF and returns its bytes, with the rows the screen shows:
 * week or month headers, the days (or the shifts, with their rests when RESTS is set) and the
 * summaries; ONLYSUMMARIES keeps the headers and summaries alone. A list holding shifts is
 * personal and gets a rest column. HIGHERWAGE adds a gray line of higher-wage times under each
 * row that has them.
 */
public class SelvebexPdfForWorktime
{
	public final Context context;
	public final ArrayList<ActivityWorktimeCalculator.VisualInfoWorktime> LIST;
	public final boolean SHOWAVAILABILITYINSUMMARY;
	public final boolean SHOWBREAKINSUMMARY;
	public final boolean RESTS;
	public final boolean HIGHERWAGE;
	public final boolean ONLYSUMMARIES;
	public final Calendar BEGINDATE;
	public final Calendar ENDDATE;
	public final Database.InfoDDD infoddd;
	public final String TIMEZONENAME;
	/**
	 * Set by Do when the list holds a shift day.
	 */
	public boolean personal = false;

	public final Paint mPaintTextBlack15 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlack12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlackBold12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlackCenter12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlackRight12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlackRightBold12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlackRightItalic12 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextBlack10 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextGray10 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextGrayRight10 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextGray7 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextGrayCenter7 = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint mPaintTextGrayRight7 = new Paint(Paint.ANTI_ALIAS_FLAG);

	public final Paint mPaintLineGray1 = new Paint();
	public final Paint mPaintWeekendBackground = new Paint();

	/**
	 * Each height is descent minus ascent of its paint, used as the line step. The "12" paints are
	 * set to size 10, as in the other PDFs.
	 */
	public final float hPaintText15;
	public final float hPaintText12;
	public final float hPaintText10;
	public final float hPaintText7;

	public SelvebexPdfForWorktime(Context pcontext, ArrayList<ActivityWorktimeCalculator.VisualInfoWorktime> plist, boolean pshowavailabilityinsummary, boolean pshowbreakinsummary, boolean prests, boolean phigherwage, boolean ponlysummaries, Calendar pbegindate, Calendar penddate, Database.InfoDDD pinfoddd)
	{
		context = pcontext;
		LIST = plist;
		SHOWAVAILABILITYINSUMMARY = pshowavailabilityinsummary;
		SHOWBREAKINSUMMARY = pshowbreakinsummary;
		RESTS = prests;
		HIGHERWAGE = phigherwage;
		ONLYSUMMARIES = ponlysummaries;
		BEGINDATE = pbegindate;
		ENDDATE = penddate;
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

		mPaintTextBlackRightBold12.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		mPaintTextBlackRightBold12.setColor(Color.BLACK);
		mPaintTextBlackRightBold12.setTextSize(10);
		mPaintTextBlackRightBold12.setTextAlign(Paint.Align.RIGHT);

		mPaintTextBlackRightItalic12.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
		mPaintTextBlackRightItalic12.setColor(Color.BLACK);
		mPaintTextBlackRightItalic12.setTextSize(10);
		mPaintTextBlackRightItalic12.setTextAlign(Paint.Align.RIGHT);

		mPaintTextGray10.setTypeface(Typeface.SANS_SERIF);
		mPaintTextGray10.setColor(Color.GRAY);
		mPaintTextGray10.setTextSize(10);
		mPaintTextGray10.setTextAlign(Paint.Align.LEFT);

		mPaintTextGrayRight10.setTypeface(Typeface.SANS_SERIF);
		mPaintTextGrayRight10.setColor(Color.GRAY);
		mPaintTextGrayRight10.setTextSize(10);
		mPaintTextGrayRight10.setTextAlign(Paint.Align.RIGHT);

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

		mPaintWeekendBackground.setColor(0xFFEEEEEE);
		mPaintWeekendBackground.setStyle(Paint.Style.FILL);
	}

	/**
	 * Right edges of the columns, measured from x. The rest column is filled in the personal
	 * layout only.
	 */
	private final static int COL_HIGHERWAGE = 180;
	private final static int COL_DRIVING = 225;
	private final static int COL_WORK = 270;
	private final static int COL_AVAILABILITY = 315;
	private final static int COL_REST = 360;
	private final static int COL_BREAK = 405;
	private final static int COL_SUM = 460;
	private final static int COL_KILOMETER = 539;


	/**
	 * The driver block, the period and the titles of the columns. Text is drawn at its baseline,
	 * so y is advanced by a line height before each line. Returns the y below the titles.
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
		if (personal)
			canvas.drawText(context.getString(R.string.activity_BREAK), x + COL_REST, y, mPaintTextGrayRight7);
		canvas.drawText(context.getString(R.string.activity_BREAK15), x + COL_BREAK, y, mPaintTextGrayRight7);
		canvas.drawText("\u2211", x + COL_SUM, y, mPaintTextGrayRight7);
		canvas.drawText(FormatPrint.DistanceUnit(), x + COL_KILOMETER, y, mPaintTextGrayRight7);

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
	 * Whether the row is printed at all: days, shifts and rests not in summaries-only mode, rests
	 * only with RESTS.
	 */
	public final boolean SHOWN(ActivityWorktimeCalculator.VisualInfoWorktime str)
	{
		switch (str.type)
		{
			case WeekHeader:
			case MonthHeader:
			case WeekSummary:
			case MonthSummary:
				return true;
			case ShiftRest:
				return RESTS && !ONLYSUMMARIES;
			default:
				return !ONLYSUMMARIES;
		}
	}

	/**
	 * The total of a row: driving and work, with availability and the paid break when their
	 * settings say so.
	 */
	public final int DWAB(int driving, int working, int availability, int break15)
	{
		int sum = driving + working;
		if (SHOWAVAILABILITYINSUMMARY)
			sum += availability;
		if (SHOWBREAKINSUMMARY)
			sum += break15;
		return sum;
	}

	/**
	 * The distance, in italics when estimated and marked with "*" when doubtful.
	 */
	public final void DRAWKILOMETER(Canvas canvas, float x, float y, ActivityWorktimeCalculator.VisualInfoWorktime str, Paint paint)
	{
		String s = FormatPrint.DistanceValue(str.kilometer);
		if (str.kilometer_suspicious)
			s += "*";
		canvas.drawText(s, x + COL_KILOMETER, y, str.kilometer_estimate ? mPaintTextBlackRightItalic12 : paint);
	}

	/**
	 * The gray line of higher-wage times below a row; withSum adds their total.
	 */
	public final float DRAWHIGHERWAGE(Canvas canvas, boolean bWrite, float x, float y, ActivityWorktimeCalculator.VisualInfoWorktime str, boolean withSum)
	{
		if (!HIGHERWAGE)
			return y;

		y += hPaintText10;
		if (!bWrite)
			return y;

		canvas.drawText("\u25cf", x + COL_HIGHERWAGE, y, mPaintTextGrayRight10);
		canvas.drawText(FormatPrint.HHMM(str.sumHigherWageDriving), x + COL_DRIVING, y, mPaintTextGrayRight10);
		canvas.drawText(FormatPrint.HHMM(str.sumHigherWageWorking), x + COL_WORK, y, mPaintTextGrayRight10);
		canvas.drawText(FormatPrint.HHMM(str.sumHigherWageAvailability), x + COL_AVAILABILITY, y, mPaintTextGrayRight10);
		canvas.drawText(FormatPrint.HHMM(str.sumHigherWageBreak15), x + COL_BREAK, y, mPaintTextGrayRight10);
		if (withSum)
			canvas.drawText(FormatPrint.HHMM(DWAB(str.sumHigherWageDriving, str.sumHigherWageWorking, str.sumHigherWageAvailability, str.sumHigherWageBreak15)), x + COL_SUM, y, mPaintTextGrayRight10);
		return y;
	}

	/**
	 * When bWrite is false nothing is drawn and only the resulting y is returned; both modes
	 * advance y alike, so Do can measure a row before it draws it. A shift day is written on the
	 * line of its shift header (sameLine), as the CSV writes it into the header's row.
	 */
	public final float DRAWVISUALINFO(Canvas canvas, boolean bWrite, float x, float y, float fullWidth, ActivityWorktimeCalculator.VisualInfoWorktime str, boolean sameLine)
	{
		final float h12 = hPaintText12;

		switch (str.type)
		{
			case WeekHeader:
			case MonthHeader:
				y += 15;
				if (bWrite)
					canvas.drawLine(x, y, x + fullWidth, y, mPaintLineGray1);

				y += h12;
				if (bWrite)
					canvas.drawText(str.line1, x, y, mPaintTextBlackBold12);

				y += 3;
				if (bWrite)
					canvas.drawLine(x, y, x + fullWidth, y, mPaintLineGray1);
				break;

			case ShiftRest:
				y += hPaintText10;
				if (!bWrite)
					break;
				canvas.drawText(str.line1, x, y, mPaintTextGray10);
				canvas.drawText(str.line2, x + COL_HIGHERWAGE, y, mPaintTextGrayRight10);
				break;

			case ShiftDayHeader:
				y += h12;
				if (!bWrite)
					break;
				canvas.drawText(str.line1, x, y, mPaintTextBlack12);
				canvas.drawText(str.line2, x + COL_HIGHERWAGE, y, mPaintTextBlackRight12);
				break;

			case ShiftDay:
				if (!sameLine)
					y += h12;
				if (bWrite)
				{
					canvas.drawText(FormatPrint.HHMM(str.sumDriving), x + COL_DRIVING, y, mPaintTextBlackRight12);
					canvas.drawText(FormatPrint.HHMM(str.sumWorking), x + COL_WORK, y, mPaintTextBlackRight12);
					canvas.drawText(FormatPrint.HHMM(str.sumAvailability), x + COL_AVAILABILITY, y, mPaintTextBlackRight12);
					canvas.drawText(FormatPrint.HHMM(str.sumRest), x + COL_REST, y, mPaintTextBlackRight12);
					canvas.drawText(FormatPrint.HHMM(str.sumBreak15), x + COL_BREAK, y, mPaintTextBlackRight12);
					canvas.drawText(FormatPrint.HHMM(DWAB(str.sumDriving, str.sumWorking, str.sumAvailability, str.sumBreak15)), x + COL_SUM, y, mPaintTextBlackRight12);
					DRAWKILOMETER(canvas, x, y, str, mPaintTextBlackRight12);
				}
				y = DRAWHIGHERWAGE(canvas, bWrite, x, y, str, true);
				break;

			case WeekDay:
			case WeekEndDay:
				y += h12;
				if (bWrite)
				{
					if (str.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.WeekEndDay))
						canvas.drawRect(new RectF(x, y - h12 + 2, x + fullWidth, y + 2), mPaintWeekendBackground);
					canvas.drawText(str.line1, x, y, mPaintTextBlack12);
					canvas.drawText(FormatPrint.HHMM(str.sumDriving), x + COL_DRIVING, y, mPaintTextBlackRight12);
					canvas.drawText(FormatPrint.HHMM(str.sumWorking), x + COL_WORK, y, mPaintTextBlackRight12);
					canvas.drawText(FormatPrint.HHMM(str.sumAvailability), x + COL_AVAILABILITY, y, mPaintTextBlackRight12);
					canvas.drawText(FormatPrint.HHMM(str.sumBreak15), x + COL_BREAK, y, mPaintTextBlackRight12);
					DRAWKILOMETER(canvas, x, y, str, mPaintTextBlackRight12);
				}
				y = DRAWHIGHERWAGE(canvas, bWrite, x, y, str, false);
				break;

			case WeekSummary:
			case MonthSummary:
				y += 3;
				if (bWrite)
					canvas.drawLine(x, y, x + fullWidth, y, mPaintLineGray1);

				y += h12;
				if (bWrite)
				{
					// a shift summary also gives the length of its shifts
					String label = "\u2211";
					if (str.summarytype.equals(ActivityWorktimeCalculator.VisualInfoSummaryWorktimeType.Shift))
						label += " " + FormatPrint.HHMM(str.sumLength);
					canvas.drawText(label, x, y, mPaintTextBlackBold12);
					canvas.drawText(FormatPrint.HHMM(str.sumDriving), x + COL_DRIVING, y, mPaintTextBlackRightBold12);
					canvas.drawText(FormatPrint.HHMM(str.sumWorking), x + COL_WORK, y, mPaintTextBlackRightBold12);
					canvas.drawText(FormatPrint.HHMM(str.sumAvailability), x + COL_AVAILABILITY, y, mPaintTextBlackRightBold12);
					if (personal)
						canvas.drawText(FormatPrint.HHMM(str.sumRest), x + COL_REST, y, mPaintTextBlackRightBold12);
					canvas.drawText(FormatPrint.HHMM(str.sumBreak15), x + COL_BREAK, y, mPaintTextBlackRightBold12);
					canvas.drawText(FormatPrint.HHMM(DWAB(str.sumDriving, str.sumWorking, str.sumAvailability, str.sumBreak15)), x + COL_SUM, y, mPaintTextBlackRightBold12);
					DRAWKILOMETER(canvas, x, y, str, mPaintTextBlackRightBold12);
				}
				y = DRAWHIGHERWAGE(canvas, bWrite, x, y, str, true);
				y += 3;
				break;
		}
		return y;
	}

	/**
	 * Returns null if anything throws. A period without any row gives a document without pages.
	 */
	public byte[] Do()
	{
		try
		{
			// personal: the list is made of shifts
			personal = false;
			for (ActivityWorktimeCalculator.VisualInfoWorktime str : LIST)
				if (str.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.ShiftDay))
				{
					personal = true;
					break;
				}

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

			// true right after a shift header was drawn: its shift day goes on the same line
			boolean afterShiftHeader = false;
			for (ActivityWorktimeCalculator.VisualInfoWorktime str : LIST)
			{
				// rows outside the requested period are left out
				if (!ToolCalendar.IsOverlap(str.periodBegin_utc, str.periodEnd_utc, BEGINDATE, ENDDATE) || !SHOWN(str))
					continue;

				boolean sameLine = afterShiftHeader && str.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.ShiftDay);

				if (page == null)
				{
					page = document.startPage(0);
					canvas = page.getCanvas();
					y = DRAWHEADER(canvas, x1, y1, fullWidth);
					DRAWPAGENUMBER(canvas, x1, y1 + fullHeight, fullWidth, page.getInfo().getPageNumber() + 1);
				}
				// Measured first, plus 15 of room; a shift header keeps room for its shift day.
				// A row that would pass the footer line starts a new page.
				float yNew = DRAWVISUALINFO(canvas, false, x1, y, fullWidth, str, sameLine) + 15;
				if (str.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.ShiftDayHeader) && HIGHERWAGE)
					yNew += hPaintText10;
				if (yNew > y1 + fullHeight)
				{
					document.finishPage(page);
					page = document.startPage(page.getInfo().getPageNumber() + 1);
					canvas = page.getCanvas();
					y = DRAWHEADER(canvas, x1, y1, fullWidth);
					DRAWPAGENUMBER(canvas, x1, y1 + fullHeight, fullWidth, page.getInfo().getPageNumber() + 1);
					sameLine = false;
				}
				y = DRAWVISUALINFO(canvas, true, x1, y, fullWidth, str, sameLine);

				afterShiftHeader = str.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.ShiftDayHeader);
			}

			if (page != null)
				document.finishPage(page);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			document.writeTo(baos);
			document.close();

			return baos.toByteArray();
		} catch (Exception e)
		{
			Log.e("SelvebexPdfForWorktime", "Building the worktime report PDF failed", e);
			return null;
		}
	}

}
