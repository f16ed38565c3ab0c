/*
 * Binds each job to a jobschemerow row, showing its time and its pickup. The row's background is
 * set by whether the job has a transaction id. Rows are reused through a ViewHolder kept in the
 * view's tag.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class JobSchemeAdapter extends ArrayAdapter<JobSchmeModel>
{

    Activity context;
    List<JobSchmeModel> joblist;
    ViewHolder holder;

    public JobSchemeAdapter(Activity context, List<JobSchmeModel> joblist)
    {
        super(context, R.layout.jobschemerow, joblist);
        this.context = context;
        this.joblist = joblist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.jobschemerow, null);
            holder = new ViewHolder();
            holder.time = (TextView) view.findViewById(R.id.jobDatescheme);
            holder.pick = (TextView) view.findViewById(R.id.jobpickscheme);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Each pair of spaces becomes a line break, so "A  B" is shown as A over B.
        String jobtime = joblist.get(position).getTime();
        // String.replaceAll returns a new string, so the result is assigned back to jobtime.
        jobtime = jobtime.replaceAll("  ", "\n");

        holder.time.setText(jobtime + "");
        holder.pick.setText(joblist.get(position).getPick() + "");

        // Rows with a card transaction are highlighted green
        if(joblist.get(position).getTransactionId() == null || joblist.get(position).getTransactionId().equals("null") || joblist.get(position).getTransactionId().isEmpty())
        {
            // White is set explicitly because a reused row may still carry green from an earlier
            // job. The null test comes first, so equals and isEmpty are never called on null.
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else
        {
            view.setBackgroundColor(Color.parseColor("#5db75d"));
        }

        return view;

    }

    /**
     * Only time and pick are filled in by getView.
     */
    class ViewHolder
    {
        protected TextView time;
        protected TextView pick;
        protected TextView dest;
        protected TextView fare;
        protected TextView showFares;
    }

}
