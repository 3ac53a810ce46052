/*
 * Binds worktime rows (headers, rest rows, shift days, week days, weekend days and week or month
 * summaries) to list item layouts through the BaseAdapter contract. getItemViewType maps each
 * row's type, and for summaries its summarytype, to one of eight layout slots. getView inflates
 * that layout only when no recycled view is offered, then fills texts, column widths, visibilities
 * and colors from the row item. The constructor fixes the display flags and reads four column
 * widths once from dimension resources, and getView picks among them by adapter mode or by month
 * versus week summary. Every bound row also gets a click listener that opens either the shift help
 * page or the day help page.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;

import java.util.ArrayList;

/**
 * Adapter over a raw list whose elements are cast to ActivityWorktimeCalculator.VisualInfoWorktime
 * in getItemViewType and getView, so any other element type throws ClassCastException when its row
 * is laid out. All settings are final fields set once in the constructor, so a different flag or
 * mode needs a new adapter instance.
 */
public class ActivityWorktimeAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Stored as passed and not copied here; getCount and getItem read it directly by position.
     */
    public final ArrayList list;
    /**
     * Adapter mode: shiftweek and shiftmonth choose column widths for ShiftDay rows, while week
     * and month choose them for WeekDay and WeekEndDay rows.
     */
    public final ActivityWorktime.typeAdapter typeadapter;
    /**
     * When true, availability is added into the combined DWAB total, and its plus sign and icon
     * are shown beside that total.
     */
    public final boolean ShowAvailabilityInSummary;          // for TypeAdapteur shift, week, month
    /**
     * When true, sumBreak15 is added into the combined DWAB total, and its plus sign and icon are
     * shown; sumRest is never added.
     */
    public final boolean ShowBreakInSummary;                 // for TypeAdapteur shift, week, month
    /**
     * Controls whether the higher-wage containers and the night-work count are shown; the
     * higher-wage sums are still written to their views when this is false.
     */
    public final boolean higherwage;
    /**
     * Four column widths in pixels: a single value for week views, a wider single value for month
     * views, and two-value versions of both for the break column that shows rest and break
     * together.
     */
    public final int worktime_hhmm_width;
    public final int worktime_hhhmm_width;
    public final int worktime_hhmm_hhmm_width;
    public final int worktime_hhhmm_hhmm_width;

    public ActivityWorktimeAdapter(Context context, ArrayList list, ActivityWorktime.typeAdapter typeadapterparam, boolean ShowAvailability, boolean ShowBreak, boolean higherwageparam) {
        super();

        this.context = context;
        this.list = list;
        this.typeadapter = typeadapterparam;
        this.ShowAvailabilityInSummary = ShowAvailability;    // for TypeAdapteur shift, week, month
        this.ShowBreakInSummary = ShowBreak;
        this.higherwage = higherwageparam;

        // getDimension returns a float pixel size; the int cast truncates toward zero, so 52.75
        // becomes 52.
        this.worktime_hhmm_width = (int)context.getResources().getDimension(R.dimen.worktime_hhmm_width);
        this.worktime_hhhmm_width = (int)context.getResources().getDimension(R.dimen.worktime_hhhmm_width);
        this.worktime_hhmm_hhmm_width = (int)context.getResources().getDimension(R.dimen.worktime_hhmm_hhmm_width);
        this.worktime_hhhmm_hhmm_width = (int)context.getResources().getDimension(R.dimen.worktime_hhhmm_hhmm_width);
    }

    /**
     * Opens ActivityHtmlByUrl with EXTRA_URL made from a fixed base plus a path from a string
     * resource. Row clicks call it for WeekDay and WeekEndDay rows and for Day summaries.
     */
    public void ShowHelpDay()
    {
        // start activity with help html page
        Intent myIntent = new Intent(context, ActivityHtmlByUrl.class);
        // The path after the base comes from a resource, so each language can point to its own
        // page.
        myIntent.putExtra("EXTRA_URL", "https://worktime-help.example/" + context.getString(R.string.url_help_worktime_summary_by_day));
        context.startActivity(myIntent);
    }

    /**
     * Same as ShowHelpDay but with the shift help path; row clicks call it for ShiftRest,
     * ShiftDayHeader and ShiftDay rows and for Shift summaries.
     */
    public void ShowHelpShift()
    {
        // start activity with help html page
        Intent myIntent = new Intent(context, ActivityHtmlByUrl.class);
        myIntent.putExtra("EXTRA_URL", "https://worktime-help.example/" + context.getString(R.string.url_help_worktime_summary_by_shift));
        context.startActivity(myIntent);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id belongs to a slot in the list, not to a
        // particular item.
        return position;
    }

    /**
     * The list only hands back a recycled view that has the same view type, and this count has to
     * cover every value getItemViewType returns (0 to 7); a new layout slot means raising it.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is kept for a summary row whose summarytype is neither Day nor Shift, and for any
        // type not listed in the switch.
        int result = -1;

        ActivityWorktimeCalculator.VisualInfoWorktime VisualInfoWorktime = (ActivityWorktimeCalculator.VisualInfoWorktime) getItem(position);

        switch (VisualInfoWorktime.type) {
            // Week and month headers share slot 0 because both only show line1.
            case WeekHeader:
            case MonthHeader:
                result = 0;
                break;
            case WeekDay:
                result = 4;
                break;
            case WeekEndDay:
                result = 5;
                break;
            // Summaries are split by summarytype rather than by period: a Day summary takes slot 6
            // and a Shift summary takes slot 7, for both week and month.
            case WeekSummary:
            case MonthSummary:
                if (VisualInfoWorktime.summarytype.equals(ActivityWorktimeCalculator.VisualInfoSummaryWorktimeType.Day))
                    result = 6;
                if (VisualInfoWorktime.summarytype.equals(ActivityWorktimeCalculator.VisualInfoSummaryWorktimeType.Shift))
                    result = 7;
                break;
            case ShiftRest:
                result = 1;
                break;
            case ShiftDayHeader:
                result = 2;
                break;
            case ShiftDay:
                result = 3;
                break;
        }

        return result;
    }

    @SuppressWarnings("null")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;

        ActivityWorktimeCalculator.VisualInfoWorktime VisualInfoWorktime = (ActivityWorktimeCalculator.VisualInfoWorktime) getItem(position);

        // A new layout is inflated only when nothing is recycled. A recycled view comes from the
        // same slot, so its layout matches, but it still holds the previous item's texts, colors
        // and visibilities, and every one of them is set again below.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.activity_worktime_item_header, parent, false);
                    break;
                case 1:
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.activity_worktime_item_shift_rest, parent, false);
                    break;
                case 2:
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.activity_worktime_item_shift_header, parent, false);
                    break;
                case 3:
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.activity_worktime_item_shift, parent, false);
                    break;
                case 4:
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.activity_worktime_item_weekday, parent, false);
                    break;
                case 5:
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.activity_worktime_item_weekend, parent, false);
                    break;
                case 6:
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.activity_worktime_item_summary, parent, false);
                    break;
                case 7:
                    rowView = LayoutInflater.from(this.context).inflate(R.layout.activity_worktime_item_shift_summary, parent, false);
                    break;
            }
        } else
            rowView = convertView;

        // Reached when the type matched no slot (the -1 case) and no view was recycled; no row is
        // built.
        if (rowView == null)
            return null;

        // make label
        TextView textViewComment;
        TextView textViewComment2;
        TextView textViewSumDriving;
        TextView textViewSumWorking;
        TextView textViewSumAvailability;
        TextView textViewSumBreak15;
        TextView textViewSumDWAB;
        TextView textViewSumOdometer;

        // Stays null unless a Shift summary fetches it, and the later null check depends on that.
        TextView textViewSumLength = null;
        View textViewWorktimeAvailabilityPlus;
        View textViewWorktimeBreakPlus;
        ImageView imageViewWorktimeAvailability;
        ImageView imageViewWorktimeBreak;

        TextView textViewSumDriving_HigherWage;
        TextView textViewSumWorking_HigherWage;
        TextView textViewSumAvailability_HigherWage;
        TextView textViewSumBreak15_HigherWage;
        TextView textViewSumDWAB_HigherWage;
        View textViewWorktimeAvailabilityPlus_HigherWage;
        View textViewWorktimeBreak15Plus_HigherWage;
        ImageView imageViewWorktimeAvailability_HigherWage;
        ImageView imageViewWorktimeBreak15_HigherWage;

        ImageView imageViewComment2;
        LinearLayout worktimeContainerHigherWage;
        LinearLayout dwabContainerHigherWage;

        // Like textViewSumLength, only a Shift summary sets this, and it guards the count line
        // further down.
        TextView textViewNumbers = null;
        View textViewNumberPercent;
        ImageView imageViewNumbers;

        // Holds up to six note views for Shift summaries only; for every other row it stays empty,
        // so the note loop at the end does nothing.
        ArrayList<TextView> textViewNumberList = new ArrayList(6);

        ViewGroup.LayoutParams layoutParams = null;

        // column widths of the summaries, wider for a month summary
        int summaryWidth = worktime_hhmm_width;
        int summaryBreakWidth = worktime_hhmm_hhmm_width;

        // fill label
        switch (VisualInfoWorktime.type) {
            // Rest row between shifts: line1 and line2, plus an icon beside line2.
            case ShiftRest:
                textViewComment = (TextView) rowView.findViewById(R.id.textViewComment);
                textViewComment2 = (TextView) rowView.findViewById(R.id.textViewComment2);

                textViewComment.setText(VisualInfoWorktime.line1);
                textViewComment2.setText(VisualInfoWorktime.line2);

                imageViewComment2 = (ImageView) rowView.findViewById(R.id.imageViewComment2);
                // When line2 is empty the icon is made INVISIBLE rather than GONE, so it keeps its
                // space and the row keeps the same layout.
                if (VisualInfoWorktime.line2.equals(""))
                    imageViewComment2.setVisibility(View.INVISIBLE);
                else
                    imageViewComment2.setVisibility(View.VISIBLE);
                break;

            // Week and month headers only carry the title in line1.
            case MonthHeader:
            case WeekHeader:
                textViewComment = (TextView) rowView.findViewById(R.id.textViewComment);

                textViewComment.setText(VisualInfoWorktime.line1);
                break;

            // Header of a shift: two text lines and no sums.
            case ShiftDayHeader:
                textViewComment = (TextView) rowView.findViewById(R.id.textViewComment);
                textViewComment2 = (TextView) rowView.findViewById(R.id.textViewComment2);

                textViewComment.setText(VisualInfoWorktime.line1);
                textViewComment2.setText(VisualInfoWorktime.line2);
                break;

            // Row for one shift, with the plain sums, a combined total and an optional higher-wage
            // block.
            case ShiftDay:
                textViewComment = (TextView) rowView.findViewById(R.id.textViewComment);
                textViewSumDriving = (TextView) rowView.findViewById(R.id.textViewSumDriving);
                textViewSumWorking = (TextView) rowView.findViewById(R.id.textViewSumWorking);
                textViewSumAvailability = (TextView) rowView.findViewById(R.id.textViewSumAvailability);
                textViewSumBreak15 = (TextView) rowView.findViewById(R.id.textViewSumBreak15);
                textViewSumOdometer = (TextView) rowView.findViewById(R.id.textViewSumOdometer);
                textViewWorktimeAvailabilityPlus = (TextView) rowView.findViewById(R.id.textViewWorktimeAvailabilityPlus);
                imageViewWorktimeAvailability = (ImageView) rowView.findViewById(R.id.imageViewWorktimeAvailability);
                textViewWorktimeBreakPlus = (TextView) rowView.findViewById(R.id.textViewWorktimeBreakPlus);
                imageViewWorktimeBreak = (ImageView) rowView.findViewById(R.id.imageViewWorktimeBreak);
                textViewSumDWAB = (TextView) rowView.findViewById(R.id.textViewSumDWAB);

                textViewSumDriving_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumDriving_HigherWage);
                textViewSumWorking_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumWorking_HigherWage);
                textViewSumAvailability_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumAvailability_HigherWage);
                textViewSumBreak15_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumBreak15_HigherWage);
                textViewWorktimeAvailabilityPlus_HigherWage = (TextView) rowView.findViewById(R.id.textViewWorktimeAvailabilityPlus_HigherWage);
                imageViewWorktimeAvailability_HigherWage = (ImageView) rowView.findViewById(R.id.imageViewWorktimeAvailability_HigherWage);
                textViewWorktimeBreak15Plus_HigherWage = (TextView) rowView.findViewById(R.id.textViewWorktimeBreak15Plus_HigherWage);
                imageViewWorktimeBreak15_HigherWage = (ImageView) rowView.findViewById(R.id.imageViewWorktimeBreak15_HigherWage);
                dwabContainerHigherWage = (LinearLayout) rowView.findViewById(R.id.containerDWAB_HigherWage);
                textViewSumDWAB_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumDWAB_HigherWage);
                worktimeContainerHigherWage = (LinearLayout) rowView.findViewById(R.id.ContainerWorktime_HigherWage);

                // fix width
                layoutParams = textViewSumDriving.getLayoutParams();
                if (typeadapter.equals(ActivityWorktime.typeAdapter.shiftweek))
                    layoutParams.width = worktime_hhmm_width;
                if (typeadapter.equals(ActivityWorktime.typeAdapter.shiftmonth))
                    layoutParams.width = worktime_hhhmm_width;

                textViewSumDriving.setLayoutParams(layoutParams);
                textViewSumDriving_HigherWage.setLayoutParams(layoutParams);

                // The break column shows two values ("rest/break"), so it gets the two-value
                // width; the higher-wage break cell keeps its own layout width here.
                layoutParams = textViewSumBreak15.getLayoutParams();
                if (typeadapter.equals(ActivityWorktime.typeAdapter.shiftweek))
                    layoutParams.width = worktime_hhmm_hhmm_width;
                if (typeadapter.equals(ActivityWorktime.typeAdapter.shiftmonth))
                    layoutParams.width = worktime_hhhmm_hhmm_width;

                textViewSumBreak15.setLayoutParams(layoutParams);

                textViewComment.setText(VisualInfoWorktime.line1);

                textViewSumDriving.setText(FormatPrint.HHMM(VisualInfoWorktime.sumDriving));
                textViewSumWorking.setText(FormatPrint.HHMM(VisualInfoWorktime.sumWorking));
                textViewSumAvailability.setText(FormatPrint.HHMM(VisualInfoWorktime.sumAvailability));
                // Rest and break15 are joined with a slash, each formatted by FormatPrint.HHMM.
                textViewSumBreak15.setText(FormatPrint.HHMM(VisualInfoWorktime.sumRest) + "/" + FormatPrint.HHMM(VisualInfoWorktime.sumBreak15));
                textViewSumOdometer.setText(FormatPrint.Distance(VisualInfoWorktime.kilometer));

                // Driving and working are always counted, and the flags add availability and
                // break15. For example, values 300, 60, 30 and 45 give 435 with both flags set and
                // 360 with neither.
                int DWAB = VisualInfoWorktime.sumDriving + VisualInfoWorktime.sumWorking;
                if (ShowAvailabilityInSummary)
                    DWAB += VisualInfoWorktime.sumAvailability;
                if (ShowBreakInSummary)
                    DWAB += VisualInfoWorktime.sumBreak15;
                textViewSumDWAB.setText(FormatPrint.HHMM(DWAB));

                // The plus signs and icons show which optional parts are in the total; GONE also
                // removes their space.
                textViewWorktimeAvailabilityPlus.setVisibility((ShowAvailabilityInSummary ? View.VISIBLE : View.GONE));
                imageViewWorktimeAvailability.setVisibility((ShowAvailabilityInSummary ? View.VISIBLE : View.GONE));
                textViewWorktimeBreakPlus.setVisibility((ShowBreakInSummary ? View.VISIBLE : View.GONE));
                imageViewWorktimeBreak.setVisibility((ShowBreakInSummary ? View.VISIBLE : View.GONE));

                textViewSumDriving_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageDriving));
                textViewSumWorking_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageWorking));
                textViewSumAvailability_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageAvailability));
                textViewSumBreak15_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageBreak15));

                // Same addition rule as DWAB, applied to the higher-wage sums.
                int DWAB_HigherWage = VisualInfoWorktime.sumHigherWageDriving + VisualInfoWorktime.sumHigherWageWorking;
                if (ShowAvailabilityInSummary)
                    DWAB_HigherWage += VisualInfoWorktime.sumHigherWageAvailability;
                if (ShowBreakInSummary)
                    DWAB_HigherWage += VisualInfoWorktime.sumHigherWageBreak15;
                textViewSumDWAB_HigherWage.setText(FormatPrint.HHMM(DWAB_HigherWage));

                textViewWorktimeAvailabilityPlus_HigherWage.setVisibility((ShowAvailabilityInSummary ? View.VISIBLE : View.GONE));
                imageViewWorktimeAvailability_HigherWage.setVisibility((ShowAvailabilityInSummary ? View.VISIBLE : View.GONE));
                textViewWorktimeBreak15Plus_HigherWage.setVisibility((ShowBreakInSummary ? View.VISIBLE : View.GONE));
                imageViewWorktimeBreak15_HigherWage.setVisibility((ShowBreakInSummary ? View.VISIBLE : View.GONE));

                // Both higher-wage blocks are hidden together when higherwage is false, even
                // though their texts were already set.
                worktimeContainerHigherWage.setVisibility(higherwage ? View.VISIBLE : View.GONE);
                dwabContainerHigherWage.setVisibility(higherwage ? View.VISIBLE : View.GONE);

                // The color is reset to the default first because a recycled row may still carry
                // the previous item's color. Suspicious and then estimate override it in that
                // order, so a distance that is both ends up in the estimate color.
                textViewSumOdometer.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWhite));
                if (VisualInfoWorktime.kilometer_suspicious)
                    textViewSumOdometer.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWorktimeSuspicious));
                if (VisualInfoWorktime.kilometer_estimate)
                    textViewSumOdometer.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWorktimeEstimate));
                break;

            // Day rows: weekdays and weekend days use the same binding but different layouts
            // (slots 4 and 5), and they have no combined total.
            case WeekDay:
            case WeekEndDay:
                textViewComment = (TextView) rowView.findViewById(R.id.textViewComment);
                textViewSumDriving = (TextView) rowView.findViewById(R.id.textViewSumDriving);
                textViewSumWorking = (TextView) rowView.findViewById(R.id.textViewSumWorking);
                textViewSumAvailability = (TextView) rowView.findViewById(R.id.textViewSumAvailability);
                textViewSumBreak15 = (TextView) rowView.findViewById(R.id.textViewSumBreak15);
                textViewSumOdometer = (TextView) rowView.findViewById(R.id.textViewSumOdometer);

                textViewSumDriving_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumDriving_HigherWage);
                textViewSumWorking_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumWorking_HigherWage);
                textViewSumAvailability_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumAvailability_HigherWage);
                textViewSumBreak15_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumBreak15_HigherWage);
                worktimeContainerHigherWage = (LinearLayout) rowView.findViewById(R.id.ContainerWorktime_HigherWage);

                // fix width
                layoutParams = textViewSumDriving.getLayoutParams();
                if (typeadapter.equals(ActivityWorktime.typeAdapter.week))
                    layoutParams.width = worktime_hhmm_width;
                if (typeadapter.equals(ActivityWorktime.typeAdapter.month))
                    layoutParams.width = worktime_hhhmm_width;

                textViewSumDriving.setLayoutParams(layoutParams);
                textViewSumDriving_HigherWage.setLayoutParams(layoutParams);

                // Here the break column holds only sumBreak15, so single-value widths are used,
                // and the higher-wage break cell shares the same params.
                layoutParams = textViewSumBreak15.getLayoutParams();
                if (typeadapter.equals(ActivityWorktime.typeAdapter.week))
                    layoutParams.width = worktime_hhmm_width;
                if (typeadapter.equals(ActivityWorktime.typeAdapter.month))
                    layoutParams.width = worktime_hhhmm_width;

                textViewSumBreak15.setLayoutParams(layoutParams);
                textViewSumBreak15_HigherWage.setLayoutParams(layoutParams);

                textViewComment.setText(VisualInfoWorktime.line1);

                textViewSumDriving.setText(FormatPrint.HHMM(VisualInfoWorktime.sumDriving));
                textViewSumWorking.setText(FormatPrint.HHMM(VisualInfoWorktime.sumWorking));
                textViewSumAvailability.setText(FormatPrint.HHMM(VisualInfoWorktime.sumAvailability));
                textViewSumBreak15.setText(FormatPrint.HHMM(VisualInfoWorktime.sumBreak15));
                textViewSumOdometer.setText(FormatPrint.Distance(VisualInfoWorktime.kilometer));

                textViewSumDriving_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageDriving));
                textViewSumWorking_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageWorking));
                textViewSumAvailability_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageAvailability));
                textViewSumBreak15_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageBreak15));

                // Only the higher-wage sums block exists in day rows; there is no DWAB container
                // to toggle.
                worktimeContainerHigherWage.setVisibility(higherwage ? View.VISIBLE : View.GONE);

                // Reset for recycled rows, then suspicious, then estimate, as in the ShiftDay
                // case.
                textViewSumOdometer.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWhite));
                if (VisualInfoWorktime.kilometer_suspicious)
                    textViewSumOdometer.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWorktimeSuspicious));
                if (VisualInfoWorktime.kilometer_estimate)
                    textViewSumOdometer.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWorktimeEstimate));
                break;

            case MonthSummary:
                // The month widths apply to the driving column and the break column of both
                // summary kinds.
                summaryWidth = worktime_hhhmm_width;
                summaryBreakWidth = worktime_hhhmm_hhmm_width;
                // fall through
            case WeekSummary:
                // Only the Shift summary layout has the length, count and note views, so for Day
                // summaries textViewSumLength and textViewNumbers stay null and the note list
                // stays empty.
                if (VisualInfoWorktime.summarytype.equals(ActivityWorktimeCalculator.VisualInfoSummaryWorktimeType.Shift)) {
                    textViewSumLength = (TextView) rowView.findViewById(R.id.textViewSumLength);
                    textViewNumbers = (TextView) rowView.findViewById(R.id.textViewNumbers);
                    textViewNumberList.add((TextView) rowView.findViewById(R.id.textViewNote1));
                    textViewNumberList.add((TextView) rowView.findViewById(R.id.textViewNote2));
                    textViewNumberList.add((TextView) rowView.findViewById(R.id.textViewNote3));
                    textViewNumberList.add((TextView) rowView.findViewById(R.id.textViewNote4));
                    textViewNumberList.add((TextView) rowView.findViewById(R.id.textViewNote5));
                    textViewNumberList.add((TextView) rowView.findViewById(R.id.textViewNote6));
                }

                textViewSumDriving = (TextView) rowView.findViewById(R.id.textViewSumDriving);
                textViewSumWorking = (TextView) rowView.findViewById(R.id.textViewSumWorking);
                textViewSumAvailability = (TextView) rowView.findViewById(R.id.textViewSumAvailability);
                textViewSumBreak15 = (TextView) rowView.findViewById(R.id.textViewSumBreak15);
                textViewSumOdometer = (TextView) rowView.findViewById(R.id.textViewSumOdometer);
                textViewWorktimeAvailabilityPlus = (TextView) rowView.findViewById(R.id.textViewWorktimeAvailabilityPlus);
                imageViewWorktimeAvailability = (ImageView) rowView.findViewById(R.id.imageViewWorktimeAvailability);
                textViewWorktimeBreakPlus = (TextView) rowView.findViewById(R.id.textViewWorktimeBreakPlus);
                imageViewWorktimeBreak = (ImageView) rowView.findViewById(R.id.imageViewWorktimeBreak);
                textViewSumDWAB = (TextView) rowView.findViewById(R.id.textViewSumDWAB);

                textViewSumDriving_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumDriving_HigherWage);
                textViewSumWorking_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumWorking_HigherWage);
                textViewSumAvailability_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumAvailability_HigherWage);
                textViewSumBreak15_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumBreak15_HigherWage);
                textViewWorktimeAvailabilityPlus_HigherWage = (TextView) rowView.findViewById(R.id.textViewWorktimeAvailabilityPlus_HigherWage);
                imageViewWorktimeAvailability_HigherWage = (ImageView) rowView.findViewById(R.id.imageViewWorktimeAvailability_HigherWage);
                textViewWorktimeBreak15Plus_HigherWage = (TextView) rowView.findViewById(R.id.textViewWorktimeBreak15Plus_HigherWage);
                imageViewWorktimeBreak15_HigherWage = (ImageView) rowView.findViewById(R.id.imageViewWorktimeBreak15_HigherWage);
                dwabContainerHigherWage = (LinearLayout) rowView.findViewById(R.id.containerDWAB_HigherWage);
                textViewSumDWAB_HigherWage = (TextView) rowView.findViewById(R.id.textViewSumDWAB_HigherWage);
                worktimeContainerHigherWage = (LinearLayout) rowView.findViewById(R.id.ContainerWorktime_HigherWage);

                // fix width
                layoutParams = textViewSumDriving.getLayoutParams();
                layoutParams.width = summaryWidth;
                textViewSumDriving.setLayoutParams(layoutParams);
                textViewSumDriving_HigherWage.setLayoutParams(layoutParams);

                textViewSumDriving.setText(FormatPrint.HHMM(VisualInfoWorktime.sumDriving));
                textViewSumWorking.setText(FormatPrint.HHMM(VisualInfoWorktime.sumWorking));
                textViewSumAvailability.setText(FormatPrint.HHMM(VisualInfoWorktime.sumAvailability));

                // Day summary: the break column shows only sumBreak15 at the single-value width,
                // and the higher-wage break cell shares the params.
                if (VisualInfoWorktime.summarytype.equals(ActivityWorktimeCalculator.VisualInfoSummaryWorktimeType.Day)) {
                    layoutParams = textViewSumBreak15.getLayoutParams();
                    layoutParams.width = summaryWidth;
                    textViewSumBreak15.setLayoutParams(layoutParams);
                    textViewSumBreak15_HigherWage.setLayoutParams(layoutParams);
                    textViewSumBreak15.setText(FormatPrint.HHMM(VisualInfoWorktime.sumBreak15));
                }

                // Shift summary: the break column shows "rest/break" at the two-value width. The
                // higher-wage break cell gets its own params object, always at the week single
                // width, so the two break columns can differ in width.
                if (VisualInfoWorktime.summarytype.equals(ActivityWorktimeCalculator.VisualInfoSummaryWorktimeType.Shift)) {
                    layoutParams = textViewSumBreak15.getLayoutParams();
                    layoutParams.width = summaryBreakWidth;
                    textViewSumBreak15.setLayoutParams(layoutParams);
                    layoutParams = textViewSumBreak15_HigherWage.getLayoutParams();
                    layoutParams.width = worktime_hhmm_width;
                    textViewSumBreak15_HigherWage.setLayoutParams(layoutParams);
                    textViewSumBreak15.setText(FormatPrint.HHMM(VisualInfoWorktime.sumRest) + "/" + FormatPrint.HHMM(VisualInfoWorktime.sumBreak15));
                }

                textViewSumOdometer.setText(FormatPrint.Distance(VisualInfoWorktime.kilometer));

                // Only a Shift summary fetched this view, so Day summaries skip the length.
                if (textViewSumLength != null)
                    textViewSumLength.setText(FormatPrint.HHMM(VisualInfoWorktime.sumLength));

                // DWAB is the local declared in the ShiftDay case; a switch block shares one
                // scope, so it is visible here, and it is assigned before it is read. The addition
                // rule is the same as in ShiftDay.
                DWAB = VisualInfoWorktime.sumDriving + VisualInfoWorktime.sumWorking;
                if (ShowAvailabilityInSummary)
                    DWAB += VisualInfoWorktime.sumAvailability;
                if (ShowBreakInSummary)
                    DWAB += VisualInfoWorktime.sumBreak15;
                textViewSumDWAB.setText(FormatPrint.HHMM(DWAB));

                textViewWorktimeAvailabilityPlus.setVisibility((ShowAvailabilityInSummary ? View.VISIBLE : View.GONE));
                imageViewWorktimeAvailability.setVisibility((ShowAvailabilityInSummary ? View.VISIBLE : View.GONE));
                textViewWorktimeBreakPlus.setVisibility((ShowBreakInSummary ? View.VISIBLE : View.GONE));
                imageViewWorktimeBreak.setVisibility((ShowBreakInSummary ? View.VISIBLE : View.GONE));

                textViewSumDriving_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageDriving));
                textViewSumWorking_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageWorking));
                textViewSumAvailability_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageAvailability));
                textViewSumBreak15_HigherWage.setText(FormatPrint.HHMM(VisualInfoWorktime.sumHigherWageBreak15));

                // DWAB_HigherWage is reused the same way, and follows the same flag rule as the
                // plain total.
                DWAB_HigherWage = VisualInfoWorktime.sumHigherWageDriving + VisualInfoWorktime.sumHigherWageWorking;
                if (ShowAvailabilityInSummary)
                    DWAB_HigherWage += VisualInfoWorktime.sumHigherWageAvailability;
                if (ShowBreakInSummary)
                    DWAB_HigherWage += VisualInfoWorktime.sumHigherWageBreak15;
                textViewSumDWAB_HigherWage.setText(FormatPrint.HHMM(DWAB_HigherWage));

                textViewWorktimeAvailabilityPlus_HigherWage.setVisibility((ShowAvailabilityInSummary ? View.VISIBLE : View.GONE));
                imageViewWorktimeAvailability_HigherWage.setVisibility((ShowAvailabilityInSummary ? View.VISIBLE : View.GONE));
                textViewWorktimeBreak15Plus_HigherWage.setVisibility((ShowBreakInSummary ? View.VISIBLE : View.GONE));
                imageViewWorktimeBreak15_HigherWage.setVisibility((ShowBreakInSummary ? View.VISIBLE : View.GONE));

                worktimeContainerHigherWage.setVisibility(higherwage ? View.VISIBLE : View.GONE);
                dwabContainerHigherWage.setVisibility(higherwage ? View.VISIBLE : View.GONE);

                // Reset, then suspicious, then estimate; estimate wins when both are set.
                textViewSumOdometer.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWhite));
                if (VisualInfoWorktime.kilometer_suspicious)
                    textViewSumOdometer.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWorktimeSuspicious));
                if (VisualInfoWorktime.kilometer_estimate)
                    textViewSumOdometer.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWorktimeEstimate));

                // The count line exists only in Shift summaries; the night-work percent label and
                // icon follow higherwage.
                if (textViewNumbers != null) {
                    textViewNumberPercent = (TextView) rowView.findViewById(R.id.textViewNumNightWorkPer);
                    imageViewNumbers = (ImageView) rowView.findViewById(R.id.imageViewNumNightWork);

                    textViewNumberPercent.setVisibility(higherwage ? View.VISIBLE : View.GONE);
                    imageViewNumbers.setVisibility(higherwage ? View.VISIBLE : View.GONE);

                    // With numShift 5, numNightShift 2, numNightInVehicle 3 and numHoliday 1 the
                    // line reads "5/2/3/1" with higherwage and "5/3/1" without. The '/' char
                    // joined to a String is string concatenation, not numeric addition.
                    String number = String.valueOf(VisualInfoWorktime.numShift);
                    if (higherwage)
                        number += '/' + String.valueOf(VisualInfoWorktime.numNightShift);

                    number += '/' + String.valueOf(VisualInfoWorktime.numNightInVehicle);

                    textViewNumbers.setText(number + '/' + String.valueOf(VisualInfoWorktime.numHoliday));
                }

                // Notes fill the views in order and the views past the note count are hidden. With
                // two notes, views 1 and 2 are shown and 3 to 6 are GONE; notes after the sixth
                // are not shown. Each note's format() result is passed through Tools.GetSysString
                // with the context to get the displayed text.
                for (int i = 0; i < textViewNumberList.size(); i++) {
                    TextView view = textViewNumberList.get(i);
                    if (VisualInfoWorktime.notes.size() > i) {
                        view.setText(Tools.GetSysString(context, VisualInfoWorktime.notes.get(i).format()));
                        view.setVisibility(View.VISIBLE);
                    } else
                        view.setVisibility(View.GONE);
                }
                break;
        }

        // A new listener is set on every bind and captures this position's item, so a recycled row
        // never opens help for the item it showed before. Header rows, and summaries whose
        // summarytype is neither Shift nor Day, match no case, so clicking them does nothing.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (VisualInfoWorktime.type) {
                    case ShiftRest:
                    case ShiftDayHeader:
                    case ShiftDay:
                        ShowHelpShift();
                        break;
                    case WeekDay:
                    case WeekEndDay:
                        ShowHelpDay();
                        break;
                    case WeekSummary:
                    case MonthSummary:
                        if (VisualInfoWorktime.summarytype.equals(ActivityWorktimeCalculator.VisualInfoSummaryWorktimeType.Shift))
                            ShowHelpShift();
                        if (VisualInfoWorktime.summarytype.equals(ActivityWorktimeCalculator.VisualInfoSummaryWorktimeType.Day))
                            ShowHelpDay();
                        break;
                }
            }
        });

        return rowView;
    }
}
