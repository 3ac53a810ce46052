/*
 * Lets the user pick an offset from the begin of the last rest with three spinners: days 0–6,
 * hours 0–23 and minutes 0–59. Show first selects the offset of the file's own read time. One
 * shared listener then rewrites the "to" line as lastRestBeginUtc plus the offset whenever any
 * spinner changes. OK hands the offset to a new planning screen. Offset and Numbers both rely on
 * each spinner's position being equal to its value.
 */
package eu.selvebex.drivercardreader_common;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Plans at another time: the user picks days, hours and minutes after the begin of the last rest
 * (the planning screen offers this only while that rest is the last event and began less than 7
 * days before the file was read). OK starts the planning screen again for the same file with
 * EXTRA_TIMEMACHINE, the picked offset in seconds, and closes the present one.
 */
public abstract class SelvebexDialogTimeMachine {

    /**
     * context inflates the views and supplies strings and adapters. activity is checked for
     * finishing and is the screen that gets finished and replaced.
     */
    public static void Show(final ActivityPlanning context, final ActivityPlanning activity, final Calendar lastRestBeginUtc, Calendar createdoriginal, final long rowid) {
        if (activity.isFinishing()) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_timemachine, null);

        final Spinner spinnerDay = dialogView.findViewById(R.id.spinnerDay);
        final Spinner spinnerHour = dialogView.findViewById(R.id.spinnerHour);
        final Spinner spinnerMinute = dialogView.findViewById(R.id.spinnerMinute);
        final TextView textViewTimemachineFrom = dialogView.findViewById(R.id.textViewTimemachineFrom);
        final TextView textViewTimemachineTo = dialogView.findViewById(R.id.textViewTimemachineTo);

        spinnerDay.setAdapter(Numbers(context, 7));
        spinnerHour.setAdapter(Numbers(context, 24));
        spinnerMinute.setAdapter(Numbers(context, 60));

        // The file's own time is the first choice.
        textViewTimemachineFrom.setText(context.getString(R.string.timemachine_from) + " " + ToolCalendar.ConvertToLocalShortDateHHMM(ToolCalendar.ConvertToLocal(createdoriginal)));
        // Offset is in seconds, as the divisions show. For example, a read 2 d 3 h 15 min after
        // the rest began gives 184500, which selects day 2, hour (184500/3600)%24 = 3 and minute
        // (184500/60)%60 = 15. Leftover seconds are dropped. The offset must stay below 7 days
        // (604800 s) for its day position to exist.
        int offset = ToolCalendar.IntervalLength(lastRestBeginUtc, createdoriginal);
        spinnerDay.setSelection(offset / 86400);
        spinnerHour.setSelection((offset / 3600) % 24);
        spinnerMinute.setSelection((offset / 60) % 60);

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The clone keeps the add from moving lastRestBeginUtc, which every later
                // selection starts from again.
                Calendar to = (Calendar) lastRestBeginUtc.clone();
                to.add(Calendar.SECOND, Offset(spinnerDay, spinnerHour, spinnerMinute));
                textViewTimemachineTo.setText(context.getString(R.string.timemachine_to) + " " + ToolCalendar.ConvertToLocalShortDateHHMM(ToolCalendar.ConvertToLocal(to)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spinnerDay.setOnItemSelectedListener(listener);
        spinnerHour.setOnItemSelectedListener(listener);
        spinnerMinute.setOnItemSelectedListener(listener);
        // Called once by hand so the "to" line is filled before the user touches a spinner. The
        // arguments are not read.
        listener.onItemSelected(null, null, 0, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
        builder.setTitle(context.getString(R.string.planning_timemachine));
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SelvebexServer.SendLog(context, "SelvebexDialogTimeMachine", "onClick[OK]");
                Intent intent = new Intent(context, ActivityPlanning.class);
                intent.putExtra("EXTRA_ROWID", rowid);
                // The extra is stored as a long, matching the 0L the archive passes for the same
                // extra, so the planning screen reads one type.
                intent.putExtra("EXTRA_TIMEMACHINE", (long) Offset(spinnerDay, spinnerHour, spinnerMinute));
                // The same rowid keeps the same file. The present screen finishes, and the new one
                // opens at the picked offset.
                activity.finish();
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.show();
    }

    /**
     * Seconds after the begin of the last rest.
     */
    static int Offset(Spinner spinnerDay, Spinner spinnerHour, Spinner spinnerMinute) {
        // Positions 2, 3 and 15 give 172800 + 10800 + 900 = 184500. The maximum, 6/23/59, is
        // 604740, which stays well inside int.
        return spinnerDay.getSelectedItemPosition() * 86400 + spinnerHour.getSelectedItemPosition() * 3600 + spinnerMinute.getSelectedItemPosition() * 60;
    }

    /**
     * 0 .. count-1, the position of each entry being its value.
     */
    static ArrayAdapter<String> Numbers(ActivityPlanning context, int count) {
        ArrayList<String> numbers = new ArrayList<>();
        // Plain strings "0" to "count-1" keep each position equal to the number it shows.
        for (int i = 0; i < count; i++) numbers.add(String.valueOf(i));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, numbers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
