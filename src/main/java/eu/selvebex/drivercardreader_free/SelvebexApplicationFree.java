/*
 * Sets shared static values in Selvebex for the free variant when the application object is
 * constructed, then applies LocaleManager's language to the base context and again after each
 * configuration change.
 */
package eu.selvebex.drivercardreader_free;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import eu.selvebex.drivercardreader_common.Selvebex;
import eu.selvebex.drivercardreader_common.LocaleManager;

public class SelvebexApplicationFree extends MultiDexApplication {

	/**
	 * Constructor
	 */
	public SelvebexApplicationFree() {
		Selvebex.AppType = Selvebex.AppTypes.Free;
		Selvebex.id_ic_launcher = R.mipmap.ic_launcher;
		Selvebex.id_ic_action = R.drawable.ic_notification;
		Selvebex.BROADCAST_GET_TO_FINISH = "FINISH_DRIVER_CARD_READER_FREE";
		Selvebex.BROADCAST_SEND_TO_FINISH_1 = "FINISH_DRIVER_CARD_READER_NOAD";
		Selvebex.BROADCAST_SEND_TO_FINISH_2 = "FINISH_DRIVER_CARD_READER_TEAM";
	} 
	


	@Override
    public void attachBaseContext(Context base) {
		// Stores the unwrapped base context, before LocaleManager wraps it.
		Selvebex.AppContext = base;
    	super.attachBaseContext(LocaleManager.setLanguage(base));
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the language setting again, because a system configuration change can replace
        // the application's locale.
        LocaleManager.setLanguage(this);
	}
	

    @Override
    public void onCreate() {
    	// Keeps the context stored in attachBaseContext and falls back to the application context
    	// only when none was stored.
    	if (Selvebex.AppContext == null) {
    		Selvebex.AppContext = getApplicationContext();
    	}
        super.onCreate();
    }
}
