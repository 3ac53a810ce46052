/*
 * Holds the app's process-wide edition and licensing state in static fields, and decides how long
 * the trial lasts and who is exempt from it. InitInstallTime works out a first-install timestamp,
 * limits it to no later than the current time and ForcedRefreshTime, and passes it to Datasets and
 * SelvebexServer. getTrialPeriodDaysRemaining later reads that value back from Datasets to count
 * down a 33-day trial. The check*, name and title helpers all branch on AppType, so AppType (and
 * AppContext, for getAppName) must be assigned before they are used. The file also has a DNS
 * lookup that reports its result through a Handler, and a card-number block list that applies only
 * in the Free edition.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Declared abstract and holds only static members, so it is used as a static holder and never
 * instantiated. Every field is public static and mutable, so all callers in the process share one
 * copy of this state.
 */
public abstract class Selvebex {
    /**
     * Built from the device's default time zone, at midnight of the given day. Both the
     * install-time limit in InitInstallTime and the comparison in IsBeforeForcedRefreshTime read
     * this one object, so changing it moves both at once.
     */
    public static Calendar ForcedRefreshTime = new GregorianCalendar(2025, Calendar.MARCH, 1);

    /**
     * getAppName resolves its string resources through this context. It stays null until code
     * outside this class assigns it, and calling getAppName before then throws
     * NullPointerException.
     */
    public static Context AppContext;

    /**
     * Resource ids that this class never assigns or reads. As static ints they hold 0 until they
     * are assigned.
     */
    public static int id_ic_launcher;
    public static int id_ic_action;
    /**
     * Broadcast action strings that this class never assigns or reads. They stay null until set,
     * so code that registers or sends with them must run after that assignment.
     */
    public static String BROADCAST_SEND_TO_FINISH_1;
    public static String BROADCAST_SEND_TO_FINISH_2;
    public static String BROADCAST_GET_TO_FINISH;

    /**
     * Defaults to false. Nothing in this class reads or writes it; it is a flag shared with other
     * code through the static field.
     */
    public static boolean ActivityMainCreated;

    /**
     * Starts as an empty string rather than null, so getTeamName never returns null unless someone
     * assigns null here.
     */
    public static String TeamName = "";

    /**
     * The three editions. Free is the only one checkTrial accepts and Noad the only one checkPro
     * accepts, and getAppTypeName shows Noad as "Pro".
     */
    public enum AppTypes {Free, Noad, Team}

    /**
     * Defaults to Free, so until startup code assigns another edition, the trial checks and the
     * card block list apply.
     */
    public static AppTypes AppType = AppTypes.Free;


