package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Opened once a group job is cleared with extra charges on. Extras: jobid, fares (the metered fare,
 * or "no" without a meter) and isfare. The driver's extra charges are added to the fare stored
 * for the cleared job. Then, as on the job screen without extras, a metered job shows its total
 * fare (fare, waiting charge and extras), and the clearing ends by checking for a follow-on job.
 */
public class ExtraCharges extends BackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_charges);
        final String jobid = getIntent().getStringExtra("jobid");
        final String fares = getIntent().getStringExtra("fares");
        final boolean metered = !"no".equals(fares) && "true".equals(getIntent().getStringExtra("isfare"));
        final float fare = metered ? Float.parseFloat(fares)
                + PreferenceManager.getDefaultSharedPreferences(this).getFloat("waitingtimecharge", 0) : 0;
        if (metered)
            ((TextView) findViewById(R.id.extra_fare)).setText("Fare " + GroupNotificationDetail.round(fare, 2));
        final EditText amount = (EditText) findViewById(R.id.extra_amount);
        findViewById(R.id.extra_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float extra;
                try {
                    String text = amount.getText().toString().trim();
                    extra = text.equals("") ? 0 : Float.parseFloat(text);
                } catch (NumberFormatException e) {
                    Toast.makeText(ExtraCharges.this, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                DatabaseHandler db = new DatabaseHandler(ExtraCharges.this);
                db.getWritableDatabase().execSQL("UPDATE jobs SET fare = fare + ? WHERE jobid = ?",
                        new Object[]{String.valueOf(extra), jobid});
                db.close();
                if (!metered) {
                    finishJob();
                    return;
                }
                new AlertDialog.Builder(ExtraCharges.this)
                        .setTitle("Total Fare is " + GroupNotificationDetail.round(fare + extra, 2))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finishJob();
                            }
                        }).show();
            }
        });
    }

    private void finishJob() {
        new CommonJobMethods().checkfoj(this);
        finish();
    }
}
