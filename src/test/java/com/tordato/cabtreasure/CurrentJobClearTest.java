package com.tordato.cabtreasure;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.tordato.cabtreasure.paymentsystem.MakeSignature;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5 of the current-job screen: the ways a clear goes. */
public class CurrentJobClearTest extends CurrentJobScreen {

    /** A plain clear sends requestClearJob; "true" stores the job as completed and removes the current job. */
    @Test
    public void clear() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        step(nd, "Arrive", 6);
        step(nd, "POB", 7);
        tap(nd, "Clear");
        Device.waitFor(nd::isFinishing);
        assertTrue(sent("requestClearJob jaction={\"JobId\":\"6001\""));
        assertEquals(null, CommonObjects.objCurrentJob);
        assertEquals(null, pref("currjob_id"));
        assertEquals("1 Station Road<<<Station", new DatabaseHandler(app).getALLCompJobs().get(0).getPick());
    }

    /** An account job whose account has charges opens the signature screen with the charges to fill in. */
    @Test
    public void accountCharges() throws Exception {
        DispatchServer.push("2", "despatchBooking", "JobId:{\"JobId\":\"6003\",\"Account\":\"ACME\"}");
        NotificationDetail nd = atPob("6003", "", "ACME", "Cash");
        tap(nd, "Clear");
        Intent sign = opened(MakeSignature.class);
        assertTrue(sent("requestAccountCharges request account charges=6003=1"));
        assertArrayEquals(new String[]{"fares", "waiting", "parking", "signature"}, sign.getStringArrayExtra("ResponseItems"));
    }

    /** An account job without charges clears the plain way. */
    @Test
    public void accountWithoutCharges() throws Exception {
        NotificationDetail nd = atPob("6001", "", "ACME", "Cash");
        tap(nd, "Clear");
        Device.waitFor(nd::isFinishing);
        assertTrue(sent("requestClearJob jaction={\"JobId\":\"6001\""));
    }

    /** With manual fares on, the driver types the fare in ManualFares, which the server takes as job charges. */
    @Test
    public void manualFares() throws Exception {
        new SharedPreferencesObj(app).setValue(SharedPreferencesObj.isManualFareEnable, "1");
        NotificationDetail nd = atPob(PLAIN);
        tap(nd, "Clear");
        ManualFares fares = Robolectric.buildActivity(ManualFares.class, opened(ManualFares.class)).setup().get();
        ((EditText) fares.findViewById(R.id.accountFares)).setText("25.50");
        fares.findViewById(R.id.ok).performClick();
        Device.waitFor(fares::isFinishing);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).stream().anyMatch(c -> c.startsWith("requestClearJob") && c.contains("\"JStatus\":\"jobcharges\"") && c.contains("\"Fares\":25.5")));
        assertEquals("25.50", pref("curr_fare6001"));
        assertEquals("0", pref(SharedPreferencesObj.isFareSubmit + "6001"));
        // the job stays at POB: the screen does not take the charges for a failed clear (its 4-s check)
        for (int s = 0; s < 12; s++) org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(7, CommonObjects.objCurrentJob.getStatus());
    }

    /** A courier job opens the courier screen and ends the job. */
    @Test
    public void courier() throws Exception {
        admin(41, "1");
        NotificationDetail nd = atPob(PLAIN);
        tap(nd, "Clear");
        opened(CourierJob.class);
        assertTrue(nd.isFinishing());
    }

    /** A card job the driver took in cash on the payment screen is cleared as paid in cash. */
    @Test
    public void cardJobPaidInCash() throws Exception {
        NotificationDetail nd = atPob("6001", "", "", "Credit Card");
        // what the payment screen's "Pay by cash" leaves
        CommonObjects.objCurrentJob.setPayment("cash");
        new SharedPreferencesObj(app).setPaymentType("X_6001", "cash");
        tap(nd, "Clear");
        Device.waitFor(nd::isFinishing);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).stream().anyMatch(c -> c.startsWith("requestClearJob") && c.contains("\"PaymentType\":\"cash\"")));
    }

    /** A cash job whose meter allows a manual fare asks the fare, which goes out with the clear. */
    @Test
    public void meterManualFare() throws Exception {
        admin(21, "1");
        NotificationDetail nd = atPob(PLAIN);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SharedPreferencesObj.EnableManualFareOnFareMeter + "6001", "1").commit();
        tap(nd, "Clear");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.promoCode)).setText("30.00");
        dialog.findViewById(R.id.apply_code).performClick();
        Device.waitFor(() -> DispatchServer.sent(Device.DRIVER_ID).stream().anyMatch(c -> c.startsWith("requestClearJob") && c.contains("\"Fares\":30.0")));
    }

    /** With the meter on, the cleared job's fare is shown in NewMessageFare. */
    @Test
    public void meteredClear() throws Exception {
        admin(21, "1");
        NotificationDetail nd = atPob(PLAIN);
        tap(nd, "Clear");
        Intent fare = opened(NewMessageFare.class);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).stream().anyMatch(c -> c.startsWith("requestClearJob") && c.contains("\"IsMeter\":\"1\"")));
        assertTrue(fare.getStringExtra("voiceString").startsWith("Total Fare is "));
        assertTrue(nd.isFinishing());
    }
}
