/*
 * Shows an HTML page from the app's assets in a WebView, first rewriting its embedded translate
 * script so it uses the chosen language. The asset name and type come from intent extras on first
 * creation and from the saved instance state after recreation. onSaveInstanceState writes them
 * back under the same keys. The locale is set in attachBaseContext, and applyOverrideConfiguration
 * keeps only uiMode from the override. Any exception during setup shows an error toast instead of
 * the page.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Xml;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

@SuppressWarnings("SpellCheckingInspection")
public class ActivityHtmlWithTranslate extends AppCompatActivity {
    public String assetName = "";
    public GLOBALVALUES.AssetType assetType = GLOBALVALUES.AssetType.NONE;

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // Copying the base context's configuration over the override and then restoring uiMode
            // keeps the override's night-mode value while everything else, locale included, comes
            // from the base context.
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


            SelvebexServer.SendLog(this, "ActivityHtml", "onCreate");
            WebView webView = findViewById(R.id.WebView);

            WebSettings webViewSettings = webView.getSettings();
            webViewSettings.setBuiltInZoomControls(true);
            webViewSettings.setDisplayZoomControls(false);
            webViewSettings.setJavaScriptEnabled(true);

            Serializable serializableExtra;
            // A null bundle means a fresh start, so values come from the launching intent; after
            // recreation they come from the bundle filled in onSaveInstanceState.
            if (savedInstanceState == null) {
                assetName = getIntent().getStringExtra("EXTRA_ASSETNAME");
                serializableExtra = getIntent().getSerializableExtra("EXTRA_ASSETTYPE");
            } else {
                assetName = savedInstanceState.getString("EXTRA_ASSETNAME", "");
                serializableExtra = savedInstanceState.getSerializable("EXTRA_ASSETTYPE");
            }
            assetType = (GLOBALVALUES.AssetType) serializableExtra;

            // With type NONE nothing is loaded and the WebView stays blank.
            if (!assetType.equals(GLOBALVALUES.AssetType.NONE)) {
                try {
                    InputStream inputStream = getAssets().open(assetName);
                    // The whole asset is read into a buffer sized by available(); the page is loaded
                    // only if the reads returned exactly that many bytes.
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];
                    int bytesRead = 0;
                    int n;
                    while (bytesRead < size && (n = inputStream.read(buffer, bytesRead, size - bytesRead)) > 0)
                        bytesRead += n;
                    inputStream.close();

                    if (bytesRead == size) {
                        String html = new String(buffer, StandardCharsets.UTF_8);

                        // The app's saved language wins and the device language is the fallback.
                        // Empty or "en" leaves the page as is, since it already sets 'en'. For
                        // example, "de" gives c._cl='de' and main_de.js, while "pt" gives
                        // main_pt-PT.js.
                        String language = Datasets.getLanguage();
                        if(language.equals(""))
                            language = LocaleManager.getLanguageOfDevice();
                        if(!language.equals("") && !language.equals("en")){
                            html = html.replace("c._cl='en'", "c._cl='" + language + "'");
                            if(language.equals("pt"))
                                html = html.replace("/translate_static/js/element/main.js", "/translate_static/js/element/main_" + language + "-PT.js");
                            else
                                html = html.replace("/translate_static/js/element/main.js", "/translate_static/js/element/main_" + language + ".js");
                        }
                        // The rewritten page is passed as a string and decoded as UTF-8, matching
                        // how the asset bytes were turned into text.
                        webView.loadDataWithBaseURL("file:", html, "text/html", Xml.Encoding.UTF_8.name(), "");
                    }
                } catch (IOException ioe) {
                    // webView stays empty
                }
            }
        } catch (Exception ex) {
            // Every exception from the setup above ends here, including one from inflating the
            // WebView layout.
            SelvebexToast.ShowError(this, "WebView package not installed on device!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The title is set on each resume, before the superclass call.
        Selvebex.setActivitiTitle(this);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("EXTRA_ASSETNAME", assetName);
        outState.putSerializable("EXTRA_ASSETTYPE", assetType);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the app's chosen language to this activity's
        // resources.
        super.attachBaseContext(LocaleManager.setLanguage(newBase));
    }
}
