/*
 * Lets the user set screen brightness with a seek bar over the system scale of 0 to 255, shown as
 * a percentage. The bar starts at the current system value. Moving it only updates brightness and
 * the label; releasing it writes the value to the system setting and to this window.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

public class Brightness extends Activity {

    private SeekBar brightbar;
    private int brightness;
    private ContentResolver cResolver;
    private Window window;
    TextView txtPerc;
    Activity dialog;
    String check = "changee";

    protected void onCreate(Bundle savedInstanceState) {
        if (check.equals("change")) {

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brightness);

        brightbar = (SeekBar) findViewById(R.id.brightbar);
        txtPerc = (TextView) findViewById(R.id.txtPercentage);
        cResolver = getContentResolver();
        window = getWindow();
        brightbar.setMax(255);
        brightbar.setKeyProgressIncrement(1);
        try {
            int rawBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // The raw value is shown as a whole percent; for example, 128 gives 50%. The same
            // value is read again below to position the bar.
            int progress = (int) (((float) rawBrightness / 255f) * 100);
            txtPerc.setText(progress + "%");
        } catch (Settings.SettingNotFoundException e1) {
            e1.printStackTrace();
        }
        try {

            // If the setting cannot be read, brightness stays 0 and the bar starts at the far
            // left.
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
        // The listener is attached after this call, so setting the starting position neither runs
        // the clamp nor rewrites the label.
        brightbar.setProgress(brightness);
        brightbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
                WindowManager.LayoutParams layoutpars = window.getAttributes();
                // The window expects a fraction from 0 to 1, so 20 becomes about 0.078 and 255
                // becomes 1.
                layoutpars.screenBrightness = brightness / (float) 255;
                window.setAttributes(layoutpars);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // keep a minimum brightness of 20
                if (progress <= 20) {
                    brightness = 20;
                } else {
                    brightness = progress;
                }
                // The label follows the clamped value, so any position up to 20 shows 7%.
                float percent = (brightness / (float) 255) * 100;
                txtPerc.setText(((int) percent) + "%");
            }
        });
    }
}
