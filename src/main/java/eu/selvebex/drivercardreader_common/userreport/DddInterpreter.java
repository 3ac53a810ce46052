/*
 * Parses a card download byte array into a structDdd tree in two passes. ProcessDdd first splits
 * the bytes into items, each a 5-byte header (ID, type, length) followed by its data. It then
 * hands each item, in file order, to a reader chosen by ID. Each reader checks the item type,
 * walks the data with an int[1] cursor that the Read* primitives advance, and fills the matching
 * preallocated object in DddContent. Several readers take record counts that the application
 * identification readers stored earlier, so those items must come first in the file. Timestamp and
 * coordinate reads return their decoded value through two public fields, which callers copy
 * straight after each call.
 */
package eu.selvebex.drivercardreader_common.userreport;

import eu.selvebex.drivercardreader_common.CARD;
import eu.selvebex.drivercardreader_common.Convert;
import eu.selvebex.drivercardreader_common.ToolCalendar;
import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_ActivityChangeInfo;
import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_CardActivityDailyRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_CardDriverActivity;
import eu.selvebex.drivercardreader_common.userreport.structs.base.EC_SpecificConditionRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardBorderCrossingRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardBorderCrossings;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardEventData;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardEventRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardFaultData;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardFaultRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardGNSSAccumulatedDrivingRecord_G2;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardGNSSAccumulatedDriving_G2;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardLoadTypeEntries;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardLoadTypeEntryRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardLoadUnloadOperations;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardLoadUnloadRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardPlaceDailyWorkPeriod;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardPlaceDailyWorkPeriod_G2;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardPlaceRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardPlaceRecord_G2;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardVehicleRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardVehiclesUsed;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Application_Identification;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Application_Identification_G2;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Application_Identification_G2V2;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Border_Crossings;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Card_Download;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Driver_Activity_Data;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Driving_Licence_Info;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Events_Data;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Faults_Data;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_GNSSAccumulatedDriving_G2;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Identification;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Load_Type_Entries;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Load_Unload_Operations;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Places;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Places_G2;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Specific_Conditions;
import eu.selvebex.drivercardreader_common.userreport.structs.card.EF_Vehicle_Used;
import eu.selvebex.drivercardreader_common.userreport.structs.card.VehicleRegistrationIdentification;
import eu.selvebex.drivercardreader_common.userreport.structs.card.VehicleRegistrationNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Keeps no state other than the two output fields below, and every timestamp or coordinate read
 * overwrites those fields.
 */
public class DddInterpreter
{
	/**
	 * Output of ReadUnixTimestamp and ReadUnixTimestampCircular. A new UTC calendar is stored here
	 * only when the raw value is accepted; a rejected value leaves the previous object in place.
	 */
	public Calendar ReadUnixTimestampCalendar;
	/**
	 * Output of ReadCoordinate: the raw value converted to decimal degrees, replaced on every
	 * call.
	 */
	public Double ReadCoordinateDouble;
	/**
	 * Works on a clone, so the caller's calendar is not changed. ReadDriverActivity relies on
	 * this, because every change entry of one day is offset from the same BaseDate object.
	 */
	public final Calendar AddSec(Calendar c, int sec)
	{
		Calendar result = (Calendar) c.clone();
		result.add(Calendar.SECOND, sec);
		return result;
	}

	/**
	 * Truncates to midnight of the same day in the calendar's own time zone, which is UTC for
	 * calendars built by ReadUnixTimestamp; 9:32:10.500 becomes 0:00:00.000. The six-field set
	 * does not touch milliseconds, so they are cleared separately.
	 */
	public final Calendar ClearHourMinSec(Calendar c)
	{
		Calendar result = (Calendar) c.clone();
		result.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}

	/**
	 * Any exception stops parsing silently, for example an index past the end of a truncated file.
	 * The caller gets the items and content decoded up to that point and cannot tell a partial
	 * result from a complete one.
	 */
	public structDdd Process(byte[] fileData)
	{
		structDdd result = new structDdd();
		try
		{
			ProcessDdd(fileData, result);
		}
		catch(Exception ignored)
		{}
		return result;
	}

	public final void ProcessDdd(byte[] fileData, structDdd ddd)
	{
		DddItem dddItem;
		int pos = 0;
		int fileDataSize = fileData.length;
		int[] refPos;
		// First pass: each header is read big-endian and the cursor then skips EF_Length data
		// bytes. For example, header bytes 05 01 00 00 0A at position 0 give ID 0x0501, type 0,
		// length 10, DataPos 5, and the next header at 15. A header that runs past the end makes
		// ReadInt throw.
		while (fileDataSize > pos)
		{
			refPos = new int[]{pos};
			dddItem = new DddItem();
			dddItem.ID = ReadInt(fileData, refPos, 2);
			dddItem.EF_Type = ReadInt(fileData, refPos, 1);
			dddItem.EF_Length = ReadInt(fileData, refPos, 2);
			// header: ID (2) + type (1) + length (2)
			dddItem.HeaderPos = refPos[0] - 5;
			// Start of the item's data, just after the 5 header bytes; every reader begins here.
			dddItem.DataPos = refPos[0];
			ddd.DddItems.add(dddItem);
			pos = refPos[0] + dddItem.EF_Length;
		}

		// Second pass, still in file order. The counts passed below are read from DddContent at
		// dispatch time. An item that comes before the identification item it depends on therefore
		// gets whatever count that object held beforehand.
		for (DddItem item : (ArrayList<DddItem>) ddd.DddItems)
		{
			switch (item.ID)
			{
				// Both readers get every 0x0501 item, and each returns at once unless the item
				// type matches its own (0 for the first, 2 for the G2 reader). A file with both
				// type variants therefore fills both objects.
				case 0x0501: // EF_Application_Identification
					ReadEFApplication_Identification(fileData, item.DataPos, ddd.DddContent.EF_Application_Identification, item.EF_Length, item.EF_Type);
					ReadEFApplication_Identification_G2(fileData, item.DataPos, ddd.DddContent.EF_Application_Identification_G2, item.EF_Length, item.EF_Type);
					break;
				case 0x0525: // EF_Application_Identification_G2V2
					ReadEFApplication_Identification_G2V2(fileData, item.DataPos, ddd.DddContent.EF_Application_Identification_G2V2, item.EF_Length, item.EF_Type);
					break;
				case 0x050E: // EF_Card_Download
					ReadEFCard_Download(fileData, item.DataPos, ddd.DddContent.EF_Card_Download, item.EF_Length, item.EF_Type);
					break;
				case 0x0504: // EF_Driver_Activity_Data
					// activityStructureLength only gates parsing: with integer division, (L - 4) /
					// 12 is above zero only when L is at least 16. A value of 0 from an unparsed
					// identification gives (0 - 4) / 12 = 0, so nothing is read.
					ReadDriverActivity(fileData, item.DataPos, ddd.DddContent.EF_Driver_Activity_Data, item.EF_Length, item.EF_Type, ddd.DddContent.EF_Application_Identification.EC_DriverCardApplicationIdentification.activityStructureLength);
					break;
				case 0x0505: // EF_Vehicles_Used
					ReadVehicleUsed(fileData, item.DataPos, ddd.DddContent.EF_Vehicle_Used, item.EF_Length, item.EF_Type, ddd.DddContent.EF_Application_Identification.EC_DriverCardApplicationIdentification.noOfCardVehicleRecords);
					break;
				case 0x0506: // EF_Places
					// Same type split as 0x0501: type 0 items use the 1-byte count from the first
					// identification, type 2 items use the 2-byte count from the G2
					// identification.
					ReadPlaces(fileData, item.DataPos, ddd.DddContent.EF_Places, item.EF_Length, item.EF_Type, ddd.DddContent.EF_Application_Identification.EC_DriverCardApplicationIdentification.noOfCardPlaceRecords);
					ReadPlacesG2(fileData, item.DataPos, ddd.DddContent.EF_Places_G2, item.EF_Length, item.EF_Type, ddd.DddContent.EF_Application_Identification_G2.EC_DriverCardApplicationIdentificationG2.noOfCardPlaceRecords);
					break;
				case 0x0524: // EF_GNSSAccumulatedDriving_G2
					ReadGNSSAccumulatedDrivingsG2(fileData, item.DataPos, ddd.DddContent.EF_GNSSAccumulatedDriving_G2, item.EF_Length, item.EF_Type, ddd.DddContent.EF_Application_Identification_G2.EC_DriverCardApplicationIdentificationG2.noofGNSSRecords);
					break;
				case 0x0522: // EF_Specific_Conditions
					ReadSpecificCondition(fileData, item.DataPos, ddd.DddContent.EF_Specific_Conditions, item.EF_Length, item.EF_Type);
					break;
				case 0x0520: // EF_Identification
					ReadIdentification(fileData, item.DataPos, ddd.DddContent.EF_Identification, item.EF_Length, item.EF_Type);
					break;
				case 0x0502: // EF_Events_Data
					ReadEventsData(fileData, item.DataPos, ddd.DddContent.EF_Events_Data, item.EF_Length, item.EF_Type, ddd.DddContent.EF_Application_Identification.EC_DriverCardApplicationIdentification.noOfEventsPerType);
					break;
				case 0x0503: // EF_Faults_Data
					ReadFaultsData(fileData, item.DataPos, ddd.DddContent.EF_Faults_Data, item.EF_Length, item.EF_Type, ddd.DddContent.EF_Application_Identification.EC_DriverCardApplicationIdentification.noOfFaultsPerType);
					break;
				case 0x0528: // EF_Border_Crossings
					// Border crossings and both load-related items take their counts from the
					// 0x0525 item, so that item must come before them in the file.
					ReadBorderCrossings(fileData, item.DataPos, ddd.DddContent.EF_Border_Crossings, item.EF_Length, item.EF_Type, ddd.DddContent.EF_Application_Identification_G2V2.EC_DriverCardApplicationIdentificationG2V2.noOfBorderCrossingRecords);
					break;
				case 0x0529: // EF_Load_Unload_Operations
					ReadLoadUnloadOperations(fileData, item.DataPos, ddd.DddContent.EF_Load_Unload_Operations, item.EF_Length, item.EF_Type, ddd.DddContent.EF_Application_Identification_G2V2.EC_DriverCardApplicationIdentificationG2V2.noOfLoadUnloadRecords);
					break;
				case 0x0530: // EF_Load_Type_Entries
					ReadLoadTypeEntries(fileData, item.DataPos, ddd.DddContent.EF_Load_Type_Entries, item.EF_Length, item.EF_Type, ddd.DddContent.EF_Application_Identification_G2V2.EC_DriverCardApplicationIdentificationG2V2.noOfLoadTypeEntryRecords);
					break;
				case 0x0521: // EF_Driving_Licence_Info
					ReadEFDriving_Licence_Info(fileData, item.DataPos, ddd.DddContent.EF_Driving_Licence_Info, item.EF_Length, item.EF_Type);
					break;
			}
		}
	}

