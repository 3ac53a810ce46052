/*
 * Keeps the app's user settings and a few pieces of app state, such as a read counter, an install
 * time and a generated ID, in Android SharedPreferences through static get/set pairs, most of
 * which share the class lock. Most settings pair a def method, which gives the value returned
 * while nothing is stored, with a getter that reads the stored value using that default and a
 * setter that writes it. Several defaults are computed from other stored settings at read time, so
 * a value that was never saved keeps following those older settings until it is written once. Enum
 * settings are saved as fixed small integers. Lookup tables at the end turn the integer codes of
 * the higher-wage and night periods into hours and labels.
 */
package eu.selvebex.drivercardreader_common;

import android.content.SharedPreferences;
import android.os.Build;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;
import eu.selvebex.drivercardreader_common.userreport.InfoFine;

import java.util.Calendar;
import java.util.UUID;

/**
 * Static settings store. Every setting lives in its own SharedPreferences file, named by the
 * upper-case string, under the single key "VALUE", opened with mode 0 (Context.MODE_PRIVATE).
 * Selvebex.AppContext must be set before any call, and apart from getLanguage nothing here catches a
 * failure. Writes use apply(), so the in-memory value changes at once while the disk write happens
 * later. Renaming a file name leaves the values users already stored behind. Setters that take
 * Boolean unbox it, so passing null throws NullPointerException.
 */
public abstract class Datasets
{
  /**
   * setGraphColorSchema saves these as the numbers 1 to 5 in declaration order, using explicit
   * switches rather than ordinal(), so reordering the constants does not change what is saved. A
   * new constant must be added to both switches; otherwise the setter saves it as 5 and the getter
   * reads it back as SIMPLE.
   */
  public enum GraphColorSchema
  {
    LOBOLTEAM,
    AETRCONTROL,
    TRIMBLE,
    TACHOPLUS,
    SIMPLE
  }

  /**
   * Saved as 1, 2 and 3 by explicit switches in setCompatibilityLevel and getCompatibilityLevel. A
   * constant added here needs its own number in both switches; otherwise it is written as 3 and
   * read back as G2v2.
   */
  public enum CompatibilityLevel
  {
    G1v1,
    G2v1,
    G2v2
  }

  /**
   * Each def method is also the fallback passed to its getter. Changing a return value here
   * changes the setting for every user who never saved it, but not for users who did.
   */
  public static synchronized Boolean defCardTimestamping()
  {
    return true;
  }

  public static synchronized Boolean defAvailabilityIsBreak()
  {
    return false;
  }

  public static synchronized byte defBaseCountry()
  {
    return 0;
  }

  public static synchronized Boolean defShortBreakIsNotWork()
  {
    return false;
  }

  /**
   * The default depends on the running device: it is true below API level 33 (TIRAMISU) and false
   * from 33 on. Two devices with nothing stored can therefore get different results from
   * getWarning28Day.
   */
  public static synchronized Boolean defWarning28Day()
  {
    return Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU;
  }

  /**
   * Read by defCompatibilityLevel. While this stays false and FORCEG1 is not stored, a device gets
   * G2v2 as its default compatibility level.
   */
  public static synchronized Boolean defForceG1_Obsolote()
  {
    return false;
  }

  /**
   * This default and getAutomaticSend/setAutomaticSend are not synchronized, unlike most methods
   * here, so they run without waiting for the Datasets class lock.
   */
  public static Boolean defAutomaticSend()
  {
    return false;
  }

  public static synchronized boolean defAutomaticBackup()
  {
    return false;
  }

  public static synchronized boolean defAutomaticRead()
  {
    return false;
  }

  /**
   * Derives the default payed break type from the older integer read by
   * getPayedBreakLengthObsolote, so a user who only ever stored the old setting gets the matching
   * choice. On a device with neither old value stored, getBreak15InWorkTimeObsolote returns true,
   * the length becomes 1, and the result is SHORT15.
   */
  public static synchronized String defPayedBreakType()
  {
    String type="SHORT15";
    // Codes 0 to 7 map to NO, SHORT15, SHORT30, SHORT45, SHORT60, SHORT90, SHORT120 and ALL. For
    // example, a stored 3 yields SHORT45. A code such as 9 matches no case and keeps the initial
    // SHORT15.
    switch (getPayedBreakLengthObsolote())
    {
      case 0:
        type="NO";
        break;
      case 1:
        type="SHORT15";
        break;
      case 2:
        type="SHORT30";
        break;
      case 3:
        type="SHORT45";
        break;
      case 4:
        type="SHORT60";
        break;
      case 5:
        type="SHORT90";
        break;
      case 6:
        type="SHORT120";
        break;
      case 7:
        type="ALL";
        break;
    }
    return type;
  }

  public static synchronized GraphColorSchema defGraphColorSchema()
  {
    return GraphColorSchema.LOBOLTEAM;
  }

  /**
   * Reads the stored FORCEG1 flag on every call, so this default changes as soon as
   * setForceG1_Obsolote runs while nothing is stored under COMPATIBILITYLEVEL. True gives G1v1 and
   * false gives G2v2.
   */
  public static synchronized CompatibilityLevel defCompatibilityLevel()
  {
    return getForceG1_Obsolote()
           ? CompatibilityLevel.G1v1
           : CompatibilityLevel.G2v2;
  }

  /**
   * Returned both when LANGUAGE was never stored and when getLanguage fails. The two cases
   * therefore give the same result.
   */
  public static synchronized String defLanguage()
  {
    return "";
  }

  public static synchronized Boolean defFastCardReading()
  {
    return true;
  }

  /**
   * Returns the enum constant's name, and getDistanceUnit stores and returns that string. Renaming
   * a FormatPrint.typeDISTANCEUNIT constant would leave values already saved under the old name
   * without a matching constant.
   */
  public static synchronized String defDistanceUnit()
  {
    return FormatPrint.typeDISTANCEUNIT.KILOMETER.name();
  }

