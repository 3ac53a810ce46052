/*
 * Renders each element of a list of ActivityRest.VisualInfoRest items as one of four row layouts,
 * chosen by the item's infotype: daily rest, weekly rest, worktime, or weekly driving sums. Each
 * getView call takes the item's InfoRest, inflates the matching layout, fills its text and shows
 * or hides its icons from the InfoRest flags, and gives the icons click listeners that show an
 * explanatory toast. Daily and weekly rows also open ActivityEvent at the rest's local start time
 * through a shared Intent. That Intent carries the day count given to the constructor and the card
 * read time from the global DddReporter.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.FormatPrint;
import eu.selvebex.drivercardreader_common.userreport.InfoRest;

import java.util.ArrayList;

/**
 * Adapts a raw list for a ListView-style widget; getView casts every element to
 * ActivityRest.VisualInfoRest, so any other element type fails with a ClassCastException when its
 * row is drawn.
 */
public class ActivityRestAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, to resolve strings and colours, and to start ActivityEvent from the
	 * jump listeners.
	 */
	public final Context context;

	/**
	 * Held by reference, not copied; row order and count follow this list as it stands when the
	 * widget asks for them.
	 */
	public final ArrayList list;

	/**
	 * Passed unchanged to ActivityEvent as the EXTRA_NDAYS extra on every jump Intent.
	 */
	public final GLOBALVALUES.nDays nDAYS;

	public ActivityRestAdapter(Context context, ArrayList list, GLOBALVALUES.nDays nDAYS) {
		this.context = context;
		this.list = list;
		this.nDAYS = nDAYS;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// The cast happens before the switch, so even SumDriving rows must hold a VisualInfoRest.
		ActivityRest.VisualInfoRest visualinforest = (ActivityRest.VisualInfoRest) getItem(i);

		final InfoRest inforest = visualinforest.inforest;

		// Fetched from global state on each call; its time_read_utc must be set before any row is
		// drawn, because it is read unconditionally below.
		DddReporter dddReporter = GLOBALOBJECTS.get_dddReporter();

		//jump
		final Intent intentJump = new Intent(context, ActivityEvent.class);
		// Built once per row and captured by the jump listeners of the daily and weekly layouts.
		// Worktime and SumDriving rows build it too but never use it.
		intentJump.putExtra("default_action_menu", "item");
		intentJump.putExtra("enabled_action_menu_item", true);
		intentJump.putExtra("enabled_action_menu_draw", true);
		intentJump.putExtra("SaveDays", false);
		intentJump.putExtra("EXTRA_NDAYS", nDAYS);
		// Times are passed as epoch milliseconds from the Calendar objects, not as Calendar
		// instances.
		intentJump.putExtra("time_read_utc", dddReporter.time_read_utc.getTimeInMillis());
		intentJump.putExtra("showNote", true);
		intentJump.putExtra("showHoliday", false);
		intentJump.putExtra("showActivity", false);
		// The jump target is the rest's local begin time, so ActivityEvent opens at the start of
		// this rest period.
		intentJump.putExtra("time_jump_local", inforest.time_begin_local.getTimeInMillis());

		// The recycled view passed in is never reused: each matching case inflates a fresh row.
		// With no default branch, an infotype outside these four returns the incoming view
		// unchanged, possibly null.
		switch (visualinforest.infotype) {
			case DailyRest: {
				// attachToRoot is false because the list widget attaches the returned row itself;
				// the parent is passed only so layout parameters resolve.
				view = LayoutInflater.from(context).inflate(R.layout.activity_rest_item_daily, viewGroup, false);

				TextView textViewCommentPeriod = (TextView) view.findViewById(R.id.textViewCommentPeriod);
				TextView textViewCommentRestDaily = (TextView) view.findViewById(R.id.textViewCommentRestDaily);
				ImageView imageViewFerry = (ImageView) view.findViewById(R.id.imageViewFerry);
				ImageView imageViewExtendedDaily = (ImageView) view.findViewById(R.id.imageViewExtendedDaily);
				ImageView imageViewReducedDaily = (ImageView) view.findViewById(R.id.imageViewReducedDaily);
				ImageView imageViewJump = (ImageView) view.findViewById(R.id.imageViewJump);
				LinearLayout containerCompensation = (LinearLayout) view.findViewById(R.id.ContainerCompensation);
				TextView textViewCompensation = (TextView) view.findViewById(R.id.textViewCompensation);

				// The jump icon and the period text both start the same Intent, giving two tap
				// targets for one action.
				imageViewJump.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(intentJump);
					}
				});
				textViewCommentPeriod.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(intentJump);
					}
				});

				imageViewFerry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_AcceptedAsFerryRail));
					}
				});
				imageViewExtendedDaily.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_ExtendedForRegularDailyRest));
					}
				});
				imageViewReducedDaily.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_ReducedToReducedDailyRest));
					}
				});

				// showPeriodEnd is forwarded from the visual item, so the same InfoRest can be
				// worded differently depending on where it sits in the list.
				textViewCommentPeriod.setText(inforest.getPeriodText(visualinforest.showPeriodEnd));
				textViewCommentRestDaily.setText(inforest.getRestTextDaily(context, visualinforest.showPeriodEnd));
				// The colour is reset in both branches because every row is freshly inflated and
				// its colour must come from the data alone.
				if (inforest.typeAsDailyUse.equals(InfoRest.Type.DailyReduced)) {
					textViewCommentRestDaily.setTextColor(ContextCompat.getColor(context, R.color.SelvebexReducedDailyRest));
				} else {
					textViewCommentRestDaily.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWhite));
				}

				if (inforest.ferry) {
					imageViewFerry.setVisibility(View.VISIBLE);
				} else {
					imageViewFerry.setVisibility(View.GONE);
				}

				// Marks a rest that was reduced by its own length but counted as normal. For
				// example, raw DailyReduced with use DailyNormal shows the icon, while raw equal
				// to use hides it.
				imageViewExtendedDaily.setVisibility(inforest.typeAsDailyRaw.equals(InfoRest.Type.DailyReduced) && inforest.typeAsDailyUse.equals(InfoRest.Type.DailyNormal) ? View.VISIBLE :
						View.GONE);

				// The mirror case: a rest long enough to be normal but counted as reduced, e.g.
				// raw DailyNormal with use DailyReduced, shows the reduced icon.
				if (inforest.typeAsDailyRaw.equals(InfoRest.Type.DailyNormal) && inforest.typeAsDailyUse.equals(InfoRest.Type.DailyReduced)) {
					imageViewReducedDaily.setVisibility(View.VISIBLE);
				} else {
					imageViewReducedDaily.setVisibility(View.GONE);
				}

				// Only a positive amount shows the compensation block; zero or negative hides the
				// whole container, not just its text.
				if (inforest.dt_compensation_used > 0) {
					containerCompensation.setVisibility(View.VISIBLE);
					textViewCompensation.setText(FormatPrint.HHMM(inforest.dt_compensation_used));
				} else {
					containerCompensation.setVisibility(View.GONE);
				}
				break;
			}
			case WeeklyRest: {
				// Weekly rows repeat the daily fields and add weekly text, country and
				// compensation state, so a weekly rest also reports its daily classification.
				view = LayoutInflater.from(context).inflate(R.layout.activity_rest_item_weekly, viewGroup, false);

				TextView textViewCommentPeriod = (TextView) view.findViewById(R.id.textViewCommentPeriod);
				TextView textViewCommentRestWeekly = (TextView) view.findViewById(R.id.textViewCommentRestWeekly);
				TextView textViewCommentRestDaily = (TextView) view.findViewById(R.id.textViewCommentRestDaily);

				ImageView imageViewFerry = (ImageView) view.findViewById(R.id.imageViewFerry);
				ImageView imageViewCompensated = (ImageView) view.findViewById(R.id.imageViewCompensated);
				ImageView imageViewCompensate = (ImageView) view.findViewById(R.id.imageViewCompensate);
				ImageView imageViewNotCompensated = (ImageView) view.findViewById(R.id.imageViewNotCompensated);
				ImageView imageViewExtendedWeekly = (ImageView) view.findViewById(R.id.imageViewExtendedWeekly);
				ImageView imageViewExtendedDaily = (ImageView) view.findViewById(R.id.imageViewExtendedDaily);
				ImageView imageViewReducedDaily = (ImageView) view.findViewById(R.id.imageViewReducedDaily);
				ImageView imageViewJump = (ImageView) view.findViewById(R.id.imageViewJump);

				TextView textViewCountry = (TextView) view.findViewById(R.id.textViewCountry);

				LinearLayout containerCompensation = (LinearLayout) view.findViewById(R.id.ContainerCompensation);
				TextView textViewCompensation = (TextView) view.findViewById(R.id.textViewCompensation);

				textViewCommentPeriod.setText(inforest.getPeriodText(visualinforest.showPeriodEnd));
				textViewCommentRestDaily.setText(inforest.getRestTextDaily(context, visualinforest.showPeriodEnd));
				textViewCommentRestWeekly.setText(inforest.getRestTextWeekly(context));
				if (inforest.typeAsDailyUse.equals(InfoRest.Type.DailyReduced)) {
					textViewCommentRestDaily.setTextColor(ContextCompat.getColor(context, R.color.SelvebexReducedDailyRest));
				} else {
					textViewCommentRestDaily.setTextColor(ContextCompat.getColor(context, R.color.SelvebexWhite));
				}

				// The country code is mapped to a system string name. A non-zero region is
				// appended in parentheses, e.g. "Name (Region)"; region 0 means no suffix.
				String countryName = Tools.GetSysString(context, CARD.CountryNameSys(inforest.country));
				if (inforest.region != 0) {
					countryName += " (" + CARD.RegionName(inforest.region) + ")";
				}
				textViewCountry.setText(countryName);

				// Tapping the weekly text shows the week description from the InfoRest itself,
				// unlike the other toasts, which use fixed resource strings.
				textViewCommentRestWeekly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, inforest.getTextWeek());
					}
				});

				imageViewJump.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(intentJump);
					}
				});
				textViewCommentPeriod.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(intentJump);
					}
				});
				imageViewFerry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_AcceptedAsFerryRail));
					}
				});
				// This listener dereferences inforest_compensated. The icon becomes visible only
				// in the branch below where inforest_compensated is non-null, so the tap cannot
				// reach a null reference.
				imageViewCompensated.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_Compensated,
								ToolCalendar.ConvertToLocalShortDateHHMM(inforest.inforest_compensated.time_begin_utc)));
					}
				});
				imageViewCompensate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_CompensationIsRequired));
					}
				});
				imageViewNotCompensated.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_NoCompensationOccurred));
					}
				});
				imageViewExtendedWeekly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_ExtendedForRegularWeeklyRest));
					}
				});
				imageViewExtendedDaily.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_ExtendedForRegularDailyRest));
					}
				});
				imageViewReducedDaily.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_ReducedToReducedDailyRest));
					}
				});

				if (inforest.ferry) {
					imageViewFerry.setVisibility(View.VISIBLE);
				} else {
					imageViewFerry.setVisibility(View.GONE);
				}

				// Exactly one compensation icon, or none, is shown. If required is 0 or less, all
				// three are hidden. If a compensating rest exists, Compensated shows unless it is
				// artificial with reserve below 604800, which shows Compensate. For example, an
				// artificial compensation with reserve 100000 shows Compensate. If no compensating
				// rest exists, NotCompensated shows when over the limit, otherwise Compensate.
				if (inforest.dt_compensation_required > 0) {
					if (inforest.inforest_compensated != null) {
						// an artificial compensation with less than a week (in seconds) of reserve still needs compensating
						if ((inforest.inforest_compensated.artificial) && (inforest.dt_compensation_reserve < 604800)) {
							imageViewCompensated.setVisibility(View.GONE);
							imageViewCompensate.setVisibility(View.VISIBLE);
						} else {
							imageViewCompensated.setVisibility(View.VISIBLE);
							imageViewCompensate.setVisibility(View.GONE);
						}
						// A compensating rest was found, so the "no compensation occurred" icon is
						// hidden whichever of the other two is shown.
						imageViewNotCompensated.setVisibility(View.GONE);
					} else {
						// Over the limit means compensation can no longer happen, so the row
						// reports it as missed rather than as still required.
						boolean compensation_overlimit = inforest.compensation_overlimit;
						imageViewCompensated.setVisibility(View.GONE);
						if (compensation_overlimit) {
							imageViewCompensate.setVisibility(View.GONE);
							imageViewNotCompensated.setVisibility(View.VISIBLE);
						} else {
							imageViewCompensate.setVisibility(View.VISIBLE);
							imageViewNotCompensated.setVisibility(View.GONE);
						}
					}
				} else {
					imageViewCompensated.setVisibility(View.GONE);
					imageViewCompensate.setVisibility(View.GONE);
					imageViewNotCompensated.setVisibility(View.GONE);
				}

				// Any difference between the used and raw weekly type shows the icon, whatever the
				// direction; equal types hide it.
				if (inforest.typeAsWeeklyUse.equals(inforest.typeAsWeeklyRaw)) {
					imageViewExtendedWeekly.setVisibility(View.GONE);
				} else {
					imageViewExtendedWeekly.setVisibility(View.VISIBLE);
				}

				// Same daily extended and reduced rules as in the daily row, so a weekly rest
				// shows the same daily badges as a daily rest would.
				imageViewExtendedDaily.setVisibility(inforest.typeAsDailyRaw.equals(InfoRest.Type.DailyReduced) && inforest.typeAsDailyUse.equals(InfoRest.Type.DailyNormal) ? View.VISIBLE :
						View.GONE);

				if (inforest.typeAsDailyRaw.equals(InfoRest.Type.DailyNormal) && inforest.typeAsDailyUse.equals(InfoRest.Type.DailyReduced)) {
					imageViewReducedDaily.setVisibility(View.VISIBLE);
				} else {
					imageViewReducedDaily.setVisibility(View.GONE);
				}

				if (inforest.dt_compensation_used > 0) {
					containerCompensation.setVisibility(View.VISIBLE);
					textViewCompensation.setText(FormatPrint.HHMM(inforest.dt_compensation_used));
				} else {
					containerCompensation.setVisibility(View.GONE);
				}
				break;
			}
			case Worktime: {
				// Worktime rows have no jump link; they only summarise the period's driving, work
				// and availability.
				view = LayoutInflater.from(context).inflate(R.layout.activity_rest_item_worktime, viewGroup, false);

				TextView textViewCommentPeriodWorktime = (TextView) view.findViewById(R.id.textViewCommentPeriodWorktime);
				ImageView imageViewStaff = (ImageView) view.findViewById(R.id.imageViewStaff);
				ImageView imageViewSplit = (ImageView) view.findViewById(R.id.imageViewSplit);
				ImageView imageViewDriving = (ImageView) view.findViewById(R.id.imageViewDriving);
				ImageView imageViewWork = (ImageView) view.findViewById(R.id.imageViewWork);
				ImageView imageViewAvailability = (ImageView) view.findViewById(R.id.imageViewAvailability);
				ImageView imageViewStaffIgnored = (ImageView) view.findViewById(R.id.imageViewStaffIgnored);
				ImageView imageViewFerryIgnored = (ImageView) view.findViewById(R.id.imageViewFerryIgnored);
				TextView textViewSumDriving = (TextView) view.findViewById(R.id.textViewSumDriving);
				TextView textViewSumWorking = (TextView) view.findViewById(R.id.textViewSumWorking);
				TextView textViewSumAvailability = (TextView) view.findViewById(R.id.textViewSumAvailability);

				textViewCommentPeriodWorktime.setText(inforest.getPeriodWorktimeText());
				// Driving shows the daily total followed by the continuous driving figure in
				// parentheses, both formatted by FormatPrint.HHMM.
				textViewSumDriving.setText(FormatPrint.HHMM(inforest.sumDriving) + " (" + FormatPrint.HHMM(inforest.continuousDriving) + ")");
				textViewSumWorking.setText(FormatPrint.HHMM(inforest.sumWorking));
				textViewSumAvailability.setText(FormatPrint.HHMM(inforest.sumAvailability));

				// Each flag drives one icon independently, so several badges such as staff and
				// split can appear together.
				if (inforest.staff) {
					imageViewStaff.setVisibility(View.VISIBLE);
				} else {
					imageViewStaff.setVisibility(View.GONE);
				}

				if (inforest.split) {
					imageViewSplit.setVisibility(View.VISIBLE);
				} else {
					imageViewSplit.setVisibility(View.GONE);
				}

				// The ignored-ferry and ignored-staff icons are separate from the accepted staff
				// icon, so a row can show both an accepted and an ignored staff badge if both
				// flags are set.
				if (inforest.ignoredferry) {
					imageViewFerryIgnored.setVisibility(View.VISIBLE);
				} else {
					imageViewFerryIgnored.setVisibility(View.GONE);
				}

				if (inforest.ignoredstaff) {
					imageViewStaffIgnored.setVisibility(View.VISIBLE);
				} else {
					imageViewStaffIgnored.setVisibility(View.GONE);
				}

				imageViewStaff.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_AcceptedAsStaff));
					}
				});
				imageViewSplit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_ThereWasA3HourRestDuringTheDay));
					}
				});

				imageViewStaffIgnored.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_IgnoredStaff));
					}
				});
				imageViewFerryIgnored.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_IgnoredFerry));
					}
				});

				imageViewDriving.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_DailyDrivingContinuous));
					}
				});
				imageViewWork.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_DailyOtherWork));
					}
				});
				imageViewAvailability.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelvebexToast.ShowInfo(context, context.getString(R.string.toast_rest_DailyAvailability));
					}
				});
				break;
			}
			case SumDriving: {
				// Weekly sums come from fields on the VisualInfoRest itself, not from its
				// InfoRest.
				view = LayoutInflater.from(context).inflate(R.layout.activity_rest_item_sumdriving, viewGroup, false);

				TextView textViewWeekNumber = (TextView) view.findViewById(R.id.textViewWeekNumber);
				TextView textViewOneWeek = (TextView) view.findViewById(R.id.textViewOneWeek);
				TextView textViewTwoWeek = (TextView) view.findViewById(R.id.textViewTwoWeek);

				// Uses the static form of getRestTextWeekly with a week number computed from the
				// item's week, unlike the instance form used by weekly rest rows.
				textViewWeekNumber.setText(InfoRest.getRestTextWeekly(context, ToolCalendar.getNumOfWeek(visualinforest.week)));
				textViewOneWeek.setText(FormatPrint.HHMM(visualinforest.oneweekdriving));
				// When showTwoWeekDriving is false the field is set to an empty string rather than
				// hidden, so the column keeps its width.
				textViewTwoWeek.setText(visualinforest.showTwoWeekDriving ? FormatPrint.HHMM(visualinforest.twoweekdriving) : "");

				textViewWeekNumber.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The static getTextWeek takes the item's week directly, so the toast
						// describes the same week the row header shows.
						SelvebexToast.ShowInfo(context, InfoRest.getTextWeek(visualinforest.week));
					}
				});
				break;
			}
		}

		// The row built by the matching case is returned; the incoming view comes back unchanged
		// only when no case matched.
		return view;
	}
}
