/*
 * Binds bid job entries to list rows and shows or hides each field according to six flag strings
 * passed to the constructor. Each flag must exactly equal its "name=1" text, and any other value
 * hides the matching view. Visibility is set only when a row is first inflated, so recycled rows
 * keep the settings they were built with. The fare is prefixed with the currency symbol from the
 * default shared preferences, falling back to the pound sign.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class JobBidAdapter extends ArrayAdapter<BidJobModel> {

	/**
	 * Overwritten on each getView call with the holder of the row being bound.
	 */
	ViewHolder holder;
	Activity context;
	List<BidJobModel> joblist;
	/**
	 * Assigned only inside the inflation branch, yet read for every row. This works because the
	 * list's first getView call has no view to recycle.
	 */
	private SharedPreferences sp;
	String isZone, isPickupDateTime, isPickAddress, isDropAddress, isFare,
			isVehicle;

	/**
	 * Each flag argument holds a whole "key=value" string, for example "showfares=1", rather than
	 * a boolean.
	 */
	public JobBidAdapter(Activity context, List<BidJobModel> jobs,
			String isZone, String isPickupDateTime, String isPickAddress,
			String isDropAddress, String isFare, String isVehicle) {
		super(context, R.layout.bidrow, jobs);
		this.context = context;
		this.joblist = jobs;
		this.isZone = isZone;
		this.isPickupDateTime = isPickupDateTime;
		this.isPickAddress = isPickAddress;
		this.isDropAddress = isDropAddress;
		this.isFare = isFare;
		this.isVehicle = isVehicle;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A null view means no recycled row is available, so the layout is inflated and the field
		// visibility is fixed once for it.
		if (view == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(this.context);
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.job_bidrow, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.jobs = (TextView) view.findViewById(R.id.bidjobs);
			viewHolder.zone = (TextView) view.findViewById(R.id.bidpickupPlot);
			viewHolder.zoneid = (TextView) view.findViewById(R.id.bidzoneid);
			viewHolder.pick = (TextView) view
					.findViewById(R.id.bidpickupAddress);
			viewHolder.dest = (TextView) view.findViewById(R.id.biddropAddress);
			viewHolder.pickdatetime = (TextView) view
					.findViewById(R.id.bidpickdateTime);
			viewHolder.fareTxt = (TextView) view.findViewById(R.id.bidfaretxt);
			viewHolder.vehiclename = (TextView) view
					.findViewById(R.id.bidVehicleName);

			// The comparison is exact: "showzonename=1" shows the zone, while "showzonename=0",
			// different case or extra whitespace hide it. A null flag throws here.
			if (this.isZone.equals("showzonename=1")) {
				viewHolder.zone.setVisibility(View.VISIBLE);
			} else {
				viewHolder.zone.setVisibility(View.GONE);
			}
			if (this.isPickupDateTime.equals("showpickupdatetime=1")) {
				viewHolder.pickdatetime.setVisibility(View.VISIBLE);
			} else {
				viewHolder.pickdatetime.setVisibility(View.GONE);
			}
			if (this.isPickAddress.equals("showpickup=1")) {
				viewHolder.pick.setVisibility(View.VISIBLE);
			} else {
				viewHolder.pick.setVisibility(View.GONE);
			}
			if (this.isDropAddress.equals("showdropoff=1")) {
				viewHolder.dest.setVisibility(View.VISIBLE);
			} else {
				viewHolder.dest.setVisibility(View.GONE);
			}
			if (this.isFare.equals("showfares=1")) {
				viewHolder.fareTxt.setVisibility(View.VISIBLE);
			} else {
				viewHolder.fareTxt.setVisibility(View.GONE);
			}
			if (this.isVehicle.equals("showvehicle=1")) {
				viewHolder.vehiclename.setVisibility(View.VISIBLE);
			} else {
				viewHolder.vehiclename.setVisibility(View.GONE);
			}

			view.setTag(viewHolder);

		}

		holder = (ViewHolder) view.getTag();
		// Appending an empty string makes sure setText gets text, so a numeric value is shown as
		// digits rather than looked up as a string resource.
		holder.zoneid.setText(joblist.get(position).getZoneid() + "");

		holder.jobs.setText(joblist.get(position).getjobs() + "");
		holder.zone.setText(joblist.get(position).getZonename());
		// Html.fromHtml makes the label bold. The address is joined in unescaped, so any markup it
		// contains is rendered as well.
		holder.pick.setText(Html.fromHtml("<b>Pickup: </b>"
				+ joblist.get(position).getPickaddress()));
		holder.dest.setText(Html.fromHtml("<b>Dropoff: </b>"
				+ joblist.get(position).getdropaddress()));
		// The fare shows as symbol, space, then fare: a stored "$" and a fare of "12.50" display
		// as "$ 12.50". With no stored symbol, the pound sign is used.
		holder.fareTxt.setText((sp.getString(
				SharedPreferencesObj.CurrencySymbol, "\u00a3"))
				+ " " + joblist.get(position).getfare());
		holder.fareTxt.setText((sp.getString(
				SharedPreferencesObj.CurrencySymbol, "\u00a3"))
				+ " " + joblist.get(position).getfare());
		holder.vehiclename.setText(joblist.get(position).getvehiclename());
		holder.pickdatetime.setText(joblist.get(position).getPickdateTime()
				+ "");

		return view;
	}

	/**
	 * Holds a bid row's text views, stored as the row's tag so recycled rows are not searched
	 * again.
	 */
	class ViewHolder {
		protected TextView jobs;
		protected TextView zone, pickdatetime, vehiclename, fareTxt, pick, dest,
				zoneid;
	}
}
