package eu.selvebex.drivercardreader_common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: the three options read card, archive and settings. It creates what the other
 * screens expect to exist, starts the install time and account checks, and receives the broadcasts
 * that the other parts send to the main screen.
 */
public class ActivityMain extends AppCompatActivity {

    BroadcastReceiver ActivityMainMessageReceiver = null;

    @Override //AppCompatActivity
    public void attachBaseContext(Context newBase) {
        newBase = LocaleManager.setLanguage(newBase);
        super.attachBaseContext(newBase);
    }

    @Override //AppCompatActivity
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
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
        Selvebex.ActivityMainCreated = true;

        SelvebexServer.SendLog(ActivityMain.this, "ActivityMain", "onCreate");

        // Must run before getTrialPeriodDaysRemaining (Selvebex.InitInstallTime)
        Selvebex.InitInstallTime(ActivityMain.this);
        SelvebexServer.IsBlacklisted(ActivityMain.this);
        SelvebexServer.GetInstallTime(ActivityMain.this);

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
                        intentArchive.putExtra("EXTRA_ROWID", intent.getLongExtra("EXTRA_ROWID", 0));
                        startActivity(intentArchive);
                    }
                    if (action.equals(Selvebex.BROADCAST_GET_TO_FINISH)) {
                        finish();
                    }
                    if (action.equals("BROADCAST_CHANGE_LANGUAGE")) {
                        recreate();
                    }
                    if (action.equals("BROADCAST_BLACKLISTED")) {
                        Datasets.setBlacklisted(intent.getBooleanExtra("EXTRA_BLACKLISTED", false));
                    }
                    if (action.equals("BROADCAST_INSTALLTIME")) {
                        Datasets.updateInstalltime(intent.getLongExtra("EXTRA_INSTALLTIME", 0), false);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_WHAT_TO_DO_READER");
        intentFilter.addAction(Selvebex.BROADCAST_GET_TO_FINISH);
        intentFilter.addAction("BROADCAST_CHANGE_LANGUAGE");
        intentFilter.addAction("BROADCAST_BLACKLISTED");
        intentFilter.addAction("BROADCAST_INSTALLTIME");
        // the other editions send BROADCAST_GET_TO_FINISH
        registerReceiver(ActivityMainMessageReceiver, intentFilter, Context.RECEIVER_EXPORTED);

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

    @Override //AppCompatActivity
    public void onDestroy() {
        try {
            if (ActivityMainMessageReceiver != null) {
                unregisterReceiver(ActivityMainMessageReceiver);
            }
            ActivityMainMessageReceiver = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
