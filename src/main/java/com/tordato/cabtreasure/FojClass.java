/*
 * Activity that only runs the base onCreate with no layout, and ignores the back button because
 * onBackPressed is empty.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.os.Bundle;

public class FojClass extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onBackPressed() {
	}
	public void checkfoj(){
	}
}
