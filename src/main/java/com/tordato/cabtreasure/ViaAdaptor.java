package com.tordato.cabtreasure;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per via address, shown in the row's TextView textView.
 */
public class ViaAdaptor extends ArrayAdapter<String> {
    public ViaAdaptor(Activity context, List<String> values) {
        super(context, R.layout.via_row, R.id.textView, values);
    }
}
