/*
 * Binds PlotsModel rows to the plotbidrow layout and adds a j0 count, a highlighted look for rows
 * whose j0 is above zero, and a details icon that reports the row position to the
 * AdapterCustomClickListner passed in. Layout weight, icon visibility and night-mode text colours
 * are fixed when a row view is inflated. Background and padding are chosen again on every bind,
 * because a recycled view can move between highlighted and plain rows. Night mode is the
 * "isNightModeEnabled" default preference equal to "1".
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

public class PlotsBidAdapter extends ArrayAdapter<PlotsModel> {
    Activity context;
    ViewHolder holder;
    List<PlotsModel> plotList;
    int pos;
    AdapterCustomClickListner adapterCustomClickListner;
    SharedPreferences sp;


    public PlotsBidAdapter(Activity context, List<PlotsModel> plotList, AdapterCustomClickListner adapterCustomClickListner) {
        super(context, R.layout.plotbidrow, plotList);
        this.adapterCustomClickListner=adapterCustomClickListner;
        this.context = context;
        this.plotList = plotList;
        // The preferences object is fetched once; its values are read again each time
        // setDefaultView binds a plain row.
        sp= PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Nullable
    @Override
    public PlotsModel getItem(int position) {
        return super.getItem(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        try {
            if (rowView == null) {
                pos = position;
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.plotbidrow, null);
                ViewHolder holder = new ViewHolder();

                holder.plots = (TextView) rowView.findViewById(R.id.plots_textview);
                holder.root_view=(LinearLayout)rowView.findViewById(R.id.root_view);
                // A weight sum of 4 or 5.5 sizes the row with or without the two job columns. It
                // is set only when the view is inflated.
                if(CommonObjects.getenableJ15j30jobs().equals("0"))
                {
                    holder.root_view.setWeightSum(4);
                }
                else if(CommonObjects.getenableJ15j30jobs().equals("1"))
                {
                    holder.root_view.setWeightSum(5.5f);
                }
                holder.job = (TextView) rowView.findViewById(R.id.plot_job);

                holder.job2 = (TextView) rowView.findViewById(R.id.plot_job2);

                holder.j0=(TextView) rowView.findViewById((R.id.j0));

                holder.gotoDetails=(ImageView)rowView.findViewById(R.id.gotoDetails);
                // The details icon is hidden when the job columns are turned off.
                if(CommonObjects.getenableJ15j30jobs().equals("0"))
                {
                    holder.gotoDetails.setVisibility(View.GONE);

                }

                holder.drv = (TextView) rowView.findViewById(R.id.plot_drv);
                // Night-mode colours are applied once, at inflation. A missing key reads as "0"
                // and keeps the layout's own colours.
                String nightMode=sp.getString("isNightModeEnabled","0");
                if(nightMode.equals("1"))
                {setNightMode(holder,rowView);}
                rowView.setTag(holder);
            }

            holder = (ViewHolder) rowView.getTag();

            // Plain rows are reset explicitly, because a recycled view may still carry the
            // highlight from an earlier row.
            if(plotList.get(position).getJ0()>0)
            {
                setBidView(holder,rowView);
            }else {
                setDefaultView(holder,rowView);
            }

            // A new listener is set on every bind so that a click reports the position of the row
            // now shown, not the one the view was first bound to.
            holder.gotoDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(adapterCustomClickListner !=null)
                    {
                        adapterCustomClickListner.adapterClick(position);
                    }
                }
            });



            // j0 is an int and is shown as decimal text.
            holder.j0.setText(""+plotList.get(position).getJ0());


            if(CommonObjects.getenableJ15j30jobs().equals("0"))
            {
                holder.job2.setVisibility(View.GONE);
                holder.job.setVisibility(View.GONE);
                holder.plots.setText("" + plotList.get(position).getPlots());
                holder.drv.setText("" + plotList.get(position).getDrv());
            }
            else if(CommonObjects.getenableJ15j30jobs().equals("1")){

                holder.plots.setText("" + plotList.get(position).getPlots());

                holder.job.setText("" + plotList.get(position).getJobs());

                holder.job2.setText("" + plotList.get(position).getthirtyj());

                holder.drv.setText("" + plotList.get(position).getDrv());
            }

        } catch (Exception e) {

        }

        return rowView;
    }
    /**
     * Highlighted rows get the notification_color_led background and 50 pixels of top and bottom
     * padding.
     */
    public void setBidView(ViewHolder holder,View rowView){
        rowView.setBackgroundColor(context.getResources().getColor(R.color.notification_color_led));
        rowView.setPadding(0,50,0,50);
    }
    /**
     * Restores the plain look: a black background with 50 pixels of padding in night mode,
     * otherwise the row_bkg_middle drawable with no padding.
     */
    public void setDefaultView(ViewHolder holder,View rowView){

        String nightMode=sp.getString("isNightModeEnabled","0");
        if(nightMode.equals("1")) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.color_Black));
            rowView.setPadding(0,50,0,50);
        }else {
            rowView.setBackground(context.getResources().getDrawable(R.drawable.row_bkg_middle));
            rowView.setPadding(0,0,0,0);
        }

    }

    /**
     * Called once per inflated view, so the white text and icon tint stay with that view through
     * every later rebind.
     */
    public void setNightMode(ViewHolder holder,View rowView){

        rowView.setBackgroundColor(context.getResources().getColor(R.color.color_Black));
        rowView.setPadding(0,50,0,50);

        holder.drv.setTextColor(context.getResources().getColor(R.color.color_White));
        holder.job.setTextColor(context.getResources().getColor(R.color.color_White));
        holder.job2.setTextColor(context.getResources().getColor(R.color.color_White));
        holder.plots.setTextColor(context.getResources().getColor(R.color.color_White));
        holder.j0.setTextColor(context.getResources().getColor(R.color.color_White));
        holder.gotoDetails.setImageTintList(context.getResources().getColorStateList(R.color.color_White));

    }

    class ViewHolder {
        protected TextView plots,job,job2,j0;
        protected TextView drv;
        LinearLayout root_view;
        ImageView gotoDetails;

    }
}
