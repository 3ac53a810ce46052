package eu.selvebex.drivercardreader_common.userreport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;

/**
 * Writes the synthetic sample card file src/main/assets/-ddd-file-/C_20210902_1015_D_SAMPLE_X000000000000000.DDD
 * (run main with the path; SampleDddTest checks that the asset is what this writes). Nothing in it comes from a
 * real card: the holder, the card, the vehicles and every activity are invented.
 *
 * Layout: a generation 1 driver card as CARD.ReadCard stores it, each file as [file id (2), type (1: 0 data,
 * 1 signature), length (2), data], big-endian, in the order ReadCard reads them: 0x0002 ICC, 0x0005 IC,
 * 0x0501 application identification, 0xC100 and 0xC108 certificates, 0x0520 identification, 0x050E card
 * download, 0x0521 driving licence, 0x0502 events, 0x0503 faults, 0x0504 driver activity, 0x0505 vehicles
 * used, 0x0506 places, 0x0507 current usage, 0x0508 control activity, 0x0522 specific conditions. Every file
 * of the tachograph application but the certificates is followed by its 128-byte signature record. The
 * certificates and signatures are zero-filled (nothing here checks them); the data follow the driver card
 * layouts of the tachograph regulation (Annex 1B), with the smallest sizes it allows: 6 events and 12 faults
 * per type, 5544 bytes of activity area, 84 vehicle and 84 place records.
 *
 * Card: member state 13 (D), number "X0000000000000" + replacement '0' + renewal '0' = X000000000000000,
 * authority "SAMPLE AUTHORITY", issued and valid from 2019-01-15, expires 2024-01-14 (00:00 UTC), holder
 * SAMPLE / DRIVER, born 1980-01-01, language "en"; driving licence "SAMPLE0000000001" of nation 13 by
 * "SAMPLE LICENCE AUTHORITY"; last card download 2021-08-13 12:45; the file is read 2021-09-02 10:15.
 *
 * All times are UTC. R rest/break, W other work, D driving, A availability (none used). The card is inserted
 * (card present, single driver, driver slot) from "in" to "out"; outside those sessions the card records
 * "card not inserted" rest, entered by hand (known), except after the last withdrawal (2021-09-02 09:30),
 * which is still unknown. Each calendar day 2021-08-13 .. 2021-09-02 has a daily record that starts with the
 * activity going on at 00:00 (card-not-inserted rest on every day here).
 *
 * <pre>
 * day          in     activities (start of each)                                  out    driving  vehicle     places
 * Fri 08-13    13:00  13:00 W, 13:30 D, 16:30 W                                    17:00  3h00     SAMPLE-001  D-D
 * Sat 08-14, Sun 08-15: card not inserted (weekly rest Fri 17:00 .. Mon 06:00 = 61h)
 * Mon 08-16    06:00  06:00 W, 06:30 D, 10:30 R, 11:15 D, 14:45 W                  15:15  7h30     SAMPLE-001  D-D
 * Tue 08-17    05:30  05:30 W, 06:00 D, 10:00 R, 10:45 D, 14:45 W                  15:30  8h00     SAMPLE-001  D-D
 * Wed 08-18    06:00  06:00 W, 06:15 D, 10:15 R, 11:00 W, 12:00 D, 15:00 W         15:15  7h00     SAMPLE-001  D-D
 * Thu 08-19    06:00  06:00 W, 06:30 D, 10:30 R, 11:15 D, 13:15 W, 13:45 D, 14:15 W 14:30  6h30 (*) SAMPLE-001 D-D
 * Fri 08-20    06:00  06:00 W, 06:30 D, 10:00 R, 10:45 D, 14:15 W                  15:00  7h00     SAMPLE-001  D-D
 * Sat 08-21, Sun 08-22: card not inserted (weekly rest Fri 15:00 .. Mon 06:00 = 63h)
 * Mon 08-23    06:00  06:00 W, 06:30 D, 10:30 R, 11:15 D, 15:15 W                  15:45  8h00     SAMPLE-001  D-D
 * Tue 08-24    05:00  05:00 W, 05:30 D, 09:30 R, 10:15 D, 14:15 W                  14:45  8h00     SAMPLE-001  D-D
 * Wed 08-25    04:00  04:00 W, 04:30 D, 09:30 R, 10:15 D, 13:45 R, 14:30 D, 17:15 W 17:45 11h15 (**) SAMPLE-001 D-A
 * Thu 08-26    06:00  06:00 W, 06:30 D, 10:30 R, 11:15 D, 14:15 W                  14:45  7h00     SAMPLE-002  A-D
 * Fri 08-27    05:30  05:30 W, 06:00 D, 10:00 R, 10:45 D, 14:15 W                  14:45  7h30     SAMPLE-002  D-D
 * Sat 08-28    05:00  05:00 W, 05:30 D, 09:30 R, 10:15 D, 12:15 W                  13:00  6h00     SAMPLE-002  D-D
 *              weekly rest Sat 13:00 .. Sun 09:00 = 20h only (***)
 * Sun 08-29    09:00  09:00 W, 09:30 D, 13:30 R, 14:15 D, 15:15 W                  15:30  5h00     SAMPLE-002  D-D
 * Mon 08-30    06:00  06:00 W, 06:30 D, 10:30 R, 11:15 D, 14:45 W                  15:15  7h30     SAMPLE-002  D-D
 * Tue 08-31    05:30  05:30 W, 06:00 D, 10:00 R, 10:45 D, 14:45 W                  15:15  8h00     SAMPLE-002  D-D
 * Wed 09-01    06:00  06:00 W, 06:30 D, 10:30 R, 11:15 D, 14:45 W                  15:30  7h30     SAMPLE-002  D-D
 * Thu 09-02    05:00  05:00 W, 05:30 D, 09:00 W                                    09:30  3h30     SAMPLE-002  D-D
 * </pre>
 * (*) 13:45-14:15 is driving out of scope: specific conditions "out of scope begin" (type 1) at 08-19 13:45
 * and "out of scope end" (type 2) at 08-19 14:15; 6h00 of the 6h30 are in scope.
 * (**) more than 10h driving in one day, and 04:30-09:30 is 5h of driving without a break.
 * (***) a weekly rest shorter than 24h after the six days Mon 08-23 .. Sat 08-28.
 * Driving per week (Mon-Sun): 08-16 week 35h30 + 0h30 out of scope, 08-23 week 52h45, 08-30 week 26h30.
 * All daily rests between the working days are 12h15 or longer.
 *
 * Vehicles used: one record per session (first use = in, last use = out), registration nation 13, code page 1;
 * SAMPLE-001 starts at 100000 km, SAMPLE-002 at 250000 km, and each vehicle runs 80 km/h while driving, so
 * the odometer at a session end = begin + 4/3 km * driving minutes, e.g. 08-13 100000 .. 100240. The daily
 * record's distance is that day's km. Places: one "begin" (entry type 0) at each "in" and
 * one "end" (type 1) at each "out", with the vehicle odometer at that moment, region 0, country 13 (D) or 1
 * (A) as in the table. Events: one "power supply interruption" (0x08), 08-26 10:40 .. 10:50, SAMPLE-002, in
 * slot 0 of the fourth event block. Faults: one "sensor fault" (0x35), 08-30 12:00 .. 12:20, SAMPLE-002, in
 * slot 0 of the first fault block. Current usage: session opened 09-02 05:00 in SAMPLE-002. No control.
 * The activity area is cyclic: the oldest daily record (08-13) starts at offset 5272 of the 5544-byte area,
 * the records run over its end and continue at offset 0; the 08-25 record starts 6 bytes before the end, so
 * its date is split across it.
 */
