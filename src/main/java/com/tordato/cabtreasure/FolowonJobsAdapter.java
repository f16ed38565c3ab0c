/*
 * Draws each follow-on job as a row that shows the pickup date and a booking summary. Inflated
 * rows are reused through a ViewHolder stored as the row's tag. A preference decides whether the
 * summary includes destination and payment, and a baby-seat icon appears when the job's baby-seat
 * text contains "<<<".
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FolowonJobsAdapter extends ArrayAdapter<fojModel> {
	Activity context;
	List<fojModel> joblist;
	ViewHolder holder;

	public FolowonJobsAdapter(Activity context, List<fojModel> l) {
		super(context, R.layout.fojrow, l);
		this.context = context;
		joblist = l;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View row = view;
		if (row == null) {

			row = context.getLayoutInflater().inflate(R.layout.fojrow, null);
			holder = new ViewHolder();
			holder.time = (TextView) row.findViewById(R.id.DateTime);
			holder.pick = (TextView) row.findViewById(R.id.BookingDetail);
			row.setTag(holder);

		}
		// Read back from the tag so that a recycled row fills its own text views, not the last
		// ones inflated.
		holder = (ViewHolder) row.getTag();

		holder.time.setTextColor(Color.parseColor("#E77471"));
		holder.time.setText(joblist.get(position).getPickupdate());
	
		try{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// A value of "1" hides destination and payment. Any other value, the default "0", or a
			// failed read shows all four lines.
			if(sp.getString(SharedPreferencesObj.showDestAfterPob, "0").equals("1")){
				holder.pick.setText("Name: "+joblist.get(position).getCust()+"\nFrom : "+joblist.get(position).getPikup());	
			}else{
				holder.pick.setText("Name: "+joblist.get(position).getCust()+"\nFrom : "+joblist.get(position).getPikup()+"\nTo : "+joblist.get(position).getDest()+"\nPayment Mode: "+joblist.get(position).getPayment());	
			}
		} catch (Exception ex){
			ex.printStackTrace();
			holder.pick.setText("Name: "+joblist.get(position).getCust()+"\nFrom : "+joblist.get(position).getPikup()+"\nTo : "+joblist.get(position).getDest()+"\nPayment Mode: "+joblist.get(position).getPayment());	
		}

		// Any text containing "<<<" adds the baby-seat icon. Otherwise the row gets only the clock
		// icon, which also removes a baby-seat icon left on a recycled row.
		if(!joblist.get(position).getBabySeats().trim().equals("") && joblist.get(position).getBabySeats().contains("<<<")) {
			holder.time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_recent_history, 0,
					R.drawable.babyseatsmall, 0);
		} else {
			holder.time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_recent_history, 0, 0, 0); // with remove old drawable set new one
		}

		return row;
	}

	/**
	 * Only pick and time are assigned in getView.
	 */
	class ViewHolder {
		protected TextView pick;
		protected TextView dest;
		protected TextView time;
		protected TextView fare;
	}
}
