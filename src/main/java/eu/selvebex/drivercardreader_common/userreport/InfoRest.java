/*
 * Holds one rest period found in a driver's activity record: its UTC and local bounds, its daily
 * and weekly rest classification, and derived numbers. It also renders the rest as XML, as a debug
 * line and as localized display text. The constructor stores the bounds and computes the duration.
 * It then looks up fine levels and values for the four daily rest kinds from the in-day duration,
 * and calls Parting to build every allowed way of splitting the rest into weekly parts.
 * listListOfPart keeps these alternatives in order, and idxUsedParting (0 after construction)
 * picks the one that getRestTextWeekly and getTextWeek describe. The mutable public fields without
 * constructor parameters start at their declared values and are only read here, for ToXml.
 */
package eu.selvebex.drivercardreader_common.userreport;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;

import eu.selvebex.drivercardreader_common.SelvebexToolHtml;
import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.ToolCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class InfoRest {
    // Konstruktor
    public InfoRest(
            int  p_idxCandidate,
            Type p_typeAsWeeklyRaw,
            Type p_typeAsWeeklyUse,
            Type p_typeAsDailyRaw,
            Type p_typeAsDailyUse,
            Calendar p_time_begin_utc,
            Calendar p_time_end_utc,
            Calendar p_time_begin_local,
            Calendar p_time_end_local,
            int      p_idx_begin,
            int      p_idx_end,

            int      pdt_rest,
            int      pdt_inday,

            byte p_country,
            byte p_region) {

        // Every argument is stored as given; the four Calendar objects are kept by reference, so
        // later changes to them by the caller show up here.
        idxCandidate          = p_idxCandidate;
        typeAsWeeklyRaw       = p_typeAsWeeklyRaw;
        typeAsWeeklyUse       = p_typeAsWeeklyUse;
        typeAsDailyRaw        = p_typeAsDailyRaw;
        typeAsDailyUse        = p_typeAsDailyUse;
        // The reason starts at None, while the Saved fields have no initializer and stay null
        // until something assigns them.
        reasonWeeklyNormal    = Reason.None;
        time_begin_utc        = p_time_begin_utc;
        time_end_utc          = p_time_end_utc;
        time_begin_local      = p_time_begin_local;
        time_end_local        = p_time_end_local;
        idx_begin             = p_idx_begin;
        idx_end               = p_idx_end;
        // dt is the UTC interval length, and Parting compares it with multiples of 3600, so it is
        // in seconds; dt_rest and dt_inday are taken from the caller and may differ from it.
        dt               = ToolCalendar.IntervalLength(p_time_begin_utc, p_time_end_utc);
        dt_rest          = pdt_rest;
        dt_inday         = pdt_inday;

        // Fine levels are computed from dt_inday for all four daily kinds, whatever the rest's own
        // type is, so a caller can pick the one matching the type in use.
        finelevel_DailyReduced =   InfoFine.CalcFineLevel( InfoFine.Type.Rest_DailyReduced_Fine,   dt_inday );
        finelevel_DailyNormal =    InfoFine.CalcFineLevel( InfoFine.Type.Rest_DailyNormal_Fine,    dt_inday );
        finelevel_DailySplit  =    InfoFine.CalcFineLevel( InfoFine.Type.Rest_DailySplit_Fine,     dt_inday );
        finelevel_DailyStaff  =    InfoFine.CalcFineLevel( InfoFine.Type.Rest_DailyStaff_Fine,     dt_inday );

        // Each fine value is derived from the matching level just computed; both are final, so
        // they do not follow later changes of typeAsDailyUse.
        finevalue_DailyReduced =   InfoFine.FineValue( finelevel_DailyReduced );
        finevalue_DailyNormal =    InfoFine.FineValue( finelevel_DailyNormal );
        finevalue_DailySplit  =    InfoFine.FineValue( finelevel_DailySplit );
        finevalue_DailyStaff  =    InfoFine.FineValue( finelevel_DailyStaff );

        // The outer list must exist before Parting runs, because Parting appends every alternative
        // through CreateListPart; index 0, the first alternative created, is then selected.
        listListOfPart = new ArrayList<>();
        Parting();
        idxUsedParting = 0;

        // country and region are assigned after Parting, which does not read them.
        country = p_country;
        region  = p_region;
    }

  // Konstruktor (Copy)
  public InfoRest( final InfoRest in ) {
        // Copies the classification and bounds of another rest; the copy selects the same parting
        // index.
        idxCandidate          = in.idxCandidate;
        typeAsWeeklyRaw       = in.typeAsWeeklyRaw;
        typeAsWeeklyUse       = in.typeAsWeeklyUse;
        typeAsDailyRaw        = in.typeAsDailyRaw;
        typeAsDailyUse        = in.typeAsDailyUse;
        reasonWeeklyNormal    = in.reasonWeeklyNormal;
        // The Calendar references are shared with the source, not cloned, so both objects point at
        // the same time instances.
        time_begin_utc        = in.time_begin_utc ;
        time_end_utc          = in.time_end_utc ;
        time_begin_local      = in.time_begin_local ;
        time_end_local        = in.time_end_local ;
        idx_begin             = in.idx_begin ;
        idx_end               = in.idx_end ;
        // dt is recomputed from the copied bounds rather than copied, giving the same value the
        // source computed.
        dt               = ToolCalendar.IntervalLength(time_begin_utc, time_end_utc);
        dt_rest          = in.dt_rest ;
        dt_inday         = in.dt_inday ;

        finelevel_DailyReduced =   in.finelevel_DailyReduced;
        finelevel_DailyNormal  =   in.finelevel_DailyNormal;
        finelevel_DailySplit   =   in.finelevel_DailySplit;
        finelevel_DailyStaff   =   in.finelevel_DailyStaff;

        finevalue_DailyReduced =   in.finevalue_DailyReduced;
        finevalue_DailyNormal  =   in.finevalue_DailyNormal;
        finevalue_DailySplit   =   in.finevalue_DailySplit;
        finevalue_DailyStaff   =   in.finevalue_DailyStaff ;

        // The part lists are copied deeply through the InfoRestPart copy constructor, keeping the
        // same nesting and order. Changes to parts of the copy leave the source untouched, and
        // idxUsedParting still selects the matching alternative.
        listListOfPart = new ArrayList<>(in.listListOfPart.size());
        for ( ArrayList<InfoRestPart> list_in : in.listListOfPart ) {
            ArrayList<InfoRestPart> list_w = new ArrayList<>(list_in.size());
            for ( InfoRestPart o : list_in )
            	list_w.add( new InfoRestPart(o) );
            listListOfPart.add( list_w );
        }
        idxUsedParting = in.idxUsedParting;

        country = in.country;
        region  = in.region;

        // Fields not assigned in this constructor (compensation data, sums, flags, Saved types,
        // artificial) keep their declared initial values in the copy.
        raw_international  = in.raw_international;
        international      = in.international;
  }
	  
    // Wochenstruktur - eine Liste pro Parting
    public final ArrayList<ArrayList<InfoRestPart>> listListOfPart;

    /**
     * Builds the splitting alternatives for dt, measured in seconds, where 45*3600 is 45 hours.
     * Rests of 135 h and more get two alternatives of 45 h blocks, 90 h to 135 h get three normal
     * alternatives, 69 h to 90 h get three mixing normal and reduced, and shorter rests get one
     * alternative with a single part.
     */
    public final void Parting() {

        // Example dt = 140 h: c = 140/45 = 3. The first alternative is 95 h (begin to end-45 h)
        // plus one 45 h block. The second, with c decremented to 2, is 50 h plus two 45 h blocks.
        if ( dt >= 3*45*3600 ) {  // mindestens 3 x 45 Std.
            int c = dt / (45 * 3600);
            ArrayList<InfoRestPart> listOfPart = CreateListPart();
            // The leading part takes everything before the last c-2 full 45 h blocks, so it
            // absorbs the remainder and is at least 45 h long.
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, time_begin_local, SUBTARCTHOURS(time_end_local,(c-2)*(45*3600)), dt-(c-2)*(45*3600)) );
            for ( int i=c-2; i>0; i--) {
                listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, SUBTARCTHOURS(time_end_local,i*(45*3600)), SUBTARCTHOURS(time_end_local,(i-1)*(45*3600)), 45*3600) );
            }
            // A new list is created and registered; the previous one stays in listListOfPart even
            // though the local variable is reused.
            listOfPart = CreateListPart();
            // --c lowers c before both uses on this line, so this alternative has one more 45 h
            // block than the first, and its leading part dt-(c-1)*45h is still at least 45 h.
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, time_begin_local, SUBTARCTHOURS(time_end_local,(--c)*(45*3600)), dt-c*(45*3600)) );
            for ( int i=c; i>0; i--) {
                listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, SUBTARCTHOURS(time_end_local,i*(45*3600)), SUBTARCTHOURS(time_end_local,(i-1)*(45*3600)), 45*3600) );
            }
        }
        else
        if ( dt >= 2*45*3600 ) {  // 2 x 45 Std.

            // From 90 h up, any cut at 45 h leaves two parts of at least 45 h. The alternatives
            // are the whole rest, remainder then 45 h, and 45 h then remainder.
            ArrayList<InfoRestPart> listOfPart = CreateListPart();
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, time_begin_local, time_end_local, dt) );

            listOfPart = CreateListPart();
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, time_begin_local, SUBTARCTHOURS(time_end_local,45*3600), dt-45*3600) );
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, SUBTARCTHOURS(time_end_local,45*3600), time_end_local       , 45*3600) );

            listOfPart = CreateListPart();
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, time_begin_local           , ADDHOURS(time_begin_local,45*3600), 45*3600) );
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, ADDHOURS(time_begin_local,45*3600), time_end_local       , dt-45*3600) );
        }
        else
        if ( dt >= 45*3600+24*3600 ) {  // 45 Std. + 24 Std.
            // From 69 h up, one side of a 45 h cut is at least 24 h. Example dt = 70 h: whole 70 h
            // normal, 45 h normal then 25 h reduced, or 25 h reduced then 45 h normal.
            ArrayList<InfoRestPart> listOfPart = CreateListPart();
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, time_begin_local, time_end_local, dt) );

            listOfPart = CreateListPart();
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, time_begin_local, ADDHOURS(time_begin_local,45*3600), 45*3600) );
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyReduced, ADDHOURS(time_begin_local,45*3600), time_end_local, dt-45*3600) );

            listOfPart = CreateListPart();
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyReduced, time_begin_local, SUBTARCTHOURS(time_end_local,45*3600), dt-45*3600) );
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal , SUBTARCTHOURS(time_end_local,45*3600), time_end_local       , 45*3600) );
        }
        else
        if ( dt >= 45*3600 ) {  // 45 Std.

            // Between 45 h and 69 h no split is offered; the whole rest is one normal part.
            ArrayList<InfoRestPart> listOfPart = CreateListPart();
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyNormal, time_begin_local, time_end_local, dt) );
        }
        else
        if ( dt >= 24*3600 ) {  // 24 Std.

            // Between 24 h and 45 h the whole rest is one reduced part.
            ArrayList<InfoRestPart> listOfPart = CreateListPart();
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyReduced, time_begin_local, time_end_local, dt) );
        }
        else {
            // Below 24 h the rest still gets one reduced part, so every rest has at least one
            // alternative with at least one part.
            ArrayList<InfoRestPart> listOfPart = CreateListPart();
            listOfPart.add( new InfoRestPart(InfoRestPart.Type.PartWeeklyReduced, time_begin_local, time_end_local, dt) );
        }
    }

    /**
     * pdt is in seconds, not hours; the input is cloned so time_end_local itself is never shifted.
     */
    public final Calendar SUBTARCTHOURS(Calendar input, int pdt) {
        Calendar clone = (Calendar) input.clone();
        clone.add(Calendar.SECOND      , - pdt);
        return clone;
    }

    /**
     * Same as SUBTARCTHOURS in the other direction: clones the input and adds pdt seconds.
     */
    public final Calendar ADDHOURS(Calendar input, int pdt) {
        Calendar clone = (Calendar) input.clone();
        clone.add(Calendar.SECOND      , + pdt);
        return clone;
   }

    /**
     * The new list is appended to listListOfPart before the caller fills it, so the order of calls
     * fixes the parting index of each alternative.
     */
    public final ArrayList<InfoRestPart> CreateListPart() {
        ArrayList<InfoRestPart> listOfPart = new ArrayList<InfoRestPart>();
        listListOfPart.add( listOfPart );
        return listOfPart;
    }

    /**
     * Writes every field as a flat tag sequence, with values turned into text by string
     * concatenation, so enums appear by name and unset object fields as "null".
     */
    public String ToXml() {
        StringBuilder X = new StringBuilder();

        X.append( "<rest>" );

        X.append( "<idxCandidate>"          + idxCandidate           + "</idxCandidate>");
        X.append( "<typeAsWeeklyRaw>"       + typeAsWeeklyRaw        + "</typeAsWeeklyRaw>");
        X.append( "<typeAsWeeklyUse>"       + typeAsWeeklyUse        + "</typeAsWeeklyUse>");
        X.append( "<typeAsWeeklyUseSaved>"  + typeAsWeeklyUseSaved   + "</typeAsWeeklyUseSaved>");
        X.append( "<typeAsDailyRaw>"        + typeAsDailyRaw         + "</typeAsDailyRaw>");
        X.append( "<typeAsDailyUse>"        + typeAsDailyUse         + "</typeAsDailyUse>");
        X.append( "<typeAsDailyUseSaved>"   + typeAsDailyUseSaved    + "</typeAsDailyUseSaved>");
        X.append( "<reasonWeeklyNormal>"      + reasonWeeklyNormal       + "</reasonWeeklyNormal>");
        X.append( "<reasonWeeklyNormalSaved>" + reasonWeeklyNormalSaved  + "</reasonWeeklyNormalSaved>");
        X.append( "<time_begin_utc>"        + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_begin_utc  )        + "</time_begin_utc>" );
        X.append( "<time_end_utc>"          + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_end_utc  )          + "</time_end_utc>" );
        X.append( "<time_begin_local>"      + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_begin_local)        + "</time_begin_local>" );
        X.append( "<time_end_local>"        + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_end_local  )        + "</time_end_local>" );
        X.append( "<idx_begin>"             + idx_begin              + "</idx_begin>" );
        X.append( "<idx_end>"               + idx_end                + "</idx_end>" );
        X.append( "<dt>"               + dt                + "</dt>" );
        X.append( "<dt_rest>"          + dt_rest           + "</dt_rest>" );
        X.append( "<dt_inday>"         + dt_inday          + "</dt_inday>" );
        X.append( "<listListOfPart>" );
        // Each splitting alternative becomes one listitem element containing the XML of its parts
        // in order.
        for ( ArrayList<InfoRestPart> list_in : listListOfPart ) {
            X.append( "<listitem>" );
            for ( InfoRestPart o : list_in ) {
                X.append( o.ToXml(  ) );
            }
            X.append( "</listitem>" );
        }
        X.append( "</listListOfPart>" );
        X.append( "<idxUsedParting>"   + idxUsedParting    + "</idxUsedParting>" );

        X.append( "<country>"          + country           + "</country>" );
        X.append( "<region>"           + region            + "</region>" );
  
        X.append( "<raw_international>" +   raw_international+ "</raw_international>" );
        X.append( "<international>"     +   international    + "</international>" );
  
        X.append( "<dt_compensation_required>"  + dt_compensation_required   + "</dt_compensation_required>" ); 
        X.append( "<dt_compensation_reserve>"   + dt_compensation_reserve    + "</dt_compensation_reserve>" );  
        X.append( "<dt_compensation_used>"      + dt_compensation_used       + "</dt_compensation_used>" );      
        X.append( "<dt_compensation_delta>"     + dt_compensation_delta      + "</dt_compensation_delta>" ); 
        X.append( "<compensation_overlimit>"    + compensation_overlimit     + "</compensation_overlimit>" );
        // The linked rest is concatenated through its toString, so it appears as its one-line
        // summary and not as nested XML.
        X.append( "<inforest_compensated>"      + inforest_compensated       + "</inforest_compensated>" );
        X.append( "<time_compensation_limit>"   + ToolCalendar.ConvertToUtcYYYYMMDDHHMMSS(time_compensation_limit)   + "</time_compensation_limit>" );  
        X.append( "<NeedUseAsWeeklyRest>"       + NeedUseAsWeeklyRest     + "</NeedUseAsWeeklyRest>" );
        
        
        X.append( "<sumDriving>"    + sumDriving     + "</sumDriving>");
        X.append( "<sumWorking>"    + sumWorking     + "</sumWorking>");
        X.append( "<sumAvailability>" + sumAvailability  + "</sumAvailability>");
        X.append( "<sumBreak>" + sumBreak  + "</sumBreak>");
        X.append( "<continuousDriving>" + continuousDriving + "</continuousDriving>");
        X.append( "<staff>" + staff + "</staff>");
        X.append( "<ferry>" + ferry + "</ferry>");
        X.append( "<split>" + split + "</split>");
        X.append( "<ignoredstaff>" + ignoredstaff + "</ignoredstaff>");
        X.append( "<ignoredferry>" + ignoredferry + "</ignoredferry>");
        X.append( "<dt_worktime>" + dt_worktime + "</dt_worktime>");

        X.append( "<finelevel_DailyReduced>"   + finelevel_DailyReduced     + "</finelevel_DailyReduced>"       );
        X.append( "<finelevel_DailyNormal>"    + finelevel_DailyNormal      + "</finelevel_DailyNormal>"        );
        X.append( "<finelevel_DailySplit>"     + finelevel_DailySplit       + "</finelevel_DailySplit>"         );
        X.append( "<finelevel_DailyStaff>"     + finelevel_DailyStaff       + "</finelevel_DailyStaff>"         );
        X.append( "<finevalue_DailyReduced>"   + finevalue_DailyReduced     + "</finevalue_DailyReduced>"       );
        X.append( "<finevalue_DailyNormal>"    + finevalue_DailyNormal      + "</finevalue_DailyNormal>"        );
        X.append( "<finevalue_DailySplit>"     + finevalue_DailySplit       + "</finevalue_DailySplit>"         );
        X.append( "<finevalue_DailyStaff>"     + finevalue_DailyStaff       + "</finevalue_DailyStaff>"         );

        X.append( "<artificial>"     + artificial       + "</artificial>"         );
        X.append( "</rest>" );
        return X.toString();
    }
    
    @Override
    public String toString() {
        typeAsWeeklyUse.equals(typeAsWeeklyRaw);
        // A "#" after the daily type marks a rest whose daily type in use differs from the raw
        // type.
        String dailyMark = typeAsDailyUse.equals(typeAsDailyRaw) ? "" : "#";
        // Without a weekly type the line is the padded daily type; otherwise the daily type, mark
        // and "(weeklyRaw/weeklyUse)" are padded together. The UTC bounds and the in-day and rest
        // durations follow.
        return
                ( typeAsWeeklyRaw.equals(InfoRest.Type.None)
                        ? FormatPrint.PadR42(typeAsDailyRaw.toString()) + dailyMark
                        : FormatPrint.PadR42(typeAsDailyRaw.toString() + dailyMark + " (" + typeAsWeeklyRaw.toString() + "/" + typeAsWeeklyUse.toString() + ")") )
                + ": " + ToolCalendar.ConvertToUtcYYYYMMDDHHMM( time_begin_utc  ) + " - " + ToolCalendar.ConvertToUtcYYYYMMDDHHMM( time_end_utc  )
                + " " + "  "+ "(" + FormatPrint.HHMM(dt_inday,2) + "/" + FormatPrint.HHMM(dt_rest,4) + ")";
    }

    /**
     * Raw holds the constructor's weekly classification and Use the one currently applied; both
     * can be reassigned. getRestTextWeekly tests Use for None but picks its wording from Raw.
     */
    public Type typeAsWeeklyRaw;
    public Type typeAsWeeklyUse;
    public Type typeAsWeeklyUseSaved;
    public Reason reasonWeeklyNormal;
    public Reason reasonWeeklyNormalSaved;
    /**
     * The raw daily type is final, while typeAsDailyUse may be reassigned; toString and
     * getRestTextDaily compare the two.
     */
    public final Type typeAsDailyRaw;
    public Type typeAsDailyUse;
    public Type typeAsDailyUseSaved;

    public byte country;
    public byte      region;

    public boolean   raw_international = false;
    public boolean   international = false;
    /**
     * Compensation data starts at zero, false or null and is only read in this class, by ToXml.
     */
    public int       dt_compensation_required = 0;
    public int       dt_compensation_reserve = 0;
    public int       dt_compensation_used = 0;
    public int       dt_compensation_delta = 0;
    public boolean   compensation_overlimit = false;
    public InfoRest  inforest_compensated = null;
    public Calendar  time_compensation_limit = null;
    public boolean   NeedUseAsWeeklyRest = false; 

    public int       sumDriving = 0;
    public int       sumWorking = 0;
    public int       sumAvailability = 0;
    public int       sumBreak = 0;
    public int       continuousDriving = 0;
    /**
     * Bounds of the rest: UTC values drive dt, the debug and display texts, and local values drive
     * Parting.
     */
    public final Calendar  time_begin_utc;
    public final Calendar  time_end_utc;
    public final Calendar  time_begin_local;
    public final Calendar  time_end_local;
    public final int       idx_begin;
    public final int       idx_end;
    /**
     * Seconds between the UTC bounds, as computed by ToolCalendar.IntervalLength.
     */
    public final int       dt;
    public final int       dt_rest;
    public boolean   staff = false;
    public boolean   ferry = false;
    public boolean   split = false;
    public boolean   ignoredstaff = false;
    public boolean   ignoredferry = false;

    public final int       dt_inday;
    public int       dt_worktime = 0;
    /**
     * Index into listListOfPart; valid values are 0 to 1 for rests of 135 h and more, 0 to 2 for
     * 69 h to 135 h, and only 0 below 69 h.
     */
    public int       idxUsedParting;
    public final int       idxCandidate;

    public boolean artificial = false;


    public final InfoFine.Level   finelevel_DailyReduced;
    public final int              finevalue_DailyReduced;
    public final InfoFine.Level   finelevel_DailyNormal;
    public final int              finevalue_DailyNormal;
    public final InfoFine.Level   finelevel_DailySplit;
    public final int              finevalue_DailySplit;
    public final InfoFine.Level   finelevel_DailyStaff;
    public final int              finevalue_DailyStaff;

    /**
     * Types shared by the daily and weekly classification; None marks a rest without that role.
     */
    public enum Type {
        None,
        WeeklyNormal,
        WeeklyReduced,
        DailyNormal,
        DailySplit,
        DailyReduced,
	    DailyStaff,
    };

    public enum Reason {
        None,
        NotCompensated,
        TooFew
    }

    /**
     * Returns the parts of one splitting alternative; an index outside the range listed for
     * idxUsedParting throws IndexOutOfBoundsException.
     */
    public ArrayList<InfoRestPart> getListInfoRestPart( int index_parting ) {
        return listListOfPart.get( index_parting );
    }

    /**
     * Begin and end come from the UTC fields but are formatted as local short dates. Without
     * duration the text ends in " - " with no end time, and the duration shown is dt_rest, not dt.
     */
    public String getPeriodText(boolean withDuration) {
        return
                ToolCalendar.ConvertToLocalShortDateHHMM( time_begin_utc  )
                        + (withDuration
                        ? " - " + ToolCalendar.ConvertToLocalShortDateHHMM( time_end_utc  ) + " (" + FormatPrint.HHMM(dt_rest) + ")"
                        : " - " );
    }

    /**
     * The work period starts where the rest ends; the end is a clone of the rest end shifted by
     * dt_worktime seconds, leaving time_end_utc unchanged.
     */
    public String getPeriodWorktimeText() {
        Calendar worktime_end_local = (Calendar) time_end_utc.clone();
        worktime_end_local.add(Calendar.SECOND, dt_worktime);
        return
                ToolCalendar.ConvertToLocalShortDateHHMM( time_end_utc  )
                        + " - " + ToolCalendar.ConvertToLocalShortDateHHMM( worktime_end_local  ) + " (" + FormatPrint.HHMM(dt_worktime) + ")";
    }

    public String getRestTextDaily(Context context, boolean withDuration) {
        String NORMAL_DAILY_REST   = context.getString(R.string.normal_daily_rest);
        String REDUCED_DAILY_REST  = context.getString(R.string.reduced_daily_rest);
        String TEXT_PARTDURATION_DAILY = " (" + FormatPrint.HHMM(dt_inday) + ")" ;
        String result = "";

        // Reduced wins if either the raw or the used daily type is DailyReduced. For example, raw
        // DailyNormal with use DailyReduced gives the reduced text.
        if( typeAsDailyRaw.equals( Type.DailyReduced ) || typeAsDailyUse.equals( Type.DailyReduced ) )
            result = REDUCED_DAILY_REST;
        else if( typeAsDailyRaw.equals( Type.DailyNormal ) || typeAsDailyRaw.equals( Type.DailyStaff ) ||typeAsDailyRaw.equals( Type.DailySplit ) )
            result = NORMAL_DAILY_REST;
        else
            return "";

        if (withDuration)
            result += TEXT_PARTDURATION_DAILY;

        return result;
    }

    public Spanned getRestTextWeekly(Context context) {
        String NORMAL_WEEKLY_REST   = context.getString(R.string.normal_weekly_rest);
        String NORMAL_WEEKLY_REST_MIX_REG_RED   = context.getString(R.string.normal_weekly_rest_mix_reg_red);
        String NORMAL_WEEKLY_REST_MIX_RED_REG   = context.getString(R.string.normal_weekly_rest_mix_red_reg);
        String REDUCED_WEEKLY_REST  = context.getString(R.string.reduced_weekly_rest);

        // A rest with no weekly use gets an empty text, whatever its raw weekly type.
        if( typeAsWeeklyUse.equals(Type.None) ) return new SpannedString("");

        // The wording describes only the alternative selected by idxUsedParting.
        ArrayList<InfoRestPart> list = listListOfPart.get(idxUsedParting);
        if( list.size() > 0 ) {

            // kwv and kwb are week numbers of the first part's begin and the last part's end; kw
            // and kwn those of the first and last part's week field.
            int kwv = ToolCalendar.getNumOfWeek(list.get(0).week_begin_local);
            int kwb = ToolCalendar.getNumOfWeek(list.get(list.size()-1).week_end_local);
            int kw = ToolCalendar.getNumOfWeek(list.get(0).week);
            int kwn = ToolCalendar.getNumOfWeek(list.get(list.size()-1).week);
            Spanned weektext;
            // When first and last part share a week, one week number is shown.
            if( kw == kwn ) {
                LinkedHashMap<String,String> values = new LinkedHashMap<String,String>();
                values.put("%1$d", Integer.toString(kw));
                if( kwv == kwb ) {
                    // The entry maps "→ " to an empty string, so the arrow in the resource text is
                    // dropped when begin and end fall in the same week.
                    values.put("→ ", "");
                }
                weektext = SelvebexToolHtml.getText(context, R.string.week, values);
            } else {
                LinkedHashMap<String,String> values = new LinkedHashMap<String,String>();
                values.put("%1$d", Integer.toString(kw));
                values.put("%2$d", Integer.toString(kwn));
                weektext = SelvebexToolHtml.getText(context, R.string.weeks, values);
            }
            // The week text is turned back into an HTML string so it can be joined with the plain
            // label and parsed again as one Spanned.
            String weektextString = SelvebexToolHtml.toHtml(new SpannableString(weektext));

            switch (typeAsWeeklyRaw) {
                case WeeklyNormal:
                	// A two-part alternative of 45 h normal then reduced remainder, as built by
                	// Parting for 69 h to 90 h, gets the mixed regular/reduced wording.
                	if ( list.size() == 2 && list.get(0).type.equals( InfoRestPart.Type.PartWeeklyNormal )  && list.get(1).type.equals( InfoRestPart.Type.PartWeeklyReduced ) )
                        return SelvebexToolHtml.toSpanned( NORMAL_WEEKLY_REST_MIX_REG_RED + " " + weektextString );
                	// The opposite order, reduced remainder first, gets the reduced/regular
                	// wording; every other normal layout uses the plain normal text.
                	if ( list.size() == 2 && list.get(0).type.equals( InfoRestPart.Type.PartWeeklyReduced )  && list.get(1).type.equals( InfoRestPart.Type.PartWeeklyNormal ) )
                        return SelvebexToolHtml.toSpanned( NORMAL_WEEKLY_REST_MIX_RED_REG + " " + weektextString );
                    return SelvebexToolHtml.toSpanned( NORMAL_WEEKLY_REST + " " + weektextString );
                case WeeklyReduced:
                    return SelvebexToolHtml.toSpanned( REDUCED_WEEKLY_REST + " " + weektextString );
                // Daily types in typeAsWeeklyRaw match no case and fall through to the empty text
                // below, the same result as None.
                case None:
                    return new SpannedString("");
            }
        }
        return new SpannedString("");
    }

    /**
     * Builds the calendar date range of the week or weeks of the selected alternative. It reads
     * its first and last part without a size check, relying on Parting to put at least one part in
     * each list.
     */
    public String getTextWeek() {

        ArrayList<InfoRestPart> list = listListOfPart.get(idxUsedParting);
        int kwv = list.get(0).week;
        int kwn = list.get(list.size()-1).week;

        StringBuilder text = new StringBuilder();
        if( kwv == kwn ) {

            // Both ends are cloned before shifting so the Calendar returned by
            // getWeekTimeBaseLocal is not changed; the end is the base plus six days, the last day
            // of a seven-day week.
            Calendar cbegin = (Calendar) ToolCalendar.getWeekTimeBaseLocal(kwv).clone();
            Calendar cend = (Calendar) ToolCalendar.getWeekTimeBaseLocal(kwv).clone();
            cend.add(Calendar.DAY_OF_YEAR, 7 - 1);   // 7 Tage, -1, weil die Woche schon dazu beginnt

            text.append( ToolCalendar.ConvertToLocalMediumDate(cbegin) );
            text.append( " … " );
            text.append( ToolCalendar.ConvertToLocalMediumDate(cend) );
        } else {
            // Block 1
            Calendar cbegin = (Calendar) ToolCalendar.getWeekTimeBaseLocal(kwv).clone();
            Calendar cend = (Calendar) ToolCalendar.getWeekTimeBaseLocal(kwv).clone();
            cend.add(Calendar.DAY_OF_YEAR, 7 - 1);   // 7 Tage, -1, weil die Woche schon dazu beginnt

            // Block 2
            Calendar cbegin1 = (Calendar) ToolCalendar.getWeekTimeBaseLocal(kwn).clone();
            Calendar cend1 = (Calendar) ToolCalendar.getWeekTimeBaseLocal(kwn).clone();
            cend1.add(Calendar.DAY_OF_YEAR, 7 - 1);   // 7 Tage, -1, weil die Woche schon dazu beginnt

            text.append( ToolCalendar.ConvertToLocalMediumDate(cbegin) );
            text.append( " … " );
            text.append( ToolCalendar.ConvertToLocalMediumDate(cend) );
            text.append( " - " );
            text.append( ToolCalendar.ConvertToLocalMediumDate(cbegin1) );
            text.append( " … " );
            text.append( ToolCalendar.ConvertToLocalMediumDate(cend1) );
        }
        return text.toString();
    }

    /**
     * Same single-week range as above for a given week number, without needing a rest instance.
     */
    public static String getTextWeek(int kwv) {

        StringBuilder text = new StringBuilder();

            Calendar cbegin = (Calendar) ToolCalendar.getWeekTimeBaseLocal(kwv).clone();
            Calendar cend = (Calendar) ToolCalendar.getWeekTimeBaseLocal(kwv).clone();
            cend.add(Calendar.DAY_OF_YEAR, 7 - 1);

            text.append( ToolCalendar.ConvertToLocalMediumDate(cbegin) );
            text.append( " … " );
            text.append( ToolCalendar.ConvertToLocalMediumDate(cend) );
        return text.toString();
    }
    
    /**
     * Fills the week number into the driving-time week resource, then prefixes the driving-time
     * header.
     */
    public static Spanned getRestTextWeekly( Context context, int kwv ) {
        Spanned weektext = SelvebexToolHtml.getText(context, R.string.drivingtime_week, "%1$d", Integer.toString(kwv));
      
        // The filled text is turned into an HTML string so it can be concatenated with the plain
        // header and parsed back as one Spanned.
        String weektextString = SelvebexToolHtml.toHtml(new SpannableString(weektext));

        return SelvebexToolHtml.toSpanned( context.getString(R.string.drivingtime_week_header) + " " + weektextString );
    }

}
