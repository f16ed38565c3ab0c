/*
 * Shows the error log text held by DatabaseHandler and lets the user clear it; onCreate reads the
 * log once into errortext, and btnClear_Click empties it in the database.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ErrorDetails extends Activity {
    TextView errortext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.errordetail);

        errortext = (TextView) findViewById(R.id.errortext);
        DatabaseHandler db = new DatabaseHandler(this);
        String error = db.geterrors();
        errortext.setText(error);
    }

    /**
     * Closes the handler in finally whether or not clearing succeeds; the text already on screen
     * is not refreshed.
     */
    public void btnClear_Click(View v) {
        DatabaseHandler db = null;
        try {
            db = new DatabaseHandler(this);
            db.clearerrors();
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
