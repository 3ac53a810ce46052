/*
 * Represents one detected violation in the card data: a type, a law group derived from that type,
 * a severity level, a local time span, the span's length and the graded duration, both in seconds,
 * and a free-text comment. All fields are final and set once in a constructor. The constructors
 * without a level argument compute it with CalcFineLevel, and every constructor except the default
 * one derives the law with getLaw. The get...Text methods turn type, level, comment and durations
 * into localized Android strings, ToXml and toString serialize the fields, and the nested
 * comparator sorts instances by their time span.
 */
package eu.selvebex.drivercardreader_common.userreport;

import android.content.Context;

import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.ToolCalendar;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Immutable after construction, so a maintainer changing rules edits the static tables below
 * rather than any instance state.
 */
public class InfoFine {
    /**
     * Law is never passed in; each constructor except the default one gets it from getLaw(type).
     */
    public enum Law{
        None,
        AETR,
        WTD,
        TACHO,
        OTHER;
    };

    /**
     * Declared from least to most severe, and FineValue returns increasing amounts in this same
     * order.
     */
    public enum Level{
        None,MI,SI,VSI,MSI;
    };

    // Hoehe der Strafe je Stufe
    public static int FineValue(Level x)
    {
        // Maps each level to a fixed amount, for example VSI gives 6000; Level.None has no case
        // and falls through to 0.
        switch (x)
        {
            case MI:    return 500;
            case SI:    return 1000;
            case VSI:   return 6000;
            case MSI:   return 9000;
        }
        return 0;
    }
    public static int FineValueMini()
    {
        // Integer division of the MI amount by 500, which gives 1 with the current table; an MI
        // amount below 500 would make this 0.
        return FineValue(Level.MI)/500;
    }

    /**
     * The trailing hh:mm notes match the reference limits that getCommentText prints for these
     * types.
     */
    public enum Type{
        None,
        WeekDriving_one,  // 56:00
        WeekDriving_two,  // 90:00
        DayDriving_9,     // 09:00
        DayDriving_10,    // 10:00
        ContinuousDriving,   // 04:30
        Weekly_TooShort_45,
        Weekly_TooShort_24,
        Weekly_TooLate,


        Rest_DailyNormal_Fine,
        Rest_DailySplit_Fine,
        Rest_DailyReduced_Fine,
        Rest_DailyStaff_Fine,

        Mode_Incorrect_Use,
        Missing_CountryCode,
        Missing_CountryCode_Border,
        Missing_ManualEntry,
        Rest45InVehicle,
        VehicleCheck,

        WeekWorking_48,
        WeekWorking_60,
        Working_IsNight_10,
        ContinuousWorking_6,
        ContinuousWorking_9,
        ContinuousWorking_6S
    };

    /**
     * Length of the whole time span in seconds, either passed in or computed by
     * ToolCalendar.IntervalLength; the rest texts compare it against 11 or 9 hours.
     */
    public final int dt;
    /**
     * The measured duration in seconds that CalcFineLevel grades and getCommentText prints, for
     * example driving time, rest length or the break total.
     */
    public final int dt_fine;
    
    public final Law law;
    public  final Type type;
    public final Level level;

    /**
     * Also acts as a selector: exact values such as "1+1", "2+2", "noc,1+1", "noc,2+2",
     * "overdrive" and "overrun" choose texts, so it must not be null because equals is called on
     * it.
     */
    public  final  String comment;
    
    /**
     * Null only in the default constructor; getPeriodText and the comparator dereference these, so
     * they need instances built with real times.
     */
    public final Calendar time_begin_local;
    public final Calendar time_end_local;



    /**
     * Placeholder with every enum set to None, no times, zero durations and an empty comment;
     * toString prints only type and level for it because the times are null.
     */
    public InfoFine() {
        law = Law.None;
        type = Type.None;
        level = Level.None;
        time_begin_local=null;
        time_end_local=null;
        dt = 0;
        dt_fine = 0;
        comment="";
    }


    public static Level CalcFineLevel(Type type, int dt_fine)
    {
        // Same grading with the MSI cap turned off.
        return CalcFineLevel(type, dt_fine, false);
    }

