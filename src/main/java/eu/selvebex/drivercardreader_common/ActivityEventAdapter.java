/*
 * Turns a list of prepared display items into rows for a tachograph-activity list, with one layout
 * per kind of row. Each item is cast to ActivityEvent.VisualInfoEvent. A header flag gives a
 * day-header row; otherwise the body type decides. Item rows pick a layout from the event's
 * activity type, and List rows draw a daily chart that opens ActivityEventCommon for that day.
 * Delete buttons on notes, manual activities and holidays ask for confirmation, delete the record
 * through Database.sqlite, and then send the "BROADCAST_REFRESH_EVENTS" broadcast. The adapter
 * never changes its own list, so a receiver of that broadcast has to rebuild it.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;
import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Read-only adapter: every field is final and set once in the constructor. getView inflates a new
 * layout for each matched branch instead of reusing the recycled view it is given.
 */
public class ActivityEventAdapter extends BaseAdapter {

    /**
     * Used for inflating layouts, resolving strings, showing dialogs and toasts, sending
     * broadcasts and starting the day-detail screen.
     */
    public final Context context;
    /**
     * Passed to each daily chart row so the chart can draw that day.
     */
    public final ViewEventDrawerHelper eventDrawerHelper;
    /**
     * Raw list whose elements must all be ActivityEvent.VisualInfoEvent, because getView casts
     * every item to that type and throws ClassCastException on anything else.
     */
    public final ArrayList list;
    /**
     * Not read by this adapter's own rows (the note delete button is always shown); it is only
     * forwarded to the day-detail screen.
     */
    public final boolean showNote;
    /**
     * Shows or hides the holiday delete button, and is forwarded to the day-detail screen.
     */
    public final boolean showHoliday;
    /**
     * Shows or hides the manual-activity delete button, and is forwarded to the day-detail screen.
     */
    public final boolean showActivity;
    /**
     * Only its millisecond value is used, as an intent extra when a chart row is tapped; the same
     * holds for time_limit_utc.
     */
    public final Calendar time_read_utc;
    public final Calendar time_limit_utc;

    /**
     * Stores every argument by reference without copying. A caller that changes the list or the
     * calendars afterwards changes what this adapter shows and forwards.
     */
    public ActivityEventAdapter(Context context, ViewEventDrawerHelper eventDrawerHelper, ArrayList list, Calendar time_read_utc, Calendar time_limit_utc, boolean showNote, boolean showHoliday, boolean showActivity) {
        this.context = context;
        this.eventDrawerHelper = eventDrawerHelper;
        this.list = list;
        this.time_read_utc = time_read_utc;
        this.time_limit_utc = time_limit_utc;
        this.showNote = showNote;
        this.showHoliday = showHoliday;
        this.showActivity = showActivity;
    }

