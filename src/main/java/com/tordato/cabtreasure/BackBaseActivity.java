/*
 * Base activity that, on creation, loads stored settings when no driver password is cached. It
 * also records the default display's size in pixels into the public width and height fields for
 * subclasses to read. It swallows the back button and offers three custom toasts shown at the top
 * of the screen: an error message, a plain message with an info icon, and an update prompt whose
 * OK button opens Updateversion. Each toast inflates its own layout with the custom_toast_layout
 * view of the current hierarchy as root.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

public class BackBaseActivity extends Activity {
    /**
     * Both stay 0 until screensize() runs in onCreate, and are overwritten on each later call.
     */
    public int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings load before the screen is measured; neither step depends on a content view
        // having been set.
        LoadSettings();
        screensize();
    }

    /**
     * Left empty without calling super, so pressing back does not finish this activity or any
     * subclass that does not override it again.
     */
    @Override
    public void onBackPressed() {

    }

    public void LoadSettings() {
        try {
            String driverpass = CommonObjects.getDriverpass();
            // The database is read only when CommonObjects holds no driver password, whether null
            // or empty; a stored password skips the read entirely.
            if (driverpass == null || driverpass.equals("")) {
                DatabaseHandler db = new DatabaseHandler(this);
                db.getinfo();
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed so onCreate carries on to screensize().
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR2)
    public void screensize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills the Point with the default display's dimensions in pixels, which then
        // become width and height.
        display.getSize(size);
        width = size.x;
        height = size.y;
    }

    public void ErrorToast(String msg) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            // findViewById searches this activity's current view hierarchy, so the inflation root
            // depends on what content view is set.
            View layout = inflater.inflate(R.layout.toast_,
                    (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text = (TextView) layout.findViewById(R.id.textToShow);
            text.setText(msg);
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void UpdateToast(String heading, String text) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.btntoast,
                    (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text1 = (TextView) layout.findViewById(R.id.textHeading);
            final TextView message = (TextView) layout.findViewById(R.id.textToShow);
            Button buttonok = (Button) layout.findViewById(R.id.btnok);
            Button cancle = (Button) layout.findViewById(R.id.btncancle);
            // The body text is always this fixed question; only the heading comes from the caller.
            message.setText("would you like to install the updates?");
            text1.setText(heading);
            final Toast toastwithbtn = new Toast(getApplicationContext());
            toastwithbtn.setGravity(Gravity.TOP, 0, 0);
            toastwithbtn.setDuration(Toast.LENGTH_SHORT);
            toastwithbtn.setView(layout);
            // Shown through ToastExpander with 60000 rather than a plain show(), so both buttons
            // end it with Toast.cancel and ToastExpander.cancle together.
            ToastExpander.showFor(toastwithbtn, 60000);
            buttonok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK dismisses the prompt, then opens Updateversion with the base context.
                    toastwithbtn.cancel();
                    ToastExpander.cancle(toastwithbtn);
                    Intent i = new Intent(getBaseContext(), Updateversion.class);
                    startActivity(i);
                }
            });
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only dismisses the prompt; nothing else changes.
                    toastwithbtn.cancel();
                    ToastExpander.cancle(toastwithbtn);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void SimpleToast(String msg) {
        // Unlike the other two toasts there is no try/catch here, so an inflation or lookup
        // failure reaches the caller.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.custom_toast_layout));
        // The background is forced to black, whatever the layout itself sets.
        layout.setBackgroundColor(Color.parseColor("#000000"));
        TextView text2 = (TextView) layout.findViewById(R.id.textToShow);
        text2.setText(msg);
        // Puts the platform info icon to the left of the message text.
        text2.setCompoundDrawablesWithIntrinsicBounds(
                android.R.drawable.ic_dialog_info, 0, 0, 0);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

}
