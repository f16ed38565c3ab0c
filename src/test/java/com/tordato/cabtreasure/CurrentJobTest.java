package com.tordato.cabtreasure;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.github.signalr4j.client.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CurrentJobTest {

    Application app;
    SignalRService service;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        Device.verified(app, Device.startServer());
        Device.setUp(app);
        service = Robolectric.buildService(SignalRService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignalRService.class), service.onBind(null));
        Device.waitFor(() -> service.gethubStateOnly() == ConnectionState.Connected);
    }

    @After
    public void stop() {
        DispatchServer.stop();
        CommonObjects.objCurrentJob = null;
    }

    String pref(String key) {
        return new SharedPreferencesObj(app).getValue(key);
    }

    /** The job as the service stores an offer (status 0); the driver accepts it on the offer screen, which opens the current-job screen. */
    NotificationDetail accepted(String id, String code, String account, String payment) {
        JobModel j = new JobModel();
        j.setJob_Id(id); j.setPikup("1 Station Road<<<Station"); j.setDest("12 High Street<<<Central"); j.setPickupdate("01/06/2025 09:30");
        j.setCust("Dana White"); j.setMob("07700900123"); j.setFare("20.00"); j.setVehicle("SALOON"); j.setAccount(account); j.setLug("0");
        j.setpickupCoordinates("51.5308,-0.1238"); j.setdestinationCoordinates("51.5074,-0.1278"); j.setWaiting("0"); j.setParking("0");
        j.setPassengers("1"); j.setJourney("One Way"); j.setPayment(payment); j.setSpecial(""); j.setIsExtra(""); j.setVia(""); j.setBabySeats("0<<<0");
        j.setShowfares("1"); j.setJob_code(code); j.setDriverFares("18.00"); j.setAgentfess("0"); j.setSummery("1");
        j.setCompanyId("1"); j.setSubCompanyId("1"); j.setQuotedPrice("0"); j.setStatus(0);
        CommonObjects.objCurrentJob = j;
        PushNotification offer = Robolectric.buildActivity(PushNotification.class).setup().get();
        Device.tap(offer.getWindow().getDecorView(), "Accept Job");
        Intent open = shadowOf(offer).getNextStartedActivity();
        assertEquals(NotificationDetail.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationDetail.class, open).setup().get();
    }

    /** Job 1: the screen sends the accept on opening; the server's "true" shows the details and Arrive. */
    @Test
    public void acceptOnOpening() throws Exception {
        NotificationDetail nd = accepted("6001", "", "", "Cash");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 4);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("actionButton action button=6001=1=5=4=4=ACK=verify"));
        assertEquals(View.VISIBLE, nd.findViewById(R.id.b_arrive).getVisibility());
        assertEquals("4", pref("curr_status"));
    }

    /** Taps the button and waits until the server's reply has moved the job to the given status. */
    void step(NotificationDetail nd, String button, int status) throws Exception {
        Device.tap(nd.getWindow().getDecorView(), button);
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == status);
        assertEquals(String.valueOf(status), pref("curr_status"));
    }

    boolean sent(String call) {
        return DispatchServer.sent(Device.DRIVER_ID).stream().anyMatch(c -> c.startsWith(call));
    }

    /** Job 2: Arrive goes out as requestArrive; "true" moves the job to 6 and shows POB and No Pickup. */
    @Test
    public void arrive() throws Exception {
        NotificationDetail nd = accepted("6001", "", "", "Cash");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 4);
        step(nd, "Arrive", 6);
        assertTrue(sent("requestArrive jaction={\"JobId\":\"6001\""));
        assertEquals(View.VISIBLE, nd.findViewById(R.id.b_pob).getVisibility());
        assertEquals(View.VISIBLE, nd.findViewById(R.id.b_nopick).getVisibility());
    }

    /** Jobs 3 and 4: POB of a job without a code stores the meter settings and starts the meter; STC follows. */
    @Test
    public void pobAndStc() throws Exception {
        new SharedPreferencesObj(app).SetNotificationSetting(SharedPreferencesObj.Hide_Stc, false);
        NotificationDetail nd = accepted("6001", "", "", "Cash");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 4);
        step(nd, "Arrive", 6);
        step(nd, "POB", 7);
        assertTrue(sent("requestPob pob action=6001=1=7=2=2=ACK="));
        android.content.SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(sp.getBoolean("keyHasFareMeter", false));
        assertEquals(1, sp.getInt("keyMeterType", 0));
        assertEquals(View.VISIBLE, nd.findViewById(R.id.b_stc).getVisibility());
        step(nd, "STC", 8);
        assertTrue(sent("actionButton action button=6001=1=8=5=5=ACK"));
    }

    /** Job 5: a plain clear sends requestClearJob; "true" stores the job as completed and removes the current job. */
    @Test
    public void clear() throws Exception {
        NotificationDetail nd = accepted("6001", "", "", "Cash");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 4);
        step(nd, "Arrive", 6);
        step(nd, "POB", 7);
        Device.tap(nd.getWindow().getDecorView(), "Clear");
        Device.waitFor(nd::isFinishing);
        assertTrue(sent("requestClearJob jaction={\"JobId\":\"6001\""));
        assertEquals(null, CommonObjects.objCurrentJob);
        assertEquals(null, pref("currjob_id"));
        assertEquals("1 Station Road<<<Station", new DatabaseHandler(app).getALLCompJobs().get(0).getPick());
    }
}
