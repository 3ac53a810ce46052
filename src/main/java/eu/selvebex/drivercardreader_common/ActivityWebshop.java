package eu.selvebex.drivercardreader_common;

import android.os.Bundle;

/**
 * The web shop of card readers: the online page of ActivityHtmlByUrl at the reader's address.
 */
public class ActivityWebshop extends ActivityHtmlByUrl {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("EXTRA_URL", "https://reader.example/");
        super.onCreate(savedInstanceState);
    }
}
