/*
 * Binds a list of AppsModel entries to rows of the datause layout, showing each app's name, icon
 * and its total, sent and received data as MB or KB text. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag, and bytes2kb formats every figure.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

public  class Appadapter extends ArrayAdapter<AppsModel> {
	Activity context;
	List<AppsModel> joblist;
	ViewHolder holder;

	class ViewHolder {
		protected TextView AppName, UsedData,AppSentData,AppRecData;
		ImageView imageView;

	}

	public Appadapter(Activity context, List<AppsModel> joblist) {
		super(context, R.layout.datause, joblist);
		this.context = context;

		this.joblist = joblist;

	}




	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View row;

		// Only a new row is inflated and has its views looked up; a recycled convertView already
		// carries its holder in the tag.
		if (convertView == null) {

			LayoutInflater li = context.getLayoutInflater();
			row = (View) li.inflate(R.layout.datause, null);
			holder = new ViewHolder();

			holder.AppName = (TextView) row.findViewById(R.id.AppName);
			holder.imageView = (ImageView) row.findViewById(R.id.imageView);
			holder.UsedData = (TextView) row.findViewById(R.id.UsedData);
			holder.AppSentData = (TextView) row.findViewById(R.id.AppSentData);
			holder.AppRecData = (TextView) row.findViewById(R.id.AppRecData);

			row.setTag(holder);
		} else {
			row = convertView;
		}

		holder = (ViewHolder) row.getTag();
		// The empty-string prefix turns an unset name into the text "null" rather than failing.
		holder.AppName.setText(""+joblist.get(position).getAppName());
		holder.UsedData.setText(""+bytes2kb(joblist.get(position).getUsedData()));
		holder.AppRecData.setText("Data Received \t"+bytes2kb(joblist.get(position).getAppRecData()));
		holder.AppSentData.setText("Data Sent\t"+bytes2kb(joblist.get(position).getAppSentData()));
		Drawable icon=joblist.get(position).getAppicon();
		holder.imageView.setImageDrawable(icon);

		return row;
	}

	/**
	 * The argument is handled as megabytes. Multiplying by 1024*1024 and dividing back gives the
	 * value rounded up to two decimals, shown as MB when above 1. Otherwise the value times 1024
	 * is shown as KB. For 3.5 this gives "3.5 MB", for 0.5 "512.0 KB", and exactly 1 falls to the
	 * KB branch as "1024.0 KB".
	 */
	public String bytes2kb(double bytes) {
		BigDecimal result1 = new BigDecimal(bytes* 1024 * 1024);
		BigDecimal result3 = result1.divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_UP);
		float f1 = result3.floatValue();
		if (f1 > 1) {
			return f1 + " MB";
		} else {

			BigDecimal result4 = result1.divide(new BigDecimal(1024), 2,
					BigDecimal.ROUND_UP);
			return result4.floatValue() + " KB";
		}

	}

}
