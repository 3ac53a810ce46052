/*
 * Downloads the files of a chip card through a reader slot into one byte buffer, and holds lookup
 * tables for country codes, region codes and text decoding of the card data. Each card operation
 * builds an ICC command, wraps it in a CCID message from the slot's CCID object, sends it over the
 * shared COMM link and decodes the reply with CCID and ICC helpers. Each of these returns false on
 * a transport or status failure. ReadCard joins them: it uses listCardFileInfo as a work list that
 * grows while it is walked, sizes later files from counters read in earlier ones, and appends each
 * file plus a card-computed signature to the output buffer.
 */
package eu.selvebex.drivercardreader_common;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Instances belong to one reader slot and keep the per-download file list; the lookup tables and
 * string decoders are static and need no instance.
 */
public class CARD {
    // Codepages supported for Latin Text
    public static final String[] CODEPAGES = {
            "",             //  0
            "ISO-8859-1",   //  1  Latin 1 Western European Languages
            "ISO-8859-2",   //  2  Latin 2 Central European Languages
            "ISO-8859-3",   //  3  Latin 3 South European Languages
            "",             //  4
            "ISO-8859-5",   //  5  Cyrillic
            "",             //  6
            "ISO-8859-7",   //  7  Greek
            "",             //  8
            "ISO-8859-9",   //  9  Turkish
            "",             // 10
            "",             // 11
            "",             // 12
            "ISO-8859-13",  // 13
            "",             // 14
            "ISO-8859-15",  // 15  Latin 9
            "ISO-8859-16",  // 16  Latin 10
            "",             // 17
            "",             // 18
            "",             // 19
            "",     // 20 0x14
            "",     // 21
            "",     // 22
            "",     // 23
            "",     // 24
            "",     // 25
            "",     // 26
            "",     // 27
            "",     // 28
            "",     // 29
            "",     // 30
            "",     // 31
            "",     // 32 0x20
            "",     // 33
            "",     // 34
            "",     // 35
            "",     // 36
            "",     // 37
            "",     // 38
            "",     // 39
            "",     // 40
            "",     // 41
            "",     // 42
            "",     // 43
            "",     // 44
            "",     // 45
            "",     // 46
            "",     // 47
            "",     // 48 0x30
            "",     // 49
            "",     // 50
            "",     // 51
            "",     // 52
            "",     // 53
            "",     // 54
            "",     // 55
            "",     // 56
            "",     // 57
            "",     // 58
            "",     // 59
            "",     // 60
            "",     // 61
            "",     // 62
            "",     // 63
            "",     // 64 0x40
            "",     // 65
            "",     // 66
            "",     // 67
            "",     // 68
            "",     // 69
            "",     // 70
            "",     // 71
            "",     // 72
            "",     // 73
            "",     // 74
            "",     // 75
            "",     // 76
            "",     // 77
            "",     // 78
            "",     // 79
            "KOI8-R",// 80 0x50
            "",     // 81
            "",     // 82
            "",     // 83
            "",     // 84
            "KOI8-U"// 85 0x55
    };
    /**
     * Chooses whether RegionInfo returns the short region code or the display name.
     */
    public enum RegionInfoType { code, name }
    /**
     * Chooses whether CountryInfo returns the alphabetic code or the localisation key of the name.
     */
    public enum CountryInfoType { alphacode, name }
    /**
     * Maps a region byte to text through one switch, so code and name for the same byte always
     * stay paired; for example byte 5 gives "CAT" or "Cataluña".
     */
    public static String RegionInfo(byte km, RegionInfoType typeInfo) {
        // Regions code of each Country
        // Spain
        switch (km) {
             // Each case tests typeInfo once: the code enum value gives the short code, the name
             // value gives the full name.
             case 1: return typeInfo.equals(RegionInfoType.code)?"AN":"Andalucìa";
             case 2: return typeInfo.equals(RegionInfoType.code)?"AR":"Aragòn";
             case 3: return typeInfo.equals(RegionInfoType.code)?"AST":"Asturias";
             case 4: return typeInfo.equals(RegionInfoType.code)?"C":"Cantabria";
             case 5: return typeInfo.equals(RegionInfoType.code)?"CAT":"Cataluña";
             case 6: return typeInfo.equals(RegionInfoType.code)?"CL":"C. Leòn";
             case 7: return typeInfo.equals(RegionInfoType.code)?"CM":"C. La Mancha";
             case 8: return typeInfo.equals(RegionInfoType.code)?"CV":"Valencia";
             case 9: return typeInfo.equals(RegionInfoType.code)?"EXT":"Extremadura";
             case 10: return typeInfo.equals(RegionInfoType.code)?"G":"Galicia";
             case 11: return typeInfo.equals(RegionInfoType.code)?"IB":"Baleares";
             case 12: return typeInfo.equals(RegionInfoType.code)?"IC":"Canarias";
             case 13: return typeInfo.equals(RegionInfoType.code)?"LR":"La Rioja";
             case 14: return typeInfo.equals(RegionInfoType.code)?"M":"Madrid";
             case 15: return typeInfo.equals(RegionInfoType.code)?"MU":"Murcia";
             case 16: return typeInfo.equals(RegionInfoType.code)?"NA":"Navarra";
             case 17: return typeInfo.equals(RegionInfoType.code)?"PV":"Paìs Vasco";
             case 18: return typeInfo.equals(RegionInfoType.code)?"CE":"Ceuta";
             case 19: return typeInfo.equals(RegionInfoType.code)?"ME":"Melilla";
             // Zero, negative bytes and any value above 19 give an empty string for both info
             // types, so callers should treat "" as unknown.
             default: return "";
        }
    }
    /**
     * Shortcut for RegionInfo with the code variant.
     */
    public static String RegionCode(byte km) {
        return RegionInfo(km, RegionInfoType.code);
    }
    /**
     * Shortcut for RegionInfo with the name variant.
     */
    public static String RegionName(byte km) {
        return RegionInfo(km, RegionInfoType.name);
    }
    /**
     * Maps a country byte to either its alphabetic code or a "#SYS#COUNTRY_" key; the key is
     * returned as is, so whatever shows it must resolve the prefix itself.
     */
    public static String CountryInfo(byte codigoPais, CountryInfoType typeInfo){
        // Country codes from 1 to 55 are given in the list below.
        // Negative values are transnational codes.
        switch (codigoPais) {
            case 1: return typeInfo.equals(CountryInfoType.alphacode)?"A":"#SYS#COUNTRY_Austria";
            case 2: return typeInfo.equals(CountryInfoType.alphacode)?"AL":"#SYS#COUNTRY_Albania";
            case 3: return typeInfo.equals(CountryInfoType.alphacode)?"AND":"#SYS#COUNTRY_Andorra";
            case 4: return typeInfo.equals(CountryInfoType.alphacode)?"ARM":"#SYS#COUNTRY_Armenia";
            case 5: return typeInfo.equals(CountryInfoType.alphacode)?"AZ":"#SYS#COUNTRY_Azerbaijan";
            case 6: return typeInfo.equals(CountryInfoType.alphacode)?"B":"#SYS#COUNTRY_Belgium";
            case 7: return typeInfo.equals(CountryInfoType.alphacode)?"BG":"#SYS#COUNTRY_Bulgaria";
            case 8: return typeInfo.equals(CountryInfoType.alphacode)?"BIH":"#SYS#COUNTRY_Bosnia";
            case 9: return typeInfo.equals(CountryInfoType.alphacode)?"BY":"#SYS#COUNTRY_Belarus";
            case 10: return typeInfo.equals(CountryInfoType.alphacode)?"CH":"#SYS#COUNTRY_Switzerland";
            case 11: return typeInfo.equals(CountryInfoType.alphacode)?"CY":"#SYS#COUNTRY_Cyprus";
            case 12: return typeInfo.equals(CountryInfoType.alphacode)?"CZ":"#SYS#COUNTRY_CzechRep";
            case 13: return typeInfo.equals(CountryInfoType.alphacode)?"D":"#SYS#COUNTRY_Germany";
            case 14: return typeInfo.equals(CountryInfoType.alphacode)?"DK":"#SYS#COUNTRY_Denmark";
            case 15: return typeInfo.equals(CountryInfoType.alphacode)?"E":"#SYS#COUNTRY_Spain";
            case 16: return typeInfo.equals(CountryInfoType.alphacode)?"EST":"#SYS#COUNTRY_Estonia";
            case 17: return typeInfo.equals(CountryInfoType.alphacode)?"F":"#SYS#COUNTRY_France";
            case 18: return typeInfo.equals(CountryInfoType.alphacode)?"FIN":"#SYS#COUNTRY_Finland";
            case 19: return typeInfo.equals(CountryInfoType.alphacode)?"FL":"#SYS#COUNTRY_Liechtenstein";
            case 20: return typeInfo.equals(CountryInfoType.alphacode)?"FR":"#SYS#COUNTRY_FaroeIslands";
            case 21: return typeInfo.equals(CountryInfoType.alphacode)?"UK":"#SYS#COUNTRY_UnitedKingdom";
            case 22: return typeInfo.equals(CountryInfoType.alphacode)?"GE":"#SYS#COUNTRY_Georgia";
            case 23: return typeInfo.equals(CountryInfoType.alphacode)?"GR":"#SYS#COUNTRY_Greece";
            case 24: return typeInfo.equals(CountryInfoType.alphacode)?"H":"#SYS#COUNTRY_Hungary";
            case 25: return typeInfo.equals(CountryInfoType.alphacode)?"HR":"#SYS#COUNTRY_Croatia";
            case 26: return typeInfo.equals(CountryInfoType.alphacode)?"I":"#SYS#COUNTRY_Italy";
            case 27: return typeInfo.equals(CountryInfoType.alphacode)?"IRL":"#SYS#COUNTRY_Ireland";
            case 28: return typeInfo.equals(CountryInfoType.alphacode)?"IS":"#SYS#COUNTRY_Iceland";
            case 29: return typeInfo.equals(CountryInfoType.alphacode)?"KZ":"#SYS#COUNTRY_Kazakhstan";
            case 30: return typeInfo.equals(CountryInfoType.alphacode)?"L":"#SYS#COUNTRY_Luxembourg";
            case 31: return typeInfo.equals(CountryInfoType.alphacode)?"LT":"#SYS#COUNTRY_Lithuania";
            case 32: return typeInfo.equals(CountryInfoType.alphacode)?"LV":"#SYS#COUNTRY_Latvia";
            case 33: return typeInfo.equals(CountryInfoType.alphacode)?"M":"#SYS#COUNTRY_Malta";
            case 34: return typeInfo.equals(CountryInfoType.alphacode)?"MC":"#SYS#COUNTRY_Monaco";
            case 35: return typeInfo.equals(CountryInfoType.alphacode)?"MD":"#SYS#COUNTRY_Moldova";
            case 36: return typeInfo.equals(CountryInfoType.alphacode)?"MK":"#SYS#COUNTRY_Macedonia";
            case 37: return typeInfo.equals(CountryInfoType.alphacode)?"N":"#SYS#COUNTRY_Norway";
            case 38: return typeInfo.equals(CountryInfoType.alphacode)?"NL":"#SYS#COUNTRY_Netherlands";
            case 39: return typeInfo.equals(CountryInfoType.alphacode)?"P":"#SYS#COUNTRY_Portugal";
            case 40: return typeInfo.equals(CountryInfoType.alphacode)?"PL":"#SYS#COUNTRY_Poland";
            case 41: return typeInfo.equals(CountryInfoType.alphacode)?"RO":"#SYS#COUNTRY_Romania";
            case 42: return typeInfo.equals(CountryInfoType.alphacode)?"RSM":"#SYS#COUNTRY_SanMarino";
            case 43: return typeInfo.equals(CountryInfoType.alphacode)?"RUS":"#SYS#COUNTRY_Russia";
            case 44: return typeInfo.equals(CountryInfoType.alphacode)?"S":"#SYS#COUNTRY_Sweden";
            case 45: return typeInfo.equals(CountryInfoType.alphacode)?"SK":"#SYS#COUNTRY_Slovakia";
            case 46: return typeInfo.equals(CountryInfoType.alphacode)?"SLO":"#SYS#COUNTRY_Slovenia";
            case 47: return typeInfo.equals(CountryInfoType.alphacode)?"TM":"#SYS#COUNTRY_Turkmenistan";
            case 48: return typeInfo.equals(CountryInfoType.alphacode)?"TR":"#SYS#COUNTRY_Turkey";
            case 49: return typeInfo.equals(CountryInfoType.alphacode)?"UA":"#SYS#COUNTRY_Ukraine";
            case 50: return typeInfo.equals(CountryInfoType.alphacode)?"V":"#SYS#COUNTRY_VaticanCity";
            case 51: return typeInfo.equals(CountryInfoType.alphacode)?"YU":"#SYS#COUNTRY_Yugoslavia";
            case 52: return typeInfo.equals(CountryInfoType.alphacode)?"MNE":"#SYS#COUNTRY_Montenegro";
            case 53: return typeInfo.equals(CountryInfoType.alphacode)?"SRB":"#SYS#COUNTRY_Serbia";
            case 54: return typeInfo.equals(CountryInfoType.alphacode)?"UZ":"#SYS#COUNTRY_Uzbekistan";
            case 55: return typeInfo.equals(CountryInfoType.alphacode)?"TJ":"#SYS#COUNTRY_Tajikistan";
            // Negative bytes reach these cases because byte is signed in Java; a stored 0xFF
            // arrives here as -1.
            case -1: return typeInfo.equals(CountryInfoType.alphacode)?"WLD":"#SYS#COUNTRY_World";
            case -2: return typeInfo.equals(CountryInfoType.alphacode)?"EUR":"#SYS#COUNTRY_Europe";
            // Codes -2 and -3 share one name key but keep distinct alphabetic codes, so a lookup
            // by name alone cannot tell them apart.
            case -3: return typeInfo.equals(CountryInfoType.alphacode)?"EC":"#SYS#COUNTRY_Europe";
            // Zero, values from 56 to 127 and negatives below -3 give "" for both info types.
            default: return "";
        }
    }
    /**
     * Equals the case 26 entry of CountryInfo; it is static but not final, so any code can
     * reassign it.
     */
    public static byte CountryCodeItaly = 26;
    public static String CountryAlphaCode(byte code) {
        return CountryInfo(code, CountryInfoType.alphacode);
    }
    public static String CountryNameSys(byte code) {
        return CountryInfo(code, CountryInfoType.name);
    }
    /**
     * Builds a name-sorted map for picking a country: keys are "name| (code)", values are the
     * country bytes, and the TreeMap ordering is frozen into a LinkedHashMap so iteration keeps
     * it.
     */
    public static LinkedHashMap<String, Byte> getListCountryNameSys() {
        // Get all Name of country in Sort Map
        // Get Key=CountryName Value=CountryByte
        TreeMap<String, Byte> sorted = new TreeMap<>();
        // The "-" key stands for no country with byte 0; since '#' sorts before '-', this entry
        // ends up after all "#SYS#..." keys, last in the map.
        sorted.put("-", (byte) 0);
        // Only the positive range 1 to 55 is listed, so the negative transnational codes never
        // appear in the picker.
        for (byte c = 1; c <= 55; c++) {
            String c2 = CountryAlphaCode(c);
            final String c1 = CountryInfo(c, CountryInfoType.name);
            // Every code from 1 to 55 has a non-empty alphabetic code, so this check keeps all 55;
            // with "-" the map holds 56 entries.
            if (!c2.equals("")) {
                sorted.put(c1 + "| (" + c2 + ")", c);
            }
        }
        // Copying into a LinkedHashMap keeps the sorted order for callers that only expect
        // insertion order.
        return new LinkedHashMap<>(sorted);
    }
    /**
     * Card generation found by ReadCard; it turns G2 only when one of the extra root files can be
     * selected.
     */
    public enum CardGen {G1,G2}

