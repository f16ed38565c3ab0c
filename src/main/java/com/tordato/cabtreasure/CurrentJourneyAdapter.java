/*
 * Binds a list of JobModel entries to rows of the currentjourneyrow layout, showing each job's
 * pickup date and pickup text. getView inflates a row only when no recycled view is offered, and
 * caches the row's TextViews in a ViewHolder set as the view's tag. Recycled rows then reuse those
 * views without another lookup.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CurrentJourneyAdapter extends ArrayAdapter<JobModel> {
	Activity context;
	List<JobModel> joblist;
	ViewHolder holder;

	public CurrentJourneyAdapter(Activity context,
			List<JobModel> joblist) {
		super(context, R.layout.currentjourneyrow, joblist);
		this.context = context;
		this.joblist = joblist;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.currentjourneyrow, null);
			ViewHolder holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.fojtime);
			holder.pick = (TextView) convertView.findViewById(R.id.fojpickup);
			convertView.setTag(holder);

		}

		// The holder is read back from the tag on every call, so fresh and recycled rows go
		// through the same binding code below.
		holder = (ViewHolder) convertView.getTag();

		String datee = joblist.get(position).getPickupdate();
		datee.replaceAll("  ", "\n");

		// Each double space becomes a line break, so "A  B" is shown on two lines.
		holder.time.setText("" + datee.replaceAll("  ", "\n"));

		// Concatenating with "" means setText never receives null; a null pickup is shown as the
		// text "null".
		holder.pick.setText("" + joblist.get(position).getPikup());

		return convertView;
	}

	class ViewHolder {
		protected TextView fare;
		protected TextView time;
		protected TextView pick;
		protected TextView dest;

	}
}
