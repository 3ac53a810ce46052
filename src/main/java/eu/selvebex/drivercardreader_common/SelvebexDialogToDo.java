/*
 * Show loads one row into infoddd, builds the dialog and wires every container. Report containers
 * get an intent from ReportIntent, and OpenReport either starts that screen at once or first
 * builds the converter and reporter on a worker thread into GLOBALOBJECTS. Share and mail write
 * the bytes to the cache with WriteToCache and hand out a FileProvider Uri. Save launches
 * CREATE_DOCUMENT, and the archive's launcher handles the result. Hide is called at the start of
 * Show and before each action, so only one such dialog is tracked at a time.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import eu.selvebex.drivercardreader_common.userreport.DddConverter;
import eu.selvebex.drivercardreader_common.userreport.DddReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What to do with one card file of the archive: the report screens, and the file itself.
 * The archive opens it for a row of its list and for a card just read (showFileOptions and
 * showArchiveOptions true), and for a file just imported from outside (both false): the user
 * already has that file, and it is not yet a row he picked, so only the reports are offered.
 * showFileOptions: save to a file, share, send via the mail client.
 * showArchiveOptions: card info and delete.
 * The chosen file stays in infoddd after the dialog is gone: the archive's write launcher saves
 * its bytes once the user has picked where.
 */
public abstract class SelvebexDialogToDo {

    /**
     * The save, share, mail and delete actions read this field when clicked, so it must still hold
     * the row of the dialog that is shown. CardInfo and OpenReport copy it to a local before
     * switching threads.
     */
    public static Database.InfoDDD infoddd = null;
    /**
     * This is null whenever Hide has run or no dialog has been built yet.
     */
    public static AlertDialog dialog_todo = null;

    /**
     * The report containers of the dialog in the order shown.
     */
    static final int[] REPORTS = {R.id.containerShowActivities, R.id.containerShowRests, R.id.containerShowReport,
            R.id.containerShowCountry, R.id.containerShowVehicleUsage, R.id.containerShowWorkTime, R.id.containerShowPlan};

    /**
     * The screen a report container opens, with the extras that screen reads. A report whose
     * screen is not part of the program has no case here, and its container stays hidden.
     * A screen given EXTRA_ROWID builds GLOBALOBJECTS itself; the others work on the converter and
     * reporter that OpenReport builds for them.
     */
    static Intent ReportIntent(ActivityArchive activity, int containerId) {
        // The file's creation time in milliseconds is the reference time for the screens that take
        // "time_read_utc". It is computed for every container, including those that use the rowid
        // instead.
        long time_read_utc = Database.getUtcCalendarCreated(infoddd).getTimeInMillis();
        Intent intent = null;
        if (containerId == R.id.containerShowActivities) {
            GLOBALVALUES.nDays nDAYS = GLOBALVALUES.nDays.nDay28;
            // The stored setting picks the day range, with "28" as the default. For example, "56"
            // selects nDay56. Any value other than "7", "56" or "Year" keeps 28 days.
            String days = Datasets.getEventFineDays("28");
            if (days.equals("7")) nDAYS = GLOBALVALUES.nDays.nDay7;
            if (days.equals("56")) nDAYS = GLOBALVALUES.nDays.nDay56;
            if (days.equals("Year")) nDAYS = GLOBALVALUES.nDays.nYear;
            intent = new Intent(activity, ActivityEvent.class);
            intent.putExtra("time_read_utc", time_read_utc);
            intent.putExtra("SaveDays", true);
            intent.putExtra("EXTRA_NDAYS", nDAYS);
            intent.putExtra("default_action_menu", "item");
            intent.putExtra("enabled_action_menu_item", true);
            intent.putExtra("enabled_action_menu_draw", true);
            intent.putExtra("showNote", true);
            intent.putExtra("showHoliday", true);
            intent.putExtra("showActivity", true);
        }
        if (containerId == R.id.containerShowRests) {
            intent = new Intent(activity, ActivityRest.class).putExtra("EXTRA_ROWID", infoddd.rowid);
        }
        if (containerId == R.id.containerShowReport) {
            intent = new Intent(activity, ActivityFine.class);
            intent.putExtra("EXTRA_ROWID", infoddd.rowid);
        }
        if (containerId == R.id.containerShowCountry) intent = new Intent(activity, ActivityCountry.class).putExtra("time_read_utc", time_read_utc);
        if (containerId == R.id.containerShowVehicleUsage) intent = new Intent(activity, ActivityVehicle.class).putExtra("time_read_utc", time_read_utc);
        if (containerId == R.id.containerShowWorkTime) intent = new Intent(activity, ActivityWorktime.class).putExtra("time_read_utc", time_read_utc);
        // An offset of 0 plans at the file's own read time.
        if (containerId == R.id.containerShowPlan) intent = new Intent(activity, ActivityPlanning.class).putExtra("EXTRA_ROWID", infoddd.rowid).putExtra("EXTRA_TIMEMACHINE", 0L);
        // The result stays null when containerId matches none of the cases above.
        return intent;
    }

