/*
 * Holds the named int identifiers that the rest of the program uses to refer to screen elements
 * and menu entries, one public static final int per name. Nothing here runs: there are no methods,
 * no constructors and no mutable state, so other code only reads its constants. The names are
 * listed in code-point string order. The values rise strictly from the first entry, 2131230724, to
 * the last, 2131232045, so every value is distinct and any two of them can serve as case labels in
 * one switch. Because the fields are compile-time constants, Java copies their values into each
 * class that reads them, so a change here takes effect only where that code is compiled again.
 */
package eu.selvebex.drivercardreader_common;

/**
 * Declared abstract, so it cannot be instantiated, and with only static fields an instance would
 * carry nothing anyway; callers reach each identifier as R$id.name. There is no reverse lookup
 * from a value to its name, so code holding an int must compare it against these fields itself.
 */
public abstract class R$id {
    /**
     * Values are not contiguous. This one is 2131230724 and the next is 2131230725, yet
     * ContainerCompensationValues at 2131230731 is followed by ContainerDailyRestNormalLength at
     * 2131230735. Never compute one identifier by adding an offset to another; refer to each field
     * by name.
     */
    public static final int ContainerBaseCountryHeader = 2131230724;
    public static final int ContainerBaseCountryValue = 2131230725;
    /**
     * The compensation containers run in sequence: 2131230726 for the plain name, then 2131230727
     * to 2131230729 for the numbered ones, because a name that is a prefix of another sorts first.
     * The numbered trio shares its suffixes with checkBoxCompensation1 to 3,
     * textViewHeaderCompensation1 to 3 and textViewValueCompensation1 to 3 further down.
     */
    public static final int ContainerCompensation = 2131230726;
    public static final int ContainerCompensation1 = 2131230727;
    public static final int ContainerCompensation2 = 2131230728;
    public static final int ContainerCompensation3 = 2131230729;
    public static final int ContainerCompensationHeader = 2131230730;
    public static final int ContainerCompensationValues = 2131230731;
    /**
     * Daily rest lengths come in four variants, Normal, Reduced, Split and Staff, at 2131230735 to
     * 2131230738. The four switch_Rest_Daily*_Fine constants later use the same suffixes in the
     * same order, because both groups sort those suffixes alphabetically.
     */
    public static final int ContainerDailyRestNormalLength = 2131230735;
    public static final int ContainerDailyRestReducedLength = 2131230736;
    public static final int ContainerDailyRestSplitLength = 2131230737;
    public static final int ContainerDailyRestStaffLength = 2131230738;
    public static final int ContainerDailyWorkingTime = 2131230739;
    public static final int ContainerDailyWorkingTimeIsNight = 2131230740;
    public static final int ContainerDrivingTimeDoNotWorkNow = 2131230744;
    public static final int ContainerFine = 2131230746;
    public static final int ContainerFourMonthAvgWorkingTime = 2131230747;
    public static final int ContainerNextDailyRestContent = 2131230748;
    public static final int ContainerNextDailyRestHeader = 2131230749;
    public static final int ContainerNextRegularWeeklyRestContent = 2131230750;
    public static final int ContainerNextRegularWeeklyRestHeader = 2131230751;
    /**
     * Five option-view containers ending in Valid take consecutive values 2131230757 to 2131230761
     * in the order Country, Fine, Planning, Vehicle, Worktime. Code that walks them should name
     * all five fields rather than step from the first value by one, since changing any single
     * value would break that run.
     */
    public static final int ContainerOptionViewCountryValid = 2131230757;
    public static final int ContainerOptionViewFineValid = 2131230758;
    public static final int ContainerOptionViewPlanningValid = 2131230759;
    public static final int ContainerOptionViewVehicleValid = 2131230760;
    public static final int ContainerOptionViewWorktimeValid = 2131230761;
    public static final int ContainerPlanning = 2131230762;
    /**
     * Number suffixes sort as text, not as numbers: "11" < "24" < "45" < "9". So
     * ContainerPossibilities9 (2131230766) comes after ContainerPossibilities45 (2131230765), and
     * the suffixed 9_instaff and 9_was3 follow it because a shorter prefix sorts first. The same
     * six suffixes recur in textViewValuePossibilities*, but ContainerPossibilitiesCanWork has no
     * value counterpart there.
     */
    public static final int ContainerPossibilities11 = 2131230763;
    public static final int ContainerPossibilities24 = 2131230764;
    public static final int ContainerPossibilities45 = 2131230765;
    public static final int ContainerPossibilities9 = 2131230766;
    public static final int ContainerPossibilities9_instaff = 2131230767;
    public static final int ContainerPossibilities9_was3 = 2131230768;
    public static final int ContainerPossibilitiesCanWork = 2131230769;
    public static final int ContainerProgress = 2131230772;
    public static final int ContainerSettingsOther = 2131230781;
    public static final int ContainerValidHeader = 2131230787;
    public static final int ContainerWeeklyRestNormalLength = 2131230790;
    public static final int ContainerWeeklyRestReducedLength = 2131230791;
    public static final int ContainerWeekyWorkingTime = 2131230792;
    public static final int ContainerWorktime_HigherWage = 2131230796;
    /**
     * The nine ListView* identifiers, 2131230798 to 2131230806, pair by suffix with empty-state
     * names. Archive, Event, Fine and Rest use the capitalized TextViewEmpty* group; Country,
     * Vehicle and Worktime use the lower-case textViewEmpty* group. Backups and Driver have no
     * empty-state constant in either group.
     */
    public static final int ListViewArchive = 2131230798;
    public static final int ListViewBackups = 2131230799;
    public static final int ListViewCountry = 2131230800;
    public static final int ListViewDriver = 2131230801;
    public static final int ListViewEvent = 2131230802;
    public static final int ListViewFine = 2131230803;
    public static final int ListViewRest = 2131230804;
    public static final int ListViewVehicle = 2131230805;
    public static final int ListViewWorktime = 2131230806;
    /**
     * Upper-case letters have lower code points than lower-case ones, so these TextView* names
     * sort ahead of action_bar, while textView* names of a similar kind appear near the end. A
     * search for one capitalization will not find the other, and both are valid, separate fields.
     */
    public static final int TextViewEmptyArchive = 2131230816;
    public static final int TextViewEmptyEvent = 2131230817;
    public static final int TextViewEmptyFine = 2131230818;
    public static final int TextViewEmptyRest = 2131230819;
    public static final int TextViewError = 2131230820;
    public static final int TextViewHoliday = 2131230821;
    public static final int TextViewNote = 2131230822;
    public static final int TextViewValidHeader = 2131230834;
    /**
     * WebView (2131230835) is the last name that starts with an upper-case letter. After it the
     * list restarts with lower-case names at action_bar, 2131230874, and the values carry on
     * rising across that boundary.
     */
    public static final int WebView = 2131230835;
    public static final int action_bar = 2131230874;
    /**
     * Menu period names order their numbers as text. In the event menu, day28 (2131230899), day56
     * (2131230900) and day7 (2131230901) come in that order, followed by year (2131230912).
     * Declaration order is therefore not chronological order, and the same holds for the fine and
     * rest period menus.
     */
    public static final int action_menu_28day = 2131230887;
    public static final int action_menu_about = 2131230892;
    public static final int action_menu_backup_cloud = 2131230893;
    public static final int action_menu_backup_file = 2131230894;
    public static final int action_menu_delall = 2131230895;
    public static final int action_menu_details = 2131230896;
    public static final int action_menu_draw = 2131230898;
    public static final int action_menu_event_day28 = 2131230899;
    public static final int action_menu_event_day56 = 2131230900;
    public static final int action_menu_event_day7 = 2131230901;
    /**
     * The nine event show_* toggles, from activities to places, take consecutive values 2131230903
     * to 2131230911. Each one is a separate constant, so adding a toggle means a new field and a
     * new case wherever these are compared.
     */
    public static final int action_menu_event_show_activities = 2131230903;
    public static final int action_menu_event_show_bordercrossings = 2131230904;
    public static final int action_menu_event_show_cardusages = 2131230905;
    public static final int action_menu_event_show_events = 2131230906;
    public static final int action_menu_event_show_holidays = 2131230907;
    public static final int action_menu_event_show_loadingoperations = 2131230908;
    public static final int action_menu_event_show_manualactivities = 2131230909;
    public static final int action_menu_event_show_notes = 2131230910;
    public static final int action_menu_event_show_places = 2131230911;
    public static final int action_menu_event_year = 2131230912;
    public static final int action_menu_faq = 2131230913;
    public static final int action_menu_feedback = 2131230914;
    public static final int action_menu_filter_driver = 2131230915;
    /**
     * The star levels are not consecutive. 0_star is 2131230916 and 1_star is 2131230917, but
     * action_menu_fine_28day (2131230918) sorts between 1_star and 2_star because '8' (56) is
     * below '_' (95). So 2_star is 2131230919, not 2131230918, and star n cannot be found as
     * 0_star + n.
     */
    public static final int action_menu_fine_0_star = 2131230916;
    public static final int action_menu_fine_1_star = 2131230917;
    public static final int action_menu_fine_28day = 2131230918;
    public static final int action_menu_fine_2_star = 2131230919;
    public static final int action_menu_fine_3_star = 2131230920;
    public static final int action_menu_fine_4_star = 2131230921;
    public static final int action_menu_fine_56day = 2131230922;
    public static final int action_menu_fine_7day = 2131230923;
    public static final int action_menu_fine_type = 2131230926;
    public static final int action_menu_fine_year = 2131230927;
    public static final int action_menu_getpro = 2131230928;
    public static final int action_menu_help = 2131230945;
    public static final int action_menu_item = 2131230947;
    public static final int action_menu_language = 2131230948;
    public static final int action_menu_logfiles = 2131230949;
    public static final int action_menu_next = 2131230950;
    public static final int action_menu_open = 2131230951;
    public static final int action_menu_pdf = 2131230952;
    public static final int action_menu_prev = 2131230954;
    public static final int action_menu_rate = 2131230955;
    public static final int action_menu_rest_28day = 2131230956;
    public static final int action_menu_rest_56day = 2131230957;
    public static final int action_menu_rest_7day = 2131230958;
    public static final int action_menu_rest_year = 2131230960;
    public static final int action_menu_restore_cloud = 2131230961;
    public static final int action_menu_restore_file = 2131230962;
    public static final int action_menu_test = 2131230963;
    /**
     * The timezone menu has 41 entries with no gaps, from 2131230964 to 2131231004: 39 named after
     * cities, plus DEFAULT and UTC. The upper-case words sort by code point among the city names,
     * so DEFAULT lands between Copenhagen and Dublin because 'E' (69) is below 'u' (117).
     */
    public static final int action_menu_timezone_Amsterdam = 2131230964;
    public static final int action_menu_timezone_Athens = 2131230965;
    public static final int action_menu_timezone_Belgrade = 2131230966;
    public static final int action_menu_timezone_Berlin = 2131230967;
    public static final int action_menu_timezone_Bratislava = 2131230968;
    public static final int action_menu_timezone_Brussels = 2131230969;
    public static final int action_menu_timezone_Bucharest = 2131230970;
    public static final int action_menu_timezone_Budapest = 2131230971;
    public static final int action_menu_timezone_Chisinau = 2131230972;
    public static final int action_menu_timezone_Copenhagen = 2131230973;
    public static final int action_menu_timezone_DEFAULT = 2131230974;
    public static final int action_menu_timezone_Dublin = 2131230975;
    public static final int action_menu_timezone_Helsinki = 2131230976;
    public static final int action_menu_timezone_Istanbul = 2131230977;
    public static final int action_menu_timezone_Kiev = 2131230978;
    public static final int action_menu_timezone_Lisbon = 2131230979;
    public static final int action_menu_timezone_Ljubljana = 2131230980;
    public static final int action_menu_timezone_London = 2131230981;
    public static final int action_menu_timezone_Luxembourg = 2131230982;
    public static final int action_menu_timezone_Madrid = 2131230983;
    public static final int action_menu_timezone_Minsk = 2131230984;
    public static final int action_menu_timezone_Moscow = 2131230985;
    public static final int action_menu_timezone_Nicosia = 2131230986;
    public static final int action_menu_timezone_Oslo = 2131230987;
    public static final int action_menu_timezone_Paris = 2131230988;
    public static final int action_menu_timezone_Podgorica = 2131230989;
    public static final int action_menu_timezone_Prague = 2131230990;
    public static final int action_menu_timezone_Riga = 2131230991;
    public static final int action_menu_timezone_Rome = 2131230992;
    public static final int action_menu_timezone_Sarajevo = 2131230993;
    public static final int action_menu_timezone_Skopje = 2131230994;
    public static final int action_menu_timezone_Sofia = 2131230995;
    public static final int action_menu_timezone_Stockholm = 2131230996;
    public static final int action_menu_timezone_Tallinn = 2131230997;
    public static final int action_menu_timezone_Tirane = 2131230998;
    /**
     * UTC sits between Tirane and Vienna at 2131230999, since 'U' is below 'V'. Because DEFAULT
     * and UTC interrupt the run of cities, mapping an identifier to a zone by its position in an
     * alphabetical city list would go wrong. Match each field explicitly.
     */
    public static final int action_menu_timezone_UTC = 2131230999;
    public static final int action_menu_timezone_Vienna = 2131231000;
    public static final int action_menu_timezone_Vilnius = 2131231001;
    public static final int action_menu_timezone_Warsaw = 2131231002;
    public static final int action_menu_timezone_Zagreb = 2131231003;
    public static final int action_menu_timezone_Zurich = 2131231004;
    public static final int action_menu_trialperiod = 2131231005;
    public static final int action_menu_troubleshooting = 2131231006;
    public static final int action_menu_unzip = 2131231007;
    public static final int action_menu_webshop = 2131231008;
    /**
     * The four worktime period menus sort purely by name: monthly 2131231009, shiftmonthly
     * 2131231010, shiftweekly 2131231011, weekly 2131231012. Like the other period menus, this
     * order says nothing about the length of each period.
     */
    public static final int action_menu_worktime_monthly = 2131231009;
    public static final int action_menu_worktime_shiftmonthly = 2131231010;
    public static final int action_menu_worktime_shiftweekly = 2131231011;
    public static final int action_menu_worktime_weekly = 2131231012;
    public static final int action_menu_zip = 2131231013;
    public static final int buttonAccept = 2131231055;
    public static final int buttonAvailability = 2131231056;
    public static final int buttonCancel = 2131231057;
    public static final int buttonContacts = 2131231058;
    public static final int buttonCreate = 2131231059;
    public static final int buttonCreateActivity = 2131231060;
    public static final int buttonCreateHoliday = 2131231061;
    public static final int buttonDriving = 2131231062;
    public static final int buttonLayer = 2131231063;
    /**
     * buttonNext (2131231064) and buttonPrev (2131231067) are not adjacent, because buttonOk sorts
     * between them and the values are not contiguous. Compare against each field rather than
     * treating the pair as a range.
     */
    public static final int buttonNext = 2131231064;
    public static final int buttonOk = 2131231065;
    public static final int buttonPrev = 2131231067;
    public static final int buttonReject = 2131231068;
    public static final int buttonRest = 2131231069;
    public static final int buttonStart = 2131231070;
    public static final int buttonStop = 2131231071;
    public static final int buttonTipp = 2131231072;
    public static final int buttonWWW = 2131231073;
    public static final int buttonWorking = 2131231074;
    /**
     * calendarViewBegin and calendarViewEnd form a pair at 2131231076 and 2131231077. Begin sorts
     * first only because 'B' is below 'E'.
     */
    public static final int calendarViewBegin = 2131231076;
    public static final int calendarViewEnd = 2131231077;
    /**
     * checkBoxCompensation1 to 3 take 2131231090 to 2131231092, the same suffixes as
     * ContainerCompensation1 to 3 but in a different range. Subtracting 2131230727 from 2131231090
     * gives 363, an offset that nothing in this class defines, so never use it to convert one
     * identifier into the other.
     */
    public static final int checkBoxCompensation1 = 2131231090;
    public static final int checkBoxCompensation2 = 2131231091;
    public static final int checkBoxCompensation3 = 2131231092;
    public static final int checkBoxSummarize = 2131231093;
    public static final int checkBoxTipp = 2131231094;
    /**
     * checkBox* names sort before checked_* names because 'B' (66) is below 'e' (101). That is why
     * these eight menu entries appear here rather than beside the action_menu_* group.
     */
    public static final int checked_action_menu_defaults = 2131231097;
    public static final int checked_action_menu_help = 2131231098;
    public static final int checked_action_menu_higherwage = 2131231099;
    public static final int checked_action_menu_onlyheaders = 2131231100;
    /**
     * There are three order options: period_dec_day_dec 2131231101, period_dec_day_inc 2131231102
     * and period_inc_day_inc 2131231103. No constant combines period_inc with day_dec, so code
     * mapping a pair of directions to an identifier has three cases here, not four.
     */
    public static final int checked_action_menu_order_period_dec_day_dec = 2131231101;
    public static final int checked_action_menu_order_period_dec_day_inc = 2131231102;
    public static final int checked_action_menu_order_period_inc_day_inc = 2131231103;
    public static final int checked_action_menu_rests = 2131231104;
    /**
     * The lower-case container* group runs from containerAbout (2131231117) to
     * containerWorkingTimeFrame (2131231174). The container_* names follow it because '_' (95) is
     * above 'W' (87).
     */
    public static final int containerAbout = 2131231117;
    public static final int containerAccountName = 2131231118;
    public static final int containerAutomaticBackup = 2131231119;
    public static final int containerBaseCountry = 2131231120;
    public static final int containerCardInfo = 2131231122;
    public static final int containerCompatibilityLevel = 2131231123;
    public static final int containerCsvSeparator = 2131231124;
    public static final int containerDWAB_HigherWage = 2131231126;
    public static final int containerDelete = 2131231127;
    public static final int containerDistanceUnit = 2131231129;
    public static final int containerExcel = 2131231130;
    public static final int containerFileType = 2131231131;
    public static final int containerFirstDayOfMonth = 2131231132;
    public static final int containerFirstDayOfWeek = 2131231133;
    public static final int containerGraphColorSchema = 2131231134;
    public static final int containerHigherWagePeriod = 2131231135;
    public static final int containerHolidayHours = 2131231136;
    public static final int containerInfoBackup = 2131231137;
    public static final int containerInfoDriver = 2131231138;
    public static final int containerIntervalFormat = 2131231140;
    public static final int containerLanguage = 2131231141;
    public static final int containerList = 2131231143;
    public static final int containerNightPeriod = 2131231144;
    public static final int containerOpenFile = 2131231148;
    public static final int containerOptionReadDriverCard = 2131231149;
    public static final int containerOptionSettings = 2131231150;
    public static final int containerOptionViewArchive = 2131231151;
    public static final int containerPayedAvailability = 2131231152;
    public static final int containerPayedBreak = 2131231153;
    public static final int containerPdf = 2131231154;
    public static final int containerPdfGraphOnly = 2131231155;
    public static final int containerSaveFile = 2131231156;
    public static final int containerSaveToFile = 2131231157;
    public static final int containerScroll = 2131231158;
    public static final int containerSendViaMailClient = 2131231159;
    public static final int containerSettings = 2131231160;
    public static final int containerShareFile = 2131231161;
    public static final int containerShowActivities = 2131231162;
    public static final int containerShowCountry = 2131231163;
    public static final int containerShowPlan = 2131231164;
    public static final int containerShowReport = 2131231165;
    public static final int containerShowRests = 2131231166;
    public static final int containerShowVehicleUsage = 2131231167;
    public static final int containerShowWorkTime = 2131231168;
    public static final int containerTimeZone = 2131231169;
    public static final int containerVehicleCheck = 2131231170;
    public static final int containerViewArchive = 2131231171;
    public static final int containerWorkInFuture = 2131231172;
    public static final int containerWorkNow = 2131231173;
    public static final int containerWorkingTimeFrame = 2131231174;
    /**
     * The 21 container_* names match, field for field, the card names in the textViewCardInfo_*
     * group. Each of those has a value identifier and a _Header identifier, giving 42 constants
     * from 2131231726 to 2131231767. Within container_, the upper-case names (CardDownload to
     * LastCardDownload) come before the lower-case card*, drivingLicense* and holder* names.
     */
    public static final int container_CardDownload = 2131231175;
    public static final int container_Filename = 2131231176;
    public static final int container_Filesize = 2131231177;
    public static final int container_LastCardDownload = 2131231178;
    public static final int container_cardExpiryDate = 2131231179;
    public static final int container_cardGeneration = 2131231180;
    /**
     * container_cardGenerationMain follows container_cardGeneration at 2131231181 because a prefix
     * sorts first. The same rule splits the cardGeneration pair apart in the textViewCardInfo_*
     * group below.
     */
    public static final int container_cardGenerationMain = 2131231181;
    public static final int container_cardHolderBirthDate = 2131231182;
    public static final int container_cardHolderPreferredLanguage = 2131231183;
    public static final int container_cardIssueDate = 2131231184;
    public static final int container_cardIssuingAuthorityName = 2131231185;
    public static final int container_cardIssuingMemberState = 2131231186;
    public static final int container_cardNumber14 = 2131231187;
    public static final int container_cardRenewalIndex = 2131231188;
    public static final int container_cardReplacementIndex = 2131231189;
    public static final int container_cardValidityBegin = 2131231190;
    public static final int container_drivingLicenseIssuingAuthority = 2131231191;
    public static final int container_drivingLicenseIssuingNation = 2131231192;
    public static final int container_drivingLicenseNumber = 2131231193;
    public static final int container_holderFirstNames = 2131231194;
    public static final int container_holderSurename = 2131231195;
    /**
     * editTextEmailAddress (2131231243) and editTextNoteGroupName (2131231244) are the only
     * editText names in this class. eventDraw follows them at 2131231253 purely by name.
     */
    public static final int editTextEmailAddress = 2131231243;
    public static final int editTextNoteGroupName = 2131231244;
    public static final int eventDraw = 2131231253;
    public static final int imageArchiveItem = 2131231296;
    /**
     * These two identifiers, 2131231315 and 2131231316, have names that differ by a single letter.
     * Swapping them compiles without complaint, so check the exact name wherever one is used.
     */
    public static final int imageViewACR39UNF = 2131231315;
    public static final int imageViewACR39UUF = 2131231316;
    public static final int imageViewAvailability = 2131231317;
    public static final int imageViewComment2 = 2131231324;
    public static final int imageViewCompensate = 2131231325;
    /**
     * imageViewCompensated (2131231326) and imageViewNotCompensated (2131231383) sit far apart
     * because the Not prefix sorts under N. Any code that shows one state or the other must refer
     * to both by name.
     */
    public static final int imageViewCompensated = 2131231326;
    public static final int imageViewDelHoliday = 2131231327;
    public static final int imageViewDelManualActivity = 2131231328;
    public static final int imageViewDelNote = 2131231329;
    public static final int imageViewDelNoteGroup = 2131231330;
    public static final int imageViewDetailDown = 2131231331;
    public static final int imageViewDetailUp = 2131231332;
    public static final int imageViewDetails = 2131231333;
    public static final int imageViewDriving = 2131231334;
    public static final int imageViewDummyAvailability = 2131231337;
    public static final int imageViewDummyDriving = 2131231338;
    public static final int imageViewEditNoteGroup = 2131231339;
    public static final int imageViewEvent = 2131231340;
    public static final int imageViewExtendedDaily = 2131231341;
    /**
     * Numbered marker images come in two runs: ExtendedDailyDrivingNumber1 and 2 at 2131231342 and
     * 2131231343, and ReducedDailyRestNumber1 to 3 at 2131231393 to 2131231395. Each run is
     * contiguous only because its names sort next to each other.
     */
    public static final int imageViewExtendedDailyDrivingNumber1 = 2131231342;
    public static final int imageViewExtendedDailyDrivingNumber2 = 2131231343;
    public static final int imageViewExtendedWeekly = 2131231344;
    public static final int imageViewFerry = 2131231345;
    public static final int imageViewFerryIgnored = 2131231346;
    /**
     * The 21 flag identifiers cover fewer languages than the 27 textViewLng* names. English,
     * French, German, Italian, Russian and Spanish have no imageViewFlag* constant, so code
     * pairing a language label with its flag needs a flagless case for those six. The flag values
     * also skip numbers, for example Dutch 2131231351 to Estonian 2131231353.
     */
    public static final int imageViewFlagBulgarian = 2131231347;
    public static final int imageViewFlagCroatian = 2131231348;
    public static final int imageViewFlagCzech = 2131231349;
    public static final int imageViewFlagDanish = 2131231350;
    public static final int imageViewFlagDutch = 2131231351;
    public static final int imageViewFlagEstonian = 2131231353;
    public static final int imageViewFlagFinnish = 2131231354;
    public static final int imageViewFlagGreek = 2131231357;
    public static final int imageViewFlagHungaryan = 2131231358;
    public static final int imageViewFlagLatvian = 2131231360;
    public static final int imageViewFlagLithuanian = 2131231361;
    public static final int imageViewFlagNorwegian = 2131231362;
    public static final int imageViewFlagPolish = 2131231363;
    public static final int imageViewFlagPortuguese = 2131231364;
    public static final int imageViewFlagRomanian = 2131231365;
    public static final int imageViewFlagSerbian = 2131231367;
    public static final int imageViewFlagSlovak = 2131231368;
    public static final int imageViewFlagSlovenian = 2131231369;
    public static final int imageViewFlagSwedish = 2131231371;
    public static final int imageViewFlagTurkish = 2131231372;
    public static final int imageViewFlagUkrainian = 2131231373;
    public static final int imageViewInfo = 2131231374;
    public static final int imageViewInfoInternational = 2131231375;
    public static final int imageViewJump = 2131231376;
    /**
     * Level n equals 2131231377 + n for n from 0 to 4 as written. That holds only while all five
     * values stay unchanged, whereas a switch over the five fields keeps working if any of them
     * changes.
     */
    public static final int imageViewLevel0 = 2131231377;
    public static final int imageViewLevel1 = 2131231378;
    public static final int imageViewLevel2 = 2131231379;
    public static final int imageViewLevel3 = 2131231380;
    public static final int imageViewLevel4 = 2131231381;
    public static final int imageViewMap = 2131231382;
    public static final int imageViewNotCompensated = 2131231383;
    public static final int imageViewNumNightWork = 2131231386;
    public static final int imageViewReducedDaily = 2131231392;
    public static final int imageViewReducedDailyRestNumber1 = 2131231393;
    public static final int imageViewReducedDailyRestNumber2 = 2131231394;
    public static final int imageViewReducedDailyRestNumber3 = 2131231395;
    public static final int imageViewSplit = 2131231399;
    public static final int imageViewStaff = 2131231400;
    public static final int imageViewStaffIgnored = 2131231401;
    public static final int imageViewState = 2131231402;
    public static final int imageViewTimeMachine = 2131231403;
    public static final int imageViewWork = 2131231406;
    /**
     * The worktime images partly come in plain/HigherWage pairs: Availability is 2131231411 and
     * Availability_HigherWage is 2131231412. Break (2131231413), however, has no HigherWage twin
     * of the same name; the next entry is Break15_HigherWage (2131231414), and there is no plain
     * imageViewWorktimeBreak15.
     */
    public static final int imageViewWorktimeAvailability = 2131231411;
    public static final int imageViewWorktimeAvailability_HigherWage = 2131231412;
    public static final int imageViewWorktimeBreak = 2131231413;
    public static final int imageViewWorktimeBreak15_HigherWage = 2131231414;
    /**
     * listViewNoteGroups (2131231439) starts with a lower-case l, so it is separate from the
     * capitalized ListView* group near the top. The case of the first letter decides both the
     * field and where it sorts.
     */
    public static final int listViewNoteGroups = 2131231439;
    public static final int mapView = 2131231442;
    /**
     * The page names sort as one, three, two, giving 2131231543, 2131231544 and 2131231545. So
     * page_two has the largest value of the three, and value order does not follow page order.
     */
    public static final int page_one = 2131231543;
    public static final int page_three = 2131231544;
    public static final int page_two = 2131231545;
    public static final int pager = 2131231546;
    /**
     * Eight radioButton identifiers take 2131231564 to 2131231571, and radioGroupNoteType follows
     * at 2131231572. The names Availability, Driving, Rest and Work are interleaved with Event,
     * LongText, Number and ShortText only by alphabetical order.
     */
    public static final int radioButtonAvailability = 2131231564;
    public static final int radioButtonDriving = 2131231565;
    public static final int radioButtonEvent = 2131231566;
    public static final int radioButtonLongText = 2131231567;
    public static final int radioButtonNumber = 2131231568;
    public static final int radioButtonRest = 2131231569;
    public static final int radioButtonShortText = 2131231570;
    public static final int radioButtonWork = 2131231571;
    public static final int radioGroupNoteType = 2131231572;
    /**
     * spinnerDay, spinnerHour and spinnerMinute take 2131231624 to 2131231626. The order is
     * alphabetical, and it happens to match the order of the time units only by coincidence of
     * spelling.
     */
    public static final int spinnerDay = 2131231624;
    public static final int spinnerHour = 2131231625;
    public static final int spinnerMinute = 2131231626;
    /**
     * switcAutomaticSend (2131231649) sorts before switchAutoRead (2131231650) because at the
     * sixth character 'A' (65) is below 'h' (104). Both names must be used exactly as declared.
     */
    public static final int switcAutomaticSend = 2131231649;
    public static final int switchAutoRead = 2131231650;
    public static final int switchAutomaticBackup = 2131231651;
    public static final int switchAvailabilityIsBreak = 2131231652;
    public static final int switchCardTimestamping = 2131231653;
    public static final int switchDailyWorkingLimitByNightWork = 2131231654;
    public static final int switchFastCardReading = 2131231655;
    public static final int switchShortBreakIsNotWork = 2131231656;
    public static final int switchWarning28Day = 2131231657;
    /**
     * The 24 switch_* names take the unbroken run 2131231658 to 2131231681, after
     * switchWarning28Day, because '_' is above 'W'. Numbers in these names again sort as text:
     * DayDriving_10 comes before DayDriving_9, and ContinuousWorking_6S sits between _6 and _9.
     */
    public static final int switch_ContinuousDriving = 2131231658;
    public static final int switch_ContinuousWorking_6 = 2131231659;
    public static final int switch_ContinuousWorking_6S = 2131231660;
    public static final int switch_ContinuousWorking_9 = 2131231661;
    public static final int switch_DayDriving_10 = 2131231662;
    public static final int switch_DayDriving_9 = 2131231663;
    public static final int switch_Missing_CountryCode = 2131231664;
    public static final int switch_Missing_CountryCode_Border = 2131231665;
    public static final int switch_Missing_ManualEntry = 2131231666;
    public static final int switch_Mode_Incorrect_Use = 2131231667;
    /**
     * switch_Rest45InVehicle (2131231668) sorts before the four switch_Rest_Daily*_Fine names
     * because '4' (52) is below '_' (95).
     */
    public static final int switch_Rest45InVehicle = 2131231668;
    public static final int switch_Rest_DailyNormal_Fine = 2131231669;
    public static final int switch_Rest_DailyReduced_Fine = 2131231670;
    public static final int switch_Rest_DailySplit_Fine = 2131231671;
    public static final int switch_Rest_DailyStaff_Fine = 2131231672;
    public static final int switch_VehicleCheck = 2131231673;
    public static final int switch_WeekDriving_one = 2131231674;
    public static final int switch_WeekDriving_two = 2131231675;
    public static final int switch_WeekWorking_48 = 2131231676;
    public static final int switch_WeekWorking_60 = 2131231677;
    public static final int switch_Weekly_TooLate = 2131231678;
    public static final int switch_Weekly_TooShort_24 = 2131231679;
    public static final int switch_Weekly_TooShort_45 = 2131231680;
    public static final int switch_Working_IsNight_10 = 2131231681;
    /**
     * tab_layout (2131231683) falls between the switch_* group and the textView* group: 's' is
     * below 't', and 'a' in tab is below 'e' in text.
     */
    public static final int tab_layout = 2131231683;
    /**
     * The bare textView (2131231708) comes before every longer textView* name because a prefix
     * sorts first. It is a separate constant, not a base from which the others are derived.
     */
    public static final int textView = 2131231708;
    public static final int textViewAccountName = 2131231711;
    public static final int textViewActivityLength = 2131231713;
    public static final int textViewActivityTime = 2131231714;
    public static final int textViewAddNewNoteGroup = 2131231715;
    public static final int textViewAutoRead = 2131231716;
    public static final int textViewAutomaticBackupState = 2131231717;
    public static final int textViewAutomaticSendState = 2131231718;
    public static final int textViewAvailabilityIsBreakStatus = 2131231719;
    public static final int textViewBaseCountryHeader = 2131231720;
    public static final int textViewBaseCountryStatus = 2131231721;
    public static final int textViewBirthDate = 2131231722;
    public static final int textViewBonusInfo = 2131231723;
    public static final int textViewBuildTime = 2131231724;
    public static final int textViewCardId = 2131231725;
    /**
     * Each card field has a value identifier followed by its _Header identifier, for example
     * CardDownload 2131231726 and CardDownload_Header 2131231727. The four upper-case fields come
     * first, then the card*, drivingLicense* and holder* fields.
     */
    public static final int textViewCardInfo_CardDownload = 2131231726;
    public static final int textViewCardInfo_CardDownload_Header = 2131231727;
    public static final int textViewCardInfo_Filename = 2131231728;
    public static final int textViewCardInfo_Filename_Header = 2131231729;
    public static final int textViewCardInfo_Filesize = 2131231730;
    public static final int textViewCardInfo_Filesize_Header = 2131231731;
    public static final int textViewCardInfo_LastCardDownload = 2131231732;
    public static final int textViewCardInfo_LastCardDownload_Header = 2131231733;
    public static final int textViewCardInfo_cardExpiryDate = 2131231734;
    public static final int textViewCardInfo_cardExpiryDate_Header = 2131231735;
    /**
     * The offset from value to header is not constant. cardExpiryDate has value 2131231734 and
     * header 2131231735, but cardGeneration has value 2131231736 and header 2131231739, because
     * cardGenerationMain and cardGenerationMain_Header sort between them ('M' is below '_').
     * Always look headers up by name.
     */
    public static final int textViewCardInfo_cardGeneration = 2131231736;
    public static final int textViewCardInfo_cardGenerationMain = 2131231737;
    public static final int textViewCardInfo_cardGenerationMain_Header = 2131231738;
    public static final int textViewCardInfo_cardGeneration_Header = 2131231739;
    public static final int textViewCardInfo_cardHolderBirthDate = 2131231740;
    public static final int textViewCardInfo_cardHolderBirthDate_Header = 2131231741;
    public static final int textViewCardInfo_cardHolderPreferredLanguage = 2131231742;
    public static final int textViewCardInfo_cardHolderPreferredLanguage_Header = 2131231743;
    public static final int textViewCardInfo_cardIssueDate = 2131231744;
    public static final int textViewCardInfo_cardIssueDate_Header = 2131231745;
    public static final int textViewCardInfo_cardIssuingAuthorityName = 2131231746;
    public static final int textViewCardInfo_cardIssuingAuthorityName_Header = 2131231747;
    public static final int textViewCardInfo_cardIssuingMemberState = 2131231748;
    public static final int textViewCardInfo_cardIssuingMemberState_Header = 2131231749;
    public static final int textViewCardInfo_cardNumber14 = 2131231750;
    public static final int textViewCardInfo_cardNumber14_Header = 2131231751;
    public static final int textViewCardInfo_cardRenewalIndex = 2131231752;
    public static final int textViewCardInfo_cardRenewalIndex_Header = 2131231753;
    public static final int textViewCardInfo_cardReplacementIndex = 2131231754;
    public static final int textViewCardInfo_cardReplacementIndex_Header = 2131231755;
    public static final int textViewCardInfo_cardValidityBegin = 2131231756;
    public static final int textViewCardInfo_cardValidityBegin_Header = 2131231757;
    public static final int textViewCardInfo_drivingLicenseIssuingAuthority = 2131231758;
    public static final int textViewCardInfo_drivingLicenseIssuingAuthority_Header = 2131231759;
    public static final int textViewCardInfo_drivingLicenseIssuingNation = 2131231760;
    public static final int textViewCardInfo_drivingLicenseIssuingNation_Header = 2131231761;
    public static final int textViewCardInfo_drivingLicenseNumber = 2131231762;
    public static final int textViewCardInfo_drivingLicenseNumber_Header = 2131231763;
    public static final int textViewCardInfo_holderFirstNames = 2131231764;
    public static final int textViewCardInfo_holderFirstNames_Header = 2131231765;
    public static final int textViewCardInfo_holderSurename = 2131231766;
    public static final int textViewCardInfo_holderSurename_Header = 2131231767;
    public static final int textViewCardTimestamping = 2131231768;
    public static final int textViewComment = 2131231770;
    public static final int textViewComment2 = 2131231771;
    public static final int textViewCommentDetail = 2131231772;
    public static final int textViewCommentFine = 2131231773;
    public static final int textViewCommentPeriod = 2131231774;
    public static final int textViewCommentPeriodWorktime = 2131231775;
    public static final int textViewCommentRestDaily = 2131231776;
    public static final int textViewCommentRestWeekly = 2131231777;
    /**
     * Settings use a three-part pattern: a container, a Header text and a Status text. For
     * example, containerCompatibilityLevel is 2131231123, textViewCompatibilityLevelHeader is
     * 2131231779 and textViewCompatibilityLevelStatus is 2131231780. CsvSeparator, DistanceUnit,
     * FileType, FirstDayOfMonth, FirstDayOfWeek and others follow the same pattern.
     */
    public static final int textViewCompatibilityLevelHeader = 2131231779;
    public static final int textViewCompatibilityLevelStatus = 2131231780;
    public static final int textViewCompensation = 2131231781;
    public static final int textViewCopyUUID = 2131231782;
    public static final int textViewCountry = 2131231783;
    public static final int textViewCreated = 2131231784;
    public static final int textViewCsvSeparatorHeader = 2131231785;
    public static final int textViewCsvSeparatorStatus = 2131231786;
    public static final int textViewDailyWorkingLimitByNightWorkStatus = 2131231787;
    public static final int textViewDate = 2131231788;
    public static final int textViewDateActivity = 2131231789;
    public static final int textViewDateHoliday = 2131231790;
    public static final int textViewDay = 2131231791;
    public static final int textViewDetails = 2131231793;
    public static final int textViewDeveloper = 2131231794;
    public static final int textViewDistanceUnitHeader = 2131231795;
    public static final int textViewDistanceUnitStatus = 2131231796;
    /**
     * textViewDriverName (2131231797) and textViewDrivername (2131231798) differ only in the case
     * of one letter. Java treats them as distinct constants, so either one compiles where the
     * other was meant.
     */
    public static final int textViewDriverName = 2131231797;
    public static final int textViewDrivername = 2131231798;
    public static final int textViewEdit = 2131231799;
    public static final int textViewEmptyCountry = 2131231801;
    public static final int textViewEmptyVehicle = 2131231802;
    public static final int textViewEmptyWorktime = 2131231803;
    public static final int textViewExpirationDate = 2131231805;
    public static final int textViewFastCardReading = 2131231806;
    public static final int textViewFileTypeHeader = 2131231807;
    public static final int textViewFileTypeStatus = 2131231808;
    public static final int textViewFirstDayOfMonthHeader = 2131231809;
    public static final int textViewFirstDayOfMonthStatus = 2131231810;
    public static final int textViewFirstDayOfWeekHeader = 2131231811;
    public static final int textViewFirstDayOfWeekStatus = 2131231812;
    public static final int textViewFullName = 2131231813;
    /**
     * textViewGraphColorSchemaHeader (2131231814) has no Status counterpart, unlike the other
     * setting headers in this class, so the colour-scheme setting has only its container and this
     * header.
     */
    public static final int textViewGraphColorSchemaHeader = 2131231814;
    public static final int textViewHeader = 2131231815;
    public static final int textViewHeaderCompensation1 = 2131231818;
    public static final int textViewHeaderCompensation2 = 2131231819;
    public static final int textViewHeaderCompensation3 = 2131231820;
    public static final int textViewHeaderDailyDrivingTime = 2131231822;
    public static final int textViewHeaderDetail = 2131231833;
    public static final int textViewHeaderFine = 2131231836;
    public static final int textViewHeaderFourMonthAvgWorkingTime = 2131231837;
    public static final int textViewHeaderNextDailyRest = 2131231838;
    public static final int textViewHeaderNextWeeklyRest = 2131231840;
    public static final int textViewHeaderPeriod = 2131231844;
    public static final int textViewHeaderWeeklyWorkingTime = 2131231862;
    public static final int textViewHigherWagePeriodHeader = 2131231869;
    public static final int textViewHigherWagePeriodStatus = 2131231870;
    public static final int textViewHolidayHoursHeader = 2131231871;
    public static final int textViewHolidayHoursStatus = 2131231872;
    public static final int textViewInstallPro = 2131231873;
    public static final int textViewIntervalFormatHeader = 2131231874;
    public static final int textViewIntervalFormatStatus = 2131231875;
    public static final int textViewLanguageHeader = 2131231877;
    public static final int textViewLanguageStatus = 2131231878;
    public static final int textViewLicenseplate = 2131231879;
    /**
     * The 27 textViewLng* identifiers fill 2131231880 to 2131231906 without gaps. English, French,
     * German, Italian, Russian and Spanish sort among the others here even though they have no
     * flag identifier.
     */
    public static final int textViewLngBulgarian = 2131231880;
    public static final int textViewLngCroatian = 2131231881;
    public static final int textViewLngCzech = 2131231882;
    public static final int textViewLngDanish = 2131231883;
    public static final int textViewLngDutch = 2131231884;
    public static final int textViewLngEnglish = 2131231885;
    public static final int textViewLngEstonian = 2131231886;
    public static final int textViewLngFinnish = 2131231887;
    public static final int textViewLngFrench = 2131231888;
    public static final int textViewLngGerman = 2131231889;
    public static final int textViewLngGreek = 2131231890;
    public static final int textViewLngHungaryan = 2131231891;
    public static final int textViewLngItalian = 2131231892;
    public static final int textViewLngLatvian = 2131231893;
    public static final int textViewLngLithuanian = 2131231894;
    public static final int textViewLngNorwegian = 2131231895;
    public static final int textViewLngPolish = 2131231896;
    public static final int textViewLngPortuguese = 2131231897;
    public static final int textViewLngRomanian = 2131231898;
    public static final int textViewLngRussian = 2131231899;
    public static final int textViewLngSerbian = 2131231900;
    public static final int textViewLngSlovak = 2131231901;
    public static final int textViewLngSlovenian = 2131231902;
    public static final int textViewLngSpanish = 2131231903;
    public static final int textViewLngSwedish = 2131231904;
    public static final int textViewLngTurkish = 2131231905;
    public static final int textViewLngUkrainian = 2131231906;
    public static final int textViewMessage = 2131231907;
    /**
     * Prompt answers come in pairs: NewVersionNotNow/NewVersionOk at 2131231908/2131231909,
     * NotNow/Ok at 2131231913/2131231929, PeriodCancel/PeriodOk at 2131231946/2131231947, and
     * RateNotNow/RateOk at 2131231949/2131231950. Each pair must be handled by its own fields.
     */
    public static final int textViewNewVersionNotNow = 2131231908;
    public static final int textViewNewVersionOk = 2131231909;
    public static final int textViewNightPeriodHeader = 2131231910;
    public static final int textViewNightPeriodHeaderHelp = 2131231911;
    public static final int textViewNightPeriodStatus = 2131231912;
    public static final int textViewNotNow = 2131231913;
    /**
     * textViewNote1 to 6 take 2131231914 to 2131231919. textViewNoteName (2131231922) follows them
     * and is not a seventh note.
     */
    public static final int textViewNote1 = 2131231914;
    public static final int textViewNote2 = 2131231915;
    public static final int textViewNote3 = 2131231916;
    public static final int textViewNote4 = 2131231917;
    public static final int textViewNote5 = 2131231918;
    public static final int textViewNote6 = 2131231919;
    public static final int textViewNoteName = 2131231922;
    public static final int textViewNumNightWorkPer = 2131231925;
    public static final int textViewNumbers = 2131231926;
    public static final int textViewOdometerBegin = 2131231927;
    public static final int textViewOdometerEnd = 2131231928;
    public static final int textViewOk = 2131231929;
    public static final int textViewOneWeek = 2131231930;
    public static final int textViewOpenFile = 2131231931;
    public static final int textViewPayedAvailabilityHeader = 2131231939;
    public static final int textViewPayedAvailabilityStatus = 2131231940;
    public static final int textViewPayedBreakHeader = 2131231941;
    public static final int textViewPayedBreakStatus = 2131231942;
    public static final int textViewPeriod = 2131231945;
    public static final int textViewPeriodCancel = 2131231946;
    public static final int textViewPeriodOk = 2131231947;
    public static final int textViewPrivacyPolicy = 2131231948;
    public static final int textViewRateNotNow = 2131231949;
    public static final int textViewRateOk = 2131231950;
    public static final int textViewSaveFile = 2131231951;
    public static final int textViewShareFile = 2131231954;
    public static final int textViewShortBreakIsNotWorkStatus = 2131231955;
    public static final int textViewShowActivities = 2131231956;
    public static final int textViewShowCountry = 2131231957;
    public static final int textViewShowPlan = 2131231958;
    public static final int textViewShowReport = 2131231959;
    public static final int textViewShowRests = 2131231960;
    public static final int textViewShowVehicleUsage = 2131231961;
    public static final int textViewShowWorkTime = 2131231962;
    public static final int textViewState = 2131231963;
    /**
     * Most sums have a _HigherWage twin: Availability, Break15, DWAB, Driving and Working.
     * textViewSumBreak, textViewSumLength and textViewSumOdometer have none, so code filling both
     * variants must skip those three on the HigherWage side.
     */
    public static final int textViewSumAvailability = 2131231964;
    public static final int textViewSumAvailability_HigherWage = 2131231965;
    public static final int textViewSumBreak = 2131231966;
    public static final int textViewSumBreak15 = 2131231967;
    public static final int textViewSumBreak15_HigherWage = 2131231968;
    public static final int textViewSumDWAB = 2131231969;
    public static final int textViewSumDWAB_HigherWage = 2131231970;
    public static final int textViewSumDriving = 2131231971;
    public static final int textViewSumDriving_HigherWage = 2131231972;
    public static final int textViewSumLength = 2131231973;
    public static final int textViewSumOdometer = 2131231974;
    public static final int textViewSumWorking = 2131231976;
    public static final int textViewSumWorking_HigherWage = 2131231977;
    public static final int textViewTeam = 2131231978;
    public static final int textViewTextLength = 2131231979;
    public static final int textViewTime = 2131231980;
    public static final int textViewTimeActivity = 2131231981;
    public static final int textViewTimeZone = 2131231982;
    /**
     * textViewTimemachineFrom and textViewTimemachineTo sit at 2131231984 and 2131231985, with
     * From first only because 'F' is below 'T'.
     */
    public static final int textViewTimemachineFrom = 2131231984;
    public static final int textViewTimemachineTo = 2131231985;
    public static final int textViewTimestamp = 2131231986;
    public static final int textViewTipp = 2131231987;
    public static final int textViewTitle = 2131231988;
    public static final int textViewTranslator = 2131231989;
    public static final int textViewTwoWeek = 2131231990;
    public static final int textViewUUID = 2131231991;
    /**
     * textViewValueBaseCountryReturn (2131231992) and the value texts for compensations 1 to 3
     * (2131231993 to 2131231995) begin the textViewValue* group. Its members share their suffixes
     * with the Container* and textViewHeader* names above, but not their values.
     */
    public static final int textViewValueBaseCountryReturn = 2131231992;
    public static final int textViewValueCompensation1 = 2131231993;
    public static final int textViewValueCompensation2 = 2131231994;
    public static final int textViewValueCompensation3 = 2131231995;
    public static final int textViewValueDailyDrivingTime = 2131231996;
    public static final int textViewValueDailyRestBeginBefore = 2131231997;
    public static final int textViewValueDailyWorkingTime = 2131232002;
    public static final int textViewValueDailyWorkingTimeIsNight = 2131232003;
    public static final int textViewValueFourMonthAvgWorkingTime = 2131232004;
    public static final int textViewValueOneWeeklyDrivingTime = 2131232005;
    /**
     * The six Possibilities value texts, 2131232006 to 2131232011, repeat the container suffix
     * order 11, 24, 45, 9, 9_instaff, 9_was3. A text suffix list indexed in the same order will
     * line up with both groups.
     */
    public static final int textViewValuePossibilities11 = 2131232006;
    public static final int textViewValuePossibilities24 = 2131232007;
    public static final int textViewValuePossibilities45 = 2131232008;
    public static final int textViewValuePossibilities9 = 2131232009;
    public static final int textViewValuePossibilities9_instaff = 2131232010;
    public static final int textViewValuePossibilities9_was3 = 2131232011;
    public static final int textViewValueRegularWeeklyRestBeginBefore = 2131232012;
    public static final int textViewValueRegularWeeklyRestNormalLength = 2131232013;
    public static final int textViewValueRestBeginAt = 2131232014;
    public static final int textViewValueTwoWeeklyDrivingTime = 2131232015;
    public static final int textViewValueWeeklyRestBeginBefore = 2131232016;
    public static final int textViewValueWeeklyRestNormalLength = 2131232017;
    public static final int textViewValueWeeklyWorkingTime = 2131232019;
    public static final int textViewVehicleCheckHeader = 2131232020;
    public static final int textViewVehicleCheckStatus = 2131232021;
    public static final int textViewVersionType = 2131232022;
    public static final int textViewWarning28DayState = 2131232023;
    public static final int textViewWeekNumber = 2131232024;
    public static final int textViewWorkInFuture = 2131232025;
    public static final int textViewWorkNow = 2131232026;
    public static final int textViewWorkingTimeFrameHeader = 2131232027;
    public static final int textViewWorkingTimeFrameHeaderHelp = 2131232028;
    public static final int textViewWorkingTimeFrameStatus = 2131232029;
    /**
     * These four mirror the imageViewWorktime* names, with a Plus suffix. Break15Plus_HigherWage
     * (2131232032) sorts before BreakPlus (2131232033) because '1' (49) is below 'P' (80).
     */
    public static final int textViewWorktimeAvailabilityPlus = 2131232030;
    public static final int textViewWorktimeAvailabilityPlus_HigherWage = 2131232031;
    public static final int textViewWorktimeBreak15Plus_HigherWage = 2131232032;
    public static final int textViewWorktimeBreakPlus = 2131232033;
    /**
     * textviewRestOptimalisation is spelled with a lower-case v, so it sorts after every textView*
     * name and ends the list with the largest value, 2131232045.
     */
    public static final int textviewRestOptimalisation = 2131232045;
}
