package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stored follow-on jobs: started after a clear (fojjobsactivity) or from the list (Followonjobs, FollowOnJobDetails). */
@RunWith(RobolectricTestRunner.class)
public class FojStartTest {

    Application app;
    DatabaseHandler db;

    @Before
    public void start() throws Exception {
        app = OfferJobsTest.begin();
        OfferJobsTest.connect();
        db = new DatabaseHandler(app);
        store("7101", "Station Road<<<Station");
        store("7102", "Mill Lane");
    }

    @After
    public void stop() {
        OfferJobsTest.end();
    }

    /** A follow-on job as Foj stores it once accepted. */
    private void store(String id, String pickup) {
        db.addfojJobs(pickup, "Quay Street", "01/06/2025 12:00", "Eve", "07700900555", "", "Cash", "O/W", "1", "0", "22.00", "", 0, id, "SALOON", 0, "", "",
                "0<<<0", "1", "20.00", "1.00", "2.00", "0", "1", "1", "1", "0", "51.53,-0.12", "51.50,-0.12");
    }

    /** After a clear with no current job, the first stored follow-on job is offered; Start makes it the current job. */
    @Test
    public void storedFojStartsAfterClear() throws Exception {
        Activity cleared = Robolectric.buildActivity(Activity.class).setup().get();
        new CommonJobMethods().checkfoj(cleared);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(fojjobsactivity.class.getName(), i.getComponent().getClassName());
        fojjobsactivity screen = Robolectric.buildActivity(fojjobsactivity.class, i).setup().get();
        assertEquals("Station Road", OfferJobsTest.text(screen, R.id.foj_jobnoti_text));
        Device.waitFor(() -> CommonObjects.signalRService != null);
        Device.tap(screen.getWindow().getDecorView(), "Start");
        Device.waitFor(screen::isFinishing);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("fojJobStart verify start foj=7101=1=android"));
        assertEquals(NotificationDetail.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        CommonObjects.objCurrentJob = null;
        db.getcurrentjob();
        assertEquals("7101", CommonObjects.objCurrentJob.getJob_Id());
        assertEquals("20.00", CommonObjects.objCurrentJob.getDriverFares());
        assertEquals(1, db.getfojjobs().size());
    }

    private Followonjobs openList() throws Exception {
        Followonjobs list = Robolectric.buildActivity(Followonjobs.class, new Intent(app, Followonjobs.class).putExtra("fname", "NotificationDetail")).setup().get();
        Device.waitFor(() -> ((ListView) list.findViewById(R.id.joblist)).getAdapter() != null && CommonObjects.signalRService != null);
        return list;
    }

    /** Picks an option for the tapped row of the list. */
    private static void choose(Followonjobs list, int row, int option) {
        shadowOf((ListView) list.findViewById(R.id.joblist)).performItemClick(row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        OfferJobsTest.yes();
    }

    /** From the list the driver views a follow-on job's details (an account job, its fare hidden by the setting), then starts it. */
    @Test
    public void listShowsDetailsAndStartsJob() throws Exception {
        Followonjobs list = openList();
        assertEquals(2, ((ListView) list.findViewById(R.id.joblist)).getAdapter().getCount());
        db.getWritableDatabase().execSQL("update foj set foj_acc = ? where fojjob_id = ?", new Object[]{"ACME", "7102"});
        new SharedPreferencesObj(app).SetSP(SharedPreferencesObj.HideFareOnAccountJobs, true);
        choose(list, 1, 0);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals("7102", details.getStringExtra("jobid"));
        FollowOnJobDetails shown = Robolectric.buildActivity(FollowOnJobDetails.class, details).setup().get();
        assertEquals("Mill Lane", OfferJobsTest.text(shown, R.id.pickupdetail));
        assertEquals(View.GONE, shown.findViewById(R.id.Lyt_JobFare).getVisibility());

        choose(list, 1, 1);
        Device.waitFor(list::isFinishing);
        assertEquals(NotificationDetail.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        CommonObjects.objCurrentJob = null;
        db.getcurrentjob();
        assertEquals("7102", CommonObjects.objCurrentJob.getJob_Id());
        assertEquals("1", CommonObjects.objCurrentJob.getShowfares());
    }

    /** A follow-on job since given to another driver cannot be started; it leaves the list and the database. */
    @Test
    public void jobTakenElsewhereLeavesList() throws Exception {
        DispatchServer.push("2", "sendFoj", FojJobsTest.FOJ.replace("\"Did\":\"1\"", "\"Did\":\"2\""));
        Followonjobs list = openList();
        choose(list, 0, 1);
        Device.waitFor(() -> db.getfojjobs().size() == 1);
        assertEquals("This Job is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) list.findViewById(R.id.joblist)).getAdapter().getCount());
        assertEquals(null, CommonObjects.objCurrentJob);
    }

    /** Rejecting from the list tells the server and drops that job, even if the driver taps another job before the reply. */
    @Test
    public void listRejectsJob() throws Exception {
        Followonjobs list = openList();
        choose(list, 0, 2);
        shadowOf((ListView) list.findViewById(R.id.joblist)).performItemClick(1);
        Device.waitFor(() -> db.getfojjobs().size() == 1);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("fojActionButton foj action button=7101=1=11"));
        assertEquals(1, ((ListView) list.findViewById(R.id.joblist)).getAdapter().getCount());
        assertEquals("7102", db.getfojjobs().get(0).getJob_Id());
        assertEquals("7102", ((fojModel) ((ListView) list.findViewById(R.id.joblist)).getAdapter().getItem(0)).getJob_Id());
    }

    /** A follow-on job cancelled by the controller leaves the database and the open list is reloaded. */
    @Test
    public void cancelledFojRefreshesList() throws Exception {
        Followonjobs list = openList();
        DispatchServer.push(Device.DRIVER_ID, "forceRecoverJob", "Cancelled Foj Job>>7101");
        // the push waits until the service's first location report (4 s after connecting) shows the driver online
        Device.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return list.isFinishing();
        });
        List<String> opened = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) opened.add(i.getComponent().getClassName());
        assertTrue(opened.contains(Followonjobs.class.getName()));
        assertTrue(opened.contains(NewMessage.class.getName()));
        assertEquals("7102", db.getfojjobs().get(0).getJob_Id());
    }
}
