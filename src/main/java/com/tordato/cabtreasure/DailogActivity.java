/*
 * Shows the strings passed in the "update" extra as a list, announces by speech that the follow-on
 * job was edited, and closes on OK. The TextToSpeech engine is created in onCreate, speaks once
 * its asynchronous onInit reports success, and is shut down in onDestroy.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Locale;

public class DailogActivity extends Activity {

	ListView lv;
	Button btn;
	TextToSpeech tts = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom);

		Bundle b = getIntent().getExtras();
		String arr[] = b.getStringArray("update");

		Log.i("log", "" + arr);

		lv = (ListView) findViewById(R.id.listView1);

		ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, arr);

		lv.setAdapter(adap);
		PlaySound();

		btn = (Button) findViewById(R.id.btn1OK);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	private void PlaySound() {
		String CompleteNote = "Your Follow on job has been Edited";
		speakUKLocalefare(CompleteNote);

	}

	private void speakUKLocalefare(final String message) {
		tts = new TextToSpeech(DailogActivity.this,
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS) {
							int result = tts.isLanguageAvailable(Locale.UK);
							// LANG_AVAILABLE is the lowest of the positive availability codes, so
							// UK English is used whenever the language is supported at any level;
							// otherwise the engine keeps its default language.
							if (result >= TextToSpeech.LANG_AVAILABLE)
								tts.setLanguage(Locale.UK);
							// Pitch and rate below 1.0 give a lower, slower voice than normal.
							tts.setPitch((float) 0.8);
							tts.setSpeechRate((float) 0.6);
							String toSpeak = message;
							tts.speak(toSpeak, TextToSpeech.QUEUE_ADD, null);
						}

					}
				});
	}

	@Override
	protected void onDestroy() {
		if (tts != null) {
			// Shutting down releases the speech engine this activity created.
			tts.shutdown();
		}
		super.onDestroy();
	}
}