    @Override
    public int getCount() {
        // One row per list element, including header and chart elements.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Every row kind is driven by this one object; its fHeader, fBody and showdt flags choose
        // the layout and what it shows.
        ActivityEvent.VisualInfoEvent visualInfoEvent = (ActivityEvent.VisualInfoEvent) getItem(i);

        // A header row shows only sHeader and skips all body handling below.
        if (visualInfoEvent.fHeader) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_event_item_dayheader, viewGroup, false);
            TextView textViewDay = view.findViewById(R.id.textViewDay);
            textViewDay.setText(visualInfoEvent.sHeader);
        } else {

        // Item rows render a single driver activity or event. Activity types not listed in the
        // switch below leave the passed-in view unchanged, and that view is what gets returned.
        if (visualInfoEvent.fBody.equals(ActivityEvent.VisualInfoEventBodyType.Item))  {

            final InfoDriverActivity infodriveractivity = visualInfoEvent.infodriveractivity;

            // These stay empty unless a branch sets them, and an empty message later means the
            // icon tap shows nothing.
            String imageViewEventToastMessage = "";
            String imageViewInfoToastMessage = "";

            switch (infodriveractivity.activity_type) {

                case Place:
                case Loading:
                case Unloading:
                case LoadingUnloading:
                case BorderCrossing:
                case OutOfScopeBegin:
                case OutOfScopeEnd:
                case CardIn:
                case CardOut:
                {
                    // Shared plain layout for place, load, border, scope and card-insertion
                    // events. Because activity_type is a single value, at most one of the
                    // following ifs matches.
                    view = LayoutInflater.from(context).inflate(R.layout.activity_event_item_comment, viewGroup, false);
                    TextView textViewActivityTime =  view.findViewById(R.id.textViewActivityTime);
                    TextView textViewComment = view.findViewById(R.id.textViewComment);

                    textViewActivityTime.setText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time));

                    if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.OutOfScopeBegin))
                    {
                        // The scope begin and end rows show only a fixed string and ignore
                        // longcomment.
                        textViewComment.setText(context.getString(R.string.toast_OutOfScopeBegin));
                    }
                    if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.OutOfScopeEnd))
                    {
                        textViewComment.setText(context.getString(R.string.toast_OutOfScopeEnd));
                    }
                    if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.CardIn))
                    {
                        // The text is a prefix string, a space, then longcomment resolved through
                        // Tools.GetSysString. Place below is the only case in this group that
                        // shows the resolved comment with no prefix.
                        textViewComment.setText(context.getString(R.string.toast_CardIn) + " " + Tools.GetSysString(context, infodriveractivity.longcomment));
                    }
                    if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.CardOut))
                    {
                        textViewComment.setText(context.getString(R.string.toast_CardOut) + " " + Tools.GetSysString(context, infodriveractivity.longcomment));
                    }
                    if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Place))
                    {
                        textViewComment.setText(Tools.GetSysString(context, infodriveractivity.longcomment));
                    }
                    if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Loading))
                    {
                        textViewComment.setText(context.getString(R.string.toast_Loading) + " " + Tools.GetSysString(context, infodriveractivity.longcomment));
                    }
                    if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Unloading))
                    {
                        textViewComment.setText(context.getString(R.string.toast_Unloading) + " " + Tools.GetSysString(context, infodriveractivity.longcomment));
                    }
                    if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.LoadingUnloading))
                    {
                        textViewComment.setText(context.getString(R.string.toast_LoadingUnloading) + " " + Tools.GetSysString(context, infodriveractivity.longcomment));
                    }
                    if (infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.BorderCrossing))
                    {
                        textViewComment.setText(context.getString(R.string.toast_BorderCrossing) + " " + Tools.GetSysString(context, infodriveractivity.longcomment));
                    }

                    break;
                }

                case CardFaultBegin:
                case CardFaultEnd:
                case CardEventBegin:
                case CardEventEnd:
                {
                    // Card faults and card events share the warning layout and show only the time
                    // and the resolved comment.
                    view = LayoutInflater.from(context).inflate(R.layout.activity_event_item_warning, viewGroup, false);
                    TextView textViewActivityTime = view.findViewById(R.id.textViewActivityTime);
                    TextView textViewComment = view.findViewById(R.id.textViewComment);

                    textViewActivityTime.setText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time));
                    textViewComment.setText(Tools.GetSysString(context, infodriveractivity.longcomment));

                    break;
                }

                case Note:
                {
                    // Note rows get a delete button whose visibility is never changed here, so
                    // showNote does not hide it.
                    view = LayoutInflater.from(context).inflate(R.layout.activity_event_item_note, viewGroup, false);
                    TextView textViewActivityTime = view.findViewById(R.id.textViewActivityTime);
                    TextView textViewNote = view.findViewById(R.id.TextViewNote);

                    textViewActivityTime.setText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time));
                    textViewNote.setText(Tools.GetSysString(context, infodriveractivity.longcomment));

                    ImageView imageViewDelNote = view.findViewById(R.id.imageViewDelNote);
                    imageViewDelNote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The dialog message names the note's group_name. The "yes" button
                            // deletes by infonote.rowid, and the "no" button only closes the
                            // dialog.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
                            dialog.setTitle(R.string.question_delete_header);
                            dialog.setIcon(Selvebex.id_ic_launcher);
                            dialog.setMessage(context.getString(R.string.question_delete_note, Tools.GetSysString(context, infodriveractivity.infonote.group_name)));
                            dialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Database.sqlite.delNOTE(infodriveractivity.infonote.rowid);
                                    // Deleting does not remove the row from list; the screen
                                    // relies on a receiver registered for this action to reload
                                    // and re-create the adapter.
                                    Intent intent = new Intent("BROADCAST_REFRESH_EVENTS");
                                    context.sendBroadcast(intent);
                                }
                            });
                            dialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            AlertDialog alert = dialog.create();
                            alert.show();
                        }
                    });

                    break;
                }

                case Working:
                case DrivingDef:
                case DrivingOut:
                case Availability:
                case Rest:
                {

                    // A non-null infomanualactivity marks a hand-entered activity, which gets the
                    // layout that has a delete button; card-recorded activities get the plain
                    // activity layout.
                    if (infodriveractivity.infomanualactivity == null) {
                        view = LayoutInflater.from(context).inflate(R.layout.activity_event_item_activity, viewGroup, false);
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.activity_event_item_manualactivity, viewGroup, false);
                    }

                    TextView textViewActivityTime = view.findViewById(R.id.textViewActivityTime);
                    TextView textViewActivityLength = view.findViewById(R.id.textViewActivityLength);
                    ImageView imageViewEvent = view.findViewById(R.id.imageViewEvent);
                    ImageView imageViewInfo = view.findViewById(R.id.imageViewInfo);

                    textViewActivityTime.setText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time));

                    // When showdt is set, the row shows "ΔT=" followed by the precomputed duration
                    // infodriveractivity_dt formatted by FormatPrint.HHMM.
                    if (visualInfoEvent.showdt) {
                        textViewActivityLength.setText("ΔT=" + FormatPrint.HHMM(visualInfoEvent.infodriveractivity_dt));
                    }

                    // The length text is set explicitly to empty when no duration is wanted.
                    if (!visualInfoEvent.showdt) {
                        textViewActivityLength.setText("");
                    }

                    // Any statement other than Ismeretlen gets a pictogram and toast chosen by
                    // activity type; DrivingDef and DrivingOut share the driving pictogram.
                    // Ismeretlen overrides the type with its own pictogram and toast.
                    if (!infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen)) {
                        switch (infodriveractivity.activity_type) {
                            case DrivingDef:
                            case DrivingOut: {
                                imageViewEvent.setImageResource(R.drawable.pictogram_driving);
                                imageViewEventToastMessage = context.getString(R.string.activity_DRIVING);
                                break;
                            }
                            case Working: {
                                imageViewEvent.setImageResource(R.drawable.pictogram_work);
                                imageViewEventToastMessage = context.getString(R.string.activity_WORK);
                                break;
                            }
                            case Availability: {
                                imageViewEvent.setImageResource(R.drawable.pictogram_availability);
                                imageViewEventToastMessage = context.getString(R.string.activity_AVAILABILITY);
                                break;
                            }
                            case Rest: {
                                imageViewEvent.setImageResource(R.drawable.pictogram_rest);
                                imageViewEventToastMessage = context.getString(R.string.activity_BREAKREST);
                                break;
                            }
                        }
                    } else {
                        imageViewEvent.setImageResource(R.drawable.pictogram_ismeretlen);
                        imageViewEventToastMessage = context.getString(R.string.toast_Ismeretlen);
                    }

                    // Second icon, chosen by statement. KeziAdatbevitel gives the hand pictogram
                    // with a toast, and Szemelyzet gives the staff pictogram with a toast. Egyedul
                    // gets the dummy image and no message, so tapping it does nothing. Any other
                    // non-Ismeretlen statement keeps the layout's image and an empty message.
                    if (!infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Ismeretlen)) {

                        if (infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.KeziAdatbevitel)) {
                            imageViewInfo.setImageResource(R.drawable.pictogram_hand);
                            imageViewInfoToastMessage = context.getString(R.string.toast_KeziAdatbevitel);
                        } else if (infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Egyedul)) {
                            imageViewInfo.setImageResource(R.drawable.pictogram_dummy);
                        } else if (infodriveractivity.activity_statement.equals(InfoDriverActivity.ActivityStatement.Szemelyzet)) {
                            imageViewInfo.setImageResource(R.drawable.pictogram_staff);
                            imageViewInfoToastMessage = context.getString(R.string.toast_WorkingInStaff);
                        }

                    } else {
                        imageViewInfo.setImageResource(R.drawable.pictogram_dummy);
                    }

                    // The listener needs a final copy because the local it copies is reassigned
                    // above, and anonymous classes can only capture effectively final locals.
                    final String imageViewEventToastMessage2 = imageViewEventToastMessage;
                    imageViewEvent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An empty message suppresses the toast. For example, a Rest row whose
                            // statement is Egyedul still toasts on its event icon, but not on its
                            // info icon.
                            if (!imageViewEventToastMessage2.equals("")) {
                                SelvebexToast.ShowInfo(context, imageViewEventToastMessage2);
                            }
                        }
                    });

                    final String imageViewInfoToastMessage2 = imageViewInfoToastMessage;
                    imageViewInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!imageViewInfoToastMessage2.equals("")) {
                                SelvebexToast.ShowInfo(context, imageViewInfoToastMessage2);
                            }
                        }
                    });

                    // This lookup only runs when infomanualactivity is set, which is exactly when
                    // the manual-activity layout was inflated above.
                    if (infodriveractivity.infomanualactivity != null) {
                        ImageView imageViewDelManualActivity = view.findViewById(R.id.imageViewDelManualActivity);

                        if (showActivity) {
                            imageViewDelManualActivity.setVisibility(View.VISIBLE);
                        } else {
                            imageViewDelManualActivity.setVisibility(View.GONE);
                        }

                        imageViewDelManualActivity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Same confirm flow as for notes, with a fixed message. "Yes"
                                // deletes by infomanualactivity.rowid and then broadcasts the
                                // refresh.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
                                dialog.setTitle(R.string.question_delete_header);
                                dialog.setIcon(Selvebex.id_ic_launcher);
                                dialog.setMessage(context.getString(R.string.question_delete_manualactivity));
                                dialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Database.sqlite.delACTIVITY(infodriveractivity.infomanualactivity.rowid);
                                        Intent intent = new Intent("BROADCAST_REFRESH_EVENTS");
                                        context.sendBroadcast(intent);
                                    }
                                });
                                dialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                AlertDialog alert = dialog.create();
                                alert.show();
                            }
                        });
                    }

                    break;
                }
                case Ferry: {

                    // Ferry reuses the plain activity layout with no duration. The event icon is a
                    // dummy with no listener, and the info icon always toasts the ferry/rail text
                    // on tap.
                    view = LayoutInflater.from(context).inflate(R.layout.activity_event_item_activity, viewGroup, false);

                    TextView textViewActivityTime = (TextView)  view.findViewById(R.id.textViewActivityTime);
                    TextView textViewActivityLength = (TextView)  view.findViewById(R.id.textViewActivityLength);
                    ImageView imageViewEvent = (ImageView)  view.findViewById(R.id.imageViewEvent);
                    ImageView imageViewInfo = (ImageView)  view.findViewById(R.id.imageViewInfo);

                    textViewActivityTime.setText(ToolCalendar.ConvertToLocalHHMMSS(infodriveractivity.time));
                    textViewActivityLength.setText("");
                    imageViewEvent.setImageResource(R.drawable.pictogram_dummy);
                    imageViewInfo.setImageResource(R.drawable.pictogram_ferry);

                    imageViewInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                SelvebexToast.ShowInfo(context, context.getString(R.string.toast_FerryRail));
                        }
                    });

                    break;
                }
                case Holiday: {


                            // The holiday row shows the resolved longcomment. Its delete button
                            // follows showHoliday and deletes by infoholiday.rowid after
                            // confirmation.
                            view = LayoutInflater.from(context).inflate(R.layout.activity_event_item_holiday, viewGroup, false);
                            TextView Text = view.findViewById(R.id.TextViewHoliday);
                            Text.setText(Tools.GetSysString(context, infodriveractivity.longcomment));

                            ImageView imageViewDelHoliday  = view.findViewById(R.id.imageViewDelHoliday);
                            if (showHoliday) {
                                imageViewDelHoliday.setVisibility(View.VISIBLE);
                            } else {
                                imageViewDelHoliday.setVisibility(View.GONE);
                            }

                            imageViewDelHoliday.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.myAlertDialogTheme);
                                        dialog.setTitle(R.string.question_delete_header);
                                        dialog.setIcon(Selvebex.id_ic_launcher);
                                        dialog.setMessage(context.getString(R.string.question_delete_holiday));
                                        dialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The refresh broadcast follows the delete so a
                                                // listening screen reloads without the removed
                                                // holiday.
                                                Database.sqlite.delHOLIDAY(infodriveractivity.infoholiday.rowid);
                                                Intent intent = new Intent("BROADCAST_REFRESH_EVENTS");
                                                context.sendBroadcast(intent);
                                            }
                                        });
                                        dialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                        AlertDialog alert = dialog.create();
                                        alert.show();

                                }
                            });

                    break;
                }
            }
        }


        // This is a separate if, not an else branch of the Item check, so the two body types are
        // tested independently against fBody.
        if (visualInfoEvent.fBody.equals(ActivityEvent.VisualInfoEventBodyType.List)) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_event_item_draw, viewGroup, false);
            ViewEventDrawer viewEventDrawer = view.findViewById(R.id.eventDraw);
            // The chart is set up for the day given by calendarday in milliseconds, drawn with the
            // shared helper.
            viewEventDrawer.InitializeForDailyOverView(eventDrawerHelper, visualInfoEvent.calendarday.getTimeInMillis());

            viewEventDrawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // calendarday goes in as a Calendar extra, while the two time limits go in as
                    // long milliseconds. The three flags are passed through so the detail screen
                    // applies the same visibility rules.
                    Intent intent = new Intent(context, ActivityEventCommon.class);
                    intent.putExtra("calendarday", visualInfoEvent.calendarday);
                    intent.putExtra("time_read_utc", time_read_utc.getTimeInMillis());
                    intent.putExtra("time_limit_utc", time_limit_utc.getTimeInMillis());
                    intent.putExtra("showNote", showNote);
                    intent.putExtra("showHoliday", showHoliday);
                    intent.putExtra("showActivity", showActivity);
                    context.startActivity(intent);

                }
            });
        }
        }

        // Returns the view built above. For a body type or activity type that no branch handles,
        // this is the view that was passed in.
        return view;
    }



}
