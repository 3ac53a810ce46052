/*
 * Turns one driver-card download into sorted lists that a report reads. A single DddInterpreter
 * parse of the stored bytes supplies the identity and licence fields, one timeline of driver
 * events, and separate place, country, odometer, vehicle-usage and GNSS lists. Process drives the
 * whole run: it copies the fields, lets each event builder append to DriverEventList, adds the
 * caller's notes, holidays and manual activities, sorts the timeline and then builds the other
 * lists from the same parse. Some steps read lists filled earlier, so the call order in Process
 * matters. Nothing empties the lists before a run, so a second Process call on the same instance
 * adds to what the first left.
 */
package eu.selvebex.drivercardreader_common.userreport;

import eu.selvebex.drivercardreader_common.CARD;
import eu.selvebex.drivercardreader_common.Database;
import eu.selvebex.drivercardreader_common.ToolCalendar;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardBorderCrossingRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardEventRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardFaultRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardGNSSAccumulatedDrivingRecord_G2;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardLoadUnloadRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardPlaceRecord;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardPlaceRecord_G2;
import eu.selvebex.drivercardreader_common.userreport.structs.card.CardVehicleRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Holds the raw download and the report lists derived from it. Process writes the public fields
 * and lists, and callers read them directly afterwards.
 */
public class DddConverter
{
    /**
     * The card identification values keep these zero, empty or null defaults until Process copies
     * them from the parsed identification block.
     */
    public byte		            cardIssuingMemberState	= 0;
    public String		        cardNumber14			= "";
    public byte		            cardRenewalIndex		= 0;
    public byte		            cardReplacementIndex	= 0;
    public String		        cardNumber				= "";
    public String		        cardIssuingAuthorityName= "";
    public Calendar		        cardIssueDate			= null;
    public Calendar		        cardValidityBegin		= null;
    public Calendar		        cardExpiryDate			= null;
    public String		        holderSurename			= "";
    public String		        holderFirstNames		= "";
    public Calendar		        cardHolderBirthDate		= null;
    public String		        cardHolderPreferredLanguage = "";
    /**
     * Taken from the card download block rather than the identification block.
     */
    public Calendar		        LastCardDownload		= null;
    /**
     * The licence fields are copied from the driving licence block in Process.
     */
    public String		        drivingLicenseIssuingAuthority	= "";
    public byte		            drivingLicenseIssuingNation		= 0;
    public String		        drivingLicenseNumber			= "";
    /**
     * The single timeline. Each entry's sort id is the list size when it was created, and Process
     * sorts the list by minute and then by that id.
     */
    public final ArrayList<InfoDriverActivity>  DriverEventList			= new ArrayList();
    /**
     * Place entries of types 0 to 3, sorted by time. GetVehicleUsing reads this list to give usage
     * points a country, so it must be filled before that call.
     */
    public final ArrayList<InfoPlace>           PlaceList				= new ArrayList();
    /**
     * Odometer readings. TryAddToVehicleOdometerList keeps at most one reading per instant.
     */
    public final ArrayList<InfoVehicleOdometer> VehicleOdometerList 	= new ArrayList();
    /**
     * Card-in/out and place-in/out points of vehicle use, which GetVehicleUsing reduces and
     * labels.
     */
    public final ArrayList<InfoVehicleUsing>    VehicleUsingList		= new ArrayList();
    /**
     * GNSS points from several blocks, with at most one per source and time.
     */
    public ArrayList<InfoGnss>                  GnssList                = new ArrayList();
    /**
     * Country points from border crossings, places and vehicle records. Duplicates are not
     * removed.
     */
    public final ArrayList<InfoCountry>         CountryList             = new ArrayList();
    /**
     * Null unless Process received a holiday list. In that case it holds only the holidays that
     * AddHolidays put on the timeline.
     */
    public ArrayList                            HolidayList;


    /**
     * The constructor stores the array reference, and the bytes are parsed only when Process runs,
     * so changes made to the array before that reach the parse.
     */
    public final byte[]    binddd;
    public DddConverter(byte[] pbindddl)
    {
        binddd	= pbindddl;
    }

