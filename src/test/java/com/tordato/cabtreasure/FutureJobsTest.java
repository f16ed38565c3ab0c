package com.tordato.cabtreasure;

import android.app.Application;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordato.cabtreasure.FutureJobs.FutureJobs;
import com.tordato.cabtreasure.FutureJobs.FutureJobTabs;
import com.tordato.cabtreasure.FutureJobs.TodayJobs;
import com.tordato.cabtreasure.FutureJobs.UpdateJobAlert;
import com.tordato.cabtreasure.home.ActivityHome;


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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FutureJobsTest {

    static final String JOB = "{\"JobId\":\"7001\",\"Pickup\":\"Terminal 5<<<Airport\",\"Destination\":\"12 High Street<<<Central\","
            + "\"PickupDateTime\":\"01/06/2030 09:30\",\"Cust\":\"Dana White\",\"Mob\":\"07700900123\",\"Fare\":\"45.00\",\"Vehicle\":\"SALOON\","
            + "\"Account\":\"\",\"Lug\":\"2\",\"Passengers\":\"1\",\"Journey\":\"One Way\",\"Payment\":\"Cash\",\"Special\":\"\",\"Extra\":\"\","
            + "\"Via\":\"Kings Road\",\"Did\":\"1\",\"BabySeats\":\"0<<<0\",\"ShowFares\":\"1\",\"JobCode\":\"4321\",\"DriverFares\":\"40.00\","
            + "\"Waiting\":\"0\",\"Parking\":\"0\"}";

    Application app;
    SignalRService service;
    ActivityController<FutureJobNotification> offered;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = Device.connected(app);
    }

    @After
    public void stop() {
        service.disconnectServer();
        DispatchServer.stop();
        CommonObjects.objCurrentJob = null;
    }

    /** The server offers a pre-booked job; the driver accepts it and it is kept as a future job, vias included. */
    @Test
    public void offerAccepted() throws Exception {
        FutureJobNotification offer = offer("PreJobId:" + JOB);
        Device.tap(offer.getWindow().getDecorView(), "Accept Job");
        Device.waitFor(offer::isFinishing);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("preJobActionButton prejob action button=7001=1=17"));
        FututreJObModel job = new DatabaseHandler(app).getFutureJobs("7001");
        assertEquals("Terminal 5<<<Airport", job.getPikup());
        assertEquals("Kings Road", job.getVia());
    }

    /** The alert text form is shown like the JSON form and can be rejected; the closed offer is not reported as missed later. */
    @Test
    public void textOfferRejected() throws Exception {
        admin("is_jobtime", "5");
        FutureJobNotification offer = offer("AlertPreJobId:7002:Pickup:Station Road<<<Station:Destination:Airport:PickupDateTime:01/06/2030 10:00"
                + ":Cust:Eve:Mob:077:Fare:20:Vehicle:SALOON:Lug:0:Passengers:1:Journey:One Way:Payment:Cash:Account:ACC1"
                + ":Special::Extra::Via::Did:1:BabySeats:0<<<0");
        long end = System.currentTimeMillis() + 6500; // the countdown would report a miss at about 5 s
        assertEquals("Station Road<<<Station", ((TextView) offer.findViewById(R.id.jobnoti_text)).getText().toString());
        Device.tap(offer.getWindow().getDecorView(), "Reject Job");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(offer::isFinishing);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("preJobActionButton prejob action button=7002=1=11"));
        offered.destroy();
        Device.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(DispatchServer.sent(Device.DRIVER_ID).contains("actionButton action button=7002=1=12=1"));
    }

    /** An offer left unanswered times out: the server is told and the screen closes. */
    @Test
    public void offerTimesOut() throws Exception {
        admin("is_jobtime", "2");
        FutureJobNotification offer = offer("PreJobId:" + job("7007", Duration.ofDays(2)));
        Device.waitFor(offer::isFinishing);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("actionButton action button=7007=1=12=1"));
    }

    /** An office job timeout that is not a number closes the offer instead of leaving it with dead buttons. */
    @Test
    public void offerWithBadTimeoutCloses() throws Exception {
        admin("is_jobtime", "");
        assertTrue(offer("PreJobId:" + job("7011", Duration.ofDays(2))).isFinishing());
    }

    /** From the menu the driver opens his pre-booked jobs, grouped, and starts today's one, which becomes his current job. */
    @Test
    public void listStartJob() throws Exception {
        accept(job("7003", Duration.ofMinutes(60)));
        accept(job("7004", Duration.ofDays(3)));
        FutureJobList list = openList();
        ExpandableListView groups = list.findViewById(R.id.lvExp);
        assertEquals("Todays Job", ((HeaderInfo) groups.getExpandableListAdapter().getGroup(0)).getName());
        assertEquals("7004", ((DetailInfo) groups.getExpandableListAdapter().getChild(1, 0)).getJob_Id());

        groups.performItemClick(null, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(NotificationDetail.class);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("preJobStart verify start PreJob=7003=1"));
        assertEquals("7003", CommonObjects.objCurrentJob.getJob_Id());
        assertEquals("40.00", new SharedPreferencesObj(app).getValue("DriverFares"));
        assertEquals("", new DatabaseHandler(app).getFutureJobs("7003").getJob_Id());
    }

    /** With recovery on, the driver hands a pre-booked job back and it leaves his list. */
    @Test
    public void listRecoverJob() throws Exception {
        admin("EnableRecoverJob", "1");
        accept(job("7008", Duration.ofDays(2)));
        ((ExpandableListView) openList().findViewById(R.id.lvExp)).performItemClick(null, 2, 0);
        choose("Recover JOB");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> "Job has been recovered".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("preJobActionButton prejob action button=7008=1=10"));
        assertEquals("", new DatabaseHandler(app).getFutureJobs("7008").getJob_Id());
    }

    /** The driver sets a reminder on today's job; at the alarm it is shown, again after "remind me later", and he starts the job from it. */
    @Test
    public void reminderAtAlarm() throws Exception {
        accept(job("7005", Duration.ofMinutes(30)));
        ((ExpandableListView) openList().findViewById(R.id.lvExp)).performItemClick(null, 1, 0);
        choose("Set Alarm");
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) alarm.findViewById(R.id.userInput)).setText("45");
        alarm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        LatlongService alarms = Robolectric.buildService(LatlongService.class).create().get();
        alarms.FutureJObs();
        FutureJobReminder reminder = Robolectric.buildActivity(FutureJobReminder.class, started(FutureJobReminder.class)).setup().get();
        Device.tap(reminder.getWindow().getDecorView(), "OK");
        assertTrue(reminder.isFinishing());
        assertTrue(new SharedPreferencesObj(app).GetSPTRUE(SharedPreferencesObj.RemoveReminder));

        alarms.FutureJObs();
        reminder = Robolectric.buildActivity(FutureJobReminder.class, started(FutureJobReminder.class)).setup().get();
        ListView due = reminder.findViewById(R.id.lv_FJReminder);
        due.performItemClick(null, 0, 0);
        choose("Start Job");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(NotificationDetail.class);
        assertTrue(DispatchServer.sent("tcp").contains("verify start PreJob=7005=1"));
    }

    /** With the future-job button set to Future Jobs, the driver confirms a stored job over port 1101 and views its details, vias included. */
    @Test
    public void futureJobsAcceptAndDetails() throws Exception {
        accept(job("7006", Duration.ofDays(3)));
        new SharedPreferencesObj(app).SetSP(SharedPreferencesObj.Disable_FOJ_Button, true);
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        menu.findViewById(R.id.FutureJOb).performClick();
        FutureJobs future = Robolectric.buildActivity(FutureJobs.class, started(FutureJobs.class)).setup().get();
        ListView rows = future.findViewById(R.id.joblist);
        rows.performItemClick(null, 0, 0);
        choose("Accept Job");
        Device.waitFor(() -> new DatabaseHandler(app).getFutureJobs("7006").getStatus() == 1);
        assertTrue(DispatchServer.sent("tcp").contains("prejob action button=7006=1=17"));

        rows.performItemClick(null, 0, 0);
        choose("View Details");
        FutureMoreDetails details = Robolectric.buildActivity(FutureMoreDetails.class, started(FutureMoreDetails.class)).setup().get();
        assertEquals(" Kings Road", ((TextView) details.findViewById(R.id.ViaDetails)).getText().toString());
    }

    /** In Today Jobs, opened from the home screen, the driver confirms today's job over port 1101, then starts it and it becomes his current job. */
    @Test
    public void todayJobsAcceptAndStart() throws Exception {
        accept(job("7009", Duration.ofMinutes(60)));
        // Robolectric cannot build the tab screen (README: out of reach), so the Today tab it hosts is built here.
        Device.fromHome("Today and Future Jobs", FutureJobTabs.class);
        TodayJobs today = Robolectric.buildActivity(TodayJobs.class).setup().get();
        ListView rows = today.findViewById(R.id.joblist);
        rows.performItemClick(null, 0, 0);
        choose("Accept Job");
        Device.waitFor(() -> new DatabaseHandler(app).getFutureJobs("7009").getStatus() == 1);

        rows.performItemClick(null, 0, 0);
        choose("Start Job");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(NotificationDetail.class);
        assertTrue(DispatchServer.sent("tcp").contains("verify start PreJob=7009=1"));
        assertEquals("40.00", new SharedPreferencesObj(app).getValue("DriverFares"));
    }

    /** At login the driver is shown his pre-booked job due within the next hours; OK clears the pending alert. */
    @Test
    public void jobsAwaitingAtLogin() throws Exception {
        accept(job("7010", Duration.ofMinutes(60)));
        DriverLogin login = Device.logIn(Device.PASSWORD);
        // the latest screen first: the waiting jobs over home
        LoginjobsAwaiting awaiting = Robolectric.buildActivity(LoginjobsAwaiting.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(ActivityHome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ListView list = awaiting.findViewById(R.id.lv_FJReminder);
        assertEquals("7010", ((FututreJObModel) list.getAdapter().getItem(0)).getJob_Id());
        awaiting.findViewById(R.id.btnOK).performClick();
        assertTrue(awaiting.isFinishing());
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PendingJobAlert", true));
    }

    /** A job edited by the office is shown with its pickup, destination and changes until the driver confirms. */
    @Test
    public void editedJobAlert() {
        Intent edited = new Intent(app, UpdateJobAlert.class).putExtra("Updated", new String[]{"Pickup changed"})
                .putExtra("pickupdestination", "Station Road<<Airport");
        UpdateJobAlert alert = Robolectric.buildActivity(UpdateJobAlert.class, edited).setup().get();
        assertEquals("PickUp : Station Road\nDestinaton : Airport", ((TextView) alert.findViewById(R.id.pickupdestination)).getText().toString());
        assertEquals("Pickup changed", ((ListView) alert.findViewById(R.id.joblist)).getAdapter().getItem(0));
        Device.tap(alert.getWindow().getDecorView(), "Yes");
        assertTrue(alert.isFinishing());
    }

    /** An office setting as the admin set-up stores it in the admin row. */
    private void admin(String column, String value) {
        new DatabaseHandler(app).getWritableDatabase().execSQL("UPDATE admininfo SET " + column + " = ?", new Object[]{value});
    }

    private static void choose(String option) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(option));
    }

    /** Waits until the program starts an activity, which must be of the given class. */
    private Intent started(Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        Device.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The server's offer of job {@code id} with its pickup {@code ahead} of now. */
    private static String job(String id, Duration ahead) {
        String pickup = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(System.currentTimeMillis() + ahead.toMillis()));
        return JOB.replace("7001", id).replace("01/06/2030 09:30", pickup);
    }

    /** The driver accepts the offered job. */
    private void accept(String json) throws Exception {
        FutureJobNotification offer = offer("PreJobId:" + json);
        Device.tap(offer.getWindow().getDecorView(), "Accept Job");
        Device.waitFor(offer::isFinishing);
    }

    /** Opens the future-job list from the menu's button and waits for the server's list. */
    private FutureJobList openList() throws Exception {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        menu.findViewById(R.id.FutureJOb).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FutureJobList.class.getName(), next.getComponent().getClassName());
        FutureJobList list = Robolectric.buildActivity(FutureJobList.class, next).setup().get();
        Device.waitFor(() -> ((ExpandableListView) list.findViewById(R.id.lvExp)).getExpandableListAdapter() != null);
        return list;
    }

    /** Pushes a sendPreJob offer; the service opens the offer screen, which is returned set up. */
    private FutureJobNotification offer(String payload) throws Exception {
        DispatchServer.push(Device.DRIVER_ID, "sendPreJob", payload);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return (offered = Robolectric.buildActivity(FutureJobNotification.class, started(FutureJobNotification.class)).setup()).get();
    }
}