    // noMSI: Tageslenkzeit wird hoechstens als VSI eingestuft
    public static Level CalcFineLevel(Type type, int dt_fine, boolean noMSI)
    {
        // Converts seconds to fractional hours and minutes; for example dt_fine 37800 gives h =
        // 10.5 and m = 630. The working-break cases grade by m and all other cases by h.
        double h = (double)dt_fine / (double)3600;
        double m = (double)dt_fine / (double)60;

        switch (type)
        {
            // Strictly more than 9 h is MI, so exactly 32400 s is None. With dt_fine 49000 s, h is
            // about 13.61, which gives MSI, or VSI when noMSI caps the level.
            case DayDriving_9:    if (h>=13.50 && !noMSI)
                                        return Level.MSI;
                                  if (h>=11.)   return Level.VSI;
                                  if (h>=10.)   return Level.SI;
                                  if (h> 9.)    return Level.MI;
                                  return  Level.None;
            // Same shape shifted up by one hour, with MSI from 15 h; noMSI is honoured only by
            // these two day-driving cases.
            case DayDriving_10:   if (h>=15.00 && !noMSI)
                                        return Level.MSI;
                                  if (h>=12.)   return Level.VSI;
                                  if (h>=11.)   return Level.SI;
                                  if (h>10.)    return Level.MI;
                                  return  Level.None;
            // MSI here does not depend on noMSI; exactly 60 h (216000 s) already reaches SI
            // because the test is >=.
            case WeekDriving_one: if (h>=70.00)
                                        return Level.MSI;
                                  if (h>=65.)   return Level.VSI;
                                  if (h>=60.)   return Level.SI;
                                  if (h>56.)    return Level.MI;
                                  return  Level.None;
            // The thresholds are the weekly ones scaled for a two-week total: MI above 90 h and
            // MSI from 112.5 h.
            case WeekDriving_two: if (h>=112.5)
                                        return Level.MSI;
                                  if (h>=105.)  return Level.VSI;
                                  if (h>=100.)  return Level.SI;
                                  if (h> 90.)   return Level.MI;
                                  return  Level.None;
            // Never returns MSI; exactly 4.5 h is None and 5 h (18000 s) is SI.
            case ContinuousDriving:if (h>= 6.) return Level.VSI;
                                  if (h>= 5.)   return Level.SI;
                                  if (h>4.5)    return Level.MI;
                                  return  Level.None;

            // Rest grading is inverted, so a shorter rest is worse. For example, 9 h is not below
            // 8.5 but is below 10, which gives SI, while 11 h or more gives None.
            case Rest_DailyNormal_Fine:if (h< 8.5) return Level.VSI;
                                   if (h<10)   return Level.SI;
                                   if (h<11)   return Level.MI;
                                   return  Level.None;


            // Reduced, split and staff rests share identical thresholds of 7, 8 and 9 hours, so a
            // change to one usually means a change to all three.
            case Rest_DailyReduced_Fine:if (h< 7.0) return Level.VSI;
                                   if (h<8)   return Level.SI;
                                   if (h<9)   return Level.MI;
                                   return  Level.None;

            case Rest_DailySplit_Fine:if (h< 7.0) return Level.VSI;
                                   if (h<8)   return Level.SI;
                                   if (h<9)   return Level.MI;
                                   return  Level.None;

            case Rest_DailyStaff_Fine:if (h< 7.0) return Level.VSI;
                                   if (h<8)   return Level.SI;
                                   if (h<9)   return Level.MI;
                                   return  Level.None;



            // For example, 40 h is not below 36 but is below 42, which gives SI; 45 h or more is
            // None.
            case Weekly_TooShort_45:
                                if (h<36.)  return Level.VSI;
                                if (h<42.)  return Level.SI;
                                if (h<45.)  return Level.MI;
                                return Level.None;

            // Same inverted scheme for the 24 h minimum: 21 h falls between 20 and 22 and gives
            // SI.
            case Weekly_TooShort_24:
                                if (h<20.)  return Level.VSI;
                                if (h<22.)  return Level.SI;
                                if (h<24.)  return Level.MI;
                                return Level.None;

            // Here dt_fine grows with lateness: above 144 h is MI, and for example 150 h is at
            // least 147 and gives SI.
            case Weekly_TooLate:
                                if (h>=156.)   return Level.VSI;
                                if (h>=147.)   return Level.SI;
                                if (h>144)    return Level.MI;
                                return  Level.None;

            // Working time is graded upward like driving time but has no MSI step; exactly 48 h
            // gives None.
            case WeekWorking_48:// max. Wochenarbeitszeit
                                if (h>=60.)   return Level.VSI;
                                if (h>=56.)   return Level.SI;
                                if (h>48.)    return Level.MI;
                                return  Level.None;

            case WeekWorking_60:// max. Wochenarbeitszeit
                                if (h>=70.)   return Level.VSI;
                                if (h>=65.)   return Level.SI;
                                if (h>60)     return Level.MI;
                                return  Level.None;

            // More than 10 h is MI, 11 h is SI and 13 h is VSI; noMSI has no effect here.
            case Working_IsNight_10:// Max nachtarbeitszeit (10h)
                                    if (h>=13.)   return Level.VSI;
                                    if (h>=11.)   return Level.SI;
                                    if (h>10.)    return Level.MI;
                                    return  Level.None;

            // Graded in minutes and inclusive at the lower two bounds. For example, 900 s gives m
            // = 15, which is over 10 and at most 20, so SI; 30 min or more is None.
            case ContinuousWorking_6:   if (m<= 10)   return Level.VSI;
                                        if (m<= 20)   return Level.SI;
                                        if (m<30)    return Level.MI;
                                        return  Level.None;

            // For example, 1500 s gives m = 25, which is over 20 and at most 30, so SI; 45 min or
            // more is None.
            case ContinuousWorking_9:   if (m<= 20)   return Level.VSI;
                                        if (m<= 30)   return Level.SI;
                                        if (m<45)    return Level.MI;
                                        return  Level.None;
            // Always SI, whatever dt_fine is.
            case ContinuousWorking_6S:return Level.SI;
        }
        // Types without a case here, such as VehicleCheck, Missing_CountryCode or
        // Mode_Incorrect_Use, always grade as None; a constructor that takes a level is needed to
        // give them anything else.
        return  Level.None;
    };

