package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverEvent;
import eu.selvebex.drivercardreader_common.userreport.InfoFine;

import java.util.Calendar;

/**
 * The summary of a card file's infringements over a fine period: the driver and card of the
 * stored file (rowid), the period, and how many infringements of each star group of the fine
 * list the reporter in GLOBALOBJECTS found in it. The period is the one of the fine list: from midnight of the read day
 * minus ActivityFine.getDays(nDays), but not before the first driver event, to the read time.
 */
public abstract class SelvebexDialogDetails {

    public static AlertDialog dialog_details = null;

    public static void Show(Context context, long rowid, GLOBALVALUES.nDays nDays) {
        Database.InfoDDD infoddd = Database.sqlite.getInfoDDD(rowid);
        DddReporter dddReporter = GLOBALOBJECTS.get_dddReporter();
        if (infoddd == null || dddReporter == null) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_details, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
        builder.setTitle(infoddd.getFullName().toUpperCase());
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog_details = builder.create();

        Calendar time_read_local = ToolCalendar.ConvertToLocal(dddReporter.time_read_utc);
        Calendar time_limit_local = ToolCalendar.TruncToDate((Calendar) time_read_local.clone());
        time_limit_local.add(Calendar.DAY_OF_YEAR, -ActivityFine.getDays(nDays));
        if (dddReporter.listInfoDriverEvent.size() > 0) {
            Calendar first_timeevent = ToolCalendar.ConvertToLocal(((InfoDriverEvent) dddReporter.listInfoDriverEvent.get(0)).time_begin_utc);
            if (time_limit_local.compareTo(first_timeevent) < 0) time_limit_local = first_timeevent;
        }

        // Counted by the star groups of the fine list (ActivityFineAdapter.getStars), without the
        // types switched off in ActivitySettingsFine.
        int[] stars = new int[5];
        int sum = 0;
        for (InfoFine infofine : (Iterable<InfoFine>) dddReporter.listInfoFine) {
            if (infofine.time_end_local.compareTo(time_limit_local) <= 0) continue;
            if (!Datasets.getCheckedActionMenuFineLawDetail(infofine.type)) continue;
            stars[ActivityFineAdapter.getStars(infofine)]++;
            sum++;
        }

        ((TextView) dialogView.findViewById(R.id.textViewHeaderDetail)).setText(
                context.getString(R.string.pdf_driver_card_number) + " " + infoddd.cardid + "\n"
                + context.getString(R.string.pdf_card_reading_time) + " " + Database.getPhoneLocalStringCreated(infoddd, true));
        ((TextView) dialogView.findViewById(R.id.textViewHeaderPeriod)).setText(
                context.getString(R.string.pdf_period) + ": " + ToolCalendar.ConvertToLocalShortDate(time_limit_local) + " - " + ToolCalendar.ConvertToLocalShortDate(time_read_local));

        StringBuilder details = new StringBuilder();
        details.append(context.getString(R.string.MI)).append(": ").append(stars[1]).append("\n");
        details.append(context.getString(R.string.SI)).append(": ").append(stars[2]).append("\n");
        details.append(context.getString(R.string.VSI)).append(": ").append(stars[3]).append("\n");
        details.append(context.getString(R.string.MSI)).append(": ").append(stars[4]).append("\n");
        details.append(context.getString(R.string.action_menu_fine_0_star)).append(": ").append(stars[0]).append("\n");
        details.append(context.getString(R.string.intotal)).append(": ").append(sum);
        ((TextView) dialogView.findViewById(R.id.textViewDetails)).setText(details.toString());

        dialog_details.show();
    }
}
