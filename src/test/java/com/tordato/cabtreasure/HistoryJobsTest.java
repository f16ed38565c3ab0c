/*
 * Robolectric tests that drive the notice list, the job history tabs and a job's Pay action
 * against a DispatchServer started fresh for each test. Each test seeds rows with DatabaseHandler,
 * opens the screens and reads their views. Every timestamp comes from at(), so the rows always
 * fall inside today, this week and the shift. A started activity is read from the intent its
 * parent queued and built by hand. Only payLaterRefused binds a SignalRService, so stop()
 * disconnects it only when it is non-null.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.github.signalr4j.client.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by connect(); it stays null in tests that never connect.
     */
    private SignalRService service;

    @Before
    public void start() throws Exception {
        // Starts the server and passes its result to Device.verified before Device.setUp, so each
        // test runs against its own server.
        Device.verified(app, Device.startServer());
        Device.setUp(app);
    }

    @After
    public void stop() {
        if (service != null) service.disconnectServer();
        DispatchServer.stop();
        // jobHistory sets a login time; clearing it keeps that shift start out of later tests.
        CommonObjects.setlogintime("");
    }

    /**
     * Formats the current time minus ago milliseconds in the default zone. For example, at("yyyy
     * MM dd_HH:mm:ss", 3600_000) gives the moment one hour ago.
     */
    private static String at(String pattern, long ago) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - ago));
    }

    /** The home screen opens the notices: newest first; a message notice and a job notice each open their detail. */
    @Test
    public void notifications() {
        DatabaseHandler db = new DatabaseHandler(app);
        // This job notice is an hour old and the message notice below is stamped now. Newest first
        // therefore puts the message at position 0 and this job at 1. Its pickup and destination
        // come from the text split at "<<", as the assertion at the end checks.
        db.addNotification("You Have Recieve A New Job", "", at("yyyy MM dd_HH:mm:ss", 3600_000), "job", "18/12/2026   09:30pickupdestiationTerminal 5<<12 High Street");
        db.addNotification("New Message: \nCall the office", "", at("yyyy MM dd_HH:mm:ss", 0), "msg", "no");
        NotificationList list = Robolectric.buildActivity(NotificationList.class, Device.fromHome("Notifications", NotificationList.class)).setup().get();
        ListView rows = list.findViewById(R.id.joblist);
        assertEquals(2, rows.getAdapter().getCount());

        // Position 0 is the newer message notice.
        rows.performItemClick(null, 0, 0);
        NotificationListDetail message = Robolectric.buildActivity(NotificationListDetail.class, shadowOf(list).getNextStartedActivity()).create().get();
        // what the platform checks after onCreate (SuperNotCalledException)
        assertTrue(ReflectionHelpers.<Boolean>getField(message, "mCalled"));
        assertEquals("msg", message.jobtype);

        // setup() rather than create(), so the detail's views are filled before they are read.
        rows.performItemClick(null, 1, 1);
        NotificationListDetail job = Robolectric.buildActivity(NotificationListDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("You Have Recieve A New Job", ((TextView) job.findViewById(R.id.tvmessagedialogtitle)).getText().toString());
        assertEquals("PickUp : Terminal 5\nDestinaton : 12 High Street", ((TextView) job.findViewById(R.id.pickupdestination)).getText().toString());
    }

    /** The menu's job history: cash and account jobs apart, shift, today's and this week's counts and earnings, paid jobs. */
    @Test
    public void jobHistory() throws Exception {
        // Login one hour ago, so the jobs stamped now fall inside the current shift.
        CommonObjects.setlogintime(at("yyyy/MM/dd HH:mm", 3600_000));
        DatabaseHandler db = new DatabaseHandler(app);
        String time = at("dd/MM/yyyy   HH:mm", 0);
        // Fares 12.50 + 20.00 + 30.00 give the shift total 62.5. Only the Credit Card job carries
        // a transaction id, so it alone is paid.
        db.addCompJobs(time, "Terminal 5", "High Street", "12.50", "5001", "1", "", "Cash");
        db.addCompJobs(time, "Station", "Airport", "20.00", "5002", "1", "", "Account");
        db.addCompJobs(time, "Central", "Station", "30.00", "5003", "1", "T5003-1", "Credit Card");
        // Builds the tab host; each tab's screen is then built on its own through tab().
        Robolectric.buildActivity(JobTabs.class, new Intent(app, JobTabs.class)).setup();

        JobSchema history = tab(JobSchema.class);
        ListView jobs = history.findViewById(R.id.joblist);
        // The list adapter is attached later, so wait until it exists.
        Device.waitFor(() -> jobs.getAdapter() != null);
        assertEquals("Terminal 5", ((JobSchmeModel) jobs.getAdapter().getItem(0)).getPick());
        // Switches the list to account jobs. The reload is not immediate, so the next line polls
        // until the first pickup becomes "Station".
        Device.tap(history.getWindow().getDecorView(), "Account");
        Device.waitFor(() -> ((JobSchmeModel) jobs.getAdapter().getItem(0)).getPick().equals("Station"));

        Activity shift = tab(ShiftJobs.class);
        assertEquals("3", text(shift, R.id.TotalJobsValue));
        // The sum of all three fares, as the screen formats it.
        assertEquals(" 62.5", text(shift, R.id.shiftEarnedValue));
        assertEquals("3", text(shift, R.id.dailyTotalJobsValue));
        // A label only; the daily amount is shown elsewhere.
        assertEquals(" Earned (\u00a3) : ", text(shift, R.id.DailyEarned));
        Device.tap(shift.getWindow().getDecorView(), "Daily Details");
        dailyJobsdetails daily = Robolectric.buildActivity(dailyJobsdetails.class, shadowOf(shift).getNextStartedActivity()).setup().get();
        // All three jobs are dated today.
        assertEquals(3, ((ListView) daily.findViewById(R.id.dailyyjoblist)).getAdapter().getCount());

        assertEquals("3", text(tab(WeeklyJobs.class), R.id.weeklyTotalJobsvalue));

        // Only the Credit Card job from the seed has a transaction id.
        ListView paid = tab(HistoryPaidJob.class).findViewById(R.id.joblist);
        assertEquals(1, paid.getAdapter().getCount());
        assertEquals("T5003-1", ((JobSchmeModel) paid.getAdapter().getItem(0)).getTransactionId());
    }

    /** A job from the history: its detail shows time, pickup, destination and fare; Pay for a job the server does not know shows its error text and the screen stays. */
    @Test
    public void payLaterRefused() throws Exception {
        // Connect first, so the detail screen can bind the service and send Pay to the server.
        connect();
        String time = at("dd/MM/yyyy   HH:mm", 0);
        // No job with id 7777 exists on the server, which produces the error text awaited below.
        new DatabaseHandler(app).addCompJobs(time, "Station", "Airport", "20.00", "7777", "1", "", "Cash");
        JoschemeDetail detail = detailOfFirstJob();
        assertEquals(time, text(detail, R.id.time_jobdetail));
        assertEquals("Station", text(detail, R.id.pickjobdetail));
        assertEquals("Airport", text(detail, R.id.dest_jobdetail));
        assertEquals("20.00", text(detail, R.id.fare_jobdetail));
        Device.tap(detail.getWindow().getDecorView(), "Pay");
        // The reply arrives asynchronously, so poll until a dialog with that exact message is
        // shown.
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Unknown job 7777".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(detail.isFinishing());
    }

    private JoschemeDetail detailOfFirstJob() throws Exception {
        JobSchema history = tab(JobSchema.class);
        ListView jobs = history.findViewById(R.id.joblist);
        Device.waitFor(() -> jobs.getAdapter() != null);
        jobs.performItemClick(null, 0, 0);
        // Builds the detail from the intent the list click queued, then idles the main looper so
        // work the detail posted runs before it is read.
        JoschemeDetail detail = Robolectric.buildActivity(JoschemeDetail.class, shadowOf(history).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** The driver's service, bindable by the screens and connected to the stand-in server. */
    private void connect() throws Exception {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        service = Robolectric.buildService(SignalRService.class).create().startCommand(0, 1).get();
        // Registers this instance's binder, so a bindService call from any screen receives the
        // same service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignalRService.class), service.onBind(null));
        Device.waitFor(() -> service.gethubState() == ConnectionState.Connected);
    }

    /** A tab's screen as JobTabs sets it up (Robolectric runs no embedded activities). */
    private <T extends Activity> T tab(Class<T> screen) {
        // Each call builds a new instance, so detailOfFirstJob gets its own JobSchema and not the
        // one from another tab() call.
        return Robolectric.buildActivity(screen, new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
    }

    /**
     * Assumes the id exists and is a TextView; otherwise findViewById returns null or the cast
     * fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