public class SampleDddWriter
{
	public static final String ASSET = "src/main/assets/-ddd-file-/C_20210902_1015_D_SAMPLE_X000000000000000.DDD";

	static final int NATION_D = 13;
	static final int NATION_A = 1;
	static final String[] PLATES = {"SAMPLE-001", "SAMPLE-002"};
	static final int[] ODOMETER_START = {100000, 250000};

	static final int EVENTS_PER_TYPE = 6;
	static final int FAULTS_PER_TYPE = 12;
	static final int ACTIVITY_LENGTH = 5544;
	static final int VEHICLE_RECORDS = 84;
	static final int PLACE_RECORDS = 84;
	static final int OLDEST_RECORD_OFFSET = 5272;

	static final int R = 0, A = 1, W = 2, D = 3;

	/**
	 * One card session: date, in, out, vehicle index, country at in and at out, activity changes "HH:MM" +
	 * activity.
	 */
	static class Session
	{
		final LocalDate date;
		final String in;
		final String out;
		final int vehicle;
		final int countryIn;
		final int countryOut;
		final Object[] changes;

		Session(String date, String in, String out, int vehicle, int countryIn, int countryOut, Object... changes)
		{
			this.date = LocalDate.parse(date);
			this.in = in;
			this.out = out;
			this.vehicle = vehicle;
			this.countryIn = countryIn;
			this.countryOut = countryOut;
			this.changes = changes;
		}
	}

