/*
 * Loads the address from EXTRA_URL into a WebView with JavaScript and pinch zoom enabled and the
 * zoom buttons hidden. The address goes into the saved state, so a recreation loads the same page.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the online page whose address comes in the extra EXTRA_URL (help pages, FAQ).
 */
public class ActivityHtmlByUrl extends AppCompatActivity {
    public String url = "";

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps the requested uiMode over the base configuration, which carries the chosen
        // language.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_html);

            SelvebexServer.SendLog(this, "ActivityHtmlByUrl", "onCreate");
            WebView webView = findViewById(R.id.WebView);
            // A plain WebViewClient keeps followed links inside this WebView.
            webView.setWebViewClient(new WebViewClient());

            WebSettings webViewSettings = webView.getSettings();
            webViewSettings.setBuiltInZoomControls(true);
            webViewSettings.setDisplayZoomControls(false);
            webViewSettings.setJavaScriptEnabled(true);

            // A first start reads the intent. A recreation reads the saved address, or an empty
            // string if none was saved.
            url = (savedInstanceState == null) ? getIntent().getStringExtra("EXTRA_URL") : savedInstanceState.getString("EXTRA_URL", "");
            webView.loadUrl(url);
        } catch (Exception ex) {
            // Any failure while building the view ends in this error toast, and url may stay
            // empty.
            SelvebexToast.ShowError(this, "WebView package not installed on device!");
        }
    }

    @Override
    public void onResume() {
        Selvebex.setActivitiTitle(this);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_URL", url);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLanguage(newBase));
    }
}