	/**
	 * Decodes with the platform default charset, then String.trim strips leading and trailing
	 * characters at or below U+0020. Space or zero-byte padding in fixed-width fields is removed
	 * this way.
	 */
	public final String ReadString(byte[] buf, int[] pos, int len)
	{
		byte[] data = ReadBytes(buf, pos, len);
		String result = new String(data);
		return result.trim();
	}

	/**
	 * Arrays.copyOfRange pads with zero bytes when the range runs past the end of buf, and throws
	 * only when the start lies beyond it. A short read at the end of the buffer still advances pos
	 * by len.
	 */
	public final byte[] ReadBytes(byte[] buf, int[] pos, int len)
	{
		byte[] result = Arrays.copyOfRange(buf, pos[0], pos[0] + len);
		pos[0] += len;
		return result;
	}

	/**
	 * Big-endian: each step shifts the total left 8 bits and adds the next byte, so bytes 01 2C
	 * give 300. At most 4 bytes fit in an int, and a 4-byte value with the top bit set comes out
	 * negative. The cursor is written back once, after the loop.
	 */
	public final int ReadInt(byte[] buf, int[] pos, int len)
	{
		int result = 0;
		int i = pos[0];
		for (; len > 0; len--, i++)
		{
			result = (result << 8) + Convert.ToInt(buf[i]);
		}
		pos[0] = i;
		return result;
	}

	/**
	 * Gives two characters per byte, high nibble first, so bytes 19 85 give "1985". Masking with
	 * 0x0F after the shift drops sign bits. A nibble above 9 becomes a character after '9' in code
	 * order, not a digit.
	 */
	public final String ReadBCDString(byte[] buf, int[] pos, int len)
	{
		StringBuilder result = new StringBuilder();
		for (int z = 0; z != len; z++)
		{
			byte b = (byte) ReadInt(buf, pos, 1);
			result.append((char) (byte) (((b >> 4) & 0x0F) + '0'));
			result.append((char) (byte) ((b & 0x0F) + '0'));
		}
		return result.toString();
	}

	/**
	 * Builds digits like ReadBCDString but reads over the cyclic area. Leading zeros vanish in
	 * parsing, so bytes 01 23 give 123. A nibble above 9 makes parseInt fail and the result is 0,
	 * while the cursor has still advanced by len.
	 */
	public final int ReadBCDStringToIntCircular(byte[] buf, int[] pos, int len, int startPos, int endPos)
	{
		StringBuilder result = new StringBuilder();
		for (int z = 0; z != len; z++)
		{
			byte b = (byte) ReadIntCircular(buf, pos, 1, startPos, endPos);
			result.append((char) (byte) (((b >> 4) & 0x0F) + '0'));
			result.append((char) (byte) ((b & 0x0F) + '0'));
		}
		try
		{
			return Integer.parseInt(result.toString());
		}
		catch (Exception ignored)
		{
		}
		return 0;
	}

	/**
	 * endPos is inclusive: after the byte at endPos is read, the cursor jumps back to startPos.
	 * With an area of 10..19 and the cursor at 19, a 2-byte read takes buf[19] then buf[10] and
	 * leaves the cursor at 11.
	 */
	public final int ReadIntCircular(byte[] buf, int[] pos, int len, int startPos, int endPos)
	{
		int result = 0;
		while (len > 0)
		{
			result = (result << 8) + Convert.ToInt(buf[pos[0]++]);
			if (pos[0] > endPos)
			{
				pos[0] = startPos;
			}
			len--;
		}
		return result;
	}

	/**
	 * Reads a 24-bit big-endian value and sign-extends it by subtracting 0x1000000 above 0x7FFFFF,
	 * so FF FF FF becomes -1. The magnitude is divided by 1000; the whole part is kept and the
	 * three decimals are divided by 0.6. Raw 48305 gives 48 + 0.305 / 0.6 = 48.5083, raw -48305
	 * gives -48.5083. The raw signed value is returned.
	 */
	public final int ReadCoordinate(byte[] buf, int[] pos)
	{
		int val = ReadInt(buf, pos, 3);
		if (val > 0x7fffff) val -= 0x1000000;
		double tmp1 = Math.signum(val);
		double v = Math.abs(val);
		v = v / 1000;
		double tmp = v - Math.floor(v);
		tmp = tmp / 0.6;
		ReadCoordinateDouble = tmp1 * (Math.floor(v) + tmp);
		return val;
	}

	/**
	 * Reads 4 bytes as seconds since the epoch. A result of zero or below returns 0 and leaves
	 * ReadUnixTimestampCalendar as it was; any other accepted value gets a fresh UTC calendar.
	 */
	public final int ReadUnixTimestamp(byte[] buf, int[] pos)
	{
		int retVal = ReadInt(buf, pos, 4);
		if (retVal <= 0 || retVal == 0xffffff)
		{
			return 0;
		}
		ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// Both operands are long because seconds times 1000 overflow an int for any value above
		// about 2.1 million.
		ReadUnixTimestampCalendar.setTimeInMillis((long) retVal * (long) 1000);
		return retVal;
	}

