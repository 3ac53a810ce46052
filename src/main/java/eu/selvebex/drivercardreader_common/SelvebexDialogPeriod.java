/*
 * Shows a date-range picker before building a PDF or CSV report, then hands the generated bytes to
 * the next dialog. Each ShowFor method first seeds the static begindate and enddate, either from
 * the header rows of its list or from bounds the caller gives. It then calls INITDIALOGPERIOD,
 * which builds the dialog into dialog_period, and finally shows it. The two calendars write the
 * picked days back into those same static fields. The OK handler reads them, turns them into
 * report bounds, runs the generator on a worker thread and posts the result back to the UI thread.
 * Every method shares the three static fields, so only one period dialog is held at a time.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * All members are static, so the class carries no per-instance state and every caller works on the
 * same dialog and dates.
 */
public abstract class SelvebexDialogPeriod
{
    /**
     * Holds the dialog most recently built by INITDIALOGPERIOD. The OK and Cancel handlers dismiss
     * whatever this field holds at the moment they are clicked, and each ShowFor method shows it
     * right after building it.
     */
    public static AlertDialog dialog_period = null;
    /**
     * Start of the period as a local Calendar at a day start. It must be set before
     * INITDIALOGPERIOD runs, which reads it for the calendar bounds. The begin calendar's listener
     * reassigns it on every pick, and the OK handlers read it from here, not from the view.
     */
    public static Calendar begindate = null;
    /**
     * End of the period as a local Calendar at a day start. Like begindate, it must be set before
     * INITDIALOGPERIOD runs, and the end calendar's listener reassigns it on every pick.
     */
    public static Calendar enddate = null;


    // **********************************************
    public static void INITDIALOGPERIOD(@NonNull final Context context, View.OnClickListener onClickListenerOK, View.OnClickListener onClickListenerCancel)
    {
        // inflate layout
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // No parent is passed, because setView below makes the dialog the container. Every
        // findViewById below searches this one inflated view.
        final View dialogsView = layoutInflater.inflate(R.layout.dialog_period, null);

        // definieren des AlertBuilders und setzen der View
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogsView);
        // create() builds the dialog without showing it. Each caller calls dialog_period.show()
        // only after this method returns, so every listener below is attached before the user can
        // touch anything.
        dialog_period = builder.create();

        // Final because both calendar listeners rebuild this label whenever a day is picked.
        final TextView textViewPeriod = dialogsView.findViewById(R.id.textViewPeriod);
        TextView textViewPeriodOk = dialogsView.findViewById(R.id.textViewPeriodOk);
        TextView textViewPeriodCancel = dialogsView.findViewById(R.id.textViewPeriodCancel);

        ToolCalendar.TruncToDate(begindate);
        ToolCalendar.TruncToDate(enddate);
        // The label shows two medium-format local dates joined by " - ". It starts with the seeded
        // range, and both listeners rebuild it the same way.
        textViewPeriod.setText(ToolCalendar.ConvertToLocalMediumDate(begindate) + " - " + ToolCalendar.ConvertToLocalMediumDate(enddate));

        final CalendarView calendarViewBegin = dialogsView.findViewById(R.id.calendarViewBegin);
        // If Datasets.getFirstDayOfWeek() returns 1, weeks start on Monday; any other value, such
        // as 0 or 2, gives Sunday. The end calendar applies the same test.
        calendarViewBegin.setFirstDayOfWeek(Datasets.getFirstDayOfWeek() == 1 ? Calendar.MONDAY : Calendar.SUNDAY);
        // Both calendars share the same bounds, the seeded begin and end, so no day outside that
        // range can be picked. A null begindate or enddate throws here, before any dialog exists.
        calendarViewBegin.setMinDate(begindate.getTimeInMillis());
        calendarViewBegin.setMaxDate(enddate.getTimeInMillis());
        // The begin calendar opens on the earliest allowed day and is the one visible at first,
        // matching the first tab.
        calendarViewBegin.setDate(calendarViewBegin.getMinDate());
        calendarViewBegin.setVisibility(View.VISIBLE);

        final CalendarView calendarViewEnd = dialogsView.findViewById(R.id.calendarViewEnd);
        calendarViewEnd.setFirstDayOfWeek(Datasets.getFirstDayOfWeek() == 1 ? Calendar.MONDAY : Calendar.SUNDAY);
        calendarViewEnd.setMinDate(begindate.getTimeInMillis());
        calendarViewEnd.setMaxDate(enddate.getTimeInMillis());
        // The end calendar opens on the latest allowed day and stays hidden, taking no space,
        // until the second tab is selected.
        calendarViewEnd.setDate(calendarViewEnd.getMaxDate());
        calendarViewEnd.setVisibility(View.GONE);

