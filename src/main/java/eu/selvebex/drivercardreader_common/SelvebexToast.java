/*
 * Shows a message at the bottom of the activity's content view as a long Snackbar with white text,
 * coloured red-, info- or warning-style by the wrapper used. ShowMain posts the work to the
 * activity's UI thread. When the Snackbar cannot be built, or the context cannot be treated as an
 * Activity, it falls back to a long Toast.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * The SelvebexToast class provides Error, Information and Warning messages as snackbar
 */
public abstract class SelvebexToast {
    public static void ShowError(final Context context, String message) {
        ShowMain(context, new SpannableString(message), ContextCompat.getColor(context, R.color.colorSelvebexToastError));
    }

    public static void ShowInfo(final Context context, String message) {
        ShowMain(context, new SpannableString(message), ContextCompat.getColor(context, R.color.colorSelvebexToastInfo));
    }

    /**
     * The backgroundcolor value is a resolved colour int, which each wrapper looks up from
     * resources.
     */
    public static void ShowMain(final Context context, final SpannableString spannable, final int backgroundcolor) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), spannable, Snackbar.LENGTH_LONG);
                        snackbar.setBackgroundTint(backgroundcolor);
                        snackbar.setTextColor(Color.WHITE);
                        snackbar.show();
                    } catch (Exception e) {
                        // This fallback covers a Snackbar failure, such as no content view being
                        // found.
                        Toast.makeText(context, spannable, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            // The outer catch is reached when the cast or runOnUiThread fails, for example with a
            // non-Activity context; the main-looper Handler shows the Toast from any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, spannable, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void ShowWarning(final Context context, String message) {
        ShowMain(context, new SpannableString(message), ContextCompat.getColor(context, R.color.colorSelvebexToastWarning));
    }
}
