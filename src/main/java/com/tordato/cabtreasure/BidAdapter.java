/*
 * Binds a list of BidJobModel items to bidrow rows, reusing recycled row views through a
 * ViewHolder kept in each row's tag.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one row per BidJobModel with its zone id, zone name and job count.
 */
public class BidAdapter extends ArrayAdapter<BidJobModel> {
	Activity context;
	List<BidJobModel> joblist;
	/**
	 * Shared across getView calls and reassigned from the row's tag on every call, so it refers
	 * only to the row being bound.
	 */
	ViewHolder holder;

	public BidAdapter(Activity context, List<BidJobModel> objects) {
		super(context, R.layout.bidrow, objects);
		this.context = context;
		this.joblist = objects;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder in
		// its tag.
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.bidrow, null);
			holder=new ViewHolder();
			holder.time=(TextView)view.findViewById(R.id.bidtime);
			holder.pick = (TextView) view
					.findViewById(R.id.bidpickup);
			holder.zoneid = (TextView) view
					.findViewById(R.id.bidzoneid);
		
			view.setTag(holder);

		}
		 holder=(ViewHolder)view.getTag();
		 // The "" + prefix turns each value into a String. For the int job count this matters,
		 // because setText(int) would treat 3 as a resource id, while "" + 3 gives "3". A null
		 // zone id or zone name shows as "null".
		 holder.zoneid.setText("" + joblist.get(position).getZoneid());			
		 // The bidtime view shows the zone name and the bidpickup view shows the job count.
		 holder.time.setText("" + joblist.get(position).getZonename());
		 holder.pick.setText("" + joblist.get(position).getjobs());
		 
		 
			return view;
	}
	class ViewHolder {
		protected TextView zoneid;
		protected TextView time;
		protected TextView pick;
	
		protected TextView dest;
		protected TextView fare;
		
	}
	
}
