/*
 * Binds ActivityCountry's row list to a ListView, inflating a period-header layout or a
 * country-totals layout by each row's type. Totals are formatted with FormatPrint.HHMM, and the
 * country name gets its own colour when it matches the base country passed at construction.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;

import java.util.ArrayList;

public class ActivityCountryAdapter extends BaseAdapter {
    public final Context context;
    /**
     * The list is kept by reference, not copied.
     */
    public final ArrayList list;
    public final byte basecountry;

    public ActivityCountryAdapter(Context context, ArrayList list, byte basecountry) {
        this.context = context;
        this.list = list;
        this.basecountry=basecountry;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than the row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new view and ignores the passed one, so a recycled view of the
        // other row type is never reused.
        ActivityCountry.VisualInfoCountry iivc = (ActivityCountry.VisualInfoCountry) getItem(i);
        switch (iivc.type) {
            case CountryHeader: {
                view = LayoutInflater.from(context).inflate(R.layout.activity_country_item_header, viewGroup, false);
                TextView textViewComment = view.findViewById(R.id.textViewComment);
                textViewComment.setText(iivc.comment);
                break;
            }
            case CountryContent: {
                view = LayoutInflater.from(context).inflate(R.layout.activity_country_item_content, viewGroup, false);

                TextView textViewCountry = view.findViewById(R.id.textViewCountry);           
                TextView textViewSumDriving = view.findViewById(R.id.textViewSumDriving);           
                TextView textViewSumWorking = view.findViewById(R.id.textViewSumWorking);           
                TextView textViewSumAvailability = view.findViewById(R.id.textViewSumAvailability);           
                TextView textViewSumBreak = view.findViewById(R.id.textViewSumBreak);           

                // The stored country name goes through Tools.GetSysString before it is shown.
                textViewCountry.setText(Tools.GetSysString(context, iivc.comment_country));                    
                textViewSumDriving.setText(FormatPrint.HHMM(iivc.sumDriving));
                textViewSumWorking.setText(FormatPrint.HHMM(iivc.sumWorking));
                textViewSumAvailability.setText(FormatPrint.HHMM(iivc.sumAvailability));
                textViewSumBreak.setText(FormatPrint.HHMM(iivc.sumRest));
                
                // Base-country rows use the SelvebexBaseCountry colour; all others use
                // SelvebexWhite.
                textViewCountry.setTextColor(ContextCompat.getColor(context, (iivc.country == basecountry ? R.color.SelvebexBaseCountry : R.color.SelvebexWhite)));
             
                break;
            }
        }
        return view;
    }
}
