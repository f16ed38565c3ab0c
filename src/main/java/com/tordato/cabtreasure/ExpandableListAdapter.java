/*
 * Feeds an ExpandableListView from a list of HeaderInfo groups, each holding DetailInfo jobs.
 * Every count and item is read from that list at call time with nothing cached, and row views are
 * inflated only when the list view has none to recycle.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Groups of the future job list with their jobs as children, drawn with Android's built-in
 * expandable list rows: the group name, and for each job its pickup time over "pickup - destination".
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Activity context;
    /**
     * The caller's list itself is kept, not a copy, so edits to it show once the list view is
     * notified; a position outside it throws IndexOutOfBoundsException.
     */
    private ArrayList<HeaderInfo> jobGroups;

    public ExpandableListAdapter(Activity context, ArrayList<HeaderInfo> jobGroups) {
        this.context = context;
        this.jobGroups = jobGroups;
    }

    @Override
    public int getGroupCount() {
        return jobGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return jobGroups.get(groupPosition).getProductList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return jobGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return jobGroups.get(groupPosition).getProductList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child's id is unique only within its group, which is why
        // hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // A recycled row keeps its layout and only its text is replaced; a new row is inflated
        // with attach false because the list view adds it itself.
        if (view == null)
            view = context.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(jobGroups.get(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null)
            view = context.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        // For a job with pickup A and destination B the second line reads "A - B"; a null part
        // prints as "null".
        DetailInfo info = jobGroups.get(groupPosition).getProductList().get(childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(info.getPickupdate());
        ((TextView) view.findViewById(android.R.id.text2)).setText(info.getPikup() + " - " + info.getDest());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on a job reach the list's child click listener.
        return true;
    }
}
