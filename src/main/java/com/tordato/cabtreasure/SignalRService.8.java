/*
 * Runs as an Android Service that bound screens reach through LocalBinder. They register callbacks
 * here for driver and job events: login, logout, breaks, zones, plots, accepting, starting or
 * rejecting jobs, payments, bids and similar. Each registration is one field that a setter
 * overwrites. The service also plays a sound and shows a bid alert in a system overlay window. The
 * alert hides itself after five seconds or when a button is tapped, and its Yes button opens one
 * of two bid screens depending on a stored preference. Other helpers start an activity for a
 * settings message, check connectivity, promote the service to the foreground with a notification
 * channel, and stop the hub connection while recording its state in shared preferences.
 */
package com.tordato.cabtreasure;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import java.util.ArrayList;
import java.util.HashMap;

public class SignalRService extends Service implements SetLatLngFirst {

    /**
     * The overlay currently or most recently added by showCustomPopupMenu. The button handlers and
     * the hide task all remove this same view through windowManager2, so both fields are replaced
     * each time a new alert is built.
     */
    private View view;
    private WindowManager windowManager2;
    /**
     * Sound for the bid alert. A new player is created for every alert and released on each path
     * that removes the overlay.
     */
    private MediaPlayer mplay = null;

    /**
     * Every listener starts as null and is changed only by its setter, so a screen receives an
     * event only after it registers. Registering again replaces the earlier listener, because each
     * field holds exactly one.
     */
    driverListListner DriverListListner = null;
    driverLoginListner DriverLoginListner = null;
    driverPanicStatus DriverPanicStatus = null;
    driverJobRejection DriverJobRejectionListner = null;
    driverLogoutListner DriverLogoutListner = null;
    driverArriveListner DriverArriveListner = null;
    driverSendMsgListner DriverSendMsgListner = null;
    driverBreakListner DriverBreakListner = null;
    driverZoneListner DriverZoneListner = null;
    driverAcceptJobListner DriverAcceptListner = null;
    driverPOBListner DriverPOBListner = null;
    driverJobNotAcceptedListner DriverJobNotAcceptedListner = null;
    driverSTCListner DriverSTCListner = null;
    driverOfficeBase DriverOfficeBase = null;
    noPickupFromPDA NoPickupFromPDA = null;
    noPickupAuthFromPDA NoPickupAuthFromPDA = null;
    recoverJobFromPDA RecoverJobFromPDA = null;
    driverPlots DriverPlotListner = null;
    driverFOJAcceptListner DriverFOJAcceptListner = null;
    driverFOJRejectListner DriverFOJRejectListner = null;
    driverFOJStartListner DriverFOJStartListner = null;
    driverPreJobAcceptListner DriverPreJobAcceptListner = null;
    driverPreJobRejectListner DriverPreJobRejectListner = null;
    driverPreJobStartListner DriverPreJobStartListner = null;
    driverRecoverListner DriverRecoverListener = null;
    driverSettingListner DriverSettingListner = null;
    /**
     * These listeners are private, so only the setters in this class can change them. The
     * package-private ones above can also be assigned by other classes in the same package.
     */
    private driverLogoutAuthListner DriverLogoutAuthListner = null;
    private rejectJobAuthFromPDA RejectJobAuthFromPDA = null;
    private getPreJobListner GetPreJobListner = null;
    private payLaterListner PayLaterListner = null;
    private FutureJobListRefreshListenre futureJobListRefreshListenre = null;

    /**
     * Default shared preferences, looked up lazily the first time the Yes button needs them.
     */
    private SharedPreferences sp;
    private MakePaymentListner makePaymentListner;

    /**
     * Set to -1 whenever either alert button is tapped.
     */
    private int count = 0;