	static final Session[] SESSIONS = {
		new Session("2021-08-13", "13:00", "17:00", 0, NATION_D, NATION_D, "13:00", W, "13:30", D, "16:30", W),
		new Session("2021-08-16", "06:00", "15:15", 0, NATION_D, NATION_D, "06:00", W, "06:30", D, "10:30", R, "11:15", D, "14:45", W),
		new Session("2021-08-17", "05:30", "15:30", 0, NATION_D, NATION_D, "05:30", W, "06:00", D, "10:00", R, "10:45", D, "14:45", W),
		new Session("2021-08-18", "06:00", "15:15", 0, NATION_D, NATION_D, "06:00", W, "06:15", D, "10:15", R, "11:00", W, "12:00", D, "15:00", W),
		new Session("2021-08-19", "06:00", "14:30", 0, NATION_D, NATION_D, "06:00", W, "06:30", D, "10:30", R, "11:15", D, "13:15", W, "13:45", D, "14:15", W),
		new Session("2021-08-20", "06:00", "15:00", 0, NATION_D, NATION_D, "06:00", W, "06:30", D, "10:00", R, "10:45", D, "14:15", W),
		new Session("2021-08-23", "06:00", "15:45", 0, NATION_D, NATION_D, "06:00", W, "06:30", D, "10:30", R, "11:15", D, "15:15", W),
		new Session("2021-08-24", "05:00", "14:45", 0, NATION_D, NATION_D, "05:00", W, "05:30", D, "09:30", R, "10:15", D, "14:15", W),
		new Session("2021-08-25", "04:00", "17:45", 0, NATION_D, NATION_A, "04:00", W, "04:30", D, "09:30", R, "10:15", D, "13:45", R, "14:30", D, "17:15", W),
		new Session("2021-08-26", "06:00", "14:45", 1, NATION_A, NATION_D, "06:00", W, "06:30", D, "10:30", R, "11:15", D, "14:15", W),
		new Session("2021-08-27", "05:30", "14:45", 1, NATION_D, NATION_D, "05:30", W, "06:00", D, "10:00", R, "10:45", D, "14:15", W),
		new Session("2021-08-28", "05:00", "13:00", 1, NATION_D, NATION_D, "05:00", W, "05:30", D, "09:30", R, "10:15", D, "12:15", W),
		new Session("2021-08-29", "09:00", "15:30", 1, NATION_D, NATION_D, "09:00", W, "09:30", D, "13:30", R, "14:15", D, "15:15", W),
		new Session("2021-08-30", "06:00", "15:15", 1, NATION_D, NATION_D, "06:00", W, "06:30", D, "10:30", R, "11:15", D, "14:45", W),
		new Session("2021-08-31", "05:30", "15:15", 1, NATION_D, NATION_D, "05:30", W, "06:00", D, "10:00", R, "10:45", D, "14:45", W),
		new Session("2021-09-01", "06:00", "15:30", 1, NATION_D, NATION_D, "06:00", W, "06:30", D, "10:30", R, "11:15", D, "14:45", W),
		new Session("2021-09-02", "05:00", "09:30", 1, NATION_D, NATION_D, "05:00", W, "05:30", D, "09:00", W),
	};

