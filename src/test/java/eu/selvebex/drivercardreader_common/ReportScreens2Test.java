package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import eu.selvebex.drivercardreader_common.userreport.FormatPrint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The countries, vehicle usage, working time and planning screens, each opened from the what-to-do hub on the
 * sample card (days, places, vehicles and odometers as SampleDddWriter documents them; read 2021-09-02 10:15 UTC).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScreens2Test extends HubScreenTest
{
	static ListAdapter adapterOf(Activity activity, int listViewId) throws InterruptedException
	{
		ListView listView = activity.findViewById(listViewId);
		return waitFor(() -> listView.getAdapter());
	}

	static Calendar utc(int month, int day, int hour, int minute)
	{
		return ToolCalendar.getCalendarUtc(2021, month - 1, day, hour, minute, 0);
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The places are in D but for the evening of 08-25 and the morning of 08-26 (A): the first D only seeds, so the
	 * periods are A 08-25 17:45 .. 08-26 14:45 and D from then to the read time, latest first; the base country D
	 * is drawn in its own colour.
	 */
	@Test
	public void countriesFromThePlaces() throws Exception
	{
		Datasets.setBaseCountry((byte) 13);
		ActivityCountry screen = open(R.id.containerShowCountry, ActivityCountry.class).get();
		ListAdapter adapter = adapterOf(screen, R.id.ListViewCountry);

		assertEquals(4, adapter.getCount());
		ActivityCountry.VisualInfoCountry d = (ActivityCountry.VisualInfoCountry) adapter.getItem(0);
		assertEquals(utc(8, 26, 14, 45).getTimeInMillis(), d.periodBegin_utc.getTimeInMillis());
		assertEquals(utc(9, 2, 10, 15).getTimeInMillis(), d.periodEnd_utc.getTimeInMillis());
		ActivityCountry.VisualInfoCountry dSums = (ActivityCountry.VisualInfoCountry) adapter.getItem(1);
		assertEquals(13, dSums.country);
		assertEquals(45 * 3600, dSums.sumDriving);
		assertEquals(7 * 3600 + 15 * 60, dSums.sumWorking);
		ActivityCountry.VisualInfoCountry a = (ActivityCountry.VisualInfoCountry) adapter.getItem(2);
		assertEquals(utc(8, 25, 17, 45).getTimeInMillis(), a.periodBegin_utc.getTimeInMillis());
		assertEquals(utc(8, 26, 14, 45).getTimeInMillis(), a.periodEnd_utc.getTimeInMillis());
		ActivityCountry.VisualInfoCountry aSums = (ActivityCountry.VisualInfoCountry) adapter.getItem(3);
		assertEquals(1, aSums.country);
		assertEquals(7 * 3600, aSums.sumDriving);
		assertEquals(3600, aSums.sumWorking);

		ListView listView = screen.findViewById(R.id.ListViewCountry);
		TextView base = adapter.getView(1, null, listView).findViewById(R.id.textViewCountry);
		TextView other = adapter.getView(3, null, listView).findViewById(R.id.textViewCountry);
		assertEquals(ContextCompat.getColor(screen, R.color.SelvebexBaseCountry), base.getCurrentTextColor());
		assertEquals(ContextCompat.getColor(screen, R.color.SelvebexWhite), other.getCurrentTextColor());
	}

	/**
	 * One usage per card session (17), latest first: 09-02 05:00 .. 09:30 in SAMPLE-002, 3h30 of driving at 80 km/h
	 * after the 48h30 it drove before (250000 + 3880 km); the oldest, 08-13 in SAMPLE-001 from 100000 to 100240 km.
	 */
	@Test
	public void vehiclesOfTheSessions() throws Exception
	{
		ActivityVehicle screen = open(R.id.containerShowVehicleUsage, ActivityVehicle.class).get();
		ListAdapter adapter = adapterOf(screen, R.id.ListViewVehicle);

		assertEquals(34, adapter.getCount());
		ActivityVehicle.VisualInfoVehicle last = (ActivityVehicle.VisualInfoVehicle) adapter.getItem(0);
		assertEquals(utc(9, 2, 5, 0).getTimeInMillis(), last.periodBegin_utc.getTimeInMillis());
		assertEquals(utc(9, 2, 9, 30).getTimeInMillis(), last.periodEnd_utc.getTimeInMillis());
		View row = adapter.getView(1, null, screen.findViewById(R.id.ListViewVehicle));
		assertEquals("SAMPLE-002", text(row, R.id.textViewLicenseplate));
		assertEquals(FormatPrint.HHMM(3 * 3600 + 30 * 60), text(row, R.id.textViewSumDriving));
		assertEquals("253880", text(row, R.id.textViewOdometerBegin));
		assertEquals(FormatPrint.Distance(280), text(row, R.id.textViewSumOdometer));

		ActivityVehicle.VisualInfoVehicle first = (ActivityVehicle.VisualInfoVehicle) adapter.getItem(33);
		assertEquals("SAMPLE-001", first.lp);
		assertEquals(100000, first.odometerBegin);
		assertEquals(100240, first.odometerEnd);
	}

	/**
	 * Days by week: the week from Monday 08-23 sums the driving of its seven days (52h45) and their work (7h00).
	 */
	@Test
	public void aWeekOfWorkingTime() throws Exception
	{
		Datasets.setCheckedActionMenuWorktime("weekly");
		ActivityWorktime screen = open(R.id.containerShowWorkTime, ActivityWorktime.class).get();
		ListAdapter adapter = adapterOf(screen, R.id.ListViewWorktime);

		ActivityWorktimeCalculator.VisualInfoWorktime week = null;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			ActivityWorktimeCalculator.VisualInfoWorktime item = (ActivityWorktimeCalculator.VisualInfoWorktime) adapter.getItem(i);
			if (item.type.equals(ActivityWorktimeCalculator.VisualInfoWorktimeType.WeekSummary) && item.periodBegin_utc.getTimeInMillis() == utc(8, 23, 0, 0).getTimeInMillis())
				week = item;
		}
		assertNotNull(week);
		assertEquals(52 * 3600 + 45 * 60, week.sumDriving);
		assertEquals(7 * 3600, week.sumWorking);
	}

	/**
	 * At the read time (09-02 10:15) the day has 3h30 of driving (of 10 h: no extended day used that week); resting
	 * on to 09-02 20:30, 11 h after the last rest began at 09:30, completes a daily rest and the new day has none.
	 */
	@Test
	public void planningAtTheReadTimeAndInTheTimeMachine() throws Exception
	{
		ActivityPlanning screen = open(R.id.containerShowPlan, ActivityPlanning.class).get();
		TextView daily = screen.findViewById(R.id.textViewValueDailyDrivingTime);
		waitFor(() -> GLOBALVALUES.Processing ? null : daily.getText().toString());
		assertEquals(FormatPrint.HHMM(3 * 3600 + 30 * 60), daily.getText().toString());
		assertEquals(screen.getString(R.string.planning_dailydriving, 10), text(screen.getWindow().getDecorView(), R.id.textViewHeaderDailyDrivingTime));

		screen.findViewById(R.id.imageViewTimeMachine).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinnerDay)).setSelection(0);
		((Spinner) dialog.findViewById(R.id.spinnerHour)).setSelection(11);
		((Spinner) dialog.findViewById(R.id.spinnerMinute)).setSelection(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = waitFor(() -> shadowOf(screen).getNextStartedActivity());
		assertEquals(11 * 3600L, intent.getLongExtra("EXTRA_TIMEMACHINE", 0));

		ActivityPlanning later = Robolectric.buildActivity(ActivityPlanning.class, intent).setup().get();
		TextView dailyLater = later.findViewById(R.id.textViewValueDailyDrivingTime);
		waitFor(() -> GLOBALVALUES.Processing ? null : dailyLater.getText().toString());
		assertEquals(utc(9, 2, 20, 30).getTimeInMillis(), ActivityPlanning.createdvirtual.getTimeInMillis());
		assertEquals(FormatPrint.HHMM(0), dailyLater.getText().toString());
	}
}
