package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import eu.selvebex.drivercardreader_common.userreport.InfoDriverActivity;
import eu.selvebex.drivercardreader_common.userreport.InfoFine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The fines, rests and activities screens and the activity graph, each opened from the what-to-do hub on the
 * sample card (days as SampleDddWriter documents them; read 2021-09-02 10:15 UTC).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScreens1Test extends HubScreenTest
{
	/** The adapter of a list once the screen's thread has set it (a new one after each rebuild). */
	static ListAdapter adapterOf(Activity activity, int listViewId) throws InterruptedException
	{
		ListView listView = activity.findViewById(listViewId);
		return waitFor(() -> GLOBALVALUES.Processing ? null : listView.getAdapter());
	}

	/** Selects an item of the screen's options menu as the screen creates it (checked states included). */
	static void menu(Activity activity, int id)
	{
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
	}

	static long utc(int month, int day, int hour, int minute)
	{
		return ToolCalendar.getCalendarUtc(2021, month - 1, day, hour, minute, 0).getTimeInMillis();
	}

	/** Position of the item row of an entry of the event list with the given type and time, or -1. */
	static int find(ListAdapter adapter, InfoDriverActivity.ActivityType type, long time)
	{
		for (int i = 0; i < adapter.getCount(); i++)
		{
			InfoDriverActivity activity = ((ActivityEvent.VisualInfoEvent) adapter.getItem(i)).infodriveractivity;
			if (activity != null && activity.activity_type.equals(type) && activity.time.getTimeInMillis() == time) return i;
		}
		return -1;
	}

	/**
	 * The sample's three SI fines (over 10 h driving and 5 h without a break on 08-25, the 20 h weekly rest) are
	 * all listed with their texts and two stars; switching the two star group off hides them; a type switched
	 * off in the fine settings stays hidden; the details count them.
	 */
	@Test
	public void finesOfTheSampleWithTheirFilters() throws Exception
	{
		ActivityController<ActivityFine> controller = open(R.id.containerShowReport, ActivityFine.class);
		ActivityFine screen = controller.get();
		ListAdapter adapter = adapterOf(screen, R.id.ListViewFine);
		assertEquals(3, adapter.getCount());
		InfoFine weekly = (InfoFine) adapter.getItem(2);
		assertEquals(InfoFine.Type.Weekly_TooShort_24, weekly.type);
		View row = adapter.getView(2, null, screen.findViewById(R.id.ListViewFine));
		assertEquals(weekly.getFineText(screen), ((TextView) row.findViewById(R.id.textViewHeaderFine)).getText().toString());
		assertEquals(weekly.getPeriodText(), ((TextView) row.findViewById(R.id.textViewHeaderPeriod)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewLevel2).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.imageViewLevel3).getVisibility());

		menu(screen, R.id.action_menu_fine_1_star);
		assertEquals(3, ((ListView) screen.findViewById(R.id.ListViewFine)).getAdapter().getCount());
		menu(screen, R.id.action_menu_fine_2_star);
		assertEquals(0, ((ListView) screen.findViewById(R.id.ListViewFine)).getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.TextViewEmptyFine).getVisibility());
		menu(screen, R.id.action_menu_fine_2_star);

		menu(screen, R.id.action_menu_fine_type);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ActivitySettingsFine settings = Robolectric.buildActivity(ActivitySettingsFine.class, intent).setup().get();
		settings.findViewById(R.id.switch_ContinuousDriving).performClick();
		controller.pause().resume();
		assertEquals(2, ((ListView) screen.findViewById(R.id.ListViewFine)).getAdapter().getCount());

		menu(screen, R.id.action_menu_details);
		String details = ((TextView) SelvebexDialogDetails.dialog_details.findViewById(R.id.textViewDetails)).getText().toString();
		assertTrue(details, details.contains(screen.getString(R.string.SI) + ": 2"));
	}

	/**
	 * 16 rests, the weekly ones of 08-13, 08-20 and 08-28 among them (the last rest, only 45 min old at the read
	 * time, is not listed), each followed by its work period, and the driving of the weeks 08-09 .. 08-30; the
	 * jump of the 08-28 weekly rest opens the activities at its begin, where the tip offers notes only.
	 */
	@Test
	public void restsOfTheSampleAndTheJump() throws Exception
	{
		ActivityRest screen = open(R.id.containerShowRests, ActivityRest.class).get();
		ListAdapter adapter = adapterOf(screen, R.id.ListViewRest);
		int weekly = 0, daily = 0, worktime = 0, weekrow = -1, restrow = -1;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			ActivityRest.VisualInfoRest row = (ActivityRest.VisualInfoRest) adapter.getItem(i);
			if (row.infotype.equals(ActivityRest.VisualInfoRestType.WeeklyRest)) weekly++;
			if (row.infotype.equals(ActivityRest.VisualInfoRestType.DailyRest)) daily++;
			if (row.infotype.equals(ActivityRest.VisualInfoRestType.Worktime)) worktime++;
			if (row.infotype.equals(ActivityRest.VisualInfoRestType.SumDriving) && row.week == ToolCalendar.getWeekLocal(ToolCalendar.getCalendarUtc(2021, 7, 23, 0, 0, 0))) weekrow = i;
			if (row.infotype.equals(ActivityRest.VisualInfoRestType.WeeklyRest) && row.inforest.time_begin_utc.getTimeInMillis() == utc(8, 28, 13, 0)) restrow = i;
		}
		assertEquals(3, weekly);
		assertEquals(13, daily);
		assertEquals(16, worktime);
		assertEquals(36, adapter.getCount());
		assertEquals(52 * 3600 + 45 * 60, ((ActivityRest.VisualInfoRest) adapter.getItem(weekrow)).oneweekdriving);

		View row = adapter.getView(restrow, null, screen.findViewById(R.id.ListViewRest));
		row.findViewById(R.id.imageViewJump).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ActivityEvent events = Robolectric.buildActivity(ActivityEvent.class, intent).setup().get();
		ListView listView = events.findViewById(R.id.ListViewEvent);
		ActivityEvent.VisualInfoEvent selected = (ActivityEvent.VisualInfoEvent) listView.getAdapter().getItem(listView.getCheckedItemPosition());
		assertEquals(utc(8, 28, 13, 0), selected.infodriveractivity.time.getTimeInMillis());
		// the jump leaves week 0 where it is
		assertEquals(ToolCalendar.getCalendarLocal(2010, Calendar.JANUARY, 4).getTimeInMillis(), ToolCalendar.time_base_local.getTimeInMillis());

		// opened for notes only, the tip names notes only
		events.sendBroadcast(new Intent("BROADCAST_SHOW_TIPP_IN_EVENT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(events.getString(R.string.tipp_event_longclick_new), ((TextView) SelvebexDialogTipp.dialog_tipp.findViewById(android.R.id.message)).getText().toString());
	}

	/**
	 * The activities list the sample's changes (08-25 04:30 driving for 5 h until the break); a note added at that
	 * row through the long click shows after the refresh, and is gone after its delete icon.
	 */
	@Test
	public void activitiesWithANoteAddedAndDeleted() throws Exception
	{
		ActivityEvent screen = open(R.id.containerShowActivities, ActivityEvent.class).get();
		ListView listView = screen.findViewById(R.id.ListViewEvent);
		ListAdapter adapter = listView.getAdapter();
		int driving = find(adapter, InfoDriverActivity.ActivityType.DrivingDef, utc(8, 25, 4, 30));
		assertEquals(5 * 3600, ((ActivityEvent.VisualInfoEvent) adapter.getItem(driving)).infodriveractivity_dt);

		listView.getOnItemLongClickListener().onItemLongClick(listView, null, driving, driving);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinnerNoteGroup)).setSelection(0);
		((EditText) dialog.findViewById(R.id.editTextNote)).setText("tyres checked");
		dialog.findViewById(R.id.buttonCreate).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		adapter = listView.getAdapter();
		int note = find(adapter, InfoDriverActivity.ActivityType.Note, utc(8, 25, 4, 30));
		assertTrue(((ActivityEvent.VisualInfoEvent) adapter.getItem(note)).infodriveractivity.longcomment.endsWith("|: tyres checked"));

		adapter.getView(note, null, listView).findViewById(R.id.imageViewDelNote).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, find(listView.getAdapter(), InfoDriverActivity.ActivityType.Note, utc(8, 25, 4, 30)));
		assertEquals(0, Database.sqlite.getListInfoNOTE("X000000000000000").size());
	}

	/**
	 * A holiday added in Europe/Berlin at the header of Monday 08-30 is stored as that day, listed under it, and
	 * its hours go to the week of 08-30, so the week 08-23 .. 08-29 earns no weekly working time fine.
	 */
	@Test
	public void holidayOutsideUtcLandsOnItsDay() throws Exception
	{
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		ActivityEvent screen = open(R.id.containerShowActivities, ActivityEvent.class).get();
		ListView listView = screen.findViewById(R.id.ListViewEvent);
		ListAdapter adapter = listView.getAdapter();
		String monday = ToolCalendar.ConvertToLocalLongDateWidthDay(ToolCalendar.getCalendarLocal(2021, Calendar.AUGUST, 30));
		int header = 0;
		while (!((ActivityEvent.VisualInfoEvent) adapter.getItem(header)).fHeader || !monday.equals(((ActivityEvent.VisualInfoEvent) adapter.getItem(header)).sHeader)) header++;
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, header, header);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonCreateHoliday).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(utc(8, 30, 0, 0), Database.sqlite.getListInfoHOLIDAY("X000000000000000").get(0).time.getTimeInMillis());
		adapter = listView.getAdapter();
		String day = null;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			ActivityEvent.VisualInfoEvent row = (ActivityEvent.VisualInfoEvent) adapter.getItem(i);
			if (row.fHeader) day = row.sHeader;
			else if (row.infodriveractivity.activity_type.equals(InfoDriverActivity.ActivityType.Holiday)) break;
		}
		assertEquals(monday, day);
		for (Object fine : GLOBALOBJECTS.get_dddReporter().listInfoFine)
			assertNotEquals(InfoFine.Type.WeekWorking_60, ((InfoFine) fine).type);
	}

	/**
	 * The graph has a drawn row for each of the 21 days 08-13 .. 09-02, and the item list's long click is off; 08-25
	 * draws its three driving spans; a tap opens that day's detail with the graph and the day's entries.
	 */
	@Test
	public void graphOfEachDayAndTheDayDetail() throws Exception
	{
		ActivityEvent screen = open(R.id.containerShowActivities, ActivityEvent.class).get();
		menu(screen, R.id.action_menu_draw);
		ListView listView = screen.findViewById(R.id.ListViewEvent);
		// the item list's long click does not stay on the graph's rows
		assertNull(listView.getOnItemLongClickListener());
		ListAdapter adapter = listView.getAdapter();
		int days = 0, day = -1;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			ActivityEvent.VisualInfoEvent row = (ActivityEvent.VisualInfoEvent) adapter.getItem(i);
			if (!row.fBody.equals(ActivityEvent.VisualInfoEventBodyType.List)) continue;
			days++;
			if (row.calendarday.getTimeInMillis() == utc(8, 25, 0, 0)) day = i;
		}
		assertEquals(21, days);

		ViewEventDrawer drawer = adapter.getView(day, null, listView).findViewById(R.id.eventDraw);
		assertEquals(3, drivingSpans(drawer));

		drawer.performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ActivityEventCommon detail = Robolectric.buildActivity(ActivityEventCommon.class, intent).setup().get();
		assertEquals(3, drivingSpans(detail.findViewById(R.id.eventDraw)));
		assertEquals(ToolCalendar.ConvertToLocalLongDateWidthDay(ToolCalendar.getCalendarUtc(2021, 7, 25, 0, 0, 0)), ((TextView) detail.findViewById(R.id.textViewDay)).getText().toString());
		ListAdapter entries = ((ListView) detail.findViewById(R.id.ListViewEvent)).getAdapter();
		assertTrue(find(entries, InfoDriverActivity.ActivityType.DrivingDef, utc(8, 25, 14, 30)) >= 0);
	}

	/** Lays the drawer out 1000 px wide and counts its driving spans. */
	static int drivingSpans(ViewEventDrawer drawer)
	{
		drawer.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		drawer.layout(0, 0, 1000, 200);
		int spans = 0;
		for (Object item : drawer.listEventDraw)
			if (((ViewEventDrawer.EventDraw) item).type.equals(ViewEventDrawer.EventType.DRIVING)) spans++;
		return spans;
	}
}
