/*
 * Shows a new-job alert: it plays a sound once, shows either the passed message or a default line,
 * and raises the music volume unless a sound setting is on. Back is ignored and outside touches do
 * not close it, so only its two buttons, which both just finish, dismiss it. The media player
 * created in onCreate is released in onDestroy.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

public class NewJobNotification extends Activity  {
    TextView newmsg;
    MediaPlayer mplay;

    Button Accept, AcceptLAter;

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, or the window feature cannot be requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Tapping outside the window does not finish the activity.
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.newjobnotification);

        // Play Sound----
        mplay = MediaPlayer.create(this, R.raw.joboffer);
        mplay.start();

        newmsg = (TextView) findViewById(R.id.tvmessagedialogtext);

        getIntent().getExtras().getString("msg");
        // The passed text is shown only when both the isPlan and msg extras are present.
        if (getIntent().hasExtra("isPlan") && getIntent().hasExtra("msg")) {
            newmsg.setText(getIntent().getStringExtra("msg"));
        }else{
            newmsg.setText("You have received a new Job");
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // When the flag is false or unset, music volume is set to 90% of its maximum; a maximum of
        // 15 gives (int) 13.5 = 13, and flag 0 shows no volume UI.
        boolean retrievedBoolean = sharedPref.getBoolean("OurPersonalSettingsSound",false);
        if(!retrievedBoolean) {
            AudioManager manager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
            int desiredVolume = (int) (0.90f * manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, desiredVolume, 0);
        }

        Accept = (Button) findViewById(R.id.bmessageDialogYes);
        AcceptLAter = (Button) findViewById(R.id.bmessageDialogNo);

        try {
            AcceptLAter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons only close the screen.
                    finish();
                }
            });
            Accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }  catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Back is ignored, so a button must be used.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onDestroy() {
        // Released once and nulled so the player is not used after release.
        if (mplay != null) {
            mplay.release();
            mplay = null;
        }
        super.onDestroy();
    }

}