  /**
   * Stored by name like the distance unit, so the same rule applies to renaming
   * FormatPrint.typeINTERVALFORMAT constants.
   */
  public static synchronized String defIntervalFormat()
  {
    return FormatPrint.typeINTERVALFORMAT.HHMM.name();
  }

  public static synchronized String defEmailAddress()
  {
    return "";
  }

  public static synchronized String defFileType()
  {
    return "DDD";
  }

  public static synchronized boolean defPayedAvailability()
  {
    return false;
  }

  /**
   * Code 0 means no higher-wage period. isHigherWagePeriod returns false for it, the Begin and End
   * lookups return 0, and the labels are empty.
   */
  public static synchronized int defHigherWagePeriod()
  {
    return 0;
  }

  /**
   * With code 0, isVehicleCheck returns false and getVehicleCheckMinute gives 0 minutes.
   */
  public static synchronized int defVehicleCheck()
  {
    return 0;
  }

  /**
   * Unlike the higher-wage default, this is 1, so a fresh install already has a night period. The
   * tables below decode it as 00:00 - 04:00, with begin 0 and end 4.
   */
  public static synchronized int defNightPeriod()
  {
    return 1;
  }

  public static synchronized int defHolidayHours()
  {
    return 8;
  }

  /**
   * 1 equals Calendar.SUNDAY, so the default can be compared directly with java.util.Calendar day
   * constants.
   */
  public static synchronized int defFirstDayOfWeek()
  {
    return 1; // Sunday
  }

  public static synchronized int defFirstDayOfMonth()
  {
    return 1;
  }

  public static synchronized Boolean defDailyWorkingLimitByNightWork()
  {
    return false;
  }

  public static synchronized int defWorkingTimeFrame()
  {
    return 3;
  }

  public static synchronized int defCsvSeparator()
  {
    return 0;
  }
  /* Get/set value ***************************************************************************************************/

  public static synchronized String getLanguage()
  {
    try
    {
      // Every exception from this lookup ends in the catch below, including a NullPointerException
      // when AppContext has not been set yet.
      SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("LANGUAGE", 0);
      String out = prefs.getString("VALUE", defLanguage());
      return out;
    }
    catch (Exception exc)
    {
      // This fallback equals defLanguage(), so a caller cannot tell a failed read from a setting
      // that was never stored.
      return "";
    }
  }