    public static void Show(final ActivityArchive activity, final ActivityResultLauncher<Intent> launcher, long rowid, boolean showFileOptions, boolean showArchiveOptions) {
        // Dismisses a dialog still open from an earlier Show before infoddd is replaced.
        Hide();
        infoddd = Database.sqlite.getInfoDDD(rowid);
        // For an unknown rowid no dialog is shown, and infoddd is left null.
        if (infoddd == null) return;

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_todo, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.myAlertDialogTheme);
        builder.setTitle(Selvebex.getAppName());
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setView(dialogView);
        dialog_todo = builder.create();

        ((TextView) dialogView.findViewById(R.id.textViewFullName)).setText(infoddd.getFullName().toUpperCase());
        ((TextView) dialogView.findViewById(R.id.textViewCardId)).setText(infoddd.cardid);
        ((TextView) dialogView.findViewById(R.id.textViewCreated)).setText(Database.getPhoneLocalStringCreated(infoddd, true));

        for (final int containerId : REPORTS) {
            // Each intent is built once when the dialog opens. The day range is therefore fixed at
            // that moment, not at the click.
            final Intent intent = ReportIntent(activity, containerId);
            View container = dialogView.findViewById(containerId);
            // OpenReport calls getComponent on the intent, so it needs a non-null one. A container
            // with no intent is GONE and receives no clicks.
            container.setVisibility((intent != null) ? View.VISIBLE : View.GONE);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenReport(activity, intent);
                }
            });
        }

        dialogView.findViewById(R.id.containerSaveFile).setVisibility(showFileOptions ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.containerShareFile).setVisibility(showFileOptions ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.containerSendViaMailClient).setVisibility(showFileOptions ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.containerCardInfo).setVisibility(showArchiveOptions ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.containerDelete).setVisibility(showArchiveOptions ? View.VISIBLE : View.GONE);

        dialogView.findViewById(R.id.containerSaveFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelvebexServer.SendLog(activity, "SelvebexDialogToDo", "SaveFile");
                // Hide clears dialog_todo but leaves infoddd set.
                Hide();
                Intent fileintent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                fileintent.addCategory(Intent.CATEGORY_OPENABLE);
                fileintent.setType("application/octet-stream");
                // The stored file name is only suggested; the picker lets the user change it.
                fileintent.putExtra(Intent.EXTRA_TITLE, infoddd.name);
                launcher.launch(fileintent);
            }
        });

        dialogView.findViewById(R.id.containerShareFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelvebexServer.SendLog(activity, "SelvebexDialogToDo", "ShareFile");
                // The file goes into a "ddd" folder in the cache and overwrites any earlier file
                // of the same name.
                File file = WriteToCache(activity, "ddd", infoddd.name, infoddd.ddd);
                // On failure WriteToCache has already shown the error, and the dialog stays open
                // so another action can be tried.
                if (file != null) {
                    Hide();
                    // getUriForFile needs a provider registered under this authority whose paths
                    // cover the cache folder.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/octet-stream");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, infoddd.name);
                    // The grant lets the receiving app read the content Uri without any permission
                    // of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, infoddd.name));
                }
            }
        });

        dialogView.findViewById(R.id.containerSendViaMailClient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelvebexServer.SendLog(activity, "SelvebexDialogToDo", "SendViaMailClient");
                File file = WriteToCache(activity, "ddd", infoddd.name, infoddd.ddd);
                if (file != null) {
                    Hide();
                    // The mail is addressed to the user's own address from the settings. A false
                    // return means no mail client took the intent.
                    if (!SelvebexMail.SendViaClient(activity, Datasets.getEmailAddress(), infoddd.name, file.getPath(), "application/octet-stream")) {
                        SelvebexToolDialog.Show(activity, activity.getString(R.string.information_error_header), activity.getString(R.string.information_error_NoEmailClient));
                    }
                }
            }
        });

        dialogView.findViewById(R.id.containerCardInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelvebexServer.SendLog(activity, "SelvebexDialogToDo", "CardInfo");
                Hide();
                // The row is copied so the worker keeps this row even if a later Show replaces
                // infoddd before it ends.
                final Database.InfoDDD infodddCardInfo = infoddd;
                SelvebexProgressBar.Show(activity);
                new Thread(new Runnable() {
                    public void run() {
                        DddConverter dddConverter = new DddConverter(infodddCardInfo.ddd);
                        // Card info passes no note, holiday or activity lists, only the card bytes
                        // and whether the row is the latest one.
                        dddConverter.Process(null, null, null, null, Database.sqlite.isLatest(infodddCardInfo));
                        // The progress bar and the dialog are views, so they are handled back on
                        // the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                SelvebexProgressBar.Hide(activity);
                                SelvebexDialogCardInfo.Show(activity, infodddCardInfo, dddConverter);
                            }
                        });
                    }
                }).start();
            }
        });

        dialogView.findViewById(R.id.containerDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder gdialog = new AlertDialog.Builder(activity, R.style.myAlertDialogTheme);
                gdialog.setTitle(activity.getString(R.string.question_delete_header));
                gdialog.setIcon(Selvebex.id_ic_launcher);
                gdialog.setMessage(activity.getString(R.string.question_delete_ddd));
                gdialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelvebexServer.SendLog(activity, "SelvebexDialogToDo", "Delete");
                        Hide();
                        Database.sqlite.delDDD(infoddd.rowid);
                        // The broadcast asks the archive to reload its list. infoddd still holds
                        // the deleted row afterwards.
                        activity.sendBroadcast(new Intent("BROADCAST_REFRESH_ARCHIVE"));
                    }
                });
                gdialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                gdialog.show();
            }
        });

        dialog_todo.show();
    }

    /**
     * Calling this when no dialog is tracked does nothing. An exception from dismiss is ignored,
     * and the reference is cleared either way.
     */
    public static void Hide() {
        if (dialog_todo != null) {
            try {
                dialog_todo.dismiss();
            } catch (Exception e) {
            }
            dialog_todo = null;
        }
    }

    static void OpenReport(final ActivityArchive activity, final Intent intent) {
        // getComponent is set for every intent because ReportIntent builds each one for an
        // explicit screen class.
        SelvebexServer.SendLog(activity, "SelvebexDialogToDo", intent.getComponent().getShortClassName());
        Hide();
        if (intent.hasExtra("EXTRA_ROWID")) {
            activity.startActivity(intent);
            return;
        }
        // Built as ActivityEvent rebuilds it on a refresh, but with every step of the reporter,
        // so each screen started here finds all the lists it reads.
        final Database.InfoDDD infodddReport = infoddd;
        SelvebexProgressBar.Show(activity);
        new Thread(new Runnable() {
            public void run() {
                // GLOBALOBJECTS is written on the worker thread before runOnUiThread queues the
                // start. The screen therefore reads it only after it is set.
                GLOBALOBJECTS.set_infoddd(infodddReport);
                DddConverter dddConverter = new DddConverter(infodddReport.ddd);
                dddConverter.Process(Database.sqlite.getListInfoNOTEGROUP(),
                        Database.sqlite.getListInfoNOTE(infodddReport.cardid),
                        Database.sqlite.getListInfoHOLIDAY(infodddReport.cardid),
                        Database.sqlite.getListInfoACTIVITY(infodddReport.cardid),
                        Database.sqlite.isLatest(infodddReport));
                DddReporter dddReporter = new DddReporter(dddConverter.DriverEventList, dddConverter.PlaceList, dddConverter.HolidayList, Database.getUtcCalendarCreated(infodddReport));
                // The reporter runs with no first argument, without daily-separation-only and
                // without planning.
                dddReporter.Process(null, DddReporter.flgOnlyDailySeparation.FALSE, DddReporter.flgDoPlanning.FALSE);
                // These are set only after both Process calls have returned, so the screen never
                // sees a converter or reporter that is still being built.
                GLOBALOBJECTS.set_dddConverter(dddConverter);
                GLOBALOBJECTS.set_dddReporter(dddReporter);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        SelvebexProgressBar.Hide(activity);
                        activity.startActivity(intent);
                    }
                });
            }
        }).start();
    }

    /**
     * The file to hand to another app: bytes under their file name in a folder of the cache, where the
     * FileProvider serves it from.
     */
    static File WriteToCache(Context context, String foldername, String filename, byte[] bytes) {
        try {
            File folder = new File(context.getCacheDir(), foldername);
            // The result of mkdirs is not checked. An existing folder is fine, and a folder that
            // could not be made shows up as a FileNotFoundException from FileOutputStream, which
            // the catch handles.
            folder.mkdirs();
            File file = new File(folder, filename);
            // try-with-resources closes the stream even when write throws, before the catch shows
            // the error.
            try (FileOutputStream fileoutputstream = new FileOutputStream(file)) {
                fileoutputstream.write(bytes);
            }
            return file;
        } catch (IOException e) {
            // The error dialog shows the exception text. Returning null tells every caller to stop
            // without dismissing its dialog.
            SelvebexToolDialog.Show(context, context.getString(R.string.information_error_header), e.getMessage());
            return null;
        }
    }
}
