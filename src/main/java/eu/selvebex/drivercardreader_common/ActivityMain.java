/*
 * Sets up, on every creation, what the other screens rely on: the static log and database
 * instances, the ActivityMainCreated flag, the backup schedule and the install time and server
 * checks. Only on a first start does it post the 28-day reminders and possibly open the reader. It
 * then sends the two finish broadcasts and registers one receiver. That receiver opens the
 * archive, closes or recreates this screen, and stores the blacklist and install time values.
 */
package eu.selvebex.drivercardreader_common;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * The launcher: the three options read card, archive and settings. It creates what the other
 * screens expect to exist, starts the install time and account checks, the 28-day reminder and the
 * automatic read, and receives the broadcasts that the other parts send to the main screen.
 */
public class ActivityMain extends AppCompatActivity {

    /**
     * Set in onCreate and released in onDestroy.
     */
    BroadcastReceiver ActivityMainMessageReceiver = null;

    @Override //AppCompatActivity
    public void attachBaseContext(Context newBase) {
        // Applies the chosen app language before the activity reads any resource.
        newBase = LocaleManager.setLanguage(newBase);
        super.attachBaseContext(newBase);
    }

    @Override //AppCompatActivity
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Same as the other screens: base configuration with its language, but the requested
        // uiMode kept.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override //AppCompatActivity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyLog.createStaticInstance(this);
        Database.createStaticInstance(ActivityMain.this);
        // Marks that the launcher has been created in this process.
        Selvebex.ActivityMainCreated = true;
        SelvebexAutomaticBackupService.Schedule(ActivityMain.this);

        SelvebexServer.SendLog(ActivityMain.this, "ActivityMain", "onCreate");

        // Must run before getTrialPeriodDaysRemaining (Selvebex.InitInstallTime)
        Selvebex.InitInstallTime(ActivityMain.this);
        // The receiver below stores the values that arrive as BROADCAST_BLACKLISTED and
        // BROADCAST_INSTALLTIME.
        SelvebexServer.IsBlacklisted(ActivityMain.this);
        SelvebexServer.GetInstallTime(ActivityMain.this);

        // Only on a fresh creation, so a rotation or the recreate after a language change neither
        // repeats the reminders nor reopens the reader.
        if (savedInstanceState == null) {
            Reminder28Day();
            // AutomaticRead: the reader opens at the start
            if (Datasets.getAutomaticRead()) {
                startActivity(new Intent(ActivityMain.this, ActivityReader.class));
            }
        }

        // the other editions close themselves
        sendBroadcast(new Intent(Selvebex.BROADCAST_SEND_TO_FINISH_1));
        sendBroadcast(new Intent(Selvebex.BROADCAST_SEND_TO_FINISH_2));

        ActivityMainMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("BROADCAST_WHAT_TO_DO_READER")) {
                        // the archive opens the what-to-do of the card just read
                        Intent intentArchive = new Intent(ActivityMain.this, ActivityArchive.class);
                        // A broadcast without EXTRA_ROWID passes 0 to the archive.
                        intentArchive.putExtra("EXTRA_ROWID", intent.getLongExtra("EXTRA_ROWID", 0));
                        startActivity(intentArchive);
                    }
                    if (action.equals(Selvebex.BROADCAST_GET_TO_FINISH)) {
                        finish();
                    }
                    if (action.equals("BROADCAST_CHANGE_LANGUAGE")) {
                        // Recreation runs attachBaseContext again, which applies the new language.
                        recreate();
                    }
                    if (action.equals("BROADCAST_BLACKLISTED")) {
                        // A missing extra stores false.
                        Datasets.setBlacklisted(intent.getBooleanExtra("EXTRA_BLACKLISTED", false));
                    }
                    if (action.equals("BROADCAST_INSTALLTIME")) {
                        // A missing extra passes 0.
                        Datasets.updateInstalltime(intent.getLongExtra("EXTRA_INSTALLTIME", 0), false);
                    }
                }
            }
        };
        // A single filter for all five actions, matching the branches in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_WHAT_TO_DO_READER");
        intentFilter.addAction(Selvebex.BROADCAST_GET_TO_FINISH);
        intentFilter.addAction("BROADCAST_CHANGE_LANGUAGE");
        intentFilter.addAction("BROADCAST_BLACKLISTED");
        intentFilter.addAction("BROADCAST_INSTALLTIME");
        // the other editions send BROADCAST_GET_TO_FINISH
        registerReceiver(ActivityMainMessageReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        // Each option only starts its screen. Nothing is passed to it.
        findViewById(R.id.containerOptionReadDriverCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityMain.this, ActivityReader.class));
            }
        });
        findViewById(R.id.containerOptionViewArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityMain.this, ActivityArchive.class));
            }
        });
        findViewById(R.id.containerOptionSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityMain.this, ActivitySettings.class));
            }
        });
    }

    /**
     * Warning28Day: a notification for each driver whose newest card file is 25 days old or older, as the
     * archive colours it; the card has to be downloaded every 28 days.
     */
    public void Reminder28Day() {
        // Does nothing when the reminder setting is off.
        if (!Datasets.getWarning28Day()) return;
        // From Android 13 posting needs the runtime permission; without it no notification is
        // built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel again with the same id does not duplicate it, so this can run on
        // every call.
        notificationManager.createNotificationChannel(new NotificationChannel("REMINDER28DAY", getString(R.string.reminder_28day_title), NotificationManager.IMPORTANCE_DEFAULT));
        ArrayList<Database.InfoDDD> list = Database.sqlite.getListInfoDDD(false);
        for (Database.InfoDDD infoDDD : list) {
            // A file is its driver's latest when no file of the same driver was created strictly
            // later. Two files with equal creation times both count. Every file is compared with
            // every other, so the work grows with the square of the list.
            boolean latest = true;
            for (Database.InfoDDD other : list) {
                if (other.SameDriver(infoDDD) && Database.getUtcCalendarCreated(other).compareTo(Database.getUtcCalendarCreated(infoDDD)) > 0)
                    latest = false;
            }
            // Example: if DiffInDays gives 26 for the newest file of a driver, 26 ≥ 25 and a
            // notification is posted. At 24 none is.
            if (latest && ToolCalendar.DiffInDays(Database.getUtcCalendarCreated(infoDDD), ToolCalendar.getCalendarUtc()) >= 25) {
                // Tapping opens the archive and dismisses the notification.
                Notification notification = new NotificationCompat.Builder(this, "REMINDER28DAY")
                        .setSmallIcon(Selvebex.id_ic_action)
                        .setContentTitle(getString(R.string.reminder_28day_title))
                        .setContentText(infoDDD.getFullName() + ": " + getString(R.string.reminder_28day_comment))
                        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, ActivityArchive.class), PendingIntent.FLAG_IMMUTABLE))
                        .setAutoCancel(true)
                        .build();
                // The file's rowid is the id, so a later call replaces the notification instead of
                // adding one. The int cast keeps the low 32 bits.
                notificationManager.notify((int) infoDDD.rowid, notification);
            }
        }
    }

    @Override //AppCompatActivity
    public void onDestroy() {
        try {
            // An exception while unregistering is swallowed so that super.onDestroy still runs.
            if (ActivityMainMessageReceiver != null) {
                unregisterReceiver(ActivityMainMessageReceiver);
            }
            ActivityMainMessageReceiver = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