	/**
	 * Same acceptance rules as ReadUnixTimestamp, but the 4 bytes may straddle the wrap from
	 * endPos back to startPos.
	 */
	public final int ReadUnixTimestampCircular(byte[] buf, int[] pos, int startPos, int endPos)
	{
		int retVal = ReadIntCircular(buf, pos, 4, startPos, endPos);
		if (retVal <= 0 || retVal == 0xffffff)
		{
			return 0;
		}
		ReadUnixTimestampCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		ReadUnixTimestampCalendar.setTimeInMillis((long) retVal * (long) 1000);
		return retVal;
	}

	/**
	 * Consumes 15 bytes: 1 nation byte, 1 code page byte and 13 characters. The 31-byte vehicle
	 * record and the 24-byte event and fault records include these 15 bytes.
	 */
	public final void ReadVehicleRegistrationIdentification(byte[] buf, int[] pos, VehicleRegistrationIdentification vrids)
	{
		vrids.vehicleRegistrationNation = (byte) ReadInt(buf, pos, 1);
		ReadVehicleRegistrationNumber(buf, pos, vrids.vehicleRegistrationNumber);
	}

	public final void ReadVehicleRegistrationNumber(byte[] buf, int[] pos, VehicleRegistrationNumber vrnum)
	{
		vrnum.codePage = (byte) ReadInt(buf, pos, 1);
		vrnum.vehicleRegNumber = ReadString(buf, pos, 13);
	}

	/**
	 * Handles type 0 only and reads a fixed layout of 143 bytes from the item start:
	 * 1+14+1+1+36+4+4+4+36+36+4+2.
	 */
	public final void ReadIdentification(byte[] buf, int startPos, EF_Identification ef_identification, int ef_len, int ef_type)
	{
		if (ef_type != 0)
		{
			return;
		}

		int[] pos = {startPos};
		ef_identification.EC_Identification.cardIssuingMemberState = (byte) ReadInt(buf, pos, 1);
		ef_identification.EC_Identification.CardNumber14 = ReadString(buf, pos, 14).trim();
		ef_identification.EC_Identification.cardReplacementIndex = (byte) ReadInt(buf, pos, 1);
		ef_identification.EC_Identification.cardRenewalIndex = (byte) ReadInt(buf, pos, 1);
		// The two index bytes are cast to char and appended with their raw code values. Index
		// bytes holding the characters '0' and '1' therefore make the number end in "01".
		ef_identification.EC_Identification.CardNumber = ef_identification.EC_Identification.CardNumber14 + (char) ef_identification.EC_Identification.cardReplacementIndex + (char) ef_identification.EC_Identification.cardRenewalIndex;
		ef_identification.EC_Identification.cardIssuingAuthorityName = ReadString(buf, pos, 36).trim();
		ReadUnixTimestamp(buf, pos);
		// Each accepted timestamp read creates a new calendar, so the issue, validity and expiry
		// fields do not share one object.
		ef_identification.EC_Identification.cardIssueDate = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(buf, pos);
		ef_identification.EC_Identification.cardValidityBegin = ReadUnixTimestampCalendar;
		ReadUnixTimestamp(buf, pos);
		ef_identification.EC_Identification.cardExpiryDate = ReadUnixTimestampCalendar;
		ef_identification.EC_Identification.holderSureName = CARD.TOSTRING(ReadBytes(buf, pos, 36), 0, 35).trim();
		ef_identification.EC_Identification.holderFirstName = CARD.TOSTRING(ReadBytes(buf, pos, 36), 0, 35).trim();
		// The 4 BCD bytes become 8 digit characters, which are passed to ToolCalendar.ParseBcdDate
		// together with a UTC calendar.
		ef_identification.EC_Identification.cardHolderBirthDate = ToolCalendar.ParseBcdDate(ReadBCDString(buf, pos, 4),
				ToolCalendar.getCalendarUtc());
		ef_identification.EC_Identification.cardHolderPreferredLanguage = ReadString(buf, pos, 2).trim();
	}

	/**
	 * Handles type 0 only; the item's first 4 data bytes are the timestamp stored as
	 * LastCarDownload.
	 */
	public final void ReadEFCard_Download(byte[] buf, int startPos, EF_Card_Download ef_card_download, int ef_len, int ef_type)
	{
		if (ef_type != 0)
		{
			return;
		}
		int[] pos = {startPos};
		ReadUnixTimestamp(buf, pos);
		ef_card_download.LastCarDownload = ReadUnixTimestampCalendar;
	}

	/**
	 * Type 0 only; reads a fixed 53-byte layout of 36, 1 and 16 bytes.
	 */
	public final void ReadEFDriving_Licence_Info(byte[] buf, int startPos, EF_Driving_Licence_Info ef_driving_licence_info, int ef_len, int ef_type)
	{
		if (ef_type != 0)
		{
			return;
		}
		int[] pos = {startPos};
		ef_driving_licence_info.EC_Driving_Licence_Info.drivingLicenseIssuingAuthority = ReadString(buf, pos, 36).trim();
		ef_driving_licence_info.EC_Driving_Licence_Info.drivingLicenseIssuingNation = (byte) ReadInt(buf, pos, 1);
		ef_driving_licence_info.EC_Driving_Licence_Info.drivingLicenseNumber = ReadString(buf, pos, 16).trim();
	}

	/**
	 * Reads a ring of fixed-size records preceded by a 2-byte index of the newest record. Reading
	 * starts one slot after the newest, so records come out oldest first and the newest last. Only
	 * records that pass the odometer and coordinate checks are kept.
	 */
	public final void ReadBorderCrossings(byte[] buf, int startPos, EF_Border_Crossings ef_border_crossings, int ef_len, int ef_type, int noOfBorderCrossingRecords)
	{
		if (ef_type != 2)
		{
			return;
		}
		int[] pos = new int[1];
		ef_border_crossings.FilePosBeginData = startPos;
		ef_border_crossings.CardBorderCrossings = new CardBorderCrossings();
		// 17 bytes per record, matching the reads below: 1+1+4+1+3+3+1+3.
		int len1 = 1 + 4 + 9 + 3;
		ArrayList<CardBorderCrossingRecord> values = new ArrayList<>();
		if (noOfBorderCrossingRecords > 0)
		{
			pos[0] = startPos;
			int ptrNR;
			int ptr;
			ef_border_crossings.CardBorderCrossings.borderCrossingPointerNewestRecord = (short) ReadInt(buf, pos, 2);
			ptrNR = pos[0];
			startPos = ptrNR;
			// An index equal to the count starts at slot 0. Otherwise reading starts after the
			// newest slot: with 4 records and index 1, slots are read in the order 2, 3, 0, 1.
			if (ef_border_crossings.CardBorderCrossings.borderCrossingPointerNewestRecord == noOfBorderCrossingRecords)
			{
				ptr = 0;
			}
			else
			{
				ptr = ef_border_crossings.CardBorderCrossings.borderCrossingPointerNewestRecord + 1;
			}
			for (int z = 0; z != noOfBorderCrossingRecords; z++)
			{
				CardBorderCrossingRecord cardBorderCrossingRecord = new CardBorderCrossingRecord();
				if (ptr == noOfBorderCrossingRecords)
				{
					ptr = 0;
				}
				// Each slot's position is computed from the ring start, so a slot's reads never
				// run into the next slot even if they stop early.
				pos[0] = ptrNR + ptr * len1;
				cardBorderCrossingRecord.countryLeft = (byte) ReadInt(buf, pos, 1);
				cardBorderCrossingRecord.countryEntered = (byte) ReadInt(buf, pos, 1);
				ReadUnixTimestamp(buf, pos);
				cardBorderCrossingRecord.gnssTimeStamp = ReadUnixTimestampCalendar;
				cardBorderCrossingRecord.gnssAccuracy = (byte) ReadInt(buf, pos, 1);
				ReadCoordinate(buf, pos);
				cardBorderCrossingRecord.geoCoordinatesLatitude = ReadCoordinateDouble;
				ReadCoordinate(buf, pos);
				cardBorderCrossingRecord.geoCoordinatesLongitude = ReadCoordinateDouble;
				cardBorderCrossingRecord.gnssAuthenticationStatus = (byte) ReadInt(buf, pos, 1);
				cardBorderCrossingRecord.vehicleOdometerValue = ReadInt(buf, pos, 3);
				// Keeps a record only if its odometer is above zero and both coordinates are
				// non-zero and within ±90 and ±180 degrees, which drops empty slots.
				if (cardBorderCrossingRecord.vehicleOdometerValue > 0)
				{
					if (((cardBorderCrossingRecord.geoCoordinatesLatitude >= -90) && (cardBorderCrossingRecord.geoCoordinatesLatitude <= 90) &&
							(cardBorderCrossingRecord.geoCoordinatesLongitude >= -180) && (cardBorderCrossingRecord.geoCoordinatesLongitude <= 180)) &&
							((cardBorderCrossingRecord.geoCoordinatesLatitude != 0) && (cardBorderCrossingRecord.geoCoordinatesLongitude != 0)))
					{
						values.add(cardBorderCrossingRecord);
					}
				}
				ptr++;
			}
			ef_border_crossings.CardBorderCrossings.cardBorderCrossingRecords = new CardBorderCrossingRecord[values.size()];
			values.toArray(ef_border_crossings.CardBorderCrossings.cardBorderCrossingRecords);
		}
		// When the count is above zero, startPos has moved past the 2-byte index, so the end
		// position is counted from there. Otherwise it is counted from the data start.
		ef_border_crossings.FilePosEndData = startPos + ef_len;
	}

