package com.tordato.cabtreasure;

import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group job run on GroupNotificationDetail over port 1101. */
@RunWith(RobolectricTestRunner.class)
public class GroupRunTest {

    Application app;

    @Before
    public void start() throws Exception {
        app = OfferJobsTest.begin();
    }

    @After
    public void stop() {
        OfferJobsTest.end();
    }

    /** The driver starts the group's first job from the journey list, as after accepting the group offer. */
    private GroupNotificationDetail startGroupJob(String... parts) throws Exception {
        CommonObjects.groupjobs = new ArrayList<>(List.of(parts));
        CommonObjects.objCurrentJob = new JobModel();
        Intent i = new Intent(app, CurrentJourney.class).putExtra("fname", "click").putExtra("groupName", "G7");
        CurrentJourney journey = Robolectric.buildActivity(CurrentJourney.class, i).setup().get();
        shadowOf((ListView) journey.findViewById(R.id.joblist)).performItemClick(0);
        OfferJobsTest.yes();
        GroupNotificationDetail screen = Robolectric.buildActivity(GroupNotificationDetail.class, shadowOf(journey).getNextStartedActivity()).setup().get();
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 4);
        return screen;
    }

    /** Taps a button once the previous exchange has closed its connection (the screen's requests share one socket field). */
    private static void tap(GroupNotificationDetail screen, String label) throws Exception {
        Device.waitFor(() -> screen.clientsocket.isClosed());
        Device.tap(screen.getWindow().getDecorView(), label);
    }

    /** Accepted on open, then arrive, POB, STC and clear, each confirmed over port 1101; the cleared job is stored as completed. */
    @Test
    public void groupJobRunsToClear() throws Exception {
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"));
        tap(screen, "Arrive");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 6);
        tap(screen, "POB");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 7);
        tap(screen, "STC");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 8);
        tap(screen, "Clear");
        Device.waitFor(screen::isFinishing);
        assertEquals(List.of("shuttle action button=8001=1=5=4=4=G7=ACK", "action button=8001=1=6=6=6=ACK", "action button=8001=1=7=2=2=ACK=" + CommonObjects.Appverison,
                "action button=8001=1=8=5=5=ACK", "shuttle action button=8001=1=2=1=0.0=G7=ACK"), DispatchServer.sent("tcp"));
        assertEquals(null, CommonObjects.objCurrentJob);
        new DatabaseHandler(app).getcurrentjob();
        assertEquals(null, CommonObjects.objCurrentJob);
        assertEquals("12.50", new DatabaseHandler(app).getALLCompJobs().get(0).getFare());
    }

    /** With more of the group to collect, POB returns to the journey list of the next pickups, where the next one starts. */
    @Test
    public void pobLeadsToNextPickups() throws Exception {
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"), GroupJobsTest.part("8002", "Mill Lane 2"));
        tap(screen, "Arrive");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 6);
        tap(screen, "POB");
        Device.waitFor(screen::isFinishing);
        CurrentJourney journey = Robolectric.buildActivity(CurrentJourney.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("NEXT PICKUPS", OfferJobsTest.text(journey, R.id.bar));
        ListView next = journey.findViewById(R.id.joblist);
        assertEquals(1, next.getAdapter().getCount());
        shadowOf(next).performItemClick(0);
        OfferJobsTest.yes();
        assertEquals(GroupNotificationDetail.class.getName(), shadowOf(journey).getNextStartedActivity().getComponent().getClassName());
        assertEquals("8002", CommonObjects.objCurrentJob.getJob_Id());
        assertEquals(0, new DatabaseHandler(app).getgroupcurrentjob("G7").size());
    }

    /** Runs the started job to STC and taps Clear. */
    private void runToClear(GroupNotificationDetail screen) throws Exception {
        runToStc(screen);
        tap(screen, "Clear");
    }

    /** Runs the started job through arrive and POB to STC. */
    private void runToStc(GroupNotificationDetail screen) throws Exception {
        tap(screen, "Arrive");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 6);
        tap(screen, "POB");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 7);
        tap(screen, "STC");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 8);
    }

    /** Turns an admin option on, as the admin set-up stores it. */
    private void settings(String column) {
        DatabaseHandler db = new DatabaseHandler(app);
        db.getWritableDatabase().execSQL("update admininfo set " + column + " = ?", new Object[]{"1"});
        db.getinfo();
    }

    /** On a metered job, clear sends the metered fare with waiting and shows the total. */
    @Test
    public void meteredClearShowsTotal() throws Exception {
        settings("fare_meter");
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("fares", 12.34f).putFloat("waitingtimecharge", 0.5f).commit();
        runToClear(screen);
        Device.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Total"));
        assertEquals("Total Fare is 12.80", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(DispatchServer.sent("tcp").contains("shuttle action button=8001=1=2=1=0.0=12.8=G7=ACK"));
        OfferJobsTest.yes();
        assertTrue(screen.isFinishing());
    }

    /** A metered 6 SEATER job, though not the driver's vehicle, is metered from POB without a meter choice; a clear the server refuses can be tapped again. */
    @Test
    public void meteredSixSeaterAndRefusedClear() throws Exception {
        settings("fare_meter");
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1").replace("Vehicle:saloon", "Vehicle:6 SEATER"));
        runToStc(screen);
        Device.waitFor(() -> screen.clientsocket.isClosed());
        DispatchServer.stop();
        try (ServerSocket refusing = port1101()) {
            new Thread(() -> {
                try (Socket s = refusing.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("false\n".getBytes());
                } catch (IOException e) {
                }
            }).start();
            Device.tap(screen.getWindow().getDecorView(), "Clear");
            Device.waitFor(() -> !screen.isclear);
        }
        assertEquals(8, CommonObjects.objCurrentJob.getStatus());
        assertFalse(screen.isFinishing());
    }

    /** Port 1101 of the stopped server, once its listener is closed (that waits for its accepting thread to wake). */
    private static ServerSocket port1101() throws Exception {
        for (int tries = 1; ; tries++) {
            try {
                return new ServerSocket(1101, 5, InetAddress.getByName(Device.HOST));
            } catch (BindException e) {
                if (tries == 500) throw e;
                Thread.sleep(20);
            }
        }
    }

    /** Waiting stopped twice by long-press adds each wait once to the total. */
    @Test
    public void waitingCountedOnce() throws Exception {
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"));
        screen.findViewById(R.id.b_waiting).performLongClick();
        Thread.sleep(1100);
        screen.findViewById(R.id.b_move).performLongClick();
        screen.findViewById(R.id.b_waiting).performLongClick();
        screen.findViewById(R.id.b_move).performLongClick();
        assertEquals(CommonObjects.waittimer, CommonObjects.prevwaittimer);
    }

    /** With extras on, a cleared job goes on to the extra charges screen. */
    @Test
    public void clearWithExtrasOpensExtraCharges() throws Exception {
        settings("is_extra");
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"));
        runToClear(screen);
        Device.waitFor(screen::isFinishing);
        Intent extras = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExtraCharges.class.getName(), extras.getComponent().getClassName());
        assertEquals("8001", extras.getStringExtra("jobid"));
        assertEquals("no", extras.getStringExtra("fares"));
    }

    /** Once aboard, the driver types a new destination; the server's plot for it is shown and stored. */
    @Test
    public void changedDestinationTakesServersPlot() throws Exception {
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"));
        tap(screen, "Arrive");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 6);
        tap(screen, "POB");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 7);
        tap(screen, "Change Dest");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.userInput)).setText("1 Central Road");
        prompt.findViewById(R.id.okbutton).performClick();
        Device.waitFor(() -> !prompt.isShowing());
        assertTrue(DispatchServer.sent("tcp").contains("request change address=8001=1=101=Quay Street=1 Central Road"));
        assertEquals("1 CENTRAL ROAD", OfferJobsTest.text(screen, R.id.Destinationdetail));
        assertEquals("Central", OfferJobsTest.text(screen, R.id.destinationplot));
        CommonObjects.objCurrentJob = null;
        new DatabaseHandler(app).getcurrentjob();
        assertEquals("1 CENTRAL ROAD<<<Central", CommonObjects.objCurrentJob.getDest());
    }

    /** A no-show ends the job once the controller authorises it. */
    @Test
    public void noShowEndsJobOnceAuthorised() throws Exception {
        settings("fare_meter");
        OfferJobsTest.connect();
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"));
        assertTrue(screen.findViewById(R.id.noshow).isShown());
        screen.findViewById(R.id.noshow).performLongClick();
        OfferJobsTest.yes();
        Device.waitFor(() -> DispatchServer.sent("tcp").contains("request auth=8001=1=10=1"));
        DispatchServer.push(Device.DRIVER_ID, "authStatus", "yes");
        Device.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return screen.isFinishing();
        });
        assertEquals(null, CommonObjects.objCurrentJob);
    }

    /** The driver picks another plot for the destination from the server's list. */
    @Test
    public void plotChangeUpdatesDestination() throws Exception {
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"));
        tap(screen, "Plots");
        Device.waitFor(() -> "Choose Plots".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        OfferJobsTest.yes();
        Device.waitFor(() -> "Airport".equals(OfferJobsTest.text(screen, R.id.destinationplot)));
        assertTrue(DispatchServer.sent("tcp").contains("select as directed=1=8001=2=Airport"));
        assertEquals("Quay Street<<<Airport", CommonObjects.objCurrentJob.getDest());
    }

    /** Panic and calm are each reported over port 1101 and remembered as the driver's status. */
    @Test
    public void panicThenCalm() throws Exception {
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        screen.findViewById(R.id.b_pnic).performLongClick();
        Device.waitFor(() -> "1".equals(prefs.getString("driverstatus", "")));
        assertTrue(screen.findViewById(R.id.b_clam).isShown());
        screen.findViewById(R.id.b_clam).performLongClick();
        Device.waitFor(() -> "2".equals(prefs.getString("driverstatus", "")));
        assertTrue(screen.findViewById(R.id.b_pnic).isShown());
        Device.waitFor(() -> DispatchServer.sent("tcp").containsAll(List.of("request panic unpanic=1=true", "request panic unpanic=1=false")));
    }

    /** With the server gone, panic, calm and the plot list only ask for another try; the arrived job stays as it was. */
    @Test
    public void failedRequestsOnlyAskToRetry() throws Exception {
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"));
        tap(screen, "Arrive");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 6);
        Device.waitFor(() -> screen.clientsocket.isClosed());
        DispatchServer.stop();
        screen.findViewById(R.id.b_pnic).performLongClick();
        Device.waitFor(() -> ShadowToast.showedToast("Please Try Again"));
        assertEquals(6, CommonObjects.objCurrentJob.getStatus());
        assertFalse(screen.findViewById(R.id.b_arrive).isShown());
        ShadowToast.reset();
        screen.findViewById(R.id.b_clam).performLongClick();
        Device.waitFor(() -> ShadowToast.showedToast("Please Try Again"));
        assertEquals("Quay Street", CommonObjects.objCurrentJob.getDest());
        ShadowToast.reset();
        Device.tap(screen.getWindow().getDecorView(), "Plots");
        Device.waitFor(() -> ShadowToast.showedToast("Please Try Again"));
        assertEquals(6, CommonObjects.objCurrentJob.getStatus());
        assertFalse(screen.isFinishing());
    }

    /** Before pickup, navigation heads for the pickup; the group's other pickups can be looked up and the customer messaged. */
    @Test
    public void navigationMorePickupsAndMessage() throws Exception {
        settings("is_navi");
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"), GroupJobsTest.part("8002", "Mill Lane 2"));
        tap(screen, "Navigate");
        assertEquals("google.navigation:q=High+Street+1", shadowOf(screen).getNextStartedActivity().getDataString());
        tap(screen, "More Pick Ups");
        Intent more = shadowOf(screen).getNextStartedActivity();
        assertEquals(CurrentJourney.class.getName(), more.getComponent().getClassName());
        assertEquals("noclick", more.getStringExtra("fname"));
        tap(screen, "Send");
        assertEquals(CustomerWritemsg.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A passenger not picked up while others of the group wait: the job ends and the journey list shows the next pickups. */
    @Test
    public void noPickupMovesToNextPickups() throws Exception {
        GroupNotificationDetail screen = startGroupJob(GroupJobsTest.part("8001", "High Street 1"), GroupJobsTest.part("8002", "Mill Lane 2"));
        tap(screen, "No Pickup");
        OfferJobsTest.yes();
        Device.waitFor(screen::isFinishing);
        assertTrue(DispatchServer.sent("tcp").contains("shuttle action button=8001=1=13=999=999=G7=ACK"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CurrentJourney.class.getName(), next.getComponent().getClassName());
        assertEquals("G7", next.getStringExtra("groupName"));
        CommonObjects.objCurrentJob = null;
        new DatabaseHandler(app).getcurrentjob();
        assertEquals(null, CommonObjects.objCurrentJob);
    }
}
