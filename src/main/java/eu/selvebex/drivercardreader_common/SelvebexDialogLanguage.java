package eu.selvebex.drivercardreader_common;

import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

/**
 * Language picker: the languages the app has a flag and a name for. The picked language is stored in
 * Datasets, then the handler is told (ActivitySettings broadcasts the change and recreates itself).
 */
public abstract class SelvebexDialogLanguage {

    public static final String[] LANGUAGES = {"bg", "hr", "cs", "da", "nl", "en", "et", "fi", "fr", "de", "el", "hu", "it",
            "lv", "lt", "no", "pl", "pt", "ro", "ru", "sr", "sk", "sl", "es", "sv", "tr", "uk"};

    public static void Show(final ActivitySettings context, final Handler handler) {
        if (context.isFinishing()) return;
        CharSequence[] labels = new CharSequence[LANGUAGES.length];
        int checked = -1;
        for (int i = 0; i < LANGUAGES.length; i++) {
            labels[i] = LocaleManager.LanguageNameWithFlag(context, LANGUAGES[i]);
            if (LANGUAGES[i].equals(Datasets.getLanguage())) checked = i;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
        builder.setTitle(R.string.language_title);
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Datasets.setLanguage(LANGUAGES[which]);
                handler.sendEmptyMessage(0);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
