/*
 * Wraps the app's default SharedPreferences: the public static strings are key names, and the
 * methods write or read values under those keys or under keys the caller passes. The constructor
 * stores the Context and opens the preferences and one Editor, which each setter then reuses.
 * Every write is committed at once, so the value is on disk before the setter returns. Getters
 * differ in what they return for an absent key: an empty string, null, true, false or 0, depending
 * on the method.
 */
package com.tordato.cabtreasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesObj {
	public static String EnableCardPayment = "EnableCardPayment";
	public static String DisableJobAuth = "DisableJobAuth";
	public static String Disable_FOJ_Button = "Disable_FOJ_Button";
	public static String ArrivalWaitingChargesPerMin = "ArrivalWaitingChargesPerMin";
	public static String DisableNoPickUP = "DisableNoPickUP";
	public static String DisableMessages = "DisableMessages";
	public static String RemoveReminder = "RemoveFutureJobReminder";
	public static String MakePayment = "MakePayment";
	public static String CurrencySymbol = "CurrencySymbol";
	public static String KEY_FIRST_RUN = "KEY_FIRST_RUN";
	public static String DisableSetFutureJobAlaram = "DisableSetFutureJobAlaram";
	public static String EnableMeterExtraCharges = "enablemeterExtraCharges";
	public static String MeterExtrasSettings = "MeterExtrasSettings";
	public static String isDriverConnect = "isDriverConnect";

	public static String isManualFareEnable = "manualfareenable";
	public static String isFareSubmit = "faresubmit";
	public static String alertstatus = "alertstatus";
	public static String EnableManualFareOnFareMeter = "EnableManualFareOnFareMeter";
	public static String Hide_Stc = "Hide_Stc";
	public static String ShowPlotOnJobOffer = "ShowPlotOnJobOffer";
	public static String showDestAfterPob = "showDestAfterPob";
	public static String enableChangePayment = "enableChangePayment";
	public static String ShowPlotsOnFlagDown = "ShowPlotsOnFlagDown";
	public static String EnableBidOnPlots = "EnableBidOnPlots";
	public static String IsVersion75 = "IsVersion75";
	public static String EnableStopsPOB = "enbleStopsPOB";
	public static String disable_change_destination = "disable_change_destination";
	public static String disable_rejectjob = "disable_rejectjob";
	public static String ShowAlertOnJobLate = "ShowAlertOnJobLate";
	public static String EnableRingback = "EnableRIngback";
	public static String DrvConnectHost = "DrvConnectHost";
	public static String DrvConnectUsername = "DrvConnectUsername";
	public static String DrvConnectPass = "DrvConnectPass";
	public static String DrvConnectPort = "DrvConnectPort";
	public static String Hidefarelabel = "HideFare";
	public static String Hideaccountslabel = "HideIsAccountJob";
	public static String Hidecustlabel = "HideCustomerName";
	public static String Hidecustnolabel = "HideCustomerNumber";
	public static String Hidemodelabel="HidePaymentType";
	public static String HideFareOnAccountJobs = "HideFareOnAccountJobs";
	public static String Hidepassengerslabel = "HideNoOfPassengers";
	public static String Hideluglabel = "HideLug";
	public static String Hidetxtjourneyhead = "HideJourneyType";
	public static String Hidepickuptmelabel = "Hidepickup";
	public static String DisplaySpecialInstruction = "DisplaySpecialInstruction";
	public static String Hidespecial_head = "HideSpecialRequirnments";
	public static String HidePickupPoint = "HidePickupPoint";
	public static String HideDestination = "HideDestination";
	public static String HideVehicle = "HideVehicle";
	public static String HideViaPoint = "HideViaPoint";

	/**
	 * One Editor shared by all setters, created once alongside sp.
	 */
	private SharedPreferences.Editor editor;
	SharedPreferences sp = null;
	Context Mcontext = null;

	public SharedPreferencesObj(Context context) {
		Mcontext = context;
		InitializeEditor();

	}

	/**
	 * Does nothing once sp is set, and the constructor sets it, so the editor is created only once
	 * per object; the setters call this as a guard.
	 */
	private void InitializeEditor() {
		if (sp == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(Mcontext);
			editor = sp.edit();
		}
	}

	public void SetArrivalWaitingChargesPerMin(String c) {

		InitializeEditor();
		editor.putString(ArrivalWaitingChargesPerMin, c);
		editor.commit();
	}

	/**
	 * Returns an empty string when the key has never been written.
	 */
	public String GetArrivalWaitingChargesPerMin() {

		if (sp == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(Mcontext);
		}
		return sp.getString(ArrivalWaitingChargesPerMin, "");
	}

	public void setPaymentType(String key, String c) {

		InitializeEditor();
		editor.putString(key, c);
		editor.commit();
	}

	/**
	 * Reads sp without the null guard that some getters use and relies on the constructor having
	 * opened it; returns an empty string when the key is absent.
	 */
	public String getPaymentType(String key) {

		return sp.getString(key, "");
	}

	

	/**
	 * putBoolean takes a primitive, so passing a null Boolean throws a NullPointerException on
	 * unboxing.
	 */
	public void SetenableCardPayment(Boolean c) {

		InitializeEditor();
		editor.putBoolean(EnableCardPayment, c);
		editor.commit();
	}

	public boolean GetenableCardPayment() {

		if (sp == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(Mcontext);
		}
		// Card payment counts as enabled until false is stored under this key.
		return sp.getBoolean(EnableCardPayment, true);
	}

	public void SetMakePayment(String isenabled) {

		InitializeEditor();
		editor.putString(MakePayment, isenabled);
		editor.commit();
	}

	public String GetMakePayment() {

		if (sp == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(Mcontext);
		}
		return sp.getString(MakePayment, "");
	}

	public void SetCheck(String c) {

		InitializeEditor();
		editor.putString("Check", c);
		editor.commit();
	}

	public String GetCheck() {

		if (sp == null) {
			sp = PreferenceManager.getDefaultSharedPreferences(Mcontext);
		}
		return sp.getString("Check", "");
	}

	/**
	 * Writes to the same storage as SetSP, so a key written here can be read back by GetSPTRUE,
	 * GetSPFALSE or either GetNotificationSetting.
	 */
	public void SetNotificationSetting(String key, Boolean value) {

		InitializeEditor();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Absent keys read as true; the two-argument overload lets the caller choose the fallback.
	 */
	public Boolean GetNotificationSetting(String key) {

		return sp.getBoolean(key, true);
	}

	public Boolean GetNotificationSetting(String key, boolean value) {

		return sp.getBoolean(key, value);

	}

	/**
	 * GetSPTRUE and GetSPFALSE differ only in the value returned for an absent key: true here,
	 * false below.
	 */
	public Boolean GetSPTRUE(String key) {

		return sp.getBoolean(key, true);
	}

	public Boolean GetSPFALSE(String key) {

		return sp.getBoolean(key, false);
	}

	/**
	 * SharedPreferences throws ClassCastException when a key is read as a different type from the
	 * one it was written with, so a key stored here must not be read with getValue or
	 * getFloatValue.
	 */
	public void SetSP(String key, Boolean value) {

		InitializeEditor();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void setValue(String key, String value) {
		InitializeEditor();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Unlike the other string getters, this returns null rather than an empty string for an absent
	 * key, so callers must check for null before using the result.
	 */
	public String getValue(String key) {
		return sp.getString(key, null);
	}

	public void setFloatValue(String key, Float value) {
		InitializeEditor();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * Returns 0 for an absent key, boxed to Float.
	 */
	public Float getFloatValue(String key) {
		return sp.getFloat(key, 0);
	}
	/**
	 * After removal, each getter returns its own default for this key.
	 */
	public void removeValue(String key) {
		InitializeEditor();
		editor.remove(key);
		editor.commit();
	}

}