    /**
     * Takes both the level and dt as given, so dt need not match the span between the two times.
     */
    public InfoFine(Type _type, Level _level,
            Calendar _time_begin_local,Calendar _time_end_local,
            int _dt,int _dt_fine, String _comment) {
        law = getLaw(_type);
        type = _type;
        level = _level;
        time_begin_local = _time_begin_local;
        time_end_local = _time_end_local;
        dt = _dt;
        dt_fine  = _dt_fine;
        comment = _comment;
    }

    /**
     * Level is given, and dt is computed from the two times, so both must suit
     * ToolCalendar.IntervalLength.
     */
    public InfoFine(Type _type, Level _level,
            Calendar _time_begin_local,Calendar _time_end_local,
            int _dt_fine, String _comment) {
        law = getLaw(_type);
        type = _type;
        level = _level;
        time_begin_local = _time_begin_local;
        time_end_local = _time_end_local;
        dt = ToolCalendar.IntervalLength(_time_begin_local, _time_end_local);
        dt_fine  = _dt_fine;
        comment = _comment;
    }


    /**
     * Level is computed from dt_fine by type with the MSI cap off, and dt is computed from the
     * times.
     */
    public InfoFine(Type _type,
            Calendar _time_begin_local,Calendar _time_end_local,
            int _dt_fine,  String _comment) {
        law = getLaw(_type);
        type = _type;
        level = CalcFineLevel(type, _dt_fine);
        time_begin_local = _time_begin_local;
        time_end_local = _time_end_local;
        dt = ToolCalendar.IntervalLength(_time_begin_local, _time_end_local);
        dt_fine  = _dt_fine;
        comment = _comment;
    }

    /**
     * As the constructor above, but noMSI_ is passed on so day-driving cases can be capped at VSI.
     */
    public InfoFine(Type _type,
                    Calendar _time_begin_local,Calendar _time_end_local,
                    int _dt_fine, boolean noMSI_,  String _comment) {
        law = getLaw(_type);
        type = _type;
        level = CalcFineLevel(type, _dt_fine, noMSI_);
        time_begin_local = _time_begin_local;
        time_end_local = _time_end_local;
        dt = ToolCalendar.IntervalLength(_time_begin_local, _time_end_local);
        dt_fine  = _dt_fine;
        comment = _comment;
    }



