/*
 * Backs a list view of stored Database.InfoDDD records, building a fresh row for each position.
 * getView looks through the whole list for the newest record of the same driver, and only that
 * record gets a colour-coded 28-day deadline header and expiry highlight. Tapping the row
 * broadcasts its rowid, and tapping the icon loads the full record on a background thread,
 * converts it with DddConverter and opens a details dialog on the UI thread. The list is expected
 * to hold only Database.InfoDDD items, and the context must be an Activity.
 */
package eu.selvebex.drivercardreader_common;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import eu.selvebex.drivercardreader_common.userreport.DddConverter;

import java.util.Calendar;
import java.util.List;

public class ActivityArchiveAdapter extends BaseAdapter {

    public final Context context;
    /**
     * Raw list read by position and scanned in full by every getView call; its elements are cast
     * to Database.InfoDDD.
     */
    public final List list;

    public ActivityArchiveAdapter(Context context, List list) {
        this.context = context;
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

    /**
     * The position doubles as the id, so ids are not stable when the list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates a new row on every call and ignores the recycled view, which is why the ViewHolder
     * lint check is suppressed.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rowView = layoutInflater.inflate(R.layout.activity_archive_item, viewGroup, false);

        Database.InfoDDD currentInfoDDD = (Database.InfoDDD) getItem(i);
        Database.InfoDDD latestInfoDDD = currentInfoDDD;
        boolean deadline28Days = false;
        boolean warningExpirationDays = false;
        long daysTo28DaysCheck = 0;
        long daysToExpiration = 0;


        // Find the most recently created entry for the same driver
        for (Object listElement : list) {
            Database.InfoDDD possibleLatestInfo = (Database.InfoDDD) listElement;
            if (possibleLatestInfo.SameDriver(latestInfoDDD)) {
                Calendar current = Database.getUtcCalendarCreated(possibleLatestInfo);
                Calendar latest = Database.getUtcCalendarCreated(latestInfoDDD);
                // Only a strictly later creation time replaces the candidate, so on equal
                // timestamps the earlier pick remains.
                if (current.compareTo(latest) > 0)
                    latestInfoDDD = possibleLatestInfo;
            }
        }

        // Rows are matched by rowid; for every older record of the same driver both flags stay
        // false and no highlighting is applied.
        if (latestInfoDDD.rowid == currentInfoDDD.rowid) {
            deadline28Days = true;

            Calendar createdInfoDDDCalendar = Database.getUtcCalendarCreated(currentInfoDDD);
            Calendar expiryInfoDDDCalendar = Database.getUtcCalendarExpiration(currentInfoDDD);
            daysTo28DaysCheck = ToolCalendar.DiffInDays(createdInfoDDDCalendar, ToolCalendar.getCalendarUtc());
            if (expiryInfoDDDCalendar != null) {
                warningExpirationDays = true;
                // Counts from now to the expiration date, so a card that has already expired gives
                // a negative value.
                daysToExpiration = ToolCalendar.DiffInDays(ToolCalendar.getCalendarUtc(), Database.getUtcCalendarExpiration(currentInfoDDD));
            }
        }

        TextView textViewArchiveHeader = rowView.findViewById(R.id.textViewHeader);
        TextView textViewArchiveDriverName = rowView.findViewById(R.id.textViewDriverName);
        TextView textViewArchiveBirthDate = rowView.findViewById(R.id.textViewBirthDate);
        TextView textViewArchiveCardId = rowView.findViewById(R.id.textViewCardId);
        TextView textViewArchiveExpiration = rowView.findViewById(R.id.textViewExpirationDate);
        LinearLayout containerArchive = rowView.findViewById(R.id.containerViewArchive);
        ImageView imageViewArchive = rowView.findViewById(R.id.imageArchiveItem);

        textViewArchiveHeader.setText(Database.getPhoneLocalStringCreated(currentInfoDDD, true));
        textViewArchiveDriverName.setText(currentInfoDDD.getFullName().toUpperCase());
        textViewArchiveBirthDate.setText(currentInfoDDD.getBirthdate());
        textViewArchiveCardId.setText(currentInfoDDD.cardid);
        textViewArchiveExpiration.setText(currentInfoDDD.getExpiration());
        if (currentInfoDDD.external == 0)
            imageViewArchive.setImageResource(R.drawable.archive_dddfile);
        if (currentInfoDDD.external == 1)
            imageViewArchive.setImageResource(R.drawable.archive_dddfile_import);


        if (deadline28Days) {
            LinearLayout.LayoutParams layoutParamsHeader = (LinearLayout.LayoutParams) textViewArchiveHeader.getLayoutParams();
            // Thresholds on days since creation: below 25 is normal, 25 to 28 is a warning, and 29
            // or more is past the deadline with the warning text colour; for example, 26 days
            // picks the warning border.
            if (daysTo28DaysCheck < 25)
                textViewArchiveHeader.setBackgroundResource(R.drawable.border_28day_allright);
            else if (daysTo28DaysCheck >= 29) {
                textViewArchiveHeader.setBackgroundResource(R.drawable.border_28day_deadline);
                textViewArchiveHeader.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWarning));
            } else {
                textViewArchiveHeader.setBackgroundResource(R.drawable.border_28day_warning);
            }

            layoutParamsHeader.setMarginStart(4);
            textViewArchiveHeader.setLayoutParams(layoutParamsHeader);

            // Days left before day 28; for example, a record 30 days old gives -2, and the tap
            // shows a warning that it is 2 days past.
            long finalDaysTo28DaysCheck = 28 - daysTo28DaysCheck;
            textViewArchiveHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalDaysTo28DaysCheck >= 0)
                        SelvebexToast.ShowInfo(context, context.getString(R.string.days_to_deadline, finalDaysTo28DaysCheck));
                    else
                        SelvebexToast.ShowWarning(context, context.getString(R.string.days_after_deadline, -finalDaysTo28DaysCheck));
                }
            });

        }

        if (warningExpirationDays) {
            LinearLayout.LayoutParams layoutParamsExpiry = (LinearLayout.LayoutParams) textViewArchiveExpiration.getLayoutParams();
            // Expired cards get the deadline border and cards with under 60 days left get the
            // warning border; with 60 or more, the layout params are reapplied unchanged.
            if (daysToExpiration < 0) {
                textViewArchiveExpiration.setBackgroundResource(R.drawable.border_28day_deadline);
                layoutParamsExpiry.setMarginStart(4);
            } else if (daysToExpiration < 60) {
                textViewArchiveExpiration.setBackgroundResource(R.drawable.border_28day_warning);
                layoutParamsExpiry.setMarginStart(4);
            }
            textViewArchiveExpiration.setLayoutParams(layoutParamsExpiry);
        }

        // Final copy so the click listener can capture the record's rowid.
        Database.InfoDDD finalCurrentInfoDDD = currentInfoDDD;
        containerArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the rowid travels with the broadcast; the full record is not attached.
                Intent intentAR = new Intent("BROADCAST_WHAT_TO_DO_ARCHIVE");
                intentAR.putExtra("EXTRA_ROWID", finalCurrentInfoDDD.rowid);
                context.sendBroadcast(intentAR);
            }
        });

        imageViewArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelvebexProgressBar.Show(context);
                new Thread(new Runnable() {
                    public void run() {
                        // Runs off the UI thread because it reloads the full record, including its
                        // ddd data, from the database and converts it.
                        Database.InfoDDD infoDDD = Database.sqlite.getInfoDDD(currentInfoDDD.rowid);
                        DddConverter dddConverter = new DddConverter(infoDDD.ddd);
                        dddConverter.Process(null, null, null, null, Database.sqlite.isLatest(currentInfoDDD));

                        // The cast requires the adapter's context to be an Activity; the dialog
                        // and progress bar are touched only inside runOnUiThread.
                        Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                SelvebexProgressBar.Hide(context);
                                SelvebexDialogCardInfo.Show(context, infoDDD, dddConverter);
                            }
                        });
                    }
                }).start();
            }
        });

        return rowView;
    }
}