    /**
     * Adds each holiday as a Holiday event. Unless pFullRange is set, the limit is the latest
     * event time on the timeline when the method starts, and later holidays are skipped. A null
     * list adds nothing.
     */
    public final void AddHolidays(ArrayList pholiday_list, boolean pFullRange)
    {
        if ((pholiday_list != null))
        {
            // The limit starts at ToolCalendar.time_base_utc. With an empty timeline and
            // pFullRange false, every holiday later than that base is skipped.
            Calendar	lastactiveitems	        = ToolCalendar.time_base_utc;

            // With pFullRange set, the scan for the latest time is skipped and the limit is never
            // consulted.
            if (pFullRange == false)
            {
                for (InfoDriverActivity tda : DriverEventList)
                {
                    if (tda.time.compareTo(lastactiveitems) > 0)
                    {
                        lastactiveitems	= tda.time;
                    }
                }
            }
            for (Database.InfoHOLIDAY thli : (ArrayList<Database.InfoHOLIDAY>)pholiday_list)
            {
                // A holiday exactly at the limit is kept; only strictly later ones are dropped.
                if ((pFullRange == false) && (thli.time.compareTo(lastactiveitems) > 0))
                {
                    continue;
                }
                // The holiday's date (stored in UTC) is listed and drawn from the local midnight of that date.
                DriverEventList.add(new InfoDriverActivity(DriverEventList.size(),
                                                        ToolCalendar.ConvertToUtc(ToolCalendar.getCalendarLocal(thli.time.get(Calendar.YEAR), thli.time.get(Calendar.MONTH), thli.time.get(Calendar.DAY_OF_MONTH))),
                                                        InfoDriverActivity.ActivityType.Holiday,
                                                        InfoDriverActivity.ActivityStatement.Null,
                                                        "#SYS#HOLIDAY",
                                                        "#SYS#HOLIDAY",
                                                        null,
                                                        thli,
                                                        null));
                // Only reached for holidays that passed the range check, which keeps HolidayList
                // in step with the Holiday events.
                if (HolidayList != null) HolidayList.add(thli);
            }
        }
    }
    /**
     * Adds the caller's manual activities as timeline events with the KeziAdatbevitel statement,
     * using the same range rule as AddHolidays. The limit is worked out again from the timeline as
     * it stands now, so events added by earlier steps of Process count toward it.
     */
    public final void AddManualActivities(ArrayList pmanualactivities_list, boolean pFullRange)
    {
        if ((pmanualactivities_list != null))
        {
            Calendar	lastactiveitems	= ToolCalendar.time_base_utc;

            if (pFullRange == false)
            {
                for (InfoDriverActivity tda : DriverEventList)
                {
                    if (tda.time.compareTo(lastactiveitems) > 0)
                    {
                        lastactiveitems	= tda.time;
                    }
                }
            }
                for (Database.InfoACTIVITY thna : (ArrayList<Database.InfoACTIVITY>)pmanualactivities_list)
                {
                    if ((pFullRange == false) && (thna.time.compareTo(lastactiveitems) > 0))
                    {
                        continue;
                    }

                    // A value that matches none of the four checks keeps the Null type, and the
                    // activity is still added with it.
                    InfoDriverActivity.ActivityType type = InfoDriverActivity.ActivityType.Null;

                    if (thna.value.equals(Database.ActivityType.DRIVE))
                    {
                        type	= InfoDriverActivity.ActivityType.DrivingDef;
                    }
                    if (thna.value.equals(Database.ActivityType.WORK))
                    {
                        type	= InfoDriverActivity.ActivityType.Working;
                    }
                    if (thna.value.equals(Database.ActivityType.AVAILABILITY))
                    {
                        type	= InfoDriverActivity.ActivityType.Availability;
                    }
                    if (thna.value.equals(Database.ActivityType.REST))
                    {
                        type	= InfoDriverActivity.ActivityType.Rest;
                    }
                    // The stored time is used as it is, unlike holidays, which are rebuilt from
                    // their calendar date. The Database record goes in the last argument.
                    DriverEventList.add(new InfoDriverActivity(DriverEventList.size(),
                                                            thna.time,
                                                            type,
                                                            InfoDriverActivity.ActivityStatement.KeziAdatbevitel,
                                                            "",
                                                            "",
                                                            null,
                                                            null,
                                                            thna));
                }

        }
    }
    /**
     * Adds notes as Note events under the same range rule as AddHolidays. Both lists must be
     * non-null or nothing is added. Only pnote_list is read afterwards, so the group list acts
     * just as part of that gate.
     */
    public final void AddNotes(ArrayList pnotegroup_list, ArrayList pnote_list, boolean pFullRange)
    {
        if ((pnotegroup_list != null) && (pnote_list != null))
            {
                Calendar	lastactiveitems	= ToolCalendar.time_base_utc;

                if (pFullRange == false)
                {
                    for (InfoDriverActivity tda : DriverEventList)
                    {
                        if (tda.time.compareTo(lastactiveitems) > 0)
                        {
                            lastactiveitems	= tda.time;
                        }
                    }
                }
                for (Database.InfoNOTE thn : (ArrayList<Database.InfoNOTE>)pnote_list)
                {
                    if ((pFullRange == false) && (thn.time.compareTo(lastactiveitems) > 0))
                    {
                        continue;
                    }

                    // The text is the note's group name, followed by "|: " and the value when the
                    // value is not empty. Group "G" with value "V" gives "G|: V"; with an empty
                    // value it is just "G". The note itself goes in the seventh argument.
                    InfoDriverActivity ida = new InfoDriverActivity(DriverEventList.size(),
                                                            thn.time,
                                                            InfoDriverActivity.ActivityType.Note,
                                                            InfoDriverActivity.ActivityStatement.Null,
                                                            thn.group_name	+ ((thn.value.equals("")) ? "" : "|" + ": " + thn.value),
                                                            "",
                                                            thn,
                                                            null,
                                                            null);
                    DriverEventList.add(ida);
                }

            }
    }
    /**
     * Only the four combinations of 0 and 1 map to a statement. Any other value in either byte,
     * for instance (2,0), gives Null, which GetDriverActivityDataForEvents treats as a statement
     * that ends its skipping.
     */
    public final InfoDriverActivity.ActivityStatement GetActivityStatement(byte pP, byte pC)
    {
        if ((pP == 0) && (pC == 0))
        {
            return InfoDriverActivity.ActivityStatement.Egyedul;
        }
        if ((pP == 0) && (pC == 1))
        {
            return InfoDriverActivity.ActivityStatement.Szemelyzet;
        }
        if ((pP == 1) && (pC == 0))
        {
            return InfoDriverActivity.ActivityStatement.Ismeretlen;
        }
        if ((pP == 1) && (pC == 1))
        {
            return InfoDriverActivity.ActivityStatement.KeziAdatbevitel;
        }
        return InfoDriverActivity.ActivityStatement.Null;
    }
    /**
     * Codes 0 to 3 map to the four activity types. Every other code gives Null, and the activity
     * event is still created with that type.
     */
    public final InfoDriverActivity.ActivityType GetActivityType(byte pA)
    {
        switch (pA)
        {
            case 0:
                return InfoDriverActivity.ActivityType.Rest;
            case 1:
                return InfoDriverActivity.ActivityType.Availability;
            case 2:
                    return InfoDriverActivity.ActivityType.Working;
            case 3:
                    return InfoDriverActivity.ActivityType.DrivingDef;
                default:
                break;
        }
        return InfoDriverActivity.ActivityType.Null;
    }
    /**
     * Adds a BorderCrossing event for each card border-crossing record, at its GNSS time stamp.
     * Nothing is added when the card has no border-crossing block.
     */
    public final void GetBorderCrossingsForEvents(DddInterpreter.structDdd pDdd)
    {
        if (pDdd.DddContent.EF_Border_Crossings.CardBorderCrossings != null)
        {
            for (int i = 0; i < pDdd.DddContent.EF_Border_Crossings.CardBorderCrossings.cardBorderCrossingRecords.length; i++)
            {
                CardBorderCrossingRecord bcr = pDdd.DddContent.EF_Border_Crossings.CardBorderCrossings.cardBorderCrossingRecords[i];
                // With the odometer formatted as D and the country names L and E, the text reads
                // "(D, |L| - |E|)".
                String				   info = "(" + FormatPrint.Distance(bcr.vehicleOdometerValue) + ", |" + CARD.CountryNameSys(bcr.countryLeft) + "| - |" + CARD.CountryNameSys(bcr.countryEntered) + "|)";

                DriverEventList.add(new InfoDriverActivity(DriverEventList.size(), bcr.gnssTimeStamp, InfoDriverActivity.ActivityType.BorderCrossing, InfoDriverActivity.ActivityStatement.Null, info, ""));
            }
        }
    }
    /**
     * Fills CountryList from three sources in turn: border crossings, daily work period places and
     * vehicle records. Process sorts the list after this call.
     */
    public final void GetCountry(DddInterpreter.structDdd pDdd)
    {
        if (pDdd.DddContent.EF_Border_Crossings.CardBorderCrossings != null)
        {
            for (int i = 0; i < pDdd.DddContent.EF_Border_Crossings.CardBorderCrossings.cardBorderCrossingRecords.length; i++)
            {
                CardBorderCrossingRecord bcr = pDdd.DddContent.EF_Border_Crossings.CardBorderCrossings.cardBorderCrossingRecords[i];

                // A crossing is left out when either country byte is zero or negative. The byte is
                // signed, so codes of 128 and above are negative and are dropped too.
                if ((bcr.countryLeft > 0) && (bcr.countryEntered > 0))
                {
                    CountryList.add(new InfoCountry(bcr.gnssTimeStamp, bcr.countryLeft, bcr.countryEntered, null, bcr.vehicleOdometerValue));
                }
            }
        }
        // Unlike the border-crossing block, the places block is not checked for null, so it must
        // be present.
        for (int i = 0; i < pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length; i++)
        {
            CardPlaceRecord pr = pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i];

            // A place with country 0 or below adds nothing. Both country arguments get the place's
            // country.
            if (pr.dailyWorkPeriodCountry > 0)
            {
                // Types 0, 1 and 2 store the place's odometer and type 3 stores 0; any other type
                // adds nothing.
                if ((pr.entryTypeDailyWorkPeriod == 0) || (pr.entryTypeDailyWorkPeriod == 1))
                {
                    CountryList.add(new InfoCountry(pr.EntryTime, pr.dailyWorkPeriodCountry, pr.dailyWorkPeriodCountry, null, pr.vehicleOdometerValue));
                }
                if (pr.entryTypeDailyWorkPeriod == 2)
                {
                        CountryList.add(new InfoCountry(pr.EntryTime, pr.dailyWorkPeriodCountry, pr.dailyWorkPeriodCountry, null, pr.vehicleOdometerValue));
                }
                if (pr.entryTypeDailyWorkPeriod == 3)
                {
                    CountryList.add(new InfoCountry(pr.EntryTime, pr.dailyWorkPeriodCountry, pr.dailyWorkPeriodCountry, null, 0));
                }
            }
        }
        for (int i = 0; i < pDdd.DddContent.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length; i++)
        {
            CardVehicleRecord vr	    = pDdd.DddContent.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i];