	/**
	 * Same ring reading and filter as ReadBorderCrossings, over 20-byte records.
	 */
	public final void ReadLoadUnloadOperations(byte[] buf, int startPos, EF_Load_Unload_Operations ef_load_unload_operations, int ef_len, int ef_type, int noOfLoadUnloadRecords)
	{
		if (ef_type != 2)
		{
			return;
		}
		int[] pos = new int[1];
		ef_load_unload_operations.FilePosBeginData = startPos;
		ef_load_unload_operations.CardLoadUnloadOperations = new CardLoadUnloadOperations();
		ArrayList<CardLoadUnloadRecord> values = new ArrayList<>();
		if (noOfLoadUnloadRecords > 0)
		{
			pos[0] = startPos;
			int ptrNR;
			int ptr;
			// 20 bytes per record: 4+1+4+1+3+3+1+3, matching the reads below.
			int len1 = 4 + 1 + 4 + 8 + 3;
			ef_load_unload_operations.CardLoadUnloadOperations.loadUnloadPointerNewestRecord = (short) ReadInt(buf, pos, 2);
			ptrNR = pos[0];
			startPos = ptrNR;
			if (ef_load_unload_operations.CardLoadUnloadOperations.loadUnloadPointerNewestRecord == noOfLoadUnloadRecords)
			{
				ptr = 0;
			}
			else
			{
				ptr = ef_load_unload_operations.CardLoadUnloadOperations.loadUnloadPointerNewestRecord + 1;
			}
			for (int z = 0; z != noOfLoadUnloadRecords; z++)
			{
				CardLoadUnloadRecord rec = new CardLoadUnloadRecord();
				if (ptr == noOfLoadUnloadRecords)
				{
					ptr = 0;
				}
				pos[0] = ptrNR + ptr * len1;
				ReadUnixTimestamp(buf, pos);
				rec.timeStamp = ReadUnixTimestampCalendar;
				rec.operationType = (byte) ReadInt(buf, pos, 1);
				ReadUnixTimestamp(buf, pos);
				rec.gnssTimeStamp = ReadUnixTimestampCalendar;
				rec.gnssAccuracy = (byte) ReadInt(buf, pos, 1);
				ReadCoordinate(buf, pos);
				rec.geoCoordinatesLatitude = ReadCoordinateDouble;
				ReadCoordinate(buf, pos);
				rec.geoCoordinatesLongitude = ReadCoordinateDouble;
				rec.gnssAuthenticationStatus = (byte) ReadInt(buf, pos, 1);
				rec.vehicleOdometerValue = ReadInt(buf, pos, 3);
				if (rec.vehicleOdometerValue > 0)
				{
					if (((rec.geoCoordinatesLatitude >= -90) && (rec.geoCoordinatesLatitude <= 90) &&
							(rec.geoCoordinatesLongitude >= -180) && (rec.geoCoordinatesLongitude <= 180)) &&
							((rec.geoCoordinatesLatitude != 0) && (rec.geoCoordinatesLongitude != 0)))
					{
						values.add(rec);
					}
				}
				ptr++;
			}
			ef_load_unload_operations.CardLoadUnloadOperations.cardloadUnloadRecords = new CardLoadUnloadRecord[values.size()];
			values.toArray(ef_load_unload_operations.CardLoadUnloadOperations.cardloadUnloadRecords);
		}
		ef_load_unload_operations.FilePosEndData = startPos + ef_len;
	}

	/**
	 * Same ring reading over 5-byte records (4-byte timestamp, 1-byte load type).
	 */
	public final void ReadLoadTypeEntries(byte[] buf, int startPos, EF_Load_Type_Entries ef_load_type_entries, int ef_len, int ef_type, int noOfLoadTypeEntryRecords)
	{
		if (ef_type != 2)
		{
			return;
		}
		int[] pos = new int[1];
		ef_load_type_entries.FilePosBeginData = startPos;
		ef_load_type_entries.CardLoadTypeEntries = new CardLoadTypeEntries();
		int len1 = 4 + 1;
		ArrayList<CardLoadTypeEntryRecord> values = new ArrayList<>();
		if (noOfLoadTypeEntryRecords > 0)
		{
			pos[0] = startPos;
			int ptrNR;
			int ptr;
			ef_load_type_entries.CardLoadTypeEntries.loadtypeEntryPointerNewestRecord = (short) ReadInt(buf, pos, 2);
			ptrNR = pos[0];
			startPos = ptrNR;
			if (ef_load_type_entries.CardLoadTypeEntries.loadtypeEntryPointerNewestRecord == noOfLoadTypeEntryRecords)
			{
				ptr = 0;
			}
			else
			{
				ptr = ef_load_type_entries.CardLoadTypeEntries.loadtypeEntryPointerNewestRecord + 1;
			}
			for (int z = 0; z != noOfLoadTypeEntryRecords; z++)
			{
				CardLoadTypeEntryRecord rec = new CardLoadTypeEntryRecord();
				if (ptr == noOfLoadTypeEntryRecords)
				{
					ptr = 0;
				}
				pos[0] = ptrNR + ptr * len1;
				ReadUnixTimestamp(buf, pos);
				rec.timestamp = ReadUnixTimestampCalendar;
				rec.loadTypeEntered = (byte) ReadInt(buf, pos, 1);
				// Unlike the other ring readers, every slot is added without any check on its
				// content.
				values.add(rec);

				ptr++;
			}
			ef_load_type_entries.CardLoadTypeEntries.cardLoadTypeEntrtyRecords = new CardLoadTypeEntryRecord[values.size()];
			values.toArray(ef_load_type_entries.CardLoadTypeEntries.cardLoadTypeEntrtyRecords);
		}
		ef_load_type_entries.FilePosEndData = startPos + ef_len;
	}

	/**
	 * Returns the raw timestamp, not the calendar, so the caller can use a result of 0 to tell an
	 * empty record.
	 */
	public final int ReadVuSpecificConditionData(byte[] buf, int[] pos, EC_SpecificConditionRecord ecSpecificConditionRecord)
	{
		int ts = ReadUnixTimestamp(buf, pos);
		ecSpecificConditionRecord.EntryTime = ReadUnixTimestampCalendar;
		ecSpecificConditionRecord.SpecificConditionType = (byte) ReadInt(buf, pos, 1);
		return ts;
	}

