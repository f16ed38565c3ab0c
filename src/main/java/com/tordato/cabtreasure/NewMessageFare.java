/*
 * Shows a meter fare total in a full-width, non-cancelable dialog and can speak a fare summary
 * aloud. Speech is set up in steps: confirmTTSData launches the voice-data check, onActivityResult
 * builds the TextToSpeech engine when the check passes, and its onInit callback speaks VoiceString
 * when CommonObjects.EnableMeterVoice is "1". The activity closes itself after 300000 ms (five
 * minutes) or when the dialog's apply_code view is tapped. onDestroy cancels the pending close,
 * dismisses the dialog, shuts down the engine and clears the static instance handle.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class NewMessageFare extends Activity {
    TextView newmsg;
    Button HideMessage;

    private TextToSpeech tts;
    private boolean isTTSInitialized = false;
    String VoiceString;
    ImageButton btn_setsound;
    /**
     * Static handle to the latest instance so other code can reach it; it is cleared when that
     * instance is destroyed.
     */
    public static NewMessageFare TotalFares_activity;
    Dialog dialog;
    Handler handler;
    /**
     * Fare parts read from the intent; only discoutVal is shown by the dialog.
     */
    float discoutVal,waitVal,bookFeeVal,parkVal,extrasVal,faresVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TotalFares_activity = this;
        // Initialize TTS engine
        confirmTTSData();
        // The msg extra is read without a check, so the caller must supply it.
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        String msg = bundle.getString("msg");
        try
        {
            // Must be read before showMeterFareDialog, which uses discoutVal; missing keys give
            // 0f, and any exception leaves the remaining fields at 0.
            discoutVal = getIntent().getExtras().getFloat("discount");
            waitVal = getIntent().getExtras().getFloat("waiting");
            bookFeeVal = getIntent().getExtras().getFloat("bookingfee");
            parkVal = getIntent().getExtras().getFloat("parking");
            extrasVal = getIntent().getExtras().getFloat("extras");
            faresVal = getIntent().getExtras().getFloat("fares");
        }catch (Exception e){}

        // Kept for the TTS onInit callback, which runs later.
        VoiceString = bundle.getString("voiceString");

        showMeterFareDialog(msg);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean retrievedBoolean = sharedPref.getBoolean("OurPersonalSettingsSound",false);
        if(!retrievedBoolean) {
            AudioManager manager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
            int desiredVolume = (int) (0.90f * manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, desiredVolume, 0);
        }
        handler = new Handler();
        try {
            // Closes the activity after 300000 ms, five minutes.
            handler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 300000);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every pending callback, so the timed finish cannot fire after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Cleared only if it still points here, so a newer instance's handle is kept.
        if (TotalFares_activity == this) {
            TotalFares_activity = null;
        }
        super.onDestroy();
    }



    public void btn_OK_Click(View v)
    {
        finish();
    }

    /**
     * Does nothing until the engine reports success; it switches to UK English when that language
     * is available (any result at or above LANG_AVAILABLE), otherwise keeps the current one, and
     * slows pitch and rate before queueing the text. Exceptions are swallowed.
     */
    private void speakUKLocalefare(String str) {
        try {
            if (isTTSInitialized)
            {
                int result = tts.isLanguageAvailable(Locale.UK);
                if (result >= TextToSpeech.LANG_AVAILABLE)
                {
                    tts.setLanguage(Locale.UK);
                }

                tts.setPitch(0.8f); // Set the pitch level (1.0 is normal)
                tts.setSpeechRate(0.6f); // Set the speech rate (1.0 is normal)
                // QUEUE_ADD appends to any speech already queued instead of cutting it off.
                tts.speak(str.toString(), TextToSpeech.QUEUE_ADD, null);

            }
        }
        catch (Exception ex)
        {
        }
    }

    private void initializeTTS() {

        // Initialize TTS engine
        try
        {
            // Initialization is asynchronous; onInit is called later with the status, and speech
            // is attempted only from there.
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        isTTSInitialized = true;
                        // Speaking needs SDK 8 or later and the meter-voice setting at "1".
                        if (Build.VERSION.SDK_INT >= 8) {
                            if(CommonObjects.EnableMeterVoice.equals("1"))
                            {
                                speakUKLocalefare(VoiceString);
                            }
                        }

                    } else {
                        isTTSInitialized = false;
                    }
                }
            });
        }
        catch (Exception ex)
        {
        }

    }

    private void confirmTTSData()
    {
        // Must match the request code checked in onActivityResult.
        int MY_DATA_CHECK_CODE = 12;
        try
        {
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(android.speech.tts.TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // If no activity handles the check, the exception is logged and no engine is ever
            // built, so nothing is spoken.
            startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        int MY_DATA_CHECK_CODE = 12;
        // A RESULT_OK reply does nothing; the engine is built only when the result code equals
        // CHECK_VOICE_DATA_PASS.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == RESULT_OK) {
            } else {
                // Voice data is present, construct TTS engine here
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    try
                    {
                        initializeTTS();
                    }
                    catch (Exception ex)
                    {
                    }

                }
            }
        }
    }

    /**
     * Builds and shows the fare dialog; TotalChargeText is shown after the currency symbol as
     * given.
     */
    public void showMeterFareDialog(String TotalChargeText)
    {
        try
        {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A transparent window background lets the layout's own background shape show through.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Back and outside taps do not dismiss it, so the apply_code view or the timeout must
            // close the screen.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.totalcharges_lyt);

            TextView tvfares = (TextView) dialog.findViewById(R.id.promoCode);

            // The discount row appears only for a positive value, formatted to two decimals with
            // the default locale, so 2.5 shows as "2.50 (Applied)".
            if(discoutVal > 0)
            {
                TextView tvfared = (TextView) dialog.findViewById(R.id.discount);
                tvfared.setText(String.format("%.2f",discoutVal) + " (Applied)");
                dialog.findViewById(R.id.discoutLyt).setVisibility(View.VISIBLE);
            }

            SharedPreferences prefs =  androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
            // Falls back to the pound sign when no symbol is stored, so "12.40" is shown as
            // "£12.40".
            String currencySymbol = prefs.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3");
            tvfares.setText(currencySymbol + TotalChargeText);
            TextView tvpromo_apply = (TextView) dialog.findViewById(R.id.apply_code);
            TextView tvpromo_cancel = (TextView) dialog.findViewById(R.id.pr_cancel);
            ImageView img_plus = (ImageView) dialog.findViewById(R.id.incbtn);
            ImageView img_minus = (ImageView) dialog.findViewById(R.id.decbtn);

            // The cancel view stays hidden and its listener does nothing.
            tvpromo_cancel.setVisibility(View.GONE);
            tvpromo_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing also reaches onDestroy, which dismisses the dialog if it is still
                    // showing.
                    finish();
                    dialog.dismiss();
                }
            });
            tvpromo_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

        }
    }
}