    /**
     * Reads only its argument, so calling it from constructors before the other fields are set is
     * harmless. The cases cover all 25 Type constants: 6 WTD, 12 AETR, 4 OTHER, 2 TACHO and None.
     */
    public final Law getLaw(Type infoFineType)
    {
        switch (infoFineType)
        {
            case None:
                    return Law.None;


            case Working_IsNight_10:
            case WeekWorking_48:
            case WeekWorking_60:
            case ContinuousWorking_6:
            case ContinuousWorking_9:
            case ContinuousWorking_6S:
                return Law.WTD;

            case DayDriving_9:
            case DayDriving_10:
            case WeekDriving_one:
            case WeekDriving_two:
            case ContinuousDriving:
            case Weekly_TooShort_45:
            case Weekly_TooShort_24:
            case Weekly_TooLate:
            case Rest_DailyNormal_Fine:
            case Rest_DailyReduced_Fine:
            case Rest_DailySplit_Fine:
            case Rest_DailyStaff_Fine:
                return Law.AETR;

            case Mode_Incorrect_Use:
            case Missing_ManualEntry:
            case Rest45InVehicle:
            case VehicleCheck:
                return Law.OTHER;

            case Missing_CountryCode:
            case Missing_CountryCode_Border:
                return Law.TACHO;

        }
        // Only a Type constant added without a case above would reach this line and get Law.None.
        return Law.None;
    }
    
   /**
    * Several types share one string, for example all three working-break types use
    * ContinuousWorking_69. Types with no case, such as VehicleCheck, Mode_Incorrect_Use and
    * Missing_ManualEntry, give an empty string.
    */
   public String getLawText(Context context)  {
       switch (type)
       {
           case Missing_CountryCode:
           case Missing_CountryCode_Border:      return context.getString(R.string.Missing_CountryCode);
           case DayDriving_9:
           case DayDriving_10:                   return  context.getString(R.string.DayDriving);
           case WeekDriving_one:                 return context.getString(R.string.WeekDriving_one);
           case WeekDriving_two:                 return context.getString(R.string.WeekDriving_two);
           case ContinuousDriving:               return context.getString(R.string.ContinuousDriving);

           case WeekWorking_48:       return context.getString(R.string.WeekWorking_48);
           case WeekWorking_60:       return context.getString(R.string.WeekWorking_60);
           case Working_IsNight_10:   return context.getString(R.string.Working_IsNight_10);
           case ContinuousWorking_6:   return context.getString(R.string.ContinuousWorking_69);
           case ContinuousWorking_9:   return context.getString(R.string.ContinuousWorking_69);
           case ContinuousWorking_6S:   return context.getString(R.string.ContinuousWorking_69);

           case Weekly_TooShort_45:
               // Exact, case-sensitive matches on comment; "2+2" and "noc,2+2" both give
               // Info_International, and any other comment falls back to the generic
               // Weekly_TooShort text.
               if  (comment.equals("1+1"))
                   return context.getString(R.string.Weekly_TooShort_1_1);
               if  (comment.equals("2+2"))
                   return context.getString(R.string.Info_International);
               if  (comment.equals("noc,1+1"))
                   return context.getString(R.string.Weekly_TooShort_NOC);
               if  (comment.equals("noc,2+2"))
                   return context.getString(R.string.Info_International);
               return context.getString(R.string.Weekly_TooShort);
           case Weekly_TooShort_24:
               if  (comment.equals("1+1"))
                   return context.getString(R.string.Weekly_TooShort_1_1);
               if  (comment.equals("2+2"))
                   return context.getString(R.string.Info_International);
               return context.getString(R.string.Weekly_TooShort);
           case Weekly_TooLate:                  return  context.getString(R.string.Weekly_TooLate);

           case Rest_DailyNormal_Fine:
           {
               // Chooses between the two texts using dt, not dt_fine: a span of at least 39600 s
               // gives Daily_TooLate, while a shorter span, including dt = 0, gives
               // Daily_TooShort.
               if (dt>=11*3600)
                   return  context.getString(R.string.Daily_TooLate);
               return context.getString(R.string.Daily_TooShort);
           }

           case Rest_DailyReduced_Fine:
           case Rest_DailySplit_Fine:
           {
               // The same rule with a 9 h (32400 s) bound for reduced and split rests.
               if (dt>=9*3600)
                   return  context.getString(R.string.Daily_TooLate);
               return context.getString(R.string.Daily_TooShort);
           }

           case Rest_DailyStaff_Fine:
           {
               // The staff rest repeats the 9 h rule in its own block, so a change to the
               // threshold must be made in both places.
               if (dt>=9*3600)
                   return  context.getString(R.string.Daily_TooLate);
               return context.getString(R.string.Daily_TooShort);
           }
           case Rest45InVehicle:                return context.getString(R.string.Rest45InVehicle);

       }
       return "";
   }
    
