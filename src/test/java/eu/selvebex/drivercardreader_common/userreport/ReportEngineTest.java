package eu.selvebex.drivercardreader_common.userreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.selvebex.drivercardreader_common.Database;
import eu.selvebex.drivercardreader_common.ToolCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The report engine on the sample card (days as SampleDddWriter documents them), joined as ActivityFine joins it:
 * the stored download through DddConverter, DddExpander.Process/Limiter and DddReporter.Process.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportEngineTest
{
	static final String NAME = "C_20210902_1015_D_SAMPLE_X000000000000000.DDD";
	static final String CARDID = "X000000000000000";

	Database.InfoDDD infoddd;

	@Before
	public void setUp() throws Exception
	{
		Database.sqlite = null;
		Database.createStaticInstance(RuntimeEnvironment.getApplication());
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("-ddd-file-/" + NAME);
		byte[] ddd = in.readAllBytes();
		in.close();
		long rowid = Database.sqlite.addDDD(NAME, ddd, CARDID, "DRIVER", "SAMPLE", "1980-01-01", "2024-01-14", 1, "", "2021-09-02 10:15:00");
		infoddd = Database.sqlite.getInfoDDD(rowid);
	}

	static Calendar utc(int month, int day, int hour, int minute)
	{
		return ToolCalendar.getCalendarUtc(2021, month - 1, day, hour, minute, 0);
	}

	DddConverter convert()
	{
		DddConverter dddConverter = new DddConverter(infoddd.ddd);
		dddConverter.Process(Database.sqlite.getListInfoHOLIDAY(infoddd.cardid), Database.sqlite.getListInfoACTIVITY(infoddd.cardid), Database.sqlite.isLatest(infoddd));
		DddExpander.Process(Database.sqlite, dddConverter, infoddd);
		DddExpander.Limiter(dddConverter);
		return dddConverter;
	}

	static void assertRest(InfoRest rest, Calendar begin, Calendar end, InfoRest.Type weekly)
	{
		assertEquals(begin.getTimeInMillis(), rest.time_begin_utc.getTimeInMillis());
		assertEquals(end.getTimeInMillis(), rest.time_end_utc.getTimeInMillis());
		assertEquals(weekly, rest.typeAsWeeklyUse);
	}

	static void assertFine(InfoFine fine, InfoFine.Type type, InfoFine.Level level, Calendar begin, int dt_fine)
	{
		assertEquals(type, fine.type);
		assertEquals(level, fine.level);
		assertEquals(begin.getTimeInMillis(), fine.time_begin_local.getTimeInMillis());
		assertEquals(dt_fine, fine.dt_fine);
	}

	/**
	 * Rests: the 61 h and 63 h weekend rests are weekly normal, Sat 08-28 13:00 .. Sun 09:00 (20 h) is the weekly
	 * reduced one, the last (09-02 09:30, stretched by 7 days) closes the chain; the 13 nights are daily rests.
	 * Fines: Wed 08-25 has 11h15 of driving (over 10 h, first such day of its week: SI) and 04:30-09:30 is 5 h
	 * without a break (SI); the 20 h weekly rest is under 24 h (SI). Nothing else is fined.
	 */
	@Test
	public void sampleGivesItsRestsAndFines()
	{
		DddConverter dddConverter = convert();
		DddReporter dddReporter = new DddReporter(dddConverter.DriverEventList, dddConverter.PlaceList, dddConverter.HolidayList, Database.getUtcCalendarCreated(infoddd));
		assertEquals(0, dddReporter.Process(null, DddReporter.flgOnlyDailySeparation.FALSE, DddReporter.flgDoPlanning.FALSE));

		ArrayList rests = dddReporter.listInfoRest;
		assertEquals(17, rests.size());
		assertRest((InfoRest) rests.get(0), utc(8, 13, 17, 0), utc(8, 16, 6, 0), InfoRest.Type.WeeklyNormal);
		assertRest((InfoRest) rests.get(5), utc(8, 20, 15, 0), utc(8, 23, 6, 0), InfoRest.Type.WeeklyNormal);
		assertRest((InfoRest) rests.get(11), utc(8, 28, 13, 0), utc(8, 29, 9, 0), InfoRest.Type.WeeklyReduced);
		assertRest((InfoRest) rests.get(16), utc(9, 2, 9, 30), utc(9, 9, 10, 15), InfoRest.Type.WeeklyNormal);
		int daily = 0;
		for (Object o : rests)
			if (((InfoRest) o).typeAsWeeklyUse.equals(InfoRest.Type.None)) daily++;
		assertEquals(13, daily);

		ArrayList fines = dddReporter.listInfoFine;
		assertEquals(3, fines.size());
		assertFine((InfoFine) fines.get(0), InfoFine.Type.DayDriving_10, InfoFine.Level.SI, utc(8, 25, 4, 0), 11 * 3600 + 15 * 60);
		assertFine((InfoFine) fines.get(1), InfoFine.Type.ContinuousDriving, InfoFine.Level.SI, utc(8, 25, 4, 30), 5 * 3600);
		assertFine((InfoFine) fines.get(2), InfoFine.Type.Weekly_TooShort_24, InfoFine.Level.SI, utc(8, 28, 13, 0), 20 * 3600);
	}

	/**
	 * The user's note comes in through DddExpander (the converter got none), the holiday that the converter took
	 * already is not added twice, and the entries from before the card's first recorded activity (08-13 13:00)
	 * are trimmed by the Limiter.
	 */
	@Test
	public void expanderMergesTheUsersEntriesAndLimiterTrimsThoseBeforeTheCard()
	{
		Database.sqlite.addNOTEGROUP("Fuel", Database.NoteType.NUMBER, true);
		Database.sqlite.addNOTE(CARDID, utc(8, 20, 12, 0), "Fuel", Database.NoteType.NUMBER, "80");
		Database.sqlite.addNOTE(CARDID, utc(6, 1, 12, 0), "Fuel", Database.NoteType.NUMBER, "60");
		Database.sqlite.addHOLIDAY(CARDID, utc(8, 27, 0, 0), Database.HolidayType.HOLIDAY);
		Database.sqlite.addHOLIDAY(CARDID, utc(6, 1, 0, 0), Database.HolidayType.HOLIDAY);
		Database.sqlite.addACTIVITY(CARDID, utc(6, 1, 8, 0), Database.ActivityType.REST);

		DddConverter dddConverter = convert();

		int notes = 0, holidays = 0, manual = 0;
		for (InfoDriverActivity ida : dddConverter.DriverEventList)
		{
			if (ida.infonote != null)
			{
				notes++;
				assertEquals(utc(8, 20, 12, 0).getTimeInMillis(), ida.time.getTimeInMillis());
				assertEquals("Fuel|: 80", ida.longcomment);
			}
			if (ida.infoholiday != null)
			{
				holidays++;
				assertEquals(utc(8, 27, 0, 0).getTimeInMillis(), ida.time.getTimeInMillis());
			}
			if (ida.infomanualactivity != null) manual++;
		}
		assertEquals(1, notes);
		assertEquals(1, holidays);
		assertEquals(0, manual);
		assertEquals(1, dddConverter.HolidayList.size());
	}

	/**
	 * Once a later download of the card is stored, a holiday after this download's last event (09-02 09:30) is
	 * neither listed nor counted in its weekly hours; one before it is.
	 */
	@Test
	public void aDownloadThatIsNotTheLatestCountsNoHolidayAfterItsLastEvent()
	{
		Database.sqlite.addDDD("C_20210909_1015_D_SAMPLE_X000000000000000.DDD", infoddd.ddd, CARDID, "DRIVER", "SAMPLE", "1980-01-01", "2024-01-14", 1, "", "2021-09-09 10:15:00");
		Database.sqlite.addHOLIDAY(CARDID, utc(9, 3, 0, 0), Database.HolidayType.HOLIDAY);
		Database.sqlite.addHOLIDAY(CARDID, utc(8, 27, 0, 0), Database.HolidayType.HOLIDAY);

		DddConverter dddConverter = convert();

		assertEquals(1, dddConverter.HolidayList.size());
		assertEquals(utc(8, 27, 0, 0).getTimeInMillis(), ((Database.InfoHOLIDAY) dddConverter.HolidayList.get(0)).time.getTimeInMillis());
	}

	/**
	 * Border facts behind the missing border crossing fine: a place in D followed by one in A needs no entry in
	 * between, D to I does (neither shares a border); UK-F counts as neighbours through the tunnel. The EU rules
	 * hold in the EU, the EEA and CH, not in Russia or the UK.
	 */
	@Test
	public void borderRules()
	{
		Border border = new Border();
		byte A = 1, CH = 10, D = 13, F = 17, UK = 21, I = 26, RUS = 43;
		assertTrue(border.CheckCommenBorder(D, A));
		assertTrue(border.CheckCommenBorder(A, D));
		assertTrue(border.CheckCommenBorder(D, D));
		assertFalse(border.CheckCommenBorder(D, I));
		assertTrue(border.CheckCommenBorder(UK, F));
		assertTrue(border.CheckUnderLaw(D));
		assertTrue(border.CheckUnderLaw(CH));
		assertFalse(border.CheckUnderLaw(RUS));
		assertFalse(border.CheckUnderLaw(UK));
	}
}