	static final LocalDate FIRST_DAY = LocalDate.parse("2021-08-13");
	static final LocalDate LAST_DAY = LocalDate.parse("2021-09-02");

	public static void main(String[] args) throws IOException
	{
		Files.write(Paths.get(args.length > 0 ? args[0] : ASSET), build());
	}

	/**
	 * One activity change as the card stores it: time, activity and the s/c/p bits.
	 */
	static class Change
	{
		final LocalDateTime time;
		final int a;
		final boolean inserted;
		final boolean known;

		Change(LocalDateTime time, int a, boolean inserted, boolean known)
		{
			this.time = time;
			this.a = a;
			this.inserted = inserted;
			this.known = known;
		}

		int word()
		{
			// bit 15 slot (0 driver), bit 14 c (inserted: 0 single; not inserted: 1 known), bit 13 p (1 not
			// inserted), bits 12-11 activity, bits 10-0 minutes after 00:00
			int c = inserted ? 0 : (known ? 1 : 0);
			int p = inserted ? 0 : 1;
			return (c << 14) | (p << 13) | (a << 11) | (time.getHour() * 60 + time.getMinute());
		}
	}

	static LocalDateTime at(LocalDate date, String hhmm)
	{
		return date.atTime(Integer.parseInt(hhmm.substring(0, 2)), Integer.parseInt(hhmm.substring(3, 5)));
	}

	static long seconds(LocalDateTime time)
	{
		return time.toEpochSecond(ZoneOffset.UTC);
	}

	/**
	 * Driving minutes of a session, out-of-scope driving included.
	 */
	static int drivingMinutes(Session s)
	{
		int minutes = 0;
		for (int i = 0; i < s.changes.length; i += 2)
		{
			if ((Integer) s.changes[i + 1] == D)
			{
				String end = (i + 2 < s.changes.length) ? (String) s.changes[i + 2] : s.out;
				minutes += (int) ((seconds(at(s.date, end)) - seconds(at(s.date, (String) s.changes[i]))) / 60);
			}
		}
		return minutes;
	}

	static ArrayList<Change> changes()
	{
		ArrayList<Change> result = new ArrayList<>();
		for (int n = 0; n < SESSIONS.length; n++)
		{
			Session s = SESSIONS[n];
			for (int i = 0; i < s.changes.length; i += 2)
			{
				result.add(new Change(at(s.date, (String) s.changes[i]), (Integer) s.changes[i + 1], true, false));
			}
			// card withdrawn: rest entered by hand afterwards, but not yet after the last withdrawal
			result.add(new Change(at(s.date, s.out), R, false, n < SESSIONS.length - 1));
		}
		return result;
	}

