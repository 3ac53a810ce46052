/*
 * Inflates the bonus-empty layout into an OK-only dialog and puts the remaining trial days from
 * Selvebex.getTrialPeriodDaysRemaining after their label. It also makes the install text
 * clickable. The dialog is kept in the static dialog_bonusempty, so the click listener can close
 * it before the store page opens.
 */
package eu.selvebex.drivercardreader_common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Shown by the archive instead of opening a file when the trial of the free edition is used up:
 * the days left (none) and the way to the edition without limits.
 */
public abstract class SelvebexDialogBonusEmpty {

    /**
     * Each Show call replaces this field. The listener reads it at click time, so it dismisses the
     * dialog built most recently.
     */
    public static AlertDialog dialog_bonusempty = null;

    public static void Show(final ActivityArchive activity) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_bonusempty, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.myAlertDialogTheme);
        builder.setTitle(Selvebex.getAppName());
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog is created before its views are filled. They still belong to dialogView, so
        // text set after create still appears, and the listener can already reach
        // dialog_bonusempty.
        dialog_bonusempty = builder.create();

        TextView textViewBonusInfo = dialogView.findViewById(R.id.textViewBonusInfo);
        textViewBonusInfo.setText(activity.getString(R.string.information_trial_point_num) + " " + Selvebex.getTrialPeriodDaysRemaining(activity));

        TextView textViewInstallPro = dialogView.findViewById(R.id.textViewInstallPro);
        textViewInstallPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged first, then the dialog is closed, then the store page is
                // requested through a market: URI. Without a store app the resulting
                // ActivityNotFoundException becomes a toast instead of a crash.
                SelvebexServer.SendLog(activity, "SelvebexDialogBonusEmpty", "InstallPro");
                dialog_bonusempty.dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=eu.selvebex.drivercardreader_noad"));
                    activity.startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(activity, "Google Play Not Found", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog_bonusempty.show();
    }
}
