/*
 * A new dialog object is built for each use, holding the row and the parts the screen allows, and
 * Show then builds the dialog and wires three create buttons. The day spinner lists local
 * midnights from the event screen's time_limit_local to its time_read_local, kept in days at the
 * same indices. The hour and minute spinners are 00 to 23 and 00 to 59 lists whose positions are
 * the values, and getTime combines all three. Each create button writes one entry for the card of
 * GLOBALOBJECTS and then calls Refresh. Show must run first, because getTime and Refresh rely on
 * days and dialog_manual.
 */
package eu.selvebex.drivercardreader_common;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adds an entry of the user at a row of the event list (the long-clicked activity's time, or the
 * start of a day header's day): a note of one of the note groups, a holiday on that day, or a
 * manual activity. Only the parts the event screen allows are shown (showNote, showHoliday,
 * showActivity). The day, hour and minute can be changed within the listed period. The entry is
 * stored in the Database under the card of GLOBALOBJECTS, and BROADCAST_REFRESH_EVENTS makes the
 * event screen rebuild its lists with it.
 */
public class SelvebexDialogManual {

    /**
     * The event screen supplies the period (time_limit_local and time_read_local), serves as
     * context for views, broadcasts and logs, and is the screen that rebuilds after an entry.
     */
    public final ActivityEvent activity;
    public final ActivityEvent.VisualInfoEvent infoevent;
    public final boolean showNote;
    public final boolean showHoliday;
    public final boolean showActivity;

    /**
     * Show sets this field, and Refresh dismisses it, so Refresh relies on Show having run.
     */
    public AlertDialog dialog_manual = null;

    /**
     * Local midnights of the days of the spinner, from the first listed day to the read day.
     */
    public final ArrayList<Calendar> days = new ArrayList<>();

    /**
     * The constructor only stores its arguments; nothing is built until Show.
     */
    public SelvebexDialogManual(ActivityEvent activity, ActivityEvent.VisualInfoEvent infoevent, boolean showNote, boolean showHoliday, boolean showActivity) {
        this.activity = activity;
        this.infoevent = infoevent;
        this.showNote = showNote;
        this.showHoliday = showHoliday;
        this.showActivity = showActivity;
    }

    /**
     * No dialog appears when GLOBALOBJECTS holds no card file, because every entry is stored under
     * that file's card id.
     */
    public void Show() {
        final Database.InfoDDD infoddd = GLOBALOBJECTS.get_infoddd();
        if (infoddd == null) return;

        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_manual, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.myAlertDialogTheme);
        builder.setTitle(Selvebex.getAppName());
        builder.setIcon(Selvebex.id_ic_launcher);
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog_manual = builder.create();

        // The time of the row: an activity's own time, a day header's midnight.
        Calendar time_local = ToolCalendar.ConvertToLocal((infoevent.infodriveractivity != null) ? infoevent.infodriveractivity.time : infoevent.calendarday);

        final Spinner spinnerDay = dialogView.findViewById(R.id.spinnerDay);
        final Spinner spinnerHour = dialogView.findViewById(R.id.spinnerHour);
        final Spinner spinnerMinute = dialogView.findViewById(R.id.spinnerMinute);
        final TextView textViewDateHoliday = dialogView.findViewById(R.id.textViewDateHoliday);

        ArrayList<String> daynames = new ArrayList<>();
        // Working on clones leaves the event screen's own period fields untouched by the
        // truncation and by the loop's day.add.
        Calendar day = ToolCalendar.TruncToDate((Calendar) activity.time_limit_local.clone());
        Calendar lastday = ToolCalendar.TruncToDate((Calendar) activity.time_read_local.clone());
        int selectedday = 0;
        // The loop walks one day at a time up to and including the read day, so a period from day
        // 1 at 14:00 to day 3 at 09:00 lists days 1, 2 and 3. The row's own day becomes the
        // selection; a row outside the period leaves the first day selected.
        for (; day.compareTo(lastday) <= 0; day.add(Calendar.DAY_OF_YEAR, 1)) {
            if (ToolCalendar.CompareByDate(day, time_local) == 0) selectedday = days.size();
            days.add((Calendar) day.clone());
            daynames.add(ToolCalendar.ConvertToLocalLongDateWidthDay(day));
        }
        spinnerDay.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, daynames));
        spinnerDay.setSelection(selectedday);
        spinnerHour.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, Numbers(24)));
        // Both lists start at 00, so a position equals its value, and the row's local hour and
        // minute can be selected directly.
        spinnerHour.setSelection(time_local.get(Calendar.HOUR_OF_DAY));
        spinnerMinute.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, Numbers(60)));
        spinnerMinute.setSelection(time_local.get(Calendar.MINUTE));

        // The holiday label starts at the selected day and follows the day spinner, so the holiday
        // part names the day a holiday would be stored for.
        textViewDateHoliday.setText(daynames.get(selectedday));
        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                textViewDateHoliday.setText((String) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Hidden parts keep their listeners; only their visibility decides which create buttons
        // the user can reach.
        dialogView.findViewById(R.id.containerNote).setVisibility(showNote ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.containerHoliday).setVisibility(showHoliday ? View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.containerActivity).setVisibility(showActivity ? View.VISIBLE : View.GONE);

        // Note: the group decides what the value is; an EVENT group has no value.
        final ArrayList<Database.InfoNOTEGROUP> notegroups = Database.sqlite.getListInfoNOTEGROUP();
        ArrayList<String> notegroupnames = new ArrayList<>();
        for (Database.InfoNOTEGROUP notegroup : notegroups) notegroupnames.add(Tools.GetSysString(activity, notegroup.name));
        final Spinner spinnerNoteGroup = dialogView.findViewById(R.id.spinnerNoteGroup);
        final EditText editTextNote = dialogView.findViewById(R.id.editTextNote);
        spinnerNoteGroup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, notegroupnames));
        spinnerNoteGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen group sets up the editor: hidden for EVENT, a decimal number keyboard
                // for NUMBER, single-line text for TEXT and multi-line text for LONGTEXT. Any
                // other type keeps the previous input type.
                Database.NoteType type = notegroups.get(position).type;
                editTextNote.setVisibility(type.equals(Database.NoteType.EVENT) ? View.GONE : View.VISIBLE);
                if (type.equals(Database.NoteType.NUMBER)) editTextNote.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                if (type.equals(Database.NoteType.TEXT)) editTextNote.setInputType(InputType.TYPE_CLASS_TEXT);
                if (type.equals(Database.NoteType.LONGTEXT)) editTextNote.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With no note groups the spinner stays empty and its position would be -1, so
        // notegroups.get would throw. Disabling the button prevents that.
        dialogView.findViewById(R.id.buttonCreate).setEnabled(notegroups.size() > 0);

        dialogView.findViewById(R.id.buttonCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelvebexServer.SendLog(activity, "SelvebexDialogManual", "onClick[NOTE]");
                Database.InfoNOTEGROUP notegroup = notegroups.get(spinnerNoteGroup.getSelectedItemPosition());
                // An EVENT note stores an empty value whatever was typed; the other types store
                // the trimmed text.
                String value = notegroup.type.equals(Database.NoteType.EVENT) ? "" : editTextNote.getText().toString().trim();
                Database.sqlite.addNOTE(infoddd.cardid, getTime(spinnerDay, spinnerHour, spinnerMinute), notegroup.name, notegroup.type, value);
                Refresh();
            }
        });

        dialogView.findViewById(R.id.buttonCreateHoliday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelvebexServer.SendLog(activity, "SelvebexDialogManual", "onClick[HOLIDAY]");
                // A holiday is stored as a date in UTC, so the chosen day is handed on as its UTC midnight.
                Calendar day = days.get(spinnerDay.getSelectedItemPosition());
                // The year, month and day are read from the local calendar to keep the user's day.
                // Converting the local-midnight instant instead would land on the previous UTC day
                // in zones east of UTC: 00:00 at UTC+2 is 22:00 UTC the day before.
                Database.sqlite.addHOLIDAY(infoddd.cardid, ToolCalendar.getCalendarUtc(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0), Database.HolidayType.HOLIDAY);
                Refresh();
            }
        });

        dialogView.findViewById(R.id.buttonCreateActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no radio button is checked the id is -1, which matches none of the ids, so
                // type stays null. The click then does nothing: no log, no entry, and the dialog
                // stays open.
                int checked = ((RadioGroup) dialogView.findViewById(R.id.radioGroupActivity)).getCheckedRadioButtonId();
                Database.ActivityType type = null;
                if (checked == R.id.radioButtonDriving) type = Database.ActivityType.DRIVE;
                if (checked == R.id.radioButtonWork) type = Database.ActivityType.WORK;
                if (checked == R.id.radioButtonAvailability) type = Database.ActivityType.AVAILABILITY;
                if (checked == R.id.radioButtonRest) type = Database.ActivityType.REST;
                if (type == null) return;
                SelvebexServer.SendLog(activity, "SelvebexDialogManual", "onClick[ACTIVITY]");
                Database.sqlite.addACTIVITY(infoddd.cardid, getTime(spinnerDay, spinnerHour, spinnerMinute), type);
                Refresh();
            }
        });

        dialog_manual.show();
    }

    /**
     * The chosen day, hour and minute as a local time.
     */
    public final Calendar getTime(Spinner spinnerDay, Spinner spinnerHour, Spinner spinnerMinute) {
        // Cloning leaves the stored midnight in days unchanged when hour and minute are set. For
        // example, day position 2, hour 7 and minute 30 give the third listed day at 07:30 local
        // time.
        Calendar time = (Calendar) days.get(spinnerDay.getSelectedItemPosition()).clone();
        time.set(Calendar.HOUR_OF_DAY, spinnerHour.getSelectedItemPosition());
        time.set(Calendar.MINUTE, spinnerMinute.getSelectedItemPosition());
        return time;
    }

    /**
     * The dialog is closed first, then the broadcast makes the event screen rebuild its lists with
     * the new entry.
     */
    public final void Refresh() {
        dialog_manual.dismiss();
        activity.sendBroadcast(new Intent("BROADCAST_REFRESH_EVENTS"));
    }

    /**
     * Builds zero-padded strings from 00 to count minus one, so a list position always equals its
     * number. Locale.ENGLISH keeps Western digits whatever language the app uses.
     */
    public static ArrayList<String> Numbers(int count) {
        ArrayList<String> numbers = new ArrayList<>();
        for (int i = 0; i < count; i++) numbers.add(String.format(Locale.ENGLISH, "%02d", i));
        return numbers;
    }
}
