package com.tordato.cabtreasure;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.org.linphone.activities.LinphoneLauncherActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14 of the current-job screen: calls and messages to the customer, payment type, passengers, panic. */
public class CurrentJobCallsTest extends CurrentJobScreen {

    /** Job 13: tapping the customer's number offers it and calls the chosen one. */
    @Test
    public void callCustomer() throws Exception {
        admin(43, "1");
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        NotificationDetail nd = onJob(PLAIN);
        nd.findViewById(R.id.txtMobNo).performClick();
        ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_Driver)).performItemClick(null, 0, 0);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:07700900123", call.getDataString());
    }

    /** Job 13: the driver-connect call hands the customer's number to the phone app. */
    @Test
    public void driverConnect() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        NotificationDetail nd = onJob(PLAIN);
        nd.findViewById(R.id.CallCustomer).performClick();
        opened(LinphoneLauncherActivity.class);
        assertEquals("07700900123", NotificationDetail.numberDriverConnect);
    }

    /** Job 13: ring back is asked of the server, whose answer is shown. */
    @Test
    public void ringBack() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        step(nd, "Arrive", 6);
        tap(nd, "Ring Back");
        Device.waitFor(() -> "Success!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(sent("requestRingback 6001=Dana White=07700900123=1=101"));
        assertEquals("Calling Dana White on 07700900123", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Job 13: a mobile customer can be sent a message. */
    @Test
    public void messageCustomer() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        nd.findViewById(R.id.b_sendmesg).performClick();
        opened(CustomerWritemsg.class);
    }

    /** Job 14: the driver changes the payment type, which is stored with the job. */
    @Test
    public void paymentType() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        tap(nd, "Payment Type");
        android.widget.ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_Driver);
        list.performItemClick(null, 1, 1);
        assertEquals("Credit Card", CommonObjects.objCurrentJob.getPayment());
        assertEquals("Credit Card", pref("curr_pay"));
    }

    /** Job 14: on a flag-down the passenger count goes to the server on port 1101 and is stored. */
    @Test
    public void flagDownPassengers() throws Exception {
        jobType = 1;
        NotificationDetail nd = onJob(PLAIN);
        ((EditText) nd.findViewById(R.id.etNumbPassengers)).setText("3");
        nd.findViewById(R.id.butnSaveNumbPassengers).performClick();
        Device.waitFor(() -> "3".equals(pref("curr_pass")));
        assertTrue(DispatchServer.sent("tcp").contains("request updateFlagDown=6001=1=Dana White=07700900123=1 Station Road<<<Station=12 High Street<<<Central=3"));
        assertEquals("6001", pref("currjob_id"));
    }

    /** Job 14: panic and calm go to the server on port 1101 and set the driver's status. */
    @Test
    public void panicAndCalm() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        nd.findViewById(R.id.b_pnic).performLongClick();
        Device.waitFor(() -> DispatchServer.sent("tcp").contains("request panic unpanic=1=true")
                && "1".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("driverstatus", "")));
        nd.findViewById(R.id.b_clam).performLongClick();
        Device.waitFor(() -> DispatchServer.sent("tcp").contains("request panic unpanic=1=false")
                && "2".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("driverstatus", "")));
    }

    /** Job 14: with the server gone, panic and calm only ask for another try; the accepted job stays as it was. */
    @Test
    public void panicAndCalmFailed() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        step(nd, "Arrive", 6);
        DispatchServer.stop();
        nd.findViewById(R.id.b_pnic).performLongClick();
        Device.waitFor(() -> ShadowToast.showedToast("Please Try Again"));
        ShadowToast.reset();
        nd.findViewById(R.id.b_clam).performLongClick();
        Device.waitFor(() -> ShadowToast.showedToast("Please Try Again"));
        assertEquals(6, CommonObjects.objCurrentJob.getStatus());
        assertEquals("12 High Street<<<Central", CommonObjects.objCurrentJob.getDest());
    }
}
