/*
 * Maps names for text entries to int identifiers, one public static final int per entry, with no
 * methods and no state that changes. Other classes read a field by name and pass the number on
 * wherever an int identifier is expected. Nothing here holds the text itself, so code that needs
 * the words must look them up by the number. In this listing the names run in character-code order
 * and each value is larger than the one above it, but the values are not contiguous.
 */
package eu.selvebex.drivercardreader_common;

/**
 * Declared abstract and given no constructor or methods, so it is never instantiated on its own
 * and works only as a holder for static constants. Each field is a constant variable in the Java
 * sense, a static final primitive set from a literal. The compiler therefore copies the number
 * into every class that reads it, and changing a value here without recompiling those classes
 * leaves them holding the old number.
 */
public abstract class R$string
{
	/**
	 * The country names form one block whose values rise by one per line until the first gap
	 * below. Since uppercase letters have lower character codes than lowercase ones, this block
	 * sorts ahead of every lowercase name in the class.
	 */
	public static final int COUNTRY_Albania = 2131755009;
	public static final int COUNTRY_Andorra = 2131755010;
	public static final int COUNTRY_Armenia = 2131755011;
	public static final int COUNTRY_Austria = 2131755012;
	public static final int COUNTRY_Azerbaijan = 2131755013;
	public static final int COUNTRY_Belarus = 2131755014;
	public static final int COUNTRY_Belgium = 2131755015;
	public static final int COUNTRY_Bosnia = 2131755016;
	public static final int COUNTRY_Bulgaria = 2131755017;
	public static final int COUNTRY_Croatia = 2131755018;
	public static final int COUNTRY_Cyprus = 2131755019;
	public static final int COUNTRY_CzechRep = 2131755020;
	public static final int COUNTRY_Denmark = 2131755021;
	public static final int COUNTRY_Estonia = 2131755022;
	/**
	 * The value jumps by two here: Estonia is 2131755022 and FaroeIslands is 2131755024, so no
	 * field in this listing holds 2131755023. Code that finds a country by adding an offset to
	 * COUNTRY_Albania would land on that unused number or on the wrong country past this point.
	 */
	public static final int COUNTRY_FaroeIslands = 2131755024;
	public static final int COUNTRY_Finland = 2131755025;
	public static final int COUNTRY_France = 2131755026;
	public static final int COUNTRY_Georgia = 2131755027;
	public static final int COUNTRY_Germany = 2131755028;
	public static final int COUNTRY_Greece = 2131755029;
	public static final int COUNTRY_Hungary = 2131755030;
	public static final int COUNTRY_Iceland = 2131755031;
	public static final int COUNTRY_Ireland = 2131755032;
	public static final int COUNTRY_Italy = 2131755033;
	public static final int COUNTRY_Kazakhstan = 2131755034;
	public static final int COUNTRY_Latvia = 2131755035;
	public static final int COUNTRY_Liechtenstein = 2131755036;
	public static final int COUNTRY_Lithuania = 2131755037;
	public static final int COUNTRY_Luxembourg = 2131755038;
	public static final int COUNTRY_Macedonia = 2131755039;
	public static final int COUNTRY_Malta = 2131755040;
	public static final int COUNTRY_Moldova = 2131755041;
	public static final int COUNTRY_Monaco = 2131755042;
	public static final int COUNTRY_Montenegro = 2131755043;
	public static final int COUNTRY_Netherlands = 2131755044;
	public static final int COUNTRY_Norway = 2131755045;
	public static final int COUNTRY_Poland = 2131755046;
	public static final int COUNTRY_Portugal = 2131755047;
	public static final int COUNTRY_Romania = 2131755048;
	public static final int COUNTRY_Russia = 2131755049;
	public static final int COUNTRY_SanMarino = 2131755050;
	public static final int COUNTRY_Serbia = 2131755051;
	public static final int COUNTRY_Slovakia = 2131755052;
	public static final int COUNTRY_Slovenia = 2131755053;
	public static final int COUNTRY_Spain = 2131755054;
	public static final int COUNTRY_Sweden = 2131755055;
	public static final int COUNTRY_Switzerland = 2131755056;
	public static final int COUNTRY_Tajikistan = 2131755057;
	public static final int COUNTRY_Turkey = 2131755058;
	public static final int COUNTRY_Turkmenistan = 2131755059;
	public static final int COUNTRY_Ukraine = 2131755060;
	public static final int COUNTRY_UnitedKingdom = 2131755061;
	public static final int COUNTRY_Uzbekistan = 2131755062;
	public static final int COUNTRY_VaticanCity = 2131755063;
	/**
	 * Another jump of two, from 2131755063 for VaticanCity to 2131755065, so this block cannot be
	 * walked by index either.
	 */
	public static final int COUNTRY_Yugoslavia = 2131755065;
	/**
	 * This name sorts after the COUNTRY_ block because the second letters are compared: 'O' is 79
	 * and 'o' is 111, so "COUNTRY_" comes before "Continuous". Its value 2131755067 also skips
	 * 2131755066.
	 */
	public static final int ContinuousDriving = 2131755067;
	public static final int ContinuousWorking_69 = 2131755068;
	public static final int Copied = 2131755069;
	public static final int Daily_TooLate = 2131755070;
	public static final int Daily_TooShort = 2131755071;
	public static final int DayDriving = 2131755072;
	/**
	 * The Fine_ entries run without a gap from 2131755074 to 2131755101. Digits and suffixes such
	 * as _9, _10 and _msi are only parts of the names and play no part in how the values are
	 * worked out.
	 */
	public static final int Fine_ContinuousDriving = 2131755074;
	public static final int Fine_ContinuousWorking_6 = 2131755075;
	public static final int Fine_ContinuousWorking_6S = 2131755076;
	public static final int Fine_ContinuousWorking_9 = 2131755077;
	public static final int Fine_DayDriving_10 = 2131755078;
	public static final int Fine_DayDriving_10_msi = 2131755079;
	public static final int Fine_DayDriving_9 = 2131755080;
	public static final int Fine_DayDriving_9_msi = 2131755081;
	public static final int Fine_Missing_CountryCode = 2131755082;
	public static final int Fine_Missing_CountryCode_Border = 2131755083;
	public static final int Fine_Missing_ManualEntry = 2131755084;
	public static final int Fine_Mode_Incorrect_Use = 2131755085;
	/**
	 * Fine_Rest45InVehicle comes before Fine_Rest_DailyNormal_Fine because '4' is 52 and '_' is
	 * 95, so a digit after "Fine_Rest" sorts ahead of an underscore.
	 */
	public static final int Fine_Rest45InVehicle = 2131755086;
	public static final int Fine_Rest_DailyNormal_Fine = 2131755087;
	public static final int Fine_Rest_DailyReduced_Fine = 2131755088;
	public static final int Fine_Rest_DailySplit_Fine = 2131755089;
	public static final int Fine_Rest_DailyStaff_Fine = 2131755090;
	public static final int Fine_VehicleCheck = 2131755091;
	public static final int Fine_WeekDriving_one = 2131755092;
	public static final int Fine_WeekDriving_one_msi = 2131755093;
	public static final int Fine_WeekDriving_two = 2131755094;
	public static final int Fine_WeekDriving_two_msi = 2131755095;
	public static final int Fine_WeekWorking_48 = 2131755096;
	public static final int Fine_WeekWorking_60 = 2131755097;
	public static final int Fine_Weekly_TooLate = 2131755098;
	public static final int Fine_Weekly_TooShort_24 = 2131755099;
	public static final int Fine_Weekly_TooShort_45 = 2131755100;
	public static final int Fine_Working_IsNight_10 = 2131755101;
	/**
	 * The values jump from 2131755101 to 2131755107 between the Fine_ and Info_ names, so the two
	 * groups are not adjacent numbers.
	 */
	public static final int Info_International = 2131755107;
	public static final int Info_Overdrive = 2131755108;
	public static final int Info_WeekWorking = 2131755109;
	public static final int Info_Working_IsNight = 2131755110;
	public static final int MI = 2131755111;
	public static final int MSI = 2131755112;
	public static final int Missing_CountryCode = 2131755113;
	/**
	 * Jumps from 2131755113 to 2131755120. Within Weekly_TooShort and its variants the shorter
	 * name comes first, then "_1_1" before "_NOC" because '1' is 52 less than... more exactly, '1'
	 * is 49 and 'N' is 78.
	 */
	public static final int Rest45InVehicle = 2131755120;
	public static final int SI = 2131755121;
	public static final int VSI = 2131755122;
	public static final int WeekDriving_one = 2131755123;
	public static final int WeekDriving_two = 2131755124;
	public static final int WeekWorking_48 = 2131755125;
	public static final int WeekWorking_60 = 2131755126;
	public static final int Weekly_TooLate = 2131755127;
	public static final int Weekly_TooShort = 2131755128;
	public static final int Weekly_TooShort_1_1 = 2131755129;
	public static final int Weekly_TooShort_NOC = 2131755130;
	public static final int Working_IsNight_10 = 2131755131;
	/**
	 * The first name that starts with a lowercase letter; the value jumps from 2131755131 to
	 * 2131755165. From here on the names follow the same character-code order.
	 */
	public static final int about_build_time = 2131755165;
	public static final int about_developer = 2131755166;
	public static final int about_team = 2131755168;
	public static final int about_title = 2131755169;
	public static final int about_uuid = 2131755171;
	public static final int about_version_type_free = 2131755173;
	public static final int about_version_type_noad = 2131755174;
	public static final int about_version_type_team = 2131755175;
	/**
	 * The day counts in these names are compared as text, not as numbers. "28" sorts before "56",
	 * which sorts before "7", so action_menu_7_day holds 2131755178 and is larger than
	 * action_menu_28_day at 2131755176, even though 7 is the smaller count.
	 */
	public static final int action_menu_28_day = 2131755176;
	public static final int action_menu_56_day = 2131755177;
	public static final int action_menu_7_day = 2131755178;
	public static final int action_menu_all_day = 2131755180;
	/**
	 * The star variants _0 to _4 happen to be five consecutive values, 2131755186 to 2131755190,
	 * so 2131755186 plus 4 gives the _4_star value here. Gaps elsewhere in the class show that
	 * adjacency is not a rule, so naming each field directly does not depend on it.
	 */
	public static final int action_menu_fine_0_star = 2131755186;
	public static final int action_menu_fine_1_star = 2131755187;
	public static final int action_menu_fine_2_star = 2131755188;
	public static final int action_menu_fine_3_star = 2131755189;
	public static final int action_menu_fine_4_star = 2131755190;
	public static final int action_menu_getpro = 2131755195;
	public static final int action_menu_open = 2131755199;
	public static final int action_menu_show_holidays = 2131755211;
	public static final int action_menu_show_manualactivities = 2131755213;
	public static final int action_menu_show_notes = 2131755214;
	public static final int action_menu_zip = 2131755224;
	/**
	 * The activity_ suffixes are uppercase. BREAK sorts before BREAK15 because a name that is a
	 * prefix of another comes first, and BREAK15 comes before BREAKREST because '1' (49) is lower
	 * than 'R' (82).
	 */
	public static final int activity_AVAILABILITY = 2131755225;
	public static final int activity_BREAK = 2131755226;
	public static final int activity_BREAK15 = 2131755227;
	public static final int activity_BREAKREST = 2131755228;
	public static final int activity_DRIVING = 2131755229;
	public static final int activity_WORK = 2131755230;
	public static final int allow_notification = 2131755231;
	public static final int app_name_default = 2131755233;
	public static final int app_name_free = 2131755234;
	public static final int app_name_noad = 2131755235;
	public static final int app_name_team = 2131755236;
	public static final int assets_termsfeed_privacy_policy = 2131755239;
	/**
	 * Where a name has both an _off and an _on form, _off comes first because 'f' (102) is lower
	 * than 'n' (110). In the pairs shown the _on value is one more than _off, for example
	 * 2131755240 and 2131755241.
	 */
	public static final int automatic_send_state_off = 2131755240;
	public static final int automatic_send_state_on = 2131755241;
	public static final int automaticbackup_state_off = 2131755242;
	public static final int automaticbackup_state_on = 2131755243;
	public static final int autoread_off = 2131755244;
	public static final int autoread_on = 2131755245;
	/**
	 * The backup_ entries run from 2131755246 to 2131755248, and card_change then jumps to
	 * 2131755257.
	 */
	public static final int backup_dddnum = 2131755246;
	public static final int backup_initiator_manual = 2131755247;
	public static final int backup_initiator_service = 2131755248;
	public static final int card_change = 2131755257;
	public static final int compensation = 2131755303;
	public static final int country = 2131755305;
	public static final int country_is_base = 2131755306;
	public static final int country_is_empty = 2131755307;
	/**
	 * The two separator options are adjacent values, comma before semicolon in character order.
	 * Code that stores a chosen option as an int must compare it against these constants, not
	 * against a position in a list.
	 */
	public static final int csvseparator_comma = 2131755309;
	public static final int csvseparator_semicolon = 2131755310;
	public static final int days_after_deadline = 2131755311;
	public static final int days_to_deadline = 2131755312;
	public static final int deadline_28_day = 2131755313;
	public static final int dialog_no = 2131755319;
	public static final int dialog_ok = 2131755321;
	public static final int dialog_yes = 2131755324;
	/**
	 * Kilometer and miles come in adjacent pairs here and again as unit_ entries further down.
	 * Those are separate fields with different values, 2131755326 against 2131755892 for
	 * kilometer.
	 */
	public static final int distanceunit_kilometer = 2131755326;
	public static final int distanceunit_miles = 2131755327;
	public static final int drivingtime_one_week = 2131755328;
	public static final int drivingtime_two_week = 2131755329;
	public static final int drivingtime_week = 2131755330;
	public static final int drivingtime_week_header = 2131755331;
	/**
	 * The email_body_ entries are four consecutive values. Any text that is put together from them
	 * is assembled by code that is not in this class.
	 */
	public static final int email_body_drivername = 2131755332;
	public static final int email_body_from = 2131755333;
	public static final int email_body_language = 2131755334;
	public static final int email_body_noreply = 2131755335;
	public static final int event_is_empty = 2131755339;
	/**
	 * The hexadecimal part of each eventfaulttype_ name is only text inside the name. The values
	 * rise by one per line even where the suffixes skip, so a fault code cannot be turned into its
	 * field value by adding it to eventfaulttype_0x00.
	 */
	public static final int eventfaulttype_0x00 = 2131755340;
	public static final int eventfaulttype_0x01 = 2131755341;
	public static final int eventfaulttype_0x02 = 2131755342;
	public static final int eventfaulttype_0x03 = 2131755343;
	public static final int eventfaulttype_0x04 = 2131755344;
	public static final int eventfaulttype_0x05 = 2131755345;
	public static final int eventfaulttype_0x06 = 2131755346;
	public static final int eventfaulttype_0x07 = 2131755347;
	public static final int eventfaulttype_0x08 = 2131755348;
	public static final int eventfaulttype_0x09 = 2131755349;
	public static final int eventfaulttype_0x0A = 2131755350;
	public static final int eventfaulttype_0x0B = 2131755351;
	public static final int eventfaulttype_0x0C = 2131755352;
	public static final int eventfaulttype_0x0D = 2131755353;
	public static final int eventfaulttype_0x0E = 2131755354;
	public static final int eventfaulttype_0x0F = 2131755355;
	public static final int eventfaulttype_0x10 = 2131755356;
	public static final int eventfaulttype_0x11 = 2131755357;
	public static final int eventfaulttype_0x12 = 2131755358;
	public static final int eventfaulttype_0x13 = 2131755359;
	public static final int eventfaulttype_0x14 = 2131755360;
	public static final int eventfaulttype_0x15 = 2131755361;
	public static final int eventfaulttype_0x16 = 2131755362;
	public static final int eventfaulttype_0x17 = 2131755363;
	public static final int eventfaulttype_0x18 = 2131755364;
	public static final int eventfaulttype_0x19 = 2131755365;
	public static final int eventfaulttype_0x1A = 2131755366;
	public static final int eventfaulttype_0x1B = 2131755367;
	public static final int eventfaulttype_0x1C = 2131755368;
	/**
	 * Example of that mismatch: eventfaulttype_0x1C is 2131755368 and eventfaulttype_0x20 is
	 * 2131755369. The suffixes differ by four, but the values differ by one.
	 */
	public static final int eventfaulttype_0x20 = 2131755369;
	public static final int eventfaulttype_0x21 = 2131755370;
	public static final int eventfaulttype_0x22 = 2131755371;
	public static final int eventfaulttype_0x23 = 2131755372;
	public static final int eventfaulttype_0x24 = 2131755373;
	public static final int eventfaulttype_0x25 = 2131755374;
	public static final int eventfaulttype_0x30 = 2131755375;
	public static final int eventfaulttype_0x31 = 2131755376;
	public static final int eventfaulttype_0x32 = 2131755377;
	public static final int eventfaulttype_0x33 = 2131755378;
	public static final int eventfaulttype_0x34 = 2131755379;
	public static final int eventfaulttype_0x35 = 2131755380;
	public static final int eventfaulttype_0x36 = 2131755381;
	public static final int eventfaulttype_0x37 = 2131755382;
	public static final int eventfaulttype_0x38 = 2131755383;
	public static final int eventfaulttype_0x39 = 2131755384;
	public static final int eventfaulttype_0x3A = 2131755385;
	/**
	 * The same holds for 0x3A, 0x40 and 0x50. They sit at 2131755385, 2131755386 and 2131755387
	 * even though their suffixes are far apart. A lookup from a code to a field has to list each
	 * pair explicitly.
	 */
	public static final int eventfaulttype_0x40 = 2131755386;
	public static final int eventfaulttype_0x50 = 2131755387;
	public static final int eventfaulttype_0x51 = 2131755388;
	public static final int eventfaulttype_0x52 = 2131755389;
	public static final int eventfaulttype_0x53 = 2131755390;
	public static final int eventfaulttype_0x54 = 2131755391;
	public static final int eventfaulttype_0x55 = 2131755392;
	public static final int eventfaulttype_0x56 = 2131755393;
	public static final int eventfaulttype_0x60 = 2131755394;
	public static final int eventfaulttype_0x61 = 2131755395;
	public static final int eventfaulttype_0x62 = 2131755396;
	public static final int eventfaulttype_0x70 = 2131755397;
	/**
	 * The filetype_ values jump from 2131755408 to 2131755410 between esm and tgd, so these four
	 * are not consecutive either.
	 */
	public static final int filetype_c1b = 2131755406;
	public static final int filetype_ddd = 2131755407;
	public static final int filetype_esm = 2131755408;
	public static final int filetype_tgd = 2131755410;
	public static final int fine_is_empty = 2131755412;
	public static final int first_day_of_month_comment_1 = 2131755417;
	public static final int first_day_of_month_comment_2_28 = 2131755418;
	public static final int first_day_of_week_monday = 2131755420;
	public static final int first_day_of_week_sunday = 2131755421;
	/**
	 * The hhmm_ pair and the intervalformat_ pair below have matching suffixes but are separate
	 * fields with different values, 2131755425 against 2131755465 for the hhhh form.
	 */
	public static final int hhmm_hhhh = 2131755425;
	public static final int hhmm_hhmm = 2131755426;
	public static final int higherwageperiod_info = 2131755429;
	public static final int holiday = 2131755430;
	/**
	 * infofine_ContinuousWorking sorts before infofine_Continuous_Driving because 'W' (87) is
	 * lower than '_' (95). Names that differ only in underscores or capitals therefore do not line
	 * up as the words alone would suggest.
	 */
	public static final int infofine_ContinuousWorking = 2131755433;
	public static final int infofine_Continuous_Driving = 2131755434;
	public static final int infofine_Driving = 2131755435;
	public static final int infofine_Missing_CountryCode = 2131755436;
	public static final int infofine_Missing_ManualEntry = 2131755437;
	public static final int infofine_Mode_Incorrect_Use = 2131755438;
	public static final int infofine_Rest45InVehicle = 2131755439;
	public static final int infofine_SumBreak = 2131755440;
	public static final int infofine_Too_Late_Daily = 2131755441;
	public static final int infofine_Too_Late_Weekly = 2131755442;
	public static final int infofine_Too_Short_Daily = 2131755443;
	public static final int infofine_Too_Short_Normal_Weekly_1_1 = 2131755444;
	public static final int infofine_Too_Short_Normal_Weekly_noc = 2131755445;
	public static final int infofine_Too_Short_Reduced_Weekly = 2131755446;
	public static final int infofine_VehicleCheck = 2131755447;
	public static final int infofine_WeekWorking = 2131755448;
	public static final int infofine_Working_IsNight_10 = 2131755449;
	/**
	 * The information_ entries skip 2131755456 and 2131755462. The value is only an identifier, so
	 * no field's number says anything about whether it is an error or a success message.
	 */
	public static final int information_blacklisted_pro = 2131755451;
	public static final int information_blacklisted_team = 2131755452;
	public static final int information_error_NoEmailClient = 2131755453;
	public static final int information_error_header = 2131755454;
	public static final int information_failed = 2131755455;
	public static final int information_number_imported = 2131755457;
	public static final int information_oldversion = 2131755458;
	public static final int information_success = 2131755459;
	public static final int information_success_header = 2131755460;
	public static final int information_timediff = 2131755461;
	public static final int information_trial_point_num = 2131755463;
	public static final int intervalformat_hhhh = 2131755465;
	public static final int intervalformat_hhmm = 2131755466;
	public static final int intotal = 2131755467;
	/**
	 * Four invalid_external_file entries, the bare name first because it is a prefix of the other
	 * three.
	 */
	public static final int invalid_external_file = 2131755468;
	public static final int invalid_external_file_date = 2131755469;
	public static final int invalid_external_file_format = 2131755470;
	public static final int invalid_external_file_name = 2131755471;
	/**
	 * The language names with capitals come first. language_Welsh is 2131755501 and
	 * language_bulgarian is 2131755502, because 'W' (87) is lower than 'b' (98), so the group is
	 * not in plain alphabetical order across both spellings.
	 */
	public static final int language_Albanian = 2131755473;
	public static final int language_Armenian = 2131755474;
	public static final int language_Azerbaijani = 2131755475;
	public static final int language_Bashkir = 2131755476;
	public static final int language_Basque = 2131755477;
	public static final int language_Belarusian = 2131755478;
	public static final int language_Bokmal = 2131755479;
	public static final int language_Bosnian = 2131755480;
	public static final int language_Breton = 2131755481;
	public static final int language_Catalan = 2131755482;
	public static final int language_Faroese = 2131755483;
	public static final int language_Frisian = 2131755484;
	public static final int language_Gaelic = 2131755485;
	public static final int language_Galician = 2131755486;
	public static final int language_Georgian = 2131755487;
	public static final int language_Icelandic = 2131755488;
	public static final int language_Irish = 2131755489;
	public static final int language_Kazakh = 2131755490;
	public static final int language_Kirghiz = 2131755491;
	public static final int language_Kurdish = 2131755492;
	public static final int language_Luxembourgish = 2131755493;
	public static final int language_Macedonian = 2131755494;
	public static final int language_Maltese = 2131755495;
	public static final int language_Nynorsk = 2131755496;
	public static final int language_Sardinian = 2131755497;
	public static final int language_Turkmen = 2131755498;
	public static final int language_Uzbek = 2131755499;
	public static final int language_Walloon = 2131755500;
	public static final int language_Welsh = 2131755501;
	/**
	 * From here each language name is followed directly by its _flag form, and the _flag value is
	 * exactly one more. For example, language_bulgarian is 2131755502 and language_bulgarian_flag
	 * is 2131755503. That holds for each pair down to the ukrainian entries.
	 */
	public static final int language_bulgarian = 2131755502;
	public static final int language_bulgarian_flag = 2131755503;
	public static final int language_croatian = 2131755504;
	public static final int language_croatian_flag = 2131755505;
	public static final int language_czech = 2131755506;
	public static final int language_czech_flag = 2131755507;
	public static final int language_danish = 2131755508;
	public static final int language_danish_flag = 2131755509;
	public static final int language_dutch = 2131755510;
	public static final int language_dutch_flag = 2131755511;
	public static final int language_english = 2131755512;
	public static final int language_english_flag = 2131755513;
	public static final int language_estonian = 2131755514;
	public static final int language_estonian_flag = 2131755515;
	public static final int language_finnish = 2131755516;
	public static final int language_finnish_flag = 2131755517;
	public static final int language_french = 2131755518;
	public static final int language_french_flag = 2131755519;
	public static final int language_german = 2131755520;
	public static final int language_german_flag = 2131755521;
	public static final int language_greek = 2131755522;
	public static final int language_greek_flag = 2131755523;
	public static final int language_hungarian = 2131755524;
	public static final int language_hungarian_flag = 2131755525;
	public static final int language_italian = 2131755526;
	public static final int language_italian_flag = 2131755527;
	public static final int language_latvian = 2131755528;
	public static final int language_latvian_flag = 2131755529;
	public static final int language_lithuanian = 2131755530;
	public static final int language_lithuanian_flag = 2131755531;
	public static final int language_norwegian = 2131755532;
	public static final int language_norwegian_flag = 2131755533;
	public static final int language_polish = 2131755534;
	public static final int language_polish_flag = 2131755535;
	/**
	 * The name is kept exactly as spelled; references must use this spelling or they will not
	 * compile.
	 */
	public static final int language_portuguase = 2131755536;
	public static final int language_portuguase_flag = 2131755537;
	public static final int language_romanian = 2131755538;
	public static final int language_romanian_flag = 2131755539;
	public static final int language_russian = 2131755540;
	public static final int language_russian_flag = 2131755541;
	public static final int language_serbian = 2131755542;
	public static final int language_serbian_flag = 2131755543;
	public static final int language_slovak = 2131755544;
	public static final int language_slovak_flag = 2131755545;
	public static final int language_slovenian = 2131755546;
	public static final int language_slovenian_flag = 2131755547;
	public static final int language_spanish = 2131755548;
	public static final int language_spanish_flag = 2131755549;
	public static final int language_swedish = 2131755550;
	public static final int language_swedish_flag = 2131755551;
	public static final int language_turkish = 2131755552;
	public static final int language_turkish_flag = 2131755553;
	public static final int language_ukrainian = 2131755554;
	public static final int language_ukrainian_flag = 2131755555;
	/**
	 * The value jumps from 2131755555 to 2131755594 after the last language pair.
	 */
	public static final int message_pdf_no_activity = 2131755594;
	/**
	 * monday here and sunday further down are separate fields from first_day_of_week_monday and
	 * first_day_of_week_sunday, with unrelated values.
	 */
	public static final int monday = 2131755595;
	/**
	 * The value jumps from 2131755595 to 2131755660.
	 */
	public static final int nightperiod_info = 2131755660;
	public static final int normal_daily_rest = 2131755661;
	public static final int normal_weekly_rest = 2131755662;
	/**
	 * These two names differ only in the order of their last two parts. "red_reg" sorts before
	 * "reg_red" because 'd' (100) is lower than 'g' (103), so the first holds 2131755663.
	 */
	public static final int normal_weekly_rest_mix_red_reg = 2131755663;
	public static final int normal_weekly_rest_mix_reg_red = 2131755664;
	public static final int notegroup_comment = 2131755665;
	public static final int notegroup_odometer = 2131755666;
	public static final int notegroup_refuelling = 2131755667;
	public static final int optimalization_workinfuture = 2131755668;
	public static final int optimalization_worknow = 2131755669;
	/**
	 * The payedbreaklength_ options sort as text, and a shorter prefix comes first. "all" is
	 * followed by "all_exceptfirst" and then "all_exceptrequired". These are adjacent values from
	 * 2131755686 to 2131755690.
	 */
	public static final int payedavailability_off = 2131755684;
	public static final int payedavailability_on = 2131755685;
	public static final int payedbreaklength_all = 2131755686;
	public static final int payedbreaklength_all_exceptfirst = 2131755687;
	public static final int payedbreaklength_all_exceptrequired = 2131755688;
	public static final int payedbreaklength_no = 2131755689;
	public static final int payedbreaklength_short = 2131755690;
	public static final int pdf_card_reading_time = 2131755692;
	public static final int pdf_driver_birthday = 2131755693;
	public static final int pdf_driver_card_number = 2131755694;
	public static final int pdf_no_event = 2131755696;
	public static final int pdf_no_fine = 2131755697;
	public static final int pdf_page = 2131755698;
	public static final int pdf_period = 2131755699;
	/**
	 * The planning_ names are widely spaced, from 2131755703 up to 2131755745, so they cannot be
	 * reached by counting from the first.
	 */
	public static final int planning_compensation_comment = 2131755703;
	public static final int planning_dailydriving = 2131755704;
	public static final int planning_fourmonthavgworking = 2131755709;
	public static final int planning_header_next_daily_rest = 2131755715;
	public static final int planning_header_next_weekly_rest = 2131755717;
	public static final int planning_header_this_daily_rest = 2131755721;
	public static final int planning_header_this_weekly_rest = 2131755722;
	public static final int planning_weeklyworking = 2131755745;
	public static final int processing = 2131755750;
	/**
	 * The question_ entries are consecutive from 2131755751 to 2131755763. The restore names
	 * follow delete because 's' (115) is after 'd' (100).
	 */
	public static final int question_backup_cloud = 2131755751;
	public static final int question_defaults = 2131755752;
	public static final int question_delall_alldriver = 2131755753;
	public static final int question_delall_selecteddriver = 2131755754;
	public static final int question_delete_ddd = 2131755755;
	public static final int question_delete_header = 2131755756;
	public static final int question_delete_holiday = 2131755757;
	public static final int question_delete_manualactivity = 2131755758;
	public static final int question_delete_note = 2131755759;
	public static final int question_delete_notegroup = 2131755760;
	public static final int question_restore_cloud = 2131755761;
	public static final int question_restore_firsttime_cloud = 2131755762;
	public static final int question_restoreconfiguration_cloud = 2131755763;
	public static final int reduced_daily_rest = 2131755765;
	public static final int reduced_weekly_rest = 2131755766;
	public static final int reminder_28day_comment = 2131755767;
	public static final int reminder_28day_title = 2131755768;
	public static final int rest_is_empty = 2131755769;
	public static final int rest_optimalization_question = 2131755770;
	public static final int rest_optimalization_question_info = 2131755771;
	public static final int rest_optimalization_question_info_header = 2131755772;
	/**
	 * The restore and send outcome pairs put fail before successful because 'f' (102) is lower
	 * than 's' (115). No field here links a failure to its matching success, so callers have to
	 * pick each one by name.
	 */
	public static final int restorebackup_fail = 2131755773;
	public static final int restorebackup_no = 2131755774;
	public static final int restorebackup_successful = 2131755775;
	public static final int restoreconfiguration_fail = 2131755776;
	public static final int restoreconfiguration_successful = 2131755777;
	public static final int sendbackup_fail = 2131755783;
	public static final int sendbackup_successful = 2131755784;
	public static final int sendmail_badmail = 2131755785;
	public static final int sendmail_fail = 2131755786;
	public static final int sendmail_successful = 2131755787;
	/**
	 * The settings_ on/off pairs keep the same one-apart spacing, for example 2131755789 and
	 * 2131755790. The pairs themselves are separated by gaps of one or more.
	 */
	public static final int settings_AvailabilityIsBreak_off = 2131755789;
	public static final int settings_AvailabilityIsBreak_on = 2131755790;
	public static final int settings_CardTimestamping_off = 2131755792;
	public static final int settings_CardTimestamping_on = 2131755793;
	public static final int settings_DailyWorkingLimitByNightWork_off = 2131755795;
	public static final int settings_DailyWorkingLimitByNightWork_on = 2131755796;
	public static final int settings_ShortBreakIsNotWork_off = 2131755798;
	public static final int settings_ShortBreakIsNotWork_on = 2131755799;
	/**
	 * The three compatibility levels are consecutive values, 2131755804 to 2131755806, in the
	 * character order of their suffixes.
	 */
	public static final int settings_compatibilitylevel_g1v1 = 2131755804;
	public static final int settings_compatibilitylevel_g2v1 = 2131755805;
	public static final int settings_compatibilitylevel_g2v2 = 2131755806;
	public static final int settings_fastcardreading_off = 2131755810;
	public static final int settings_fastcardreading_on = 2131755811;
	public static final int settings_not = 2131755819;
	/**
	 * The state_ entries run from 2131755823 to 2131755830 in name order, not in the order a
	 * reader would step through them.
	 */
	public static final int state_comm_error = 2131755823;
	public static final int state_connect_card_reader = 2131755824;
	public static final int state_grant_refused = 2131755825;
	public static final int state_grant_usb_device = 2131755826;
	public static final int state_insert_driver_card = 2131755827;
	public static final int state_reading = 2131755828;
	public static final int state_remove_driver_card = 2131755829;
	public static final int state_use_card_reader = 2131755830;
	public static final int subject_feedback = 2131755832;
	public static final int subject_logfiles = 2131755833;
	public static final int summarize = 2131755834;
	public static final int sunday = 2131755835;
	public static final int timemachine_from = 2131755839;
	public static final int timemachine_to = 2131755843;
	public static final int tipp_event_longclick = 2131755844;
	public static final int tipp_event_longclick_new = 2131755845;
	public static final int title_excel_viewer_chooser = 2131755846;
	public static final int title_pdf_viewer_chooser = 2131755847;
	/**
	 * Names after toast_ that start with a capital come first, and toast_Ismeretlen and
	 * toast_KeziAdatbevitel are used exactly as spelled.
	 */
	public static final int toast_BorderCrossing = 2131755848;
	public static final int toast_CardIn = 2131755849;
	public static final int toast_CardOut = 2131755850;
	public static final int toast_FerryRail = 2131755851;
	public static final int toast_Ismeretlen = 2131755852;
	public static final int toast_KeziAdatbevitel = 2131755853;
	public static final int toast_Loading = 2131755856;
	public static final int toast_LoadingUnloading = 2131755857;
	public static final int toast_OutOfScopeBegin = 2131755858;
	public static final int toast_OutOfScopeEnd = 2131755859;
	public static final int toast_Unloading = 2131755860;
	public static final int toast_WorkingInStaff = 2131755861;
	/**
	 * toast_forbidden_card comes after toast_WorkingInStaff because 'f' (102) is higher than 'W'
	 * (87). The toast_rest_ names then follow because "r" sorts after "f".
	 */
	public static final int toast_forbidden_card = 2131755862;
	public static final int toast_rest_AcceptedAsFerryRail = 2131755863;
	public static final int toast_rest_AcceptedAsStaff = 2131755864;
	public static final int toast_rest_Compensated = 2131755865;
	public static final int toast_rest_CompensationIsRequired = 2131755866;
	public static final int toast_rest_DailyAvailability = 2131755867;
	public static final int toast_rest_DailyDrivingContinuous = 2131755868;
	public static final int toast_rest_DailyOtherWork = 2131755869;
	public static final int toast_rest_ExtendedForRegularDailyRest = 2131755870;
	public static final int toast_rest_ExtendedForRegularWeeklyRest = 2131755871;
	public static final int toast_rest_IgnoredFerry = 2131755872;
	public static final int toast_rest_IgnoredStaff = 2131755873;
	public static final int toast_rest_NoCompensationOccurred = 2131755874;
	public static final int toast_rest_ReducedToReducedDailyRest = 2131755875;
	public static final int toast_rest_ThereWasA3HourRestDuringTheDay = 2131755876;
	public static final int toast_saved_into_archive = 2131755877;
	public static final int todo_copy_to_file = 2131755878;
	public static final int todo_open_file = 2131755880;
	public static final int todo_send_via_mail_client = 2131755882;
	public static final int todo_show_activities = 2131755883;
	public static final int todo_show_country = 2131755884;
	public static final int todo_show_plan = 2131755885;
	public static final int todo_show_report = 2131755886;
	public static final int todo_show_rests = 2131755887;
	public static final int todo_show_vehicleusage = 2131755888;
	public static final int todo_show_worktime = 2131755889;
	public static final int todo_timezone = 2131755890;
	public static final int todo_timezone_default = 2131755891;
	public static final int unit_kilometer = 2131755892;
	public static final int unit_miles = 2131755893;
	/**
	 * Each url_ field is an int identifier, not the link text itself, so code that needs the
	 * address has to look it up from this value first.
	 */
	public static final int url_faq = 2131755894;
	public static final int url_help_archive = 2131755895;
	public static final int url_help_country = 2131755896;
	public static final int url_help_settings = 2131755897;
	public static final int url_help_vehicle_usage = 2131755898;
	public static final int url_help_worktime_summary_by_day = 2131755899;
	public static final int url_help_worktime_summary_by_shift = 2131755900;
	public static final int url_termsfeed_privacy_policy = 2131755901;
	public static final int url_troubleshooting = 2131755902;
	public static final int valid_header = 2131755903;
	public static final int vehiclecheck_off = 2131755906;
	/**
	 * This is the last on/off pair, again with _off one below _on: 2131755907 and 2131755908.
	 */
	public static final int warning_28day_state_off = 2131755907;
	public static final int warning_28day_state_on = 2131755908;
	/**
	 * "week" is a prefix of "weeks" and so sorts first. That gives it 2131755909, one less than
	 * weeks, the highest value in the class.
	 */
	public static final int week = 2131755909;
	public static final int weeks = 2131755910;
}
