// Stand-in for the options picker of the Android-PickerView library (com.bigkoo.pickerview, not
// served by any registry here): a dialog with a wheel over the given options; OK reports the
// chosen index as options1 (the other two levels are unused, 0).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * Shows the options as strings on a NumberPicker inside an AlertDialog. OK stores the wheel's
 * index as the new selection and reports it as options1, with 0 for the other two levels.
 */
public class MyOptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> options = new ArrayList<>();
    private String title;
    private boolean cyclic;
    private int selected;
    private OnOptionsSelectListener listener;

    public MyOptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setSelectOptions(int option) {
        selected = option;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(options.get(i));
        }
        final NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(selected);
        wheel.setWrapSelectorWheel(cyclic);
        new AlertDialog.Builder(context).setTitle(title).setView(wheel)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = wheel.getValue();
                        if (listener != null) {
                            listener.onOptionsSelect(selected, 0, 0);
                        }
                    }
                }).show();
    }
}
