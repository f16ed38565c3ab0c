package com.tordato.cabtreasure;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 6 and 7 of the current-job screen: accept, arrive, no-show, no pickup. */
public class CurrentJobTest extends CurrentJobScreen {

    /** Job 1: the screen sends the accept on opening; the server's "true" shows the details and Arrive. */
    @Test
    public void acceptOnOpening() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        assertTrue(sent("actionButton action button=6001=1=5=4=4=ACK=verify"));
        assertEquals(View.VISIBLE, nd.findViewById(R.id.b_arrive).getVisibility());
        assertEquals("4", pref("curr_status"));
    }

    /** Job 1: a job the server gave to another driver is refused in a red dialog; OK closes the screen. */
    @Test
    public void acceptRefused() throws Exception {
        DispatchServer.push("2", "despatchBooking", "JobId:{\"JobId\":\"6002\",\"Did\":\"2\"}");
        NotificationDetail nd = accepted("6002", "", "", "Cash");
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(nd.isFinishing());
        assertEquals(null, CommonObjects.objCurrentJob);
    }

    /** Job 2: Arrive goes out as requestArrive; "true" moves the job to 6 and shows POB and No Pickup. */
    @Test
    public void arrive() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        step(nd, "Arrive", 6);
        assertTrue(sent("requestArrive jaction={\"JobId\":\"6001\""));
        assertEquals(View.VISIBLE, nd.findViewById(R.id.b_pob).getVisibility());
        assertEquals(View.VISIBLE, nd.findViewById(R.id.b_nopick).getVisibility());
    }

    /** Job 2: the controller forces the arrive. */
    @Test
    public void forcedArrive() throws Exception {
        onJob(PLAIN);
        DispatchServer.push(Device.DRIVER_ID, "despatchBooking", "<<Arrive Job>>6001");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 6);
        assertTrue(sent("requestArrive jaction={\"JobId\":\"6001\""));
    }

    /** Job 6: a no-show asks the server's authorisation; once approved the job is dropped. */
    @Test
    public void noShow() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        step(nd, "Arrive", 6);
        nd.findViewById(R.id.noshow).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(nd::isFinishing);
        assertTrue(sent("requestRecoverJob request auth=6001=1=10=1"));
        assertEquals(null, pref("currjob_id"));
    }

    /** Job 7: no pickup without authorisation ends the job at once, not stored as completed. */
    @Test
    public void noPickup() throws Exception {
        new SharedPreferencesObj(app).SetNotificationSetting(SharedPreferencesObj.DisableJobAuth, true);
        NotificationDetail nd = onJob(PLAIN);
        step(nd, "Arrive", 6);
        tap(nd, "No Pickup");
        answer(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(nd::isFinishing);
        assertTrue(sent("actionButton action button=6001=1=13=1=13=ACK"));
        assertTrue(new DatabaseHandler(app).getALLCompJobs().isEmpty());
    }

    /** Job 7: with authorisation, the approval ends the job. */
    @Test
    public void noPickupAuthorised() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        step(nd, "Arrive", 6);
        tap(nd, "No Pickup");
        answer(DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(nd::isFinishing);
        assertTrue(sent("requestNoPickup request auth=6001=1=13=1"));
    }
}