   public String getFineText(Context context)  {
        // Only the four driving types have separate texts for MSI, and for these types any other
        // level uses the normal text. Types without a case, such as None, give an empty string.
        switch (type)
        {
            case Missing_CountryCode:                                   return context.getString(R.string.Fine_Missing_CountryCode);
            case Missing_CountryCode_Border:                             return context.getString(R.string.Fine_Missing_CountryCode_Border);
            case DayDriving_9:     if (level.equals(Level.MSI))         return context.getString(R.string.Fine_DayDriving_9_msi);
                                   else         return  context.getString(R.string.Fine_DayDriving_9);
            case DayDriving_10:     if (level.equals(Level.MSI))        return context.getString(R.string.Fine_DayDriving_10_msi);
                                    else         return  context.getString(R.string.Fine_DayDriving_10);
            case WeekDriving_one: if (level.equals(Level.MSI))           return context.getString(R.string.Fine_WeekDriving_one_msi);
                                    else         return  context.getString(R.string.Fine_WeekDriving_one);
            case WeekDriving_two: if (level.equals(Level.MSI))           return context.getString(R.string.Fine_WeekDriving_two_msi);
                                    else         return  context.getString(R.string.Fine_WeekDriving_two);
            case ContinuousDriving: return context.getString(R.string.Fine_ContinuousDriving);

            case WeekWorking_48:       return context.getString(R.string.Fine_WeekWorking_48);
            case WeekWorking_60:       return context.getString(R.string.Fine_WeekWorking_60);
            case Working_IsNight_10:    return context.getString(R.string.Fine_Working_IsNight_10);
            case ContinuousWorking_6:    return context.getString(R.string.Fine_ContinuousWorking_6);
            case ContinuousWorking_9:    return context.getString(R.string.Fine_ContinuousWorking_9);
            case ContinuousWorking_6S:     return context.getString(R.string.Fine_ContinuousWorking_6S);

          
            case Weekly_TooShort_45:    return context.getString(R.string.Fine_Weekly_TooShort_45);
            case Weekly_TooShort_24:     return context.getString(R.string.Fine_Weekly_TooShort_24);
            case Weekly_TooLate:       return context.getString(R.string.Fine_Weekly_TooLate);
            case Rest_DailyNormal_Fine:   return context.getString(R.string.Fine_Rest_DailyNormal_Fine);
            case Rest_DailyReduced_Fine:  return context.getString(R.string.Fine_Rest_DailyReduced_Fine);
            case Rest_DailySplit_Fine:    return context.getString(R.string.Fine_Rest_DailySplit_Fine);
            case Rest_DailyStaff_Fine:    return context.getString(R.string.Fine_Rest_DailyStaff_Fine);
            case Mode_Incorrect_Use:    return context.getString(R.string.Fine_Mode_Incorrect_Use);
            case Missing_ManualEntry:  return context.getString(R.string.Fine_Missing_ManualEntry);
            case Rest45InVehicle:       return context.getString(R.string.Fine_Rest45InVehicle);
            case VehicleCheck:          return context.getString(R.string.Fine_VehicleCheck);
            
        }    
        return "";
    }


    public String getLevelText(Context context)  {
        // Level.None has no text and returns an empty string.
        switch (level)
        {
            case MI:    return  context.getString(R.string.MI);
            case SI:    return  context.getString(R.string.SI);
            case VSI:    return  context.getString(R.string.VSI);
            case MSI:    return  context.getString(R.string.MSI);
        }
        return "";
    }

    public String getMobilityPackOverdriveText(Context context)  {
        // Non-empty only when comment is exactly "overdrive" or "overrun"; any other comment,
        // including an empty one, gives an empty string.
        if (comment.equals("overdrive") || comment.equals("overrun"))        
                return context.getString(R.string.Info_Overdrive);    
        return  "";
    }


