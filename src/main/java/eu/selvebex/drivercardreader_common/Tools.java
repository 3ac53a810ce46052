/*
 * Static helpers used by the Android screens: converting dp to pixels from the display density,
 * playing a short tone, turning pipe-delimited texts with #SYS# tokens into localized strings,
 * tidying device names and locking the screen orientation. Each helper stands alone and needs only
 * its arguments. The one shared state is the tone generator that Beep creates lazily and then
 * reuses for later beeps, guarded by the class lock. GetSysString reads every localized text
 * through the given Context, so its output follows that Context's resources and locale.
 */
package eu.selvebex.drivercardreader_common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Declared abstract so it cannot be created with new; every member is static and is called as
 * Tools.Xxx.
 */
public abstract class Tools {

    // Created on the first beep and reused by later ones.
    private static ToneGenerator toneGen;

    /**
     * Returns the logical density scale of the display the Context's resources describe, for
     * example 2.0 where one dp covers two physical pixels.
     */
    public static float Density(Context aContext) {
        return aContext.getResources().getDisplayMetrics().density;
    }

    /**
     * densityDpi is an int in the display metrics and is widened to float here, for example 320
     * becomes 320.0f.
     */
    public static float DensityDPI(Context aContext) {
        return aContext.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Multiplies by Density without rounding, so 16 dp at density 2.0 gives 32.0f and 15 dp at 1.5
     * gives 22.5f; callers that need whole pixels must round or cast themselves.
     */
    public static float DpToPx(Context aContext, int dp) {
        return dp * Density(aContext);
    }

    /**
     * Starts a 150 ms tone and returns at once without waiting for it to finish. The generator is
     * built on the music stream at volume 100, the top of ToneGenerator's 0 to 100 range. Any
     * exception is swallowed, so a failed beep is silent; if the constructor throws, toneGen stays
     * null and the next call tries again.
     */
    public static void Beep() {
        //Non-Blocking Sound
        try {
            // Locking on the class makes the null check and the creation one step, so two threads
            // beeping at once cannot both build a generator, and their startTone calls run one
            // after the other.
            synchronized (Tools.class) {
                if (toneGen == null) {
                    toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                }
                toneGen.startTone(44, 150);
            }
        }
        catch (Exception ex)
        {}
    }

    /**
     * Splits s on '|' and checks each piece against the known tokens. A token must match exactly,
     * including case and with no spaces around it. A matched piece becomes a fixed text or a
     * resource string; any other piece is kept as it is. The pieces are joined with no separator,
     * so the pipes disappear. Example: "#SYS#CARDCHANGE| at |#SYS#COUNTRY_France" gives the
     * card_change text, then " at ", then the France text. An empty s gives "", and a null s
     * throws.
     */
    public static String GetSysString(Context context, String s)
    {
        // The bar is escaped because split takes a regex, where a bare '|' means alternation of
        // empty patterns and would split between every character. Trailing empty pieces are
        // dropped by split, and pieces between two bars stay empty and add nothing.
        String[] stringArray = s.split("\\|");
        String result = "";

        for(String part: stringArray)
        {
            // Starting from the raw piece is what lets unknown tokens and ordinary text pass
            // through unchanged when no case matches.
            String partValue = part;
            switch (part)
            {
                // Begin markers of faults and events share one fixed text that is not localized.
                // Its leading space makes it read as a suffix to the piece before it, for example
                // "name| #SYS#CARDEVENT_BEGIN" joins as "name (Start)".
                case "#SYS#CARDFAULT_BEGIN":
                case "#SYS#CARDEVENT_BEGIN":
                    partValue = " (Start)";
                    break;
                // Card change, the three note groups and holiday each map to a string resource of
                // the matching name, so they follow the Context's locale.
                case "#SYS#CARDCHANGE":
                    partValue = context.getString(R.string.card_change);
                    break;
                case "#SYS#NOTEGROUP_REFUELLING":
                    partValue = context.getString(R.string.notegroup_refuelling);
                    break;
                case "#SYS#NOTEGROUP_COMMENT":
                    partValue = context.getString(R.string.notegroup_comment);
                    break;
                case "#SYS#NOTEGROUP_ODOMETER":
                    partValue = context.getString(R.string.notegroup_odometer);
                    break;
                case "#SYS#HOLIDAY": partValue = context.getString(R.string.holiday); break;
                // The end markers mirror the begin markers above: one shared, non-localized text
                // with a leading space.
                case "#SYS#CARDFAULT_END":
                case "#SYS#CARDEVENT_END":
                    partValue = " (Stop)";
                    break;

                // Each fault or event code token maps to the eventfaulttype resource with the same
                // hex suffix. The covered codes are 0x00 to 0x1C, 0x20 to 0x25, 0x30 to 0x3A,
                // 0x40, 0x50 to 0x56, 0x60 to 0x62 and 0x70. A code outside these, such as 0x1D,
                // falls through and shows up as its raw token. Adding a code takes both a case
                // here and a resource with the matching name.
                case "#SYS#FAULTEVENTTYPE_0x00": partValue = context.getString(R.string.eventfaulttype_0x00); break;
                case "#SYS#FAULTEVENTTYPE_0x01": partValue = context.getString(R.string.eventfaulttype_0x01); break;
                case "#SYS#FAULTEVENTTYPE_0x02": partValue = context.getString(R.string.eventfaulttype_0x02); break;
                case "#SYS#FAULTEVENTTYPE_0x03": partValue = context.getString(R.string.eventfaulttype_0x03); break;
                case "#SYS#FAULTEVENTTYPE_0x04": partValue = context.getString(R.string.eventfaulttype_0x04); break;
                case "#SYS#FAULTEVENTTYPE_0x05": partValue = context.getString(R.string.eventfaulttype_0x05); break;
                case "#SYS#FAULTEVENTTYPE_0x06": partValue = context.getString(R.string.eventfaulttype_0x06); break;
                case "#SYS#FAULTEVENTTYPE_0x07": partValue = context.getString(R.string.eventfaulttype_0x07); break;
                case "#SYS#FAULTEVENTTYPE_0x08": partValue = context.getString(R.string.eventfaulttype_0x08); break;
                case "#SYS#FAULTEVENTTYPE_0x09": partValue = context.getString(R.string.eventfaulttype_0x09); break;
                case "#SYS#FAULTEVENTTYPE_0x0A": partValue = context.getString(R.string.eventfaulttype_0x0A); break;
                case "#SYS#FAULTEVENTTYPE_0x0B": partValue = context.getString(R.string.eventfaulttype_0x0B); break;
                case "#SYS#FAULTEVENTTYPE_0x0C": partValue = context.getString(R.string.eventfaulttype_0x0C); break;
                case "#SYS#FAULTEVENTTYPE_0x0D": partValue = context.getString(R.string.eventfaulttype_0x0D); break;
                case "#SYS#FAULTEVENTTYPE_0x0E": partValue = context.getString(R.string.eventfaulttype_0x0E); break;
                case "#SYS#FAULTEVENTTYPE_0x0F": partValue = context.getString(R.string.eventfaulttype_0x0F); break;
                case "#SYS#FAULTEVENTTYPE_0x10": partValue = context.getString(R.string.eventfaulttype_0x10); break;
                case "#SYS#FAULTEVENTTYPE_0x11": partValue = context.getString(R.string.eventfaulttype_0x11); break;
                case "#SYS#FAULTEVENTTYPE_0x12": partValue = context.getString(R.string.eventfaulttype_0x12); break;
                case "#SYS#FAULTEVENTTYPE_0x13": partValue = context.getString(R.string.eventfaulttype_0x13); break;
                case "#SYS#FAULTEVENTTYPE_0x14": partValue = context.getString(R.string.eventfaulttype_0x14); break;
                case "#SYS#FAULTEVENTTYPE_0x15": partValue = context.getString(R.string.eventfaulttype_0x15); break;
                case "#SYS#FAULTEVENTTYPE_0x16": partValue = context.getString(R.string.eventfaulttype_0x16); break;
                case "#SYS#FAULTEVENTTYPE_0x17": partValue = context.getString(R.string.eventfaulttype_0x17); break;
                case "#SYS#FAULTEVENTTYPE_0x18": partValue = context.getString(R.string.eventfaulttype_0x18); break;
                case "#SYS#FAULTEVENTTYPE_0x19": partValue = context.getString(R.string.eventfaulttype_0x19); break;
                case "#SYS#FAULTEVENTTYPE_0x1A": partValue = context.getString(R.string.eventfaulttype_0x1A); break;
                case "#SYS#FAULTEVENTTYPE_0x1B": partValue = context.getString(R.string.eventfaulttype_0x1B); break;
                case "#SYS#FAULTEVENTTYPE_0x1C": partValue = context.getString(R.string.eventfaulttype_0x1C); break;

                // A new block of codes starts here and runs from 0x20 to 0x25; 0x1D to 0x1F have
                // no case.
                case "#SYS#FAULTEVENTTYPE_0x20": partValue = context.getString(R.string.eventfaulttype_0x20); break;
                case "#SYS#FAULTEVENTTYPE_0x21": partValue = context.getString(R.string.eventfaulttype_0x21); break;
                case "#SYS#FAULTEVENTTYPE_0x22": partValue = context.getString(R.string.eventfaulttype_0x22); break;
                case "#SYS#FAULTEVENTTYPE_0x23": partValue = context.getString(R.string.eventfaulttype_0x23); break;
                case "#SYS#FAULTEVENTTYPE_0x24": partValue = context.getString(R.string.eventfaulttype_0x24); break;
                case "#SYS#FAULTEVENTTYPE_0x25": partValue = context.getString(R.string.eventfaulttype_0x25); break;

                // The next block runs from 0x30 to 0x3A, followed below by the single codes 0x40
                // and 0x70 and the blocks from 0x50 to 0x56 and 0x60 to 0x62.
                case "#SYS#FAULTEVENTTYPE_0x30": partValue = context.getString(R.string.eventfaulttype_0x30); break;
                case "#SYS#FAULTEVENTTYPE_0x31": partValue = context.getString(R.string.eventfaulttype_0x31); break;
                case "#SYS#FAULTEVENTTYPE_0x32": partValue = context.getString(R.string.eventfaulttype_0x32); break;
                case "#SYS#FAULTEVENTTYPE_0x33": partValue = context.getString(R.string.eventfaulttype_0x33); break;
                case "#SYS#FAULTEVENTTYPE_0x34": partValue = context.getString(R.string.eventfaulttype_0x34); break;
                case "#SYS#FAULTEVENTTYPE_0x35": partValue = context.getString(R.string.eventfaulttype_0x35); break;
                case "#SYS#FAULTEVENTTYPE_0x36": partValue = context.getString(R.string.eventfaulttype_0x36); break;
                case "#SYS#FAULTEVENTTYPE_0x37": partValue = context.getString(R.string.eventfaulttype_0x37); break;
                case "#SYS#FAULTEVENTTYPE_0x38": partValue = context.getString(R.string.eventfaulttype_0x38); break;
                case "#SYS#FAULTEVENTTYPE_0x39": partValue = context.getString(R.string.eventfaulttype_0x39); break;
                case "#SYS#FAULTEVENTTYPE_0x3A": partValue = context.getString(R.string.eventfaulttype_0x3A); break;

                case "#SYS#FAULTEVENTTYPE_0x40":  partValue = context.getString(R.string.eventfaulttype_0x40); break;

                case "#SYS#FAULTEVENTTYPE_0x50": partValue = context.getString(R.string.eventfaulttype_0x50); break;
                case "#SYS#FAULTEVENTTYPE_0x51": partValue = context.getString(R.string.eventfaulttype_0x51); break;
                case "#SYS#FAULTEVENTTYPE_0x52": partValue = context.getString(R.string.eventfaulttype_0x52); break;
                case "#SYS#FAULTEVENTTYPE_0x53": partValue = context.getString(R.string.eventfaulttype_0x53); break;
                case "#SYS#FAULTEVENTTYPE_0x54": partValue = context.getString(R.string.eventfaulttype_0x54); break;
                case "#SYS#FAULTEVENTTYPE_0x55": partValue = context.getString(R.string.eventfaulttype_0x55); break;
                case "#SYS#FAULTEVENTTYPE_0x56": partValue = context.getString(R.string.eventfaulttype_0x56); break;

                case "#SYS#FAULTEVENTTYPE_0x60": partValue = context.getString(R.string.eventfaulttype_0x60); break;
                case "#SYS#FAULTEVENTTYPE_0x61": partValue = context.getString(R.string.eventfaulttype_0x61); break;
                case "#SYS#FAULTEVENTTYPE_0x62": partValue = context.getString(R.string.eventfaulttype_0x62); break;

                case "#SYS#FAULTEVENTTYPE_0x70": partValue = context.getString(R.string.eventfaulttype_0x70); break;

                //World
                case "#SYS#COUNTRY_World":
                    // World and Europe both become the literal "???" instead of a resource string,
                    // so they look the same in every locale.
                    partValue = "???";
                    break;
                case "#SYS#COUNTRY_Europe":
                    partValue = "???";
                    break;
                // Each country token maps to the COUNTRY_ resource with the identical suffix. The
                // suffixes are written without spaces, such as CzechRep or FaroeIslands, so the
                // producer of the text must use exactly these spellings. The order of the cases
                // does not matter, because a string switch matches by equality.
                case "#SYS#COUNTRY_Albania":
                    partValue = context.getString(R.string.COUNTRY_Albania);
                    break;
                case "#SYS#COUNTRY_Andorra":
                    partValue = context.getString(R.string.COUNTRY_Andorra);
                    break;
                case "#SYS#COUNTRY_Armenia":
                    partValue = context.getString(R.string.COUNTRY_Armenia);
                    break;
                case "#SYS#COUNTRY_Austria":
                    partValue = context.getString(R.string.COUNTRY_Austria);
                    break;
                case "#SYS#COUNTRY_Azerbaijan":
                    partValue = context.getString(R.string.COUNTRY_Azerbaijan);
                    break;
                case "#SYS#COUNTRY_Belarus":
                    partValue = context.getString(R.string.COUNTRY_Belarus);
                    break;
                case "#SYS#COUNTRY_Belgium":
                    partValue = context.getString(R.string.COUNTRY_Belgium);
                    break;
                case "#SYS#COUNTRY_Bosnia":
                    partValue = context.getString(R.string.COUNTRY_Bosnia);
                    break;
                case "#SYS#COUNTRY_Bulgaria":
                    partValue = context.getString(R.string.COUNTRY_Bulgaria);
                    break;
                case "#SYS#COUNTRY_Croatia":
                    partValue = context.getString(R.string.COUNTRY_Croatia);
                    break;
                case "#SYS#COUNTRY_Cyprus":
                    partValue = context.getString(R.string.COUNTRY_Cyprus);
                    break;
                case "#SYS#COUNTRY_CzechRep":
                    partValue = context.getString(R.string.COUNTRY_CzechRep);
                    break;
                case "#SYS#COUNTRY_Denmark":
                    partValue = context.getString(R.string.COUNTRY_Denmark);
                    break;
                case "#SYS#COUNTRY_Estonia":
                    partValue = context.getString(R.string.COUNTRY_Estonia);
                    break;
                case "#SYS#COUNTRY_Finland":
                    partValue = context.getString(R.string.COUNTRY_Finland);
                    break;
                case "#SYS#COUNTRY_FaroeIslands":
                    partValue = context.getString(R.string.COUNTRY_FaroeIslands);
                    break;
                case "#SYS#COUNTRY_France":
                    partValue = context.getString(R.string.COUNTRY_France);
                    break;
                case "#SYS#COUNTRY_Georgia":
                    partValue = context.getString(R.string.COUNTRY_Georgia);
                    break;
                case "#SYS#COUNTRY_Germany":
                    partValue = context.getString(R.string.COUNTRY_Germany);
                    break;
                case "#SYS#COUNTRY_Greece":
                    partValue = context.getString(R.string.COUNTRY_Greece);
                    break;
                case "#SYS#COUNTRY_Hungary":
                    partValue = context.getString(R.string.COUNTRY_Hungary);
                    break;
                case "#SYS#COUNTRY_Iceland":
                    partValue = context.getString(R.string.COUNTRY_Iceland);
                    break;
                case "#SYS#COUNTRY_Ireland":
                    partValue = context.getString(R.string.COUNTRY_Ireland);
                    break;
                case "#SYS#COUNTRY_Italy":
                    partValue = context.getString(R.string.COUNTRY_Italy);
                    break;
                case "#SYS#COUNTRY_Kazakhstan":
                    partValue = context.getString(R.string.COUNTRY_Kazakhstan);
                    break;
                case "#SYS#COUNTRY_Latvia":
                    partValue = context.getString(R.string.COUNTRY_Latvia);
                    break;
                case "#SYS#COUNTRY_Liechtenstein":
                    partValue = context.getString(R.string.COUNTRY_Liechtenstein);
                    break;
                case "#SYS#COUNTRY_Lithuania":
                    partValue = context.getString(R.string.COUNTRY_Lithuania);
                    break;
                case "#SYS#COUNTRY_Luxembourg":
                    partValue = context.getString(R.string.COUNTRY_Luxembourg);
                    break;
                case "#SYS#COUNTRY_Macedonia":
                    partValue = context.getString(R.string.COUNTRY_Macedonia);
                    break;
                case "#SYS#COUNTRY_Malta":
                    partValue = context.getString(R.string.COUNTRY_Malta);
                    break;
                case "#SYS#COUNTRY_Moldova":
                    partValue = context.getString(R.string.COUNTRY_Moldova);
                    break;
                case "#SYS#COUNTRY_Monaco":
                    partValue = context.getString(R.string.COUNTRY_Monaco);
                    break;
                case "#SYS#COUNTRY_Montenegro":
                    partValue = context.getString(R.string.COUNTRY_Montenegro);
                    break;
                case "#SYS#COUNTRY_Netherlands":
                    partValue = context.getString(R.string.COUNTRY_Netherlands);
                    break;
                case "#SYS#COUNTRY_Norway":
                    partValue = context.getString(R.string.COUNTRY_Norway);
                    break;
                case "#SYS#COUNTRY_Poland":
                    partValue = context.getString(R.string.COUNTRY_Poland);
                    break;
                case "#SYS#COUNTRY_Portugal":
                    partValue = context.getString(R.string.COUNTRY_Portugal);
                    break;
                case "#SYS#COUNTRY_Romania":
                    partValue = context.getString(R.string.COUNTRY_Romania);
                    break;
                case "#SYS#COUNTRY_Russia":
                    partValue = context.getString(R.string.COUNTRY_Russia);
                    break;
                case "#SYS#COUNTRY_SanMarino":
                    partValue = context.getString(R.string.COUNTRY_SanMarino);
                    break;
                case "#SYS#COUNTRY_Serbia":
                    partValue = context.getString(R.string.COUNTRY_Serbia);
                    break;
                case "#SYS#COUNTRY_Slovakia":
                    partValue = context.getString(R.string.COUNTRY_Slovakia);
                    break;
                case "#SYS#COUNTRY_Slovenia":
                    partValue = context.getString(R.string.COUNTRY_Slovenia);
                    break;
                case "#SYS#COUNTRY_Spain":
                    partValue = context.getString(R.string.COUNTRY_Spain);
                    break;
                case "#SYS#COUNTRY_Sweden":
                    partValue = context.getString(R.string.COUNTRY_Sweden);
                    break;
                case "#SYS#COUNTRY_Switzerland":
                    partValue = context.getString(R.string.COUNTRY_Switzerland);
                    break;
                case "#SYS#COUNTRY_Tajikistan":
                    partValue = context.getString(R.string.COUNTRY_Tajikistan);
                    break;
                case "#SYS#COUNTRY_Turkey":
                    partValue = context.getString(R.string.COUNTRY_Turkey);
                    break;
                case "#SYS#COUNTRY_Turkmenistan":
                    partValue = context.getString(R.string.COUNTRY_Turkmenistan);
                    break;
                case "#SYS#COUNTRY_Ukraine":
                    partValue = context.getString(R.string.COUNTRY_Ukraine);
                    break;
                case "#SYS#COUNTRY_UnitedKingdom":
                    partValue = context.getString(R.string.COUNTRY_UnitedKingdom);
                    break;
                case "#SYS#COUNTRY_Uzbekistan":
                    partValue = context.getString(R.string.COUNTRY_Uzbekistan);
                    break;
                case "#SYS#COUNTRY_VaticanCity":
                    partValue = context.getString(R.string.COUNTRY_VaticanCity);
                    break;
                case "#SYS#COUNTRY_Yugoslavia":
                    partValue = context.getString(R.string.COUNTRY_Yugoslavia);
                    break;
            }

            // Appends the translated or unchanged piece directly after the previous one, with
            // nothing between them.
            result += partValue;
        }

        return result;
    }

    /**
     * Expects a name followed by a bracketed, comma-separated list. It keeps the title-cased name
     * and the first list entry, trimmed. Example: "  my PHONE [A1, B2]" splits into "  my PHONE "
     * and "A1, B2]", then the first entry is "A1", giving "My Phone [A1]". Without a '[', the
     * Parts[1] lookup throws, and a null input throws too. In both cases the exception is caught
     * and the argument comes back unchanged.
     */
    public static String FormatDeviceName(String aDeviceName) {
        try {
            // '[' is escaped because it would open a character class in the split regex. Only the
            // text before the first '[' and the piece right after it are used.
            String[] Parts = aDeviceName.split("\\[");
            String[] MACParts = Parts[1].split(",");
            return toTitleCase(Parts[0].trim()) + " [" + MACParts[0].trim() + "]";
        } catch (Exception ex) {

        }
        return aDeviceName;
    }

    /**
     * Trims the string and collapses runs of spaces into one. It then upper-cases the first
     * character of each word and lower-cases the rest, and joins the words with single spaces.
     * Example: "  hELLO   wORLD " gives "Hello World". Only plain spaces count as separators, so
     * tabs or line breaks stay inside a word. The case changes use the default locale. A null
     * source throws inside the try and is returned as null.
     */
    public static String toTitleCase(String source) {
        try {
            String[] sourceParts = source.trim().replaceAll("[ ]+", " ").split(" ");
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < sourceParts.length; i++) {
                // After collapsing, an empty piece only comes from an empty or all-space input,
                // where split yields [""]. Skipping it keeps substring(0, 1) from failing and
                // makes the result "".
                if (sourceParts[i].length() > 0) {
                    // The separator goes in before each word except the first, so the output has
                    // no leading or trailing space.
                    if (i > 0) {
                        result.append(" ");
                    }
                    result.append(sourceParts[i].substring(0, 1).toUpperCase());
                    result.append(sourceParts[i].substring(1).toLowerCase());
                }
            }

            return result.toString();
        }
        catch (Exception ex) {
            return source;
        }
    }

    /**
     * The annotation only silences the lint warning about fixing the orientation in code; it has
     * no effect at run time.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public static void LockScreenOrientation(Activity aActivity) {
        // SCREEN_ORIENTATION_LOCKED freezes the activity in whatever rotation it has when this
        // runs, so calling it while the device is sideways keeps the landscape layout.
        aActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
}
