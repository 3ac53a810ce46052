package eu.selvebex.drivercardreader_common;

import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Single-choice list of one setting: the keys of the map are the labels, its values what is stored.
 * The picked value goes to the handler as msg.obj; the handler stores it in Datasets.
 */
public abstract class SelvebexDialogSettingsList {

    public static void Show(final ActivitySettings context, String title, LinkedHashMap items, Object currentValue, final Handler handler) {
        if (context.isFinishing()) return;
        final ArrayList<Object> values = new ArrayList<>();
        CharSequence[] labels = new CharSequence[items.size()];
        int checked = -1;
        for (Object o : items.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (entry.getValue().equals(currentValue)) checked = values.size();
            labels[values.size()] = (CharSequence) entry.getKey();
            values.add(entry.getValue());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
        builder.setTitle(title);
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.obtainMessage(0, values.get(which)).sendToTarget();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
