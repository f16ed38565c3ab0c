/*
 * Wraps a Context and the app's default SharedPreferences, fetched in the constructor; the folder
 * and directory fields start unset.
 */
package com.tordato.cabtreasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public class TinyDB {
	Context mContext;
	File mFolder = null;
	String DEFAULT_APP_IMAGEDATA_DIRECTORY;
	public static String lastImagePath = "";
	SharedPreferences preferences;


	public TinyDB(Context context) {
		mContext = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

}
