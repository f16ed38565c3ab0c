/*
 * Shows a dialog-styled alert listing the changes made to a booked job, with its pickup and
 * destination, and plays a sound when it opens. onCreate reads a string array and a
 * pickup/destination string from the intent extras. It splits that string at "<<", so "Home
 * St<<Airport" shows "PickUp : Home St" and "Destinaton : Airport", and it fills the ListView from
 * the array. The MediaPlayer is shared by onCreate, the Yes handler and onDestroy; each one nulls
 * it after release, so a later path skips a second release. A text-to-speech path checks the
 * engine's voice data through onActivityResult, creates the engine, then queues a spoken message.
 */
package com.tordato.cabtreasure.FutureJobs;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordato.cabtreasure.R;
import com.tordato.cabtreasure.SharedPreferencesObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UpdateJobAlert extends Activity {
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the window is built with
        // the dialog style.
        setTheme(R.style.AlertDialogTheme);
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it; with the empty onBackPressed, the screen
        // closes only through finish.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.updatejobalert);

        FutureJobList = (ListView) findViewById(R.id.joblist);
        tvpickupdestination = (TextView) findViewById(R.id.pickupdestination);
        bmessageDialogYes = (Button) findViewById(R.id.bmessageDialogYes);
        // A missing extra, a null value or a pickup text without "<<" throws here; the catch then
        // releases the player and closes the dialog.
        try {
            // get listview data
            arr = getIntent().getExtras().getStringArray("Updated");
            // get pickup and destination data
            pickupdestination = getIntent().getExtras().getString("pickupdestination");
            //play sound
            mPlay2 = MediaPlayer.create(this, R.raw.opto);
            // The player is released by the Yes button, the catch or onDestroy, so every exit path
            // has to release it.
            mPlay2.start();
            // set pickup destination on textview
            tvpickupdestination.setText("PickUp : " + pickupdestination.split("<<")[0] + "\nDestinaton : " + pickupdestination.split("<<")[1]);
            //set jobs changes in listview
            stringList = new ArrayList<String>(Arrays.asList(arr));
            // Each string from the "Updated" array becomes one row of the updatejobrow layout, in
            // array order; an empty array gives an empty list.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.updatejobrow, stringList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Only delegates, so rows render exactly as the default adapter would.
                    return super.getView(position, convertView, parent);
                }
            };
            FutureJobList.setAdapter(adapter);
            bmessageDialogYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Release and null together, because onDestroy runs after finish and checks
                    // the same field.
                    if (mPlay2 != null) {
                        mPlay2.release();
                        mPlay2 = null;
                    }
                    finish();
                }
            });

        } catch (Exception e) {
            // Same release-then-null step as the Yes button, so that onDestroy, which still runs
            // after finish, skips the player.
            if (mPlay2 != null) {
                mPlay2.release();
                mPlay2 = null;
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Last release point, for a destroy that happens without Yes being pressed or the catch
        // running.
        if (mPlay2 != null) {
            mPlay2.release();
            mPlay2 = null;
        }
        super.onDestroy();
    }

    /**
     * Changed only from the TextToSpeech init callback; true once onInit reports SUCCESS.
     */
    private boolean isTTSInitialized = false;
    private boolean isfarecheck = true;
    private TextToSpeech tts;
    /**
     * Creates the engine if the flag is false, then speaks only if the flag is true, using UK
     * English when the engine rates it 0 or higher, a pitch of 0.8 and a rate of 0.6; QUEUE_ADD
     * plays the message after any speech already queued.
     */
    private void speakUKLocalefare(String message) {
        if (!isTTSInitialized) {
            initializeTTS();
        }
        if (isTTSInitialized) {
            if (tts.isLanguageAvailable(Locale.UK) >= 0) {
                tts.setLanguage(Locale.UK);
            }
            tts.setPitch(0.8f);
            tts.setSpeechRate(0.6f);
            tts.speak(message, TextToSpeech.QUEUE_ADD, null);
        }
    }
    /**
     * Asks the platform TTS engine to check its voice data; the answer arrives in onActivityResult
     * under TTS_DATA_CHECK.
     */
    private void confirmTTSData() {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(intent, TTS_DATA_CHECK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the answer to the voice-data check is handled: a pass creates the engine and speaks
        // the edit message, other results open the platform's TTS data install screen.
        if (requestCode == TTS_DATA_CHECK) {
            if (resultCode != 100) {
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    initializeTTS();
                    speakUKLocalefare("Your job has been Edited");
                } else {
                    // data missing, prompt user to install

                    startActivity(new Intent(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));

                }
            }
        }
    }

    /**
     * The engine binds asynchronously, so isTTSInitialized changes when onInit fires, not when
     * this method returns.
     */
    private void initializeTTS() {
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    isTTSInitialized = true;
                } else {
                    isTTSInitialized = false;
                }
            }
        });
    }

    SharedPreferencesObj spobj = null;
    /**
     * Request code sent with startActivityForResult and matched in onActivityResult.
     */
    int TTS_DATA_CHECK = 1;
    String [] arr;
    ListView FutureJobList;
    ImageView Futureback;
    int plotindex;
    int itemindex = 0;
    int clearCount = 0;
    Button  bmessageDialogYes;
    TextView tvpickupdestination;
    MediaPlayer mplay;
    MediaPlayer mPlay2 = null;
    int accwaitingtotalmin = 0;
    int peakoffpeakTime = 0;
    String pickupdestination;
    int timingauth;
    List<String> stringList;
    /**
     * Left empty so the back key does not close the alert.
     */
    @Override
    public void onBackPressed() {

    }
}