            // Each vehicle record adds two points, at first and last use, with country 0 and the
            // registration number. These points carry a plate and an odometer but no country.
            CountryList.add(new InfoCountry(vr.vehicleFirstUse, (byte) 0, (byte) 0, vr.vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber, vr.vehicleOdometerBegin));
            CountryList.add(new InfoCountry(vr.vehicleLastUse, (byte) 0, (byte) 0, vr.vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber, vr.vehicleOdometerEnd));
        }
    }
    /**
     * Adds activity-change events from every daily record, in array order. The flag below is
     * shared across all daily records, so after the first kept activity every later one is added
     * whatever its statement. For example, statements Ismeretlen, KeziAdatbevitel, Egyedul,
     * Ismeretlen on the card give two events, the last two.
     */
    public final void GetDriverActivityDataForEvents(DddInterpreter.structDdd pDdd)
    {
        // Any exception ends the scan without a trace; events added before it stay on the
        // timeline.
        try
        {
            // Activities are skipped until the first one that is neither manual entry nor unknown
            boolean			 find_statement = false;

            for (int drivercardindex = 0; drivercardindex < pDdd.DddContent.EF_Driver_Activity_Data.EC_CardDriverActivity.EC_CardActivityDailyRecords.length; drivercardindex++)
            {
                // Days without change entries are passed over.
                if (pDdd.DddContent.EF_Driver_Activity_Data.EC_CardDriverActivity.EC_CardActivityDailyRecords[drivercardindex].ECActivityChangeInfos != null)
                {
                    for (int activitychangeinfoindex = 0; activitychangeinfoindex < pDdd.DddContent.EF_Driver_Activity_Data.EC_CardDriverActivity.EC_CardActivityDailyRecords[drivercardindex].ECActivityChangeInfos.length; activitychangeinfoindex++)
                    {
                        // The sort id is taken before the add. A dropped activity leaves no gap,
                        // because the next event is created with the same list size.
                        InfoDriverActivity ida = new InfoDriverActivity(DriverEventList.size(),
                         pDdd.DddContent.EF_Driver_Activity_Data.EC_CardDriverActivity.EC_CardActivityDailyRecords[drivercardindex].ECActivityChangeInfos[activitychangeinfoindex].CalculatedTime,
                            GetActivityType(pDdd.DddContent.EF_Driver_Activity_Data.EC_CardDriverActivity.EC_CardActivityDailyRecords[drivercardindex].ECActivityChangeInfos[activitychangeinfoindex].a),
                            GetActivityStatement(pDdd.DddContent.EF_Driver_Activity_Data.EC_CardDriverActivity.EC_CardActivityDailyRecords[drivercardindex].ECActivityChangeInfos[activitychangeinfoindex].p, pDdd.DddContent.EF_Driver_Activity_Data.EC_CardDriverActivity.EC_CardActivityDailyRecords[drivercardindex].ECActivityChangeInfos[activitychangeinfoindex].c), "", "");
                            if (find_statement == false)
                        {
                            if ((ida.activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel) == false) && (ida.activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen) == false))
                            {
                                find_statement = true;
                                    DriverEventList.add(ida);
                            }
                        }
                        else
                        {
                            DriverEventList.add(ida);
                        }
                    }
                }
            }
        }
        catch (Exception _ex)
        {
        }
    }
    /**
     * Adds card fault records and then card event records. Each record gives a Begin event at its
     * begin time. When end and begin differ by Calendar.equals, a suffix is added to the begin
     * text and a second End event is added at the end time. The fault and event blocks are read
     * without null checks, so both must be present.
     */
    public final void GetFaultEventForEvents(DddInterpreter.structDdd pDdd)
    {
        int i;
        for (i = 0; i < pDdd.DddContent.EF_Faults_Data.CardFaultData.ECCardFaultRecords.length; i++)
        {
            CardFaultRecord cfr	= pDdd.DddContent.EF_Faults_Data.CardFaultData.ECCardFaultRecords[i];
            // The type string comes from GetFaultEventType. An unlisted code gives "", so the
            // event text is then just the suffix or empty.
            String		       info	= GetFaultEventType(cfr.FaultType);

            // A record whose end equals its begin gives one event carrying the plain type string.
            DriverEventList.add(new InfoDriverActivity(DriverEventList.size(), cfr.FaultBeginTime, InfoDriverActivity.ActivityType.CardFaultBegin, InfoDriverActivity.ActivityStatement.Null, info + (cfr.FaultEndTime.equals(cfr.FaultBeginTime) ? "" : "|#SYS#CARDFAULT_BEGIN"), ""));
            if (!cfr.FaultEndTime.equals(cfr.FaultBeginTime))
            {
                DriverEventList.add(new InfoDriverActivity(DriverEventList.size(), cfr.FaultEndTime, InfoDriverActivity.ActivityType.CardFaultEnd, InfoDriverActivity.ActivityStatement.Null, info + "|#SYS#CARDFAULT_END", ""));
            }
        }
        for (i = 0; i < pDdd.DddContent.EF_Events_Data.CardEventData.ECCardEventRecords.length; i++)
        {
            CardEventRecord cer	= pDdd.DddContent.EF_Events_Data.CardEventData.ECCardEventRecords[i];
            String		       info	= GetFaultEventType(cer.EventType);
            DriverEventList.add(new InfoDriverActivity(DriverEventList.size(), cer.EventBeginTime, InfoDriverActivity.ActivityType.CardEventBegin, InfoDriverActivity.ActivityStatement.Null, info + (cer.EventEndTime.equals(cer.EventBeginTime) ? "" : "|#SYS#CARDEVENT_BEGIN"), ""));
            if (!cer.EventEndTime.equals(cer.EventBeginTime))
            {
                DriverEventList.add(new InfoDriverActivity(DriverEventList.size(), cer.EventEndTime, InfoDriverActivity.ActivityType.CardEventEnd, InfoDriverActivity.ActivityStatement.Null, info + "|#SYS#CARDEVENT_END", ""));
            }
        }
    }
    /**
     * Returns a string ending in the code as two hex digits; code 10, for example, gives the one
     * ending in 0x0A. The codes listed are 0–28, 32–37, 48–58, 64, 80–86, 96–98 and 112. Any other
     * code, such as 29 or a negative byte, returns "". The order of the cases has no effect.
     */
    public final String GetFaultEventType(byte pF)
    {
        switch (pF)
        {
            case 0:
            {
                return "#SYS#FAULTEVENTTYPE_0x00";
            }
            case 1:
            {
                return "#SYS#FAULTEVENTTYPE_0x01";
            }
            case 2:
            {
                return "#SYS#FAULTEVENTTYPE_0x02";
            }
            case 3:
            {
                return "#SYS#FAULTEVENTTYPE_0x03";
            }
            case 4:
            {
                return "#SYS#FAULTEVENTTYPE_0x04";
            }
            case 5:
            {
                return "#SYS#FAULTEVENTTYPE_0x05";
            }
            case 6:
            {
                return "#SYS#FAULTEVENTTYPE_0x06";
            }
            case 7:
            {
                return "#SYS#FAULTEVENTTYPE_0x07";
            }
            case 8:
            {
                return "#SYS#FAULTEVENTTYPE_0x08";
            }
            case 9:
            {
                return "#SYS#FAULTEVENTTYPE_0x09";
            }
            case 10:
            {
                return "#SYS#FAULTEVENTTYPE_0x0A";
            }
            case 11:
            {
                return "#SYS#FAULTEVENTTYPE_0x0B";
            }
            case 12:
            {
                return "#SYS#FAULTEVENTTYPE_0x0C";
            }
            case 13:
            {
                return "#SYS#FAULTEVENTTYPE_0x0D";
            }
            case 14:
            {
                return "#SYS#FAULTEVENTTYPE_0x0E";
            }
            case 15:
            {
                return "#SYS#FAULTEVENTTYPE_0x0F";
            }
            case 16:
            {
                return "#SYS#FAULTEVENTTYPE_0x10";
            }
            case 17:
            {
                return "#SYS#FAULTEVENTTYPE_0x11";
            }
            case 18:
            {
                return "#SYS#FAULTEVENTTYPE_0x12";
            }
            case 19:
            {
                return "#SYS#FAULTEVENTTYPE_0x13";
            }
            case 20:
            {
                return "#SYS#FAULTEVENTTYPE_0x14";
            }
            case 21:
            {
                return "#SYS#FAULTEVENTTYPE_0x15";
            }
            case 22:
            {
                return "#SYS#FAULTEVENTTYPE_0x16";
            }
            case 23:
            {
                return "#SYS#FAULTEVENTTYPE_0x17";
            }
            case 24:
            {
                return "#SYS#FAULTEVENTTYPE_0x18";
            }
            case 25:
            {
                return "#SYS#FAULTEVENTTYPE_0x19";
            }
            case 26:
            {
                return "#SYS#FAULTEVENTTYPE_0x1A";
            }
            case 27:
            {
                return "#SYS#FAULTEVENTTYPE_0x1B";
            }
            case 28:
            {
                return "#SYS#FAULTEVENTTYPE_0x1C";
            }
            case 48:
            {
                return "#SYS#FAULTEVENTTYPE_0x30";
            }
            case 49:
            {
                return "#SYS#FAULTEVENTTYPE_0x31";
            }
            case 50:
            {
                return "#SYS#FAULTEVENTTYPE_0x32";
            }
            case 51:
            {
                return "#SYS#FAULTEVENTTYPE_0x33";
            }
            case 52:
            {
                return "#SYS#FAULTEVENTTYPE_0x34";
            }
            case 53:
            {
                return "#SYS#FAULTEVENTTYPE_0x35";
            }
            case 54:
            {
                return "#SYS#FAULTEVENTTYPE_0x36";
            }
            case 55:
            {
                return "#SYS#FAULTEVENTTYPE_0x37";
            }
            case 56:
            {
                return "#SYS#FAULTEVENTTYPE_0x38";
            }
            case 57:
            {
                return "#SYS#FAULTEVENTTYPE_0x39";
            }
            case 58:
            {
                return "#SYS#FAULTEVENTTYPE_0x3A";
            }
            case 32:
            {
                return "#SYS#FAULTEVENTTYPE_0x20";
            }
            case 33:
            {
                return "#SYS#FAULTEVENTTYPE_0x21";
            }
            case 34:
            {
                return "#SYS#FAULTEVENTTYPE_0x22";
            }
            case 35:
            {
                return "#SYS#FAULTEVENTTYPE_0x23";
            }
            case 36:
            {
                return "#SYS#FAULTEVENTTYPE_0x24";
            }
            case 37:
            {
                return "#SYS#FAULTEVENTTYPE_0x25";
            }
            case 64:
            {
                return "#SYS#FAULTEVENTTYPE_0x40";
            }
            case 80:
            {
                return "#SYS#FAULTEVENTTYPE_0x50";
            }
            case 81:
            {
                return "#SYS#FAULTEVENTTYPE_0x51";
            }
            case 82:
            {
                return "#SYS#FAULTEVENTTYPE_0x52";
            }
            case 83:
            {
                return "#SYS#FAULTEVENTTYPE_0x53";
            }
            case 84:
            {
                return "#SYS#FAULTEVENTTYPE_0x54";
            }
            case 85:
            {
                return "#SYS#FAULTEVENTTYPE_0x55";
            }
            case 86:
            {
                return "#SYS#FAULTEVENTTYPE_0x56";
            }
            case 112:
            {
                return "#SYS#FAULTEVENTTYPE_0x70";
            }
            case 96:
            {
                return "#SYS#FAULTEVENTTYPE_0x60";
            }
            case 97:
            {
                return "#SYS#FAULTEVENTTYPE_0x61";
            }
            case 98:
            {
                return "#SYS#FAULTEVENTTYPE_0x62";
            }
        }
        // Reached by every code that has no case above.
        return "";
    }
    /**
     * Collects GNSS points from four blocks in this order: G2 places of types 0 and 1, accumulated
     * driving, border crossings, and load/unload operations. Each block is skipped when it is
     * absent. An exception ends the collection, and points gathered before it stay.
     */
    public final void GetGnss(DddInterpreter.structDdd pDdd)
    {
        int i;
        try
        {
            if (pDdd.DddContent.EF_Places_G2.CardPlaceDailyWorkPeriodG2 != null)
            {
                for (i = 0; i < pDdd.DddContent.EF_Places_G2.CardPlaceDailyWorkPeriodG2.PlaceRecordsG2.length; i++)
                {
                    CardPlaceRecord_G2 pr = pDdd.DddContent.EF_Places_G2.CardPlaceDailyWorkPeriodG2.PlaceRecordsG2[i];

                    // G2 place entries of types other than 0 and 1 give no GNSS point.
                    if (pr.entryTypeDailyWorkPeriod == 0)
                        {
                        TryAddToGnssList(new InfoGnss(InfoGnss.gnssSource.entryTypeDailyWorkPeriod_Begin, pr.EntryTime, pr.gnssTimeStamp, pr.geoCoordinatesLatitude, pr.geoCoordinatesLongitude, pr.vehicleOdometerValue));
                    }
                    if (pr.entryTypeDailyWorkPeriod == 1)
                    {
                        TryAddToGnssList(new InfoGnss(InfoGnss.gnssSource.entryTypeDailyWorkPeriod_End, pr.EntryTime, pr.gnssTimeStamp, pr.geoCoordinatesLatitude, pr.geoCoordinatesLongitude, pr.vehicleOdometerValue));
                    }
                }
            }
            // TryAddToGnssList dedups per source, so a point here can share its time with a place
            // point and still be kept.
            if (pDdd.DddContent.EF_GNSSAccumulatedDriving_G2.CardGNSSAccumulatedDriving != null)
            {
                for (i = 0; i < pDdd.DddContent.EF_GNSSAccumulatedDriving_G2.CardGNSSAccumulatedDriving.CardGNSSAccumulatedDrivingRecords.length; i++)
                {
                    CardGNSSAccumulatedDrivingRecord_G2 apr = pDdd.DddContent.EF_GNSSAccumulatedDriving_G2.CardGNSSAccumulatedDriving.CardGNSSAccumulatedDrivingRecords[i];
                    TryAddToGnssList(new InfoGnss(InfoGnss.gnssSource.AccumulatedDriving, apr.timestamp, apr.gnssTimeStamp, apr.geoCoordinatesLatitude, apr.geoCoordinatesLongitude, apr.vehicleOdometerValue));
                }
            }
            if (pDdd.DddContent.EF_Border_Crossings.CardBorderCrossings != null)
            {
                for (i = 0; i < pDdd.DddContent.EF_Border_Crossings.CardBorderCrossings.cardBorderCrossingRecords.length; i++)
                {
                    CardBorderCrossingRecord apr = pDdd.DddContent.EF_Border_Crossings.CardBorderCrossings.cardBorderCrossingRecords[i];
                    // Border crossings pass gnssTimeStamp in both Calendar slots, where the other
                    // sources pass their own time and the GNSS time stamp.
                    TryAddToGnssList(new InfoGnss(InfoGnss.gnssSource.BorderCrossings, apr.gnssTimeStamp, apr.gnssTimeStamp, apr.geoCoordinatesLatitude, apr.geoCoordinatesLongitude, apr.vehicleOdometerValue));
                }
            }
            if (pDdd.DddContent.EF_Load_Unload_Operations.CardLoadUnloadOperations != null)
            {
                for (i = 0; i < pDdd.DddContent.EF_Load_Unload_Operations.CardLoadUnloadOperations.cardloadUnloadRecords.length; i++)
                {
                    CardLoadUnloadRecord apr = pDdd.DddContent.EF_Load_Unload_Operations.CardLoadUnloadOperations.cardloadUnloadRecords[i];
                    TryAddToGnssList(new InfoGnss(InfoGnss.gnssSource.LoadUnloadOperations, apr.timeStamp, apr.gnssTimeStamp, apr.geoCoordinatesLatitude, apr.geoCoordinatesLongitude, apr.vehicleOdometerValue));
                }
            }
        }
        catch (Exception _ex)
        {
        }
    }
    /**
     * Adds one event per load/unload record at its time stamp, with the formatted odometer in
     * parentheses as text. The record is skipped when its block is absent.
     */
    public final void GetLoadingUnloadingOperationsForEvents(DddInterpreter.structDdd pDdd)
    {

        if (pDdd.DddContent.EF_Load_Unload_Operations.CardLoadUnloadOperations != null)
        {
            for (int LoadUnloadIndex = 0; LoadUnloadIndex < pDdd.DddContent.EF_Load_Unload_Operations.CardLoadUnloadOperations.cardloadUnloadRecords.length; LoadUnloadIndex++)
            {
                CardLoadUnloadRecord lur = pDdd.DddContent.EF_Load_Unload_Operations.CardLoadUnloadOperations.cardloadUnloadRecords[LoadUnloadIndex];
                String				  info	= "(" + FormatPrint.Distance(lur.vehicleOdometerValue) + ")";

                InfoDriverActivity.ActivityType type = InfoDriverActivity.ActivityType.Null;
                if (lur.operationType == 1)
                {
                    type	= InfoDriverActivity.ActivityType.Loading;
                }
                if (lur.operationType == 2)
                {
                    type	= InfoDriverActivity.ActivityType.Unloading;
                }
                if (lur.operationType == 3)
                {
                   type	= InfoDriverActivity.ActivityType.LoadingUnloading;
                }
                // Operation types other than 1, 2 and 3 leave the type at Null, and no event is
                // added for them.
                if (!type.equals(InfoDriverActivity.ActivityType.Null))
                {
                    DriverEventList.add(new InfoDriverActivity(DriverEventList.size(), lur.timeStamp, type, InfoDriverActivity.ActivityStatement.Null, info, ""));
                }
            }
        }
    }
    /**
     * Copies places of types 0 to 3 into PlaceList with their country, region and type. The two
     * branches build the same entry, and other types are skipped. Process sorts the list
     * afterwards.
     */
    public final void GetPlaces(DddInterpreter.structDdd pDdd)
    {
        for (int i = 0; i < pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length; i++)
        {
            CardPlaceRecord pr	= pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i];

            if ((pr.entryTypeDailyWorkPeriod == 0) || (pr.entryTypeDailyWorkPeriod == 1))
            {
                PlaceList.add(new InfoPlace(pr.EntryTime, pr.dailyWorkPeriodCountry, pr.dailyWorkPeriodRegion, pr.entryTypeDailyWorkPeriod));
            }

            if ((pr.entryTypeDailyWorkPeriod == 2) || (pr.entryTypeDailyWorkPeriod == 3))
            {
                PlaceList.add(new InfoPlace(pr.EntryTime, pr.dailyWorkPeriodCountry, pr.dailyWorkPeriodRegion, pr.entryTypeDailyWorkPeriod));
            }
        }
    }
    /**
     * Adds one Place event per place of types 0 to 3. It looks for a CardIn or CardOut event at
     * exactly the place time, so GetVehiclesUsedForEvents must already have run, as it does
     * earlier in Process. An exception stops the loop, and events added before it remain.
     */
    public final void GetPlacesForEvents(DddInterpreter.structDdd pDdd)
    {
        try
        {
            for (int placerecordindex = 0; placerecordindex < pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length; placerecordindex++)
            {
                CardPlaceRecord prs = pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[placerecordindex];

                if ((prs.entryTypeDailyWorkPeriod == 0) || (prs.entryTypeDailyWorkPeriod == 1) || (prs.entryTypeDailyWorkPeriod == 2) || (prs.entryTypeDailyWorkPeriod == 3))
                {
                    boolean find_cardin_cardout = false;

                    // The whole timeline is scanned for each place, so the cost grows with places
                    // times events.
                    for (InfoDriverActivity tda : DriverEventList)
                    {

                        if ( ((tda.activity_type.equals(InfoDriverActivity.ActivityType.CardIn)) || (tda.activity_type.equals(InfoDriverActivity.ActivityType.CardOut))) && (tda.time.equals(prs.EntryTime)) )
                        {
                            find_cardin_cardout = true;
                        }
                    }
                    // Entries of types 2 and 3 never show an odometer.
                    boolean OutOfRange	= (prs.entryTypeDailyWorkPeriod == 2) || (prs.entryTypeDailyWorkPeriod == 3);
                    String        cn	= CARD.CountryNameSys(prs.dailyWorkPeriodCountry) + "|";
                    String        rc	= CARD.RegionCode(prs.dailyWorkPeriodRegion);
                    String        rn	= CARD.RegionName(prs.dailyWorkPeriodRegion);

                    // The second text carries the region code, the first the region name and odometer
                    String        cnrc	= rc.equals("") ? cn : cn + " (" + rc + ")";
                    // With country text C|, region code R and region name N, the first text
                    // becomes "C|, N" and the second "C| (R)". An empty code or name leaves C| as
                    // it is in that text.
                    cn	        = rn.equals("") ? cn : cn + ", " + rn;

                    // The odometer is appended only when no card event matches, the type is 0 or
                    // 1, and the value is not 16777215. A type 0 entry with odometer formatted as
                    // D and no matching card event gives "C|, N (D)".
                    cn	        = ((find_cardin_cardout == true) || (OutOfRange == true) || (prs.vehicleOdometerValue == 16777215)) ? cn :
                                        (cn + " (" + FormatPrint.Distance(prs.vehicleOdometerValue) + ")");
                    InfoDriverActivity ida    = new InfoDriverActivity(DriverEventList.size(),
                                                                        prs.EntryTime,
                                                                        InfoDriverActivity.ActivityType.Place,
                                                                        InfoDriverActivity.ActivityStatement.Null,
                                                                        cn,
                                                                        cnrc);
                    DriverEventList.add(ida);

                }
            }
        }
        catch (Exception _ex)
        {
        }
    }
    /**
     * Adds one event per specific condition record, with empty text. Codes other than 1, 2 and 3
     * still add an event, with the Null type. An exception stops the loop.
     */
    public final void GetSpecificConditionForEvents(DddInterpreter.structDdd pDdd)
    {
        try
        {
            for (int specificconditionrecordindex = 0; specificconditionrecordindex < pDdd.DddContent.EF_Specific_Conditions.ECSpecificConditionRecords.length; specificconditionrecordindex++)
            {
                InfoDriverActivity ida	    = new InfoDriverActivity(DriverEventList.size(),
                                                                         pDdd.DddContent.EF_Specific_Conditions.ECSpecificConditionRecords[specificconditionrecordindex].EntryTime,
                                                                            GetSpecificCondtionType(pDdd.DddContent.EF_Specific_Conditions.ECSpecificConditionRecords[specificconditionrecordindex].SpecificConditionType),
                                                                            InfoDriverActivity.ActivityStatement.Null, "", "");
                DriverEventList.add(ida);
            }
        }
        catch (Exception _ex)
        {
        }
    }
    /**
     * Only codes 1, 2 and 3 map to a type; every other code returns Null.
     */
    public final InfoDriverActivity.ActivityType GetSpecificCondtionType(byte pSCT)
    {
        switch (pSCT)
        {
            case 1:
            {
                return InfoDriverActivity.ActivityType.OutOfScopeBegin;
            }
            case 2:
            {
                return InfoDriverActivity.ActivityType.OutOfScopeEnd;
            }
            case 3:
            {
                return InfoDriverActivity.ActivityType.Ferry;
            }
        }
        return InfoDriverActivity.ActivityType.Null;
    }
    /**
     * Builds odometer readings: first each vehicle record's begin and end, then each type 0 or 1
     * place with the plate of the vehicle in use at that time. A place at the same instant as a
     * vehicle first or last use is dropped, because the vehicle reading was added first.
     */
    public final void GetVehicleOdometers(DddInterpreter.structDdd pDdd)
    {
        int i;
        for (i = 0; i < pDdd.DddContent.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length; i++)
        {
            CardVehicleRecord vur = pDdd.DddContent.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i];

            TryAddToVehicleOdometerList(new InfoVehicleOdometer(vur.vehicleFirstUse, vur.vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber, vur.vehicleOdometerBegin));
            TryAddToVehicleOdometerList(new InfoVehicleOdometer(vur.vehicleLastUse, vur.vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber, vur.vehicleOdometerEnd));
        }
        for (i = 0; i < pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length; i++)
        {
            CardPlaceRecord pr = pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i];

            if ((pr.entryTypeDailyWorkPeriod == 0) || (pr.entryTypeDailyWorkPeriod == 1))
            {
                String licenseplate	= "";
                // When several vehicle records cover the entry time, the last one in array order
                // supplies the plate. When none does, the plate stays empty.
                for (int j = 0; j < pDdd.DddContent.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length; j++)
                {
                    CardVehicleRecord vr = pDdd.DddContent.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[j];

                    // Both bounds are inclusive, so an entry exactly at first or last use matches.
                    if ((vr.vehicleFirstUse.compareTo(pr.EntryTime) <= 0) && (pr.EntryTime.compareTo(vr.vehicleLastUse) <= 0))
                    {
                        licenseplate	= vr.vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber;
                    }
                }
                TryAddToVehicleOdometerList(new InfoVehicleOdometer(pr.EntryTime, licenseplate, pr.vehicleOdometerValue));
            }
        }
    }
    /**
     * Builds VehicleUsingList in stages. It adds card points from vehicle records, removes
     * midnight splits, adds place points, trims everything before the first card in, fills missing
     * plates, and collapses repeated insert or remove points. Finally it gives each point a
     * country from PlaceList. A point is marked suspicious when its time is before the earliest
     * place entry.
     */
    public final void GetVehicleUsing(DddInterpreter.structDdd pDdd)
    {
        // Start value for the search for the earliest place time. When the card has no places it
        // stays at ToolCalendar.getCalendarUtc(), and the suspicious flags compare against that.
        java.util.Calendar prDataStart =	ToolCalendar.getCalendarUtc();

        for (int i = 0; i < pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length; i++)
        {
            CardPlaceRecord pr = pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i];

            if (pr.EntryTime.compareTo(prDataStart) < 0)
            {
                prDataStart	= pr.EntryTime;
            }
        }
        for (int i = 0; i < pDdd.DddContent.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length; i++)
        {
            CardVehicleRecord vur = pDdd.DddContent.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[i];

            // TryAddToVehicleUsingList drops a point whose time equals any point already in the
            // list, whatever its type. It also drops a point whose odometer is outside its range.
            TryAddToVehicleUsingList(new InfoVehicleUsing(InfoVehicleUsing.infotype.RealCardIn, vur.vehicleFirstUse, vur.vehicleFirstUse.compareTo(prDataStart) < 0, vur.vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber, vur.vehicleOdometerBegin));
            TryAddToVehicleUsingList(new InfoVehicleUsing(InfoVehicleUsing.infotype.RealCardOut, vur.vehicleLastUse, vur.vehicleLastUse.compareTo(prDataStart) < 0, vur.vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber, vur.vehicleOdometerEnd));
        }
        // Sorting puts each card out directly before the next card in, which the merge below
        // relies on.
        VehicleUsingList.sort(new VehicleUsingComparator());

        // Drop card out / card in pairs of the same vehicle that only split the usage at midnight
        for (int i = 0; i < (VehicleUsingList.size() - 1); )
        {
            InfoVehicleUsing vuCardBase = VehicleUsingList.get(i);
            InfoVehicleUsing vuCardCompare = VehicleUsingList.get(i + 1);
            if (vuCardBase.type.equals(InfoVehicleUsing.infotype.RealCardOut) && vuCardCompare.type.equals(InfoVehicleUsing.infotype.RealCardIn))
            {
                // A card out at 23:59:00 and a card in at 00:00:00 the next day are both removed
                // when they share plate and odometer, for example 1000, and IntervalLength gives
                // 60 or less. This joins two records into one usage. A card in at any other clock
                // time is kept.
                boolean remove	=	(ToolCalendar.IntervalLength(vuCardBase.time, vuCardCompare.time) <= 60) && vuCardBase.licenseplate.equals(vuCardCompare.licenseplate) && (vuCardBase.odometer == vuCardCompare.odometer) && (vuCardCompare.time.get(java.util.Calendar.HOUR_OF_DAY) == 0) && (vuCardCompare.time.get(java.util.Calendar.MINUTE) == 0) && (vuCardCompare.time.get(java.util.Calendar.SECOND) == 0);

                if (remove)
                {
                    // The first remove takes the card out, and the card in then moves to index i,
                    // so the second remove takes it. i is not advanced, so the new pair at i is
                    // tested next.
                    VehicleUsingList.remove(i);
                    VehicleUsingList.remove(i);
                }
                else
                {
                    i++;
                }
            }
            else
            {
                i++;
            }
        }
        // Place points carry no plate, and only place types 0 and 1 give points. A place point
        // whose time equals an existing point's time is dropped.
        for (int i = 0; i < pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords.length; i++)
        {
            CardPlaceRecord pr = pDdd.DddContent.EF_Places.CardPlaceDailyWorkPeriod.PlaceRecords[i];

            if (pr.entryTypeDailyWorkPeriod == 0)
            {
                TryAddToVehicleUsingList(new InfoVehicleUsing(InfoVehicleUsing.infotype.PlaceIn, pr.EntryTime, pr.EntryTime.compareTo(prDataStart) < 0, "", pr.vehicleOdometerValue));
            }
            if (pr.entryTypeDailyWorkPeriod == 1)
            {
                TryAddToVehicleUsingList(new InfoVehicleUsing(InfoVehicleUsing.infotype.PlaceOut, pr.EntryTime, pr.EntryTime.compareTo(prDataStart) < 0, "", pr.vehicleOdometerValue));
            }
        }
        // The list is sorted again so that place points fall between the card points around them.
        VehicleUsingList.sort(new VehicleUsingComparator());
        // Drops everything before the first card-in point. If there is no card in at all, the list
        // ends up empty.
        while ((VehicleUsingList.size() > 0) && (VehicleUsingList.get(0).type.equals(InfoVehicleUsing.infotype.RealCardIn) == false))
        {
            VehicleUsingList.remove(0);
        }
        for (int i = 0; i < VehicleUsingList.size(); i++)
        {
            InfoVehicleUsing vu = VehicleUsingList.get(i);

            // A point without a plate takes one from nearby card points. A Remove point takes the
            // plate of the nearest earlier card in. An Insert point takes the plate of the next
            // card out, falling back to the nearest earlier card in. If nothing is found, the
            // point keeps its empty plate.
            if (vu.licenseplate.equals(""))
            {
                String lp	= "";
                if (vu.type_insert_remove.equals(InfoVehicleUsing.infotype_insert_remove.Remove))
                {
                    for (int j = i - 1; j >= 0; j--)
                    {
                        InfoVehicleUsing vur = VehicleUsingList.get(j);
                        if (vur.type.equals(InfoVehicleUsing.infotype.RealCardIn))
                        {
                            lp	= vur.licenseplate;
                            break;
                        }
                    }
                }
                if (vu.type_insert_remove.equals(InfoVehicleUsing.infotype_insert_remove.Insert))
                {
                    for (int j = i + 1; j < VehicleUsingList.size(); j++)
                    {
                        InfoVehicleUsing vur = VehicleUsingList.get(j);
                        if (vur.type.equals(InfoVehicleUsing.infotype.RealCardOut))
                        {
                            lp	= vur.licenseplate;
                            break;
                        }
                    }
                    if (lp.equals(""))
                    {
                        for (int j = i - 1; j >= 0; j--)
                        {
                            InfoVehicleUsing vur = VehicleUsingList.get(j);
                            if (vur.type.equals(InfoVehicleUsing.infotype.RealCardIn))
                            {
                                lp	= vur.licenseplate;
                                break;
                            }
                        }
                    }
                }
                if (!lp.equals(""))
                {
                    // The entry is replaced by a new one that copies type, time, suspicious flag
                    // and odometer and carries the found plate.
                    VehicleUsingList.set(i, new InfoVehicleUsing(vu.type, vu.time, vu.suspicious, lp, vu.odometer));
                }
            }
        }
        // Collapses runs of the same kind: of two Inserts in a row the later one goes, and of two
        // Removes in a row the earlier one goes. i stays put so the run is checked again. Insert
        // A, Insert B, Remove C, Remove D becomes Insert A, Remove D.
        for (int i = 0; i < (VehicleUsingList.size() - 1); )
        {
            InfoVehicleUsing vu = VehicleUsingList.get(i);
            InfoVehicleUsing vur = VehicleUsingList.get(i + 1);
            if (vu.type_insert_remove.equals(InfoVehicleUsing.infotype_insert_remove.Insert) && vur.type_insert_remove.equals(InfoVehicleUsing.infotype_insert_remove.Insert))
            {
                VehicleUsingList.remove(i + 1);
            }
            else if (vu.type_insert_remove.equals(InfoVehicleUsing.infotype_insert_remove.Remove) && vur.type_insert_remove.equals(InfoVehicleUsing.infotype_insert_remove.Remove))
            {
                VehicleUsingList.remove(i);
            }
            else
            {
                i++;
            }
        }
        // Gives each point the country of the nearest place by IntervalLengthAbs, and only when
        // that distance is below 300. Among equally near places the first one wins, because only a
        // strictly smaller distance replaces it. A point with no place in range keeps its previous
        // country.
        for (int i = 0; i < VehicleUsingList.size(); i++)
        {
            InfoVehicleUsing vu	= VehicleUsingList.get(i);
            int bestTimeDiff	= Integer.MAX_VALUE;
            for (int j = 0; j < PlaceList.size(); j++)
            {
                InfoPlace pl	= PlaceList.get(j);
                int timediff	= ToolCalendar.IntervalLengthAbs(vu.time, pl.time);
                if ((timediff < bestTimeDiff) && (timediff < 300))
                {
                    vu.country	= pl.country;
                    bestTimeDiff	= timediff;
                }
            }
        }
    }
    /**
     * Adds a CardIn and usually a CardOut event for each vehicle record. The text is the plate and
     * the formatted odometer in parentheses. An exception stops the loop, and events added before
     * it stay.
     */
    public final void GetVehiclesUsedForEvents(DddInterpreter.structDdd pDdd)
    {
        try
        {
            for (int vehiclerecordindex = 0; vehiclerecordindex < pDdd.DddContent.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords.length; vehiclerecordindex++)
            {
                CardVehicleRecord vr = pDdd.DddContent.EF_Vehicle_Used.CardVehiclesUsed.CardVehicleRecords[vehiclerecordindex];
                InfoDriverActivity ida	= new InfoDriverActivity(DriverEventList.size(),
                                                                    vr.vehicleFirstUse,
                                                                    InfoDriverActivity.ActivityType.CardIn,
                                                                    InfoDriverActivity.ActivityStatement.Null,
                                                                    "(" + vr.vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber	+ ", " +
                                                                    FormatPrint.Distance(vr.vehicleOdometerBegin) + ")",
                                                                    "");
                // A CardIn at exactly 00:00:00 is created but not put on the timeline.
                if ((ida.time.get(java.util.Calendar.HOUR_OF_DAY) != 0) ||
                    (ida.time.get(java.util.Calendar.MINUTE) != 0) ||
                    (ida.time.get(java.util.Calendar.SECOND) != 0))
                {
                    DriverEventList.add(ida);
                }
                // A CardOut is considered only when last use differs from first use and the end
                // odometer is not 16777215. Its sort id is one higher than the CardIn's only when
                // the CardIn was added.
                if ((!vr.vehicleLastUse.equals(vr.vehicleFirstUse)) && (vr.vehicleOdometerEnd != 16777215))
                {
                    ida	= new InfoDriverActivity(DriverEventList.size(),
                                                    vr.vehicleLastUse,
                                                    InfoDriverActivity.ActivityType.CardOut,
                                                    InfoDriverActivity.ActivityStatement.Null,
                                                    "(" + vr.vehicleRegistration.vehicleRegistrationNumber.vehicleRegNumber + ", " +
                                                    FormatPrint.Distance(vr.vehicleOdometerEnd) + ")",
                                                    "");
                    if ((ida.time.get(java.util.Calendar.HOUR_OF_DAY) != 23) ||
                        (ida.time.get(java.util.Calendar.MINUTE) != 59) ||
                        (ida.time.get(java.util.Calendar.SECOND) != 0) && (ida.time.get(java.util.Calendar.SECOND) != 59))
                    {
                        DriverEventList.add(ida);
                    }
                }
            }
        }
        catch (Exception _ex)
        {
        }
    }
    /**
     * Runs the whole conversion on the stored bytes and returns the parsed structure, so callers
     * can read parts that are not copied into fields. pFullRange is passed to the three add
     * methods, and a null note, holiday or manual list skips that step.
     */
    public DddInterpreter.structDdd Process(ArrayList pnotegroup_list, ArrayList pnote_list, ArrayList pholiday_list, ArrayList pmanualaktivities_list, boolean pFullRange)
    {
        // AddHolidays lists the holidays it keeps, so one left out of the range is not counted.
        this.HolidayList                = (pholiday_list == null) ? null : new ArrayList();
        DddInterpreter              dddinterpreter              = new DddInterpreter();
        // Every later step reads from this one parse.
        DddInterpreter.structDdd    Ddd                         = dddinterpreter.Process(this.binddd);
        // These identification and licence copies overwrite the defaults before any list is built.
        cardIssuingMemberState	= Ddd.DddContent.EF_Identification.EC_Identification.cardIssuingMemberState;
        cardNumber14		= Ddd.DddContent.EF_Identification.EC_Identification.CardNumber14;
        cardRenewalIndex	= Ddd.DddContent.EF_Identification.EC_Identification.cardRenewalIndex;
        cardReplacementIndex	= Ddd.DddContent.EF_Identification.EC_Identification.cardReplacementIndex;
        cardNumber		= Ddd.DddContent.EF_Identification.EC_Identification.CardNumber;
        cardIssuingAuthorityName= Ddd.DddContent.EF_Identification.EC_Identification.cardIssuingAuthorityName;
        cardIssueDate		= Ddd.DddContent.EF_Identification.EC_Identification.cardIssueDate;
        cardValidityBegin	= Ddd.DddContent.EF_Identification.EC_Identification.cardValidityBegin;
        cardExpiryDate		= Ddd.DddContent.EF_Identification.EC_Identification.cardExpiryDate;
        holderSurename		= Ddd.DddContent.EF_Identification.EC_Identification.holderSureName;
        holderFirstNames	= Ddd.DddContent.EF_Identification.EC_Identification.holderFirstName;
        cardHolderBirthDate	= Ddd.DddContent.EF_Identification.EC_Identification.cardHolderBirthDate;
        cardHolderPreferredLanguage = Ddd.DddContent.EF_Identification.EC_Identification.cardHolderPreferredLanguage;

        drivingLicenseIssuingAuthority = Ddd.DddContent.EF_Driving_Licence_Info.EC_Driving_Licence_Info.drivingLicenseIssuingAuthority;
        drivingLicenseIssuingNation	    = Ddd.DddContent.EF_Driving_Licence_Info.EC_Driving_Licence_Info.drivingLicenseIssuingNation;
        drivingLicenseNumber		    = Ddd.DddContent.EF_Driving_Licence_Info.EC_Driving_Licence_Info.drivingLicenseNumber;
        LastCardDownload			    = Ddd.DddContent.EF_Card_Download.LastCarDownload;

        // The card event builders run before the caller's items, so the range limit for notes,
        // holidays and manual activities is the latest card event. This order also sets the sort
        // ids, so within one minute a CardIn comes before a specific condition, a Place and an
        // activity.
        GetVehiclesUsedForEvents(Ddd);
        GetSpecificConditionForEvents(Ddd);
        GetPlacesForEvents(Ddd);
        GetDriverActivityDataForEvents(Ddd);
        GetFaultEventForEvents(Ddd);
        GetLoadingUnloadingOperationsForEvents(Ddd);
        GetBorderCrossingsForEvents(Ddd);
        // Notes come first, then holidays, then manual activities. Each of these recomputes its
        // limit from the timeline at that moment.
        AddNotes(pnotegroup_list, pnote_list, pFullRange);
        AddHolidays(pholiday_list, pFullRange);
        AddManualActivities(pmanualaktivities_list, pFullRange);
        // After this sort, ties within a minute follow sort id, which is the order of the calls
        // above.
        DriverEventList.sort(new DriverEventComparator());
        // PlaceList must be filled and sorted before GetVehicleUsing, which takes countries from
        // it.
        GetPlaces(Ddd);
        PlaceList.sort(new PlaceComparator());
        GetCountry(Ddd);
        CountryList.sort(new CountryComparator());
        GetVehicleOdometers(Ddd);
        VehicleOdometerList.sort(new VehicleOdometerComparator());
        // GetVehicleUsing sorts its own list inside, so no sort follows it here.
        GetVehicleUsing(Ddd);
        GetGnss(Ddd);
        GnssList.sort(new GnssComparator());

        return Ddd;
    }
    /**
     * The same conversion without notes: both note lists are passed as null, so AddNotes adds
     * nothing.
     */
    public DddInterpreter.structDdd Process(ArrayList pholiday_list, ArrayList pmanualaktivities_list, boolean pFullRange)
    {
        return Process(null, null, pholiday_list, pmanualaktivities_list, pFullRange);
    }
    /**
     * Keeps a point unless one already in the list has the same time and the same source. Two
     * AccumulatedDriving points at the same time keep only the first, while a BorderCrossings
     * point at that time is still kept. Each add scans the whole list.
     */
    public final void TryAddToGnssList(InfoGnss pgi)
    {
        boolean add	= true;
        for (InfoGnss ig : GnssList)
        {
            add	&= (!ig.time.equals(pgi.time)) || (!ig.source.equals(pgi.source) );

        }
        if (add == true)
        {
            GnssList.add(pgi);
        }
    }
    /**
     * Accepts a reading whose odometer is strictly between 0 and 8388607 and whose time is not yet
     * in the list. The first reading for an instant wins.
     */
    public final void TryAddToVehicleOdometerList(InfoVehicleOdometer pinfoodom)
    {
        boolean add	= pinfoodom.odometer > 0 && pinfoodom.odometer < 8388607;
        for (InfoVehicleOdometer vo : VehicleOdometerList)
        {
            add	&= (!vo.time.equals(pinfoodom.time));

        }
        if (add == true)
            {
                VehicleOdometerList.add(pinfoodom);
            }
    }
    /**
     * Applies the same rule to usage points: the odometer must be strictly between 0 and 8388607,
     * and no point of any type may already exist at the same time.
     */
    public final void TryAddToVehicleUsingList(InfoVehicleUsing pviu)
    {
        boolean add	= pviu.odometer > 0 && pviu.odometer < 8388607;
        for (InfoVehicleUsing vui : VehicleUsingList)
        {
            add	&= (!vui.time.equals(pviu.time));

        }
        if (add == true)
        {
            VehicleUsingList.add(pviu);
        }
    }
    /**
     * Orders events by time cut to the minute, then by sort id, so events in the same minute keep
     * their insertion order whatever their seconds. An event at 10:05:40 with id 3 sorts before
     * one at 10:05:10 with id 7.
     */
    public static class DriverEventComparator implements Comparator<InfoDriverActivity>
    {
        public int compare(InfoDriverActivity left, InfoDriverActivity right)
        {
            // The comparison works on clones, so the truncation never reaches the events' own
            // times.
            int result	= ToolCalendar.TruncToMin((Calendar)left.time.clone()).compareTo(ToolCalendar.TruncToMin((Calendar)right.time.clone()));

            if (result == 0)
            {
                // Ids are non-negative list sizes, so the difference cannot overflow.
                result	= left.sortid - right.sortid;
            }
            return result;
        }
    }
    /**
     * This comparator and the ones after it sort by full time, and Calendar.compareTo compares the
     * instants.
     */
    public static class PlaceComparator implements Comparator<InfoPlace>
    {
        public int compare(InfoPlace left, InfoPlace right)
        {
            return left.time.compareTo(right.time);
        }
    }
    public static class CountryComparator implements Comparator<InfoCountry>
    {
        public int compare(InfoCountry left, InfoCountry right)
        {
            return left.time.compareTo(right.time);
        }
    }
    public static class VehicleOdometerComparator implements Comparator<InfoVehicleOdometer>
    {
        public int compare(InfoVehicleOdometer left, InfoVehicleOdometer right)
        {
            return left.time.compareTo(right.time);
        }
    }
    public static class GnssComparator implements Comparator<InfoGnss>
    {
        public int compare(InfoGnss left, InfoGnss right)
        {
            return left.time.compareTo(right.time);
        }
    }
    /**
     * Used twice in GetVehicleUsing: before the midnight merge and again after the place points
     * are added.
     */
    public static class VehicleUsingComparator implements Comparator<InfoVehicleUsing>
    {
        public int compare(InfoVehicleUsing l, InfoVehicleUsing r)
        {
            return l.time.compareTo(r.time);
        }
    }
}
