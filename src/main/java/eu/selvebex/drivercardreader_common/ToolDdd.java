/*
 * Finds a timestamp in the name of a DDD, TGD, ESM or C1B file and files an external download into
 * the archive. ProcessExternalFile cleans the name and parses the bytes with DddConverter on a new
 * thread. It passes the latest non-Null activity time to regexpCardRead as a lower bound, and the
 * guessed date then names and dates the row it stores through Database.sqlite. regexpCardRead
 * tries three things in turn: extension-specific patterns at offsets followed by '.' or '_',
 * general patterns on a stripped name, and finally the lower bound plus one minute.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddInterpreter;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;
import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_Identification;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class ToolDdd {
	/**
	 * Each list is tried in order, so where a four-digit-year pattern and its two-digit form both
	 * appear, the four-digit one gets the first chance at every offset.
	 */
	public static final String[] patternsDDD = {"yyyyMMdd_HHmm", "yyMMdd_HHmm"};
	public static final String[] patternsTGD = {"yyyyMMdd_HHmm", "yyMMdd_HHmm"};
	public static final String[] patternsC1B = {"yyMMddHHmm"};
	public static final String[] patternsESM = {"yyyyMMddHHmmss", "yyMMddHHmmss", "yyyyMMddHHmm"};
	/**
	 * Used only on the stripped name, longest first. SimpleDateFormat.parse reads from the start
	 * and may leave trailing characters, so trying the longest patterns first keeps full precision
	 * before a shorter pattern matches just a prefix.
	 */
	public static final String[] PATTERNS = { "yyyyMMddHHmmss", "yyyyMMddHHmm", "yyMMddHHmmss", "yyMMddHHmm", "yyyyMMdd", "yyMMdd" };


	
	/**
	 * Returns a UTC Calendar strictly inside a window, or null when nothing fits. The window runs
	 * from basement minus one day (or a fixed lower bound when basement is null) to now plus one
	 * day.
	 */
	static public Calendar regexpCardRead(final String fileName, final Calendar basement) {
        Calendar date_min = ToolCalendar.getCalendarUtc(2010,0,1,0,0,0);
		if(basement!=null) {
			date_min = (Calendar) basement.clone();
			date_min.add(Calendar.DAY_OF_YEAR, -1);
		}
        Calendar date_max = ToolCalendar.getCalendarUtc();
		date_max.add(Calendar.DAY_OF_YEAR, +1);
		// Start test file name.
		final String fileExt = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(fileName)).toString()).toUpperCase();
		String date_pattern[] ;
		// DDD names are scanned from the left and the other three from the right, so when a name
		// holds two stamps, DDD takes the first and the others take the last.
		boolean startFromBack;
		switch (fileExt) {
			case "TGD":{
				date_pattern = patternsTGD;
				startFromBack = true;
				break;
			}
			case "DDD":{
				date_pattern = patternsDDD;
				startFromBack = false;
				break;
			}
			case "ESM":{
				date_pattern = patternsESM;
				startFromBack = true;
				break;
			}
			case "C1B":{
				date_pattern = patternsC1B;
				startFromBack = true;
				break;
			}
			// exit if all above fails
			default:{
				return null;
			}
		}
		// Test known patterns.
		for(String pattern : date_pattern) {
			SimpleDateFormat dataFMT = new SimpleDateFormat(pattern, Locale.ENGLISH);
			dataFMT.setTimeZone(ToolCalendar.getTimeZoneUtc());
			final int length = pattern.length();
			if(startFromBack)
			{
				Calendar date_test = ToolCalendar.getCalendarUtc();
				// The start offset leaves room for one character after the stamp. For a
				// 20-character name and a 13-character pattern the scan starts at 6, so the
				// separator read is index 19.
				for (int begin = fileName.length()- length -1; begin >= 0 ; begin--) {
					String date_string = fileName.substring(begin, begin + length);
					String separator = fileName.substring(begin + length, begin + length + 1);
					// A candidate counts only when followed by '.' or '_' and when it lands
					// strictly inside the window; a parse error or an out-of-window date moves on
					// to the next offset.
					if (separator.equals(".") || separator.equals("_")) {
						try {
							date_test.setTime(dataFMT.parse(date_string));
							if ((date_test.compareTo(date_min) > 0) && (date_test.compareTo(date_max) < 0))
								return date_test;
						} catch (ParseException e) {
							//Test other offsets.
						}
					}
				}
			} else {
				Calendar date_test = ToolCalendar.getCalendarUtc();
				// Mirror of the backward scan: in the example above, offsets run from 0 up to the
				// same last start, 6.
				for(int begin = 0; begin <= fileName.length()- length -1; begin++) {
					String date_string = fileName.substring(begin,begin+length);
					String separator = fileName.substring(begin + length, begin + length + 1);
					if(separator.equals(".") || separator.equals("_")) {
						try {
							date_test.setTime(dataFMT.parse(date_string));
							if((date_test.compareTo(date_min) > 0) && (date_test.compareTo(date_max) < 0))
								return date_test;
						} catch (ParseException e) {
							//Test other offsets.
						}
					}
				}
			}
		}
	// Strip extensions and separator characters.
	final String fileName_small = fileName.toLowerCase()
		.replace(".tgd","")
		.replace(".ddd","")
		.replace(".c1b","")
		.replace(".esm","")
		.replace(" ","")
		.replace("-","")
		.replace(":","")
		.replace(".","")
		.replace("/","")
		.replace("_","");
	// Try the general patterns on the stripped name.
	for(String pattern : PATTERNS) {
		SimpleDateFormat dataFMT = new SimpleDateFormat(pattern, Locale.ENGLISH);
		dataFMT.setTimeZone(ToolCalendar.getTimeZoneUtc());
		Calendar date_test = ToolCalendar.getCalendarUtc();
		try {
			date_test.setTime(dataFMT.parse(fileName_small));
			if((date_test.compareTo(date_min) > 0) && (date_test.compareTo(date_max) < 0))
				return date_test;
		} catch (ParseException e) {
			// Try the next pattern.
		}
	}
	// Last resort. Since date_min is basement minus a day, basement plus one minute always clears
	// the lower bound, so only the now-plus-one-day upper bound can reject it.
	if(basement!=null) {
		Calendar date_test = (Calendar) basement.clone();
		date_test.add(Calendar.MINUTE, +1);
		if((date_test.compareTo(date_min) > 0) && (date_test.compareTo(date_max) < 0))
			return date_test;
	}
    return null; // No pattern found
    } // regexpCardRead

	/**
	 * Returns at once; parsing, saving, every toast and both broadcasts happen on a new thread.
	 * Any exception during parsing or saving ends in the invalid-format toast.
	 */
	static public void ProcessExternalFile(final Context context, final String strBroadcast, final String fileName, final byte[] ddd)
	{
		// Removes apostrophes, spaces and the copy suffixes (1) to (9), so 'card (2).ddd' becomes
		// 'card.ddd'. This cleaned name is both parsed for a date and stored.
		final String DDDNAME = fileName.replace("'","").replace(" ","").replace("(1)","").replace("(2)","").replace("(3)","").replace("(4)","").replace("(5)","").replace("(6)","").replace("(7)","").replace("(8)","").replace("(9)","");
		// save DDD
		(new Thread()
		{
			public void run()
			{
				try
				{
					DddConverter dddConverter = new DddConverter(ddd);
					DddInterpreter.structDdd reportData = dddConverter.Process(null, null, false);
					EC_Identification ecIdentification = reportData.DddContent.EF_Identification.EC_Identification;

					Calendar lastTime = null;
					// Keeps the time of the last non-Null activity in list order, cloned. If no
					// such activity exists, lastTime stays null and the window falls back to the
					// fixed lower bound.
					for(InfoDriverActivity infoDriverActivity : dddConverter.DriverEventList)
						if(!infoDriverActivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Null))
							lastTime = (Calendar)infoDriverActivity.time.clone();

					// Guess date from name.
					Calendar date_guess = regexpCardRead(DDDNAME, lastTime);

					if(date_guess != null)
					{
						// A guess must also fall after ToolCalendar.time_base_utc; otherwise an
						// error toast is shown and nothing is stored.
						if(date_guess.compareTo(ToolCalendar.time_base_utc) > 0)
						{
							// pattern ok
						} else {
                            SelvebexToast.ShowError(context, context.getString(R.string.invalid_external_file_date));
							return;
						}
					} else {
                        SelvebexToast.ShowError(context, context.getString(R.string.invalid_external_file_name));
						return;
					}

					String export_fileName = ToolCalendar.ConvertToLocalLongDateShortTime(date_guess);
					// The row id returned here is forwarded as EXTRA_ROWID on the caller's own
					// broadcast below.
					long rowid = Database.sqlite.addDDD(DDDNAME, ddd, ecIdentification.CardNumber, ecIdentification.holderFirstName, ecIdentification.holderSureName, ecIdentification.cardHolderBirthDate, ecIdentification.cardExpiryDate, 1 /*selvebex*/, export_fileName, date_guess);
					SelvebexServer.SendLog(context, context.getClass().getSimpleName(), "ExternalDdd", ecIdentification.CardNumber);
					SelvebexToast.ShowInfo(context, context.getString(R.string.toast_saved_into_archive));
					Intent intentRefresh = new Intent("BROADCAST_REFRESH_ARCHIVE");
					context.sendBroadcast(intentRefresh);
					// An empty strBroadcast skips the caller-specific broadcast; the archive
					// refresh broadcast has already gone out by this point.
					if(!strBroadcast.equals(""))
					{
						Intent intentBroadcast = new Intent(strBroadcast);
						intentBroadcast.putExtra("EXTRA_ROWID", rowid);
						context.sendBroadcast(intentBroadcast);
					}
				} catch(Exception e3) {
                    SelvebexToast.ShowError(context, context.getString(R.string.invalid_external_file_format));
				}
			}
		}).start();
	}
	} // +ToolDdd