    public String getCommentText(Context context)  {
        // Most cases build a label, then the formatted dt_fine, then the formatted reference limit
        // in parentheses. For example, DayDriving_9 with dt_fine 37800 prints the driving label,
        // HHMM(37800) and HHMM(32400).
        switch (type)
        {
            case DayDriving_9:     return  context.getString(R.string.infofine_Driving) + " " +  FormatPrint.HHMM(dt_fine) +  " ("+FormatPrint.HHMM(9*3600)+")";
            case DayDriving_10:    return   context.getString(R.string.infofine_Driving) + " " + FormatPrint.HHMM(dt_fine) +  " ("+FormatPrint.HHMM(10*3600)+")";
            case WeekDriving_one:     return   context.getString(R.string.infofine_Driving) + " " +  FormatPrint.HHMM(dt_fine) +  " ("+FormatPrint.HHMM(56*3600)+")";
            case WeekDriving_two:    return   context.getString(R.string.infofine_Driving) + " " +  FormatPrint.HHMM(dt_fine) +  " ("+FormatPrint.HHMM(90*3600)+")";
            // 4*3600+1800 = 16200 s, the 4:30 limit noted on ContinuousDriving.
            case ContinuousDriving:    return   context.getString(R.string.infofine_Continuous_Driving) + " " +  FormatPrint.HHMM(dt_fine) +  " ("+FormatPrint.HHMM((4*3600)+1800)+")";

            case WeekWorking_48:    return   context.getString(R.string.infofine_WeekWorking) + " " +  FormatPrint.HHMM(dt_fine) +  " ("+FormatPrint.HHMM(48*3600)+")";
            case WeekWorking_60:    return   context.getString(R.string.infofine_WeekWorking) + " " +  FormatPrint.HHMM(dt_fine) +  " ("+FormatPrint.HHMM(60*3600)+")";
            case Working_IsNight_10:    return   context.getString(R.string.infofine_Working_IsNight_10) + " " +  FormatPrint.HHMM(dt_fine) +  " ("+FormatPrint.HHMM(10*3600)+")";
            // The reference is the break minimum, 1800 s here and 2700 s for ContinuousWorking_9,
            // not a working-time limit.
            case ContinuousWorking_6:    return   context.getString(R.string.infofine_SumBreak) + " " +  FormatPrint.HHMM(dt_fine) +  " ("+FormatPrint.HHMM(30*60)+")";
            case ContinuousWorking_9:    return   context.getString(R.string.infofine_SumBreak) + " " +  FormatPrint.HHMM(dt_fine) +  " ("+FormatPrint.HHMM(45*60)+")";
            case ContinuousWorking_6S:     return   context.getString(R.string.infofine_ContinuousWorking) + " " + FormatPrint.HHMM(dt_fine) +  " ("+FormatPrint.HHMM(6*3600)+")";


            case Rest_DailyNormal_Fine:
                    // Three forms: a span of at least 11 h gives the too-late label with
                    // dt_fine/dt, dt = 0 gives the too-short label without the span, and any other
                    // span gives the too-short label with dt_fine/dt; the limit 39600 s is printed
                    // each time.
                    if (dt>=11*3600)    return   context.getString(R.string.infofine_Too_Late_Daily) + " " + FormatPrint.HHMM(dt_fine)
                            + "/" + FormatPrint.HHMM(dt) + " ("+FormatPrint.HHMM(11*3600)+")";
                    else if (dt==0)     return   context.getString(R.string.infofine_Too_Short_Daily) + " " +   FormatPrint.HHMM(dt_fine) + " ("+FormatPrint.HHMM(11*3600)+")";
                    else                return   context.getString(R.string.infofine_Too_Short_Daily) + " " +   FormatPrint.HHMM(dt_fine)
                            + "/" + FormatPrint.HHMM(dt) + " ("+FormatPrint.HHMM(11*3600)+")";
            case Rest_DailyReduced_Fine:
            case Rest_DailySplit_Fine:
                    // The same three forms with a 9 h limit. For example, dt = 0 and dt_fine =
                    // 25200 print only HHMM(25200) and HHMM(32400).
                    if (dt>=9*3600)    return   context.getString(R.string.infofine_Too_Late_Daily) + " " + FormatPrint.HHMM(dt_fine)
                            + "/" + FormatPrint.HHMM(dt) + " ("+FormatPrint.HHMM(9*3600)+")";
                    else if (dt==0)     return   context.getString(R.string.infofine_Too_Short_Daily) + " " +   FormatPrint.HHMM(dt_fine) + " ("+FormatPrint.HHMM(9*3600)+")";
                    else                return   context.getString(R.string.infofine_Too_Short_Daily) + " " +   FormatPrint.HHMM(dt_fine)
                            + "/" + FormatPrint.HHMM(dt) + " ("+FormatPrint.HHMM(9*3600)+")";
            case Rest_DailyStaff_Fine:
            {
                // The staff rest repeats the 9 h logic in its own block, so both blocks need the
                // same changes.
                if (dt>=9*3600)    return   context.getString(R.string.infofine_Too_Late_Daily) + " " + FormatPrint.HHMM(dt_fine)
                        + "/" + FormatPrint.HHMM(dt) + " ("+FormatPrint.HHMM(9*3600)+")";
                else if (dt==0)     return   context.getString(R.string.infofine_Too_Short_Daily) + " " +   FormatPrint.HHMM(dt_fine) + " ("+FormatPrint.HHMM(9*3600)+")";
                else                return   context.getString(R.string.infofine_Too_Short_Daily) + " " +   FormatPrint.HHMM(dt_fine)
                        + "/" + FormatPrint.HHMM(dt) + " ("+FormatPrint.HHMM(9*3600)+")";
            }


            case Weekly_TooShort_45:
                  // "1+1" and "2+2" share one label and the "noc" variants share another. Unlike
                  // getLawText, an unmatched comment here gives an empty string rather than a
                  // generic text.
                  if (comment.equals("1+1"))
                        return  context.getString(R.string.infofine_Too_Short_Normal_Weekly_1_1) + " " +   FormatPrint.HHMM(dt_fine) + " ("+FormatPrint.HHMM(45*3600)+")";
                  if (comment.equals("2+2"))
                      return  context.getString(R.string.infofine_Too_Short_Normal_Weekly_1_1) + " " +   FormatPrint.HHMM(dt_fine) + " ("+FormatPrint.HHMM(45*3600)+")";
                  if (comment.equals("noc,1+1"))
                      return  context.getString(R.string.infofine_Too_Short_Normal_Weekly_noc) + " " +   FormatPrint.HHMM(dt_fine) + " ("+FormatPrint.HHMM(45*3600)+")";
                  if (comment.equals("noc,2+2"))
                      return  context.getString(R.string.infofine_Too_Short_Normal_Weekly_noc) + " " +   FormatPrint.HHMM(dt_fine) + " ("+FormatPrint.HHMM(45*3600)+")";
                 return "";
            // Always printed against 24 h (86400 s), whatever the comment says.
            case Weekly_TooShort_24:      return   context.getString(R.string.infofine_Too_Short_Reduced_Weekly) + " " +   FormatPrint.HHMM(dt_fine) + " ("+FormatPrint.HHMM(24*3600)+")";
            // Lateness is printed against 144 h (518400 s), the point above which CalcFineLevel
            // starts to grade.
            case Weekly_TooLate:          return   context.getString(R.string.infofine_Too_Late_Weekly) + " " + FormatPrint.HHMM(dt_fine) + " ("+FormatPrint.HHMM(144*3600)+")";

            // Appends the raw comment in parentheses after the formatted dt_fine.
            case VehicleCheck: return   context.getString(R.string.infofine_VehicleCheck) + " " + FormatPrint.HHMM(dt_fine) + " ("+comment+")" ;

            case Mode_Incorrect_Use: return   context.getString(R.string.infofine_Mode_Incorrect_Use)  ;
            case Missing_ManualEntry: return   context.getString(R.string.infofine_Missing_ManualEntry)  ;
            case Missing_CountryCode: return  context.getString(R.string.infofine_Missing_CountryCode)  ;
            // Shows the comment itself, so whoever creates this type supplies the complete text.
            case Missing_CountryCode_Border: return  comment;
            case Rest45InVehicle:                return context.getString(R.string.infofine_Rest45InVehicle);
         }    
        return "";
    }