  /**
   * Unlike getLanguage, this has no try block, so a failure while opening the preferences reaches
   * the caller.
   */
  public static synchronized void setLanguage(String value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("LANGUAGE", 0).edit();
    edt.putString("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized Boolean getCardTimestamping()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("CARDSTAMPING",  0);
    Boolean out = prefs.getBoolean("VALUE", defCardTimestamping());
    return out;
  }

  public static synchronized void setCardTimestamping(Boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("CARDSTAMPING",  0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized Boolean getAvailabilityIsBreak()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("AVAILIBILITYISBREAK", 0);
    Boolean out = prefs.getBoolean("VALUE", defAvailabilityIsBreak());
    return out;
  }

  public static synchronized void setAvailabilityIsBreak(Boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("AVAILIBILITYISBREAK", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized byte getBaseCountry()
  {
    // The byte is kept as an int because SharedPreferences has no byte type.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("BASECOUNTRY", 0);
    int country = prefs.getInt("VALUE", defBaseCountry());
    // The narrowing cast keeps the low eight bits. A byte written by setBaseCountry, even a
    // negative one, comes back unchanged. An int of 300 written to this file by other means would
    // come back as 44.
    return (byte) country;
  }

  public static synchronized void setBaseCountry(byte value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("BASECOUNTRY", 0).edit();
    // The byte is widened with sign extension, so -1 is stored as the int -1 and getBaseCountry
    // returns -1 again.
    edt.putInt("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized Boolean getShortBreakIsNotWork()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("SHORTBREAKISNOTWORK", 0);
    Boolean result = prefs.getBoolean("VALUE", defShortBreakIsNotWork());
    return result;
  }

  public static synchronized void setShortBreakIsNotWork(Boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("SHORTBREAKISNOTWORK", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  public static synchronized void setDailyWorkingLimitByNightWork(Boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("DAILYWORKINGLIMITBYNIGHTWORK", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  public static synchronized Boolean getDailyWorkingLimitByNightWork()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("DAILYWORKINGLIMITBYNIGHTWORK", 0);
    Boolean result = prefs.getBoolean("VALUE", defDailyWorkingLimitByNightWork());
    return result;
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized Boolean getWarning28Day()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("WARNING28DAY", 0);
    Boolean out = prefs.getBoolean("VALUE", defWarning28Day());
    return out;
  }

  public static synchronized void setWarning28Day(Boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("WARNING28DAY", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized String getAccountName()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("ACCOUNT", 0);
    String out = prefs.getString("VALUE", "");
    return out;
  }

  public static synchronized void setAccountName(String value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("ACCOUNT", 0).edit();
    edt.putString("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized boolean getPrivatePolicyAccepted()
  {
    // Defaults to false, so a fresh install reports the policy as not accepted until
    // setPrivatePolicyAccepted(true) runs.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("PRIVATEPOLICY", 0);
    boolean out = prefs.getBoolean("VALUE", false);
    return out;
  }

  public static synchronized void setPrivatePolicyAccepted(boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("PRIVATEPOLICY", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized boolean getBlacklisted()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("BLACKLISTED", 0);
    boolean out = prefs.getBoolean("VALUE", false);
    return out;
  }

  public static synchronized void setBlacklisted(boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("BLACKLISTED", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized boolean getBadmail(String value)
  {
    // Returns the stored flag only for the address saved by the last setBadmail call, and false
    // for any other address, so the state of only one address is kept at a time. A null argument
    // throws NullPointerException at the equals call.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("BADMAILADDRESS", 0);
    String mail = prefs.getString("VALUE", "");
    if (value.equals(mail))
    {
      // The flag lives in its own file, BADMAIL, and is opened only after the address has matched.
      prefs = Selvebex.AppContext.getSharedPreferences("BADMAIL", 0);
      boolean out = prefs.getBoolean("VALUE", false);
      return out;
    }
    return false;
  }

  /**
   * Replaces the single remembered address, its flag and its comment together, each in its own
   * file with its own apply(). The method holds the class lock and apply() updates memory at once,
   * so getBadmail and getBadmailComment, which take the same lock, see either all three old values
   * or all three new ones.
   */
  public static synchronized void setBadmail(String address, boolean value, String comment)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("BADMAILADDRESS", 0).edit();
    edt.putString("VALUE", address).apply();
    edt = Selvebex.AppContext.getSharedPreferences("BADMAIL", 0).edit();
    edt.putBoolean("VALUE", value).apply();
    edt = Selvebex.AppContext.getSharedPreferences("BADMAILCOMMENT", 0).edit();
    edt.putString("VALUE", comment).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized String getBadmailComment(String value)
  {
    // Uses the same address check as getBadmail: the comment is returned only for the remembered
    // address, and a null argument throws NullPointerException.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("BADMAILADDRESS", 0);
    String mail = prefs.getString("VALUE", "");
    if (value.equals(mail))
    {
      prefs = Selvebex.AppContext.getSharedPreferences("BADMAILCOMMENT", 0);
      String out = prefs.getString("VALUE", "");
      return out;
    }
    return "";
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized String getFileType()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("FILETYPE", 0);
    String out = prefs.getString("VALUE", defFileType());
    return out;
  }

  public static synchronized void setFileType(String value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("FILETYPE", 0).edit();
    edt.putString("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized boolean getPayedAvailability()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("PAYEDAVAILABILITY", 0);
    boolean out = prefs.getBoolean("VALUE", defPayedAvailability());
    return out;
  }

  public static synchronized void setPayedAvailability(boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("PAYEDAVAILABILITY", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized String getPayedBreakType()
  {
    // While nothing is stored, the default is recomputed through defPayedBreakType on every call.
    // The result only stops following the older break settings once setPayedBreakType writes a
    // value.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("PAYEDBREAKTYPE", 0);
    String out = prefs.getString("VALUE", defPayedBreakType());
    return out;
  }

  public static synchronized void setPayedBreakType(String value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("PAYEDBREAKTYPE", 0).edit();
    edt.putString("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized Boolean getDirectExport_Obsolote()
  {
    // This setting has no def method; its default, false, is given inline here.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("DIRECTEXPORT", 0);
    Boolean out = prefs.getBoolean("VALUE", false);
    return out;
  }

  public static synchronized void setDirectExport_Obsolote(Boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("DIRECTEXPORT", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized Boolean getForceG1_Obsolote()
  {
    // The value read here also decides defCompatibilityLevel. Changing it shifts the compatibility
    // level of any device that has nothing stored under COMPATIBILITYLEVEL.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("FORCEG1", 0);
    Boolean out = prefs.getBoolean("VALUE", defForceG1_Obsolote());
    return out;
  }

  public static synchronized void setForceG1_Obsolote(Boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("FORCEG1", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static Boolean getAutomaticSend()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("AUTOMATICSEND", 0);
    Boolean out = prefs.getBoolean("VALUE", defAutomaticSend());
    return out;
  }

  public static void setAutomaticSend(Boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("AUTOMATICSEND", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized boolean getAutomaticBackup()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("AUTOMATICBACKUP", 0);
    boolean out = prefs.getBoolean("VALUE", defAutomaticBackup());
    return out;
  }

  public static synchronized void setAutomaticBackup(boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("AUTOMATICBACKUP", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized boolean getAutomaticRead()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("AUTOMATICREAD", 0);
    boolean out = prefs.getBoolean("VALUE", defAutomaticRead());
    return out;
  }

  public static synchronized void setAutomaticRead(boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("AUTOMATICREAD", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized int getHigherWagePeriod()
  {
    // Codes 1 to 35 select one of the start/end pairs decoded by getHigherWagePeriodBegin,
    // getHigherWagePeriodEnd and the text methods further down.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("HIGHERWAGEPERIOD", 0);
    // 0 = nenaplňováno
    // 1.. a více = Perioda = doba od-do
    int out = prefs.getInt("VALUE", defHigherWagePeriod());
    return out;
  }

  public static synchronized void setHigherWagePeriod(int value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("HIGHERWAGEPERIOD", 0).edit();
    edt.putInt("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized int getVehicleCheck()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("VEHICLECHECK", 0);
    // 0 = nenaplňováno
    int out = prefs.getInt("VALUE", defVehicleCheck());
    return out;
  }

  /**
   * Not synchronized itself. It reads the stored code through the synchronized getVehicleCheck and
   * converts it with getVehicleCheckMinute(int), so a stored 2 yields 10.
   */
  public static int getVehicleCheckMinute()
  {
    return getVehicleCheckMinute(getVehicleCheck());
  }

  public static synchronized void setVehicleCheck(int value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("VEHICLECHECK", 0).edit();
    edt.putInt("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized int getNightPeriod()
  {
    // Codes 1 to 10 are decoded by getNightPeriodBegin, getNightPeriodEnd and the night text
    // methods.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("NIGHTPERIOD", 0);
    // 0 = nenaplňováno
    // 1.. a více = 1 Perioda = doba od-do
    int out = prefs.getInt("VALUE", defNightPeriod());
    return out;
  }

  public static synchronized void setNightPeriod(int value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("NIGHTPERIOD", 0).edit();
    edt.putInt("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized int getHolidayHours()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("HOLIDAYHOURS", 0);
    int out = prefs.getInt("VALUE", defHolidayHours());
    return out;
  }

  public static synchronized void setHolidayHours(int value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("HOLIDAYHOURS", 0).edit();
    edt.putInt("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized int getWorkingTimeFrame()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("WORKINGTIMEFRAME", 0);
    int out = prefs.getInt("VALUE", defWorkingTimeFrame());
    return out;
  }

  public static synchronized void setWorkingTimeFrame(int value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("WORKINGTIMEFRAME", 0).edit();
    edt.putInt("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized String getDistanceUnit()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("DISTANCEUNIT", 0);
    String out = prefs.getString("VALUE", defDistanceUnit());
    return out;
  }

  public static synchronized void setDistanceUnit(String value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("DISTANCEUNIT", 0).edit();
    edt.putString("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized String getIntervalFormat()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("INTERVALFORMAT", 0);
    String out = prefs.getString("VALUE", defIntervalFormat());
    return out;
  }

  public static synchronized void setIntervalFormat(String value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("INTERVALFORMAT", 0).edit();
    edt.putString("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized String getEmailAddress()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("EMAIL", 0);
    String out = prefs.getString("VALUE", defEmailAddress());
    return out;
  }

  public static synchronized void setEmailAddress(String value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("EMAIL", 0).edit();
    edt.putString("VALUE", value).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized CompatibilityLevel getCompatibilityLevel()
  {
    // The enum default is first turned into the integer code the setter writes, because the file
    // holds only integers.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("COMPATIBILITYLEVEL", 0);
    CompatibilityLevel level = defCompatibilityLevel();
    int defaultLevel;
    switch (level)
    {
      case G1v1: defaultLevel = 1; break;
      case G2v1: defaultLevel = 2; break;
      default: defaultLevel = 3;
    }
    // Example: with FORCEG1 true and nothing stored, defaultLevel is 1, getInt returns 1, and the
    // switch below maps it back to G1v1.
    int out = prefs.getInt("VALUE", defaultLevel);
    // Every code other than 2 and 3 falls to G1v1: 1 itself, and unexpected numbers such as 0 or
    // 7.
    switch (out)
    {
      case 2: level = CompatibilityLevel.G2v1; break;
      case 3: level = CompatibilityLevel.G2v2; break;
      default: level = CompatibilityLevel.G1v1;
    }
    return level;
  }

  /**
   * A null value throws NullPointerException at the switch, before anything is written.
   */
  public static synchronized void setCompatibilityLevel(CompatibilityLevel value)
  {
    int level;
    switch (value)
    {
      case G1v1: level = 1; break;
      case G2v1: level = 2; break;
      default: level = 3;
    }
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("COMPATIBILITYLEVEL", 0).edit();
    edt.putInt("VALUE", level).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized GraphColorSchema getGraphColorSchema()
  {
    // Follows the same two steps as getCompatibilityLevel: the default enum becomes its code, the
    // stored code is read, and that code becomes an enum again.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("GRAPHCOLORSCHEMA", 0);
    GraphColorSchema schema = defGraphColorSchema();
    int defaultSchema;
    switch (schema)
    {
      case LOBOLTEAM: defaultSchema = 1; break;
      case AETRCONTROL: defaultSchema = 2;  break;
      case TRIMBLE: defaultSchema = 3; break;
      case TACHOPLUS: defaultSchema = 4; break;
      default: defaultSchema = 5;
    }
    int out = prefs.getInt("VALUE", defaultSchema);
    // Any code outside 2 to 5, such as 0 or 9, gives LOBOLTEAM, whose own code is 1.
    switch (out)
    {
      case 2: schema = GraphColorSchema.AETRCONTROL; break;
      case 3: schema = GraphColorSchema.TRIMBLE; break;
      case 4: schema = GraphColorSchema.TACHOPLUS; break;
      case 5: schema = GraphColorSchema.SIMPLE; break;
      default: schema = GraphColorSchema.LOBOLTEAM;
    }
    return schema;
  }

  /**
   * A null value throws NullPointerException at the switch, so nothing is written.
   */
  public static synchronized void setGraphColorSchema(GraphColorSchema value)
  {
    int schema;
    switch (value)
    {
      case LOBOLTEAM: schema = 1; break;
      case AETRCONTROL: schema= 2; break;
      case TRIMBLE: schema = 3; break;
      case TACHOPLUS: schema = 4; break;
      default: schema = 5;
    }
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("GRAPHCOLORSCHEMA", 0).edit();
    edt.putInt("VALUE", schema).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized int getPayedBreakLengthObsolote()
  {
    // Read by defPayedBreakType to derive a payed break type for users who have nothing stored
    // under PAYEDBREAKTYPE.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("PAYEDBREAKLENGTH", 0);

    // When this file is also empty, the fallback comes from the still older BREAK15INWORKTIME
    // flag. True, which is that flag's own default, gives 1; false gives 0.
    int out = prefs.getInt("VALUE", (getBreak15InWorkTimeObsolote()
                                   ? 1
                                   : 0));
    return out;
  }

  public static synchronized Boolean getBreak15InWorkTimeObsolote()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("BREAK15INWORKTIME", 0);
    Boolean out = prefs.getBoolean("VALUE", true);
    return out;
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized int getReadCounter()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("READCOUNTER", 0);
    // Starts at 0 when never stored.
    int out = prefs.getInt("VALUE", 0);
    return out;
  }

  public static synchronized void setReadCounter(int value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("READCOUNTER", 0).edit();
    edt.putInt("VALUE", value).apply();
  }

  /**
   * The read and the write happen while the class lock is held once, and apply() updates memory at
   * once, so two concurrent calls add two rather than one. Example: a stored 41 becomes 42. At
   * Integer.MAX_VALUE the sum wraps to Integer.MIN_VALUE.
   */
  public static synchronized void incReadCounter()
  {
    setReadCounter(getReadCounter()+1);
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized boolean getShowRate()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("SHOWRATE", 0);
    boolean out = prefs.getBoolean("VALUE", true);
    return out;
  }

  public static synchronized void setShowRate(boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("SHOWRATE", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /**
   * One-way shortcut for setShowRate(false). getShowRate defaults to true until this or
   * setShowRate writes a value.
   */
  public static synchronized void disableShowRate()
  {
    setShowRate(false);
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized String getUniqueID()
  {
    // Creates and saves a random UUID when the read gives back the empty default; every later call
    // returns the saved string. The class lock stops two first calls on different threads from
    // generating and saving two different IDs.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("ID", 0);
    String out = prefs.getString("VALUE", "");
    if (out.equals(""))
    {
      out = UUID.randomUUID().toString();
      SharedPreferences.Editor edt = prefs.edit();
      // Writes through the prefs object just read. apply() puts the ID in memory before returning,
      // so a call made right after gets this value even while the disk write is pending.
      edt.putString("VALUE", out).apply();
    }
    return out;

  }

  /* CheckedActionMenuFineDays ***************************************************************************************************/
  public static synchronized String getCheckedActionMenuFineDays(String action)
  {
    // The argument is the fallback returned when nothing has been stored; it is not written
    // anywhere.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUFINEDAYS", 0);
    String out = prefs.getString("VALUE", action);
    return out;
  }

  public static synchronized void setCheckedActionMenuFineDays(String action)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUFINEDAYS", 0).edit();
    edt.putString("VALUE", action).apply();
  }

  /* CheckedActionMenuFineLaw ***************************************************************************************************/
  public static synchronized Boolean getCheckedActionMenuFineLawObsolete(String type, Boolean value)
  {
    // The group name is appended to the file name, so each group has its own file. The value
    // argument is returned when that group was never stored, and a null value throws
    // NullPointerException when it is unboxed for getBoolean.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUFINELAW_"+type, 0);
    return prefs.getBoolean("VALUE", value);
  }

  /**
   * Reads a per-type flag whose file name is the prefix plus the InfoFine.Type constant name, so
   * renaming a constant loses its saved value. While the per-type flag was never stored, its
   * default comes from one of four group files, AETR, WTD, TACHO or OTHER, as chosen by the
   * switch. Example: with WTD stored as false and nothing stored for WeekWorking_48, the result is
   * false.
   */
  public static synchronized Boolean getCheckedActionMenuFineLawDetail(InfoFine.Type type)
  {
    // Default comes from the former per-law group setting
    Boolean defValue = true;
    // A null type throws NullPointerException here. For any constant not listed, defValue stays
    // true and no group file is opened.
    switch (type)
    {
      case WeekDriving_one:
      case WeekDriving_two: case DayDriving_9: case DayDriving_10: case ContinuousDriving:
      case Weekly_TooShort_45: case Weekly_TooShort_24: case Weekly_TooLate:
      case Rest_DailyNormal_Fine: case Rest_DailySplit_Fine: case Rest_DailyReduced_Fine: case Rest_DailyStaff_Fine:
        defValue = getCheckedActionMenuFineLawObsolete("AETR", true);
        break;
      case WeekWorking_48:
      case WeekWorking_60: case Working_IsNight_10:
      case ContinuousWorking_6: case ContinuousWorking_9:
        defValue = getCheckedActionMenuFineLawObsolete("WTD", true);
        break;
      case Missing_CountryCode:
      case Missing_CountryCode_Border:
        defValue = getCheckedActionMenuFineLawObsolete("TACHO", true);
        break;
      case Mode_Incorrect_Use:
      case Missing_ManualEntry:
      case Rest45InVehicle:
      case VehicleCheck:
        defValue = getCheckedActionMenuFineLawObsolete("OTHER", true);
        break;
    }

    // The group value computed above is used only if this per-type file holds nothing.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUFINELAW_"+type.name(), 0);
    return prefs.getBoolean("VALUE", defValue);
  }

  /**
   * Writes only the per-type file and leaves the group files alone. Once written, the per-type
   * value no longer follows its group.
   */
  public static synchronized void setCheckedActionMenuFineLawDetail(InfoFine.Type type, Boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUFINELAW_"+type.name(), 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* CheckedActionMenuReversePeriodOrder ***************************************************************************************************/
  public static synchronized boolean getCheckedActionMenuReversePeriodOrder()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUREVERSEPERIODORDER", 0);
    boolean out = prefs.getBoolean("VALUE", false);
    return out;
  }

  public static synchronized void setCheckedActionMenuReversePeriodOrder(boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUREVERSEPERIODORDER", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* CheckedActionMenuReverseDayOrder ***************************************************************************************************/
  public static synchronized boolean getCheckedActionMenuReverseDayOrder()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUREVERSEDAYORDER", 0);
    boolean out = prefs.getBoolean("VALUE", false);
    return out;
  }

  public static synchronized void setCheckedActionMenuReverseDayOrder(boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUREVERSEDAYORDER", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* GetEventFineDays ***************************************************************************************************/
  public static synchronized String getEventFineDays(String action)
  {
    // The argument is the fallback for an empty file. Note that the file is named
    // GETEVENTFINEDAYS, while the method names leave out the Get.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("GETEVENTFINEDAYS", 0);
    String out = prefs.getString("VALUE", action);
    return out;
  }

  public static synchronized void setEventFineDays(String action)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("GETEVENTFINEDAYS", 0).edit();
    edt.putString("VALUE", action).apply();
  }

  /* CheckedActionMenuRests ***************************************************************************************************/
  public static synchronized boolean getCheckedActionMenuRests()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENURESTS", 0);
    boolean out = prefs.getBoolean("VALUE", false);
    return out;
  }

  public static synchronized void setCheckedActionMenuRests(boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENURESTS", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* CheckedActionMenuHigherWage ***************************************************************************************************/
  public static synchronized boolean getCheckedActionMenuHigherWage()
  {
    // The default follows isHigherWagePeriod. While nothing is stored, the menu flag is true
    // exactly when a non-zero higher-wage code is stored.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUHIGHERWAGE", 0);
    boolean out = prefs.getBoolean("VALUE", isHigherWagePeriod());
    return out;
  }

  public static synchronized void setCheckedActionMenuHigherWage(boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUHIGHERWAGE", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

  /* CheckedActionMenuWorktime ***************************************************************************************************/
  public static synchronized String getCheckedActionMenuWorktime(String action)
  {
    // As with the other menu getters, the argument is only the fallback for a setting never
    // stored.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUWORKTIME", 0);
    String out = prefs.getString("VALUE", action);
    return out;
  }

  public static synchronized void setCheckedActionMenuWorktime(String action)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("CHECKEDACTIONMENUWORKTIME", 0).edit();
    edt.putString("VALUE", action).apply();
  }

  /* Get/set value ***************************************************************************************************/

  public static synchronized boolean isHigherWagePeriod()
  {
    // True for any non-zero code, including negative codes and codes above 35, which the Begin and
    // End lookups below map to 0.
    return getHigherWagePeriod() != 0;
  }

  /**
   * Turns the stored code into a start hour. Codes come in blocks of five that share a start: 1–5
   * give 20, 6–10 give 21, 11–15 give 22, 16–20 give 23, 21–25 give 24, 26–30 give 18 and 31–35
   * give 19. Code 0 and codes outside 1 to 35 give 0. Example: code 13 falls in the 11–15 block
   * and returns 22.
   */
  public static int getHigherWagePeriodBegin()
  {
    int periodBegin;
    switch (Datasets.getHigherWagePeriod())
    {
      case 0:
      default:
        periodBegin = 0;
        break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        periodBegin = 20;
        break;
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        periodBegin = 21;
        break;
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
        periodBegin = 22;
        break;
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
        periodBegin = 23;
        break;
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
        periodBegin = 24;
        break;
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
        periodBegin = 18;
        break;
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
        periodBegin = 19;
        break;
    }
    return periodBegin;
  }

  /**
   * The end hour depends on the code's position inside its block of five: 4 + (code − 1) mod 5, so
   * the first code of each block ends at 4 and the fifth at 8. Example: for code 13, (13 − 1) mod
   * 5 = 2, so the end is 6. Code 0 and codes outside 1 to 35 give 0.
   */
  public static int getHigherWagePeriodEnd()
  {
    int periodEnd;
    switch (Datasets.getHigherWagePeriod())
    {
      case 0:
      default:
        periodEnd = 0;
        break;
      case 1:
      case 6:
      case 11:
      case 16:
      case 21:
      case 26:
      case 31:
        periodEnd = 4;
        break;
      case 2:
      case 7:
      case 12:
      case 17:
      case 22:
      case 27:
      case 32:
        periodEnd = 5;
        break;
      case 3:
      case 8:
      case 13:
      case 18:
      case 23:
      case 28:
      case 33:
        periodEnd = 6;
        break;
      case 4:
      case 9:
      case 14:
      case 19:
      case 24:
      case 29:
      case 34:
        periodEnd = 7;
        break;
      case 5:
      case 10:
      case 15:
      case 20:
      case 25:
      case 30:
      case 35:
        periodEnd = 8;
        break;
    }
    return periodEnd;
  }

  /**
   * Labels the code passed in, not the stored one, so it works for any of the 35 codes. It uses
   * the same block layout as the Begin and End lookups; for example, 13 gives 22:00 - 06:00. Code
   * 0 and unknown codes give an empty string.
   */
  public static String getHigherWagePeriodText(int period)
  {
    String value;
    switch (period)
    {
      case 0:
      default:
        value = "";
        break;
      case 1:
        value = "20:00 - 04:00";
        break;

      case 2:
        value = "20:00 - 05:00";
        break;

      case 3:
        value = "20:00 - 06:00";
        break;

      case 4:
        value = "20:00 - 07:00";
        break;

      case 5:
        value = "20:00 - 08:00";
        break;

      case 6:
        value = "21:00 - 04:00";
        break;

      case 7:
        value = "21:00 - 05:00";
        break;

      case 8:
        value = "21:00 - 06:00";
        break;

      case 9:
        value = "21:00 - 07:00";
        break;

      case 10:
        value = "21:00 - 08:00";
        break;

      case 11:
        value = "22:00 - 04:00";
        break;

      case 12:
        value = "22:00 - 05:00";
        break;

      case 13:
        value = "22:00 - 06:00";
        break;

      case 14:
        value = "22:00 - 07:00";
        break;

      case 15:
        value = "22:00 - 08:00";
        break;

      case 16:
        value = "23:00 - 04:00";
        break;

      case 17:
        value = "23:00 - 05:00";
        break;

      case 18:
        value = "23:00 - 06:00";
        break;

      case 19:
        value = "23:00 - 07:00";
        break;

      case 20:
        value = "23:00 - 08:00";
        break;

      case 21:
        value = "00:00 - 04:00";
        break;

      case 22:
        value = "00:00 - 05:00";
        break;

      case 23:
        value = "00:00 - 06:00";
        break;

      case 24:
        value = "00:00 - 07:00";
        break;

      case 25:
        value = "00:00 - 08:00";
        break;

      case 26:
        value = "18:00 - 04:00";
        break;

      case 27:
        value = "18:00 - 05:00";
        break;

      case 28:
        value = "18:00 - 06:00";
        break;

      case 29:
        value = "18:00 - 07:00";
        break;

      case 30:
        value = "18:00 - 08:00";
        break;

      case 31:
        value = "19:00 - 04:00";
        break;

      case 32:
        value = "19:00 - 05:00";
        break;

      case 33:
        value = "19:00 - 06:00";
        break;

      case 34:
        value = "19:00 - 07:00";
        break;

      case 35:
        value = "19:00 - 08:00";
        break;

    }
    return value;
  }

  /**
   * Label for the code currently stored, obtained through the synchronized getHigherWagePeriod.
   */
  public static String getHigherWagePeriodText()
  {
    return getHigherWagePeriodText(Datasets.getHigherWagePeriod());
  }
  /**
   * Start-time part of getHigherWagePeriodText(int) for the same code, using the same blocks of
   * five. Codes 21 to 25 give 00:00 here.
   */
  public static String getHigherWagePeriodBeginText(int period)
  {
    String value;
    switch (period)
    {
      case 0:
      default:
        value = "";
        break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        value = "20:00";
        break;
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        value = "21:00";
        break;
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
        value = "22:00";
        break;

      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
        value = "23:00";
        break;

      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
        value = "00:00";
        break;

      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
        value = "18:00";
        break;

      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
        value = "19:00";
        break;

    }
    return value;
  }

  /**
   * End-time part, using the same position-in-block rule as getHigherWagePeriodEnd. Example: code
   * 27 is second in the 26–30 block and gives 05:00.
   */
  public static String getHigherWagePeriodEndText(int period)
  {
    String value;
    switch (period)
    {
      case 0:
      default:
        value = "";
        break;
      case 1:
      case 6:
      case 11:
      case 16:
      case 21:
      case 26:
      case 31:
        value = "04:00";
        break;
      case 2:
      case 7:
      case 12:
      case 17:
      case 22:
      case 27:
      case 32:
        value = "05:00";
        break;
      case 3:
      case 8:
      case 13:
      case 18:
      case 23:
      case 28:
      case 33:
        value = "06:00";
        break;
      case 4:
      case 9:
      case 14:
      case 19:
      case 24:
      case 29:
      case 34:
        value = "07:00";
        break;
      case 5:
      case 10:
      case 15:
      case 20:
      case 25:
      case 30:
      case 35:
        value = "08:00";
        break;
    }
    return value;
  }

  /* NightPeriod ***************************************************************************************************/

  public static int getNightPeriodBegin()
  {
    // Turns the stored night code into a start hour: 1–4 start at 0, 5–7 at 1, 8–9 at 2 and 10 at
    // 3. Code 0 and unknown codes also return 0, so a result of 0 does not by itself show whether
    // a period is set; getNightPeriod() != 0 does.
    switch (Datasets.getNightPeriod())
    {
      case 0:
      default:
        return 0;
      case 1:
      case 2:
      case 3:
      case 4:
        return 0;
      case 5:
      case 6:
      case 7:
        return 1;
      case 8:
      case 9:
        return 2;
      case 10:
        return 3;
    }
  }

  /**
   * End hour for the same code. Each start is paired with every end from 4 to 7 that lies at least
   * four hours later; for example, code 6 is 01:00 to 06:00 and returns 6. Code 0 and unknown
   * codes return 0.
   */
  public static int getNightPeriodEnd()
  {
    switch (Datasets.getNightPeriod())
    {
      case 0:
      default:
        return 0;
      case 1:
        return 4;
      case 2:
      case 5:
        return 5;
      case 3:
      case 6:
      case 8:
        return 6;
      case 4:
      case 7:
      case 9:
      case 10:
        return 7;
    }
  }

  /**
   * Labels any given night code, with the same hours as getNightPeriodBegin and getNightPeriodEnd.
   * Code 0 and unknown codes give an empty string.
   */
  public static synchronized String getNightPeriodText(int period)
  {
    String value;
    switch (period)
    {
      case 0:
      default:
        value = "";
        break;
      case 1:
        value = "00:00 - 04:00";
        break;
      case 2:
        value = "00:00 - 05:00";
        break;
      case 3:
        value = "00:00 - 06:00";
        break;
      case 4:
        value = "00:00 - 07:00";
        break;
      case 5:
        value = "01:00 - 05:00";
        break;
      case 6:
        value = "01:00 - 06:00";
        break;
      case 7:
        value = "01:00 - 07:00";
        break;
      case 8:
        value = "02:00 - 06:00";
        break;
      case 9:
        value = "02:00 - 07:00";
        break;
      case 10:
        value = "03:00 - 07:00";
        break;
    }
    return value;
  }

  /**
   * Start-time part of the night label. Codes 1–4, 5–7, 8–9 and 10 share their starts exactly as
   * in getNightPeriodBegin.
   */
  public static synchronized String getNightPeriodBeginText(int period)
  {
    String value;
    switch (period)
    {
      case 0:
      default:
        value = "";
        break;
      case 1:
        value = "00:00";
        break;
      case 2:
        value = "00:00";
        break;
      case 3:
        value = "00:00";
        break;
      case 4:
        value = "00:00";
        break;
      case 5:
        value = "01:00";
        break;
      case 6:
        value = "01:00";
        break;
      case 7:
        value = "01:00";
        break;
      case 8:
        value = "02:00";
        break;
      case 9:
        value = "02:00";
        break;
      case 10:
        value = "03:00";
        break;
    }
    return value;
  }

  /**
   * End-time part of the night label. Example: codes 3, 6 and 8 all end at 06:00, matching
   * getNightPeriodEnd.
   */
  public static synchronized String getNightPeriodEndText(int period)
  {
    String value;
    switch (period)
    {
      case 0:
      default:
        value = "";
        break;
      case 1:
        value = "04:00";
        break;
      case 2:
        value = "05:00";
        break;
      case 3:
        value = "06:00";
        break;
      case 4:
        value = "07:00";
        break;
      case 5:
        value = "05:00";
        break;
      case 6:
        value = "06:00";
        break;
      case 7:
        value = "07:00";
        break;
      case 8:
        value = "06:00";
        break;
      case 9:
        value = "07:00";
        break;
      case 10:
        value = "07:00";
        break;
    }
    return value;
  }

  /* VehicleCheck ***************************************************************************************************/

  public static synchronized boolean isVehicleCheck()
  {
    // True for any non-zero code, even one such as 4 that getVehicleCheckMinute turns into 0
    // minutes.
    return getVehicleCheck() != 0;
  }

  /**
   * Codes 1 to 3 give 5, 10 and 15 minutes. Code 0, negative codes and codes above 3 give 0.
   */
  public static int getVehicleCheckMinute(int vehicleCheck)
  {
    switch (vehicleCheck)
    {
      case 0:
      default: return 0;
      case 1: return 5;
      case 2: return 10;
      case 3: return 15;
    }
  }

  /* InstallTime ***************************************************************************************************/
  public static synchronized long getInstalltime()
  {
    // The current UTC time is only the fallback and is computed on every call. Until
    // updateInstalltime stores a value, successive calls return different, increasing times.
    long installTime = ToolCalendar.getCalendarUtc().getTimeInMillis();
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("INSTALLTIME", 0);
    return prefs.getLong("VALUE", installTime);
  }

  /**
   * Update time of first installation
   * @param installTime = Installation time (UTC)
   * @param overwriteValue = Force to overwrite previous value
   */
  public static synchronized void updateInstalltime(long installTime, boolean overwriteValue)
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("INSTALLTIME", 0);
    long actualInstallTime = prefs.getLong("VALUE", 0);
    // && binds tighter than ||, so a write happens when 0 is read (nothing stored), or when the
    // new time is non-zero and either earlier than the stored one or forced. Example with 1000
    // stored: (500, false) writes 500, (2000, false) keeps 1000, (2000, true) writes 2000, and (0,
    // true) keeps 1000. When 0 is read, any given time is written, 0 included.
    if ((actualInstallTime == 0) || (installTime != 0) && ((installTime < actualInstallTime) || overwriteValue))
    {
      SharedPreferences.Editor edt = prefs.edit();
      edt.putLong("VALUE", installTime).apply();
    }
  }

  public static synchronized long getLastRecognizedIntegrity()
  {
    // The fallback lies one year before now. Before the first updateLastRecognizedIntegrity call,
    // a caller comparing this value with the current time sees a gap of one year.
    Calendar timeStart = ToolCalendar.getCalendarUtc();
    timeStart.add(Calendar.YEAR, -1);
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("RECOGNIZEDTIME", 0);
    return prefs.getLong("VALUE", timeStart.getTimeInMillis());
  }

  /**
   * Stores the current UTC time and replaces any earlier value.
   */
  public static synchronized void updateLastRecognizedIntegrity()
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("RECOGNIZEDTIME", 0).edit();
    edt.putLong("VALUE", ToolCalendar.getCalendarUtc().getTimeInMillis()).apply();
  }

  public static synchronized String getTimeZoneId()
  {
    // Returns the string exactly as saved by setTimeZoneId; nothing here checks that it names a
    // real zone.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("TIMEZONE", 0);
    return prefs.getString("VALUE", "");
  }

  public static synchronized void setTimeZoneId(String zoneId)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("TIMEZONE", 0).edit();
    edt.putString("VALUE", zoneId).apply();
  }

  /**
   * Writes false, and nothing in this class writes true back. getAddDefNoteGroup reads true until
   * this runs.
   */
  public static synchronized void disableAddDefNoteGroup()
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("ADDDEFNOTEGROUP", 0).edit();
    edt.putBoolean("VALUE", false).apply();
  }

  public static synchronized boolean getAddDefNoteGroup()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("ADDDEFNOTEGROUP", 0);
    return prefs.getBoolean("VALUE", true);
  }

  /**
   * The saved string is returned unchanged; this class does not parse it.
   */
  public static synchronized String getTranslates()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("TRANSLATES", 0);
    return prefs.getString("VALUE", "");
  }

  public static synchronized void setTranslates(String value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("TRANSLATES", 0).edit();
    edt.putString("VALUE", value).apply();
  }

  /* CsvSeparator ***************************************************************************************************/

  public static synchronized int getCsvSeparator()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("CSVSEPARATOR", 0);
    int out = prefs.getInt("VALUE", defCsvSeparator());
    return out;
  }

  public static synchronized void setCsvSeparator(int value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("CSVSEPARATOR", 0).edit();
    edt.putInt("VALUE", value).apply();
  }

  /* FirstDayOfWeek ***************************************************************************************************/

  public static synchronized int getFirstDayOfWeek()
  {
    // Defaults to 1 through defFirstDayOfWeek. The setter stores any int without checking its
    // range.
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("FIRSTDAYOFWEEK", 0);
    int out = prefs.getInt("VALUE", defFirstDayOfWeek());
    return out;
  }

  public static synchronized void setFirstDayOfWeek(int value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("FIRSTDAYOFWEEK", 0).edit();
    edt.putInt("VALUE", value).apply();
  }

  /* FirstDayOfMonth ***************************************************************************************************/

  public static synchronized int getFirstDayOfMonth()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("FIRSTDAYOFMONTH", 0);
    int out = prefs.getInt("VALUE", defFirstDayOfMonth());
    return out;
  }

  public static synchronized void setFirstDayOfMonth(int value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("FIRSTDAYOFMONTH", 0).edit();
    edt.putInt("VALUE", value).apply();
  }

  /**
   * Defaults to true through defFastCardReading. The matching setter unboxes its Boolean argument
   * like the other Boolean setters.
   */
  public static synchronized Boolean getFastCardReading()
  {
    SharedPreferences prefs = Selvebex.AppContext.getSharedPreferences("FASTCARDREADING", 0);
    return prefs.getBoolean("VALUE", defFastCardReading());
  }

  public static synchronized void setFastCardReading(Boolean value)
  {
    SharedPreferences.Editor edt = Selvebex.AppContext.getSharedPreferences("FASTCARDREADING", 0).edit();
    edt.putBoolean("VALUE", value).apply();
  }

}