        calendarViewBegin.setOnDateChangeListener(new CalendarView.OnDateChangeListener()
        {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth)
            {
                // CalendarView reports the month zero-based (0 for January), like
                // java.util.Calendar, and getCalendarLocal receives it unchanged. Only the static
                // field changes here; the OK handler reads that field later.
                SelvebexDialogPeriod.begindate = ToolCalendar.getCalendarLocal(year, month, dayOfMonth);
                textViewPeriod.setText(ToolCalendar.ConvertToLocalMediumDate(SelvebexDialogPeriod.begindate) + " - " + ToolCalendar.ConvertToLocalMediumDate(SelvebexDialogPeriod.enddate));
            }
        });

        calendarViewEnd.setOnDateChangeListener(new CalendarView.OnDateChangeListener()
        {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth)
            {
                // Mirrors the begin listener for enddate. Both listeners rebuild the label from
                // both fields, so it always shows the current pair.
                SelvebexDialogPeriod.enddate = ToolCalendar.getCalendarLocal(year, month, dayOfMonth);
                textViewPeriod.setText(ToolCalendar.ConvertToLocalMediumDate(SelvebexDialogPeriod.begindate) + " - " + ToolCalendar.ConvertToLocalMediumDate(SelvebexDialogPeriod.enddate));
            }
        });

        final TabLayout tabLayout = dialogsView.findViewById(R.id.tab_layout);
        // Switching tabs only changes which calendar is visible. Both calendars keep their
        // selection, so the user can move back and forth before pressing OK.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab)
            {
                // Tab 0 is the begin tab and tab 1 the end tab. Each branch shows one calendar and
                // sets the other to GONE, so the two calendars share one slot in the layout.
                if (tabLayout.getTabAt(0).equals(tab))
                {
                    calendarViewBegin.setVisibility(View.VISIBLE);
                    calendarViewEnd.setVisibility(View.GONE);
                }

                // Second tab: shows the end calendar in the same slot and hides the begin
                // calendar.
                if (tabLayout.getTabAt(1).equals(tab))
                {
                    calendarViewBegin.setVisibility(View.GONE);
                    calendarViewEnd.setVisibility(View.VISIBLE);
                }
            }

            // Reselecting or leaving a tab needs no action, because onTabSelected for the newly
            // chosen tab already sets both visibilities.
            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab)
            {
            }
        });

        // Abstand zwischen den beiden Tabs setzen
        try
        {
            // 8 dp is converted to pixels for this screen and then halved. Each tab gets half on
            // its inner side, so the gap between the tabs totals 8 dp. At density 2.0, 8 dp is 16
            // px and each margin is 8 px; at 1.5 it is 12 px and 6 px.
            float f8Dp = 8;
            int g8Px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f8Dp, context.getResources().getDisplayMetrics()));
            // Halving in float and then casting drops any fraction. At density 2.625, 8 dp is 21
            // px, which gives 10 px per side.
            int g4Px = (int) (g8Px / 2.0f);

            // This reaches into the TabLayout's own child views and treats its first child as the
            // ViewGroup holding one view per tab. If that structure differs, the cast or lookup
            // throws. The empty catch then leaves the tabs without the gap, and the dialog stays
            // usable.
            View TabLeft = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
            View TabRight = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);

            ViewGroup.MarginLayoutParams mlpLeft = (ViewGroup.MarginLayoutParams) TabLeft.getLayoutParams();
            mlpLeft.setMargins(0, 0, g4Px, 0);
            // The same variable now holds the right tab's params, which get a margin on their left
            // side only.
            mlpLeft = (ViewGroup.MarginLayoutParams) TabRight.getLayoutParams();
            mlpLeft.setMargins(g4Px, 0, 0, 0);

            // requestLayout makes the changed margins take effect on the next layout pass.
            tabLayout.requestLayout();
        } catch (Exception exc)
        {
        }

        // The caller's handlers are attached to the OK and Cancel labels. This method itself
        // neither shows nor dismisses the dialog.
        textViewPeriodOk.setOnClickListener(onClickListenerOK);
        textViewPeriodCancel.setOnClickListener(onClickListenerCancel);
    }

    // **********************************************
    public static void ShowForCountry(@NonNull final Context context, final ActivityResultLauncher<Intent> launcher, @NonNull final String ext, @NonNull final ArrayList<ActivityCountry.VisualInfoCountry> list, final byte basecountry)
    {
        // kleinste Daten ermitteln
        Calendar min = null;
        // min and max stay null until a CountryHeader row is seen. Only those rows supply the
        // bounds of the picker.
        Calendar max = null;
        // The loop scans every row rather than stopping at the first header, because the earliest
        // begin need not be at the top of the list. The bounds are cloned, so converting and
        // truncating them later leaves the list entries untouched.
        for (int ii = 0; ii < list.size(); ii++)
        {
            ActivityCountry.VisualInfoCountry info = list.get(ii);

            if (!info.type.equals(ActivityCountry.VisualInfoCountryType.CountryHeader))
                continue;

            // Example: for headers running 06:00–10:00 and 04:00–12:00 on the same day, min ends
            // as 04:00 from the first pass and max as 12:00 from the second.
            if (min == null)
                min = (Calendar) info.periodBegin_utc.clone();
            else
            if (info.periodBegin_utc.compareTo(min) < 0)
                min = (Calendar) info.periodBegin_utc.clone();
        }

        // größte Daten ermitteln
        for (int ii = list.size()-1; ii >= 0; ii--)
        {
            // This pass runs from the end but still visits every row, so it finds the latest
            // periodEnd_utc among the headers whatever order the list has.
            ActivityCountry.VisualInfoCountry info = list.get(ii);

            if (!info.type.equals(ActivityCountry.VisualInfoCountryType.CountryHeader))
                continue;

            if (max == null)
                max = (Calendar) info.periodEnd_utc.clone();
            else
                if (info.periodEnd_utc.compareTo(max) > 0)
                    max = (Calendar) info.periodEnd_utc.clone();
        }

        // nur anzeigen, wenn es Daten gibt
        if (min == null || max == null)
            return;

        // This is reached only when at least one header exists. With none, the method returned
        // above, showed nothing and left the fields as they were. Both bounds move from UTC to
        // local time and are cut to the day start, because the calendars pick whole local days. A
        // header that begins at 23:30 UTC falls on the next local day in a zone one hour or more
        // ahead, so that next day becomes the first pickable one.
        begindate = ToolCalendar.TruncToDate(ToolCalendar.ConvertToLocal(min));
        enddate = ToolCalendar.TruncToDate(ToolCalendar.ConvertToLocal(max));

        // The first listener handles OK and the second Cancel. Both are built here so they can
        // capture context, launcher, ext, list and basecountry.
        INITDIALOGPERIOD(context, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each press is logged to the server before any work starts, whatever happens
                // afterwards.
                SelvebexServer.SendLog(context, "SelvebexDialogPeriodForCountry", "onClick[OK]");

                try
                {
                    // With no InfoDDD loaded, no report is started and the dialog is simply
                    // dismissed below.
                    final Database.InfoDDD infoddd = GLOBALOBJECTS.get_infoddd();

                    if (infoddd != null)
                    {
                        // The picked local days go back to UTC, the time base of the header bounds
                        // in the list and of the generators here.
                        Calendar begindate_utc = ToolCalendar.ConvertToUtc(begindate);
                        Calendar enddate_utc = ToolCalendar.ConvertToUtc(enddate);

                        // These two adds move the end from the start of the last picked day to
                        // that day's last second, so the whole day is included. An end at 00:00:00
                        // becomes 00:00:00 of the next day and then 23:59:59 of the picked day.
                        // Without them the report would stop at the first second of the last day.
                        enddate_utc.add(Calendar.DAY_OF_YEAR, 1);
                        enddate_utc.add(Calendar.SECOND, -1);

                        // The progress bar is shown here on the UI thread. It is hidden only by
                        // the runnable the worker posts back.
                        SelvebexProgressBar.Show(context);

                        // Report generation runs on its own thread. The surrounding try only
                        // covers the setup up to start(); anything thrown later inside run()
                        // happens on the worker, outside this catch.
                        Thread tReport = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // ext is matched by exact, case-sensitive equals. Only "PDF" and
                                // "CSV" select a generator here, and the same ext is passed on to
                                // SelvebexDialogToDoPdfCsv.
                                if (ext.equals("PDF"))
                                {
                                    // The PDF generator also receives basecountry and infoddd; the
                                    // CSV generator below receives neither.
                                    final byte[] bytes = new SelvebexPdfForCountry(context, list, begindate_utc, enddate_utc, basecountry, infoddd).Do();

                                    ((Activity) context).runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // This runs on the UI thread through runOnUiThread, so
                                            // context must be an Activity. Null or zero-length
                                            // bytes mean there was nothing to report for the
                                            // period, which shows the no-activity message instead
                                            // of the save dialog.
                                            SelvebexProgressBar.Hide(context);
                                            if ((bytes != null) && (bytes.length > 0))
                                            {
                                                // The file name is a fixed prefix, then the card's
                                                // name part from getInfoPdfFileName, then an
                                                // extension matching the generator, e.g. COUNTRY_
                                                // plus that part plus .pdf.
                                                String filename = "COUNTRY_" + infoddd.getInfoPdfFileName() + ".pdf";
                                                SelvebexDialogToDoPdfCsv.Show(context, launcher, filename, bytes, ext);
                                            }
                                            else
                                                SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.message_pdf_no_activity));
                                        }
                                    });
                                }

                                if (ext.equals("CSV"))
                                {
                                    // The CSV path takes only the list and the two UTC bounds.
                                    final byte[] bytes = new SelvebexXlsForCountry(context, list, begindate_utc, enddate_utc).Do();

                                    ((Activity) context).runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            SelvebexProgressBar.Hide(context);
                                            if ((bytes != null) && (bytes.length > 0))
                                            {
                                                // Same naming as the PDF branch, but with .csv.
                                                String filename = "COUNTRY_" + infoddd.getInfoPdfFileName() + ".csv";
                                                SelvebexDialogToDoPdfCsv.Show(context, launcher, filename, bytes, ext);
                                            }
                                            else
                                                SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.message_pdf_no_activity));
                                        }
                                    });
                                }
                            }
                        });
                        // start() returns at once, so the dismiss below runs before the report is
                        // ready.
                        tReport.start();
                    }
                }
                catch (Exception exc)
                {
                    // A setup failure is reported with the exception's own message, and the dialog
                    // still closes below.
                    SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), exc.getMessage());
                }

                // The dialog is dismissed in every case: after starting a report, without InfoDDD,
                // or after an exception.
                dialog_period.dismiss();
            }
        },
        new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel only logs and closes. The static fields keep the last picked days until
                // the next ShowFor call seeds them again.
                SelvebexServer.SendLog(context, "SelvebexDialogPeriodForCountry", "onClick[CANCEL]");
                dialog_period.dismiss();
            }
        });

        // The dialog is shown only after INITDIALOGPERIOD has attached every listener.
        dialog_period.show();
    }

    // **********************************************
    public static void ShowForEvent(@NonNull final Context context, final ActivityResultLauncher<Intent> launcher, @NonNull final String ext, final ViewEventDrawerHelper viewdrawerhelper, final @NonNull ArrayList<ActivityEvent.VisualInfoEvent> list,
                             @NonNull final Calendar begin, @NonNull final Calendar end, final boolean showactivities, final boolean showcardusages, final boolean showplaces, final boolean showevents,
                             final boolean showborders, final boolean showloadings, final boolean shownotes, final boolean showholidays, final boolean showmanualactivities)
    {
        // The bounds come from the caller. Each is cloned before truncation, so the caller's begin
        // and end keep their own time of day.
        begindate = ToolCalendar.TruncToDate((Calendar) begin.clone());
        enddate = ToolCalendar.TruncToDate((Calendar) end.clone());

        // das Enddatum reicht mindestens bis zur letzten Activity
        if (list != null)
            for (ActivityEvent.VisualInfoEvent event : list)
            {
                // Only rows carrying an InfoDriverActivity can widen the range; other rows are
                // skipped. The null check above lets a null list through with just the caller's
                // bounds.
                InfoDriverActivity infodriveractivity = event.infodriveractivity;

                if (infodriveractivity != null)
                {
                    // Each activity time is converted to local time and compared with the current
                    // enddate day start. If enddate is midnight of a day and an activity falls at
                    // 14:00 two days later, enddate moves to that later day's midnight. An
                    // activity at 14:00 on the enddate day itself also compares greater, but
                    // truncates back to the same midnight. begindate is never moved earlier.
                    Calendar time = ToolCalendar.ConvertToLocal(infodriveractivity.time);

                    if (time.compareTo(enddate) > 0)
                        enddate = ToolCalendar.TruncToDate((Calendar) time.clone());
                }
            }

        // The first listener is the OK handler for the event report; the Cancel handler follows
        // it.
        INITDIALOGPERIOD(context, new View.OnClickListener()
                         {
                             @Override
                             public void onClick(View v)
                             {
                                 // Each OK press is logged under its own tag before any work
                                 // starts.
                                 SelvebexServer.SendLog(context, "SelvebexDialogPeriodForEvent", "onClick[OK]");

                                 try
                                 {
                                     final Database.InfoDDD infoddd = GLOBALOBJECTS.get_infoddd();

                                     // With no InfoDDD loaded, nothing starts and the dialog only
                                     // closes.
                                     if (infoddd != null)
                                     {
                                         // The picked days are truncated again. Unlike the country
                                         // and vehicle reports, they stay in local time and get no
                                         // extra day at the end.
                                         ToolCalendar.TruncToDate(begindate);
                                         ToolCalendar.TruncToDate(enddate);

                                         // Shown here; hidden only by the result runnable on the
                                         // UI thread.
                                         SelvebexProgressBar.Show(context);

                                         Thread tReport = new Thread(new Runnable()
                                         {
                                             @Override
                                             public void run()
                                             {
                                                 // Three ext values are recognised here, each matched
                                                 // exactly: PDF, PDF/GRAPHONLY and CSV.
                                                 if (ext.equals("PDF"))
                                                 {
                                                     // The boolean just before infoddd is false for the
                                                     // full PDF. The graph-only branch below passes true
                                                     // and otherwise the same arguments.
                                                     final byte[] bytes = new SelvebexPdfForEvent(context, viewdrawerhelper, list, begindate, enddate, showactivities, showcardusages, showplaces, showevents, showborders, showloadings, shownotes, showholidays, showmanualactivities, false, infoddd).Do();

                                                     ((Activity) context).runOnUiThread(new Runnable()
                                                     {
                                                         @Override
                                                         public void run()
                                                         {
                                                             SelvebexProgressBar.Hide(context);
                                                             // Null or empty bytes mean nothing fell in the
                                                             // period and lead to the no-activity message.
                                                             if ((bytes != null) && (bytes.length > 0))
                                                             {
                                                                 // Both PDF variants share the ACTIVITIES_ prefix and
                                                                 // the .pdf extension. ext is passed on unchanged, so
                                                                 // the next dialog still sees which variant was
                                                                 // chosen.
                                                                 String filename = "ACTIVITIES_" + infoddd.getInfoPdfFileName() + ".pdf";
                                                                 SelvebexDialogToDoPdfCsv.Show(context, launcher, filename, bytes, ext);
                                                             }
                                                             else
                                                                 SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.message_pdf_no_activity));
                                                         }
                                                     });
                                                 }

                                                 if (ext.equals("PDF/GRAPHONLY"))
                                                 {
                                                     // Same call as the full PDF, with the graph-only
                                                     // flag set to true.
                                                     final byte[] bytes = new SelvebexPdfForEvent(context, viewdrawerhelper, list, begindate, enddate, showactivities, showcardusages, showplaces, showevents, showborders, showloadings, shownotes, showholidays, showmanualactivities, true, infoddd).Do();

                                                     ((Activity) context).runOnUiThread(new Runnable()
                                                     {
                                                         @Override
                                                         public void run()
                                                         {
                                                             SelvebexProgressBar.Hide(context);
                                                             if ((bytes != null) && (bytes.length > 0))
                                                             {
                                                                 String filename = "ACTIVITIES_" + infoddd.getInfoPdfFileName() + ".pdf";
                                                                 SelvebexDialogToDoPdfCsv.Show(context, launcher, filename, bytes, ext);
                                                             }
                                                             else
                                                                 SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.message_pdf_no_activity));
                                                         }
                                                     });
                                                 }

                                                 if (ext.equals("CSV"))
                                                 {
                                                     // The CSV generator receives neither showholidays
                                                     // nor showmanualactivities, nor the graph-only flag,
                                                     // nor infoddd.
                                                     final byte[] bytes = new SelvebexXlsForEvent(context, list, begindate, enddate, showactivities, showcardusages, showplaces, showevents, showborders, showloadings, shownotes).Do();

                                                     ((Activity) context).runOnUiThread(new Runnable()
                                                     {
                                                         @Override
                                                         public void run()
                                                         {
                                                             SelvebexProgressBar.Hide(context);
                                                             if ((bytes != null) && (bytes.length > 0))
                                                             {
                                                                 // CSV output keeps the ACTIVITIES_ prefix, with
                                                                 // .csv.
                                                                 String filename = "ACTIVITIES_" + infoddd.getInfoPdfFileName() + ".csv";
                                                                 SelvebexDialogToDoPdfCsv.Show(context, launcher, filename, bytes, ext);
                                                             }
                                                             else
                                                                 SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.message_pdf_no_activity));
                                                         }
                                                     });
                                                 }
                                             }
                                         });
                                         // start() returns at once, so the dialog is dismissed
                                         // before the worker finishes.
                                         tReport.start();
                                     }
                                 }
                                 catch (Exception exc)
                                 {
                                     // A setup failure shows the exception's message, and the
                                     // dismiss below still runs.
                                     SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), exc.getMessage());
                                 }

                                 // Closes the dialog whether or not a report was started.
                                 dialog_period.dismiss();
                             }
                         },
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel logs under the event tag and closes; the picked days are not
                        // used.
                        SelvebexServer.SendLog(context, "SelvebexDialogPeriodForEvent", "onClick[CANCEL]");
                        dialog_period.dismiss();
                    }
                });

        // Shown only after every listener is in place.
        dialog_period.show();
    }

    // **********************************************
    public static void ShowForFine(@NonNull final Context context, final ActivityResultLauncher<Intent> launcher, @NonNull final String ext, final @NonNull ArrayList list, final @NonNull Calendar begin, final @NonNull Calendar end)
    {
        // The caller's bounds are used as given, cloned and cut to the day start. Unlike the event
        // report, no entries of list widen them.
        begindate = ToolCalendar.TruncToDate((Calendar) begin.clone());
        enddate = ToolCalendar.TruncToDate((Calendar) end.clone());

        INITDIALOGPERIOD(context, new View.OnClickListener()
                         {
                             @Override
                             public void onClick(View v)
                             {
                                 // Logged under the fine tag before any work starts.
                                 SelvebexServer.SendLog(context, "SelvebexDialogPeriodForFine", "onClick[OK]");

                                 try
                                 {
                                     final Database.InfoDDD infoddd = GLOBALOBJECTS.get_infoddd();

                                     // With no InfoDDD, nothing runs and the dialog only closes.
                                     if (infoddd != null)
                                     {
                                         ToolCalendar.TruncToDate(begindate);
                                         ToolCalendar.TruncToDate(enddate);
                                         // the last chosen day is included, to its last second
                                         final Calendar enddate_last = (Calendar) enddate.clone();
                                         // Example: an end day starting 00:00:00 becomes the next
                                         // day's 00:00:00 and then 23:59:59 of the picked day.
                                         // Only the clone moves, so enddate itself stays at the
                                         // day start.
                                         enddate_last.add(Calendar.DAY_OF_YEAR, 1);
                                         enddate_last.add(Calendar.SECOND, -1);

                                         // Shown on the UI thread and hidden by the posted result
                                         // runnable.
                                         SelvebexProgressBar.Show(context);

                                         Thread tReport = new Thread(new Runnable()
                                         {
                                             @Override
                                             public void run()
                                             {
                                                 // Fine reports always build a PDF with a .pdf name,
                                                 // whatever ext says; ext is still handed to
                                                 // SelvebexDialogToDoPdfCsv. The dates are read from the
                                                 // static fields when the worker runs.
                                                 final byte[] bytes = new SelvebexPdfForFine(context, list, begindate, enddate_last, infoddd).Do();

                                                 ((Activity) context).runOnUiThread(new Runnable()
                                                 {
                                                     @Override
                                                     public void run()
                                                     {
                                                         SelvebexProgressBar.Hide(context);
                                                         // Null or empty bytes give the no-activity message
                                                         // instead of the save dialog.
                                                         if ((bytes != null) && (bytes.length > 0))
                                                         {
                                                             // The file name uses the INFRINGEMENT_ prefix and
                                                             // always the .pdf extension.
                                                             String filename = "INFRINGEMENT_" + infoddd.getInfoPdfFileName() + ".pdf";
                                                             SelvebexDialogToDoPdfCsv.Show(context, launcher, filename, bytes, ext);
                                                         }
                                                         else
                                                             SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.message_pdf_no_activity));
                                                     }
                                                 });
                                             }
                                         });
                                         // start() returns at once; the dismiss below does not
                                         // wait for the PDF.
                                         tReport.start();
                                     }
                                 }
                                 catch (Exception exc)
                                 {
                                     SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), exc.getMessage());
                                 }

                                 // The dialog is dismissed after a start, without InfoDDD, or
                                 // after an exception.
                                 dialog_period.dismiss();
                             }
                         },
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel logs under the fine tag and closes.
                        SelvebexServer.SendLog(context, "SelvebexDialogPeriodForFine", "onClick[CANCEL]");
                        dialog_period.dismiss();
                    }
                });

        // Shown only after all listeners are attached.
        dialog_period.show();
    }

    // **********************************************
    public static void ShowForRest(@NonNull final Context context, final ActivityResultLauncher<Intent> launcher, @NonNull final String ext, final @NonNull ArrayList list, final @NonNull Calendar begin, final @NonNull Calendar end)
    {
        // Same seeding as the fine report: the caller's bounds are cloned and cut to the day
        // start, and list is not searched.
        begindate = ToolCalendar.TruncToDate((Calendar) begin.clone());
        enddate = ToolCalendar.TruncToDate((Calendar) end.clone());

        INITDIALOGPERIOD(context, new View.OnClickListener()
                         {
                             @Override
                             public void onClick(View v)
                             {
                                 // Logged under the rest tag before any work starts.
                                 SelvebexServer.SendLog(context, "SelvebexDialogPeriodForRest", "onClick[OK]");

                                 try
                                 {
                                     final Database.InfoDDD infoddd = GLOBALOBJECTS.get_infoddd();

                                     // Without InfoDDD no report starts; the dialog still closes.
                                     if (infoddd != null)
                                     {
                                         ToolCalendar.TruncToDate(begindate);
                                         ToolCalendar.TruncToDate(enddate);
                                         // the last chosen day is included, to its last second
                                         final Calendar enddate_last = (Calendar) enddate.clone();
                                         // Only the clone moves to 23:59:59 of the picked day; the
                                         // static enddate stays at the day start.
                                         enddate_last.add(Calendar.DAY_OF_YEAR, 1);
                                         enddate_last.add(Calendar.SECOND, -1);

                                         SelvebexProgressBar.Show(context);

                                         Thread tReport = new Thread(new Runnable()
                                         {
                                             @Override
                                             public void run()
                                             {
                                                 // Rest reports always build a PDF with a .pdf name,
                                                 // whatever ext says; ext is still handed to
                                                 // SelvebexDialogToDoPdfCsv. The dates are read from the
                                                 // static fields when the worker runs.
                                                 final byte[] bytes = new SelvebexPdfForRest(context, list, begindate, enddate_last, infoddd).Do();

                                                 ((Activity) context).runOnUiThread(new Runnable()
                                                 {
                                                     @Override
                                                     public void run()
                                                     {
                                                         SelvebexProgressBar.Hide(context);
                                                         // Null or empty bytes show the no-activity message.
                                                         if ((bytes != null) && (bytes.length > 0))
                                                         {
                                                             // The file name uses the REST_ prefix and always the
                                                             // .pdf extension.
                                                             String filename = "REST_" + infoddd.getInfoPdfFileName() + ".pdf";
                                                             SelvebexDialogToDoPdfCsv.Show(context, launcher, filename, bytes, ext);
                                                         }
                                                         else
                                                             SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.message_pdf_no_activity));
                                                     }
                                                 });
                                             }
                                         });
                                         // The worker runs on its own; this handler continues
                                         // straight to dismiss.
                                         tReport.start();
                                     }
                                 }
                                 catch (Exception exc)
                                 {
                                     SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), exc.getMessage());
                                 }

                                 // The dialog closes in every outcome of the try.
                                 dialog_period.dismiss();
                             }
                         },
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel logs under the rest tag and closes.
                        SelvebexServer.SendLog(context, "SelvebexDialogPeriodForRest", "onClick[CANCEL]");
                        dialog_period.dismiss();
                    }
                });

        // Shown only after INITDIALOGPERIOD has wired every listener.
        dialog_period.show();
    }

    // **********************************************
    public static void ShowForVehicle(@NonNull final Context context, final ActivityResultLauncher<Intent> launcher, @NonNull final String ext, @NonNull final ArrayList<ActivityVehicle.VisualInfoVehicle> list)
    {
        // kleinste Daten ermitteln
        Calendar min = null;
        // Same min and max search as the country report, but over the UsageHeader rows of the
        // vehicle list.
        Calendar max = null;
        for (int ii = 0; ii < list.size(); ii++)
        {
            ActivityVehicle.VisualInfoVehicle info = list.get(ii);

            if (!info.type.equals(ActivityVehicle.VisualInfoVehicleType.UsageHeader))
                continue;

            if (min == null)
                min = (Calendar) info.periodBegin_utc.clone();
            else
            if (info.periodBegin_utc.compareTo(min) < 0)
                min = (Calendar) info.periodBegin_utc.clone();
        }

        // größte Daten ermitteln
        for (int ii = list.size()-1; ii >= 0; ii--)
        {
            ActivityVehicle.VisualInfoVehicle info = list.get(ii);

            // Only UsageHeader rows count toward the latest end. The backward pass still visits
            // every row, so list order does not change the result.
            if (!info.type.equals(ActivityVehicle.VisualInfoVehicleType.UsageHeader))
                continue;

            if (max == null)
                max = (Calendar) info.periodEnd_utc.clone();
            else
                if (info.periodEnd_utc.compareTo(max) > 0)
                    max = (Calendar) info.periodEnd_utc.clone();
        }

        // nur anzeigen, wenn es Daten gibt
        if (min == null || max == null)
            return;

        // This is reached only when at least one UsageHeader exists. The bounds are converted from
        // UTC to local time and cut to the day start for the calendars.
        begindate = ToolCalendar.TruncToDate(ToolCalendar.ConvertToLocal(min));
        enddate = ToolCalendar.TruncToDate(ToolCalendar.ConvertToLocal(max));

        INITDIALOGPERIOD(context, new View.OnClickListener()
                         {
                             @Override
                             public void onClick(View v)
                             {
                                 // Logged under the vehicle tag before any work starts.
                                 SelvebexServer.SendLog(context, "SelvebexDialogPeriodForVehicle", "onClick[OK]");

                                 try
                                 {
                                     final Database.InfoDDD infoddd = GLOBALOBJECTS.get_infoddd();

                                     if (infoddd != null)
                                     {
                                         // As in the country report, the picked days return to
                                         // UTC, and the end is pushed to the last second of its
                                         // day by the two adds below.
                                         Calendar begindate_utc = ToolCalendar.ConvertToUtc(begindate);
                                         Calendar enddate_utc = ToolCalendar.ConvertToUtc(enddate);

                                         enddate_utc.add(Calendar.DAY_OF_YEAR, 1);
                                         enddate_utc.add(Calendar.SECOND, -1);

                                         SelvebexProgressBar.Show(context);

                                         Thread tReport = new Thread(new Runnable()
                                         {
                                             @Override
                                             public void run()
                                             {
                                                 if (ext.equals("PDF"))
                                                 {
                                                     // Unlike the country PDF, no base country is passed.
                                                     final byte[] bytes = new SelvebexPdfForVehicle(context, list, begindate_utc, enddate_utc, infoddd).Do();

                                                     ((Activity) context).runOnUiThread(new Runnable()
                                                     {
                                                         @Override
                                                         public void run()
                                                         {
                                                             SelvebexProgressBar.Hide(context);
                                                             if ((bytes != null) && (bytes.length > 0))
                                                             {
                                                                 // The file name uses the VEHICLEUSAGE_ prefix with
                                                                 // .pdf; the CSV branch uses the same prefix with
                                                                 // .csv.
                                                                 String filename = "VEHICLEUSAGE_" + infoddd.getInfoPdfFileName() + ".pdf";
                                                                 SelvebexDialogToDoPdfCsv.Show(context, launcher, filename, bytes, ext);
                                                             }
                                                             else
                                                                 SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.message_pdf_no_activity));
                                                         }
                                                     });
                                                 }

                                                 if (ext.equals("CSV"))
                                                 {
                                                     // The CSV generator takes only the list and the UTC
                                                     // bounds.
                                                     final byte[] bytes = new SelvebexXlsForVehicle(context, list, begindate_utc, enddate_utc).Do();

                                                     ((Activity) context).runOnUiThread(new Runnable()
                                                     {
                                                         @Override
                                                         public void run()
                                                         {
                                                             SelvebexProgressBar.Hide(context);
                                                             if ((bytes != null) && (bytes.length > 0))
                                                             {
                                                                 String filename = "VEHICLEUSAGE_" + infoddd.getInfoPdfFileName() + ".csv";
                                                                 SelvebexDialogToDoPdfCsv.Show(context, launcher, filename, bytes, ext);
                                                             }
                                                             else
                                                                 SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.message_pdf_no_activity));
                                                         }
                                                     });
                                                 }
                                             }
                                         });
                                         // start() returns at once, and the dialog closes before
                                         // the file is ready.
                                         tReport.start();
                                     }
                                 }
                                 catch (Exception exc)
                                 {
                                     SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), exc.getMessage());
                                 }

                                 // The dialog is dismissed after a start, without InfoDDD, or
                                 // after an exception.
                                 dialog_period.dismiss();
                             }
                         },
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel logs under the vehicle tag and closes.
                        SelvebexServer.SendLog(context, "SelvebexDialogPeriodForVehicle", "onClick[CANCEL]");
                        dialog_period.dismiss();
                    }
                });

        // Shown only after every listener is attached.
        dialog_period.show();
    }

    // **********************************************
    public static void ShowForWorktime(@NonNull final Context context, final ActivityResultLauncher<Intent> launcher, @NonNull final String ext, final ActivityWorktime.typeAdapter typeadapter, final @NonNull ArrayList<ActivityWorktimeCalculator.VisualInfoWorktime> list, final boolean showavailabilityinsummary, final boolean showbreakinsummary, final boolean rests, final boolean higherwage, final boolean onlysummaries)
    {
        // kleinste Daten ermitteln
        Calendar min = null;
        // Rows of any of the three header kinds, ShiftDayHeader, WeekHeader and MonthHeader,
        // contribute their periodBegin_utc or periodEnd_utc; all other row types are skipped.
        Calendar max = null;
        for (int ii = 0; ii < list.size(); ii++)
        {
            ActivityWorktimeCalculator.VisualInfoWorktime info = list.get(ii);

            if (!(info.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.ShiftDayHeader) || info.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.WeekHeader) || info.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.MonthHeader)))
                continue;

            if (min == null)
                min = (Calendar) info.periodBegin_utc.clone();
            else
            if (info.periodBegin_utc.compareTo(min) < 0)
                min = (Calendar) info.periodBegin_utc.clone();
        }

        // größte Daten ermitteln
        for (int ii = list.size()-1; ii >= 0; ii--)
        {
            ActivityWorktimeCalculator.VisualInfoWorktime info = list.get(ii);

            if (!(info.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.ShiftDayHeader) || info.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.WeekHeader) || info.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.MonthHeader)))
                continue;

            if (max == null)
                max = (Calendar) info.periodEnd_utc.clone();
            else
                if (info.periodEnd_utc.compareTo(max) > 0)
                    max = (Calendar) info.periodEnd_utc.clone();
        }

        // nur anzeigen, wenn es Daten gibt
        if (min == null || max == null)
            return;

        // This is reached only when at least one of the three header kinds exists. The bounds
        // become local day starts for the calendars.
        begindate = ToolCalendar.TruncToDate(ToolCalendar.ConvertToLocal(min));
        enddate = ToolCalendar.TruncToDate(ToolCalendar.ConvertToLocal(max));

        INITDIALOGPERIOD(context, new View.OnClickListener()
                         {
                             @Override
                             public void onClick(View v)
                             {
                                 // Logged under the worktime tag before any work starts.
                                 SelvebexServer.SendLog(context, "SelvebexDialogPeriodForWorktime", "onClick[OK]");

                                 try
                                 {
                                     final Database.InfoDDD infoddd = GLOBALOBJECTS.get_infoddd();

                                     if (infoddd != null)
                                     {
                                         // The picked days are widened to the grouping named by
                                         // typeadapter. week and shiftweek get identical handling,
                                         // as do month and shiftmonth. Any other typeadapter keeps
                                         // the picked day starts, without an end-of-day extension.
                                         if (typeadapter.equals(ActivityWorktime.typeAdapter.week))
                                         {
                                             // Weeks start on the configured first weekday, the
                                             // same setting that chose the calendars' first
                                             // column.
                                             int firstdayofweek = Datasets.getFirstDayOfWeek();

                                             ToolCalendar.TruncToWeek(begindate, firstdayofweek);
                                             ToolCalendar.TruncToWeek(enddate, firstdayofweek);

                                             // begindate and enddate are the static fields, so
                                             // these adds change them directly. If the truncation
                                             // leaves both at a week start at 00:00, begin becomes
                                             // 00:01 on that day. End becomes the next week start
                                             // minus one minute, i.e. 23:59 on the last day of the
                                             // end's week.
                                             begindate.add(Calendar.MINUTE, 1);
                                             enddate.add(Calendar.WEEK_OF_YEAR, 1);
                                             enddate.add(Calendar.MINUTE, -1);
                                         }

                                         if (typeadapter.equals(ActivityWorktime.typeAdapter.month))
                                         {
                                             // Month case: adding one month to the 1st at 00:00
                                             // and removing one minute gives 23:59 on the month's
                                             // last day, e.g. the 30th for a 30-day month. Begin
                                             // becomes 00:01 on the 1st.
                                             ToolCalendar.TruncToMonth(begindate);
                                             ToolCalendar.TruncToMonth(enddate);

                                             begindate.add(Calendar.MINUTE, 1);
                                             enddate.add(Calendar.MONTH, 1);
                                             enddate.add(Calendar.MINUTE, -1);
                                         }

                                         // shiftweek repeats the week handling step for step.
                                         if (typeadapter.equals(ActivityWorktime.typeAdapter.shiftweek))
                                         {
                                             int firstdayofweek = Datasets.getFirstDayOfWeek();

                                             ToolCalendar.TruncToWeek(begindate, firstdayofweek);
                                             ToolCalendar.TruncToWeek(enddate, firstdayofweek);

                                             begindate.add(Calendar.MINUTE, 1);
                                             enddate.add(Calendar.WEEK_OF_YEAR, 1);
                                             enddate.add(Calendar.MINUTE, -1);
                                         }

                                         // shiftmonth repeats the month handling step for step.
                                         if (typeadapter.equals(ActivityWorktime.typeAdapter.shiftmonth))
                                         {
                                             ToolCalendar.TruncToMonth(begindate);
                                             ToolCalendar.TruncToMonth(enddate);

                                             begindate.add(Calendar.MINUTE, 1);
                                             enddate.add(Calendar.MONTH, 1);
                                             enddate.add(Calendar.MINUTE, -1);
                                         }

                                         // Conversion to UTC comes after the local adjustments, so
                                         // week and month edges are set in local time before the
                                         // generators receive UTC bounds.
                                         Calendar begindate_utc = ToolCalendar.ConvertToUtc(begindate);
                                         Calendar enddate_utc = ToolCalendar.ConvertToUtc(enddate);

                                         SelvebexProgressBar.Show(context);

                                         Thread tReport = new Thread(new Runnable()
                                         {
                                             @Override
                                             public void run()
                                             {
                                                 // The same five display flags and UTC bounds go to
                                                 // both generators; only the PDF one also gets
                                                 // infoddd.
                                                 if (ext.equals("PDF"))
                                                 {
                                                     final byte[] bytes = new SelvebexPdfForWorktime(context, list, showavailabilityinsummary, showbreakinsummary, rests, higherwage, onlysummaries, begindate_utc, enddate_utc, infoddd).Do();

                                                     ((Activity) context).runOnUiThread(new Runnable()
                                                     {
                                                         @Override
                                                         public void run()
                                                         {
                                                             SelvebexProgressBar.Hide(context);
                                                             // Null or empty bytes show the no-activity message
                                                             // instead of the save dialog.
                                                             if ((bytes != null) && (bytes.length > 0))
                                                             {
                                                                 // The file name uses the WORKTIME_ prefix with .pdf;
                                                                 // the CSV branch below uses .csv.
                                                                 String filename = "WORKTIME_" + infoddd.getInfoPdfFileName() + ".pdf";
                                                                 SelvebexDialogToDoPdfCsv.Show(context, launcher, filename, bytes, ext);
                                                             }
                                                             else
                                                                 SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.message_pdf_no_activity));
                                                         }
                                                     });
                                                 }

                                                 if (ext.equals("CSV"))
                                                 {
                                                     final byte[] bytes = new SelvebexXlsForWorktime(context, list, showavailabilityinsummary, showbreakinsummary, rests, higherwage, onlysummaries, begindate_utc, enddate_utc).Do();

                                                     ((Activity) context).runOnUiThread(new Runnable()
                                                     {
                                                         @Override
                                                         public void run()
                                                         {
                                                             SelvebexProgressBar.Hide(context);
                                                             if ((bytes != null) && (bytes.length > 0))
                                                             {
                                                                 String filename = "WORKTIME_" + infoddd.getInfoPdfFileName() + ".csv";
                                                                 SelvebexDialogToDoPdfCsv.Show(context, launcher, filename, bytes, ext);
                                                             }
                                                             else
                                                                 SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), context.getString(R.string.message_pdf_no_activity));
                                                         }
                                                     });
                                                 }
                                             }
                                         });
                                         // start() returns at once; the dismiss below runs while
                                         // the report is still being built.
                                         tReport.start();
                                     }
                                 }
                                 catch (Exception exc)
                                 {
                                     // A setup failure, such as from a null typeadapter, is shown
                                     // with the exception's message.
                                     SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), exc.getMessage());
                                 }

                                 // Closes the dialog in every outcome of the try.
                                 dialog_period.dismiss();
                             }
                         },
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel logs under the worktime tag and closes without touching the
                        // picked days.
                        SelvebexServer.SendLog(context, "SelvebexDialogPeriodForWorktime", "onClick[CANCEL]");
                        dialog_period.dismiss();
                    }
                });

        // Shown only after INITDIALOGPERIOD has attached both handlers.
        dialog_period.show();
    }
}
