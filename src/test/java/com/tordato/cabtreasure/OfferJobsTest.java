/*
 * Robolectric tests of single job offers. A connected SignalRService gets despatchBooking pushes
 * from the DispatchServer and starts a PushNotification screen, which each test builds from that
 * intent and then accepts, rejects or leaves to run out. The setup, teardown and offer helpers are
 * static so other test classes, OnRoadJobTest among them, can use them; the connected service is
 * therefore kept in a static field too. begin() has to run before a test and end() after it, so
 * the hub stops before the server does.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Single offers (PushNotification) as the connected service hands them on from despatchBooking pushes. */
@RunWith(RobolectricTestRunner.class)
public class OfferJobsTest {

    /**
     * A JSON offer whose pickup and destination each join an address and a plot with "<<<". The
     * screen shows the two parts in separate fields.
     */
    static final String OFFER = "{\"JobId\":\"7001\",\"Pickup\":\"Terminal 5<<<Airport\",\"Destination\":\"12 High Street<<<Central\","
            + "\"PickupDateTime\":\"01/06/2025 09:30\",\"Cust\":\"Dana White\",\"Mob\":\"07700900123\",\"Fare\":\"45.00\",\"Vehicle\":\"SALOON\","
            + "\"Did\":\"1\",\"DriverFares\":\"40.00\",\"Waiting\":\"2\",\"Parking\":\"3\"}";

    Application app;

    @Before
    public void start() throws Exception {
        app = begin();
    }

    /** A verified, set-up device with no job, the stand-in server running, and offer sounds that play. */
    static Application begin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first so a job, service or auth value left by an earlier test is not seen by
        // this one.
        CommonObjects.objCurrentJob = null;
        CommonObjects.signalRService = null;
        CommonObjects.isauth = 0;
        Device.verified(app, Device.startServer());
        Device.setUp(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return app;
    }

    @After
    public void stop() {
        end();
    }

    /**
     * The service that connect() started, kept so end() can disconnect it.
     */
    private static SignalRService connected;

    /** Stops the connected service's hub, which would otherwise retry the stopped server without end, then the server. */
    static void end() {
        if (connected != null) connected.disconnectServer();
        // Cleared so a later end() with no connect() in between does not disconnect the old
        // service again.
        connected = null;
        DispatchServer.stop();
    }

