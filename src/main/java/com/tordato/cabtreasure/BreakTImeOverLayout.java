/*
 * Shows a dialog-styled notice when a break ends and plays the breakalert sound once. The notice
 * gives the start time passed in the msg extra and the duration saved under isBreakTimeDuration.
 * It closes only through the OK button, which stops and releases the player before finishing;
 * touches outside and the back key do nothing.
 */
package com.tordato.cabtreasure;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BreakTImeOverLayout extends BackBaseActivity {
    LinearLayout Lyout;
    MediaPlayer mplay;
    Button HideMessage;
    String[] BreakLOG;
    TextView start, end;
    SharedPreferences sp;
    boolean mDualPane;

    MediaPlayer mPlay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AlertDialogTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertmenu);
        // The second layout replaces the first, so every view found below comes from
        // breaktimeover.
        setContentView(R.layout.breaktimeover);
        setFinishOnTouchOutside(false);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        start = (TextView) findViewById(R.id.Start);
        end = (TextView) findViewById(R.id.End);
        Lyout = (LinearLayout) findViewById(R.id.b_alertbreak);
        View detailsFrame = findViewById(R.id.startlayout);
        // Sizes are taken from the inherited height and width. A visible startlayout selects a box
        // 13% high and 60% wide. Otherwise, screens 471 to 849 high get 90% by 90%, and all others
        // 50% by 90%. Example: height 800 and width 480 give 720 by 432.
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
        if (mDualPane) {
            ViewGroup.LayoutParams parms = Lyout.getLayoutParams();
            parms.height = (height * 13) / 100;
            parms.width = (width * 60) / 100;
            Lyout.setLayoutParams(parms);
        } else {
            ViewGroup.LayoutParams parms = Lyout.getLayoutParams();
            if (height > 470 && height < 850) {
                parms.height = (height * 90) / 100;
                parms.width = (width * 90) / 100;
            } else {
                parms.height = (height * 50) / 100;
                parms.width = (width * 90) / 100;
            }
            Lyout.setLayoutParams(parms);
        }
        Intent in = getIntent();
        String message = in.getExtras().getString("msg");
        int duration = 0;
        try {
            // Spaces are stripped before parsing. A missing or non-numeric value leaves duration
            // at 0.
            duration = Integer.parseInt(sp.getString("isBreakTimeDuration", "").replace(" ", ""));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        start.setText("Break Time Started At:   " + message);
        end.setText("Break Time Duration:     " + duration);

        HideMessage = (Button) findViewById(R.id.btnOK);
        HideMessage.setVisibility(View.VISIBLE);
        HideMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPlay is set to null after release, so a second tap does not touch the released
                // player.
                if (mPlay != null) {
                    mPlay.stop();
                    mPlay.release();
                    mPlay = null;
                }
                finish();
            }
        });
        mPlay = MediaPlayer.create(this, R.raw.breakalert);
        mPlay.setLooping(false);
        mPlay.start();
    }

    /**
     * Left empty so the back key cannot dismiss the notice.
     */
    public void onBackPressed() {
    }
}