    /**
     * Shows the bid alert overlay. Being synchronized, together with the isBidAlertShowing check,
     * means an alert that is already up stops a second one from being built. Otherwise the method
     * cancels any pending hide task, removes a leftover attached view, starts the sound, adds a
     * new overlay, wires the Dismiss and Yes buttons, and schedules the automatic hide. Any
     * failure while building the overlay clears the flag, so a later call can try again.
     */
    private synchronized void showCustomPopupMenu() {
        if (isBidAlertShowing) {
            return;
        }
        isBidAlertShowing = true;

        try {
            // Cancels a hide timer left over from an earlier alert. Suppose an alert was dismissed
            // by a button after 2 s: its timer would still fire 3 s later and could remove the new
            // view.
            if (BidAlertHideHandler != null) {
                BidAlertHideHandler.removeCallbacks(BidAlertHideTask);
            }
            // A non-null window token means the view is still attached. It is removed here so that
            // overlays never pile up on top of each other.
            if (view != null && view.getWindowToken() != null) {
                isBidAlertShowing = false;
                windowManager2.removeView(view);
                if (mplay != null)
                    mplay.release();
            }
            // Clearing both fields makes the code below create a fresh handler and task for this
            // alert.
            BidAlertHideHandler = null;
            BidAlertHideTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // MediaPlayer.create returns null when it cannot prepare the sound. In that case
            // start() throws, and the outer catch resets isBidAlertShowing, so no overlay is
            // shown.
            mplay = MediaPlayer.create(this, R.raw.slider1);
            mplay.start();
            LinearLayout lytpopup;

            windowManager2 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.popup, null);

            WindowManager.LayoutParams params;
            // Before Android O the overlay uses TYPE_PHONE; from O on it must use
            // TYPE_APPLICATION_OVERLAY. In both branches NOT_FOCUSABLE and NOT_TOUCH_MODAL let
            // touches outside the popup reach the apps beneath it, and the popup never takes key
            // focus.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

                params.gravity = Gravity.TOP | Gravity.CENTER;
                params.x = 0;
                params.y = 100;
            } else {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

                params.gravity = Gravity.TOP | Gravity.CENTER;
                params.x = 0;
                params.y = 100;
            }