    /** The service as the app starts it, connected to the stand-in server and bindable by the screens. */
    static void connect() {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand starts the service so it connects. Its binder is then registered, so any
        // screen that binds gets this same instance.
        SignalRService service = connected = Robolectric.buildService(SignalRService.class).create().startCommand(0, 0).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignalRService.class), service.onBind(null));
    }

    /** Pushes a despatchBooking text and returns the screen the service opens for it. */
    static Intent offer(String text) throws Exception {
        return offer("despatchBooking", text);
    }

    /** Pushes hub message method(text) and returns the screen the service opens for it. */
    static Intent offer(String method, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DispatchServer.push(Device.DRIVER_ID, method, text);
        // A one-element array, because the lambda can only assign to an element of an effectively
        // final local.
        Intent[] next = new Intent[1];
        Device.waitFor(() -> {
            // Each poll moves the main looper on by 1 s so the service's posted work runs.
            // getNextStartedActivity removes the intent it returns, so the first non-null one is
            // kept in next[0].
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** The JSON offer shows addresses, plots and the countdown; Accept stores the job and opens its detail screen. */
    @Test
    public void acceptedOfferBecomesCurrentJob() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, true).commit();
        connect();
        // The offer text is "JobId:" followed by the JSON.
        Intent i = offer("JobId:" + OFFER);
        assertEquals(PushNotification.class.getName(), i.getComponent().getClassName());
        PushNotification screen = Robolectric.buildActivity(PushNotification.class, i).setup().get();
        // Waits until the countdown text has been written before reading the other fields.
        Device.waitFor(() -> ((TextView) screen.findViewById(R.id.timerstext)).getText().length() > 0);
        assertEquals("Terminal 5", text(screen, R.id.jobnoti_text));
        assertEquals("Airport", text(screen, R.id.pickuppointplot));
        assertEquals("12 High Street", text(screen, R.id.dest_text));
        assertEquals("Central", text(screen, R.id.Destinationpointplot));
        // ShowPlotOnJobOffer was set, so the plot fields are filled, and mPlay in STARTED state
        // means the offer sound is playing.
        assertTrue(shadowOf(screen.mPlay).getState() == ShadowMediaPlayer.State.STARTED);

        Device.tap(screen.getWindow().getDecorView(), "Accept Job");
        assertEquals(NotificationDetail.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Cleared and then reloaded from the database, so the checks cover what Accept stored and
        // not the job held in memory.
        CommonObjects.objCurrentJob = null;
        new DatabaseHandler(app).getcurrentjob();
        assertEquals("7001", CommonObjects.objCurrentJob.getJob_Id());
        assertEquals(0, CommonObjects.objCurrentJob.getStatus());
        assertEquals("40.00", CommonObjects.objCurrentJob.getDriverFares());
        assertEquals("2", CommonObjects.objCurrentJob.getWaiting());
        assertEquals("3", CommonObjects.objCurrentJob.getParking());
    }

    /** A colon-tagged offer is rejected through the controller's authorisation. */
    @Test
    public void rejectWithAuthorisation() throws Exception {
        connect();
        // Colon-separated form: keys and values alternate, and an empty value shows as "::".
        PushNotification screen = Robolectric.buildActivity(PushNotification.class,
                offer("JobId:7002:Pickup:Station Road:Destination:Airport Way:PickupDateTime:01/06/2025 10:00:Cust:Bo:Mob:077:Fare:9:Vehicle:saloon"
                        + ":Account::Lug:0:Passengers:1:Journey:O/W:Payment:Cash:Special::Extra:0:Via::Did:1")).setup().get();
        assertEquals("Station Road", text(screen, R.id.jobnoti_text));
        rejectAndWait(screen);
        // With job authorisation enabled, a reject is sent as requestRejectJobAuth and no job
        // becomes current.
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("requestRejectJobAuth request auth=7002=1=11=1"));
        assertEquals(null, CommonObjects.objCurrentJob);
    }

    /** With job authorisation disabled an alert offer is rejected at once. */
    @Test
    public void rejectWithoutAuthorisation() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SharedPreferencesObj.DisableJobAuth, true).commit();
        connect();
        PushNotification screen = Robolectric.buildActivity(PushNotification.class,
                offer("AlertJobId:7003:Pickup:Mill Lane:Destination:Quay:PickupDateTime:01/06/2025 11:00:Cust:Cy:Mob:077:Fare:7:Vehicle:saloon"
                        + ":Account::Lug:0:Passengers:1:Journey:O/W:Payment:Cash:Special::Extra:0:Via::Did:1")).setup().get();
        assertEquals("Mill Lane", text(screen, R.id.jobnoti_text));
        rejectAndWait(screen);
        // With DisableJobAuth set, the same reject goes out as an actionButton request ending in
        // ACK.
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("actionButton action button=7003=1=11=1=ACK"));
    }

    /** An offer left to run out is reported as missed. */
    @Test
    public void timeoutReportsMissedJob() throws Exception {
        connect();
        Intent i = offer("JobId:" + OFFER);
        // Sets is_jobtime in admininfo to "1" after the offer arrives but before PushNotification
        // is built. With that value the screen ends in the missed-job dialog and sends an
        // actionButton request for 7001.
        new DatabaseHandler(app).getWritableDatabase().execSQL("update admininfo set is_jobtime = ?", new Object[]{"1"});
        PushNotification screen = Robolectric.buildActivity(PushNotification.class, i).setup().get();
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("One Job missed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Device.waitFor(() -> DispatchServer.sent(Device.DRIVER_ID).contains("actionButton action button=7001=1=12=1"));
        assertEquals(null, CommonObjects.objCurrentJob);
    }

    static void rejectAndWait(Activity screen) throws Exception {
        // Waits for the service to register itself in CommonObjects before tapping Reject.
        Device.waitFor(() -> CommonObjects.signalRService != null);
        Device.tap(screen.getWindow().getDecorView(), "Reject Job");
        yes();
        Device.waitFor(screen::isFinishing);
    }

    /** Confirms the dialog on screen. */
    static void yes() {
        // Clicks the positive button of the newest dialog, then drains the main looper so the work
        // that click starts is done. If no dialog has been shown, getLatestAlertDialog gives null
        // and this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
