/*
 * Shows a settings screen of switches, one per InfoFine.Type, whose checked states are read from
 * and written to Datasets. onCreate inflates the layout, binds the 24 switches, loads their saved
 * states, and then attaches one shared listener that writes every switch back on any change.
 * Finally it hides some switches and a container according to other Datasets settings.
 * attachBaseContext and applyOverrideConfiguration decide the context and configuration the screen
 * is built with. onResume closes the screen when no processing is running and no reporter object
 * exists.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import eu.selvebex.drivercardreader_common.userreport.InfoFine.Type;

/**
 * Holds no persisted state of its own beyond the switch references; all values live in Datasets,
 * so each call of onCreate reloads them from there.
 */
public class ActivitySettingsFine extends AppCompatActivity {

    /**
     * Each switch is tied to the InfoFine.Type with the same name suffix. They are null until
     * onCreate binds them, and the listener reads all of them, so each must be assigned before any
     * listener is attached.
     */
    public SwitchCompat switch_WeekDriving_one;
    public SwitchCompat switch_WeekDriving_two;
    public SwitchCompat switch_DayDriving_9;
    public SwitchCompat switch_DayDriving_10;
    public SwitchCompat switch_ContinuousDriving;
    public SwitchCompat switch_Weekly_TooShort_45;
    public SwitchCompat switch_Weekly_TooShort_24;
    public SwitchCompat switch_Weekly_TooLate;
    public SwitchCompat switch_Rest_DailyNormal_Fine;
    public SwitchCompat switch_Rest_DailySplit_Fine;
    public SwitchCompat switch_Rest_DailyReduced_Fine;
    public SwitchCompat switch_Rest_DailyStaff_Fine;
    public SwitchCompat switch_Mode_Incorrect_Use;
    public SwitchCompat switch_Missing_CountryCode;
    public SwitchCompat switch_Missing_CountryCode_Border;
    public SwitchCompat switch_Missing_ManualEntry;
    public SwitchCompat switch_Rest45InVehicle;
    public SwitchCompat switch_VehicleCheck;
    public SwitchCompat switch_WeekWorking_48;
    public SwitchCompat switch_WeekWorking_60;
    public SwitchCompat switch_Working_IsNight_10;
    public SwitchCompat switch_ContinuousWorking_6;
    public SwitchCompat switch_ContinuousWorking_9;
    public SwitchCompat switch_ContinuousWorking_6S;

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Take over the base configuration but keep the requested ui mode
        if (overrideConfiguration != null) {
            // The requested uiMode is saved first because setTo overwrites every field of
            // overrideConfiguration with the configuration from getBaseContext(). Restoring it
            // afterwards means only the ui mode differs from the base. A null argument skips this
            // block and reaches super unchanged.
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
    @Override
    public void attachBaseContext(Context base) {
        // The base context is replaced by the result of LocaleManager.setLanguage before super
        // receives it, so resources this activity loads, including the layout inflated in
        // onCreate, come from that context.
        base = LocaleManager.setLanguage(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls below; otherwise they return null
        // and the setChecked calls throw NullPointerException.
        setContentView(R.layout.activity_settings_fine);

        // Any of these ids missing from activity_settings_fine leaves its field null and fails in
        // the same way.
        switch_WeekDriving_one = findViewById(R.id.switch_WeekDriving_one);
        switch_WeekDriving_two = findViewById(R.id.switch_WeekDriving_two);
        switch_DayDriving_9 = findViewById(R.id.switch_DayDriving_9);
        switch_DayDriving_10 = findViewById(R.id.switch_DayDriving_10);
        switch_ContinuousDriving = findViewById(R.id.switch_ContinuousDriving);
        switch_Weekly_TooShort_45 = findViewById(R.id.switch_Weekly_TooShort_45);
        switch_Weekly_TooShort_24 = findViewById(R.id.switch_Weekly_TooShort_24);
        switch_Weekly_TooLate = findViewById(R.id.switch_Weekly_TooLate);
        switch_Rest_DailyNormal_Fine = findViewById(R.id.switch_Rest_DailyNormal_Fine);
        switch_Rest_DailySplit_Fine = findViewById(R.id.switch_Rest_DailySplit_Fine);
        switch_Rest_DailyReduced_Fine = findViewById(R.id.switch_Rest_DailyReduced_Fine);
        switch_Rest_DailyStaff_Fine = findViewById(R.id.switch_Rest_DailyStaff_Fine);
        switch_Mode_Incorrect_Use = findViewById(R.id.switch_Mode_Incorrect_Use);
        switch_Missing_CountryCode = findViewById(R.id.switch_Missing_CountryCode);
        switch_Missing_CountryCode_Border = findViewById(R.id.switch_Missing_CountryCode_Border);
        switch_Missing_ManualEntry = findViewById(R.id.switch_Missing_ManualEntry);
        switch_Rest45InVehicle = findViewById(R.id.switch_Rest45InVehicle);
        switch_VehicleCheck = findViewById(R.id.switch_VehicleCheck);
        switch_WeekWorking_48 = findViewById(R.id.switch_WeekWorking_48);
        switch_WeekWorking_60 = findViewById(R.id.switch_WeekWorking_60);
        switch_Working_IsNight_10 = findViewById(R.id.switch_Working_IsNight_10);
        switch_ContinuousWorking_6 = findViewById(R.id.switch_ContinuousWorking_6);
        switch_ContinuousWorking_9 = findViewById(R.id.switch_ContinuousWorking_9);
        switch_ContinuousWorking_6S = findViewById(R.id.switch_ContinuousWorking_6S);




        // Saved states are applied while no listener is attached, so these 24 setChecked calls do
        // not write back to Datasets. If the listener were attached first, each call would save
        // the whole screen while it was only partly loaded. For example, the first call would
        // store WeekDriving_one's loaded value alongside the other 23 switches still at their
        // layout defaults.
        switch_WeekDriving_one.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.WeekDriving_one));
        switch_WeekDriving_two.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.WeekDriving_two));
        switch_DayDriving_9.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.DayDriving_9));
        switch_DayDriving_10.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.DayDriving_10));
        switch_ContinuousDriving.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.ContinuousDriving));
        switch_Weekly_TooShort_45.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Weekly_TooShort_45));
        switch_Weekly_TooShort_24.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Weekly_TooShort_24));
        switch_Weekly_TooLate.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Weekly_TooLate));
        switch_Rest_DailyNormal_Fine.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Rest_DailyNormal_Fine));
        switch_Rest_DailySplit_Fine.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Rest_DailySplit_Fine));
        switch_Rest_DailyReduced_Fine.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Rest_DailyReduced_Fine));
        switch_Rest_DailyStaff_Fine.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Rest_DailyStaff_Fine));
        switch_Mode_Incorrect_Use.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Mode_Incorrect_Use));
        switch_Missing_CountryCode.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Missing_CountryCode));
        switch_Missing_CountryCode_Border.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Missing_CountryCode_Border));
        switch_Missing_ManualEntry.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Missing_ManualEntry));
        switch_Rest45InVehicle.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Rest45InVehicle));
        switch_VehicleCheck.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.VehicleCheck));
        switch_WeekWorking_48.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.WeekWorking_48));
        switch_WeekWorking_60.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.WeekWorking_60));
        switch_Working_IsNight_10.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.Working_IsNight_10));
        switch_ContinuousWorking_6.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.ContinuousWorking_6));
        switch_ContinuousWorking_9.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.ContinuousWorking_9));
        switch_ContinuousWorking_6S.setChecked(Datasets.getCheckedActionMenuFineLawDetail(Type.ContinuousWorking_6S));



        // Any change stores the state of every switch
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            // buttonView and isChecked are ignored. Every switch's current state is saved on each
            // change, so one toggle causes 24 setCheckedActionMenuFineLawDetail calls, and
            // afterwards Datasets matches every switch on the screen.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Datasets.setCheckedActionMenuFineLawDetail(Type.WeekDriving_one, switch_WeekDriving_one.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.WeekDriving_two, switch_WeekDriving_two.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.DayDriving_9, switch_DayDriving_9.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.DayDriving_10, switch_DayDriving_10.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.ContinuousDriving, switch_ContinuousDriving.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Weekly_TooShort_45, switch_Weekly_TooShort_45.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Weekly_TooShort_24, switch_Weekly_TooShort_24.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Weekly_TooLate, switch_Weekly_TooLate.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Rest_DailyNormal_Fine, switch_Rest_DailyNormal_Fine.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Rest_DailySplit_Fine, switch_Rest_DailySplit_Fine.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Rest_DailyReduced_Fine, switch_Rest_DailyReduced_Fine.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Rest_DailyStaff_Fine, switch_Rest_DailyStaff_Fine.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Mode_Incorrect_Use, switch_Mode_Incorrect_Use.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Missing_CountryCode, switch_Missing_CountryCode.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Missing_CountryCode_Border, switch_Missing_CountryCode_Border.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Missing_ManualEntry, switch_Missing_ManualEntry.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Rest45InVehicle, switch_Rest45InVehicle.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.VehicleCheck, switch_VehicleCheck.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.WeekWorking_48, switch_WeekWorking_48.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.WeekWorking_60, switch_WeekWorking_60.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.Working_IsNight_10, switch_Working_IsNight_10.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.ContinuousWorking_6, switch_ContinuousWorking_6.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.ContinuousWorking_9, switch_ContinuousWorking_9.isChecked());
                Datasets.setCheckedActionMenuFineLawDetail(Type.ContinuousWorking_6S, switch_ContinuousWorking_6S.isChecked());
            }
        };

        // One listener instance serves all switches. A new switch needs a field, a binding, a load
        // call, a save line in the listener and a registration here, or its changes will not be
        // stored.
        switch_WeekDriving_one.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_WeekDriving_two.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_DayDriving_9.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_DayDriving_10.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_ContinuousDriving.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Weekly_TooShort_45.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Weekly_TooShort_24.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Weekly_TooLate.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Rest_DailyNormal_Fine.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Rest_DailySplit_Fine.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Rest_DailyReduced_Fine.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Rest_DailyStaff_Fine.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Mode_Incorrect_Use.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Missing_CountryCode.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Missing_CountryCode_Border.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Missing_ManualEntry.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Rest45InVehicle.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_VehicleCheck.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_WeekWorking_48.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_WeekWorking_60.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_Working_IsNight_10.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_ContinuousWorking_6.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_ContinuousWorking_9.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_ContinuousWorking_6S.setOnCheckedChangeListener(onCheckedChangeListener);

        // The night-work switch is hidden when Datasets.getDailyWorkingLimitByNightWork() is true
        // and shown otherwise. Hiding changes only visibility, so its state is still loaded and
        // saved with the others.
        switch_Working_IsNight_10.setVisibility(Datasets.getDailyWorkingLimitByNightWork() ? View.GONE : View.VISIBLE);

        // The vehicle check switch is visible only when Datasets.isVehicleCheck() is true.
        switch_VehicleCheck.setVisibility(Datasets.isVehicleCheck() ? View.VISIBLE : View.GONE);

        LinearLayout ContainerSettingsOther = findViewById(R.id.ContainerSettingsOther);
        // The container's visibility is read back from the vehicle check switch alone, so this
        // line must stay after that switch's setVisibility call. When vehicle check is off, the
        // whole container is hidden.
        ContainerSettingsOther.setVisibility(switch_VehicleCheck.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onResume() {
        // The title is set before super.onResume on every resume, not only when the activity is
        // created.
        Selvebex.setActivitiTitle(this);

        super.onResume();
        // The screen closes itself when GLOBALVALUES.Processing is false and
        // GLOBALOBJECTS.get_dddReporter() returns null. If processing is running or a reporter
        // exists, it stays open.
        if (!GLOBALVALUES.Processing && GLOBALOBJECTS.get_dddReporter() == null)
            finish();
    }
}