	/**
	 * Records here are read one after another with no newest-record index and no ring order.
	 */
	public final void ReadSpecificCondition(byte[] buf, int startPos, EF_Specific_Conditions ef_specific_conditions, int ef_len, int ef_type)
	{
		if (ef_type != 0)
		{
			return;
		}
		int[] pos = new int[1];
		// Each record is 5 bytes, so an ef_len of 280 gives 56 records; any bytes left over after
		// the last whole record are ignored.
		int pdx = ef_len / 5;
		ArrayList<EC_SpecificConditionRecord> values = new ArrayList<>();
		for (int z = 0; z != pdx; z++)
		{
			EC_SpecificConditionRecord ecSpecificConditionRecord = new EC_SpecificConditionRecord();
			pos[0] = startPos;
			// Records whose timestamp reads as 0 are skipped, but the cursor still moves on by 5
			// bytes.
			if (ReadVuSpecificConditionData(buf, pos, ecSpecificConditionRecord) > 0)
			{
				values.add(ecSpecificConditionRecord);
			}
			startPos = pos[0];
		}
		ef_specific_conditions.ECSpecificConditionRecords = new EC_SpecificConditionRecord[values.size()];
		values.toArray(ef_specific_conditions.ECSpecificConditionRecords);
	}

	/**
	 * Type 0 only; 10 bytes: 1, 2 BCD, 1, 1, 2, 2, 1. The count fields set here limit the later
	 * event, fault, activity, vehicle and place readers.
	 */
	public final void ReadEFApplication_Identification(byte[] buf, int startPos, EF_Application_Identification ef_application_identification, int ef_len, int ef_type)
	{
		if (ef_type != 0)
		{
			return;
		}
		int[] pos = {startPos};
		ef_application_identification.EC_DriverCardApplicationIdentification.typeOfTachographCardId = (byte) ReadInt(buf, pos, 1);
		ef_application_identification.EC_DriverCardApplicationIdentification.CardStructureVersion = ReadBCDString(buf, pos, 2);
		ef_application_identification.EC_DriverCardApplicationIdentification.noOfEventsPerType = (byte) ReadInt(buf, pos, 1);
		ef_application_identification.EC_DriverCardApplicationIdentification.noOfFaultsPerType = (byte) ReadInt(buf, pos, 1);
		ef_application_identification.EC_DriverCardApplicationIdentification.activityStructureLength = (short) ReadInt(buf, pos, 2);
		ef_application_identification.EC_DriverCardApplicationIdentification.noOfCardVehicleRecords = (short) ReadInt(buf, pos, 2);
		ef_application_identification.EC_DriverCardApplicationIdentification.noOfCardPlaceRecords = (byte) ReadInt(buf, pos, 1);
	}

	/**
	 * Type 2 only; same leading fields as the type 0 reader, but the place count is 2 bytes and
	 * three more 2-byte counts follow, 17 bytes in all.
	 */
	public final void ReadEFApplication_Identification_G2(byte[] buf, int startPos, EF_Application_Identification_G2 ef_application_identification_G2, int ef_len, int ef_type)
	{
		if (ef_type != 2)
		{
			return;
		}
		int[] pos = {startPos};
		ef_application_identification_G2.EC_DriverCardApplicationIdentificationG2.typeOfTachographCardId = (byte) ReadInt(buf, pos, 1);
		ef_application_identification_G2.EC_DriverCardApplicationIdentificationG2.CardStructureVersion = ReadBCDString(buf, pos, 2);
		ef_application_identification_G2.EC_DriverCardApplicationIdentificationG2.noOfEventsPerType = (byte) ReadInt(buf, pos, 1);
		ef_application_identification_G2.EC_DriverCardApplicationIdentificationG2.noOfFaultsPerType = (byte) ReadInt(buf, pos, 1);
		ef_application_identification_G2.EC_DriverCardApplicationIdentificationG2.activityStructureLength = (short) ReadInt(buf, pos, 2);
		ef_application_identification_G2.EC_DriverCardApplicationIdentificationG2.noOfCardVehicleRecords = (short) ReadInt(buf, pos, 2);
		ef_application_identification_G2.EC_DriverCardApplicationIdentificationG2.noOfCardPlaceRecords = (short) ReadInt(buf, pos, 2);
		ef_application_identification_G2.EC_DriverCardApplicationIdentificationG2.noofGNSSRecords = (short) ReadInt(buf, pos, 2);
		ef_application_identification_G2.EC_DriverCardApplicationIdentificationG2.noofSpecificConditionRecords = (short) ReadInt(buf, pos, 2);
		ef_application_identification_G2.EC_DriverCardApplicationIdentificationG2.noofCardVehicleUnitRecords = (short) ReadInt(buf, pos, 2);
	}

	/**
	 * Type 2 only; five consecutive 2-byte big-endian fields, 10 bytes in all.
	 */
	public final void ReadEFApplication_Identification_G2V2(byte[] buf, int startPos, EF_Application_Identification_G2V2 ef_application_identification_G2V2, int ef_len, int ef_type)
	{
		if (ef_type != 2)
		{
			return;
		}
		int[] pos = {startPos};
		ef_application_identification_G2V2.EC_DriverCardApplicationIdentificationG2V2.lengthOfFollowingData = (short) ReadInt(buf, pos, 2);
		ef_application_identification_G2V2.EC_DriverCardApplicationIdentificationG2V2.noOfBorderCrossingRecords = (short) ReadInt(buf, pos, 2);
		ef_application_identification_G2V2.EC_DriverCardApplicationIdentificationG2V2.noOfLoadUnloadRecords = (short) ReadInt(buf, pos, 2);
		ef_application_identification_G2V2.EC_DriverCardApplicationIdentificationG2V2.noOfLoadTypeEntryRecords = (short) ReadInt(buf, pos, 2);
		ef_application_identification_G2V2.EC_DriverCardApplicationIdentificationG2V2.VuConfigurationLengthRange = (short) ReadInt(buf, pos, 2);
	}

