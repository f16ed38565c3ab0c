/*
 * Shows a message rendered from HTML, plays an alert sound that loops when the looping extra is
 * "1", and raises the music volume unless a sound setting is on. CommonObjects.HideMessage picks
 * the mode: "0" closes the screen after 10 seconds with no buttons wired, while "1" either
 * auto-closes the same way when BtnClearnGone is "gone" or shows an OK button that can open
 * NotificationDetail before closing. Both buttons get their listeners only in the "1" mode.
 * onDestroy stops and releases the player, which is also what ends a looping sound.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class NewMessage extends Activity {
    TextView newmsg;
    MediaPlayer mplay;
    ImageButton btn_setsound;
    Button HideMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newmessage);

        newmsg = (TextView) findViewById(R.id.newmessage);

        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        // The msg extra is read without a check, so the caller must supply it.
        String msg = bundle.getString("msg");
        String btnClearState = bundle.getString("BtnClearnGone");
        // Html.fromHtml turns markup in the message into styled text.
        newmsg.setText(Html.fromHtml(msg));
        // Defaults to "0", so the sound plays once unless looping is passed as "1".
        String looping = "0";
        if(getIntent().hasExtra("looping"))
        {
            Bundle bundle2 = getIntent().getExtras();
            looping = bundle2.getString("looping");
        }
        mplay = MediaPlayer.create(this,R.raw.alert);
        if (looping .equals("1"))
        {
            // A looping sound keeps playing until onDestroy stops it.
            mplay.setLooping(true);
        }
        mplay.start();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean retrievedBoolean = sharedPref.getBoolean("OurPersonalSettingsSound",false);
        if(!retrievedBoolean) {
            AudioManager manager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
            // Same volume rule as elsewhere: 90% of the stream maximum, truncated, with no volume
            // UI.
            int desiredVolume = (int) (0.90f * manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, desiredVolume, 0);
        }

        btn_setsound = (ImageButton) findViewById(R.id.btn_setsound);
        HideMessage = (Button) findViewById(R.id.btnOK);
        // Hidden first; only the "1" mode without the "gone" flag shows it.
        this.HideMessage.setVisibility(View.GONE);
        // Any HideMessage value other than "0" or "1" leaves the button hidden, sets no timer and
        // wires no listeners.
        if(CommonObjects.HideMessage.equals("0"))
        {
            this.HideMessage.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 10000);
        }else if(CommonObjects.HideMessage.equals("1"))
        {

            try
            {
                // With "gone", the screen auto-closes after 10 seconds, but the listeners below
                // are still attached.
                if (btnClearState != null && btnClearState.equals("gone"))
                {
                    this.HideMessage.setVisibility(View.GONE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 10000);
                }else
                {
                    this.HideMessage.setVisibility(View.VISIBLE);
                }

                HideMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When an Updatearr extra exists it is forwarded as argArray to the detail
                        // screen.
                        if (getIntent().hasExtra("Updatearr")) {
                            Intent notification = new Intent(NewMessage.this, NotificationDetail.class);
                            // Lets the detail activity start from this one as a new task.
                            notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            notification.putExtra("argArray", getIntent().getStringArrayExtra("Updatearr"));
                            NewMessage.this.startActivity(notification);
                        }
                        finish();
                    }
                });

                btn_setsound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {

                        AudioManager manager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
                        int desiredVolume = (int)(0.90 * manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                        // Same 90% level, but FLAG_SHOW_UI shows the system volume panel so the
                        // user sees the change.
                        manager.setStreamVolume(AudioManager.STREAM_MUSIC, desiredVolume, AudioManager.FLAG_SHOW_UI);
                    }
                });
            }  catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Takes a View so it can serve as a layout onClick handler.
     */
    public void btn_OK_Click(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mplay!=null)
        {
            // Stopping before release also ends a looping alert.
            mplay.stop();
            mplay.release();
        }
    }
}
