/*
 * Checks that each report screen's export path yields a readable PDF or CSV for the sample card.
 * setUp stores the sample in the archive and leaves a processed converter and reporter in
 * GLOBALOBJECTS for the screens to read. Each test starts a screen with start(), then drives its
 * menu and the format and period dialogs with export(), which presses OK through ok() and waits
 * through await(). The resulting bytes are checked by pages(), which renders every page and
 * rejects blank ones, or by csv(), which drops the byte order mark and splits the rows. The
 * dialogs are reached through their static fields, so each step relies on the click before it
 * having opened the next dialog.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;


import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddInterpreter;
import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_Identification;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * The exports of the reports on the sample card file (see userreport.SampleDddWriter: 2021-08-13 .. 2021-09-02,
 * read 2021-09-02 10:15 UTC): the report screen's PDF/CSV menu, the format dialog, the period dialog, the
 * generator, and the what-to-do dialog that gets the file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest
{
	/**
	 * The asset name the sample is read from, and both the file name and original name it is
	 * stored under in the archive.
	 */
	static final String SAMPLE = "C_20210902_1015_D_SAMPLE_X000000000000000.DDD";

	/**
	 * The archive row read back in setUp; tests put its rowid, cardid and creation time into their
	 * intents.
	 */
	Database.InfoDDD infoddd;

	/** The sample in the archive, opened for the reports as the archive's what-to-do dialog opens it. */
	@Before
	public void setUp() throws Exception
	{
		Selvebex.AppContext = RuntimeEnvironment.getApplication();
		Database.createStaticInstance(RuntimeEnvironment.getApplication());
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("-ddd-file-/" + SAMPLE);
		byte[] ddd = in.readAllBytes();
		in.close();
		// A first conversion without notes or holidays, used only to get the holder's
		// identification that addDDD stores as columns of the row.
		DddInterpreter.structDdd reportData = new DddConverter(ddd).Process(null, null, false);
		EC_Identification id = reportData.DddContent.EF_Identification.EC_Identification;
		// The creation time equals the read time in the file name; getUtcCalendarCreated later
		// returns it as the screens' time_read_utc.
		Calendar created = ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 2, 10, 15, 0);
		long rowid = Database.sqlite.addDDD(SAMPLE, ddd, id.CardNumber, id.holderFirstName, id.holderSureName, id.cardHolderBirthDate, id.cardExpiryDate, 1, SAMPLE, created);
		// Reading the row back gives infoddd the rowid, cardid and bytes the screens work with.
		infoddd = Database.sqlite.getInfoDDD(rowid);

		GLOBALOBJECTS.set_infoddd(infoddd);
		DddConverter dddConverter = new DddConverter(infoddd.ddd);
		// The second conversion adds this card's note groups, notes, holidays and activities from
		// the archive, so notes added later by a test can reach the exports.
		dddConverter.Process(Database.sqlite.getListInfoNOTEGROUP(), Database.sqlite.getListInfoNOTE(infoddd.cardid), Database.sqlite.getListInfoHOLIDAY(infoddd.cardid), Database.sqlite.getListInfoACTIVITY(infoddd.cardid), Database.sqlite.isLatest(infoddd));
		DddReporter dddReporter = new DddReporter(dddConverter.DriverEventList, dddConverter.PlaceList, dddConverter.HolidayList, Database.getUtcCalendarCreated(infoddd));
		// The reporter is processed before it is stored, so a screen started afterwards finds
		// finished results rather than an empty reporter.
		dddReporter.Process(null, DddReporter.flgOnlyDailySeparation.FALSE, DddReporter.flgDoPlanning.FALSE);
		GLOBALOBJECTS.set_dddConverter(dddConverter);
		GLOBALOBJECTS.set_dddReporter(dddReporter);
	}

	@Test
	public void activitiesPdfGraphOnlyAndCsvFromTheMenu() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEvent.class);
		intent.putExtra("time_read_utc", Database.getUtcCalendarCreated(infoddd).getTimeInMillis());
		// A 28 day window covers all 21 days of the sample.
		intent.putExtra("EXTRA_NDAYS", GLOBALVALUES.nDays.nDay28);
		intent.putExtra("default_action_menu", "item");
		intent.putExtra("enabled_action_menu_item", true);
		intent.putExtra("enabled_action_menu_draw", true);
		Activity activity = start(intent);

		// With no period given, the period dialog keeps the one it proposes, so both PDFs cover
		// the same days and only their layout differs.
		int full = pages(export(activity, R.id.containerPdf, null, null));
		int graphonly = pages(export(activity, R.id.containerPdfGraphOnly, null, null));
		// 21 days with their activity lists take more pages than their graphs alone
		assertTrue(full + " pages, graph only " + graphonly, full > graphonly);

		// a note whose text quotes, added as the manual entry dialog adds one
		Database.sqlite.addNOTE(infoddd.cardid, ToolCalendar.getCalendarUtc(2021, Calendar.AUGUST, 17, 12, 0, 0), "Comment", Database.NoteType.TEXT, "the \"B\" trailer");
		// The broadcast makes the screen reload its events so the new note is part of the next
		// export; idling the looper delivers it.
		activity.sendBroadcast(new Intent("BROADCAST_REFRESH_EVENTS"));
		shadowOf(Looper.getMainLooper()).idle();

		// Separator 1 gives commas, as the expected rows below show; separator 0 gives semicolons.
		Datasets.setCsvSeparator(1);
		String[] rows = csv(export(activity, R.id.containerExcel, day(2021, Calendar.AUGUST, 16), day(2021, Calendar.AUGUST, 17)));
		// its quotes are doubled, so the cell holds the whole text
		assertTrue(String.join("\n", rows), String.join("\n", rows).contains("the \"\"B\"\" trailer\","));
		// The header quotes every cell and ends each, including the last empty one, with the
		// separator.
		assertEquals("\"DATE\",\"TIME\",\"\u0394T\",\"\",\"\",", rows[0]);
		// The CSV writes local short dates, so the expected prefixes are built the same way
		// instead of being fixed strings.
		String monday = ToolCalendar.ConvertToLocalShortDate(day(2021, Calendar.AUGUST, 16));
		String tuesday = ToolCalendar.ConvertToLocalShortDate(day(2021, Calendar.AUGUST, 17));
		assertTrue(rows.length > 10);
		// Starting at 1 skips the header; every other row must lie on 08-16 or 08-17, which shows
		// the chosen period was applied.
		for (int i = 1; i < rows.length; i++)
			assertTrue(rows[i], rows[i].startsWith("\"" + monday + "\",") || rows[i].startsWith("\"" + tuesday + "\","));
		// For example, Tuesday's work starting 05:30:00 and lasting 0:30.
		assertTrue(String.join("\n", rows), String.join("\n", rows).contains("\"" + tuesday + "\",\"05:30:00\",\"0:30\",\"" + activity.getString(R.string.activity_WORK) + "\""));
	}

	@Test
	public void finesPdfAndNoActivity() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFine.class);
		intent.putExtra("EXTRA_ROWID", infoddd.rowid);
		Activity activity = start(intent);

		assertTrue(pages(export(activity, R.id.containerPdf, null, null)) >= 1);

		// one day holds that day's fines, to its end
		assertTrue(pages(export(activity, R.id.containerPdf, day(2021, Calendar.AUGUST, 25), day(2021, Calendar.AUGUST, 25))) >= 1);

		// a weekend without infringements
		assertEquals(null, export(activity, R.id.containerPdf, day(2021, Calendar.AUGUST, 14), day(2021, Calendar.AUGUST, 14)));
		// When no file comes back, the latest dialog is the message dialog saying there is nothing
		// to report.
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(activity.getString(R.string.message_pdf_no_activity), message.getText().toString());
	}

	@Test
	public void countriesPdfCsvAndSave() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCountry.class);
		intent.putExtra("time_read_utc", Database.getUtcCalendarCreated(infoddd).getTimeInMillis());
		Activity activity = start(intent);

		assertEquals(1, pages(export(activity, R.id.containerPdf, null, null)));

		// save: the launcher asks for a document, and the screen writes the PDF where it gets
		SelvebexDialogToDoPdfCsv.dialog_todopdfcsv.findViewById(R.id.containerSaveToFile).performClick();
		// The save click launches a create-document request; only the title's prefix is fixed,
		// since the rest is left to the screen.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
		assertTrue(request.intent.getStringExtra(Intent.EXTRA_TITLE).startsWith("COUNTRY_DRIVER_SAMPLE_X000000000000000_"));
		Uri uri = Uri.parse("content://documents/country.pdf");
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The shadow content resolver hands this stream to whoever opens the uri for writing, so
		// saved holds exactly what the screen writes.
		shadowOf(activity.getContentResolver()).registerOutputStream(uri, saved);
		// Plays the document picker returning the chosen uri.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(java.util.Arrays.equals(SelvebexDialogToDoPdfCsv.document, saved.toByteArray()));

		Datasets.setCsvSeparator(0);
		String[] rows = csv(export(activity, R.id.containerExcel, null, null));
		assertTrue(rows[0], rows[0].startsWith("\"BEGIN\";\"END\";\"\u0394T\";\"\";\"" + activity.getString(R.string.activity_DRIVING) + "\";"));
		// the two periods of the sample: in Austria, then in Germany again
		assertEquals(3, rows.length);
	}

	@Test
	public void restsPdfAndVehiclesPdfCsvFromTheirMenus() throws Exception
	{
		Intent rests = new Intent(RuntimeEnvironment.getApplication(), ActivityRest.class);
		rests.putExtra("EXTRA_ROWID", infoddd.rowid);
		assertTrue(pages(export(start(rests), R.id.containerPdf, null, null)) >= 1);

		Intent vehicles = new Intent(RuntimeEnvironment.getApplication(), ActivityVehicle.class);
		vehicles.putExtra("time_read_utc", Database.getUtcCalendarCreated(infoddd).getTimeInMillis());
		Activity activity = start(vehicles);
		assertTrue(pages(export(activity, R.id.containerPdf, null, null)) >= 1);

		// the last day: the session of 09-02 in SAMPLE-002, 05:00-09:30 with 3:30 driving
		Datasets.setCsvSeparator(1);
		String[] rows = csv(export(activity, R.id.containerExcel, day(2021, Calendar.SEPTEMBER, 2), day(2021, Calendar.SEPTEMBER, 2)));
		assertTrue(rows[0], rows[0].startsWith("\"BEGIN\",\"END\","));
		assertEquals(2, rows.length);
		assertTrue(rows[1], rows[1].contains("\"SAMPLE-002\",\"3:30\","));
	}

	@Test
	public void worktimePdfAndCsvFromTheMenu() throws Exception
	{
		// The monthly view is chosen before the screen starts, so the screen opens in it.
		Datasets.setCheckedActionMenuWorktime("monthly");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWorktime.class);
		intent.putExtra("time_read_utc", Database.getUtcCalendarCreated(infoddd).getTimeInMillis());
		Activity activity = start(intent);

		assertEquals(1, pages(export(activity, R.id.containerPdf, null, null)));

		// a day of August: the whole month, and no day of September
		Datasets.setCsvSeparator(0);
		// One day of August is asked for, yet the monthly report widens it to the whole month.
		String rows = String.join("\n", csv(export(activity, R.id.containerExcel, day(2021, Calendar.AUGUST, 16), day(2021, Calendar.AUGUST, 16))));
		assertTrue(rows, rows.startsWith("\"DAY\";\"\";\"" + activity.getString(R.string.activity_DRIVING) + "\";"));
		// 08-31 shows 8:00 in the driving column; these rows use UTC short dates, unlike the
		// activities CSV.
		assertTrue(rows, rows.contains("\"" + ToolCalendar.ConvertToUtcShortDate(ToolCalendar.getCalendarUtc(2021, Calendar.AUGUST, 31, 0, 0, 0)) + "\";\"\";\"8:00\";"));
		assertTrue(rows, !rows.contains(ToolCalendar.ConvertToUtcShortDate(ToolCalendar.getCalendarUtc(2021, Calendar.SEPTEMBER, 1, 0, 0, 0))));
	}

	// ---------------------------------------------------------------------------------------------

	static Activity start(Intent intent) throws InterruptedException
	{
		// setup runs create, start and resume; await then lets the screen's background loading
		// finish.
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		await();
		return activity;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent)
	{
		try
		{
			// buildActivity needs the class, so it is recovered from the intent's component; an
			// unknown name fails the test as an AssertionError.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * The screen's PDF/CSV menu, the format chosen in the format dialog, the period (null: as the dialog
	 * proposes it) and OK. Returns the bytes the what-to-do dialog got, or null when it did not open.
	 */
	static byte[] export(Activity activity, int format, Calendar begin, Calendar end) throws InterruptedException
	{
		// The menu handler opens the format dialog and sets dialog_pdforexcel, which the next line
		// needs.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu_pdf));
		SelvebexDialogPdfOrExcel.dialog_pdforexcel.findViewById(format).performClick();
		// Idling lets the format click open the period dialog before its dates are overwritten.
		shadowOf(Looper.getMainLooper()).idle();
		// Only begin is tested for null; callers pass both dates or neither.
		if (begin != null)
		{
			SelvebexDialogPeriod.begindate = begin;
			SelvebexDialogPeriod.enddate = end;
		}
		// Cleared so that a stale document from an earlier export cannot pass for this one.
		SelvebexDialogToDoPdfCsv.document = null;
		return ok();
	}

	/** OK in the period dialog; waits for the generator. */
	static byte[] ok() throws InterruptedException
	{
		SelvebexDialogPeriod.dialog_period.findViewById(R.id.textViewPeriodOk).performClick();
		await();
		return SelvebexDialogToDoPdfCsv.document;
	}

	/** Until the progress dialog that a background computation shows is gone. */
	static void await() throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		// At most 1200 rounds of 50 ms, about 60 s; a timeout does not fail here but leaves the
		// caller's assertions to fail.
		for (int i = 0; i < 1200 && SelvebexProgressBar.progressbar != null; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Calendar day(int year, int month, int day)
	{
		// Local midnight of the day, as the period dialog's dates are given.
		return ToolCalendar.getCalendarLocal(year, month, day);
	}

	/** The pages of the PDF as a reader renders them; none is blank. */
	static int pages(byte[] bytes) throws Exception
	{
		assertNotNull(bytes);
		// try-with-resources closes the loaded document even when an assertion fails.
		try (PDDocument pdf = Loader.loadPDF(bytes))
		{
			PDFRenderer renderer = new PDFRenderer(pdf);
			for (int p = 0; p < pdf.getNumberOfPages(); p++)
			{
				// Rendering at half scale keeps the pixel count cheap.
				BufferedImage image = renderer.renderImage(p, 0.5f);
				int ink = 0;
				for (int y = 0; y < image.getHeight(); y++)
					for (int x = 0; x < image.getWidth(); x++)
						if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) ink++;
				// A page needs more than 100 non-white pixels at half scale to count as drawn.
				assertTrue("page " + (p + 1) + " is blank", ink > 100);
			}
			return pdf.getNumberOfPages();
		}
	}

	/** The rows of the CSV after its UTF-8 byte order mark. */
	static String[] csv(byte[] bytes)
	{
		assertNotNull(bytes);
		assertEquals((byte) 0xEF, bytes[0]);
		// Skips the three byte order mark bytes and splits on CRLF, the row ending the CSV uses.
		return new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8).split("\r\n");
	}
}
