/*
 * Supplies the rows of the vehicle usage list to a ListView, choosing the header or the content
 * layout from each item's type. getView casts every item to ActivityVehicle.VisualInfoVehicle, so
 * the list must hold only those. Rows follow the list's order, which ReverseList already put
 * latest period first.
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

/**
 * Lists header and content rows from the shared list given by ActivityVehicle, which is not
 * copied.
 */
public class ActivityVehicleAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to resolve the odometer text colours.
     */
    public final Context context;
    public final ArrayList list;

    public ActivityVehicleAdapter(Context context, ArrayList list) {
        this.context = context;
        // Changes made to this list afterwards show up only when the ListView asks the adapter
        // again.
        this.list = list;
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
        // The position serves as id, as the items carry no key of their own.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, as the header and content rows differ.
        ActivityVehicle.VisualInfoVehicle iivv = (ActivityVehicle.VisualInfoVehicle) getItem(i);
        switch (iivv.type) {
            case UsageHeader: {
                // attachToRoot is false because the ListView adds the returned row itself.
                view = LayoutInflater.from(context).inflate(R.layout.activity_vehicle_item_header, viewGroup, false);
                TextView textViewComment = view.findViewById(R.id.textViewComment);
                // The comment already holds the local period and its length, built in the header
                // constructor.
                textViewComment.setText(iivv.comment);
                break;
            }
            case UsageContent: {
                view = LayoutInflater.from(context).inflate(R.layout.activity_vehicle_item_content, viewGroup, false);

                TextView textViewLicenseplate = view.findViewById(R.id.textViewLicenseplate);
                TextView textViewSumDriving = view.findViewById(R.id.textViewSumDriving);
                TextView textViewSumAvailability = view.findViewById(R.id.textViewSumAvailability);
                TextView textViewOdometerBegin = view.findViewById(R.id.textViewOdometerBegin);
                TextView textViewOdometerEnd = view.findViewById(R.id.textViewOdometerEnd);
                TextView textViewSumOdometer = view.findViewById(R.id.textViewSumOdometer);

                textViewLicenseplate.setText(iivv.lp);
                textViewSumDriving.setText(FormatPrint.HHMM(iivv.sumDriving));
                textViewSumAvailability.setText(FormatPrint.HHMM(iivv.sumAvailability));
                // Both odometer readings are shown as raw numbers, while the distance between them
                // is formatted by FormatPrint.Distance.
                textViewOdometerBegin.setText(String.valueOf(iivv.odometerBegin));
                textViewOdometerEnd.setText(String.valueOf(iivv.odometerEnd));
                textViewSumOdometer.setText(FormatPrint.Distance(iivv.odometerBegin, iivv.odometerEnd));

                // Odometer values from before the card's place records are drawn as suspicious.
                textViewSumOdometer.setTextColor(ContextCompat.getColor(context, (iivv.suspicious ? R.color.SelvebexWorktimeSuspicious : R.color.SelvebexWhite)));

                break;
            }
        }
        return view;
    }
}