	public static byte[] build()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		file(out, 0x0002, false, icc());
		file(out, 0x0005, false, new byte[]{0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00});
		file(out, 0x0501, true, applicationIdentification());
		file(out, 0xC100, false, new byte[194]);
		file(out, 0xC108, false, new byte[194]);
		file(out, 0x0520, true, identification());
		Buf download = new Buf(4);
		download.time(LocalDateTime.parse("2021-08-13T12:45:00"));
		file(out, 0x050E, true, download.data);
		file(out, 0x0521, true, drivingLicence());
		file(out, 0x0502, true, eventsOrFaults(6, EVENTS_PER_TYPE, 3, 0x08, "2021-08-26T10:40:00", "2021-08-26T10:50:00", 1));
		file(out, 0x0503, true, eventsOrFaults(2, FAULTS_PER_TYPE, 0, 0x35, "2021-08-30T12:00:00", "2021-08-30T12:20:00", 1));
		file(out, 0x0504, true, driverActivity());
		file(out, 0x0505, true, vehiclesUsed());
		file(out, 0x0506, true, places());
		Buf usage = new Buf(19);
		usage.time(at(LAST_DAY, "05:00"));
		usage.vehicle(1);
		file(out, 0x0507, true, usage.data);
		file(out, 0x0508, true, new byte[46]);
		file(out, 0x0522, true, specificConditions());
		return out.toByteArray();
	}

	static void file(ByteArrayOutputStream out, int id, boolean signed, byte[] data)
	{
		record(out, id, 0, data);
		if (signed)
		{
			record(out, id, 1, new byte[128]);
		}
	}

	static void record(ByteArrayOutputStream out, int id, int type, byte[] data)
	{
		out.write(id >> 8);
		out.write(id & 0xFF);
		out.write(type);
		out.write(data.length >> 8);
		out.write(data.length & 0xFF);
		out.write(data, 0, data.length);
	}

	/**
	 * Fixed-size big-endian writer; pos may be set to wrap records over a cyclic area.
	 */
	static class Buf
	{
		final byte[] data;
		int pos;
		int areaStart;
		int areaEnd = -1;

		Buf(int size)
		{
			data = new byte[size];
		}

		Buf u(int value, int len)
		{
			for (int i = len - 1; i >= 0; i--)
			{
				data[pos++] = (byte) (value >> (8 * i));
				if (pos == areaEnd)
				{
					pos = areaStart;
				}
			}
			return this;
		}

		Buf bcd(int value, int digits)
		{
			String s = String.format("%0" + digits + "d", value);
			for (int i = 0; i < digits; i += 2)
			{
				u(((s.charAt(i) - '0') << 4) | (s.charAt(i + 1) - '0'), 1);
			}
			return this;
		}

		Buf text(String s, int len)
		{
			byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
			for (int i = 0; i < len; i++)
			{
				u(i < b.length ? b[i] : ' ', 1);
			}
			return this;
		}

		/**
		 * Name: code page 1 (ISO 8859-1) and 35 characters.
		 */
		Buf name(String s)
		{
			return u(1, 1).text(s, 35);
		}

		Buf time(LocalDateTime t)
		{
			return u((int) seconds(t), 4);
		}

		/**
		 * Vehicle registration identification: nation, code page and 13 characters.
		 */
		Buf vehicle(int vehicle)
		{
			return u(NATION_D, 1).u(1, 1).text(PLATES[vehicle], 13);
		}
	}

	static byte[] icc()
	{
		Buf b = new Buf(25);
		// clock stop, extended serial number (serial, month/year, type, manufacturer), approval number,
		// personaliser, embedder/IC assembler, IC identifier: an invented card
		b.u(0, 1).u(1, 4).bcd(119, 4).u(0, 1).u(0, 1).text("SAMPLE01", 8).u(0, 1).text("SMPL", 5).u(0, 2);
		return b.data;
	}

	static byte[] applicationIdentification()
	{
		Buf b = new Buf(10);
		// driver card, structure version 01 00, counts that size the other files
		b.u(1, 1).u(0x0100, 2).u(EVENTS_PER_TYPE, 1).u(FAULTS_PER_TYPE, 1).u(ACTIVITY_LENGTH, 2)
			.u(VEHICLE_RECORDS, 2).u(PLACE_RECORDS, 1);
		return b.data;
	}

	static byte[] identification()
	{
		Buf b = new Buf(143);
		b.u(NATION_D, 1).text("X0000000000000", 14).text("0", 1).text("0", 1).name("SAMPLE AUTHORITY");
		b.time(LocalDateTime.parse("2019-01-15T00:00:00")).time(LocalDateTime.parse("2019-01-15T00:00:00"))
			.time(LocalDateTime.parse("2024-01-14T00:00:00"));
		b.name("SAMPLE").name("DRIVER").bcd(19800101, 8).text("en", 2);
		return b.data;
	}

	static byte[] drivingLicence()
	{
		Buf b = new Buf(53);
		b.name("SAMPLE LICENCE AUTHORITY").u(NATION_D, 1).text("SAMPLE0000000001", 16);
		return b.data;
	}

	/**
	 * blocks * perType records of 24 bytes; one record at slot 0 of block.
	 */
	static byte[] eventsOrFaults(int blocks, int perType, int block, int type, String begin, String end, int vehicle)
	{
		Buf b = new Buf(blocks * perType * 24);
		b.pos = block * perType * 24;
		b.u(type, 1).time(LocalDateTime.parse(begin)).time(LocalDateTime.parse(end)).vehicle(vehicle);
		return b.data;
	}

	static byte[] driverActivity()
	{
		Buf b = new Buf(4 + ACTIVITY_LENGTH);
		b.areaStart = 4;
		b.areaEnd = 4 + ACTIVITY_LENGTH;
		ArrayList<Change> changes = changes();
		int[] kmPerDay = new int[(int) (LAST_DAY.toEpochDay() - FIRST_DAY.toEpochDay()) + 1];
		for (Session s : SESSIONS)
		{
			kmPerDay[(int) (s.date.toEpochDay() - FIRST_DAY.toEpochDay())] += drivingMinutes(s) * 4 / 3;
		}
		int offset = OLDEST_RECORD_OFFSET;
		int previousLength = 0;
		int newest = 0;
		Change current = new Change(FIRST_DAY.atStartOfDay(), R, false, true);
		for (LocalDate day = FIRST_DAY; !day.isAfter(LAST_DAY); day = day.plusDays(1))
		{
			ArrayList<Change> ofDay = new ArrayList<>();
			ofDay.add(new Change(day.atStartOfDay(), current.a, current.inserted, current.known));
			for (Change c : changes)
			{
				if (c.time.toLocalDate().equals(day))
				{
					ofDay.add(c);
					current = c;
				}
			}
			int length = 12 + 2 * ofDay.size();
			newest = offset;
			b.pos = 4 + offset;
			b.u(previousLength, 2).u(length, 2).time(day.atStartOfDay())
				.bcd((int) (day.toEpochDay() - FIRST_DAY.toEpochDay()) + 101, 4)
				.u(kmPerDay[(int) (day.toEpochDay() - FIRST_DAY.toEpochDay())], 2);
			for (Change c : ofDay)
			{
				b.u(c.word(), 2);
			}
			previousLength = length;
			offset = (offset + length) % ACTIVITY_LENGTH;
		}
		b.pos = 0;
		b.u(OLDEST_RECORD_OFFSET, 2).u(newest, 2);
		return b.data;
	}

	static byte[] vehiclesUsed()
	{
		Buf b = new Buf(2 + VEHICLE_RECORDS * 31);
		int[] odometer = ODOMETER_START.clone();
		b.u(SESSIONS.length - 1, 2);
		for (int n = 0; n < SESSIONS.length; n++)
		{
			Session s = SESSIONS[n];
			int begin = odometer[s.vehicle];
			odometer[s.vehicle] += drivingMinutes(s) * 4 / 3;
			b.u(begin, 3).u(odometer[s.vehicle], 3).time(at(s.date, s.in)).time(at(s.date, s.out))
				.vehicle(s.vehicle).bcd(n + 1, 4);
		}
		return b.data;
	}

	static byte[] places()
	{
		Buf b = new Buf(1 + PLACE_RECORDS * 10);
		int[] odometer = ODOMETER_START.clone();
		b.u(2 * SESSIONS.length - 1, 1);
		for (Session s : SESSIONS)
		{
			b.time(at(s.date, s.in)).u(0, 1).u(s.countryIn, 1).u(0, 1).u(odometer[s.vehicle], 3);
			odometer[s.vehicle] += drivingMinutes(s) * 4 / 3;
			b.time(at(s.date, s.out)).u(1, 1).u(s.countryOut, 1).u(0, 1).u(odometer[s.vehicle], 3);
		}
		return b.data;
	}

	static byte[] specificConditions()
	{
		Buf b = new Buf(56 * 5);
		b.time(LocalDateTime.parse("2021-08-19T13:45:00")).u(1, 1);
		b.time(LocalDateTime.parse("2021-08-19T14:15:00")).u(2, 1);
		return b.data;
	}
}
