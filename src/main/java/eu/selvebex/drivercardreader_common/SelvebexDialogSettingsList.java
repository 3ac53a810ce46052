package eu.selvebex.drivercardreader_common;

import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Single-choice list of one setting: the keys of the map are the labels, its values what is stored
 * (a key that is a list of labels has a list of values of the same order).
 * The picked value goes to the handler as msg.obj; the handler stores it in Datasets.
 */
public abstract class SelvebexDialogSettingsList {

    public static void Show(final ActivitySettings context, String title, LinkedHashMap items, Object currentValue, final Handler handler) {
        if (context.isFinishing()) return;
        final ArrayList<Object> values = new ArrayList<>();
        ArrayList<CharSequence> labels = new ArrayList<>();
        for (Object o : items.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // a list of labels with its list of values (paired by index) gives one choice each
            if (entry.getKey() instanceof List) {
                for (Object label : (List) entry.getKey()) labels.add((CharSequence) label);
                values.addAll((List) entry.getValue());
            } else {
                labels.add((CharSequence) entry.getKey());
                values.add(entry.getValue());
            }
        }
        int checked = values.indexOf(currentValue);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
        builder.setTitle(title);
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setSingleChoiceItems(labels.toArray(new CharSequence[0]), checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.obtainMessage(0, values.get(which)).sendToTarget();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