	/**
	 * Walks a chain of variable-length daily records stored in a cyclic area that starts after two
	 * 2-byte pointers and ends at the last data byte. Reading begins at the oldest record and
	 * follows each record's length field to the next one. It stops after the newest record, at an
	 * inconsistent link, at a length below 12, or once a full area's worth of bytes has been read.
	 */
	public final void ReadDriverActivity(byte[] buf, int startPos, EF_Driver_Activity_Data ef_driver_activity_data, int ef_len, int ef_type, int activityStructureLength)
	{
		EC_CardDriverActivity ecCardDriverActivity;
		EC_CardActivityDailyRecord ecCardActivityDailyRecord;
		EC_ActivityChangeInfo ecActivityChangeInfo;
		ArrayList<EC_CardActivityDailyRecord> values = new ArrayList<>();
		ArrayList<EC_ActivityChangeInfo> vals = new ArrayList<>();
		boolean cont;
		int[] pos;
		int pdx;

		if (ef_type != 0)
		{
			return;
		}

		ef_driver_activity_data.FilePosBeginData = startPos;
		// Inclusive end: the data covers startPos through startPos + ef_len - 1.
		ef_driver_activity_data.FilePosEndData = startPos + ef_len - 1;
		int activityStartPos = startPos;
		int startPos2 = startPos;
		int endPos = startPos + ef_len - 1;

		int len1 = 4;
		int len2 = 12;
		// Used only as a gate below; an activityStructureLength of 13780 gives (13780 - 4) / 12 =
		// 1148.
		int cbNumber = (activityStructureLength - len1) / len2;

		ecCardDriverActivity = new EC_CardDriverActivity();
		ef_driver_activity_data.EC_CardDriverActivity = ecCardDriverActivity;

		int[] refPos = {startPos2};
		ecCardDriverActivity.activityPointerOldestDayRecord = (short) ReadInt(buf, refPos, 2);
		// Both pointers are offsets into the activity area. If either exceeds ef_len, the method
		// returns with EC_CardDriverActivity set but its daily record array never assigned.
		if (ecCardDriverActivity.activityPointerOldestDayRecord > ef_len)
		{
			return;
		}
		ecCardDriverActivity.activityPointerNewestRecord = (short) ReadInt(buf, refPos, 2);
		if (ecCardDriverActivity.activityPointerNewestRecord > ef_len)
		{
			return;
		}
		startPos2 = refPos[0];

		activityStartPos = activityStartPos + len1;
		// Turns the offsets into absolute positions: the area starts after the 4 pointer bytes, so
		// an oldest offset of 100 points at startPos + 104.
		startPos2 = startPos2 + ecCardDriverActivity.activityPointerOldestDayRecord;
		int ptr = refPos[0] + ecCardDriverActivity.activityPointerNewestRecord;
		if (cbNumber > 0)
		{
			int minutes;
			cont = true;
			long nextRecordLength = -1;
			// Equals ef_len - 4; bytesRead is compared with it so that a chain that never reaches
			// ptr cannot loop around the ring forever.
			long activityAreaSize = (long) endPos - activityStartPos + 1;
			long bytesRead = 0;
			while (cont)
			{
				if (bytesRead >= activityAreaSize)
				{
					break;
				}
				ecCardActivityDailyRecord = new EC_CardActivityDailyRecord();
				// The flag is cleared before the record is read, so the record at the newest
				// pointer is still parsed and the loop ends after it.
				if (startPos2 == ptr)
				{
					cont = false;
				}
				pos = new int[]{startPos2};
				long actualRecordLenghth = ecCardActivityDailyRecord.activityPreviousRecordLength = (short) ReadIntCircular(buf, pos, 2, activityStartPos, endPos);
				// Each record's previous-length field must equal the length of the record just
				// read. The first record skips this check because nextRecordLength starts at -1.
				if ((nextRecordLength >= 0) && (nextRecordLength != actualRecordLenghth))
				{
					break;
				}
				// The fixed part of a daily record is 12 bytes: 2 previous length, 2 length, 4
				// date, 2 BCD presence counter and 2 distance.
				int minRecordLenevent = 12;
				ecCardActivityDailyRecord.activityRecordLength = (short) (nextRecordLength = (short) (ReadIntCircular(buf, pos, 2, activityStartPos, endPos)));
				if (nextRecordLength < minRecordLenevent)
				{
					break;
				}
				ReadUnixTimestampCircular(buf, pos, activityStartPos, endPos);
				// The record gets its own copy of the date, and BaseDate is that date truncated to
				// midnight UTC.
				ecCardActivityDailyRecord.activityRecordDate = (Calendar) ReadUnixTimestampCalendar.clone();
				ecCardActivityDailyRecord.BaseDate = ClearHourMinSec(ecCardActivityDailyRecord.activityRecordDate);
				ecCardActivityDailyRecord.activityDailyPresenceCounter = (short) ReadBCDStringToIntCircular(buf, pos, 2, activityStartPos, endPos);
				ecCardActivityDailyRecord.activityDayDistance = (short) ReadIntCircular(buf, pos, 2, activityStartPos, endPos);
				if (ecCardActivityDailyRecord.activityRecordLength == 0)
				{
					pdx = 0;
				}
				else
				{
					// Each change entry is 2 bytes, so a record length of 40 gives (40 - 12) / 2 =
					// 14 entries.
					pdx = (ecCardActivityDailyRecord.activityRecordLength - minRecordLenevent) / 2;
				}
				for (int z = 0; z != pdx; z++)
				{
					ecActivityChangeInfo = new EC_ActivityChangeInfo();
					// Bit layout of the 16-bit value: t is bits 0-10, a is bits 11-12, p is bit
					// 13, c is bit 14 and s is bit 15. For 0x0A3C, t = 0x23C = 572 and a = 1, with
					// the other three bits 0.
					ecActivityChangeInfo.Value = ReadIntCircular(buf, pos, 2, activityStartPos, endPos);
					ecActivityChangeInfo.t = (short) (ecActivityChangeInfo.Value & 0x07ff);
					ecActivityChangeInfo.a = (byte) ((ecActivityChangeInfo.Value >> 11) & 0x03);
					ecActivityChangeInfo.p = (byte) ((ecActivityChangeInfo.Value >> 13) & 0x01);
					ecActivityChangeInfo.c = (byte) ((ecActivityChangeInfo.Value >> 14) & 0x01);
					ecActivityChangeInfo.s = (byte) ((ecActivityChangeInfo.Value >> 15) & 0x01);
					minutes = (ecActivityChangeInfo.t * 60);
					// t * 60 converts t to seconds, so t = 572 gives BaseDate plus 34320 seconds,
					// which is 9:32 UTC that day.
					ecActivityChangeInfo.CalculatedTime = AddSec(ecCardActivityDailyRecord.BaseDate, minutes);
					vals.add(ecActivityChangeInfo);
				}
				if (vals.size() > 0)
				{
					ecCardActivityDailyRecord.ECActivityChangeInfos = new EC_ActivityChangeInfo[vals.size()];
					for (int z = 0; z < vals.size(); z++)
					{
						ecActivityChangeInfo = vals.get(z);
						ecCardActivityDailyRecord.ECActivityChangeInfos[z] = ecActivityChangeInfo;
					}
				}
				values.add(ecCardActivityDailyRecord);
				// The list is reused for every day, so it is cleared once its entries have been
				// copied into the record's array.
				vals.clear();
				bytesRead += nextRecordLength;
				// The next record starts where this one's reads ended; the circular reads have
				// already wrapped the cursor if needed.
				startPos2 = pos[0];
			}

			ef_driver_activity_data.EC_CardDriverActivity.EC_CardActivityDailyRecords = new EC_CardActivityDailyRecord[values.size()];
			values.toArray(ef_driver_activity_data.EC_CardDriverActivity.EC_CardActivityDailyRecords);
		}
	}

	/**
	 * Same ring reading as ReadBorderCrossings over 31-byte vehicle records, for type 0 items.
	 */
	public final void ReadVehicleUsed(byte[] buf, int startPos, EF_Vehicle_Used ef_vehicle_used, int ef_len, int ef_type, int noOfCardVehicleRecords)
	{
		if (ef_type != 0)
		{
			return;
		}

		int[] pos = new int[1];
		ef_vehicle_used.FilePosBeginData = startPos;
		ef_vehicle_used.CardVehiclesUsed = new CardVehiclesUsed();
		// 3+3 odometer, 4+4 first and last use, 15 registration, 2 block counter.
		int ecSize = 2 * 3 + 4 + 4 + 15 + 2;
		ArrayList<CardVehicleRecord> values = new ArrayList<>();
		if (noOfCardVehicleRecords > 0)
		{
			int ptrNR;
			pos[0] = startPos;
			ef_vehicle_used.CardVehiclesUsed.vehiclePointerNewestRecord = (short) ReadInt(buf, pos, 2);
			int ptr;
			ptrNR = pos[0];
			startPos = ptrNR;
			if (ef_vehicle_used.CardVehiclesUsed.vehiclePointerNewestRecord == noOfCardVehicleRecords)
			{
				ptr = 0;
			}
			else
			{
				ptr = ef_vehicle_used.CardVehiclesUsed.vehiclePointerNewestRecord + 1;
			}
			for (int z = 0; z != noOfCardVehicleRecords; z++)
			{
				CardVehicleRecord rec = new CardVehicleRecord();
				if (ptr == noOfCardVehicleRecords)
				{
					ptr = 0;
				}
				pos[0] = ptrNR + ptr * ecSize;
				rec.vehicleOdometerBegin = ReadInt(buf, pos, 3);
				rec.vehicleOdometerEnd = ReadInt(buf, pos, 3);
				ReadUnixTimestamp(buf, pos);
				rec.vehicleFirstUse = ReadUnixTimestampCalendar;
				ReadUnixTimestamp(buf, pos);
				rec.vehicleLastUse = ReadUnixTimestampCalendar;
				ReadVehicleRegistrationIdentification(buf, pos, rec.vehicleRegistration);
				rec.vuDataBlockCounter = ReadInt(buf, pos, 2);
				// Only the end odometer is checked; slots where it is zero are treated as empty
				// and dropped.
				if (rec.vehicleOdometerEnd > 0)
				{
					values.add(rec);
				}
				ptr++;
			}
			ef_vehicle_used.CardVehiclesUsed.CardVehicleRecords = new CardVehicleRecord[values.size()];
			values.toArray(ef_vehicle_used.CardVehiclesUsed.CardVehicleRecords);
		}
		ef_vehicle_used.FilePosEndData = startPos + ef_len;
	}

