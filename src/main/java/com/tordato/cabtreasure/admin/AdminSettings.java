/*
 * Stores app settings in one private SharedPreferences file and reads them back through typed
 * getters, each with its own default for a key that was never written. getInstance creates a
 * single instance on first use, so every caller shares one preferences object. Writes go through
 * setValue, which chooses the put method from the value's runtime type and commits at once.
 * Callers can watch for changes by registering listeners, and the public key constants let other
 * classes write or watch a given setting.
 */
package com.tordato.cabtreasure.admin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is responsible for saving app settings.
 */
public class AdminSettings {

    /**
     * Name of the preferences file itself, not a setting key; only the constructor uses it.
     */
    private static final String KEY_ADMIN_SETTINGS = "keyAdminSettings";
    /**
     * Each key below is written with setValue and read by its getter, so the stored type must
     * match the getter's type; SharedPreferences throws ClassCastException when, for example, a
     * String is stored under a key later read with getBoolean.
     */
    public static final String KEY_SETTING_SERVER_IP = "keyServerIp";
    public static final String KEY_SETTING_DRIVER_NO = "keyDriverNo";
    public static final String KEY_SETTING_DRIVER_ID = "keyDriverId";
    /**
     * Read as a String by getFareType; isFareMeter reads the next key, KEY_SETTING_FARE_MILES, as
     * a boolean.
     */
    public static final String KEY_SETTING_FARE_TYPE = "keyFareType";
    public static final String KEY_SETTING_FARE_MILES = "keyFareMiles";
    public static final String KEY_SETTING_IS_NAVIGATION = "keyNavigation";
    public static final String KEY_SETTING_IS_PRICE_BID = "keyIsPriceBid";
    public static final String KEY_SETTING_GPS_INTERVAL = "keyGpsInterval";
    public static final String KEY_SETTING_FLAG_DOWN = "keyFlagDown";
    /**
     * Read by isShowCompletedJobs, which returns true while the key is absent.
     */
    public static final String KEY_SETTING_JOB_DISABLE = "keyJobDisable";
    public static final String KEY_SETTING_IS_BID = "keyIsBid";
    public static final String KEY_SETTING_BID_TYPE = "keyBidType";
    /**
     * Read by both isAutoRotateScreen and isAutoRotate, which return the same value.
     */
    public static final String KEY_SETTING_AUTO_ROTATE = "keyAutoRotate";
    public static final String KEY_SETTING_IS_PLOT = "keyIsPlot";
    public static final String KEY_SETTING_HAS_COMPANY_CARS = "keyHasCompanyCars";
    public static final String KEY_SETTING_MESSAGE_STAY_ONSCREEN = "keyMessageOnScreen";
    public static final String KEY_SETTING_DISABLE_DRIVER_RANK = "keyDisableDriverRank";
    public static final String KEY_SETTING_SHIFT_LOGOUT = "keyShiftLogout";
    public static final String KEY_SETTING_LOGOUT_AUTHORIZATION = "keyLogoutAuthorization";
    public static final String KEY_SETTING_J15_J30_JOBS = "keyJ15J30Jobs";
    public static final String KEY_SETTING_JOB_TIMEOUT = "keyJobTimeout";
    public static final String KEY_SETTING_ENABLE_RECOVER_JOB = "keyRecoverJob";
    public static final String KEY_SETTING_DRIVER_NAME = "keyDriverName";
    public static final String KEY_SETTING_DRIVER_VEHICLE = "keyDriverVehicle";
    public static final String KEY_SETTING_BREAK_TIME = "keyBreakTime";
    public static final String KEY_SETTING_DISABLE_BREAK_BUTTON = "keyDisableBreakButton";
    public static final String KEY_SETTING_DISABLE_BASE_BUTTON = "keyDisableBaseButton";
    public static final String KEY_SETTING_DISABLE_PANIC_BUTTON = "keyDisablePanicButton";
    public static final String KEY_SETTING_SHOW_JOB_AS_ALERT_ONLY = "keyShowJobAsAlert";
    public static final String KEY_SETTING_SHOW_MESSAGE_ON_JOB_LATE = "keyShowMessageOnJobLate";
    public static final String KEY_SETTING_HIDE_FARES_ON_ACCOUNT_JOB = "keyHideFaresOnAccJob";
    public static final String KEY_SETTING_SHOW_EXTRA_CHARGES_ON_ALL_JOBS = "keyShowExtraChargesOnAllJobs";
    public static final String KEY_SETTING_SHOW_JOB_PLOT = "keyShowJobPlot";
    public static final String KEY_SETTING_SHOW_CUSTOMER_NO = "keyShowCustomerNo";
    public static final String KEY_SETTING_CHANGE_JOB_PLOTS_DISABLE = "keyChangePlotsDisable";  //disable change job pickup and dest pickup plots
    public static final String KEY_SETTING_CALL_CUSTOMER = "keyCallCustomer";  //call customer
    public static final String KEY_SETTING_HIDE_ADDRESS = "keyHideAddress";  // hide pickup address
    public static final String KEY_SETTING_IGNORE_ARRIVE_ACTION = "keyIgnoreArriveAction";  // ignore arrive button operation
    public static final String KEY_SETTING_LOGOUT_ON_REJECT_JOB = "keyLogoutOnrejectJob";
    /**
     * Must be written with an Integer, because getAdminPassword reads it with getInt.
     */
    public static final String KEY_SETTING_ADMIN_PASS = "keyAdminPassword";
    /**
     * Read with getInt by getManualFaresType, so it must also be written as an Integer.
     */
    public static final String KEY_SETTING_MANUAL_FARES = "keyManualFaresType";
    public static final String KEY_SETTING_DISABLE_REJECT_JOB = "keyDisableRejectJob";
    public static final String KEY_SETTING_DISABLE_CHANGE_DESTINATION = "keyDisableChangeDestination";
    public static final String KEY_SETTING_DISPLAY_SPECIAL_INSTRUCTION = "keyDisplaySpecialInstruction";
    public static final String KEY_SETTING_DISABLE_JOB_ALARM = "keyDisableJobAlarm";
    public static final String KEY_SETTING_DISABLE_NO_PICKUP = "keyDisableNoPickUp";
    public static final String KEY_SETTING_HIDE_STC = "keyHideSTC";
    /**
     * Marked deprecated together with isDisableMessages, its only reader here.
     */
    @Deprecated
    public static final String KEY_SETTING_DISABLE_MESSAGES = "keyDisableMessages";
    public static final String KEY_SETTING_NAVIGATION_TYPE = "keyNavigationType";
    public static final String KEY_SETTING_OPTIONAL_FAREMETER = "keyOptionalFareMeter";
    public static final String KEY_SETTING_WAITING_CHARGES_ACC = "keyWaitingChargesAcc";
    public static final String KEY_SETTING_WAITING_CHARGES_DRIVER = "keyWaitChargesDriver";
    public static final String KEY_SETTING_SHOW_FARES_ON_EXTRA_CHARGES = "keyShowFareOnExtraCharges";
    public static final String KEY_SETTING_DISABLE_METER_ON_ACCOUNT_JOB = "keyDisableMeterOnAccJob";
    public static final String KEY_SETTING_ENABLE_METER_VOICE = "keyEnableMeterVoice";
    public static final String KEY_SETTING_ENABLE_METER_WAITING_CHARGES = "keyEnableMeterWaiting";
    public static final String KEY_SETTING_ENABLE_PAYMENT = "keyEnableCardPayment";

