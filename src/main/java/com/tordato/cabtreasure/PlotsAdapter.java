/*
 * Binds a list of PlotsModel rows to the plotsrow layout. The plots and drv values are always
 * shown, and the two job columns are shown only when the shared enableJ15j30jobs setting is "1".
 * Each row view is inflated once and its four TextViews are cached in a ViewHolder stored as the
 * view's tag. Recycled views are bound again from that tag.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PlotsAdapter extends ArrayAdapter<PlotsModel> {
    Activity context;
    ViewHolder holder;
    List<PlotsModel> plotList;
    int pos;

    public PlotsAdapter(Activity context, List<PlotsModel> plotList) {
        super(context, R.layout.plotsrow, plotList);
        this.context = context;
        this.plotList = plotList;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        try {
            // convertView is null only for a row that has no view yet, so inflation and the
            // findViewById lookups run once per view; a recycled view already carries its
            // ViewHolder tag.
            if (rowView == null) {
                pos = position;
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.plotsrow, null);
                ViewHolder holder = new ViewHolder();

                holder.plots = (TextView) rowView.findViewById(R.id.plots_textview);

                holder.job = (TextView) rowView.findViewById(R.id.plot_job);

                holder.job2 = (TextView) rowView.findViewById(R.id.plot_job2);

                holder.drv = (TextView) rowView.findViewById(R.id.plot_drv);

                rowView.setTag(holder);
            }

            // The field is reassigned on every call, so it always refers to the holder of the row
            // being bound now, whether that view was inflated above or recycled.
            holder = (ViewHolder) rowView.getTag();


            // A setting other than "0" or "1" matches neither branch, so the row keeps the text
            // and visibility left over from its last use.
            if(CommonObjects.getenableJ15j30jobs().equals("0"))
            {
                // Hidden columns are made visible again by the "1" branch when a row is reused
                // after the setting changes.
                holder.job2.setVisibility(View.GONE);
                holder.job.setVisibility(View.GONE);
                // Prefixing the empty string turns a null value into the text "null" instead of
                // throwing.
                holder.plots.setText("" + plotList.get(position).getPlots());
                holder.drv.setText("" + plotList.get(position).getDrv());
            }
            else if(CommonObjects.getenableJ15j30jobs().equals("1")){
                holder.job.setVisibility(View.VISIBLE);
                holder.job2.setVisibility(View.VISIBLE);

                holder.plots.setText("" + plotList.get(position).getPlots());

                holder.job.setText("" + plotList.get(position).getJobs());

                 holder.job2.setText("" + plotList.get(position).getthirtyj());

                holder.drv.setText("" + plotList.get(position).getDrv());
            }

        } catch (Exception e) {

        }

        // Any exception while binding, such as a position outside plotList, is swallowed, and the
        // view is returned as it stands.
        return rowView;
    }

    /**
     * Holds the row's TextViews so that rebinding a recycled view needs no findViewById calls.
     */
    class ViewHolder {
        protected TextView plots,job,job2;
        protected TextView drv;

    }
}
