/*
 * Shows the caller's driver list in a dialog without buttons, with each row inflated by an inline
 * BaseAdapter. Tapping a row closes the dialog and broadcasts BROADCAST_FILTER_DRIVER_ARCHIVE with
 * that row's card id. The choice therefore reaches the archive through its receiver, not through a
 * return value. The dialog is kept in the static dialog_filterdriver, so the row listeners can
 * dismiss it.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Picks the driver whose files the archive lists. The caller puts an empty driver (card id "")
 * first, which stands for all drivers. The choice goes to the archive as
 * BROADCAST_FILTER_DRIVER_ARCHIVE with EXTRA_CARDID.
 */
public abstract class SelvebexDialogFilterDriver {

    /**
     * Each Show call sets this field. Row listeners read it at click time, so they close the
     * dialog built most recently.
     */
    public static AlertDialog dialog_filterdriver = null;

    public static void Show(final ActivityArchive activity, final ArrayList<Database.InfoDriver> arrayinfodriver) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_filterdriver, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.myAlertDialogTheme);
        builder.setTitle(Selvebex.getAppName());
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setView(dialogView);
        dialog_filterdriver = builder.create();

        ListView listViewDriver = dialogView.findViewById(R.id.ListViewDriver);
        listViewDriver.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return arrayinfodriver.size();
            }

            @Override
            public Object getItem(int i) {
                return arrayinfodriver.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The position doubles as the item id, because the drivers carry no id used here.
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A fresh row is inflated every time and the recycled view is not reused, so each
                // row's listener stays bound to its own driver.
                View rowView = LayoutInflater.from(activity).inflate(R.layout.dialog_filterdriver_item, viewGroup, false);
                final Database.InfoDriver infodriver = arrayinfodriver.get(i);

                TextView textViewDrivername = rowView.findViewById(R.id.textViewDrivername);
                TextView textViewBirthDate = rowView.findViewById(R.id.textViewBirthDate);
                TextView textViewCardId = rowView.findViewById(R.id.textViewCardId);

                // The empty card id marks the row for all drivers. Only its label is shown, and
                // its broadcast carries "" as the card id.
                if (infodriver.cardid.equals("")) {
                    textViewDrivername.setText(activity.getString(R.string.filter_all_drivers));
                    textViewBirthDate.setVisibility(View.GONE);
                    textViewCardId.setVisibility(View.GONE);
                } else {
                    textViewDrivername.setText(infodriver.getFullName().toUpperCase());
                    // When the stored birth date string cannot be turned into a Calendar, null
                    // comes back and the birth date text stays blank instead of failing.
                    Calendar birthdate = Database.DateStringToCalendar(infodriver.birthdate, null);
                    textViewBirthDate.setText((birthdate != null) ? ToolCalendar.ConvertToUtcMediumDate(birthdate) : "");
                    textViewCardId.setText(infodriver.cardid);
                }

                // The listener sits on the row's info container, not on the ListView, so a tap
                // anywhere in that area picks the driver.
                rowView.findViewById(R.id.containerInfoDriver).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_filterdriver.dismiss();
                        Intent intentFilter = new Intent("BROADCAST_FILTER_DRIVER_ARCHIVE");
                        intentFilter.putExtra("EXTRA_CARDID", infodriver.cardid);
                        activity.sendBroadcast(intentFilter);
                    }
                });
                return rowView;
            }
        });

        dialog_filterdriver.show();
    }
}