	/**
	 * Type 0 ring of 10-byte place records; unlike the G2 reader, its newest-record index is a
	 * single byte.
	 */
	public final void ReadPlaces(byte[] buf, int startPos, EF_Places ef_places, int ef_len, int ef_type, int noOfCardPlaceRecords)
	{
		if (ef_type != 0)
		{
			return;
		}
		int[] pos = new int[1];
		ef_places.FilePosBeginData = startPos;
		ef_places.CardPlaceDailyWorkPeriod = new CardPlaceDailyWorkPeriod();
		int ecSize = 4 + 1 + 1 + 1 + 3;
		ArrayList<CardPlaceRecord> values = new ArrayList<>();
		if (noOfCardPlaceRecords > 0)
		{
			int ptrNR;
			pos[0] = startPos;
			ef_places.CardPlaceDailyWorkPeriod.placePointerNewestRecord = (byte) ReadInt(buf, pos, 1);
			int ptr;
			ptrNR = pos[0];
			startPos = ptrNR;
			if (ef_places.CardPlaceDailyWorkPeriod.placePointerNewestRecord == noOfCardPlaceRecords)
			{
				ptr = 0;
			}
			else
			{
				ptr = ef_places.CardPlaceDailyWorkPeriod.placePointerNewestRecord + 1;
			}
			for (int z = 0; z != noOfCardPlaceRecords; z++)
			{
				CardPlaceRecord rec = new CardPlaceRecord();
				if (ptr == noOfCardPlaceRecords)
				{
					ptr = 0;
				}
				pos[0] = ptrNR + ptr * ecSize;
				ReadUnixTimestamp(buf, pos);
				rec.EntryTime = ReadUnixTimestampCalendar;
				rec.entryTypeDailyWorkPeriod = (byte) ReadInt(buf, pos, 1);
				rec.dailyWorkPeriodCountry = (byte) ReadInt(buf, pos, 1);
				rec.dailyWorkPeriodRegion = (byte) ReadInt(buf, pos, 1);
				rec.vehicleOdometerValue = ReadInt(buf, pos, 3);
				// Records with an odometer of zero are dropped; there is no coordinate check in
				// this reader.
				if (rec.vehicleOdometerValue > 0)
				{
					values.add(rec);
				}
				ptr++;
			}
			ef_places.CardPlaceDailyWorkPeriod.PlaceRecords = new CardPlaceRecord[values.size()];
			values.toArray(ef_places.CardPlaceDailyWorkPeriod.PlaceRecords);
		}
		ef_places.FilePosEndData = startPos + ef_len;
	}

	/**
	 * Type 2 ring with a 2-byte index. Each 21-byte record adds a GNSS timestamp, an accuracy byte
	 * and two coordinates to the 10-byte place layout.
	 */
	public final void ReadPlacesG2(byte[] buf, int startPos, EF_Places_G2 ef_places_g2, int ef_len, int ef_type, int noOfCardPlaceRecords_G2)
	{
		if (ef_type != 2)
		{
			return;
		}

		int[] pos = new int[1];
		ef_places_g2.FilePosBeginData = startPos;
		ef_places_g2.CardPlaceDailyWorkPeriodG2 = new CardPlaceDailyWorkPeriod_G2();
		int ecSize = 4 + 1 + 1 + 1 + 3 + 4 + 1 + 6;
		ArrayList<CardPlaceRecord_G2> values = new ArrayList<>();
		if (noOfCardPlaceRecords_G2 > 0)
		{
			int ptrNR;
			pos[0] = startPos;
			ef_places_g2.CardPlaceDailyWorkPeriodG2.placePointerNewestRecordG2 = (short) ReadInt(buf, pos, 2);
			int ptr;
			ptrNR = pos[0];
			startPos = ptrNR;
			if (ef_places_g2.CardPlaceDailyWorkPeriodG2.placePointerNewestRecordG2 == noOfCardPlaceRecords_G2)
			{
				ptr = 0;
			}
			else
			{
				ptr = ef_places_g2.CardPlaceDailyWorkPeriodG2.placePointerNewestRecordG2 + 1;
			}
			for (int z = 0; z != noOfCardPlaceRecords_G2; z++)
			{
				CardPlaceRecord_G2 rec = new CardPlaceRecord_G2();
				if (ptr == noOfCardPlaceRecords_G2)
				{
					ptr = 0;
				}
				pos[0] = ptrNR + ptr * ecSize;
				ReadUnixTimestamp(buf, pos);
				rec.EntryTime = ReadUnixTimestampCalendar;
				rec.entryTypeDailyWorkPeriod = (byte) ReadInt(buf, pos, 1);
				rec.dailyWorkPeriodCountry = (byte) ReadInt(buf, pos, 1);
				rec.dailyWorkPeriodRegion = (byte) ReadInt(buf, pos, 1);
				rec.vehicleOdometerValue = ReadInt(buf, pos, 3);
				ReadUnixTimestamp(buf, pos);
				rec.gnssTimeStamp = ReadUnixTimestampCalendar;
				rec.gnssAccuracy = (byte) ReadInt(buf, pos, 1);
				ReadCoordinate(buf, pos);
				rec.geoCoordinatesLatitude = ReadCoordinateDouble;
				ReadCoordinate(buf, pos);
				rec.geoCoordinatesLongitude = ReadCoordinateDouble;
				if (rec.vehicleOdometerValue > 0)
				{
					if (((rec.geoCoordinatesLatitude >= -90) && (rec.geoCoordinatesLatitude <= 90) &&
							(rec.geoCoordinatesLongitude >= -180) && (rec.geoCoordinatesLongitude <= 180)) &&
							((rec.geoCoordinatesLatitude != 0) && (rec.geoCoordinatesLongitude != 0)))
					{
						values.add(rec);
					}
				}
				ptr++;
			}
			ef_places_g2.CardPlaceDailyWorkPeriodG2.PlaceRecordsG2 = new CardPlaceRecord_G2[values.size()];
			values.toArray(ef_places_g2.CardPlaceDailyWorkPeriodG2.PlaceRecordsG2);
		}
		ef_places_g2.FilePosEndData = startPos + ef_len;
	}

