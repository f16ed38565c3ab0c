/*
 * Robolectric tests of the zone screens and bidding against the in-process DispatchServer: zone
 * lists and details, zone bids from the alert menu and the bid zones, job bids, polling, and the
 * popups that use port 1101. Each test gets a connected SignalRService in start. stop disconnects
 * it, stops the server and clears the current job. A test builds a screen, waits for its adapter
 * to fill, acts on rows and dialogs, then checks the calls the server logged for the driver, the
 * latest toast, or the screen that started() finds next. Timed refreshes are driven by advancing
 * the main looper, and other drivers' requests reach the server over a raw socket through tcp().
 */
package com.tordato.cabtreasure;

import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;

import dispatchserver.DispatchServer;
import com.github.signalr4j.client.ConnectionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlotsBidsTest {

    Application app;
    SignalRService service;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The service is kept so stop() can disconnect it.
        service = Device.connected(app);
    }

    @After
    public void stop() {
        // Same order as in the payment tests: the hub is disconnected before the server stops.
        service.disconnectServer();
        DispatchServer.stop();
        CommonObjects.objCurrentJob = null;
    }

    /** The zone list shows jobs and drivers per zone, refreshes every 7 s, and a zone opens its jobs and vehicles. */
    @Test
    public void plotsAndDetails() throws Exception {
        // The intent comes from the home menu entry named Zones.
        Plots plots = Robolectric.buildActivity(Plots.class, Device.fromHome("Zones", Plots.class)).setup().get();
        ListView rows = plots.findViewById(R.id.plotslist);
        // The server lists three zones; row 1 is Airport.
        Device.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertEquals("Airport", ((PlotsModel) rows.getAdapter().getItem(1)).getPlots());
        assertEquals("3", ((PlotsModel) rows.getAdapter().getItem(1)).getthirtyj());
        // Advancing the clock by 7 s fires one refresh, so a second identical requestPlots call
        // must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Device.waitFor(() -> DispatchServer.sent(Device.DRIVER_ID).stream().filter("requestPlots request plots=1"::equals).count() == 2);

        // No row view is needed; position 1 and id 1 select Airport.
        rows.performItemClick(null, 1, 1);
        PlotDetails details = Robolectric.buildActivity(PlotDetails.class, started(PlotDetails.class)).setup().get();
        assertEquals("Airport", ((TextView) details.findViewById(R.id.bar)).getText().toString());
        // Airport shows one job and three vehicles.
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.plotDetailList)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.vehicleDetailList)).getAdapter().getItemCount());
    }

    /** From the alert menu the driver bids on a zone; then the office awards him a job, which becomes his current job. */
    @Test
    public void bidOnZoneAndAward() throws Exception {
        CommonObjects.setIsbid("1");
        AlertMenu menu = Robolectric.buildActivity(AlertMenu.class).setup().get();
        menu.findViewById(R.id.b_bid).performClick();
        ActivityController<BidSchema> shown = Robolectric.buildActivity(BidSchema.class, started(BidSchema.class)).setup();
        BidSchema bids = shown.get();
        ListView zones = bids.findViewById(R.id.bidlist);
        Device.waitFor(() -> zones.getAdapter() != null && zones.getAdapter().getCount() == 3);

        // The long-press listener is called directly on row 1, Airport, and the dialog it opens is
        // confirmed.
        zones.getOnItemLongClickListener().onItemLongClick(zones, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> "Your bid in Airport sent successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("requestDriverBid driver bid=2=1=0=Airport"));

        // The pushed job's Waiting and Parking are changed from 0 to 1.50 and 3.00, so the asserts
        // below prove the pushed values are used.
        DispatchServer.push(Device.DRIVER_ID, "driverBid", "JobId:" + FutureJobsTest.JOB.replace("\"Waiting\":\"0\",\"Parking\":\"0\"", "\"Waiting\":\"1.50\",\"Parking\":\"3.00\""));
        // The award opens PushNotification; started fails if another screen comes first.
        started(PushNotification.class);
        assertEquals("7001", CommonObjects.objCurrentJob.getJob_Id());
        assertEquals("1.50", CommonObjects.objCurrentJob.getWaiting());
        assertEquals("3.00", CommonObjects.objCurrentJob.getParking());

        // closing the screen releases its binding to the service
        int bound = shadowOf(app).getBoundServiceConnections().size();
        // Destroying the screen must drop exactly one binding.
        shown.pause().stop().destroy();
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
    }

    /** In the bid zones the driver bids on a zone other drivers bid on; a zone with jobs lists them, scrolls, and his bid on a job makes it his current job. */
    @Test
    public void bidZonesAndJobs() throws Exception {
        // Two other drivers bid over port 1101 before the screen opens.
        tcp("driver bid=1=3=0");
        tcp("driver bid=2=2=0");
        // Six jobs, 8101 to 8106, with Airport pickups are pushed to driver 3.
        for (int i = 1; i <= 6; i++) DispatchServer.push("3", "despatchBooking", "JobId:{\"JobId\":\"810" + i + "\",\"Pickup\":\"Gate " + i + "<<<Airport\",\"Did\":\"\"}");
        Plots_bid zones = Robolectric.buildActivity(Plots_bid.class).setup().get();
        ListView rows = zones.findViewById(R.id.plotslist);
        Device.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);

        // Row 0 is Central; the tap opens a confirm dialog before the bid is sent.
        rows.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> "Your bid in Central sent successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        rows.performItemClick(null, 1, 1);
        ActivityController<BidDetails> shown = Robolectric.buildActivity(BidDetails.class, started(BidDetails.class)).setup();
        BidDetails jobs = shown.get();
        ListView list = jobs.findViewById(R.id.bidlist);
        // Airport's job list fills to seven rows.
        Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        // After one press of the down button, row 3 reports 3 as its selected position.
        jobs.findViewById(R.id.down).performClick();
        assertEquals(3, ((BidJobModel) list.getAdapter().getItem(3)).getSelectedPos());

        // Row 0 is job 5001, which the confirmed bid makes the current job.
        list.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(PushNotification.class);
        assertEquals("5001", CommonObjects.objCurrentJob.getJob_Id());

        // closing the screen releases its binding to the service
        int bound = shadowOf(app).getBoundServiceConnections().size();
        shown.pause().stop().destroy();
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
    }

    /** The bid zones keep polling every 10 s: at once on a return without a stop, and again after a poll that found the hub down; a zone's details tapped while it is down leave no progress dialog. */
    @Test
    public void bidZonesKeepPolling() throws Exception {
        // The controller is kept so the screen can be paused and resumed.
        ActivityController<Plots_bid> shown = Robolectric.buildActivity(Plots_bid.class).setup();
        ListView rows = shown.get().findViewById(R.id.plotslist);
        Device.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // A pause and resume without a stop polls at once, giving the second poll.
        shown.pause().resume();
        Device.waitFor(() -> polls() == 2);

        service.disconnectServer();
        // The details button of a row view built by the adapter is pressed while the hub is down.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.gotoDetails).performClick();
        Device.waitFor(() -> !CommonObjects.progress.isShowing());
        // Each check advances 10 s until a poll with the hub down shows the connection toast.
        Device.waitFor(() -> tenSecondsLater() && ShadowToast.showedToast("Please check your internet and try again! "));
        // Restarting SignalR and waiting for Connected must bring the polls back.
        service.startSignalR();
        Device.waitFor(() -> service.gethubStateOnly() == ConnectionState.Connected);
        Device.waitFor(() -> tenSecondsLater() && polls() >= 3);
    }

    private static boolean tenSecondsLater() {
        // Advances the clock 10 s and returns true, so placed first in a waitFor condition it
        // moves time on before every check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return true;
    }

    private static long polls() {
        // Counts bid-zone polls by their call prefix.
        return DispatchServer.sent(Device.DRIVER_ID).stream().filter(s -> s.startsWith("requestPlotsBidding ")).count();
    }

    /** The bid list follows the server between zones and jobs; in fastest-finger mode a long press bids at once on the job shown. */
    @Test
    public void bidListFollowsModeAndFastestFingerBidsOnJob() throws Exception {
        // The bidding type is static, so it is saved here and put back in finally.
        String bidding = CommonObjects.getEnableBidding();
        // the bidding type the admin set-up stores from the server
        DatabaseHandler db = new DatabaseHandler(app);
        // Fastest Finger is written to the stored admin info, and getinfo is called to read it
        // again before the screen is built.
        db.getWritableDatabase().execSQL("update admininfo set EnableBidding = ?", new Object[]{"Fastest Finger"});
        db.getinfo();
        try {
            BidSchema bids = Robolectric.buildActivity(BidSchema.class).setup().get();
            ListView list = bids.findViewById(R.id.bidlist);
            // The list starts with a BidAdapter of zones.
            Device.waitFor(() -> list.getAdapter() instanceof BidAdapter);
            // One Airport job, 5001, as a bidding list with fields split by <<.
            String jobs = "2<<Airport<<1<<5001<<09:30<<Terminal 5<<12 High Street<<12.50<<Saloon<<1<<1<<1<<1<<1<<1";
            DispatchServer.push(Device.DRIVER_ID, "biddingList", jobs);
            Device.waitFor(() -> list.getAdapter() instanceof JobBidAdapter);
            // Zones split by >> switch the list back to zones; the next push switches to jobs
            // again.
            DispatchServer.push(Device.DRIVER_ID, "biddingList", "1<<Central<<0>>2<<Airport<<1");
            Device.waitFor(() -> list.getAdapter() instanceof BidAdapter);
            DispatchServer.push(Device.DRIVER_ID, "biddingList", jobs);
            Device.waitFor(() -> list.getAdapter() instanceof JobBidAdapter);

            // In this mode the long press sends the job bid with no confirm dialog.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            Device.waitFor(() -> DispatchServer.sent(Device.DRIVER_ID).contains("requestDriverBid driver job bid=2=1=5001=Airport"));
        } finally {
            CommonObjects.setEnableBidding(bidding);
        }
    }

    /** The zone popup of the job screen reads the zones over port 1101. */
    @Test
    public void plotsAlertOverTcp() throws Exception {
        PlotsAlert alert = Robolectric.buildActivity(PlotsAlert.class).setup().get();
        ListView rows = alert.findViewById(R.id.plotslist);
        Device.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // Row 2 is Station, read over port 1101.
        assertEquals("Station", ((PlotsModel) rows.getAdapter().getItem(2)).getPlots());
    }

    /** The bid popup works over port 1101: it lists the zones and bids on one. */
    @Test
    public void bidAlertOverTcp() throws Exception {
        BidSchemaAlert alert = Robolectric.buildActivity(BidSchemaAlert.class, Device.fromHome("Bid on Zones", BidSchemaAlert.class)).setup().get();
        ListView zones = alert.findViewById(R.id.bidlist);
        Device.waitFor(() -> zones.getAdapter() != null && zones.getAdapter().getCount() == 3);
        zones.getOnItemLongClickListener().onItemLongClick(zones, null, 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The popup's toast text differs from the one on the hub path.
        Device.waitFor(() -> "You Bidding Request in Station sent successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Another driver's request on port 1101. */
    private static void tcp(String line) throws Exception {
        try (Socket s = new Socket(Device.HOST, 1101)) {
            s.getOutputStream().write(line.getBytes());
            // Reading until the server closes the socket means the request has been handled when
            // tcp returns.
            s.getInputStream().readAllBytes();
        }
    }

    /** Waits until the program starts an activity, which must be of the given class. */
    private Intent started(Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        // Assigns inside the condition so the found intent is kept.
        Device.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Unlike the payment tests' started, the first recorded start must be the expected class;
        // nothing is skipped.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
