package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.selvebex.drivercardreader_common.userreport.DddReporter;
import eu.selvebex.drivercardreader_common.userreport.InfoFine;

import java.util.ArrayList;

/**
 * List adapter for the infringement list of ActivityFine. Every element of the list must be an
 * InfoFine. A row shows the fine's text, its period, the measured value against the limit and the
 * marks of its star group; the details icon opens the level, law and mobility package texts, and
 * the period (or the jump icon) opens ActivityEvent at the begin of the fine.
 */
public class ActivityFineAdapter extends BaseAdapter {

	public final Context context;

	public final ArrayList list;

	public final GLOBALVALUES.nDays nDAYS;

	/**
	 * Rows whose details are open, by position; the list is rebuilt with a new adapter, so the
	 * positions stay valid.
	 */
	public final boolean[] detailsOpen;

	public ActivityFineAdapter(Context context, ArrayList list, GLOBALVALUES.nDays nDAYS) {
		this.context = context;
		this.list = list;
		this.nDAYS = nDAYS;
		this.detailsOpen = new boolean[list.size()];
	}

	/**
	 * The star group of a fine as the ActivityFine menu filters it: 0 for law OTHER and for MI of
	 * the working time types, else 1 for None and MI up to 4 for MSI.
	 */
	public static int getStars(InfoFine infofine) {
		boolean miSPECIAL = infofine.level.equals(InfoFine.Level.MI) && (infofine.type.equals(InfoFine.Type.WeekWorking_48) || infofine.type.equals(InfoFine.Type.WeekWorking_60) || infofine.type.equals(InfoFine.Type.Working_IsNight_10) || infofine.type.equals(InfoFine.Type.ContinuousWorking_6) || infofine.type.equals(InfoFine.Type.ContinuousWorking_9));
		if (infofine.law.equals(InfoFine.Law.OTHER) || miSPECIAL) return 0;
		return Math.max(1, infofine.level.ordinal());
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
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final InfoFine infofine = (InfoFine) getItem(i);

		view = LayoutInflater.from(context).inflate(R.layout.activity_fine_item, viewGroup, false);

		TextView textViewHeaderFine = (TextView) view.findViewById(R.id.textViewHeaderFine);
		TextView textViewHeaderPeriod = (TextView) view.findViewById(R.id.textViewHeaderPeriod);
		TextView textViewCommentFine = (TextView) view.findViewById(R.id.textViewCommentFine);
		final TextView textViewCommentDetail = (TextView) view.findViewById(R.id.textViewCommentDetail);
		ImageView imageViewJump = (ImageView) view.findViewById(R.id.imageViewJump);
		ImageView imageViewDetails = (ImageView) view.findViewById(R.id.imageViewDetails);
		ImageView[] imageViewLevel = {
				(ImageView) view.findViewById(R.id.imageViewLevel0),
				(ImageView) view.findViewById(R.id.imageViewLevel1),
				(ImageView) view.findViewById(R.id.imageViewLevel2),
				(ImageView) view.findViewById(R.id.imageViewLevel3),
				(ImageView) view.findViewById(R.id.imageViewLevel4) };

		textViewHeaderFine.setText(infofine.getFineText(context));
		textViewHeaderPeriod.setText(infofine.getPeriodText());
		textViewCommentFine.setText(Tools.GetSysString(context, infofine.getCommentText(context)));

		int stars = getStars(infofine);
		imageViewLevel[0].setVisibility(stars == 0 ? View.VISIBLE : View.GONE);
		for (int level = 1; level <= 4; level++) {
			imageViewLevel[level].setVisibility(level <= stars ? View.VISIBLE : View.GONE);
		}

		// Level, law and mobility package texts, one a line; the empty ones are left out.
		StringBuilder detail = new StringBuilder();
		for (String s : new String[] { infofine.getLevelText(context), infofine.getLawText(context), infofine.getMobilityPackOverdriveText(context) }) {
			if (!s.equals("")) {
				if (detail.length() > 0) detail.append("\n");
				detail.append(s);
			}
		}
		textViewCommentDetail.setText(detail.toString());
		textViewCommentDetail.setVisibility(detailsOpen[i] ? View.VISIBLE : View.GONE);
		imageViewDetails.setVisibility(detail.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		imageViewDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsOpen[i] = !detailsOpen[i];
				textViewCommentDetail.setVisibility(detailsOpen[i] ? View.VISIBLE : View.GONE);
			}
		});

		//jump
		DddReporter dddReporter = GLOBALOBJECTS.get_dddReporter();

		final Intent intentJump = new Intent(context, ActivityEvent.class);
		intentJump.putExtra("default_action_menu", "item");
		intentJump.putExtra("enabled_action_menu_item", true);
		intentJump.putExtra("enabled_action_menu_draw", true);
		intentJump.putExtra("SaveDays", false);
		intentJump.putExtra("EXTRA_NDAYS", nDAYS);
		intentJump.putExtra("time_read_utc", dddReporter.time_read_utc.getTimeInMillis());
		intentJump.putExtra("showNote", true);
		intentJump.putExtra("showHoliday", false);
		intentJump.putExtra("showActivity", false);
		// Opens the event screen positioned at the begin of this fine.
		intentJump.putExtra("time_jump_local", infofine.time_begin_local.getTimeInMillis());

		View.OnClickListener jump = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(intentJump);
			}
		};
		imageViewJump.setOnClickListener(jump);
		textViewHeaderPeriod.setOnClickListener(jump);

		return view;
	}
}