    /**
     * Turns len packed-BCD bytes starting at offset into 2*len digit characters, high nibble
     * first; for example bytes 0x19 0x85 give "1985".
     */
    public static String BCDTOSTRING(final byte[] rawdata, final int offset, final int len) {
        final StringBuilder ret = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Shifting a negative byte sign-extends it, and the mask with 15 drops those bits:
            // 0x95 is -107, shifted gives -7, masked gives 9.
            ret.append((char) ((byte) ((byte) (rawdata[offset + i] >> 4 & (byte) 15) + (byte) ('0'))));
            // Each nibble is added to '0', so a nibble above 9 yields a character after '9' such
            // as ':' for 10, not a hex letter.
            ret.append((char) ((byte) ((byte) (rawdata[offset + i] & (byte) 15) + (byte) ('0'))));
        }
        return ret.toString();
    }

    /**
     * Decodes a text field whose first byte picks the charset from CODEPAGES and whose len text
     * bytes start at offset+1.
     */
    public static String TOSTRING(final byte[] rawdata, final int offset, final int len) {
        String ret;
        try {
            // The charset byte is used as an array index, so a negative byte or a value above 85
            // throws ArrayIndexOutOfBoundsException, which the catch below turns into a Latin 1
            // decode.
            ret = Convert.ToString(rawdata, offset + 1, len, CODEPAGES[rawdata[offset]]);
            // workaround
            if (ret.equals("")) {
                // An empty result, for example from an index whose CODEPAGES entry is empty, is
                // decoded again with index 1.
                ret = Convert.ToString(rawdata, offset + 1, len, CODEPAGES[1]);// ISO-8859-1
            }
        } catch (Exception ex) {
            // Any exception in the first decode also falls back to index 1, so the method returns
            // a string unless this second decode throws too.
            ret = Convert.ToString(rawdata, offset + 1, len, CODEPAGES[1]);// ISO-8859-1
        }
        return ret;
    }

    /**
     * Gives the name that ChangeDirectory sends for a path; ROOT maps to "", but ReadCard never
     * sends a change for ROOT.
     */
    public static String CardPathName(final CardPath cp) {
        switch (cp) {
            case ROOT:
                return "";
            case TACHO:
                return "TACHO";
            case SMRDT:
                return "SMRDT";
        }
        // Only reached if a new CardPath constant is added without a case here; a null argument
        // throws in the switch before this line.
        return "";
    }
    /**
     * Card version read from byte 2 of the SMRDT 0x0501 file; V2 unlocks six extra SMRDT files at
     * compatibility level G2v2 or above.
     */
    public enum CardVer {V1,V2}
    /**
     * One entry of the download work list: the directory it lives in, its file id, its size
     * bounds, the size to read and whether the card must sign it.
     */
    public static class CardFileInfo {
        public final CardPath cardpath;
        public final Integer ef;
        public final Integer minsize;
        public final Integer maxsize;
        /**
         * The only mutable field; ReadCard and SetSizeOfFile overwrite it with sizes derived from
         * counters on the card before the entry is read.
         */
        public Integer currsize;
        public final Boolean signature;
        public CardFileInfo(final CardPath cardpath, final Integer ef, final Integer minsize, final Integer maxsize, final Boolean signature) {
            this.cardpath = cardpath;
            this.ef = ef;
            this.minsize = minsize;
            this.maxsize = maxsize;
            // Starting from minsize means a file that is never resized is read with its minimum
            // length.
            this.currsize = minsize;
            this.signature = signature;
        }
    }
    /**
     * Raw list holding only CardFileInfo objects; ReadCard clears and refills it for each
     * download, and CalcSizeDdd and SetSizeOfFile read it, so its contents describe the last
     * download.
     */
    public final List listCardFileInfo = new ArrayList();
    public final COMM comm;
    public final CCID ccid;

    // CARD class public constructor
    public CARD(final COMM comm, final byte slot) {
        this.comm = comm;
        // Every command of this object is framed for this slot through this CCID instance.
        this.ccid = new CCID(slot);
    }

    /**
     * Asks the reader for the slot state and parses it into the four holders; when the transfer
     * fails it returns false and leaves the holders untouched.
     */
    public Boolean GetSlotStatus(final Holder iccstatus, final Holder commandstatus, final Holder error, final Holder clockstatus) {
        Log.i("CardReader", "GetSlotStatus");
        MyLog.Write("CardReader: GetSlotStatus");
        final Holder response = new Holder();
        // IO both sends the message and fills response; the reply is parsed only on transport
        // success.
        if (this.comm.IO(this.ccid.GetSlotStatus(), response)) {
            final byte[] rsp = response.GetByteArray();
            return CCID.SlotStatusInfo(rsp, rsp.length, iccstatus, commandstatus, error, clockstatus);
        } else {
            return false;
        }
    }

    /**
     * Powers the card up and returns its ATR, trying each voltage choice until one gives a
     * parseable data block.
     */
    public boolean PowerOn(final Holder iccstatus, final Holder commandstatus, final Holder error, final Holder atr) {
        Log.i("CardReader", "PowerOn");
        MyLog.Write("CardReader: PowerOn");
        // Holders are preset to RFU so callers see defined values even when every attempt fails.
        iccstatus.Put(CCID.ICCSSTATUS.RFU);
        commandstatus.Put(CCID.COMMANDSTATUS.RFU);
        error.Put(CCID.ERROR.RFU);
        // The order matters: AUTOMATIC is tried first, then V18, V30 and V50, and the first
        // success stops the loop.
        final CCID.VoltageSelection[] vsarray = new CCID.VoltageSelection[]{CCID.VoltageSelection.AUTOMATIC, CCID.VoltageSelection.V18, CCID.VoltageSelection.V30, CCID.VoltageSelection.V50};
        for (CCID.VoltageSelection vs : vsarray) {
            final Holder response = new Holder();
            // Each attempt overwrites the status holders, so after a failure they hold the result
            // of the last voltage tried.
            if (this.comm.IO(this.ccid.IccPowerOn(vs), response)) {
                final byte[] rsp = response.GetByteArray();
                final Holder datablock = new Holder();
                if (CCID.DataBlockInfo(rsp, rsp.length, iccstatus, commandstatus, error, datablock)) {
                    byte[] tmp = datablock.GetByteArray();
                    // strip leading zero bytes
                    while (tmp.length > 0 && tmp[0] == 0) {
                        // A block of only zero bytes shrinks to an empty ATR while the method
                        // still returns true; {0,0,0x3B,...} becomes {0x3B,...}.
                        tmp = Arrays.copyOfRange(tmp, 1, tmp.length);
                    }
                    // ConfigureToMaxSpeed and ConfigurePpsToMaxSpeed read atr[2], so the ATR
                    // stored here must have at least three bytes for them.
                    atr.Put(tmp);
                    return true;
                }
            }
        }
        // An empty ATR marks total failure so no stale value from an earlier call remains.
        atr.Put(new byte[0]);
        return false;
    }

    /**
     * Convenience form that discards the slot status details into throwaway holders.
     */
    public Boolean PowerOff() {
        return PowerOff(new Holder(), new Holder(), new Holder(), new Holder());
    }

    /**
     * Cuts card power; the reply is parsed as a slot status, like GetSlotStatus, and false comes
     * from either transport or parse failure.
     */
    public Boolean PowerOff(final Holder iccstatus, final Holder commandstatus, final Holder error, final Holder clockstatus) {
        Log.i("CardReader", "PowerOff");
        MyLog.Write("CardReader: PowerOff");
        // Presets happen before the transfer so a transport failure still leaves RFU in the status
        // holders.
        iccstatus.Put(CCID.ICCSSTATUS.RFU);
        commandstatus.Put(CCID.COMMANDSTATUS.RFU);
        error.Put(CCID.ERROR.RFU);
        final Holder response = new Holder();
        if (this.comm.IO(this.ccid.IccPowerOff(), response)) {
            final byte[] rsp = response.GetByteArray();
            return CCID.SlotStatusInfo(rsp, rsp.length, iccstatus, commandstatus, error, clockstatus);
        } else {
            return false;
        }
    }

    /**
     * Reads the current protocol and parameter bytes of the slot; on any failure protocol is RFU
     * and parameters an empty array, so callers can test either.
     */
    public boolean GetParameters(final Holder iccstatus, final Holder commandstatus, final Holder error, final Holder protocol, final Holder parameters) {
        Log.i("CardReader", "GetParameters");
        MyLog.Write("CardReader: GetParameters");
        iccstatus.Put(CCID.ICCSSTATUS.RFU);
        commandstatus.Put(CCID.COMMANDSTATUS.RFU);
        error.Put(CCID.ERROR.RFU);
        final Holder response = new Holder();
        if (this.comm.IO(this.ccid.GetParameters(), response)) {
            final byte[] rsp = response.GetByteArray();
            if (CCID.ParametersInfo(rsp, rsp.length, iccstatus, commandstatus, error, protocol, parameters)) {
                return true;
            } else {
                // Same reset as the transport failure branch below, so both failure paths look
                // alike to the caller.
                protocol.Put(CCID.PROTOCOL.RFU);
                parameters.Put(new byte[0]);
                return false;
            }
        } else {
            protocol.Put(CCID.PROTOCOL.RFU);
            parameters.Put(new byte[0]);
            return false;
        }
    }

    /**
     * Sets T0 parameters on the reader using byte 2 of the ATR as the first parameter byte; atr
     * must hold at least three bytes or an exception escapes.
     */
    public boolean ConfigureToMaxSpeed(final byte[] atr, final Holder iccstatus, final Holder commandstatus, final Holder error, final Holder protocol, final Holder parameters) {
        Log.i("CardReader", "ConfigureForMaxSpeed");
        MyLog.Write("CardReader: ConfigureForMaxSpeed");
        iccstatus.Put( CCID.ICCSSTATUS.RFU);
        commandstatus.Put( CCID.COMMANDSTATUS.RFU);
        error.Put( CCID.ERROR.RFU);
        // The ATR is taken with leading zero bytes stripped by PowerOn, so index 2 is counted from
        // the first non-zero byte.
        final byte FI_DI = atr[2];
        // Only the first byte differs from ConfigureToMinSpeed; the other four bytes are the same
        // in both.
        final byte[] PTS = new byte[] { FI_DI, (byte) 0, (byte) 0, (byte) 10, (byte) 0 };
        final Holder response = new Holder();
        if (this.comm.IO(this.ccid.SetParameters( CCID.PROTOCOL.T0, PTS), response)) {
            final byte[] rsp = response.GetByteArray();
            if (CCID.ParametersInfo(rsp, rsp.length, iccstatus, commandstatus, error, protocol, parameters)) {
                return true;
            }
        }
        // On failure protocol is reset to the integer 0 and parameters to an empty array.
        protocol.Put(0);
        parameters.Put(new byte[0]);
        return false;
    }

    /**
     * Same exchange as ConfigureToMaxSpeed but with the fixed first byte 17 (0x11) instead of the
     * ATR byte, so the ATR argument is not read.
     */
    public boolean ConfigureToMinSpeed(final byte[] atr, final Holder iccstatus, final Holder commandstatus, final Holder error, final Holder protocol, final Holder parameters) {
        Log.i("CardReader", "ConfigureForMinSpeed");
        MyLog.Write("CardReader: ConfigureForMinSpeed");
        iccstatus.Put( CCID.ICCSSTATUS.RFU);
        commandstatus.Put( CCID.COMMANDSTATUS.RFU);
        error.Put( CCID.ERROR.RFU);
        // The reply is checked through ParametersInfo exactly as in the max-speed variant.
        final byte[] PTS = new byte[] { (byte) 17, (byte) 0, (byte) 0, (byte) 10, (byte) 0 };
        final Holder response = new Holder();
        if (this.comm.IO(this.ccid.SetParameters( CCID.PROTOCOL.T0, PTS), response)) {
            final byte[] rsp = response.GetByteArray();
            if (CCID.ParametersInfo(rsp, rsp.length, iccstatus, commandstatus, error, protocol, parameters)) {
                return true;
            }
        }
        protocol.Put(0);
        parameters.Put(new byte[0]);
        return false;
    }

    /**
     * Sends a PPS exchange to the card itself inside an XferBlock, with ATR byte 2 as the speed
     * value.
     */
    public boolean ConfigurePpsToMaxSpeed(final byte[] atr, final Holder iccstatus, final Holder commandstatus, final Holder error, final Holder protocol, final Holder parameters) {
        Log.i("CardReader", "ConfigurePpsToMaxSpeed");
        MyLog.Write("CardReader: ConfigurePpsToMaxSpeed");
        final Holder response = new Holder();
        // The result depends only on the transport call; the reply content is not checked and the
        // holders are not filled.
        if (this.comm.IO(this.ccid.XferBlock(ICC.PPS(CCID.PROTOCOL.T0, atr[2])), response)) {
            response.GetByteArray();
            return true;
        } else {
            return false;
        }
    }

    /**
     * PPS exchange with the fixed value 17 instead of an ATR byte, returning only the transport
     * result like the max-speed variant.
     */
    public boolean ConfigurePpsToMinSpeed(final byte[] atr, final Holder iccstatus, final Holder commandstatus, final Holder error, final Holder protocol, final Holder parameters) {
        Log.i("CardReader", "ConfigurePpsToMinSpeed");
        MyLog.Write("CardReader: ConfigurePpsToMinSpeed");
        final Holder response = new Holder();
        if (this.comm.IO(this.ccid.XferBlock(ICC.PPS(CCID.PROTOCOL.T0, (byte) 17)), response)) {
            response.GetByteArray();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests the link with a real card exchange: selecting file 0x0002 and reading its 25 bytes,
     * the same size ReadCard lists for that file.
     */
    public boolean CheckComm() {
        Log.i("CardReader", "CheckComm");
        MyLog.Write("CardReader: CheckComm");
        if (SelectFile(0x0002)) {
            // A null progress makes ReadFile skip progress reporting, so the zero totalsize is
            // never divided by.
            if (ReadFile(25, new Holder(), null, 0, 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Upper size for a download at the global compatibility level; ReadCard uses it as the
     * progress denominator until real sizes are known.
     */
    public final int CalcSizeDddMax() {
        // This reads the global level, not the level passed to ReadCard, so the two can disagree.
        Datasets.CompatibilityLevel cl = Datasets.getCompatibilityLevel();
        if(cl.equals(Datasets.CompatibilityLevel.G1v1)) return 26495;
        if(cl.equals(Datasets.CompatibilityLevel.G2v1)) return 67741;
        // Any level other than G1v1 and G2v1 falls through to the largest value.
        return 123585; // G2v2
    }

    /**
     * Sums the expected output size of the current work list: each file's currsize plus a fixed
     * allowance for the signature block ReadCard appends after signed files.
     */
    public final int CalcSizeDdd() {
        int ret = 0;
        for (final Object aListCardFileInfo : listCardFileInfo) {
            final CARD.CardFileInfo card = (CARD.CardFileInfo) aListCardFileInfo;
            ret += card.currsize;
            // Signed TACHO files add 128 and signed SMRDT files add 64; for example a signed TACHO
            // file of 10 bytes counts 138, while ROOT files, never signed here, count only their
            // size.
            if (card.signature && card.cardpath.equals(CARD.CardPath.TACHO)) {
                ret += 128;
            }
            if (card.signature && card.cardpath.equals(CARD.CardPath.SMRDT)) {
                ret += 64;
            }
        }
        return ret;
    }

    // writes the download time into the TACHO and SMRDT download files
    public void SetDownloadTime(final long downloadtime) {
        // Files are selected by id only after the directory change, since the same id 0x050E
        // exists in both directories.
        Log.i("CardReader", "SetDownloadTime");
        MyLog.Write("CardReader: SetDownloadTime");
        // The ChangeDirectory result is ignored; if the change fails, the select that follows
        // decides whether anything is written.
        ChangeDirectory(CardPathName( CardPath.TACHO));
        if (SelectFile(0x050E)) {
            UpdateBinary(downloadtime);
        }
        // On a card without SMRDT the change or select fails and only the TACHO copy is written.
        ChangeDirectory(CardPathName( CardPath.SMRDT));
        if (SelectFile(0x050E)) {
            UpdateBinary(downloadtime);
        }
    }

    /**
     * Switches the card to the named directory; success requires a PROCESSED_WITHOUT_ERROR data
     * block and an accepted status word pair.
     */
    public final boolean ChangeDirectory(final String cardpathname) {
        Log.i("CardReader", "ChangeDirectory=" + cardpathname);
        MyLog.Write("CardReader: ChangeDirectory = " + cardpathname);
        final Holder response = new Holder();
        // The name comes from CardPathName, so TACHO and SMRDT are the only names ReadCard sends
        // here.
        if (this.comm.IO(this.ccid.XferBlock(ICC.ChangeDirectory(cardpathname)), response)) {
            final byte[] rsp = response.GetByteArray();
            final Holder iccstatus = new Holder();
            final Holder commandstatus = new Holder();
            final Holder error = new Holder();
            final Holder datablock = new Holder();
            if (CCID.DataBlockInfo(rsp, rsp.length, iccstatus, commandstatus, error, datablock) && commandstatus.GetCommandStatus() == CCID.COMMANDSTATUS.PROCESSED_WITHOUT_ERROR) {
                final Holder info = new Holder();
                final Holder sw1 = new Holder();
                final Holder sw2 = new Holder();
                // Accepted are SW1 -112 (0x90) with SW2 0, or SW1 106 (0x6A) with any SW2; this is
                // looser than SelectFile, which accepts only the first pair.
                if (ICC.Info(datablock.GetByteArray(), info, sw1, sw2) && ((sw1.GetByte() == (byte) -112 && sw2.GetByte() == (byte) 0) || sw1.GetByte() == (byte) 106)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selects a file by id in the current directory; only SW1 -112 (0x90) with SW2 0 counts as
     * success.
     */
    public final boolean SelectFile(final int fileid) {
        Log.i("CardReader", "SelectFile=" + Convert.ToHexString(fileid));
        MyLog.Write("CardReader: SelectFile = " + Convert.ToHexString(fileid));
        final Holder response = new Holder();
        if (this.comm.IO(this.ccid.XferBlock(ICC.SelectFile(fileid)), response)) {
            final byte[] rsp = response.GetByteArray();
            final Holder iccstatus = new Holder();
            final Holder commandstatus = new Holder();
            final Holder error = new Holder();
            final Holder datablock = new Holder();
            if (CCID.DataBlockInfo(rsp, rsp.length, iccstatus, commandstatus, error, datablock) && commandstatus.GetCommandStatus() == CCID.COMMANDSTATUS.PROCESSED_WITHOUT_ERROR) {
                final Holder info = new Holder();
                final Holder sw1 = new Holder();
                final Holder sw2 = new Holder();
                // Any other status word, such as one for a missing file, returns false; ReadCard
                // tolerates that only for the three optional root files.
                if (ICC.Info(datablock.GetByteArray(), info, sw1, sw2) && sw1.GetByte() == (byte) -112 && sw2.GetByte() == (byte) 0) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Reads len bytes from the selected file in chunks, storing each reply at the running offset
     * ptr; total is how many bytes the caller already has, so progress covers the whole download.
     */
    public final boolean ReadFile(final int len, final Holder result, final TaskReadCard progress, final int totalsize, final int total) {
        Log.i("CardReader", "ReadFile");
        MyLog.Write("CardReader: ReadFile");
        // ptr is both the file offset sent to the card and the write index into data, so the two
        // always advance together.
        int ptr = 0;
        final byte[] data = new byte[len];
        while (true) {
            // Each request asks for the remaining bytes, capped at (byte) -2, which is 254
            // unsigned; for len 600 the requests are 254, 254 and then 92 if the card returns full
            // chunks.
            byte l =  len - ptr < 254 ? (byte) (len - ptr) : (byte) -2;
            // The holder is given the buffer before each request, so it has already been set when
            // the method returns false.
            result.Put(data);
            final Holder response = new Holder();
            // A transport failure ends the read at once, while invalid CCID replies fall through
            // and repeat the same request.
            if (!this.comm.IO(this.ccid.XferBlock(ICC.ReadFile(ptr, l)), response)) {
                return false;
            }
            final byte[] rsp = response.GetByteArray();
            final Holder iccstatus = new Holder();
            final Holder commandstatus = new Holder();
            final Holder error = new Holder();
            final Holder datablock = new Holder();
            // an invalid reply is retried
            if (CCID.DataBlockInfo(rsp, rsp.length, iccstatus, commandstatus, error, datablock) && commandstatus.GetCommandStatus() == CCID.COMMANDSTATUS.PROCESSED_WITHOUT_ERROR) {
                final Holder response2 = new Holder();
                final Holder sw1 = new Holder();
                final Holder sw2 = new Holder();
                if (ICC.Info(datablock.GetByteArray(), response2, sw1, sw2)) {
                    final byte SW1 = sw1.GetByte();
                    final byte SW2 = sw2.GetByte();
                    final byte[] rxdata = response2.GetByteArray();
                    final int rxlen = rxdata.length;
                    // (byte) 144 equals -112, the same SW1 value the other commands accept; any
                    // other SW1 aborts the whole read.
                    if (SW1 != (byte) 144) {
                        return false;
                    }
                    // A reply with SW1 0x90 but non-zero SW2 stores nothing and the same offset is
                    // requested again.
                    if (SW2 == (byte) 0) {
                        // An empty data part with a success status returns false, since it would
                        // otherwise repeat the same request forever.
                        if (rxlen <= 0) {
                            return false;
                        }
                        // If the card returned more bytes than remain in data, arraycopy throws,
                        // and in ReadCard that ends as EXCEPTION.
                        System.arraycopy(rxdata, 0, data, ptr, rxlen);
                        ptr += rxlen;
                        if (progress != null) {
                            // Percent of the whole download; with total 1000, ptr 254 and
                            // totalsize 26495, (1254*100)/26495 gives 4 by integer division.
                            progress.SetProgress((total+ptr) * 100 / totalsize);
                        }
                    }
                }
            }
            // This is the only successful exit, so the loop keeps sending requests until exactly
            // len bytes are stored.
            if (ptr == len) {
                return true;
            }
        }
    }


    /**
     * Asks the card to hash the currently selected file, trying the standard command first and
     * then the EEC form; either one succeeding returns true.
     */
    public final boolean PerformHashOfFile(final byte control) {
        Log.i("CardReader", "PerformHashOfFile");
        MyLog.Write("CardReader: PerformHashOfFile");
        final Holder response = new Holder();
        // Only SW1 -112 (0x90) with SW2 0 ends the method here; every other outcome, transport
        // failure included, goes on to the EEC attempt.
        if (this.comm.IO(this.ccid.XferBlock(ICC.PerformHashOfFile(control)), response)) {
            final byte[] rsp = response.GetByteArray();
            final Holder iccstatus = new Holder();
            final Holder commandstatus = new Holder();
            final Holder error = new Holder();
            final Holder datablock = new Holder();
            if (CCID.DataBlockInfo(rsp, rsp.length, iccstatus, commandstatus, error, datablock) && commandstatus.GetCommandStatus() == CCID.COMMANDSTATUS.PROCESSED_WITHOUT_ERROR) {
                final Holder info = new Holder();
                final Holder sw1 = new Holder();
                final Holder sw2 = new Holder();
                if (ICC.Info(datablock.GetByteArray(), info, sw1, sw2) && sw1.GetByte() == (byte) -112 && sw2.GetByte() == (byte) 0) {
                    return true;
                }
            }
        }
        // retry with the EEC variant of the command
        Log.i("CardReader", "PerformHashOfFileEEC");
        MyLog.Write("CardReader: PerformHashOfFileEEC");
        // The same response holder is reused; IO fills it again, and the reply is parsed only
        // after a successful transfer.
        if (this.comm.IO(this.ccid.XferBlock(ICC.PerformHashOfFileEEC(control)), response)) {
            final byte[] rsp = response.GetByteArray();
            final Holder iccstatus = new Holder();
            final Holder commandstatus = new Holder();
            final Holder error = new Holder();
            final Holder datablock = new Holder();
            if (CCID.DataBlockInfo(rsp, rsp.length, iccstatus, commandstatus, error, datablock) && commandstatus.GetCommandStatus() == CCID.COMMANDSTATUS.PROCESSED_WITHOUT_ERROR) {
                final Holder info = new Holder();
                final Holder sw1 = new Holder();
                final Holder sw2 = new Holder();
                if (ICC.Info(datablock.GetByteArray(), info, sw1, sw2) && sw1.GetByte() == (byte) -112 && sw2.GetByte() == (byte) 0) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Asks the card to sign the last hash; control selects the variant, which ReadCard sets to
     * 0x40 for SMRDT files and 0x80 for TACHO files.
     */
    public final boolean ComputeDigitalSignature(final Holder result, final byte control) {
        Log.i("CardReader", "ComputeDigitalSignature");
        MyLog.Write("CardReader: ComputeDigitalSignature");
        final Holder response = new Holder();
        if (this.comm.IO(this.ccid.XferBlock(ICC.ComputeDigitalSignature(control)), response)) {
            final byte[] rsp = response.GetByteArray();
            final Holder iccstatus = new Holder();
            final Holder commandstatus = new Holder();
            final Holder error = new Holder();
            final Holder datablock = new Holder();
            if (CCID.DataBlockInfo(rsp, rsp.length, iccstatus, commandstatus, error, datablock) && commandstatus.GetCommandStatus() == CCID.COMMANDSTATUS.PROCESSED_WITHOUT_ERROR) {
                final Holder sw1 = new Holder();
                final Holder sw2 = new Holder();
                // ICC.Info writes the reply body straight into the caller's result holder, so
                // result may have been filled even when the status words reject it.
                if (ICC.Info(datablock.GetByteArray(), result, sw1, sw2) && sw1.GetByte() == (byte) -112 && sw2.GetByte() == (byte) 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes a timestamp into the selected file through an UPDATE BINARY command built by ICC.
     */
    public final boolean UpdateBinary(final long timestamp) {
        Log.i("CardReader", "UpdateBinary");
        MyLog.Write("CardReader: UpdateBinary");
        final Holder response = new Holder();
        if (this.comm.IO(this.ccid.XferBlock(ICC.UpdateBinary(timestamp)), response)) {
            final byte[] rsp = response.GetByteArray();
            final Holder iccstatus = new Holder();
            final Holder commandstatus = new Holder();
            final Holder error = new Holder();
            final Holder datablock = new Holder();
            // Success depends only on the CCID command status; unlike SelectFile, the card's
            // status words are not checked.
            if (CCID.DataBlockInfo(rsp, rsp.length, iccstatus, commandstatus, error, datablock) && commandstatus.GetCommandStatus() == CCID.COMMANDSTATUS.PROCESSED_WITHOUT_ERROR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets currsize on every list entry matching both path and file id; with no match nothing
     * changes and no error is raised.
     */
    public final void SetSizeOfFile(final CardPath cardpath, final int ef, final int size) {
        for (final Object aListCardFileInfo : listCardFileInfo) {
            final CARD.CardFileInfo card = (CARD.CardFileInfo) aListCardFileInfo;
            // card.ef is an Integer and is unboxed for ==, so values outside the Integer cache
            // still compare by value.
            if (card.cardpath.equals(cardpath) && card.ef == ef) {
                card.currsize = size;
            }
        }
    }


    /**
     * Downloads the card into rawdata as a sequence of blocks and fills the identity holders from
     * TACHO 0x0520; the result says OK, FORBIDDEN_CARD, ERROR_IO or EXCEPTION. progress must not
     * be null, since it is called without a check below.
     */
    public CARD.ResultReadCard ReadCard(final TaskReadCard progress, Datasets.CompatibilityLevel compautibilityLevel,
            final Holder firstnames, final Holder surname, final Holder BirthDate,
            final Holder CardNumber, final Holder CardType, final Holder expiryDate,
            final Holder rawdata) {
        Log.i("CardReader", "ReadCard");
        MyLog.Write("CardReader: ReadCard");
        try {

            // Clearing first means a second download on the same object never reads entries left
            // from an earlier card.
            listCardFileInfo.clear();
            // totalsize starts at the fixed maximum and is replaced by CalcSizeDdd once the real
            // file sizes are known.
            int totalsize = CalcSizeDddMax();
            int ptr = 0;
            // Any exception from writing past this buffer is caught below and returns EXCEPTION.
            byte[] data = new byte[GLOBALVALUES.MAXDDDSIZE];
            CardVer cardver = CardVer.V1;
            CardGen cardgen = CardGen.G1;
            // curdir tracks the card's current directory so a change command is sent only when the
            // next file lives elsewhere.
            CardPath curdir = CardPath.ROOT;
            // ROOT
            listCardFileInfo.add(new CardFileInfo(CardPath.ROOT, 0x0002, 25, 25, false));
            // Entries are grouped ROOT, then TACHO, then SMRDT, so each directory change happens
            // at most once per download.
            listCardFileInfo.add(new CardFileInfo(CardPath.ROOT, 0x0005, 8, 8, false));
            // The three extra root files are listed only above G1v1; at G1v1 cardgen stays G1 and
            // the SMRDT part is never reached.
            if(compautibilityLevel.compareTo(Datasets.CompatibilityLevel.G1v1) > 0) {
                listCardFileInfo.add(new CardFileInfo(CardPath.ROOT, ICC.FILE_DIR, 20, 20, false));
                listCardFileInfo.add(new CardFileInfo(CardPath.ROOT, ICC.FILE_ATR_INFO, 11, 11, false));
                listCardFileInfo.add(new CardFileInfo(CardPath.ROOT, ICC.FILE_EXTENDED_LENGTH, 3, 3, false));
            }
            // Tacho
            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x0501, 1, 1, true));

            // An index loop is required because entries are appended while walking; a for-each
            // iterator would throw ConcurrentModificationException, and appended entries are read
            // in this same pass.
            for (int i = 0; i < listCardFileInfo.size(); i++) {
                final CARD.CardFileInfo cardfileinfo = (CARD.CardFileInfo) listCardFileInfo.get(i);
                final int ef = cardfileinfo.ef;
                final CARD.CardPath cardpath = cardfileinfo.cardpath;
                Log.i("CardReader","EF=x" + String.format("%04X", ef) + ", CARDPATH=" + cardpath);
                MyLog.Write("CardReader: EF=x" + String.format("%04X", ef) + ", CARDPATH=" + cardpath);
                // change current directory
                if (!cardpath.equals(curdir)) {
                    // Moving to ROOT sends nothing and only updates curdir; the grouping of the
                    // list keeps that case from arising.
                    if (cardpath.equals(CardPath.TACHO) && !ChangeDirectory(CardPathName( CardPath.TACHO))) {
                        return CARD.ResultReadCard.ERROR_IO;
                    }
                    if (cardpath.equals(CardPath.SMRDT) && !ChangeDirectory(CardPathName( CardPath.SMRDT))) {
                        return CARD.ResultReadCard.ERROR_IO;
                    }
                    // curdir is updated only after a successful change, since a failed one already
                    // returned ERROR_IO.
                    curdir = cardpath;
                }
                // A select failure ends the download, except for the three optional root files,
                // which are skipped without output.
                if (!SelectFile(ef)) {
                    // Skipped files write no block and call no progress update, and cardgen stays
                    // as it was.
                    if (ef == ICC.FILE_DIR || ef == ICC.FILE_ATR_INFO || ef == ICC.FILE_EXTENDED_LENGTH) {
                        // non può seleczionare FILE_DIR, FILE_ATR_INFO, FILE_EXTENDED_LENGTH di solito è una G1 che non li sa gestire
                    } else {
                        return CARD.ResultReadCard.ERROR_IO;
                    }
                } else {
                    // Being able to select any of these three files is the only test that marks
                    // the card as G2.
                    if(ef == ICC.FILE_DIR || ef == ICC.FILE_ATR_INFO || ef == ICC.FILE_EXTENDED_LENGTH) {
                        // G2v1
                        cardgen = CardGen.G2;
                    }
                    COMM.DEBUGCOMM(false);
                    // certificates: read the header to get the real length
                    if (cardpath.equals(CardPath.SMRDT) && (ef == 0xC100
                                                            || ef == 0xC108
                                                            || ef == ICC.FILE_TACHO_Card_Sign_Certificate
                                                            || ef == ICC.FILE_TACHO_Link_Certificate
                                                           )) {
                            // This first read uses the entry's starting size of 204 bytes only to
                            // see the certificate header; the bytes are not stored.
                            Holder response1 = new Holder();
                            // ptr is passed as total so the progress bar counts the bytes already
                            // stored in data.
                            if (!ReadFile(cardfileinfo.currsize, response1, progress, totalsize, ptr)) {
                                return ResultReadCard.ERROR_IO;
                            }
                            // The header check below needs at least the first few bytes, which the
                            // 204-byte read provides.
                            byte[] cerdata = response1.GetByteArray();

                            // Only data starting with the tag bytes 0x7F 0x21 is parsed for its
                            // length.
                            if (cerdata[0] == (byte) 0x7f && cerdata[1] == (byte) 0x21) {
                                int certificateLenght = 0;
                                // A length byte of 0x80 or more uses the long form: its low seven
                                // bits count the length bytes that follow.
                                if ((cerdata[2] & 0xFF) >= 0x80) {
                                    byte cerLen = (byte) (cerdata[2] & 0x7F);
                                    int j = 0;
                                    for (int ii = 0; ii != cerLen; ) {
                                        // Length bytes are joined big-endian; for 0x82 0x01 0x50
                                        // the value is 0x0150, which is 336.
                                        certificateLenght = (certificateLenght << 8) + (cerdata[3 + ii] & 0xFF);
                                        j++;
                                        ii++;
                                    }
                                    // Adds the two tag bytes, the first length byte and the j
                                    // extra length bytes: 336+3+2 gives 341, and 0x81 0xC8 gives
                                    // 200+3+1 = 204.
                                    certificateLenght += 3 + j;
                                } else {
                                    // Short form: the byte itself is the body length, so 0x45
                                    // gives 69+3 = 72; the mask cannot change a value of at most
                                    // 130.
                                    certificateLenght = ((cerdata[2] & 0x7F) + 3) & 0xFF;
                                }
                                // Resizing before the real read below means the stored block holds
                                // exactly the certificate's own length.
                                SetSizeOfFile(CardPath.SMRDT, ef, certificateLenght);
                                // The progress denominator follows the real sizes as each
                                // certificate is measured.
                                totalsize = CalcSizeDdd();
                            } else {
                                // Without the expected tag, only the link certificate is kept,
                                // read at its unchanged size of 204; any other certificate ends
                                // the download with ERROR_IO.
                                if (ef != ICC.FILE_TACHO_Link_Certificate)
                                    return ResultReadCard.ERROR_IO;
                            }

                    }

                    Holder response = new Holder();
                    // currsize has already been set by earlier steps, so this reads the size
                    // derived for this entry.
                    if (!ReadFile(cardfileinfo.currsize, response, progress, totalsize, ptr)) {
                            return CARD.ResultReadCard.ERROR_IO;
                    }
                    byte[] rxdata = response.GetByteArray();
                    int rxlen = rxdata.length;
                    // The TACHO 0x0501 entry starts at 1 byte so its first byte can be checked
                    // before the full 10 bytes are read.
                    if (ef == 0x0501 && cardpath.equals(CardPath.TACHO)) {
                        // Any first byte other than 1 ends the download with ERROR_IO before any
                        // TACHO file list is built.
                        if (rxdata[0] != (byte) 1) { // check first byte = 1
                            return CARD.ResultReadCard.ERROR_IO;
                        } else {
                            // The file stays selected, so the second read restarts at offset 0
                            // with the full 10 bytes, which are the ones stored.
                            SetSizeOfFile(CardPath.TACHO, ef, 10);
                            if (!ReadFile(cardfileinfo.currsize, response, progress, totalsize, ptr)) {
                                return CARD.ResultReadCard.ERROR_IO;
                            }
                            rxdata = response.GetByteArray();
                            rxlen = rxdata.length;
                            // These entries go after the current one, so the loop reaches each of
                            // them after the resizes below.
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0xC100, 194, 194, false));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0xC108, 194, 194, false));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x0520, 143, 143, true));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x050E, 4, 4, true));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x0521, 53, 53, true));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x0502, 864, 1728, true));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x0503, 576, 1152, true));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x0504, 5518, 13780, true));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x0505, 2606, 6202, true));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x0506, 841, 1121, true));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x0507, 19, 19, true));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x0508, 46, 46, true));
                            listCardFileInfo.add(new CardFileInfo(CardPath.TACHO, 0x0522, 280, 280, true));
                            // Counters from the 10 bytes set the real sizes: a value of 12 at byte
                            // 3 gives 12*144 = 1728 for 0x0502, and 24 at byte 4 gives 24*48 =
                            // 1152 for 0x0503.
                            SetSizeOfFile(CardPath.TACHO, 0x0502, Convert.ToInt(rxdata[3]) * 144);
                            SetSizeOfFile(CardPath.TACHO, 0x0503, Convert.ToInt(rxdata[4]) * 48);
                            // Bytes 5 and 6 form a 16-bit value plus 4: 0x13 0x88 gives
                            // 19*256+136+4 = 5004.
                            SetSizeOfFile(CardPath.TACHO, 0x0504, Convert.ToInt(rxdata[5]) * 256 + Convert.ToInt(rxdata[6]) + 4);
                            // A 16-bit count times 31 plus 2: bytes 0 and 100 give 100*31+2 =
                            // 3102.
                            SetSizeOfFile(CardPath.TACHO, 0x0505, (Convert.ToInt(rxdata[7]) * 256 + Convert.ToInt(rxdata[8])) * 31 + 2);
                            // One count byte times 10 plus 1: byte 9 of 112 gives 1121, the listed
                            // maximum.
                            SetSizeOfFile(CardPath.TACHO, 0x0506, Convert.ToInt(rxdata[9]) * 10 + 1);
                            // G2 cards also have the SMRDT application
                            if(cardgen.equals(CardGen.G2)) {
                                // The SMRDT header entry is appended after all TACHO entries, so
                                // the directory changes to SMRDT only once the TACHO files are
                                // done.
                                listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0501, 17, 17, true));
                            } else {
                                // For G2 cards the recount waits until the SMRDT list exists, so
                                // during TACHO reads totalsize stays at the fixed maximum.
                                totalsize = CalcSizeDdd();
                            }
                        }
                    }
                    // The 17 bytes of SMRDT 0x0501 carry the version byte and the counters for
                    // every SMRDT file size set below.
                    if (ef == 0x0501 && cardpath.equals(CardPath.SMRDT)) {
                        // A version byte other than 0 or 1 leaves cardver at V1, its initial
                        // value.
                        if(rxdata[2] == 0) {
                            cardver = CardVer.V1;
                        }
                        if(rxdata[2] == 1) {
                            cardver = CardVer.V2;
                        }
                        // The four certificate entries start at 204 bytes and are resized from
                        // their headers when the loop reaches them.
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0xC100, 204, 341, false));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0xC108, 204, 341, false));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, ICC.FILE_TACHO_Card_Sign_Certificate, 204, 341, false));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, ICC.FILE_TACHO_Link_Certificate, 204, 341, false));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0520, 143, 143, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x050E, 4, 4, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0521, 53, 53, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0502, 1584, 3168, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0503, 576, 1152, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0504, 5548, 13780, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0505, 4034, 9602, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0506, 1766, 2354, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0507, 19, 19, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0508, 46, 46, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0522, 282, 562, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, ICC.FILE_TACHO_Vehicleunits_Used, 842, 2002, true));
                        listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, ICC.FILE_TACHO_Gnss_Places, 4538, 6050, true));
                        // Same scheme as TACHO with other record sizes: a value of 12 at byte 3
                        // gives 12*264 = 3168.
                        SetSizeOfFile(CardPath.SMRDT, 0x0502, Convert.ToInt(rxdata[3]) * 264);
                        SetSizeOfFile(CardPath.SMRDT, 0x0503, Convert.ToInt(rxdata[4]) * 48);
                        SetSizeOfFile(CardPath.SMRDT, 0x0504, Convert.ToInt(rxdata[5]) * 256 + Convert.ToInt(rxdata[6]) + 4);
                        SetSizeOfFile(CardPath.SMRDT, 0x0505, (Convert.ToInt(rxdata[7]) * 256 + Convert.ToInt(rxdata[8])) * 48 + 2);
                        // 16-bit counts times record size plus 2: bytes 0 and 112 give 112*21+2 =
                        // 2354.
                        SetSizeOfFile(CardPath.SMRDT, 0x0506, (Convert.ToInt(rxdata[9]) * 256 + Convert.ToInt(rxdata[10])) * 21 + 2);
                        // Bytes 11 and 12 of 1 and 80 give 336*18+2 = 6050 for the GNSS places
                        // file.
                        SetSizeOfFile(CardPath.SMRDT, ICC.FILE_TACHO_Gnss_Places, (Convert.ToInt(rxdata[11]) * 256 + Convert.ToInt(rxdata[12])) * 18 + 2);
                        SetSizeOfFile(CardPath.SMRDT, 0x0522, (Convert.ToInt(rxdata[13]) * 256 + Convert.ToInt(rxdata[14])) * 5 + 2);
                        SetSizeOfFile(CardPath.SMRDT, ICC.FILE_TACHO_Vehicleunits_Used, (Convert.ToInt(rxdata[15]) * 256 + Convert.ToInt(rxdata[16])) * 10 + 2);
                        // The six extra files require both a V2 card and a requested level of G2v2
                        // or above.
                        if(cardver.equals(CardVer.V2) && compautibilityLevel.compareTo(Datasets.CompatibilityLevel.G2v2) >= 0 /* G2v2 o superiore */) {
                                listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0525, 10, 10, true));
                                listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0526, 562, 562, true));
                                listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0527, 1682, 1682, true));
                                listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0528, 19042, 19042, true));
                                listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0529, 32482, 32482, true));
                                listCardFileInfo.add(new CardFileInfo(CardPath.SMRDT, 0x0530, 1682, 1682, true));

                        }
                        // Recount after all SMRDT sizes are set, so progress now uses the expected
                        // size of this card.
                        totalsize = CalcSizeDdd();
                    }
                    // Entry 0x0525 is listed before 0x0528, 0x0529 and 0x0530, so the sizes it
                    // holds are applied before those files are read.
                    if (ef == 0x0525 && cardpath.equals(CardPath.SMRDT)) {
                        // 16-bit counts from bytes 2 to 7 give record counts; bytes 0 and 10 give
                        // 10*17+2 = 172 for 0x0528, while 0x0526 and 0x0527 keep fixed sizes.
                        SetSizeOfFile(CardPath.SMRDT, 0x0528, (Convert.ToInt(rxdata[2]) * 256 + Convert.ToInt(rxdata[3])) * 17 + 2);
                        SetSizeOfFile(CardPath.SMRDT, 0x0529, (Convert.ToInt(rxdata[4]) * 256 + Convert.ToInt(rxdata[5])) * 20 + 2);
                        SetSizeOfFile(CardPath.SMRDT, 0x0530, (Convert.ToInt(rxdata[6]) * 256 + Convert.ToInt(rxdata[7])) * 5 + 2);
                        totalsize = CalcSizeDdd();
                    }
                    // driver identification from the TACHO application
                    if (ef == 0x0520 && cardpath.equals(CardPath.TACHO)) {
                        // Field layout of this file: byte 0 is the card type, bytes 1 to 16 the
                        // card number, the expiry date at 61, surname at 65 and first names at 101. Each
                        // name is a charset byte followed by 35 text bytes, and bytes 137 to 140
                        // hold the BCD birth date.
                        String tmpsurname = TOSTRING(rxdata, 65, 35);
                        // Each name goes through TOSTRING, so its leading byte picks the charset
                        // and a bad value falls back to Latin 1.
                        String tmpfirstname = TOSTRING(rxdata, 101, 35);
                        Calendar calendar = ToolCalendar.getCalendarUtc();
                        // Four BCD bytes become an eight-digit string before being parsed as a UTC
                        // date.
                        final Calendar tmpbirthdate = ToolCalendar.ParseBcdDate(BCDTOSTRING(rxdata, 137, 4), calendar);
                        // The card number is always decoded as Latin 1, without a charset byte.
                        final String tmpcardnumber = Convert.ToString(rxdata, 1, 16, "ISO-8859-1");
                        final byte tmpcardtype = rxdata[0];
                        long tmpexpirydate = Convert.ToUnix(rxdata, 61);
                        // The holders are filled before the forbidden-card check, so the caller
                        // gets the identity even when the result is FORBIDDEN_CARD.
                        firstnames.Put(tmpfirstname);
                        surname.Put(tmpsurname);
                        BirthDate.Put(tmpbirthdate);
                        CardNumber.Put(tmpcardnumber);
                        CardType.Put(tmpcardtype);
                        expiryDate.Put(tmpexpirydate);
                        // A forbidden card stops the download before this file's block is written,
                        // and rawdata is never set.
                        if(Selvebex.IsForbiddenCardForFree(tmpcardnumber)) {
                            return ResultReadCard.FORBIDDEN_CARD;
                        }
                    }
                    // Each file becomes a block: 2-byte file id big-endian, 1 type byte, 2-byte
                    // length, then the data; TACHO 0x050E of 4 bytes gives 05 0E 00 00 04 and 4
                    // data bytes.
                    data[ptr++] = Convert.ToByte((0xFF00 & ef) >>> 8);
                    data[ptr++] = Convert.ToByte((0x00FF & ef));
                    // ROOT and TACHO data blocks both use type 0, and SMRDT data uses 2.
                    if (cardpath.equals(CardPath.ROOT)) {
                        data[ptr++] = (byte) 0x00;
                    }
                    if (cardpath.equals(CardPath.TACHO)) {
                        data[ptr++] = (byte) 0x00;
                    }
                    if (cardpath.equals(CardPath.SMRDT)) {
                        data[ptr++] = (byte) 0x02;
                    }
                    // Only the low 16 bits of the length are written, which covers every size
                    // listed here.
                    data[ptr++] = Convert.ToByte((0xFF00 & rxlen) >>> 8);
                    data[ptr++] = Convert.ToByte((0x00FF & rxlen));
                    // rxlen is the length actually read, not the listed size, so block length and
                    // content always match.
                    System.arraycopy(rxdata, 0, data, ptr, rxlen);
                    ptr += rxlen;

                    // compute signature
                    if (cardfileinfo.signature) {
                        // The hash is taken on the file still selected, so it must run right after
                        // this file's read and before the next select.
                        if (!PerformHashOfFile((byte) 0x00)) {
                            return CARD.ResultReadCard.ERROR_IO;
                        }
                        Holder signature = new Holder();
                        // The control byte must match the directory: 0x40 for SMRDT, 0x80 for
                        // TACHO.
                        if (!ComputeDigitalSignature(signature, cardpath.equals(CardPath.SMRDT) ? (byte) 0x40 : (byte) 0x80)) {
                            return CARD.ResultReadCard.ERROR_IO;
                        }
                        final byte[] signdata = signature.GetByteArray();
                        final int signlen = signdata.length;
                        // Signature blocks repeat the file id with type 1 for TACHO and 3 for
                        // SMRDT, directly after the file's data block.
                        data[ptr++] = Convert.ToByte((0xFF00 & ef) >>> 8);
                        data[ptr++] = Convert.ToByte((0x00FF & ef));
                        if (cardpath.equals(CardPath.TACHO)) {
                            data[ptr++] = (byte) 0x01;
                        }
                        if (cardpath.equals(CardPath.SMRDT)) {
                            data[ptr++] = (byte) 0x03;
                        }
                        // The length comes from the returned signature, not from the allowance
                        // CalcSizeDdd adds.
                        data[ptr++] = Convert.ToByte((0xFF00 & signlen) >>> 8);
                        data[ptr++] = Convert.ToByte((0x00FF & signlen));
                        System.arraycopy(signdata, 0, data, ptr, signlen);
                        ptr += signlen;
                    }
                    // Progress is updated after each stored file; totalsize can shrink below the
                    // bytes stored, so values over 100 are possible.
                    progress.SetProgress(ptr * 100 / totalsize);
                }
            }
            // Only the filled part of the buffer is returned, and only on full success.
            rawdata.Put(Arrays.copyOfRange(data, 0, ptr));
            return CARD.ResultReadCard.OK;
        } catch (final Exception ex) {
            // Every exception, including a null progress or a buffer overrun, is logged and
            // reported as EXCEPTION without setting rawdata.
            Log.e("CardReader", ex.getMessage());
            MyLog.Write("CardReader:" + ex.getMessage());
            return ResultReadCard.EXCEPTION;
        }
    }
    /**
     * Result of ReadCard: ERROR_IO covers failed card commands and bad file contents, EXCEPTION
     * any thrown error.
     */
    public enum ResultReadCard { OK, FORBIDDEN_CARD, ERROR_IO, EXCEPTION }
    /**
     * Directory of a card file; its order also decides the type bytes ReadCard writes in each
     * block.
     */
    public enum CardPath { ROOT, TACHO, SMRDT }
    /**
     * Delegates to CCID so byte-order setup can be started through a CARD instance.
     */
    public void InitByteOrder() {
        CCID.InitByteOrder();
    }
}