    // <fine><time_begin_local/><time_end_local/><law/><type/><level/><dt/><dt_fine/><comment/></fine>
    public String ToXml()
    {
        String xml;
        // The times are written through ConvertToUtcYYYYMMDDHHMM, so the XML holds UTC values
        // despite the _local tag names. The enums appear by constant name, and dt and dt_fine as
        // plain seconds.
        String s_time_begin_local = "<time_begin_local>"+ToolCalendar.ConvertToUtcYYYYMMDDHHMM(time_begin_local)+"</time_begin_local>";
        String s_time_end_local  = "<time_end_local>"+ToolCalendar.ConvertToUtcYYYYMMDDHHMM(time_end_local)+"</time_end_local>";
        String s_law  = "<law>"+law+"</law>";
        String s_type  = "<type>"+type+"</type>";
        String s_level  = "<level>"+level+"</level>";
        String s_dt  = "<dt>"+dt+"</dt>";
        String s_dt_fine  = "<dt_fine>"+dt_fine+"</dt_fine>";
        String s_comment = "<comment>"+comment+"</comment>";
        // The element order here fixes the layout that any reader of this XML relies on.
        xml = "<fine>"+s_time_begin_local+s_time_end_local+s_law+s_type+s_level+s_dt+s_dt_fine+s_comment+"</fine>";

        return xml;
    }