            // These assignments run after either branch. The final placement is therefore
            // top-centred at y 0, not the y of 100 set inside the branches.
            params.gravity = Gravity.TOP | Gravity.CENTER;
            params.x = 0;
            params.y = 0;
            // If the window cannot be added, for example when the overlay permission is not
            // granted, the exception reaches the outer catch, which clears isBidAlertShowing.
            windowManager2.addView(view, params);
            Button btnDismiss = (Button) view.findViewById(R.id.dismiss);
            lytpopup = (LinearLayout) view.findViewById(R.id.lytpopup);

            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Both buttons set count to -1 before they do anything else.
                        count = -1;
                        // Removes the view only if it is still attached, so a tap that arrives
                        // after the timer has hidden the alert does not throw.
                        if (view.getWindowToken() != null) {
                            windowManager2.removeView(view);
                            isBidAlertShowing = false;
                            if (mplay != null)
                                mplay.release();
                        }
                    } catch (Exception e) {
                        // On failure the flag is cleared first, then removal is retried through
                        // the application context's window manager as a fallback.
                        isBidAlertShowing = false;
                        e.printStackTrace();
                        try {
                            WindowManager wM = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                            wM.removeView(view);
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            Button btnYes = (Button) view.findViewById(R.id.bmessageDialogYes);
            // Yes is hidden while either bid screen is already visible. The click handler checks
            // the same two flags again, because they can change while the alert is on screen.
            if (BidSchema.isBidVissible || Plots_bid.isPlotVisible)
                btnYes.setVisibility(View.GONE);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        count = -1;
                        if (!BidSchema.isBidVissible && !Plots_bid.isPlotVisible) {
                            if (sp == null)
                                sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                            Intent in = new Intent("intent.my.action");
                            // A stored value of "0", or an absent key (which falls back to "0"),
                            // opens BidSchema. Any other value, for example "1", opens Plots_bid.
                            if (sp.getString(SharedPreferencesObj.EnableBidOnPlots, "0") != null && sp.getString(SharedPreferencesObj.EnableBidOnPlots, "0").equals("0"))
                                in.setComponent(new ComponentName(getBaseContext(), BidSchema.class.getName()));
                            else
                                in.setComponent(new ComponentName(getBaseContext(), Plots_bid.class.getName()));
                            // An activity started from a Service context has no task to join, so
                            // NEW_TASK is required.
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                        }
                    } catch (Exception ex) {

                    }
                    // The overlay is removed after the launch attempt whether or not an activity
                    // was started or the launch threw.
                    if (view.getWindowToken() != null) {
                        windowManager2.removeView(view);
                        isBidAlertShowing = false;
                    }
                    if (mplay != null)
                        mplay.release();
                }
            });
            // The no-argument Handler binds to the calling thread's Looper. On a thread without
            // one the constructor throws, and the outer catch resets the flag.
            if (BidAlertHideHandler == null)
                BidAlertHideHandler = new Handler();
            // Hides the alert automatically after a few seconds
            BidAlertHideTask = new Runnable() {
                // Has the same effect as the Dismiss button: removes the view if it is still
                // attached, clears the flag and releases the sound. It also clears the flag when
                // removal throws.
                @Override
                public void run() {
                    try {
                        if (view != null && view.getWindowToken() != null) {
                            windowManager2.removeView(view);
                            isBidAlertShowing = false;
                            if (mplay != null)
                                mplay.release();
                        }
                    } catch (Exception ex) {
                        isBidAlertShowing = false;
                    }
                }
            };
            // Hides the alert after 5000 ms, that is 5 s. If a button dismisses it sooner, this
            // task stays queued until the next showCustomPopupMenu call cancels it.
            BidAlertHideHandler.postDelayed(BidAlertHideTask, 5000);

        } catch (Exception ex) {
            ex.printStackTrace();
            isBidAlertShowing = false;
        }
    }

    /**
     * Static overload that needs only a Context. It starts NewMessage with the text under "msg"
     * and "isSetting" set to true. Any exception is swallowed, so the caller gets no sign that the
     * activity did not open.
     */
    private static void showCustomPopupMenu(String msg, Context cs) {

        try {

            Intent in = new Intent("intent.my.action");
            in.putExtra("msg", msg);
            in.putExtra("isSetting", true);
            in.setComponent(new ComponentName(cs, NewMessage.class.getName()));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cs.startActivity(in);
        } catch (Exception e) {
            try {
                e.getStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Each interface below is a single-method callback that a screen implements and registers
     * through the matching setter. Most pass one String value.
     */
    public interface driverLoginListner {
        void getDriverLogin(String result);
    }

    /**
     * The only callback here that carries structured data: a list of string maps plus a list of
     * strings.
     */
    public interface driverListListner {
        void getDriverList(ArrayList<HashMap<String, String>> driverListPairs, ArrayList<String> driverList);
    }

    public interface meterTypeListener {
        void getMeterType(String meterType);
    }

    public interface driverPanicStatus {
        void getDriverPanicStatus(String result);
    }

    public interface driverJobRejection {
        void getDriverJobRejection(String result);
    }

    public interface getMakeSignatureListner {
        void getMakeSignature(String imagetype);
    }

    public interface driverLogoutListner {
        void getDriverLogout(String result);
    }

    public interface driverLogoutAuthListner {
        void getDriverAuthLogout(String result);
    }

    public interface noPickupFromPDA {
        void getNoPickupListner(String jobDetail);
    }

    public interface noPickupAuthFromPDA {
        void getNoPickupAuthListner(String jobDetail);
    }

    public interface recoverJobFromPDA {
        void getRecoverJobListner(String jobDetail);
    }

    public interface driverArriveListner {
        void getdriverArriveListner(String result);
    }

    public interface driverSendMsgListner {
        void getDriverSendMsgLogout(String message);
    }

    public interface driverBreakListner {
        void getDriverBreakStatus(String breakStatus);
    }

    public interface driverZoneListner {
        void getDriverZone(String zoneStatus);
    }

    public interface driverOfficeBase {
        void getDriverOfficeBase(String zoneStatus);
    }

    public interface driverPlots {
        void getDriverPlots(String zoneStatus);
    }

    public interface rejectJobAuthFromPDA {
        void getrejectJobListner(String zoneStatus);
    }

    public interface driverAcceptJobListner {
        void getdriverAcceptJobListner(String result);
    }

    public interface driverPOBListner {
        void getdriverPOBListner(String result);
    }

    public interface driverSTCListner {
        void getdriverSTCListner(String result);
    }

    public interface getPreJobListner {
        void getPreJobs(String result);
    }

    public interface payLaterListner {
        void getpayLater(String result);
    }

    public interface MakePaymentListner {
        void getMakePayment(String result);
    }

    /**
     * Takes no argument, so it is purely a signal to reload. It is the only listener with its own
     * clearing method, unbindRefreshListner.
     */
    public interface FutureJobListRefreshListenre {
        void refreshFutureJobList();
    }

    public interface judoPaymentUrlListener {
        void getJudoPaymentUrl(String result);
    }

    public interface driverFOJRejectListner {
        void getDriverFojRejectStatus(String result);
    }

    public interface driverFOJStartListner {
        void getDriverFOJStartListner(String result);
    }

    public interface driverFOJAcceptListner {
        void getDriverFojAcceptStatus(String result);
    }

    public interface driverPreJobAcceptListner {
        void getDriverPreJobAcceptStatus(String result);
    }

    public interface driverPreJobRejectListner {
        void getDriverPreJobRejectStatus(String result);
    }

    public interface driverPreJobStartListner {
        void getDriverPreJobStartListner(String result);
    }

    public interface driverSelectedPlotListner {
        void getDriverSelectedPlot(String result);
    }

    public interface GetPlotDetailsListner {
        void getPlotDetails(String result);
    }

    public interface driverNavigationListner {
        void getDriverNavigation(String result);
    }

    public interface driverManualFaresListner {
        void getManualFares(String result);
    }

    public interface driverChangePlotListner {
        void getDriverChangePlot(String result);
    }

    public interface driverChangeDestinationListner {
        void getDriverChangeDestination(String result);
    }

    public interface driverJobNotAcceptedListner {
        void getDriverJobNotAcceptedListner(String result);
    }

    public interface driverClearJobListner {
        void getdriverClearJobListner(String result);
    }

    public interface driverRecoverListner {
        void getDriverRecoverListner(String result);
    }

    public interface driverFlagdownListner {
        void getDriverFlagDownListner(String result);
    }

    public interface MeterExtraChargesListner {
        void getMeterExtraChargesListner(String result);
    }

    public interface driverSettingListner {
        void getDriverSettings(String result);
    }

    public interface getDriversListner {
        void getDrivers(String result);
    }

    public interface getVehiclesListner {
        void getVehicles(String result);
    }

    public interface getViaListner {
        void getVia(String result);
    }

    public interface getExtraFaresListner {
        void getExtraFares(String result);
    }

    public interface getAccountChargesListner {
        void getAccountCharges(String result);
    }

    public interface addStopListner {
        void addStops(String result);
    }

    public interface requestRingBackListener {
        void getRingBack(String result);
    }

    public interface BidingListListener {
        void getAllBid(String result);
    }

    public interface DriverBidingListener {
        void getDriverBid(String result);
    }


    /**
     * Returned to clients that bind to the service. getService hands back this same instance, so a
     * bound screen calls the setters and helpers directly, with no message passing.
     */
    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }

    /**
     * Every setter below simply stores the given listener, replacing any earlier one. Passing null
     * detaches the current listener.
     */
    public void setOndriverLoginListner(driverLoginListner listener) {
        DriverLoginListner = listener;
    }

    public void setOnBidingListListner(BidingListListener listener) {
        this.bidingListListener = listener;
    }

    public void setOndriverBidListner(DriverBidingListener listener) {
        this.driverBidingListener = listener;
    }

    public void setOnMakePaymentListener(MakePaymentListner listener) {
        this.makePaymentListner = listener;
    }

    public void setOnPayLaterListner(payLaterListner listener) {
        PayLaterListner = listener;
    }

    public void setOnPreJobListListner(getPreJobListner listener) {
        GetPreJobListner = listener;
    }

    /**
     * Stores the refresh listener that unbindRefreshListner clears.
     */
    public void setOnPreJobRefreshListListner(FutureJobListRefreshListenre listener) {
        futureJobListRefreshListenre = listener;
    }

    public void setOnJudoPaymentUrlListner(judoPaymentUrlListener listener) {
        JudoPaymentUrlListener = listener;
    }

    public void setOndriverSettingListner(driverSettingListner listener) {
        DriverSettingListner = listener;
    }

    public void setOndriverListListner(driverListListner listener) {
        DriverListListner = listener;
    }

    public void setOndriverLogoutListner(driverLogoutListner listener) {
        DriverLogoutListner = listener;
    }

    public void setOndriverLogoutAuthListner(driverLogoutAuthListner listener) {
        DriverLogoutAuthListner = listener;
    }

    public void setOndriverSendMsgListner(driverSendMsgListner listener) {
        DriverSendMsgListner = listener;
    }

    public void setOndriverBreakListner(driverBreakListner listener) {
        DriverBreakListner = listener;
    }

    public void setOnDriverPanicListner(driverPanicStatus listener) {
        DriverPanicStatus = listener;
    }

    public void setOnDriverJobRejectListner(driverJobRejection listener) {
        DriverJobRejectionListner = listener;
    }

    public void setOndriverZoneListner(driverZoneListner listener) {
        DriverZoneListner = listener;
    }

    public void setOndriverBaseListner(driverOfficeBase listener) {
        DriverOfficeBase = listener;
    }

    public void setOndriverPlotListner(driverPlots listener) {
        DriverPlotListner = listener;
    }

    public void setOndriverAcceptJobListner(driverAcceptJobListner listener) {
        DriverAcceptListner = listener;
    }

    public void setOndriverPOBListner(driverPOBListner listener) {
        DriverPOBListner = listener;
    }

    public void setOndriverNoPickListner(noPickupFromPDA listener) {
        NoPickupFromPDA = listener;
    }

    public void setOndriverNoPickAuthListner(noPickupAuthFromPDA listener) {
        NoPickupAuthFromPDA = listener;
    }

    public void setOndriverRejectAuthListner(rejectJobAuthFromPDA listener) {
        RejectJobAuthFromPDA = listener;
    }

    public void setOndriverFOJAcceptListner(driverFOJAcceptListner listener) {
        DriverFOJAcceptListner = listener;
    }

    public void setOndriverFOJStartListner(driverFOJStartListner listener) {
        DriverFOJStartListner = listener;
    }

    public void setOndriverFOJRejectListner(driverFOJRejectListner listener) {
        DriverFOJRejectListner = listener;
    }

    public void setOndriverPreJobAcceptListner(driverPreJobAcceptListner listener) {
        DriverPreJobAcceptListner = listener;
    }

    public void setOndriverPreJobStartListner(driverPreJobStartListner listener) {
        DriverPreJobStartListner = listener;
    }

    public void setOndriverPreJobRejectListner(driverPreJobRejectListner listener) {
        DriverPreJobRejectListner = listener;
    }

    public void setOndriverJobRecoverListner(recoverJobFromPDA listener) {
        RecoverJobFromPDA = listener;
    }

    public void setOndriverArriveListner(driverArriveListner listener) {
        DriverArriveListner = listener;
    }

    public void setOndriverJobNotAcceptedListner(driverJobNotAcceptedListner listener) {
        DriverJobNotAcceptedListner = listener;
    }

    public void setOnDriverRecoverListner(driverRecoverListner listener) {
        DriverRecoverListener = listener;
    }

    public void setOndriverSTCListner(driverSTCListner listener) {
        DriverSTCListner = listener;
    }

    public void setOndriverClearJobListner(driverClearJobListner listener) {
        DriverClearJobListner = listener;
    }

    public void setOnRingBackListener(requestRingBackListener listener) {
        RingBackListener = listener;
    }


    public void setOndriverFlagDownListner(driverFlagdownListner listener) {
        DriverFlagDownListener = listener;
    }

    public void setOnMeterExtraChargesListner(MeterExtraChargesListner listener) {
        this.meterExtraChargesListner = listener;
    }

    public void setOnGetPlotDetailsListner(GetPlotDetailsListner listener) {
        this.getPlotDetailsListner = listener;
    }

    public void setOndriverChangeDestinationListner(driverChangeDestinationListner listener) {
        DriverChangeDestinationListner = listener;
    }

    public void setOndriverChangePlotListner(driverChangePlotListner listener) {
        DriverChangePlotListner = listener;
    }

    public void setOndriverSelectedPlotListner(driverSelectedPlotListner listener) {
        DriverSelectedPlotListner = listener;
    }

    public void setOndriverNavigationListner(driverNavigationListner listener) {
        DriverNavigationListner = listener;
    }

    public void setOndriverManualFaresListner(driverManualFaresListner listener) {
        DriverManualFaresListner = listener;
    }

    public void setOnGetDriversListner(getDriversListner listener) {
        GetDriversListner = listener;
    }

    public void setOnGetVehiclesListner(getVehiclesListner listener) {
        GetVehiclesListner = listener;
    }

    public void setOnGetExtraFaresListener(getExtraFaresListner listener) {
        GetExtraFaresListner = listener;
    }

    public void setOnAddStopListener(addStopListner listener) {
        AddStopListner = listener;
    }

    public void setOnGetViaListener(getViaListner listener) {
        GetViaListner = listener;
    }


    public void startSignalR(String ipAddress) {
    }

    /**
     * Clears only the future-job refresh listener. Every other listener stays registered until its
     * setter is called again.
     */
    public void unbindRefreshListner() {
        futureJobListRefreshListenre = null;
    }

    /**
     * Does nothing unless a hub connection exists. Otherwise it stops the connection and nulls it,
     * so a second call and showConnectionID become no-ops. It then builds the preferences wrapper
     * on first use and writes "0" under SignalRHubConnected, so that other code reading that key
     * sees the hub as disconnected.
     */
    public void disconnectServer() {
        if (mHubConnection != null) {
            mHubConnection.stop();
            mHubConnection = null;
            if (spobj == null)
                spobj = new SharedPreferencesObj(context);
            spobj.setValue("SignalRHubConnected", "0");
        }
    }

    /**
     * The pending auto-hide task and the handler it was posted to. showCustomPopupMenu shares them
     * across calls so a new alert can cancel the previous timer.
     */
    private Runnable BidAlertHideTask = null;
    private Handler BidAlertHideHandler = null;
    /**
     * True from the start of showCustomPopupMenu until a button, the hide task or a failure
     * removes the alert. While it is true, further alert requests return at once.
     */
    boolean isBidAlertShowing = false;

    /**
     * Returns true only when there is an active network that reports itself connected. No active
     * network, or any exception while asking, gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Needs API 26 because notification channels exist only from Android O. The channel ID is the
     * package name, so repeated calls reuse the same channel. IMPORTANCE_NONE keeps the channel
     * silent.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = getPackageName();
        String channelName = getResources().getString(R.string.app_name);
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setPriority(NotificationManager.IMPORTANCE_MAX)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Foreground notifications need a non-zero ID. The fixed ID 2 means every call updates the
        // same ongoing notification instead of adding another.
        startForeground(2, notification);
    }


    /**
     * Shows the current hub connection ID in a short toast for diagnosis. Nothing happens once
     * disconnectServer has nulled the connection.
     */
    public void showConnectionID() {
        if (mHubConnection != null) {
            Toast.makeText(this, "Connection ID " + mHubConnection.getConnectionId(), Toast.LENGTH_SHORT).show();
        }
    }

}
