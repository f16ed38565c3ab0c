/*
 * Binds the plot rows that PlotsAlert loads to the plotsrowalert layout. Each row view is inflated
 * once and its four TextViews are cached in a ViewHolder tag. On every bind, the job columns'
 * visibility is set from the enableJ15j30jobs setting and then the texts are filled.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PlotsrowAlertAdapter extends ArrayAdapter<PlotsModel> {
    Activity context;
    ViewHolder holder;
    List<PlotsModel> plotList;
    int pos;

    public PlotsrowAlertAdapter(Activity context, List<PlotsModel> plotList) {
        super(context, R.layout.plotsrowalert, plotList);
        this.context = context;
        this.plotList = plotList;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        try {
            // Only a new row is inflated; a recycled row skips straight to reading its tag.
            if (rowView == null) {
                pos = position;
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.plotsrowalert, null);
                ViewHolder holder = new ViewHolder();

                holder.plots = (TextView) rowView.findViewById(R.id.plots_textview);

                holder.job = (TextView) rowView.findViewById(R.id.plot_job);

                holder.job2 = (TextView) rowView.findViewById(R.id.plot_job2);

                holder.drv = (TextView) rowView.findViewById(R.id.plot_drv);


                rowView.setTag(holder);
            }

            holder = (ViewHolder) rowView.getTag();

            // Visibility is set in both branches, so a recycled row hidden under "0" shows its
            // columns again under "1". Any other value leaves the row as it was.
            if(CommonObjects.getenableJ15j30jobs().equals("0"))
            {
                holder.job2.setVisibility(View.GONE);
                holder.job.setVisibility(View.GONE);
                holder.plots.setText("" + plotList.get(position).getPlots());
                holder.drv.setText("" + plotList.get(position).getDrv());
            }
            else if(CommonObjects.getenableJ15j30jobs().equals("1")){
                holder.job2.setVisibility(View.VISIBLE);
                holder.job.setVisibility(View.VISIBLE);

                holder.plots.setText("" + plotList.get(position).getPlots());

                holder.job.setText("" + plotList.get(position).getJobs());

                // This column shows thirtyj, which PlotsAlert sets to "0" for records that have
                // only three fields.
                holder.job2.setText("" + plotList.get(position).getthirtyj());

                holder.drv.setText("" + plotList.get(position).getDrv());
            }



        } catch (Exception e) {

        }

        // Exceptions during binding are swallowed, and the row is returned with whatever text it
        // already had.
        return rowView;
    }

    class ViewHolder {
        protected TextView plots,job,job2;
        protected TextView drv;

    }
}
