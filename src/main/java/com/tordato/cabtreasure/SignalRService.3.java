/*
 * Runs a driver-side Android service that sends requests to a SignalR hub through mHubProxy and
 * computes a taximeter fare from tariff bands kept in shared preferences. Each request method
 * invokes a named hub method with a message string. The success callbacks only log or set a
 * preference flag. The failure callbacks pass null or a marker string ("notcalled", "ignore",
 * "exceptionoccured") to the matching registered listener. FareMeterCalculation caches the tariff
 * in jsonArray, adds up distance fares band by band, updates the JobMeter's waiting state and
 * writes fare, waiting charge, speed and waiting flag back to preferences. The fields sp and count
 * are shared across these calls.
 */
package com.tordato.cabtreasure;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import java.util.Date;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignalRService extends Service implements SetLatLngFirst {

    /**
     * The service captures itself as a Context so FareMeterCalculation can lazily obtain the
     * default shared preferences.
     */
    private final Context context = this;
    /**
     * Every request method dereferences this without a null check, so it must be assigned before
     * any of them is called.
     */
    private HubProxy mHubProxy;
    /**
     * Several callbacks create this lazily. FareMeterCalculation reads it for the tariff before
     * its own null check, so on a first call with sp unset that read throws, the outer catch
     * swallows it, and nothing is stored.
     */
    private SharedPreferences sp;
    /**
     * The listener fields below are only called from error callbacks here. Each receives null or a
     * marker string when its hub call fails, never a server result.
     */
    driverListListner DriverListListner = null;
    driverLoginListner DriverLoginListner = null;
    driverArriveListner DriverArriveListner = null;
    driverAcceptJobListner DriverAcceptListner = null;
    driverSTCListner DriverSTCListner = null;
    driverFlagdownListner DriverFlagDownListener = null;
    driverSettingListner DriverSettingListner = null;
    private driverChangeDestinationListner DriverChangeDestinationListner = null;
    private driverChangePlotListner DriverChangePlotListner = null;
    private driverNavigationListner DriverNavigationListner = null;
    private driverSelectedPlotListner DriverSelectedPlotListner = null;
    private getDriversListner GetDriversListner = null;
    private getVehiclesListner GetVehiclesListner = null;
    private getExtraFaresListner GetExtraFaresListner = null;
    private getPreJobListner GetPreJobListner = null;
    private payLaterListner PayLaterListner = null;
    private getViaListner GetViaListner = null;
    /**
     * Receives "exceptionoccured" when the extra-charges hub call fails.
     */
    private MeterExtraChargesListner meterExtraChargesListner ;

    /**
     * With show false, computes the fare and waiting charge and stores them. With show true, reads
     * only the base tariff entry, skips waiting logic and bands, stores the start rate as "fares",
     * then asks NotificationDetail.not_detail to redraw. Worked example with show false: Miles
     * 3.5, StartRate 3, StartRateValidMiles 1 leaves 2.5 chargeable miles. A 1-2 mile band at rate
     * 2 adds 2 (Miles 1.5). A 2-5 band at rate 1.5 adds 2.25 (Miles goes to -1.5). The total is
     * 7.25 before rounding.
     */
    public void FareMeterCalculation(JobMeter objMeter, boolean show) {
        try {
                // Works on a local copy, so objMeter.Miles is never changed by this method.
                float Miles = objMeter.Miles;

                // The tariff is parsed from the preference key "<job id>_METER_TERRIF_SETTINGS"
                // only while the cached array is null or empty. Once filled, the same array is
                // reused on later calls until the field is cleared, even if the current job
                // changes.
                if (jsonArray == null || jsonArray.equals("") || jsonArray.length() == 0) {
                    jsonArray = new JSONArray(sp.getString(CommonObjects.objCurrentJob.getJob_Id() + "_METER_TERRIF_SETTINGS", ""));
                }
                int AutoStartWaiting = 0;
                float AutoStartWaitingBelowSpeed = 0, AutoStopWaitingOnSpeed = 0;
                // WaitingSecondsToDivide keeps 60 when the tariff omits that key, because the
                // inner catch at its read ignores the failure.
                int AutoStartWaitingBelowSpeedSeconds = 0, WaitingSecondsToDivide = 60;
                float WaitingRate = 0, FaresValue = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objJSONObject = jsonArray.getJSONObject(i);
                    // Element 0 is the base entry: start rate, miles covered by it, and the
                    // waiting settings. It is never treated as a distance band.
                    if (i == 0) {
                        // meter start
                        FaresValue = (float) objJSONObject.getDouble("StartRate");
                        // Subtracts the miles already paid by the start rate. If the trip is
                        // shorter, Miles goes negative and no band adds anything.
                        Miles = (float) (Miles - objJSONObject.getDouble("StartRateValidMiles"));

                        AutoStartWaiting = objJSONObject.getInt("AutoStartWaiting");
                        AutoStartWaitingBelowSpeed = (float) objJSONObject.getDouble("AutoStartWaitingBelowSpeed");
                        AutoStartWaitingBelowSpeedSeconds = objJSONObject.getInt("AutoStartWaitingBelowSpeedSeconds");
                        AutoStopWaitingOnSpeed = (float) objJSONObject.getDouble("AutoStopWaitingOnSpeed");
                        WaitingRate = (float) objJSONObject.getDouble("DrvWaitingChargesPerMin");
                        try {
                            WaitingSecondsToDivide = objJSONObject.getInt("WaitingSecondsToDivide");
                        } catch (Exception err) {

                        }
                        continue;
                    }

                    // When show is true the loop breaks at the first band, so only the base entry
                    // is ever read.
                    if (!show) {
                        float FromMile = (float) objJSONObject.getDouble("FromMile");
                        float TillMile = (float) objJSONObject.getDouble("TillMile");
                        float Rate = (float) objJSONObject.getDouble("Rate");

                        // This is the band's width in miles, not a price. The band's own FromMile
                        // only sets the width, and bands are consumed in array order.
                        float currentRate = TillMile - FromMile;

                        // Each band charges Rate times whichever is smaller, its width or the
                        // miles left. Both branches then subtract the full width, so once a band
                        // is not fully used, Miles is zero or below and later bands are skipped.
                        if (Miles > 0) {
                            if (Miles > currentRate) {
                                FaresValue = FaresValue + (Rate * currentRate);
                                Miles = Miles - currentRate;
                            } else {
                                FaresValue = FaresValue + (Rate * Miles);
                                Miles = Miles - currentRate;
                            }
                            try {
                                // Rounding is applied after every charged band, so each later band
                                // adds onto an already rounded total. With FullRoundFares "0" and
                                // RoundUpTo 0.5, the 7.25 from the example becomes 7.5. Any other
                                // value rounds to two decimals. A missing key skips rounding for
                                // that band.
                                if (objJSONObject.optString("FullRoundFares").equals("0")) {
                                    double roundUpTo = objJSONObject.getDouble("RoundUpTo");
                                    if (roundUpTo > 0) {
                                        FaresValue = (float) (Math.ceil((double) FaresValue / roundUpTo) * roundUpTo);
                                    }
                                } else {
                                    FaresValue = NotificationDetail.roundfloat(FaresValue, 2);
                                }
                            } catch (Exception err) {

                            }
                        }
                    } else {
                        break;
                    }
                }

                // waiting time calculation
                if (CommonObjects.getEnableMeterWaitingCharges().equals("1") && !show) {
                    // While waiting: if AutoStopWaitingOnSpeed is positive and the current speed
                    // exceeds it, waiting ends and WaitingSpeed drops to 0. Otherwise WaitingSpeed
                    // is the auto-start threshold when auto start is on, else 0.
                    if (objMeter.IsWaiting.equals("1")) {
                        if (AutoStopWaitingOnSpeed > 0) {
                            if (CommonObjects.speed > AutoStopWaitingOnSpeed) {
                                objMeter.IsWaiting = "0";
                                objMeter.WaitingSpeed = 0;
                            } else {
                                if (AutoStartWaiting == 1 && AutoStartWaitingBelowSpeed > 0) {
                                    objMeter.WaitingSpeed = AutoStartWaitingBelowSpeed;
                                } else {
                                    objMeter.WaitingSpeed = 0;
                                }
                            }
                        } else {
                            if (AutoStartWaiting == 1 && AutoStartWaitingBelowSpeed > 0) {
                                objMeter.WaitingSpeed = AutoStartWaitingBelowSpeed;
                            } else {
                                objMeter.WaitingSpeed = 0;
                            }
                        }
                        // Only whole divisor units are charged. For example, WaitingTime 150 with
                        // divisor 60 floors to 2, and at rate 0.3 that gives 0.6. When not
                        // waiting, WaitingCharges keeps its previous value, and that value is what
                        // gets stored.
                        double dblWaitingSeconds = Math.floor(objMeter.WaitingTime / WaitingSecondsToDivide);
                        objMeter.WaitingCharges = (float) (WaitingRate * dblWaitingSeconds);
                    } else {
                        // Auto start sets IsWaiting to "1" only when the threshold is positive,
                        // the speed is below it, and AutoStartWaitingBelowSpeedSeconds is greater
                        // than objMeter.SpeedSecs.
                        if (AutoStartWaiting == 1) {
                            objMeter.WaitingSpeed = AutoStartWaitingBelowSpeed;
                            if (AutoStartWaitingBelowSpeed > 0 && CommonObjects.speed < AutoStartWaitingBelowSpeed) {
                                if (AutoStartWaitingBelowSpeedSeconds > objMeter.SpeedSecs) {
                                    // start waiting
                                    objMeter.IsWaiting = "1";
                                }
                            }
                        }
                    }

                    // Lazily obtains preferences from the service itself.
                    if (sp == null)
                        sp = PreferenceManager.getDefaultSharedPreferences(context);
                    // waiting time force started or stopped
                    if (sp.getString("forceStopWaiting", "0").equals("1")) {
                        objMeter.IsWaiting = "0";
                        count++;
                    } else if (sp.getString("forceStopWaiting", "0").equals("2")) {
                        objMeter.IsWaiting = "1";
                        count++;
                    }
                    // After the forced value has been applied on two calls, the flag is reset to
                    // "0" and count restarts. An unrelated value in the flag leaves count
                    // untouched.
                    if (count == 2) {
                        count = 0;
                        sp.edit().putString("forceStopWaiting", "0").commit();
                    }
                }

                // A manual stop ("1") makes the stored isFareMeterWaiting "0" but leaves
                // objMeter.IsWaiting as computed, so the meter object and the preference can
                // differ.
                String IsFareMeterManuallyStopped = sp.getString(CommonObjects.isFareMeterManuallyStopped, "");
                // Uses commit, so the four values are written synchronously before the method
                // continues. If any earlier step throws (bad JSON, missing key, null sp), the
                // outer catch skips this write completely and the previous stored values remain.
                sp.edit().putFloat("fares", FaresValue)
                        .putFloat("waitingtimecharge", objMeter.WaitingCharges)
                        .putFloat("WaitingSpeed", objMeter.WaitingSpeed)
                        .putString("isFareMeterWaiting", IsFareMeterManuallyStopped.equals("1") ? "0" : objMeter.IsWaiting).commit();
        } catch (Exception err) {

        }

        // This runs outside the try block, so the redraw happens even when the calculation failed.
        // It is skipped when no NotificationDetail instance is set.
        if (show) {
            if(NotificationDetail.not_detail!=null) {
                NotificationDetail.not_detail.showFaresOnMeter();
            }
        }
    }

    /**
     * The message parameter is not used. The hub method "requestAllDrivers" is invoked with no
     * arguments, and on failure the listener receives two nulls.
     */
    public void sendMessage(final String message) {
        mHubProxy.invoke("requestAllDrivers").done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    // A Void argument can only be null, so toString always throws here and the
                    // empty catch swallows it. A successful call therefore has no visible effect.
                    Log.e("", aVoid.toString());

                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverListListner != null)
                    DriverListListner.getDriverList(null, null);
            }
        });
    }

    /**
     * Sends the shift login message. On failure, the login listener receives null.
     */
    public void sendDriverLogin(final String message) {
        mHubProxy.invoke("requestShiftLogin", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverLoginListner != null)
                    DriverLoginListner.getDriverLogin(null);

            }
        });
    }

    /**
     * Sends a flag-down request. On failure, the flag-down listener receives null.
     */
    public void sendDriverFlagDown(final String message) {
        mHubProxy.invoke("requestFlagDown", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverFlagDownListener != null)
                    DriverFlagDownListener.getDriverFlagDownListner(null);

            }
        });
    }


    /**
     * Sends a destination change. On failure, the change-destination listener receives null.
     */
    public void sendDriverChangeDestination(final String message) {
        mHubProxy.invoke("requestChangeDestination", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverChangeDestinationListner != null)
                    DriverChangeDestinationListner.getDriverChangeDestination(null);

            }
        });
    }

    /**
     * Sends a plot change. On failure, the change-plot listener receives null.
     */
    public void sendDriverChangePlot(final String message) {
        mHubProxy.invoke("requestChangePlot", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverChangePlotListner != null)
                    DriverChangePlotListner.getDriverChangePlot(null);

            }
        });
    }


    /**
     * Invokes the hub method "requestSelectAsDirected". On failure, the selected-plot listener
     * receives null.
     */
    public void sendDriverSelectPlot(final String message) {
        mHubProxy.invoke("requestSelectAsDirected", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverSelectedPlotListner != null)
                    DriverSelectedPlotListner.getDriverSelectedPlot(null);

            }
        });
    }

    /**
     * Sends a navigation request. On failure, the navigation listener receives null.
     */
    public void sendDriverNavigation(final String message) {
        mHubProxy.invoke("requestNavigation", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverNavigationListner != null)
                    DriverNavigationListner.getDriverNavigation(null);

            }
        });
    }


    /**
     * The callback receives only "ignore" or "notcalled", both from the failure path.
     */
    public interface getAccountChargesListner {
        public void getAccountCharges(String Response);
    }

    private getAccountChargesListner GetAccountChargesListner = null;

    public void requestAccountCharges(final String message) {

        // Unlike most request methods here, the error path logs through String.valueOf and checks
        // for null, so an error without a message still reaches the listener as "notcalled".
        mHubProxy.invoke("requestAccountCharges", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", String.valueOf(error.getLocalizedMessage()));
                // The server's invoke-failure text for this hub method, matched after trimming,
                // maps to "ignore". Every other failure maps to "notcalled".
                if (error.getLocalizedMessage() != null && error.getLocalizedMessage().trim().contains("There was an error invoking Hub method 'DispatchHub.requestAccountCharges'")) {
                    if (GetAccountChargesListner != null)
                        GetAccountChargesListner.getAccountCharges("ignore");
                } else {
                    if (GetAccountChargesListner != null)
                        GetAccountChargesListner.getAccountCharges("notcalled");
                }


            }
        });
    }

    /**
     * Setting a new listener replaces any previous one. Passing null silences the callbacks.
     */
    public void setOnGetAccountChargesListner(getAccountChargesListner listner) {
        GetAccountChargesListner = listner;
    }


    /**
     * The success callback is empty, so this method reports nothing when the call completes.
     */
    public void requestDriverSettings(final String message) {
        mHubProxy.invoke("requestDriverSettings", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverSettingListner != null)
                    DriverSettingListner.getDriverSettings(null);

            }
        });
    }


    /**
     * Invokes the hub method "requestPaymentSummary" and reports null to the extra-fares listener
     * on failure.
     */
    public void requestExtraFares(final String message) {
        mHubProxy.invoke("requestPaymentSummary", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (GetExtraFaresListner != null)
                    GetExtraFaresListner.getExtraFares(null);

            }
        });
    }

    /**
     * On failure, the pre-job listener receives the marker "notcalled" rather than null.
     */
    public void requestPreJobs(final String message) {
        mHubProxy.invoke("requestPreJobs", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (GetPreJobListner != null)
                    GetPreJobListner.getPreJobs("notcalled");

            }
        });
    }


    /**
     * On failure, the pay-later listener receives null.
     */
    public void requestPayLater(final String message) {
        mHubProxy.invoke("requestPayLater", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (PayLaterListner != null)
                    PayLaterListner.getpayLater(null);

            }
        });
    }

    /**
     * Invokes the hub method "requestExtraCharges". On failure, it passes "exceptionoccured" to
     * the meter extra-charges listener.
     */
    public void requestMeterExtraCharges(final String message) {
        mHubProxy.invoke("requestExtraCharges", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (meterExtraChargesListner != null)
                    meterExtraChargesListner.getMeterExtraChargesListner("exceptionoccured");

            }
        });
    }

    /**
     * On failure, the drivers listener receives null.
     */
    public void requestDrivers(final String message) {
        mHubProxy.invoke("requestDrivers", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (GetDriversListner != null)
                    GetDriversListner.getDrivers(null);

            }
        });
    }

    /**
     * The callback receives "notcalled" when the signature request fails.
     */
    public interface getMakeSignatureListner {
        public void getMakeSignature(String Response);
    }

    private getMakeSignatureListner GetMakeSignatureListner = null;

    /**
     * Replaces any earlier signature listener.
     */
    public void setOnGetMakeSignatureListner(getMakeSignatureListner listner) {
        GetMakeSignatureListner = listner;
    }

    /**
     * Success only hits the swallowed Void log. Failure reports "notcalled".
     */
    public void requestMakeSignature(final String message) {
        mHubProxy.invoke("requestMakeSignature", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (GetMakeSignatureListner != null)
                    GetMakeSignatureListner.getMakeSignature("notcalled");

            }
        });
    }

    /**
     * On failure, the vehicles listener receives null.
     */
    public void requestVehicles(final String message) {
        mHubProxy.invoke("requestVehicles", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (GetVehiclesListner != null)
                    GetVehiclesListner.getVehicles(null);

            }
        });
    }

    /**
     * This counter is used only by the forced-waiting logic in FareMeterCalculation. It persists
     * across calls for the service's lifetime.
     */
    private int count = 0;

    /**
     * Sends the message through the generic "actionButton" hub method. For the three action names
     * "arriveActions4", "stcActions4" and "acceptActions4", success stores a true preference under
     * that same name and failure notifies the matching listener with "exceptionoccured". Other
     * action names produce no effect either way.
     */
    public void sendDriverStatus(final String message, final String action) {
        mHubProxy.invoke("actionButton", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    if (action.equals("arriveActions4")) {
                        if (sp == null) {
                            sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        }
                        sp.edit().putBoolean(action, true).commit();
                    } else if (action.equals("stcActions4")) {
                        if (sp == null) {
                            sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        }
                        sp.edit().putBoolean(action, true).commit();
                    } else if (action.equals("acceptActions4")) {
                        if (sp == null) {
                            sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        }
                        sp.edit().putBoolean(action, true).commit();
                    }
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                if (action.equals("arriveActions4")) {
                    if (DriverArriveListner != null)
                        DriverArriveListner.getdriverArriveListner("exceptionoccured");
                } else if (action.equals("stcActions4")) {
                    if (DriverSTCListner != null)
                        DriverSTCListner.getdriverSTCListner("exceptionoccured");
                } else if (action.equals("acceptActions4")) {
                    if (DriverAcceptListner != null)
                        DriverAcceptListner.getdriverAcceptJobListner("exceptionoccured");
                }
            }
        });
    }


    /**
     * Tries the dedicated "requestArrive" hub method first. Success stores "arriveActions4" as
     * true.
     */
    public void sendDriverArriveStatus(final String message, final String message1) {
        mHubProxy.invoke("requestArrive", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    if (sp == null) {
                        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    }
                    sp.edit().putBoolean("arriveActions4", true).commit();
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                // A null error notifies the arrive listener directly. A non-null error is only
                // logged unless its message matches exactly, so errors with any other message, or
                // with none, notify nobody.
                if(error!=null) {
                    Log.e("", String.valueOf(error.getLocalizedMessage()));
                    if(error.getLocalizedMessage()!=null) {
                        String exception = error.getLocalizedMessage();

                        // retry through the generic action button call
                        if (exception.equals("There was an error invoking Hub method 'DispatchHub.requestArrive'.")) {
                            // Retries through "actionButton" with the second message. The retry's
                            // success only logs and does not set "arriveActions4". The retry's
                            // failure notifies the arrive listener.
                            mHubProxy.invoke("actionButton", message1).done(new Action<Void>() {
                                @Override
                                public void run(Void aVoid) throws Exception {
                                    try {
                                        Log.e("", aVoid.toString());

                                    } catch (Exception ex) {
                                    }
                                }
                            }).onError(new ErrorCallback() {
                                @Override
                                public void onError(Throwable error) {
                                    if (DriverArriveListner != null)
                                        DriverArriveListner.getdriverArriveListner("exceptionoccured");
                                }
                            });
                        }
                    }
                }else{
                    if (DriverArriveListner != null)
                        DriverArriveListner.getdriverArriveListner("exceptionoccured");
                }
            }
        });
    }

    /**
     * Invokes the hub method "requestViadetails". The error path does not log and always gives the
     * via listener null.
     */
    public void requestViaDetails(final String message) {
        mHubProxy.invoke("requestViadetails", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                if (GetViaListner != null)
                    GetViaListner.getVia(null);

            }
        });
    }

    /**
     * Holds the time this service instance was created.
     */
    Date d1 = (new Date());

    /**
     * Cached tariff entries for FareMeterCalculation. Element 0 is the base entry and later
     * elements are distance bands. It is reloaded only while null or empty.
     */
    JSONArray jsonArray;

}
