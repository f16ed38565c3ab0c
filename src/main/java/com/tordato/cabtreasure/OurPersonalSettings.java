/*
 * Shows one checkbox bound to the boolean "OurPersonalSettingsSound" in the default shared
 * preferences, and a back image that closes the screen. The checkbox starts from the stored value,
 * false when absent, and each click saves its new state at once.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

public class OurPersonalSettings extends Activity {

	CheckBox sound;

	ImageView back;

	Context context = this;
	/**
	 * Loaded in onCreate and null until then.
	 */
	SharedPreferences sp = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {  
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Touching outside the window does not close the screen.
      setFinishOnTouchOutside(false);
      setContentView(R.layout.oupersonalsettings);
      
      sound = (CheckBox) findViewById(R.id.Sound);
      back = (ImageView) findViewById(R.id.back);
      
      if (sp == null)
      {
    	  sp = PreferenceManager.getDefaultSharedPreferences(context);
      }
      
      sound.setChecked(sp.getBoolean("OurPersonalSettingsSound", false));
      
      sound.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              // Perform action on clicks, depending on whether it's now checked
              SharedPreferences.Editor editor = sp.edit();
              // The click has already toggled the box, so isChecked is the new state to store.
              if (((CheckBox) v).isChecked()) {
                  editor.putBoolean("OurPersonalSettingsSound", true);
                  sound.setChecked(true);
              } else {
                  editor.putBoolean("OurPersonalSettingsSound", false);
                  sound.setChecked(false);
              }
              // commit writes synchronously, so the value is saved before the click handler
              // returns.
              editor.commit();
          }
      });
      
	back.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			try {
				OurPersonalSettings.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
      
}
    @Override
	public void onBackPressed() {
		finish();
	}
}