    /**
     * Opened once in the constructor and reused for every read, write and listener call.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Built from the context given to the first getInstance call; contexts given in later calls
     * are not used.
     */
    private static AdminSettings mInstance;

    /**
     * Synchronized so two threads calling at the same moment cannot both see null and build two
     * instances.
     */
    public synchronized static AdminSettings getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdminSettings(context);
        }
        return mInstance;
    }

    /**
     * Private so instances come only from getInstance; MODE_PRIVATE keeps the file readable by
     * this app alone.
     */
    private AdminSettings(Context context) {
        mSharedPreferences = context.getSharedPreferences(KEY_ADMIN_SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * Checks Boolean, String, Integer, Float and Long in that order; null or any other type, such
     * as a Double like 10.0, matches no branch and nothing is written. Each branch opens its own
     * editor and uses commit, which writes to disk before returning; its result is not checked.
     * Example: setValue(KEY_SETTING_GPS_INTERVAL, 10) autoboxes to Integer, stores through putInt,
     * and getGPSInterval then returns 10.
     */
    public void setValue(String key, Object value) {
        if (value instanceof Boolean) {
            mSharedPreferences.edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof String) {
            mSharedPreferences.edit().putString(key, (String) value).commit();
        } else if (value instanceof Integer) {
            mSharedPreferences.edit().putInt(key, (Integer) value).commit();
        } else if (value instanceof Float) {
            mSharedPreferences.edit().putFloat(key, (Float) value).commit();
        } else if (value instanceof Long) {
            mSharedPreferences.edit().putLong(key, (Long) value).commit();
        }
    }

    /**
     * Listeners are called for changes to any key in this file, whether made through setValue or
     * through another editor on the same file; pair each registration with unregisterListener.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Reads KEY_SETTING_FARE_MILES, not the fare type key, and is false until that boolean is
     * stored.
     */
    public boolean isFareMeter() {
        return mSharedPreferences.getBoolean(KEY_SETTING_FARE_MILES, false);
    }

    /**
     * True until set, so navigation counts as on for a fresh install.
     */
    public boolean isNavigation() {
        return mSharedPreferences.getBoolean(KEY_SETTING_IS_NAVIGATION, true);
    }

    public boolean isPriceBid() {
        return mSharedPreferences.getBoolean(KEY_SETTING_IS_PRICE_BID, false);
    }

    public boolean isFlagDownEnabled() {
        return mSharedPreferences.getBoolean(KEY_SETTING_FLAG_DOWN, false);
    }

    public boolean isShowCompletedJobs() {
        return mSharedPreferences.getBoolean(KEY_SETTING_JOB_DISABLE, true);
    }

    public boolean isBid() {
        return mSharedPreferences.getBoolean(KEY_SETTING_IS_BID, false);
    }

    public boolean isAutoRotateScreen() {
        return mSharedPreferences.getBoolean(KEY_SETTING_AUTO_ROTATE, false);
    }

    /**
     * Defaults to true, as isEnableRecoverJob, isMessageStayOnScreen and isJ15andJ30Jobs below
     * also do; other boolean getters default to false unless they show true.
     */
    public boolean isPlots() {
        return mSharedPreferences.getBoolean(KEY_SETTING_IS_PLOT, true);
    }

    public boolean isEnableRecoverJob() {
        return mSharedPreferences.getBoolean(KEY_SETTING_ENABLE_RECOVER_JOB, true);
    }

    public boolean hasCompanyCars() {
        return mSharedPreferences.getBoolean(KEY_SETTING_HAS_COMPANY_CARS, false);
    }

    public boolean isMessageStayOnScreen() {
        return mSharedPreferences.getBoolean(KEY_SETTING_MESSAGE_STAY_ONSCREEN, true);
    }

    public boolean isDriverRankDisabled() {
        return mSharedPreferences.getBoolean(KEY_SETTING_DISABLE_DRIVER_RANK, false);
    }

    public boolean isShiftLogoutEnabled() {
        return mSharedPreferences.getBoolean(KEY_SETTING_SHIFT_LOGOUT, false);
    }

    public boolean isLogoutAuthorization() {
        return mSharedPreferences.getBoolean(KEY_SETTING_LOGOUT_AUTHORIZATION, false);
    }

    public boolean isJ15andJ30Jobs() {
        return mSharedPreferences.getBoolean(KEY_SETTING_J15_J30_JOBS, true);
    }

    public boolean isBreakButtonDisable() {
        return mSharedPreferences.getBoolean(KEY_SETTING_DISABLE_BREAK_BUTTON, false);
    }

    public boolean isBaseButtonDisable() {
        return mSharedPreferences.getBoolean(KEY_SETTING_DISABLE_BASE_BUTTON, false);
    }

    public boolean isPanicButtonDisable() {
        return mSharedPreferences.getBoolean(KEY_SETTING_DISABLE_PANIC_BUTTON, false);
    }

    public boolean isShowJobAsAlertOnly() {
        return mSharedPreferences.getBoolean(KEY_SETTING_SHOW_JOB_AS_ALERT_ONLY, false);
    }

    public boolean isShowExtraChargesOnAllJobs() {
        return mSharedPreferences.getBoolean(KEY_SETTING_SHOW_EXTRA_CHARGES_ON_ALL_JOBS, false);
    }

    /**
     * Along with the next five getters, this returns true while its key has never been written.
     */
    public boolean isHideFaresOnAccountJob() {
        return mSharedPreferences.getBoolean(KEY_SETTING_HIDE_FARES_ON_ACCOUNT_JOB, true);
    }

    public boolean isShowMessageOnJobLate() {
        return mSharedPreferences.getBoolean(KEY_SETTING_SHOW_MESSAGE_ON_JOB_LATE, true);
    }

    public boolean isShowJobPlotInJobOffer() {
        return mSharedPreferences.getBoolean(KEY_SETTING_SHOW_JOB_PLOT, true);
    }

    public boolean isShowCustomerMobileNo() {
        return mSharedPreferences.getBoolean(KEY_SETTING_SHOW_CUSTOMER_NO, true);
    }


    public boolean isChangeJobPlotsDisable() {
        return mSharedPreferences.getBoolean(KEY_SETTING_CHANGE_JOB_PLOTS_DISABLE, true);
    }

    public boolean canCallCustomer() {
        return mSharedPreferences.getBoolean(KEY_SETTING_CALL_CUSTOMER, true);
    }

    public boolean isHideAddress() {
        return mSharedPreferences.getBoolean(KEY_SETTING_HIDE_ADDRESS, false);
    }

    public boolean isIgnoreArriveAction() {
        return mSharedPreferences.getBoolean(KEY_SETTING_IGNORE_ARRIVE_ACTION, false);
    }

    public boolean isLogoutOnRejectJob() {
        return mSharedPreferences.getBoolean(KEY_SETTING_LOGOUT_ON_REJECT_JOB, false);
    }

    public boolean isDisableRejectJob() {
        return mSharedPreferences.getBoolean(KEY_SETTING_DISABLE_REJECT_JOB, false);
    }

    public boolean isDisableChangeDestination() {
        return mSharedPreferences.getBoolean(KEY_SETTING_DISABLE_CHANGE_DESTINATION, false);
    }

    public boolean isDisplaySpecialInstruction() {
        return mSharedPreferences.getBoolean(KEY_SETTING_DISPLAY_SPECIAL_INSTRUCTION, false);
    }

    public boolean isDisableJobAlarm() {
        return mSharedPreferences.getBoolean(KEY_SETTING_DISABLE_JOB_ALARM, false);
    }

    public boolean isDisableNoPickUp() {
        return mSharedPreferences.getBoolean(KEY_SETTING_DISABLE_NO_PICKUP, false);
    }

    public boolean isHideSTC() {
        return mSharedPreferences.getBoolean(KEY_SETTING_HIDE_STC, false);
    }

    /**
     * Returns 0 while no type has been stored.
     */
    public int getManualFaresType() {
        return mSharedPreferences.getInt(KEY_SETTING_MANUAL_FARES, 0);
    }

    @Deprecated
    public boolean isDisableMessages() {
        return mSharedPreferences.getBoolean(KEY_SETTING_DISABLE_MESSAGES, false);
    }

    /**
     * Returns 4 while no interval has been stored.
     */
    public int getGPSInterval() {
        return mSharedPreferences.getInt(KEY_SETTING_GPS_INTERVAL, 4);
    }

    /**
     * Job timeout and break time each return 60 while unset.
     */
    public int getJobTimeout() {
        return mSharedPreferences.getInt(KEY_SETTING_JOB_TIMEOUT, 60);
    }

    public int getBreakTime() {
        return mSharedPreferences.getInt(KEY_SETTING_BREAK_TIME, 60);
    }

    /**
     * Returns 4 while no navigation type has been stored.
     */
    public int getNavigationType() {
        return mSharedPreferences.getInt(KEY_SETTING_NAVIGATION_TYPE, 4);
    }

    /**
     * This and the other string getters return an empty string while their key is unset.
     */
    public String getDriverNo() {
        return mSharedPreferences.getString(KEY_SETTING_DRIVER_NO, "");
    }

    /**
     * Returns -1 while no id has been stored, so callers can tell an unset id from a stored one.
     */
    public int getDriverId() {
        return mSharedPreferences.getInt(KEY_SETTING_DRIVER_ID, -1);
    }

    public int getAdminPassword() {
        // -1 means no admin password has been stored (setValue with an Integer stores one).
        return mSharedPreferences.getInt(KEY_SETTING_ADMIN_PASS, -1);
    }

    public String getDriverName() {
        return mSharedPreferences.getString(KEY_SETTING_DRIVER_NAME, "");
    }

    public String getDriverVehicle() {
        return mSharedPreferences.getString(KEY_SETTING_DRIVER_VEHICLE, "");
    }

    public String getBidType() {
        return mSharedPreferences.getString(KEY_SETTING_BID_TYPE, "");
    }

    public String getServerIp() {
        return mSharedPreferences.getString(KEY_SETTING_SERVER_IP, "");
    }

    public String getFareType() {
        return mSharedPreferences.getString(KEY_SETTING_FARE_TYPE, "");
    }

    /**
     * Defaults to 15 for driver jobs and 18 for account jobs; values must be written as Float,
     * since an Integer stored here makes getFloat throw ClassCastException.
     */
    public float getWaitingChargesDriver() {
        return mSharedPreferences.getFloat(KEY_SETTING_WAITING_CHARGES_DRIVER, 15);
    }

    public float getWaitingChargesAccount() {
        return mSharedPreferences.getFloat(KEY_SETTING_WAITING_CHARGES_ACC, 18);
    }

    public boolean isShowFaresOnExtraCharges() {
        return mSharedPreferences.getBoolean(KEY_SETTING_SHOW_FARES_ON_EXTRA_CHARGES, false);
    }

    public boolean isOptionalFareMeter() {
        return mSharedPreferences.getBoolean(KEY_SETTING_OPTIONAL_FAREMETER, false);
    }

    public boolean isDisableMeterOnAccJob() {
        return mSharedPreferences.getBoolean(KEY_SETTING_DISABLE_METER_ON_ACCOUNT_JOB, false);
    }

    public boolean isEnableMeterVoice() {
        return mSharedPreferences.getBoolean(KEY_SETTING_ENABLE_METER_VOICE, true);
    }

    public boolean isEnableMeterWaitingCharges() {
        return mSharedPreferences.getBoolean(KEY_SETTING_ENABLE_METER_WAITING_CHARGES, false);
    }

    /**
     * Same key and default as isAutoRotateScreen, so both always agree.
     */
    public boolean isAutoRotate() {
        return mSharedPreferences.getBoolean(KEY_SETTING_AUTO_ROTATE, false);
    }

    /**
     * False until card payment is turned on.
     */
    public boolean isEnableCardPayment() {
       return mSharedPreferences.getBoolean(KEY_SETTING_ENABLE_PAYMENT, false);
    }
}