	/**
	 * Type 2 ring of 18-byte records: two timestamps, an accuracy byte, two coordinates and an
	 * odometer. Records are filtered the same way as border crossings.
	 */
	public final void ReadGNSSAccumulatedDrivingsG2(byte[] buf, int startPos, EF_GNSSAccumulatedDriving_G2 ef_gnssaccumulated_driving, int ef_len, int ef_type, int noofGNSSRecords)
	{
		if (ef_type != 2)
		{
			return;
		}
		int[] pos = new int[1];
		ef_gnssaccumulated_driving.FilePosBeginData = startPos;
		ef_gnssaccumulated_driving.CardGNSSAccumulatedDriving = new CardGNSSAccumulatedDriving_G2();
		int ecSize = 4 + 4 + 1 + 9;
		ArrayList<CardGNSSAccumulatedDrivingRecord_G2> values = new ArrayList<>();
		if (noofGNSSRecords > 0)
		{
			int ptrNR;
			pos[0] = startPos;
			ef_gnssaccumulated_driving.CardGNSSAccumulatedDriving.gnssADPointerNewestRecord = (short) ReadInt(buf, pos, 2);
			int ptr;
			ptrNR = pos[0];
			startPos = ptrNR;
			if (ef_gnssaccumulated_driving.CardGNSSAccumulatedDriving.gnssADPointerNewestRecord == noofGNSSRecords)
			{
				ptr = 0;
			}
			else
			{
				ptr = ef_gnssaccumulated_driving.CardGNSSAccumulatedDriving.gnssADPointerNewestRecord + 1;
			}
			for (int z = 0; z != noofGNSSRecords; z++)
			{
				CardGNSSAccumulatedDrivingRecord_G2 rec = new CardGNSSAccumulatedDrivingRecord_G2();
				if (ptr == noofGNSSRecords)
				{
					ptr = 0;
				}
				pos[0] = ptrNR + ptr * ecSize;
				ReadUnixTimestamp(buf, pos);
				rec.timestamp = ReadUnixTimestampCalendar;
				ReadUnixTimestamp(buf, pos);
				rec.gnssTimeStamp = ReadUnixTimestampCalendar;
				rec.gnssAccuracy = (byte) ReadInt(buf, pos, 1);
				ReadCoordinate(buf, pos);
				rec.geoCoordinatesLatitude = ReadCoordinateDouble;
				ReadCoordinate(buf, pos);
				rec.geoCoordinatesLongitude = ReadCoordinateDouble;
				rec.vehicleOdometerValue = ReadInt(buf, pos, 3);
				if (rec.vehicleOdometerValue > 0)
				{
					if (((rec.geoCoordinatesLatitude >= -90) && (rec.geoCoordinatesLatitude <= 90) &&
							(rec.geoCoordinatesLongitude >= -180) && (rec.geoCoordinatesLongitude <= 180)) &&
							((rec.geoCoordinatesLatitude != 0) && (rec.geoCoordinatesLongitude != 0)))
					{
						values.add(rec);
					}
				}
				ptr++;
			}
			ef_gnssaccumulated_driving.CardGNSSAccumulatedDriving.CardGNSSAccumulatedDrivingRecords = new CardGNSSAccumulatedDrivingRecord_G2[values.size()];
			values.toArray(ef_gnssaccumulated_driving.CardGNSSAccumulatedDriving.CardGNSSAccumulatedDrivingRecords);
		}
		ef_gnssaccumulated_driving.FilePosEndData = startPos + ef_len;
	}

	/**
	 * Reads 6 consecutive blocks of noOfEventsPerType 24-byte records, with no ring pointer.
	 * Records are kept only when both timestamps read above zero.
	 */
	public final void ReadEventsData(byte[] buf, int startPos, EF_Events_Data ef_events_data, int ef_len, int ef_type, int noOfEventsPerType)
	{
		if (ef_type != 0)
		{
			return;
		}

		int[] pos = new int[1];
		ef_events_data.FilePosBeginData = startPos;
		int ecsize = 24;
		int y = startPos;

		ArrayList<CardEventRecord> values = new ArrayList<>();
		if (noOfEventsPerType > 0)
		{
			ef_events_data.CardEventData = new CardEventData();

			for (int x = 0; x != 6; x++)
			{
				for (int z = 0; z != noOfEventsPerType; z++)
				{
					CardEventRecord rec = new CardEventRecord();
					// Position is the block index times the block size plus the slot; with 12 per
					// type, block 2 slot 3 starts at y + (2 * 12 + 3) * 24 = y + 648.
					startPos = y + (x * noOfEventsPerType + z) * ecsize;
					pos[0] = startPos;
					rec.EventType = (byte) ReadInt(buf, pos, 1);
					int ts_start = ReadUnixTimestamp(buf, pos);
					rec.EventBeginTime = ReadUnixTimestampCalendar;
					int ts_end = ReadUnixTimestamp(buf, pos);
					rec.EventEndTime = ReadUnixTimestampCalendar;
					ReadVehicleRegistrationIdentification(buf, pos, rec.EventVehicleRegistration);
					if ((ts_start > 0) && (ts_end > 0))
					{
						values.add(rec);
					}
				}
			}
			ef_events_data.CardEventData.ECCardEventRecords = new CardEventRecord[values.size()];
			values.toArray(ef_events_data.CardEventData.ECCardEventRecords);
		}
		ef_events_data.FilePosEndData = y;
	}

	/**
	 * Same layout as ReadEventsData but with 2 blocks of noOfFaultsPerType 24-byte records.
	 */
	public final void ReadFaultsData(byte[] buf, int startPos, EF_Faults_Data ef_faults_data, int ef_len, int ef_type, int noOfFaultsPerType)
	{
		if (ef_type != 0)
		{
			return;
		}
		int[] pos = new int[1];
		ef_faults_data.FilePosBeginData = startPos;
		int ecsize = 24;
		int y = startPos;

		ArrayList<CardFaultRecord> values = new ArrayList<>();
		if (noOfFaultsPerType > 0)
		{
			ef_faults_data.CardFaultData = new CardFaultData();

			for (int x = 0; x != 2; x++)
			{
				for (int z = 0; z != noOfFaultsPerType; z++)
				{
					CardFaultRecord rec = new CardFaultRecord();
					startPos = y + (x * noOfFaultsPerType + z) * ecsize;
					pos[0] = startPos;
					rec.FaultType = (byte) ReadInt(buf, pos, 1);
					int ts_start = ReadUnixTimestamp(buf, pos);
					rec.FaultBeginTime = ReadUnixTimestampCalendar;
					int ts_end = ReadUnixTimestamp(buf, pos);
					rec.FaultEndTime = ReadUnixTimestampCalendar;
					ReadVehicleRegistrationIdentification(buf, pos, rec.FaultVehicleRegistration);
					if ((ts_start > 0) && (ts_end > 0))
					{
						values.add(rec);
					}
				}
			}
			ef_faults_data.CardFaultData.ECCardFaultRecords = new CardFaultRecord[values.size()];
			values.toArray(ef_faults_data.CardFaultData.ECCardFaultRecords);
		}
		ef_faults_data.FilePosEndData = y;
	}

	/**
	 * Result of Process: the raw item list plus the decoded content.
	 */
	public static class structDdd
	{
		/**
		 * Raw list of DddItem in file order. Items with IDs that no reader handles are listed too.
		 */
		public final ArrayList DddItems = new ArrayList();
		public final DddContent DddContent = new DddContent();
	}

	/**
	 * One item header from the first pass of ProcessDdd.
	 */
	public static class DddItem
	{
		public int ID;
		/**
		 * The header's type byte; each reader returns at once unless it is the type it expects.
		 */
		public int EF_Type;
		public int EF_Length;
		public int DataPos;
		/**
		 * Always DataPos minus 5, the position of the item's ID bytes.
		 */
		public int HeaderPos;
	}

	/**
	 * Each EF object is created once and then filled in place by the readers. A second item with
	 * the same ID and type overwrites the fields of the same object.
	 */
	public static class DddContent
	{
		public final EF_Application_Identification EF_Application_Identification = new EF_Application_Identification();
		public final EF_Application_Identification_G2 EF_Application_Identification_G2 = new EF_Application_Identification_G2();
		public final EF_Application_Identification_G2V2 EF_Application_Identification_G2V2 = new EF_Application_Identification_G2V2();
		public final EF_Driver_Activity_Data EF_Driver_Activity_Data = new EF_Driver_Activity_Data();
		public final EF_Vehicle_Used EF_Vehicle_Used = new EF_Vehicle_Used();
		public final EF_Places EF_Places = new EF_Places();
		public final EF_Places_G2 EF_Places_G2 = new EF_Places_G2();
		public final EF_GNSSAccumulatedDriving_G2 EF_GNSSAccumulatedDriving_G2 = new EF_GNSSAccumulatedDriving_G2();
		public final EF_Specific_Conditions EF_Specific_Conditions = new EF_Specific_Conditions();
		public final EF_Identification EF_Identification = new EF_Identification();
		public final EF_Events_Data EF_Events_Data = new EF_Events_Data();
		public final EF_Faults_Data EF_Faults_Data = new EF_Faults_Data();
		public final EF_Border_Crossings EF_Border_Crossings = new EF_Border_Crossings();
		public final EF_Load_Unload_Operations EF_Load_Unload_Operations = new EF_Load_Unload_Operations();
		public final EF_Load_Type_Entries EF_Load_Type_Entries = new EF_Load_Type_Entries();
		public final EF_Driving_Licence_Info EF_Driving_Licence_Info = new EF_Driving_Licence_Info();
		public final EF_Card_Download EF_Card_Download = new EF_Card_Download();
	}
}
