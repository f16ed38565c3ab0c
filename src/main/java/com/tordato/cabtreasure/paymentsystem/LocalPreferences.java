package com.tordato.cabtreasure.paymentsystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the PayPal Here mid-tier credentials (access token, refresh url, environment) that the
 * payment screens receive from the OAuth page, so that the next payment can reuse them.
 */
public class LocalPreferences {

	private static final String LIVE = "LiveMidTier", SANDBOX = "SandboxMidTier";

	public static String getLiveMidtierAccessToken(Context context) {
		return prefs(context).getString(LIVE + "AccessToken", null);
	}

	public static String getLiveMidtierRefreshUrl(Context context) {
		return prefs(context).getString(LIVE + "RefreshUrl", null);
	}

	public static void storeLiveMidTierCredentials(Context context, String accessToken, String refreshUrl, String env) {
		store(context, LIVE, accessToken, refreshUrl, env);
	}

	public static void storeSandboxMidTierCredentials(Context context, String accessToken, String refreshUrl, String env) {
		store(context, SANDBOX, accessToken, refreshUrl, env);
	}

	private static void store(Context context, String key, String accessToken, String refreshUrl, String env) {
		prefs(context).edit()
				.putString(key + "AccessToken", accessToken)
				.putString(key + "RefreshUrl", refreshUrl)
				.putString(key + "Env", env)
				.commit();
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