    public String getPeriodText()  {
        switch (type)
        {
            case WeekDriving_one:
            case WeekDriving_two:
            case WeekWorking_48:
            case WeekWorking_60:
                        // Works on a clone because Calendar is mutable and the field is shared by
                        // reference. Subtracting one second turns an end at midnight into the last
                        // second of the previous day.
                        Calendar en = (Calendar)time_end_local.clone();
                        en.add(Calendar.SECOND,-1);
                        return ToolCalendar.ConvertToLocalShortDateHHMM(time_begin_local) + " - " + ToolCalendar.ConvertToLocalShortDateHHMM(en);
            case Rest_DailyNormal_Fine:
            case Rest_DailyReduced_Fine:
            case Rest_DailySplit_Fine:
            case Rest_DailyStaff_Fine:
            case Weekly_TooShort_45:  
            case Weekly_TooShort_24:
            case Weekly_TooLate:
                        // When begin and end are equal, the end is left blank, as in "begin - ",
                        // to show an open period.
                        if (time_begin_local.compareTo(time_end_local)!=0)
                            return ToolCalendar.ConvertToLocalShortDateHHMM(time_begin_local) + " - " + ToolCalendar.ConvertToLocalShortDateHHMM(time_end_local);
                        return ToolCalendar.ConvertToLocalShortDateHHMM(time_begin_local) + " - ";
            case Mode_Incorrect_Use:
            case Missing_CountryCode:
                        // These types mark a single moment, so only the begin is shown.
                        return ToolCalendar.ConvertToLocalShortDateHHMM(time_begin_local);

            case Missing_CountryCode_Border:
            case VehicleCheck:
                        // Always shows both ends, even when they are equal.
                        return ToolCalendar.ConvertToLocalShortDateHHMM(time_begin_local) + " - " + ToolCalendar.ConvertToLocalShortDateHHMM(time_end_local);
            case Rest45InVehicle:
                if (time_begin_local.compareTo(time_end_local)!=0)
                    return ToolCalendar.ConvertToLocalShortDateHHMM(time_begin_local) + " - " + ToolCalendar.ConvertToLocalShortDateHHMM(time_end_local);
                return ToolCalendar.ConvertToLocalShortDateHHMM(time_begin_local) + " - ";
        }    
        
        // Fallback for types without a case, such as day driving, continuous driving, the night
        // and break working types, Missing_ManualEntry and None.
        return ToolCalendar.ConvertToLocalShortDateHHMM(time_begin_local) +  " - " + ToolCalendar.ConvertToLocalShortDateHHMM(time_end_local);
    }

 
    @Override
    public String toString(){
        String s = "";
        // Both times must be non-null for the full form, which covers the default constructor's
        // null times. The times are printed in UTC and dt_fine through FormatPrint.HHMM with a
        // second argument of 4.
        if (time_begin_local!=null && time_end_local!=null)
            s += type.toString() + " (" + level.toString()+"): "
            +ToolCalendar.ConvertToUtcYYYYMMDDHHMM(time_begin_local)+" - "+ToolCalendar.ConvertToUtcYYYYMMDDHHMM(time_end_local)
            + " dt_fine="+FormatPrint.HHMM(dt_fine, 4)+" "+  comment;
        else
            s += type.toString() + " (" + level.toString()+")";
        return s;
    }

   // sortiere nach time_begin_local, bei Gleichheit nach time_end_local absteigend
    public static class InfoFineComparatorByTime implements Comparator<InfoFine> {
        @Override
        public int compare(final InfoFine r1, final InfoFine r2) {
            // Dereferences both time fields of both instances, so only fully built fines can be
            // sorted this way.
            int t1 = r1.time_begin_local.compareTo(r2.time_begin_local);
            if (t1!=0)
               return t1;

            // The arguments are swapped to sort descending, so with equal begins an end of 12:00
            // sorts before an end of 10:00 and the longer period comes first.
            int t2 = r2.time_end_local.compareTo(r1.time_end_local);
            return  t2;
        }
    }
}