    /**
     * The starting value is the current UTC time, so a failed package lookup falls back to
     * "installed now". The value is then limited twice: it may not be later than now, and it may
     * not be later than ForcedRefreshTime. For example, an app first installed after
     * ForcedRefreshTime stores ForcedRefreshTime, so its trial days are counted from that instant.
     * Calling this again repeats the whole calculation and overwrites both stored copies.
     */
    static public void InitInstallTime(Context context) {
        long nowTime = ToolCalendar.getCalendarUtc().getTimeInMillis();
        long installTime = nowTime;
        try {
            context.getPackageManager();
            // firstInstallTime is the package's first install instant in epoch milliseconds. Only
            // NameNotFoundException is caught, which leaves installTime at nowTime; any other
            // exception from the lookup reaches the caller.
            installTime = ToolPackageManager.SafeGetPackageInfo(context, context.getApplicationContext().getPackageName()).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Handles a recorded install time that lies in the future, for example after the device
        // clock was set back. Replacing it with now means the elapsed time used for the trial
        // count starts at zero rather than negative.
        if (installTime > nowTime) {
            installTime = nowTime;
        }

        // The install time is never later than the forced refresh time
        long ForcedRefreshTimeTmp = ForcedRefreshTime.getTimeInMillis();
        // Both values are epoch milliseconds, so this comparison is independent of time zone even
        // though ForcedRefreshTime was built in local time.
        if (installTime > ForcedRefreshTimeTmp) {
            installTime = ForcedRefreshTimeTmp;
        }

        // Saved through Datasets, which is where getTrialPeriodDaysRemaining reads the install
        // time back from. The meaning of the false flag is defined inside Datasets.
        Datasets.updateInstalltime(installTime, false);


        // Also hands the same limited value to SelvebexServer, so it works from the same install
        // time as the local trial count.
        SelvebexServer.SetInstallTime(installTime);
    }

    /**
     * Every device below API 28 gets true without a time check. On newer devices the result is
     * whether the current moment is at or before ForcedRefreshTime.
     */
    public static boolean IsBeforeForcedRefreshTime() {
        // Build.VERSION_CODES.P is API level 28, so this branch covers every older platform
        // version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }

        Calendar calendar_now = Calendar.getInstance();
        // Calendar.compareTo compares the two millisecond instants, so the time zone of each
        // Calendar does not affect the result. A result of 0, meaning exactly equal, still counts
        // as before.
        if (calendar_now.compareTo(ForcedRefreshTime) <= 0)
            return true;
        else {
            return false;
        }
    }

    /**
     * Computes 33 minus the whole days elapsed since the stored install time, floored at 0, and
     * then applies two exemptions that turn 0 into 1. The context argument is used only for the
     * installed-app check in the first exemption.
     */
    public static long getTrialPeriodDaysRemaining(Context context) {

        long nowTime = ToolCalendar.getCalendarUtc().getTimeInMillis();
        long installTime = Datasets.getInstalltime();
        // Integer division drops partial days. For example, 10.9 days elapsed gives 10 and a
        // result of 23; 33.2 days elapsed gives 33 and a result of 0. If the clock now reads
        // earlier than the stored install time, the elapsed value is zero or negative and the
        // result can be 33 or more.
        long days = 33 - (nowTime - installTime) / 1000 / 60 / 60 / 24;
        // Clamps the count so callers never see a negative number of days; 40 days elapsed gives
        // 33 - 40 = -7, which becomes 0 here.
        if (days < 0) {
            days = 0;
        }
        // The exemptions run only once the count has reached 0. Each one sets the result to 1, and
        // it stays at 1 on every later call because the elapsed-days part is not rechecked.
        if (days == 0) {
            // The language test passes if either the device language or the language stored in
            // Datasets equals "ru" exactly; the pro-version check then has to pass as well.
            if ((LocaleManager.getLanguageOfDevice().equals("ru")) || (Datasets.getLanguage().equals("ru"))) {
                if (SelvebexInfo.isProVersionInstalled(context)) {
                    days = 1;
                }
            }

        }
        if (days == 0) {
            // The second exemption applies when the account stored in Datasets is on the
            // allow-list. A null account name would throw inside IsWhiteListed, because equals is
            // called on the argument.
            if (IsWhiteListed(Datasets.getAccountName())) {
                days = 1;
            }
        }
        // The result lies between 0 and 33 unless the clock has moved behind the stored install
        // time, as noted above.
        return days;
    }

    public static boolean checkTrial() {
        // Only the Free edition is treated as a trial; Noad and Team both return false.
        return AppType.equals(AppTypes.Free);
    }

    public static boolean checkPro() {
        // Only the Noad edition returns true, so a Team edition reports false here even though
        // checkUnlimited reports true for it.
        return AppType.equals(AppTypes.Noad);
    }

    public static boolean checkUnlimited() {
        // Defined as the inverse of checkTrial, so both Noad and Team count as unlimited.
        return !checkTrial();
    }

    /**
     * Returns the localized app name for the current edition from string resources, which needs
     * AppContext to be set first.
     */
    public static String getAppName() {
        switch (AppType) {
            case Free:
                return AppContext.getString(R.string.app_name_free);
            case Noad:
                return AppContext.getString(R.string.app_name_noad);
            case Team:
                return AppContext.getString(R.string.app_name_team);
        }
        // Every current enum value returns inside the switch; this line exists so the method
        // compiles. A null AppType would make the switch throw NullPointerException before
        // reaching it.
        return "";
    }

    /**
     * Unlike getAppName, these labels are fixed English strings and do not go through resources or
     * AppContext.
     */
    public static String getAppTypeName() {
        switch (AppType) {
            case Free:
                return "Free";
            case Noad:
                // The Noad edition is labelled "Pro" here, matching checkPro, which is true only
                // for Noad.
                return "Pro";
            case Team:
                return "Team";
        }
        // Reached only by compilation requirements; each enum constant returns above.
        return "";
    }

    public static String getTeamName() {
        return TeamName;
    }

    /**
     * Checks for an exact, case-sensitive match against two fixed account strings, with no
     * trimming or lowercasing. Because equals is called on the argument, passing null throws
     * NullPointerException instead of returning false.
     */
    public static Boolean IsDeveloper(String _lobolaccount) {
        if (_lobolaccount.equals("owner@maker.example"))
            return true;
        if (_lobolaccount.equals("dev2@maker.example"))
            return true;

        return false;
    }

    /**
     * Checks against only one of the two accounts accepted by IsDeveloper, so every account that
     * passes here also passes IsDeveloper.
     */
    public static Boolean IsMainDeveloper(String _lobolaccount) {
        if (_lobolaccount.equals("owner@maker.example"))
            return true;


        return false;
    }

    /**
     * A linear series of exact, case-sensitive string comparisons that returns true at the first
     * match. There are 398 entries: one that is also the IsMainDeveloper account, plus the
     * numbered customer accounts. Matching is done on the raw argument, so the stored account name
     * must match an entry character for character. A null argument throws NullPointerException.
     */
    public static Boolean IsWhiteListed(String _lobolaccount) {
        if (_lobolaccount.equals("owner@maker.example"))
            return true;
        // The numbered customer entries run in order from here to the end of the series. To add an
        // account, insert another if/return pair before the final return; the order of the entries
        // does not change the result.
        if (_lobolaccount.equals("customer001@mail.example"))
            return true;
        if (_lobolaccount.equals("customer002@mail.example"))
            return true;
        if (_lobolaccount.equals("customer003@mail.example"))
            return true;
        if (_lobolaccount.equals("customer004@mail.example"))
            return true;
        if (_lobolaccount.equals("customer005@mail.example"))
            return true;
        if (_lobolaccount.equals("customer006@mail.example"))
            return true;
        if (_lobolaccount.equals("customer007@mail.example"))
            return true;
        if (_lobolaccount.equals("customer008@mail.example"))
            return true;
        if (_lobolaccount.equals("customer009@mail.example"))
            return true;
        if (_lobolaccount.equals("customer010@mail.example"))
            return true;
        if (_lobolaccount.equals("customer011@mail.example"))
            return true;
        if (_lobolaccount.equals("customer012@mail.example"))
            return true;
        if (_lobolaccount.equals("customer013@mail.example"))
            return true;
        if (_lobolaccount.equals("customer014@mail.example"))
            return true;
        if (_lobolaccount.equals("customer015@mail.example"))
            return true;
        if (_lobolaccount.equals("customer016@mail.example"))
            return true;
        if (_lobolaccount.equals("customer017@mail.example"))
            return true;
        if (_lobolaccount.equals("customer018@mail.example"))
            return true;
        if (_lobolaccount.equals("customer019@mail.example"))
            return true;
        if (_lobolaccount.equals("customer020@mail.example"))
            return true;
        if (_lobolaccount.equals("customer021@mail.example"))
            return true;
        if (_lobolaccount.equals("customer022@mail.example"))
            return true;
        if (_lobolaccount.equals("customer023@mail.example"))
            return true;
        if (_lobolaccount.equals("customer024@mail.example"))
            return true;
        if (_lobolaccount.equals("customer025@mail.example"))
            return true;
        if (_lobolaccount.equals("customer026@mail.example"))
            return true;
        if (_lobolaccount.equals("customer027@mail.example"))
            return true;
        if (_lobolaccount.equals("customer028@mail.example"))
            return true;
        if (_lobolaccount.equals("customer029@mail.example"))
            return true;
        if (_lobolaccount.equals("customer030@mail.example"))
            return true;
        if (_lobolaccount.equals("customer031@mail.example"))
            return true;
        if (_lobolaccount.equals("customer032@mail.example"))
            return true;
        if (_lobolaccount.equals("customer033@mail.example"))
            return true;
        if (_lobolaccount.equals("customer034@mail.example"))
            return true;
        if (_lobolaccount.equals("customer035@mail.example"))
            return true;
        if (_lobolaccount.equals("customer036@mail.example"))
            return true;
        if (_lobolaccount.equals("customer037@mail.example"))
            return true;
        if (_lobolaccount.equals("customer038@mail.example"))
            return true;
        if (_lobolaccount.equals("customer039@mail.example"))
            return true;
        if (_lobolaccount.equals("customer040@mail.example"))
            return true;
        if (_lobolaccount.equals("customer041@mail.example"))
            return true;
        if (_lobolaccount.equals("customer042@mail.example"))
            return true;
        if (_lobolaccount.equals("customer043@mail.example"))
            return true;
        if (_lobolaccount.equals("customer044@mail.example"))
            return true;
        if (_lobolaccount.equals("customer045@mail.example"))
            return true;
        if (_lobolaccount.equals("customer046@mail.example"))
            return true;
        if (_lobolaccount.equals("customer047@mail.example"))
            return true;
        if (_lobolaccount.equals("customer048@mail.example"))
            return true;
        if (_lobolaccount.equals("customer049@mail.example"))
            return true;
        if (_lobolaccount.equals("customer050@mail.example"))
            return true;
        if (_lobolaccount.equals("customer051@mail.example"))
            return true;
        if (_lobolaccount.equals("customer052@mail.example"))
            return true;
        if (_lobolaccount.equals("customer053@mail.example"))
            return true;
        if (_lobolaccount.equals("customer054@mail.example"))
            return true;
        if (_lobolaccount.equals("customer055@mail.example"))
            return true;
        if (_lobolaccount.equals("customer056@mail.example"))
            return true;
        if (_lobolaccount.equals("customer057@mail.example"))
            return true;
        if (_lobolaccount.equals("customer058@mail.example"))
            return true;
        if (_lobolaccount.equals("customer059@mail.example"))
            return true;
        if (_lobolaccount.equals("customer060@mail.example"))
            return true;
        if (_lobolaccount.equals("customer061@mail.example"))
            return true;
        if (_lobolaccount.equals("customer062@mail.example"))
            return true;
        if (_lobolaccount.equals("customer063@mail.example"))
            return true;
        if (_lobolaccount.equals("customer064@mail.example"))
            return true;
        if (_lobolaccount.equals("customer065@mail.example"))
            return true;
        if (_lobolaccount.equals("customer066@mail.example"))
            return true;
        if (_lobolaccount.equals("customer067@mail.example"))
            return true;
        if (_lobolaccount.equals("customer068@mail.example"))
            return true;
        if (_lobolaccount.equals("customer069@mail.example"))
            return true;
        if (_lobolaccount.equals("customer070@mail.example"))
            return true;
        if (_lobolaccount.equals("customer071@mail.example"))
            return true;
        if (_lobolaccount.equals("customer072@mail.example"))
            return true;
        if (_lobolaccount.equals("customer073@mail.example"))
            return true;
        if (_lobolaccount.equals("customer074@mail.example"))
            return true;
        if (_lobolaccount.equals("customer075@mail.example"))
            return true;
        if (_lobolaccount.equals("customer076@mail.example"))
            return true;
        if (_lobolaccount.equals("customer077@mail.example"))
            return true;
        if (_lobolaccount.equals("customer078@mail.example"))
            return true;
        if (_lobolaccount.equals("customer079@mail.example"))
            return true;
        if (_lobolaccount.equals("customer080@mail.example"))
            return true;
        if (_lobolaccount.equals("customer081@mail.example"))
            return true;
        if (_lobolaccount.equals("customer082@mail.example"))
            return true;
        if (_lobolaccount.equals("customer083@mail.example"))
            return true;
        if (_lobolaccount.equals("customer084@mail.example"))
            return true;
        if (_lobolaccount.equals("customer085@mail.example"))
            return true;
        if (_lobolaccount.equals("customer086@mail.example"))
            return true;
        if (_lobolaccount.equals("customer087@mail.example"))
            return true;
        if (_lobolaccount.equals("customer088@mail.example"))
            return true;
        if (_lobolaccount.equals("customer089@mail.example"))
            return true;
        if (_lobolaccount.equals("customer090@mail.example"))
            return true;
        if (_lobolaccount.equals("customer091@mail.example"))
            return true;
        if (_lobolaccount.equals("customer092@mail.example"))
            return true;
        if (_lobolaccount.equals("customer093@mail.example"))
            return true;
        if (_lobolaccount.equals("customer094@mail.example"))
            return true;
        if (_lobolaccount.equals("customer095@mail.example"))
            return true;
        if (_lobolaccount.equals("customer096@mail.example"))
            return true;
        if (_lobolaccount.equals("customer097@mail.example"))
            return true;
        if (_lobolaccount.equals("customer098@mail.example"))
            return true;
        if (_lobolaccount.equals("customer099@mail.example"))
            return true;
        if (_lobolaccount.equals("customer100@mail.example"))
            return true;
        if (_lobolaccount.equals("customer101@mail.example"))
            return true;
        if (_lobolaccount.equals("customer102@mail.example"))
            return true;
        if (_lobolaccount.equals("customer103@mail.example"))
            return true;
        if (_lobolaccount.equals("customer104@mail.example"))
            return true;
        if (_lobolaccount.equals("customer105@mail.example"))
            return true;
        if (_lobolaccount.equals("customer106@mail.example"))
            return true;
        if (_lobolaccount.equals("customer107@mail.example"))
            return true;
        if (_lobolaccount.equals("customer108@mail.example"))
            return true;
        if (_lobolaccount.equals("customer109@mail.example"))
            return true;
        if (_lobolaccount.equals("customer110@mail.example"))
            return true;
        if (_lobolaccount.equals("customer111@mail.example"))
            return true;
        if (_lobolaccount.equals("customer112@mail.example"))
            return true;
        if (_lobolaccount.equals("customer113@mail.example"))
            return true;
        if (_lobolaccount.equals("customer114@mail.example"))
            return true;
        if (_lobolaccount.equals("customer115@mail.example"))
            return true;
        if (_lobolaccount.equals("customer116@mail.example"))
            return true;
        if (_lobolaccount.equals("customer117@mail.example"))
            return true;
        if (_lobolaccount.equals("customer118@mail.example"))
            return true;
        if (_lobolaccount.equals("customer119@mail.example"))
            return true;
        if (_lobolaccount.equals("customer120@mail.example"))
            return true;
        if (_lobolaccount.equals("customer121@mail.example"))
            return true;
        if (_lobolaccount.equals("customer122@mail.example"))
            return true;
        if (_lobolaccount.equals("customer123@mail.example"))
            return true;
        if (_lobolaccount.equals("customer124@mail.example"))
            return true;
        if (_lobolaccount.equals("customer125@mail.example"))
            return true;
        if (_lobolaccount.equals("customer126@mail.example"))
            return true;
        if (_lobolaccount.equals("customer127@mail.example"))
            return true;
        if (_lobolaccount.equals("customer128@mail.example"))
            return true;
        if (_lobolaccount.equals("customer129@mail.example"))
            return true;
        if (_lobolaccount.equals("customer130@mail.example"))
            return true;
        if (_lobolaccount.equals("customer131@mail.example"))
            return true;
        if (_lobolaccount.equals("customer132@mail.example"))
            return true;
        if (_lobolaccount.equals("customer133@mail.example"))
            return true;
        if (_lobolaccount.equals("customer134@mail.example"))
            return true;
        if (_lobolaccount.equals("customer135@mail.example"))
            return true;
        if (_lobolaccount.equals("customer136@mail.example"))
            return true;
        if (_lobolaccount.equals("customer137@mail.example"))
            return true;
        if (_lobolaccount.equals("customer138@mail.example"))
            return true;
        if (_lobolaccount.equals("customer139@mail.example"))
            return true;
        if (_lobolaccount.equals("customer140@mail.example"))
            return true;
        if (_lobolaccount.equals("customer141@mail.example"))
            return true;
        if (_lobolaccount.equals("customer142@mail.example"))
            return true;
        if (_lobolaccount.equals("customer143@mail.example"))
            return true;
        if (_lobolaccount.equals("customer144@mail.example"))
            return true;
        if (_lobolaccount.equals("customer145@mail.example"))
            return true;
        if (_lobolaccount.equals("customer146@mail.example"))
            return true;
        if (_lobolaccount.equals("customer147@mail.example"))
            return true;
        if (_lobolaccount.equals("customer148@mail.example"))
            return true;
        if (_lobolaccount.equals("customer149@mail.example"))
            return true;
        if (_lobolaccount.equals("customer150@mail.example"))
            return true;
        if (_lobolaccount.equals("customer151@mail.example"))
            return true;
        if (_lobolaccount.equals("customer152@mail.example"))
            return true;
        if (_lobolaccount.equals("customer153@mail.example"))
            return true;
        if (_lobolaccount.equals("customer154@mail.example"))
            return true;
        if (_lobolaccount.equals("customer155@mail.example"))
            return true;
        if (_lobolaccount.equals("customer156@mail.example"))
            return true;
        if (_lobolaccount.equals("customer157@mail.example"))
            return true;
        if (_lobolaccount.equals("customer158@mail.example"))
            return true;
        if (_lobolaccount.equals("customer159@mail.example"))
            return true;
        if (_lobolaccount.equals("customer160@mail.example"))
            return true;
        if (_lobolaccount.equals("customer161@mail.example"))
            return true;
        if (_lobolaccount.equals("customer162@mail.example"))
            return true;
        if (_lobolaccount.equals("customer163@mail.example"))
            return true;
        if (_lobolaccount.equals("customer164@mail.example"))
            return true;
        if (_lobolaccount.equals("customer165@mail.example"))
            return true;
        if (_lobolaccount.equals("customer166@mail.example"))
            return true;
        if (_lobolaccount.equals("customer167@mail.example"))
            return true;
        if (_lobolaccount.equals("customer168@mail.example"))
            return true;
        if (_lobolaccount.equals("customer169@mail.example"))
            return true;
        if (_lobolaccount.equals("customer170@mail.example"))
            return true;
        if (_lobolaccount.equals("customer171@mail.example"))
            return true;
        if (_lobolaccount.equals("customer172@mail.example"))
            return true;
        if (_lobolaccount.equals("customer173@mail.example"))
            return true;
        if (_lobolaccount.equals("customer174@mail.example"))
            return true;
        if (_lobolaccount.equals("customer175@mail.example"))
            return true;
        if (_lobolaccount.equals("customer176@mail.example"))
            return true;
        if (_lobolaccount.equals("customer177@mail.example"))
            return true;
        if (_lobolaccount.equals("customer178@mail.example"))
            return true;
        if (_lobolaccount.equals("customer179@mail.example"))
            return true;
        if (_lobolaccount.equals("customer180@mail.example"))
            return true;
        if (_lobolaccount.equals("customer181@mail.example"))
            return true;
        if (_lobolaccount.equals("customer182@mail.example"))
            return true;
        if (_lobolaccount.equals("customer183@mail.example"))
            return true;
        if (_lobolaccount.equals("customer184@mail.example"))
            return true;
        if (_lobolaccount.equals("customer185@mail.example"))
            return true;
        if (_lobolaccount.equals("customer186@mail.example"))
            return true;
        if (_lobolaccount.equals("customer187@mail.example"))
            return true;
        if (_lobolaccount.equals("customer188@mail.example"))
            return true;
        if (_lobolaccount.equals("customer189@mail.example"))
            return true;
        if (_lobolaccount.equals("customer190@mail.example"))
            return true;
        if (_lobolaccount.equals("customer191@mail.example"))
            return true;
        if (_lobolaccount.equals("customer192@mail.example"))
            return true;
        if (_lobolaccount.equals("customer193@mail.example"))
            return true;
        if (_lobolaccount.equals("customer194@mail.example"))
            return true;
        if (_lobolaccount.equals("customer195@mail.example"))
            return true;
        if (_lobolaccount.equals("customer196@mail.example"))
            return true;
        if (_lobolaccount.equals("customer197@mail.example"))
            return true;
        if (_lobolaccount.equals("customer198@mail.example"))
            return true;
        if (_lobolaccount.equals("customer199@mail.example"))
            return true;
        if (_lobolaccount.equals("customer200@mail.example"))
            return true;
        if (_lobolaccount.equals("customer201@mail.example"))
            return true;
        if (_lobolaccount.equals("customer202@mail.example"))
            return true;
        if (_lobolaccount.equals("customer203@mail.example"))
            return true;
        if (_lobolaccount.equals("customer204@mail.example"))
            return true;
        if (_lobolaccount.equals("customer205@mail.example"))
            return true;
        if (_lobolaccount.equals("customer206@mail.example"))
            return true;
        if (_lobolaccount.equals("customer207@mail.example"))
            return true;
        if (_lobolaccount.equals("customer208@mail.example"))
            return true;
        if (_lobolaccount.equals("customer209@mail.example"))
            return true;
        if (_lobolaccount.equals("customer210@mail.example"))
            return true;
        if (_lobolaccount.equals("customer211@mail.example"))
            return true;
        if (_lobolaccount.equals("customer212@mail.example"))
            return true;
        if (_lobolaccount.equals("customer213@mail.example"))
            return true;
        if (_lobolaccount.equals("customer214@mail.example"))
            return true;
        if (_lobolaccount.equals("customer215@mail.example"))
            return true;
        if (_lobolaccount.equals("customer216@mail.example"))
            return true;
        if (_lobolaccount.equals("customer217@mail.example"))
            return true;
        if (_lobolaccount.equals("customer218@mail.example"))
            return true;
        if (_lobolaccount.equals("customer219@mail.example"))
            return true;
        if (_lobolaccount.equals("customer220@mail.example"))
            return true;
        if (_lobolaccount.equals("customer221@mail.example"))
            return true;
        if (_lobolaccount.equals("customer222@mail.example"))
            return true;
        if (_lobolaccount.equals("customer223@mail.example"))
            return true;
        if (_lobolaccount.equals("customer224@mail.example"))
            return true;
        if (_lobolaccount.equals("customer225@mail.example"))
            return true;
        if (_lobolaccount.equals("customer226@mail.example"))
            return true;
        if (_lobolaccount.equals("customer227@mail.example"))
            return true;
        if (_lobolaccount.equals("customer228@mail.example"))
            return true;
        if (_lobolaccount.equals("customer229@mail.example"))
            return true;
        if (_lobolaccount.equals("customer230@mail.example"))
            return true;
        if (_lobolaccount.equals("customer231@mail.example"))
            return true;
        if (_lobolaccount.equals("customer232@mail.example"))
            return true;
        if (_lobolaccount.equals("customer233@mail.example"))
            return true;
        if (_lobolaccount.equals("customer234@mail.example"))
            return true;
        if (_lobolaccount.equals("customer235@mail.example"))
            return true;
        if (_lobolaccount.equals("customer236@mail.example"))
            return true;
        if (_lobolaccount.equals("customer237@mail.example"))
            return true;
        if (_lobolaccount.equals("customer238@mail.example"))
            return true;
        if (_lobolaccount.equals("customer239@mail.example"))
            return true;
        if (_lobolaccount.equals("customer240@mail.example"))
            return true;
        if (_lobolaccount.equals("customer241@mail.example"))
            return true;
        if (_lobolaccount.equals("customer242@mail.example"))
            return true;
        if (_lobolaccount.equals("customer243@mail.example"))
            return true;
        if (_lobolaccount.equals("customer244@mail.example"))
            return true;
        if (_lobolaccount.equals("customer245@mail.example"))
            return true;
        if (_lobolaccount.equals("customer246@mail.example"))
            return true;
        if (_lobolaccount.equals("customer247@mail.example"))
            return true;
        if (_lobolaccount.equals("customer248@mail.example"))
            return true;
        if (_lobolaccount.equals("customer249@mail.example"))
            return true;
        if (_lobolaccount.equals("customer250@mail.example"))
            return true;
        if (_lobolaccount.equals("customer251@mail.example"))
            return true;
        if (_lobolaccount.equals("customer252@mail.example"))
            return true;
        if (_lobolaccount.equals("customer253@mail.example"))
            return true;
        if (_lobolaccount.equals("customer254@mail.example"))
            return true;
        if (_lobolaccount.equals("customer255@mail.example"))
            return true;
        if (_lobolaccount.equals("customer256@mail.example"))
            return true;
        if (_lobolaccount.equals("customer257@mail.example"))
            return true;
        if (_lobolaccount.equals("customer258@mail.example"))
            return true;
        if (_lobolaccount.equals("customer259@mail.example"))
            return true;
        if (_lobolaccount.equals("customer260@mail.example"))
            return true;
        if (_lobolaccount.equals("customer261@mail.example"))
            return true;
        if (_lobolaccount.equals("customer262@mail.example"))
            return true;
        if (_lobolaccount.equals("customer263@mail.example"))
            return true;
        if (_lobolaccount.equals("customer264@mail.example"))
            return true;
        if (_lobolaccount.equals("customer265@mail.example"))
            return true;
        if (_lobolaccount.equals("customer266@mail.example"))
            return true;
        if (_lobolaccount.equals("customer267@mail.example"))
            return true;
        if (_lobolaccount.equals("customer268@mail.example"))
            return true;
        if (_lobolaccount.equals("customer269@mail.example"))
            return true;
        if (_lobolaccount.equals("customer270@mail.example"))
            return true;
        if (_lobolaccount.equals("customer271@mail.example"))
            return true;
        if (_lobolaccount.equals("customer272@mail.example"))
            return true;
        if (_lobolaccount.equals("customer273@mail.example"))
            return true;
        if (_lobolaccount.equals("customer274@mail.example"))
            return true;
        if (_lobolaccount.equals("customer275@mail.example"))
            return true;
        if (_lobolaccount.equals("customer276@mail.example"))
            return true;
        if (_lobolaccount.equals("customer277@mail.example"))
            return true;
        if (_lobolaccount.equals("customer278@mail.example"))
            return true;
        if (_lobolaccount.equals("customer279@mail.example"))
            return true;
        if (_lobolaccount.equals("customer280@mail.example"))
            return true;
        if (_lobolaccount.equals("customer281@mail.example"))
            return true;
        if (_lobolaccount.equals("customer282@mail.example"))
            return true;
        if (_lobolaccount.equals("customer283@mail.example"))
            return true;
        if (_lobolaccount.equals("customer284@mail.example"))
            return true;
        if (_lobolaccount.equals("customer285@mail.example"))
            return true;
        if (_lobolaccount.equals("customer286@mail.example"))
            return true;
        if (_lobolaccount.equals("customer287@mail.example"))
            return true;
        if (_lobolaccount.equals("customer288@mail.example"))
            return true;
        if (_lobolaccount.equals("customer289@mail.example"))
            return true;
        if (_lobolaccount.equals("customer290@mail.example"))
            return true;
        if (_lobolaccount.equals("customer291@mail.example"))
            return true;
        if (_lobolaccount.equals("customer292@mail.example"))
            return true;
        if (_lobolaccount.equals("customer293@mail.example"))
            return true;
        if (_lobolaccount.equals("customer294@mail.example"))
            return true;
        if (_lobolaccount.equals("customer295@mail.example"))
            return true;
        if (_lobolaccount.equals("customer296@mail.example"))
            return true;
        if (_lobolaccount.equals("customer297@mail.example"))
            return true;
        if (_lobolaccount.equals("customer298@mail.example"))
            return true;
        if (_lobolaccount.equals("customer299@mail.example"))
            return true;
        if (_lobolaccount.equals("customer300@mail.example"))
            return true;
        if (_lobolaccount.equals("customer301@mail.example"))
            return true;
        if (_lobolaccount.equals("customer302@mail.example"))
            return true;
        if (_lobolaccount.equals("customer303@mail.example"))
            return true;
        if (_lobolaccount.equals("customer304@mail.example"))
            return true;
        if (_lobolaccount.equals("customer305@mail.example"))
            return true;
        if (_lobolaccount.equals("customer306@mail.example"))
            return true;
        if (_lobolaccount.equals("customer307@mail.example"))
            return true;
        if (_lobolaccount.equals("customer308@mail.example"))
            return true;
        if (_lobolaccount.equals("customer309@mail.example"))
            return true;
        if (_lobolaccount.equals("customer310@mail.example"))
            return true;
        if (_lobolaccount.equals("customer311@mail.example"))
            return true;
        if (_lobolaccount.equals("customer312@mail.example"))
            return true;
        if (_lobolaccount.equals("customer313@mail.example"))
            return true;
        if (_lobolaccount.equals("customer314@mail.example"))
            return true;
        if (_lobolaccount.equals("customer315@mail.example"))
            return true;
        if (_lobolaccount.equals("customer316@mail.example"))
            return true;
        if (_lobolaccount.equals("customer317@mail.example"))
            return true;
        if (_lobolaccount.equals("customer318@mail.example"))
            return true;
        if (_lobolaccount.equals("customer319@mail.example"))
            return true;
        if (_lobolaccount.equals("customer320@mail.example"))
            return true;
        if (_lobolaccount.equals("customer321@mail.example"))
            return true;
        if (_lobolaccount.equals("customer322@mail.example"))
            return true;
        if (_lobolaccount.equals("customer323@mail.example"))
            return true;
        if (_lobolaccount.equals("customer324@mail.example"))
            return true;
        if (_lobolaccount.equals("customer325@mail.example"))
            return true;
        if (_lobolaccount.equals("customer326@mail.example"))
            return true;
        if (_lobolaccount.equals("customer327@mail.example"))
            return true;
        if (_lobolaccount.equals("customer328@mail.example"))
            return true;
        if (_lobolaccount.equals("customer329@mail.example"))
            return true;
        if (_lobolaccount.equals("customer330@mail.example"))
            return true;
        if (_lobolaccount.equals("customer331@mail.example"))
            return true;
        if (_lobolaccount.equals("customer332@mail.example"))
            return true;
        if (_lobolaccount.equals("customer333@mail.example"))
            return true;
        if (_lobolaccount.equals("customer334@mail.example"))
            return true;
        if (_lobolaccount.equals("customer335@mail.example"))
            return true;
        if (_lobolaccount.equals("customer336@mail.example"))
            return true;
        if (_lobolaccount.equals("customer337@mail.example"))
            return true;
        if (_lobolaccount.equals("customer338@mail.example"))
            return true;
        if (_lobolaccount.equals("customer339@mail.example"))
            return true;
        if (_lobolaccount.equals("customer340@mail.example"))
            return true;
        if (_lobolaccount.equals("customer341@mail.example"))
            return true;
        if (_lobolaccount.equals("customer342@mail.example"))
            return true;
        if (_lobolaccount.equals("customer343@mail.example"))
            return true;
        if (_lobolaccount.equals("customer344@mail.example"))
            return true;
        if (_lobolaccount.equals("customer345@mail.example"))
            return true;
        if (_lobolaccount.equals("customer346@mail.example"))
            return true;
        if (_lobolaccount.equals("customer347@mail.example"))
            return true;
        if (_lobolaccount.equals("customer348@mail.example"))
            return true;
        if (_lobolaccount.equals("customer349@mail.example"))
            return true;
        if (_lobolaccount.equals("customer350@mail.example"))
            return true;
        if (_lobolaccount.equals("customer351@mail.example"))
            return true;
        if (_lobolaccount.equals("customer352@mail.example"))
            return true;
        if (_lobolaccount.equals("customer353@mail.example"))
            return true;
        if (_lobolaccount.equals("customer354@mail.example"))
            return true;
        if (_lobolaccount.equals("customer355@mail.example"))
            return true;
        if (_lobolaccount.equals("customer356@mail.example"))
            return true;
        if (_lobolaccount.equals("customer357@mail.example"))
            return true;
        if (_lobolaccount.equals("customer358@mail.example"))
            return true;
        if (_lobolaccount.equals("customer359@mail.example"))
            return true;
        if (_lobolaccount.equals("customer360@mail.example"))
            return true;
        if (_lobolaccount.equals("customer361@mail.example"))
            return true;
        if (_lobolaccount.equals("customer362@mail.example"))
            return true;
        if (_lobolaccount.equals("customer363@mail.example"))
            return true;
        if (_lobolaccount.equals("customer364@mail.example"))
            return true;
        if (_lobolaccount.equals("customer365@mail.example"))
            return true;
        if (_lobolaccount.equals("customer366@mail.example"))
            return true;
        if (_lobolaccount.equals("customer367@mail.example"))
            return true;
        if (_lobolaccount.equals("customer368@mail.example"))
            return true;
        if (_lobolaccount.equals("customer369@mail.example"))
            return true;
        if (_lobolaccount.equals("customer370@mail.example"))
            return true;
        if (_lobolaccount.equals("customer371@mail.example"))
            return true;
        if (_lobolaccount.equals("customer372@mail.example"))
            return true;
        if (_lobolaccount.equals("customer373@mail.example"))
            return true;
        if (_lobolaccount.equals("customer374@mail.example"))
            return true;
        if (_lobolaccount.equals("customer375@mail.example"))
            return true;
        if (_lobolaccount.equals("customer376@mail.example"))
            return true;
        if (_lobolaccount.equals("customer377@mail.example"))
            return true;
        if (_lobolaccount.equals("customer378@mail.example"))
            return true;
        if (_lobolaccount.equals("customer379@mail.example"))
            return true;
        if (_lobolaccount.equals("customer380@mail.example"))
            return true;
        if (_lobolaccount.equals("customer381@mail.example"))
            return true;
        if (_lobolaccount.equals("customer382@mail.example"))
            return true;
        if (_lobolaccount.equals("customer383@mail.example"))
            return true;
        if (_lobolaccount.equals("customer384@mail.example"))
            return true;
        if (_lobolaccount.equals("customer385@mail.example"))
            return true;
        if (_lobolaccount.equals("customer386@mail.example"))
            return true;
        if (_lobolaccount.equals("customer387@mail.example"))
            return true;
        if (_lobolaccount.equals("customer388@mail.example"))
            return true;
        if (_lobolaccount.equals("customer389@mail.example"))
            return true;
        if (_lobolaccount.equals("customer390@mail.example"))
            return true;
        if (_lobolaccount.equals("customer391@mail.example"))
            return true;
        if (_lobolaccount.equals("customer392@mail.example"))
            return true;
        if (_lobolaccount.equals("customer393@mail.example"))
            return true;
        if (_lobolaccount.equals("customer394@mail.example"))
            return true;
        if (_lobolaccount.equals("customer395@mail.example"))
            return true;
        if (_lobolaccount.equals("customer396@mail.example"))
            return true;
        if (_lobolaccount.equals("customer397@mail.example"))
            return true;


        // Returned only when none of the entries above matched, which also covers an empty string.
        return false;
    }

    // Sends 0 to the handler if the MX lookup answer contains an "Authority" section, otherwise 1
    public static void checkDomain(String domain, Handler handlerCheckDomain) {
        // Starts at 1, so any failure reports 1: a malformed URL, a network or read error, an
        // exception thrown because this ran on the main thread, or a null connection. This is the
        // same value as a response that lacks "Authority".
        int result = 1;
        try {
            // Queries the public DNS-over-HTTPS JSON service for MX records of the domain. The
            // domain is concatenated into the query string exactly as given. The request blocks
            // the calling thread until the response has been read.
            URL url = new URL("https://dns.google/resolve?name=" + domain + "&type=MX");
            URLConnection urlc = url.openConnection();
            // Only a non-null connection is read; otherwise result stays at 1 and the handler
            // still receives it.
            if (urlc != null) {
                // The try-with-resources block closes the reader, and with it the response stream,
                // whether reading finishes or throws.
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlc.getInputStream()))) {
                    StringBuilder strTemp = new StringBuilder();
                    String str;
                    // readLine drops line endings, so the lines are joined with no separators; a
                    // substring search over the whole body does not need them.
                    while ((str = br.readLine()) != null)
                        strTemp.append(str);
                    String result_out = strTemp.toString();
                    // A plain substring search over the raw response, not a JSON parse. The index
                    // must be greater than 0, so a match at the very first character would not
                    // count.
                    if (result_out.indexOf("Authority") > 0) {
                        result = 0;
                    }
                }
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" before it is
            // logged, and result keeps whatever value it had when the exception was thrown.
            Log.e("checkDomain", String.valueOf(e.getLocalizedMessage()));
        }
        // The handler is called exactly once on every path. The 0/1 result travels in the
        // message's what field and is delivered on the handler's thread.
        handlerCheckDomain.sendMessage(handlerCheckDomain.obtainMessage(result));
    }

    /**
     * Chooses the same per-edition title string as getAppName, but passes the resource id to
     * SelvebexToolHtml.setActivityTitle instead of resolving it here, so AppContext is not needed.
     */
    public static void setActivitiTitle(Activity activity) {
        int id;
        switch (AppType) {
            case Free:
                id = R.string.app_name_free;
                break;
            case Noad:
                id = R.string.app_name_noad;
                break;
            case Team:
                id = R.string.app_name_team;
                break;
            // The default branch is needed so id is definitely assigned before use. It leaves the
            // title unchanged without calling the helper.
            default:
                return;
        }
        SelvebexToolHtml.setActivityTitle(activity, id);
    }

    /**
     * The context is cast to Activity, so passing an application or service Context throws
     * ClassCastException. finishAndRemoveTask finishes the activity and removes its task from the
     * recent-tasks list.
     */
    public static void exitApplication(Context context) {
       ((Activity)context).finishAndRemoveTask();
    }

    /**
     * In any edition other than Free this returns false before any card is checked. In Free, the
     * card is blocked if any listed string appears anywhere inside it, since contains matches
     * substrings; extra characters around a listed value still match. A null card in Free throws
     * NullPointerException.
     */
    static public boolean IsForbiddenCardForFree(String card) {
        if (!Selvebex.checkTrial()) {
            return false;
        }
        // Each check returns true as soon as it matches, so the order of the entries does not
        // affect the result. A new value goes in as another contains line before the final return.
        if (card.contains("16203061419200")) return true;
        if (card.contains("18104071519200")) return true;
        if (card.contains("18005041119100")) return true;
        if (card.contains("17707061169200")) return true;
        if (card.contains("17905150831700")) return true;
        if (card.contains("17110091085600")) return true;
        if (card.contains("17809090661800")) return true;
        if (card.contains("18011120953400")) return true;
        if (card.contains("17604171087100")) return true;
        if (card.contains("17211170655500")) return true;
        if (card.contains("16204071155500")) return true;
        if (card.contains("15708191139800")) return true;
        if (card.contains("16310060827500")) return true;
        if (card.contains("17505090299200")) return true;
        if (card.contains("18604220523400")) return true;
        if (card.contains("00000019564620")) return true;
        if (card.contains("00000020037270")) return true;
        if (card.contains("LV100000389590")) return true;
        if (card.contains("LV100000234550")) return true;
        if (card.contains("17812180725900")) return true;
        if (card.contains("17609130689500")) return true;
        if (card.contains("16602070037300")) return true;
        if (card.contains("E80046328A0000")) return true;
        if (card.contains("E80054728P0000")) return true;
        if (card.contains("E80039354K0000")) return true;
        if (card.contains("E80029873Q0000")) return true;
        if (card.contains("I-000010321790")) return true;
        if (card.contains("I-000012575650")) return true;
        if (card.contains("00000010908440")) return true;
        if (card.contains("10000003714900")) return true;
        if (card.contains("10000012556560")) return true;
        if (card.contains("UAD0000008PF40")) return true;
        if (card.contains("E58450026B0000")) return true;
        if (card.contains("19501210955100")) return true;
        if (card.contains("17307251755400")) return true;
        if (card.contains("LV100000412610")) return true;
        if (card.contains("LV100000537360")) return true;
        if (card.contains("LV100000008110")) return true;
        if (card.contains("LV110000104670")) return true;
        if (card.contains("00000000653080")) return true;
        if (card.contains("00000000713270")) return true;
        if (card.contains("RUD00000067603")) return true;
        if (card.contains("UAD00001495970")) return true;
        if (card.contains("36008180280000")) return true;
        if (card.contains("000000000AZPA0")) return true;
        if (card.contains("00000000744290")) return true;
        if (card.contains("V1000001289700")) return true;
        if (card.contains("00000000520760")) return true;
        if (card.contains("00000001557070")) return true;
        if (card.contains("V1000000742100")) return true;
        if (card.contains("RUD00000565647")) return true;
        if (card.contains("00000001447870")) return true;
        if (card.contains("V1000001785290")) return true;
        if (card.contains("00000001551570")) return true;
        if (card.contains("00000000932380")) return true;
        if (card.contains("000000000A9L60")) return true;
        if (card.contains("00000001581810")) return true;
        if (card.contains("19012070129700")) return true;
        if (card.contains("17606220209800")) return true;
        if (card.contains("UAD00000214300")) return true;
        if (card.contains("UAD00001459030")) return true;
        if (card.contains("16603151599500")) return true;
        if (card.contains("RUD00000153210")) return true;
        if (card.contains("RUD00000708768")) return true;
        if (card.contains("RUD00000020158")) return true;
        if (card.contains("17307251755400")) return true;

        // Reached only in the Free edition when none of the listed strings occurs in the card.
        return false;
    }




}
