/*
 * Keeps an SQLite store of card records (the ddd blob with card id, names, birthdate, expiration
 * and created time), along with per-card notes, note groups, holidays, activities and a message
 * log, all reached through the process-wide helper in sqlite. Every data method is synchronized
 * and opens a database handle, runs its query or change, then closes it, so no caller holds an
 * open handle. Records are tied to a driver rather than to one exact card id: notes, holidays and
 * activities are saved under the first 14 characters of the id, and reads match rows by that
 * prefix or by equal names and birthdate. Times are stored as UTC text in yyyy-MM-dd HH:mm:ss or
 * yyyy-MM-dd form, so string comparison and ORDER BY follow time order. createStaticInstance must
 * run before any date conversion so the shared formatters carry the UTC zone.
 */
package eu.selvebex.drivercardreader_common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Database extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened. onUpgrade repeats the whole schema build, so no per-version steps are needed.
     */
    private static final int DATABASE_VERSION = 15;
    /**
     * Builds all six tables, then adds expiration, external and birthdate to data with ALTER
     * TABLE. Each ALTER is wrapped so that when the column already exists, the thrown error is
     * ignored and the remaining statements still run.
     */
    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS data (name CHAR(100) NOT NULL,ddd BLOB NOT NULL,cardid CHAR(100) NOT NULL,firstname CHAR(100) NOT NULL,surname CHAR(100) NOT NULL,timestamp CHAR(100) NOT NULL,created DATETIME);");
        db.execSQL("CREATE TABLE IF NOT EXISTS log (message CHAR(100) NOT NULL,created DATETIME);");
        db.execSQL("CREATE TABLE IF NOT EXISTS notegroup (name CHAR(32),type CHAR(16),summarize INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS note (cardid CHAR(100) NOT NULL,time DATETIME NOT NULL,group_name CHAR(32),group_type CHAR(16),value VARCHAR(1024));");
        db.execSQL("CREATE TABLE IF NOT EXISTS holiday (cardid CHAR(100) NOT NULL,time DATE NOT NULL,value VARCHAR(16));");
        db.execSQL("CREATE TABLE IF NOT EXISTS activity (cardid CHAR(100) NOT NULL,time DATETIME NOT NULL,value VARCHAR(16));");
        try { db.execSQL("ALTER TABLE data ADD COLUMN expiration DATE DEFAULT ''"); } catch (Exception e) { }
        try { db.execSQL("ALTER TABLE data ADD COLUMN external INTEGER DEFAULT 0"); } catch (Exception e) { }
        try { db.execSQL("ALTER TABLE data ADD COLUMN birthdate DATE DEFAULT ''"); } catch (Exception e) { }
        // The Datasets flag makes the three default note groups go in at most once across create
        // and upgrade. It is cleared only after all three inserts return without an exception, so
        // any exception leaves it set. The groups are stored under system keys with summarize 0.
        if (Datasets.getAddDefNoteGroup()) {
            try {
                ContentValues values = new ContentValues();
                values.clear(); values.put("name", "#SYS#NOTEGROUP_COMMENT"); values.put("type", NoteTypeToString(NoteType.LONGTEXT)); values.put("summarize", BooleanToInt(false)); db.insert("notegroup", null, values);
                values.clear(); values.put("name", "#SYS#NOTEGROUP_ODOMETER"); values.put("type", NoteTypeToString(NoteType.NUMBER)); values.put("summarize", BooleanToInt(false)); db.insert("notegroup", null, values);
                values.clear(); values.put("name", "#SYS#NOTEGROUP_REFUELLING"); values.put("type", NoteTypeToString(NoteType.NUMBER)); values.put("summarize", BooleanToInt(false)); db.insert("notegroup", null, values);
                Datasets.disableAddDefNoteGroup(); }
            catch (Exception e) { } }
    }

    /**
     * Repeats the onCreate schema using IF NOT EXISTS and ignored ALTER failures, so a database
     * from any older version ends up with the same tables and columns regardless of oldVersion and
     * newVersion.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS data (name CHAR(100) NOT NULL,ddd BLOB NOT NULL,cardid CHAR(100) NOT NULL,firstname CHAR(100) NOT NULL,surname CHAR(100) NOT NULL,timestamp CHAR(100) NOT NULL,created DATETIME);");
        db.execSQL("CREATE TABLE IF NOT EXISTS log (message CHAR(100) NOT NULL,created DATETIME);");
        db.execSQL("CREATE TABLE IF NOT EXISTS notegroup (name CHAR(32),type CHAR(16),summarize INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS note (cardid CHAR(100) NOT NULL,time DATETIME NOT NULL,group_name CHAR(32),group_type CHAR(16),value VARCHAR(1024));");
        db.execSQL("CREATE TABLE IF NOT EXISTS holiday (cardid CHAR(100) NOT NULL,time DATE NOT NULL,value VARCHAR(16));");
        db.execSQL("CREATE TABLE IF NOT EXISTS activity (cardid CHAR(100) NOT NULL,time DATETIME NOT NULL,value VARCHAR(16));");
        try { db.execSQL("ALTER TABLE data ADD COLUMN expiration DATE DEFAULT ''"); } catch (Exception e) { }
        try { db.execSQL("ALTER TABLE data ADD COLUMN external INTEGER DEFAULT 0"); } catch (Exception e) { }
        try { db.execSQL("ALTER TABLE data ADD COLUMN birthdate DATE DEFAULT ''"); } catch (Exception e) { }
        {   // Rename default notegroups from their localized names to system keys
            ContentValues values = new ContentValues();
            // Each match uses the resource text of the locale active during the upgrade together
            // with the type. A group saved under another language's text, or a group of another
            // type with that name, is left unchanged.
            values.clear(); values.put("name", "#SYS#NOTEGROUP_COMMENT"); db.update("notegroup", values, "name=? and type=?", new String[] { Selvebex.AppContext.getString(R.string.notegroup_comment), NoteTypeToString(NoteType.LONGTEXT) });
            values.clear(); values.put("name", "#SYS#NOTEGROUP_ODOMETER"); db.update("notegroup", values, "name=? and type=?", new String[] { Selvebex.AppContext.getString(R.string.notegroup_odometer), NoteTypeToString(NoteType.NUMBER) });
            values.clear(); values.put("name", "#SYS#NOTEGROUP_REFUELLING"); db.update("notegroup", values, "name=? and type=?", new String[] { Selvebex.AppContext.getString(R.string.notegroup_refuelling), NoteTypeToString(NoteType.NUMBER) });
            // The note rows are renamed with the same name and type pair so group_name keeps
            // matching the renamed notegroup row. modifyNOTEGROUP, delNOTEGROUP and getNOTEGROUP
            // all link by that pair.
            values.clear(); values.put("group_name", "#SYS#NOTEGROUP_COMMENT"); db.update("note", values, "group_name=? and group_type=?", new String[] { Selvebex.AppContext.getString(R.string.notegroup_comment), NoteTypeToString(NoteType.LONGTEXT) });
            values.clear(); values.put("group_name", "#SYS#NOTEGROUP_ODOMETER"); db.update("note", values, "group_name=? and group_type=?", new String[] { Selvebex.AppContext.getString(R.string.notegroup_odometer), NoteTypeToString(NoteType.NUMBER) });
            values.clear(); values.put("group_name", "#SYS#NOTEGROUP_REFUELLING"); db.update("note", values, "group_name=? and group_type=?", new String[] { Selvebex.AppContext.getString(R.string.notegroup_refuelling), NoteTypeToString(NoteType.NUMBER) }); }
        // Groups inserted here take the system keys, as in onCreate.
        // summarize is not set here.
        if (Datasets.getAddDefNoteGroup()) {
            try {
                ContentValues values = new ContentValues();
                values.clear(); values.put("name", "#SYS#NOTEGROUP_COMMENT"); values.put("type", NoteTypeToString(NoteType.LONGTEXT)); db.insert("notegroup", null, values);
                values.clear(); values.put("name", "#SYS#NOTEGROUP_ODOMETER"); values.put("type", NoteTypeToString(NoteType.NUMBER)); db.insert("notegroup", null, values);
                values.clear(); values.put("name", "#SYS#NOTEGROUP_REFUELLING"); values.put("type", NoteTypeToString(NoteType.NUMBER)); db.insert("notegroup", null, values);
                Datasets.disableAddDefNoteGroup(); }
            catch (Exception e) { } }
    }

    /**
     * These are templates only: every use clones them. A clone inherits the time zone that
     * createStaticInstance sets to UTC, so before that call they work in the device's default
     * zone.
     */
    public static final SimpleDateFormat STATICsimpledatetimeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat STATICsimpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    // On a parse failure the given calendar is returned (null if none was given).
    public static Calendar DateTimeStringToCalendar(String str, Calendar cal) {
        // On success the passed calendar itself is overwritten and returned, so anyone else
        // holding that object sees it change. Example: "abc" does not parse, so a null cal gives
        // null and getExpiration ends up showing an empty string.
        Calendar calUtc = (cal == null) ? ToolCalendar.getCalendarUtc() : cal;
        try { // Give format yyyy-MM-dd HH:mm:ss like SQLite function DATETIME('now'): Thread-safe by using object clone.
            calUtc.setTime(((SimpleDateFormat)STATICsimpledatetimeformat.clone()).parse(str));
            return calUtc; }
        catch (ParseException e) { return cal; } }
    /**
     * A fresh UTC calendar is passed, so this variant never returns null. An unparsable string
     * returns that calendar untouched, with whatever time ToolCalendar.getCalendarUtc gave it.
     */
    public static Calendar DateTimeStringToCalendar(String str) { return DateTimeStringToCalendar(str, ToolCalendar.getCalendarUtc()); }

    /**
     * cal must be non-null. Its instant is written in the formatter's zone, so a calendar at
     * 09:05:03 UTC yields a string ending in 09:05:03 once createStaticInstance has run.
     */
    public static String CalendarToDateTimeString(Calendar cal) {
        // Give format yyyy-MM-dd HH:mm:ss like SQLite function DATETIME('now'): Thread-safe by using object clone.
        return ((SimpleDateFormat)STATICsimpledatetimeformat.clone()).format(cal.getTime()); }
    // On a parse failure the given calendar is returned (null if none was given).
    public static Calendar DateStringToCalendar(String str, Calendar cal) {
        Calendar calUtc = (cal == null) ? ToolCalendar.getCalendarUtc() : cal;
        try { // Give format yyyy-MM-dd: Thread-safe by using object clone.
            calUtc.setTime(((SimpleDateFormat)STATICsimpledateformat.clone()).parse(str));
            return calUtc; }
        catch (ParseException e) { return cal; } }

    /**
     * Never returns null, for the same reason as the datetime variant. A parsed date lands at
     * midnight in the formatter's zone.
     */
    public static Calendar DateStringToCalendar(String str) { return DateStringToCalendar(str, ToolCalendar.getCalendarUtc()); }
    /**
     * Drops the time of day: two calendars on the same UTC day give the same text. This is why
     * addHOLIDAY's times read back at midnight UTC.
     */
    public static String CalendarToDateString(Calendar cal) {
        // Give format yyyy-MM-dd: Thread-safe by using object clone.
        return ((SimpleDateFormat)STATICsimpledateformat.clone()).format(cal.getTime()); }

    /**
     * Any nonzero value reads as true, so 2 gives true. BooleanToInt writes only 0 or 1, which is
     * the form stored in notegroup.summarize.
     */
    public static boolean IntToBoolean(int v) { return (v != 0) ? true : false; }
    public static int BooleanToInt(boolean v) { return v ? 1 : 0; }

    //===============================================================

    public static class InfoDDD {
        /**
         * A read-only snapshot of one data row. rowid is the SQLite rowid used by delDDD and
         * getInfoDDD.
         */
        public final long rowid;
        public final String name;
        /**
         * gen and ver are not stored columns. They are derived from the blob's byte length each
         * time the row is read.
         */
        public final CARD.CardGen gen;
        public final CARD.CardVer ver;
        /**
         * null when the row came from getListInfoDDD with isIncludeBlob false.
         */
        public final byte[] ddd;
        public final String cardid;
        public final String firstname;
        public final String surname;
        /**
         * Kept as the stored yyyy-MM-dd text. getBirthdate and getExpiration parse it on demand.
         */
        public final String birthdate;
        public final String timestamp;
        public final String expiration;
        /**
         * Stored as INTEGER with default 0 and kept as the raw int, with no boolean conversion.
         */
        public final int external;
        /**
         * UTC text in yyyy-MM-dd HH:mm:ss form. Row ordering and isLatest depend on it.
         */
        public final String created;
        public InfoDDD(long rowid, String name, CARD.CardGen gen, CARD.CardVer ver, byte[] ddd, String cardid, String firstname, String surname, String birthdate, String timestamp, String expiration, int external, String created) {
            this.rowid = rowid;
            this.name = name;
            this.gen = gen;
            this.ver = ver;
            this.ddd = ddd;
            this.cardid = cardid;
            this.firstname = firstname;
            this.surname = surname;
            this.birthdate = birthdate;
            this.timestamp = timestamp;
            this.expiration = expiration;
            this.external = external;
            this.created = created;
        }
        public String getFullName() { return firstname.concat(" ").concat(surname); }
        /**
         * True when the 14-character card id prefixes match, or when the names match in either
         * order with the same birthdate. So two different cards can count as one driver.
         */
        public Boolean SameDriver(String cardid, String firstname, String surname, String birthdate) {
            return StaticSameDriver(this.cardid, this.firstname, this.surname, this.birthdate, cardid, firstname, surname, birthdate);
        }
        public Boolean SameDriver(InfoDDD ddd) {
            return StaticSameDriver(this.cardid, this.firstname, this.surname, this.birthdate, ddd.cardid, ddd.firstname, ddd.surname, ddd.birthdate);
        }
        /**
         * Builds firstname_surname_cardid_yyyyMMdd_HHmmss, with the stamp formatted in UTC from
         * ToolCalendar.getCalendarUtc(). The formatter is local to the call, so no clone is
         * needed.
         */
        public String getInfoPdfFileName() {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
            fmt.setTimeZone(ToolCalendar.getTimeZoneUtc());
            return this.firstname.concat("_").concat(this.surname).concat("_").concat(this.cardid).concat("_").concat(fmt.format(ToolCalendar.getCalendarUtc().getTime()));
        }
        /**
         * Parses with a null calendar, so an unparsable birthdate gives null and this returns an
         * empty string instead of a date.
         */
        public String getBirthdate() {
            Calendar dt = getUtcCalendarBirthdate(this);
            return (dt != null) ? ToolCalendar.ConvertToUtcMediumDate(dt) : "";
        }
        public String getExpiration() {
            Calendar dt = getUtcCalendarExpiration(this);
            return (dt != null) ? ToolCalendar.ConvertToUtcMediumDate(dt) : "";
        }
    }
    /**
     * The identity of one driver as collected from data rows. cardid is the full id from
     * getListInfoDriver but only the 14-character prefix from getListInfoDriverAccurate14.
     */
    public static class InfoDriver {
        public final String cardid;
        public final String firstname;
        public final String surname;
        public final String birthdate;
        public final String created;
        public InfoDriver(String cardid, String firstname, String surname, String birthdate, String created) {
            this.cardid = cardid;
            this.firstname = firstname;
            this.surname = surname;
            this.birthdate = birthdate;
            this.created = created;
        }
        public String getFullName() { return firstname.concat(" ").concat(surname); }
        /**
         * Never null: when created does not parse, this returns the unchanged fresh UTC calendar.
         */
        public Calendar getCreated() { return DateTimeStringToCalendar(created); }
        public Boolean SameDriver(String cardid, String firstname, String surname, String birthdate) {
            return StaticSameDriver(this.cardid, this.firstname, this.surname, this.birthdate, cardid, firstname, surname, birthdate);
        }
        public Boolean SameDriver(InfoDriver driver) {
            return StaticSameDriver(this.cardid, this.firstname, this.surname, this.birthdate, driver.cardid, driver.firstname, driver.surname, driver.birthdate);
        }
    }
    /**
     * Notes are linked to a group by the name and type pair, not by rowid. rowid is used only to
     * delete the group row.
     */
    public static class InfoNOTEGROUP {
        public final long rowid;
        public final String name;
        public final NoteType type;
        public final boolean summarize;
        public InfoNOTEGROUP(long rowid, String name, NoteType type, boolean summarize) {
            this.rowid = rowid;
            this.name = name;
            this.type = type;
            this.summarize = summarize;
        }
    }
    /**
     * Stored by name(), so renaming a constant makes existing rows fail in StringToNoteType.
     */
    public enum NoteType { TEXT, LONGTEXT, NUMBER, EVENT };
    public static class InfoNOTE {
        public final long rowid;
        public final String cardid;
        public final Calendar time;
        public final String group_name;
        public final NoteType group_type;
        public final String value;
        public InfoNOTE(long rowid, String cardid, Calendar time, String group_name, NoteType group_type, String value) {
            this.rowid = rowid;
            this.cardid = cardid;
            this.time = time;
            this.group_name = group_name;
            this.group_type = group_type;
            this.value = value;
        }
        /**
         * Only value is passed through TextUtils.htmlEncode, so characters such as < and & in it
         * become entities. time is written through ToolCalendar, and group_type by its enum name.
         */
        public String ToXml() {
            return "<note>" +
                   "<cardid>" + this.cardid +
                   "</cardid><time>" + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(this.time) +
                   "</time><group_name>" + this.group_name +
                   "</group_name><group_type>" + this.group_type +
                   "</group_type><value>" + TextUtils.htmlEncode(this.value) + "</value></note>";
        }
    }
    public static String NoteTypeToString(NoteType type) { return type.name(); }
    /**
     * Enum.valueOf throws IllegalArgumentException for a string that names no constant. A note or
     * notegroup row with such a type therefore makes the list readers throw.
     */
    public static NoteType StringToNoteType(String name) { return Enum.valueOf(NoteType.class, name); }

    public static class InfoHOLIDAY {
        public final long rowid;
        public final String cardid;
        /**
         * Holds a date at midnight UTC, because the holiday column keeps only yyyy-MM-dd.
         */
        public final Calendar time;
        public final HolidayType value;

        public InfoHOLIDAY(long rowid, String cardid, Calendar time, HolidayType value) {
            this.rowid = rowid;
            this.cardid = cardid;
            this.time = time;
            this.value = value;
        }

        /**
         * The time element uses the full date-and-time form even though only the date is stored.
         * value prints as its enum name.
         */
        public String ToXml() {
            return "<holiday>" +
                    "<cardid>" + this.cardid +
                    "</cardid><time>" + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(this.time) +
                    "</time><value>" + this.value + "</value></holiday>";
        }
    }
    public static class InfoACTIVITY {
        public final long rowid;
        public final String cardid;
        /**
         * Parsed from stored UTC datetime text, to the second.
         */
        public final Calendar time;
        public final ActivityType value;
        public InfoACTIVITY(long rowid, String cardid, Calendar time, ActivityType value) {
            this.rowid = rowid;
            this.cardid = cardid;
            this.time = time;
            this.value = value;
        }

        public String ToXml() {
            return "<activity>" +
                    "<cardid>" + this.cardid +
                    "</cardid><time>" + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(this.time) +
                    "</time><value>" + this.value + "</value></activity>";
        }
    }
    public enum HolidayType { HOLIDAY }
    /**
     * Stored by name(), so renaming a constant makes existing rows fail in StringToActivityType.
     */
    public enum ActivityType { DRIVE, WORK, AVAILABILITY, REST }

    public static String HolidayTypeToString(HolidayType type) { return type.name(); }
    public static HolidayType StringToHolidayType(String name) { return Enum.valueOf(HolidayType.class, name); }
    public static String ActivityTypeToString(ActivityType type) { return type.name(); }
    public static ActivityType StringToActivityType(String name) { return Enum.valueOf(ActivityType.class, name); }

    /**
     * A mutable holder that getLOG fills; its rowid is what delLOG deletes.
     */
    public static class InfoLOG {
        public long rowid;
        public String message;
    }

    /**
     * The process-wide instance, which stays null until createStaticInstance runs.
     */
    public static Database sqlite = null;

    //===============================================================

    public Database(Context context) { super(context, "data", null, DATABASE_VERSION); }
    /**
     * Creates the instance only once, so later calls ignore their context. It also sets UTC on
     * both shared formatters, which every clone inherits, so it must run before any date
     * conversion.
     */
    public static void createStaticInstance(Context context) {
        if (Database.sqlite == null) {
            Database.sqlite = new Database(context);
            // Prepare formatters.
            STATICsimpledatetimeformat.setTimeZone(ToolCalendar.getTimeZoneUtc());
            STATICsimpledateformat.setTimeZone(ToolCalendar.getTimeZoneUtc()); }
    }
    /**
     * Saves the message with a UTC created stamp, then writes an empty line and the message to
     * MyLog. Any exception is swallowed, so a logging failure never reaches the caller.
     */
    public synchronized void addLOG(String message) {
        try {
            ContentValues values = new ContentValues();
            values.put("message", message);
            values.put("created", CalendarToDateTimeString(ToolCalendar.getCalendarUtc()));
            SQLiteDatabase db = getWritableDatabase();
            db.insert("log", null, values);
            db.close();
            MyLog.Write("");
            MyLog.Write(message); }
        catch (Exception e) { } }
    /**
     * Stores cardid cut to 14 characters, which is the exact value the note readers compare
     * against. Returns the new rowid, or -1 when SQLiteDatabase.insert fails.
     */
    public synchronized long addNOTE(String cardid, Calendar time, String group_name, NoteType group_type, String value) {
        ContentValues values = new ContentValues();
        values.put("cardid", TruncCardId14(cardid));
        values.put("time", CalendarToDateTimeString(time));
        values.put("group_name", group_name);
        values.put("group_type", NoteTypeToString(group_type));
        values.put("value", value);
        SQLiteDatabase db = getWritableDatabase();
        long result = db.insert("note", null, values);
        db.close();
        return result;
    }

    /**
     * Stores only the UTC date of time, so the time of day is lost. Returns the rowid or -1.
     */
    public synchronized long addHOLIDAY(String cardid, Calendar time, HolidayType value) {
        ContentValues values = new ContentValues();
        values.put("cardid", TruncCardId14(cardid));
        values.put("time", CalendarToDateString(time));
        values.put("value", HolidayTypeToString(value));
        SQLiteDatabase db = getWritableDatabase();
        long result = db.insert("holiday", null, values);
        db.close();
        return result;
    }

    /**
     * Stores the UTC date and time to the second under the 14-character card prefix. Returns the
     * rowid or -1.
     */
    public synchronized long addACTIVITY(String cardid, Calendar time, ActivityType value) {
        ContentValues values = new ContentValues();
        values.put("cardid", TruncCardId14(cardid));
        values.put("time", CalendarToDateTimeString(time));
        values.put("value", ActivityTypeToString(value));
        SQLiteDatabase db = getWritableDatabase();
        long result = db.insert("activity", null, values);
        db.close();
        return result;
    }

    /**
     * Converts birthdate and expiration to yyyy-MM-dd and created to datetime text. All three
     * calendars must be non-null.
     */
    public synchronized long addDDD(String name, byte[] ddd, String cardid, String firstname, String surname, Calendar birthdate, Calendar expiration, int external, String timestamp, Calendar created) {
        String strExpiration = CalendarToDateString(expiration);
        return addDDD(name, ddd, cardid, firstname, surname, CalendarToDateString(birthdate), strExpiration, external, timestamp, CalendarToDateTimeString(created)); }
    /**
     * Uses ToolCalendar.getCalendarUtc() as the created time.
     */
    public synchronized long addDDD(String name, byte[] ddd, String cardid, String firstname, String surname, Calendar birthdate, Calendar expiration, int external, String timestamp) {
        return addDDD(name, ddd, cardid, firstname, surname, birthdate, expiration, external, timestamp, ToolCalendar.getCalendarUtc()); }
    /**
     * Unlike notes, the data row keeps the full cardid; the 14-character cut is applied only when
     * comparing. Returns the rowid or -1.
     */
    public synchronized long addDDD(String name, byte[] ddd, String cardid, String firstname, String surname, String birthdate, String expiration, int external, String timestamp, String created) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("ddd", ddd);
        values.put("cardid", cardid);
        values.put("firstname", firstname);
        values.put("surname", surname);
        values.put("expiration", expiration);
        values.put("timestamp", timestamp);
        values.put("birthdate", birthdate);
        values.put("external", external);
        values.put("created", created);
        SQLiteDatabase db = getWritableDatabase();
        long result = db.insert("data", null, values);
        db.close();
        return result;
    }
    /**
     * Skips the insert when a group with the same name and type already exists, so calling twice
     * adds one row. The same name with another type counts as a separate group.
     */
    public synchronized void addNOTEGROUP(String name, NoteType type, boolean summarize) {
        InfoNOTEGROUP item = getNOTEGROUP(name, type);
        if (item == null)
        { ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("type", NoteTypeToString(type));
            values.put("summarize", BooleanToInt(summarize));
            SQLiteDatabase db = getWritableDatabase();
            db.insert("notegroup", null, values);
            db.close(); } }

    /**
     * An empty cardid deletes every row. Otherwise only rows whose cardid equals the argument
     * exactly are deleted.
     */
    public synchronized void delAllDDD(String cardid) {
        SQLiteDatabase db = getWritableDatabase();
        if (cardid.equals("")) { db.delete("data", null, null); }
        else { db.delete("data", "cardid=?", new String[]{ cardid }); }
        db.close();
    }
    /**
     * Pass the id as it is stored. For notes, holidays and activities that is the 14-character
     * prefix written by the add methods.
     */
    public synchronized void delAllNOTE(String cardid) {
        SQLiteDatabase db = getWritableDatabase();
        if (cardid.equals("")) { db.delete("note", null, null); }
        else { db.delete("note", "cardid=?", new String[]{ cardid }); }
        db.close();
    }
    public synchronized void delAllHOLIDAY(String cardid) {
        SQLiteDatabase db = getWritableDatabase();
        if (cardid.equals("")) { db.delete("holiday", null, null); }
        else { db.delete("holiday", "cardid=?", new String[]{ cardid }); }
        db.close();
    }
    public synchronized void delAllACTIVITY(String cardid) {
        SQLiteDatabase db = getWritableDatabase();
        if (cardid.equals("")) { db.delete("activity", null, null); }
        else { db.delete("activity", "cardid=?", new String[]{ cardid }); }
        db.close();
    }
    /**
     * Deletes by SQLite rowid, as carried in InfoNOTE.rowid. An unknown rowid deletes nothing.
     */
    public synchronized void delNOTE(long rowid) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("note", "rowid=?", new String[] { String.valueOf(rowid) });
        db.close();
    }
    public synchronized void delHOLIDAY(long rowid) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("holiday", "rowid=?", new String[] { String.valueOf(rowid) });
        db.close();
    }
    public synchronized void delACTIVITY(long rowid) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("activity", "rowid=?", new String[] { String.valueOf(rowid) });
        db.close();
    }
    /**
     * Exceptions are swallowed, matching addLOG and getLOG.
     */
    public synchronized void delLOG(InfoLOG param) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("log", "rowid=?", new String[] { String.valueOf(param.rowid) });
            db.close();
        } catch (Exception e) { } }

    /**
     * Renames the notes before the group row. Both updates are keyed by the old name and type from
     * infoNOTEGROUP, so the object must hold the currently stored values. The type never changes
     * here, and null does nothing.
     */
    public synchronized void modifyNOTEGROUP(InfoNOTEGROUP infoNOTEGROUP, String name, boolean summarize) {
        if (infoNOTEGROUP != null) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues valuesNoGr = new ContentValues();
            valuesNoGr.put("group_name", name);
            db.update("note", valuesNoGr, "group_name=? and group_type=?", new String[]{ infoNOTEGROUP.name, NoteTypeToString(infoNOTEGROUP.type) });
            ContentValues valuesNoGrGr = new ContentValues();
            valuesNoGrGr.put("name", name);
            valuesNoGrGr.put("summarize", BooleanToInt(summarize));
            db.update("notegroup", valuesNoGrGr, "name=? and type=?", new String[]{ infoNOTEGROUP.name, NoteTypeToString(infoNOTEGROUP.type) });
            db.close(); }
    }
    /**
     * Reads every note (an empty card id means no driver filter), deletes each one whose group
     * name and type match, then removes the group row by rowid. The lock is reentrant, so the
     * nested synchronized calls do not block.
     */
    public synchronized void delNOTEGROUP(InfoNOTEGROUP infoNOTEGROUP) {
        if (infoNOTEGROUP != null) {
            ArrayList<InfoNOTE> blob = getListInfoNOTE("");
            for (InfoNOTE info : blob) {
                if (info.group_name.equals(infoNOTEGROUP.name) && info.group_type.equals(infoNOTEGROUP.type)) { delNOTE(info.rowid); } }
            SQLiteDatabase db = getWritableDatabase();
            db.delete("notegroup", "rowid=?", new String[] { String.valueOf(infoNOTEGROUP.rowid) });
            db.close();
        }
    }
    /**
     * Because created is sortable UTC text, the comparison created<? removes rows older than three
     * months before the getCalendarUtc calendar. Rows with a NULL created are not matched by <, so
     * they stay.
     */
    public synchronized void delOldLOG() {
        try {
            // Delete entries older than 3 months.
            Calendar calLong = ToolCalendar.getCalendarUtc();
            calLong.add(Calendar.MONTH, -3);
            SQLiteDatabase dbLong = getWritableDatabase();
            dbLong.delete("log", "created<?", new String[] { CalendarToDateTimeString(calLong) });
            dbLong.close();
        } catch (Exception e) { } }
    public synchronized void delDDD(long rowid) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("data", "rowid=?", new String[] { String.valueOf(rowid) });
        db.close();
    }
    /**
     * Compares ddd's created time with every row getListInfoDDD gives for the same driver. Any
     * strictly later row makes the result false, so a tie keeps it true. Example: with rows at
     * 10:00 and 11:00 on one day, the 10:00 row gives false and the 11:00 row gives true.
     */
    public synchronized boolean isLatest(InfoDDD ddd) {
        boolean bRet = true;
        Calendar calDdd1 = getUtcCalendarCreated(ddd);
        ArrayList<InfoDDD> blob = getListInfoDDD(ddd.cardid, false);
        for (InfoDDD item : blob) { Calendar calDdd2 = getUtcCalendarCreated(item); if (calDdd2.compareTo(calDdd1) > 0) { bRet = false; break; } }
        return bRet;
    }

    /**
     * Returns rows newest first. With an empty pCardid every row is returned. Otherwise the newest
     * row whose cardid equals pCardid supplies the names and birthdate, and each row is kept if it
     * is the same driver by 14-character prefix or by those names and birthdate. If no row has
     * that exact cardid, the names and birthdate stay empty strings.
     */
    public synchronized ArrayList<InfoDDD> getListInfoDDD(String pCardid, boolean isIncludeBlob) {
        ArrayList<InfoDDD> result = new ArrayList<>();
        String pFirstname = "";
        String pSurname = "";
        String pBirthdate = "";
        // Preset (to display correctly all DDD that belongs to the latest driver).
        SQLiteDatabase dbLatest = getReadableDatabase();
        if (pCardid.equals("")) {  }
        else {
            // created DESC with limit 1 picks the newest row, so later reads of a card decide
            // which names and birthdate are matched.
            Cursor cursorLatest = dbLatest.query("data", new String[]{ "firstname", "surname", "birthdate" }, "cardid=?", new String[]{ pCardid }, null, null, "created DESC", "1");
            if (cursorLatest != null) {
                if (cursorLatest.moveToFirst()) {
                    pFirstname = getQueryString(cursorLatest, "firstname");
                    pSurname = getQueryString(cursorLatest, "surname");
                    pBirthdate = getQueryString(cursorLatest, "birthdate"); }
                cursorLatest.close(); } }
        Cursor cursor;
        // Without the blob, ddd is left out of the projection, so getQueryBlob must not be called.
        // length(ddd) still gives the size, computed by SQLite without loading the bytes.
        if (isIncludeBlob) {
            cursor = dbLatest.query("data", new String[]{ "rowid", "name", "length(ddd)", "ddd", "cardid", "firstname", "surname", "birthdate", "timestamp", "expiration", "external", "created" }, null, null, null, null, "created DESC"); }
        else {
            cursor = dbLatest.query("data", new String[]{ "rowid", "name", "length(ddd)", /*no blob*/ "cardid", "firstname", "surname", "birthdate", "timestamp", "expiration", "external", "created" }, null, null, null, null, "created DESC"); }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long rowid = getQueryLong(cursor, "rowid");
                    String name = getQueryString(cursor, "name");
                    int length = getQueryInt(cursor, "length(ddd)");
                    byte[] ddd = isIncludeBlob ? getQueryBlob(cursor, "ddd") : null;
                    String cardid = getQueryString(cursor, "cardid");
                    String firstname = getQueryString(cursor, "firstname");
                    String surname = getQueryString(cursor, "surname");
                    String birthdate = getQueryString(cursor, "birthdate");
                    String timestamp = getQueryString(cursor, "timestamp");
                    String expiration = getQueryString(cursor, "expiration");
                    int external = getQueryInt(cursor, "external");
                    String created = getQueryString(cursor, "created");
                    CARD.CardGen gen = CARD.CardGen.G1;
                    CARD.CardVer ver = CARD.CardVer.V1;
                    // Example: length 20000 stays G1 with V1, 30000 gives G2 with V1, and 70000
                    // gives G2 with V2. V2 never pairs with G1, since 68000 is above 28000.
                    if (length > 28000) { gen = CARD.CardGen.G2; }
                    if (length > 68000) { ver = CARD.CardVer.V2; }
                    InfoDDD info = new InfoDDD(rowid, name, gen, ver, ddd, cardid, firstname, surname, birthdate, timestamp, expiration, external, created);
                    if (pCardid.equals("")) { result.add(info); }
                    else {
                        if (info.SameDriver(pCardid, pFirstname, pSurname, pBirthdate)) { result.add(info); } }
                } while (cursor.moveToNext()); }
            cursor.close(); }
        dbLatest.close();
        return result;
    }
    public synchronized ArrayList<InfoDDD> getListInfoDDD(boolean isIncludeBlob) { return getListInfoDDD("", isIncludeBlob); }

    /**
     * Fills param from the log row with the lowest rowid and returns true. On an empty table or
     * any exception it returns false and leaves param unchanged. Calling delLOG(param) afterwards
     * removes the entry just read.
     */
    public synchronized boolean getLOG(InfoLOG param) {
        boolean bRet = false;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("log", new String[] { "rowid", "message" }, null, null, null, null, "rowid", "1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    param.rowid = getQueryLong(cursor, "rowid");
                    param.message = getQueryString(cursor, "message");
                    bRet = true; }
                cursor.close(); }
            db.close(); }
        catch (Exception e) { }
        return bRet;
    }
    /**
     * Walks the rows newest first and keeps one driver per 14-character prefix, storing the
     * truncated id. Each entry's names and created therefore come from its prefix's newest row.
     * Two cards of one person with different prefixes appear twice.
     */
    public synchronized ArrayList<InfoDriver> getListInfoDriverAccurate14() {
        ArrayList<InfoDriver> result = new ArrayList<>();
        ArrayList<InfoDDD> blob = getListInfoDDD(false);
        for (InfoDDD item : blob) {
            InfoDriver drv = new InfoDriver(TruncCardId14(item.cardid), item.firstname, item.surname, item.birthdate, item.created);
            boolean bFound = false;
            for (InfoDriver item2 : result) { bFound |= StaticSameCardId14(item2.cardid, item.cardid); }
            if (!bFound) { result.add(drv); } }
        return result;
    }
    /**
     * Keeps the full card id and merges rows by SameDriver, so cards sharing a prefix or sharing
     * names and birthdate collapse into one entry. That entry is built from the first row seen,
     * which is the newest.
     */
    public synchronized ArrayList<InfoDriver> getListInfoDriver() {
        ArrayList<InfoDriver> result = new ArrayList<>();
        ArrayList<InfoDDD> blob = getListInfoDDD(false);
        for (InfoDDD item : blob) {
            InfoDriver drv = new InfoDriver(item.cardid, item.firstname, item.surname, item.birthdate, item.created);
            boolean bFound = false;
            for (InfoDriver item2 : result) { bFound |= item2.SameDriver(drv); }
            if (!bFound) { result.add(drv); } }
        return result;
    }
    /**
     * Finds the newest row whose cardid equals pCardid and returns the distinct full card ids of
     * every row that counts as the same driver. An empty pCardid returns all distinct ids, and an
     * id with no exact row returns an empty list.
     */
    public synchronized ArrayList<String> getListInfoDriverSame(String pCardid) {
        ArrayList<InfoDDD> arrayProtectDriver = getListInfoDDD(false);
        InfoDriver driver = null;
        for (InfoDDD ddd : arrayProtectDriver) { if (ddd.cardid.equals(pCardid)) {
            driver = new InfoDriver(ddd.cardid, ddd.firstname, ddd.surname, ddd.birthdate, ddd.created);
            break;}}
        ArrayList<String> arrayCardIdString = new ArrayList<>();
        if (pCardid.equals("") || driver != null)
        { for (InfoDDD ddd : arrayProtectDriver) {
            if (pCardid.equals("") || driver.SameDriver(ddd.cardid, ddd.firstname, ddd.surname, ddd.birthdate))
            { boolean bFound = false;
                for (String item2 : arrayCardIdString) { bFound |= ddd.cardid.equals(item2); }
                if (!bFound) { arrayCardIdString.add(ddd.cardid); }}}}
        return arrayCardIdString;
    }

    /**
     * Ordered by name. getNOTEGROUP depends on this full list.
     */
    public synchronized ArrayList<InfoNOTEGROUP> getListInfoNOTEGROUP() {
        ArrayList<InfoNOTEGROUP> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("notegroup", new String[]{ "rowid", "name", "type", "summarize" }, null, null, null, null, "name");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do { long rowid = getQueryLong(cursor, "rowid");
                    String name = getQueryString(cursor, "name");
                    NoteType type = StringToNoteType(getQueryString(cursor, "type"));
                    boolean summarize = IntToBoolean(getQueryInt(cursor, "summarize"));
                    InfoNOTEGROUP info = new InfoNOTEGROUP(rowid, name, type, summarize);
                    result.add(info);
                } while (cursor.moveToNext()); }
            cursor.close(); }
        db.close();
        return result;
    }
    /**
     * A linear search over all groups. Returns null when no group has both the name and the type.
     */
    public synchronized InfoNOTEGROUP getNOTEGROUP(String name, NoteType type) {
        InfoNOTEGROUP result = null;
        ArrayList<InfoNOTEGROUP> blob = getListInfoNOTEGROUP();
        for (InfoNOTEGROUP info : blob) {
            if (info.name.equals(name) && info.type.equals(type)) { result = info;
                break; } }
        return result;
    }

    /**
     * Loads the blob and derives gen and ver from the array length, using the same thresholds as
     * getListInfoDDD. Returns null when no row has that rowid.
     */
    public synchronized InfoDDD getInfoDDD(long rowid) {
        InfoDDD result = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("data", new String[]{ "name", "ddd", "cardid", "firstname", "surname", "birthdate", "timestamp", "expiration", "external", "created" }, "rowid=?", new String[]{ String.valueOf(rowid) }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String name = getQueryString(cursor, "name");
                byte[] ddd = getQueryBlob(cursor, "ddd");
                String cardid = getQueryString(cursor, "cardid");
                String firstname = getQueryString(cursor, "firstname");
                String surname = getQueryString(cursor, "surname");
                String birthdate = getQueryString(cursor, "birthdate");
                String timestamp = getQueryString(cursor, "timestamp");
                String expiration = getQueryString(cursor, "expiration");
                int external = getQueryInt(cursor, "external");
                String created = getQueryString(cursor, "created");
                CARD.CardGen gen = CARD.CardGen.G1;
                CARD.CardVer ver = CARD.CardVer.V1;
                if (ddd.length > 28000) { gen = CARD.CardGen.G2; }
                if (ddd.length > 68000) { ver = CARD.CardVer.V2; }
                result = new InfoDDD(rowid, name, gen, ver, ddd, cardid, firstname, surname, birthdate, timestamp, expiration, external, created); }
            cursor.close(); }
        db.close();
        return result;
    }

    /**
     * pDriver is the driver whose prefix matches pCardid. For each note, the driver whose stored
     * 14-character id equals the note's cardid is looked up, and the note is kept when both
     * drivers exist and SameDriver holds. An empty pCardid keeps every note. Notes whose card has
     * no data row are kept only in that case.
     */
    public synchronized ArrayList<InfoNOTE> getListInfoNOTE(String pCardid) {
        ArrayList<InfoNOTE> result = new ArrayList<>();
        { ArrayList<InfoDriver> arrayProtectDriver = getListInfoDriverAccurate14();
            InfoDriver pDriver = null;
            for (InfoDriver driver : arrayProtectDriver) { if (StaticSameCardId14(driver.cardid, pCardid)) {
                pDriver = driver;
                break;}}
            SQLiteDatabase db = getReadableDatabase();
            // Ordering by the time text is chronological, because the stored form is fixed-width
            // UTC yyyy-MM-dd HH:mm:ss.
            Cursor cursor = db.query("note", new String[]{ "rowid", "cardid", "time", "group_name", "group_type", "value" }, null, null, null, null, "time");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long rowid = getQueryLong(cursor, "rowid");
                        String cardid = getQueryString(cursor, "cardid");
                        Calendar time = DateTimeStringToCalendar(getQueryString(cursor, "time"));
                        String group_name = getQueryString(cursor, "group_name");
                        NoteType group_type = StringToNoteType(getQueryString(cursor, "group_type"));
                        String value = getQueryString(cursor, "value");
                        InfoNOTE result_item = new InfoNOTE(rowid, cardid, time, group_name, group_type, value);
                        // The loop has no break, but at most one entry can match: the list holds
                        // distinct prefixes and the note's cardid is compared exactly.
                        InfoDriver pDriver2 = null; for (InfoDriver driver: arrayProtectDriver) { if (driver.cardid.equals(cardid)) { pDriver2 = driver; } }
                        if (pCardid.equals("") ||
                            (pDriver != null && pDriver2 != null && pDriver.SameDriver(pDriver2))) { result.add(result_item); }
                    } while (cursor.moveToNext()); }
                cursor.close(); }
            db.close(); }
        return result;
    }
    /**
     * Works like getListInfoNOTE, but on holiday rows, whose time holds only a date.
     */
    public synchronized ArrayList<InfoHOLIDAY> getListInfoHOLIDAY(String pCardid) {
        ArrayList<InfoHOLIDAY> result = new ArrayList<>();
        { ArrayList<InfoDriver> arrayProtectDriver = getListInfoDriverAccurate14();
            InfoDriver pDriver = null;
            for (InfoDriver driver : arrayProtectDriver) { if (StaticSameCardId14(driver.cardid, pCardid)) {
                pDriver = driver;
                break;}}
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("holiday", new String[]{ "rowid", "cardid", "time", "value" }, null, null, null, null, "time");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do { long rowid = getQueryLong(cursor, "rowid");
                        String cardid = getQueryString(cursor, "cardid");
                        Calendar time = DateStringToCalendar(getQueryString(cursor, "time"));
                        HolidayType value = StringToHolidayType(getQueryString(cursor, "value"));
                        InfoDriver pDriver2 = null; for (InfoDriver driver: arrayProtectDriver) { if (driver.cardid.equals(cardid)) { pDriver2 = driver; } }
                        if (pCardid.equals("") ||
                            (pDriver != null && pDriver2 != null && pDriver.SameDriver(pDriver2))) { result.add(new InfoHOLIDAY(rowid, cardid, time, value)); }
                    } while (cursor.moveToNext()); }
                cursor.close(); }
            db.close(); }
        return result;
    }
    /**
     * Works like getListInfoNOTE, but on activity rows with datetime times.
     */
    public synchronized ArrayList<InfoACTIVITY> getListInfoACTIVITY(String pCardid) {
        ArrayList<InfoACTIVITY> result = new ArrayList<>();
        { ArrayList<InfoDriver> arrayProtectDriver = getListInfoDriverAccurate14();
            InfoDriver pDriver = null;
            for (InfoDriver driver : arrayProtectDriver) { if (StaticSameCardId14(driver.cardid, pCardid)) {
                pDriver = driver;
                break;}}
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("activity", new String[]{ "rowid", "cardid", "time", "value" }, null, null, null, null, "time");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do { long rowid = getQueryLong(cursor, "rowid");
                        String cardid = getQueryString(cursor, "cardid");
                        Calendar time = DateTimeStringToCalendar(getQueryString(cursor, "time"));
                        ActivityType value = StringToActivityType(getQueryString(cursor, "value"));
                        InfoDriver pDriver2 = null; for (InfoDriver driver: arrayProtectDriver) { if (driver.cardid.equals(cardid)) { pDriver2 = driver; } }
                        if (pCardid.equals("") ||
                             (pDriver != null && pDriver2 != null && pDriver.SameDriver(pDriver2))) { result.add(new InfoACTIVITY(rowid, cardid, time, value)); }
                    } while (cursor.moveToNext()); }
                cursor.close(); }
            db.close(); }
        return result;
    }

    /**
     * Throws IndexOutOfBoundsException when the column is not in the cursor's projection, instead
     * of passing getColumnIndex's -1 to the cursor. The three getters below do the same check.
     */
    public final byte[] getQueryBlob(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index < 0) { throw new IndexOutOfBoundsException(); }  // Field not in database.
        return cursor.getBlob(index);
    }
    public final int getQueryInt(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index < 0) { throw new IndexOutOfBoundsException(); }  // Field not in database.
        return cursor.getInt(index);
    }
    public final String getQueryString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index < 0) { throw new IndexOutOfBoundsException(); }  // Field not in database.
        return cursor.getString(index);
    }
    public final long getQueryLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index < 0) { throw new IndexOutOfBoundsException(); }  // Field not in database.
        return cursor.getLong(index);
    }

    /**
     * Example: a 16-character id becomes its first 14 characters. A shorter id makes substring
     * throw, and the catch returns it unchanged, so a 10-character id stays 10 characters.
     */
    public static String TruncCardId14(String cardid) {
        final int INDEXLENGTH = 14;
        try { cardid = cardid.substring(0, INDEXLENGTH); } catch (IndexOutOfBoundsException e) { }
        return cardid; }
    /**
     * Both ids are cut before comparing, so ids differing only after the 14th character count as
     * the same card.
     */
    public static Boolean StaticSameCardId14(String cardId1, String cardId2) { return (TruncCardId14(cardId1).equals(TruncCardId14(cardId2))); }
    /**
     * Each part is trimmed, stripped of spaces and lowercased. Example: (" A B ", "c", "x") and
     * ("C", "ab", "x") reduce to ab, c against c, ab. These match crosswise and the birthdates are
     * equal, so the result is true. A null argument throws on trim.
     */
    public static Boolean StaticEqualBirthData(String firstname1, String surname1, String birthdate1, String firstname2, String surname2, String birthdate2) {
        String name11 = firstname1.trim().replace(" ", "").toLowerCase();
        String name12 = surname1.trim().replace(" ", "").toLowerCase();
        String birthdate1Cleaned = birthdate1.trim().replace(" ", "").toLowerCase();
        String name21 = firstname2.trim().replace(" ", "").toLowerCase();
        String name22 = surname2.trim().replace(" ", "").toLowerCase();
        String birthdate2Cleaned = birthdate2.trim().replace(" ", "").toLowerCase();
        // Names may match in either order; the birthdate must match.
        return (((name11.equals(name21) && name12.equals(name22)) || (name11.equals(name22) && name12.equals(name21))) && birthdate1Cleaned.equals(birthdate2Cleaned));
    }
    /**
     * Either test alone is enough, so a new card with the same names and birthdate joins the
     * earlier driver.
     */
    public static Boolean StaticSameDriver(String cardId1, String firstname1, String surname1, String birthdate1, String cardId2, String firstname2, String surname2, String birthdate2) {
        return (StaticSameCardId14(cardId1, cardId2) || StaticEqualBirthData(firstname1, surname1, birthdate1, firstname2, surname2, birthdate2));
    }
    /**
     * Passes a null calendar, so an unparsable expiration returns null instead of a calendar.
     */
    public static Calendar getUtcCalendarExpiration(InfoDDD ddd) { return DateStringToCalendar(ddd.expiration, null); }
    public static Calendar getUtcCalendarBirthdate(InfoDDD ddd) { return DateStringToCalendar(ddd.birthdate, null); }
    public static Calendar getUtcCalendarCreated(InfoDDD ddd) { return DateTimeStringToCalendar(ddd.created); }

    /**
     * withTime picks ConvertToLocalLongDateShortTime, otherwise ConvertToLocalMediumDateShortTime.
     * If either throws, the raw timestamp column text is returned instead.
     */
    public static String getPhoneLocalStringCreated(InfoDDD ddd, boolean withTime) {
        String sStringLocal;
        try {
            Calendar dtLocal = getUtcCalendarCreated(ddd);
            if (withTime) {
                sStringLocal = ToolCalendar.ConvertToLocalLongDateShortTime(dtLocal); }
            else {
                sStringLocal = ToolCalendar.ConvertToLocalMediumDateShortTime(dtLocal); } }
        catch (Exception e) {
            sStringLocal = ddd.timestamp; }
        return sStringLocal; }
}
