package eu.selvebex.drivercardreader_common.userreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import eu.selvebex.drivercardreader_common.Selvebex;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Decoding of a card file through DddConverter, on the sample card file (see SampleDddWriter for its days).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DddConverterTest
{
	byte[] sample;

	@Before
	public void setUp() throws IOException
	{
		// what the app's Application does first
		Selvebex.AppContext = RuntimeEnvironment.getApplication();
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(SampleDddTest.ASSET);
		sample = in.readAllBytes();
		in.close();
	}

	@Test
	public void decodesHolderCardAndActivities()
	{
		DddConverter dddConverter = new DddConverter(sample);
		dddConverter.Process(null, null, false);
		assertEquals("SAMPLE", dddConverter.holderSurename);
		assertEquals("DRIVER", dddConverter.holderFirstNames);
		assertEquals("X000000000000000", dddConverter.cardNumber);
		assertEquals("2024-01-14 00:00", utc(dddConverter.cardExpiryDate));

		ArrayList<InfoDriverActivity> activities = new ArrayList<>();
		for (InfoDriverActivity ida : dddConverter.DriverEventList)
		{
			if (!ida.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null))
			{
				activities.add(ida);
			}
		}
		// the card-not-inserted rows before the first insertion are left out; the last withdrawal is still unknown
		assertEquals("2021-08-13 13:00 Working Egyedul", text(activities.get(0)));
		assertEquals("2021-09-02 09:30 Rest Ismeretlen", text(activities.get(activities.size() - 1)));
		int driving = 0;
		for (int i = 0; i + 1 < activities.size(); i++)
		{
			if (activities.get(i).activity_type.equals(InfoDriverActivity.ActivityType.DrivingDef))
			{
				driving += (int) ((activities.get(i + 1).time.getTimeInMillis() - activities.get(i).time.getTimeInMillis()) / 60000);
			}
		}
		int written = 0;
		for (SampleDddWriter.Session session : SampleDddWriter.SESSIONS)
		{
			written += SampleDddWriter.drivingMinutes(session);
		}
		assertEquals(written, driving);
		// the day with 11h15 of driving, whose record runs over the end of the cyclic activity area
		StringBuilder day = new StringBuilder();
		for (InfoDriverActivity ida : activities)
		{
			if (utc(ida.time).startsWith("2021-08-25"))
			{
				day.append(text(ida).substring(11)).append("; ");
			}
		}
		assertEquals("00:00 Rest KeziAdatbevitel; 04:00 Working Egyedul; 04:30 DrivingDef Egyedul; 09:30 Rest Egyedul; "
				+ "10:15 DrivingDef Egyedul; 13:45 Rest Egyedul; 14:30 DrivingDef Egyedul; 17:15 Working Egyedul; "
				+ "17:45 Rest KeziAdatbevitel; ", day.toString());
	}

	/**
	 * A file cut inside the driver activity data: the interpreter keeps what it decoded before the cut, and the
	 * converter gives up with an exception, which ToolDdd reports as a file of invalid format.
	 */
	@Test
	public void namesDecodeInTheirCodePage()
	{
		// a card name is its code page byte and the text: 0xA1 is a different letter in Latin 2 and Latin 3
		assertEquals("\u0104", eu.selvebex.drivercardreader_common.CARD.TOSTRING(new byte[] {2, (byte) 0xA1}, 0, 1));
		assertEquals("\u0126", eu.selvebex.drivercardreader_common.CARD.TOSTRING(new byte[] {3, (byte) 0xA1}, 0, 1));
	}

	@Test
	public void cutOffFile()
	{
		final byte[] cut = Arrays.copyOf(sample, sample.length / 2);
		DddInterpreter.structDdd ddd = new DddInterpreter().Process(cut);
		assertEquals("SAMPLE", ddd.DddContent.EF_Identification.EC_Identification.holderSureName);
		assertNull(ddd.DddContent.EF_Driver_Activity_Data.EC_CardDriverActivity.EC_CardActivityDailyRecords);
		assertNull(ddd.DddContent.EF_Vehicle_Used.CardVehiclesUsed);
		assertThrows(RuntimeException.class, () -> new DddConverter(cut).Process(null, null, false));
	}

	static String utc(Calendar time)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(time.getTime());
	}

	static String text(InfoDriverActivity ida)
	{
		return utc(ida.time) + " " + ida.activity_type + " " + ida.activity_statement;
	}
}
