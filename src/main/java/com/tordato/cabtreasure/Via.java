package com.tordato.cabtreasure;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the via details that ViaPoints stored in Viaclass: name, mobile number and address.
 */
public class Via extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.via);
        ((TextView) findViewById(R.id.via_name)).setText(Viaclass.getName());
        ((TextView) findViewById(R.id.via_mobile)).setText(Viaclass.getMobileNo());
        ((TextView) findViewById(R.id.via_address)).setText(Viaclass.getAddress());
    }
}
