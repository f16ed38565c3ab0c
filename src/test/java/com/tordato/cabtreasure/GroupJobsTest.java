/*
 * Tests that push group offers from a local dispatch server and drive the group offer and journey
 * list screens as a driver would. Each test checks three places: the messages recorded under "tcp"
 * by DispatchServer, the shared static CommonObjects fields, and the group table read through
 * DatabaseHandler. Setup and teardown go through OfferJobsTest, so every test starts connected.
 */
package com.tordato.cabtreasure;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group offers (GroupPushNotification) and the group's journey list (CurrentJourney). */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * Two jobs of group G7 joined by "<<<"; the offer screen lists one row per part, in this
     * order.
     */
    static final String GROUP = part("8001", "High Street 1") + "<<<" + part("8002", "Mill Lane 2");

    Application app;

    static String part(String id, String pickup) {
        // The trailing "G7>10.00>1.50>2.00" carries the group name, driver fare, waiting and
        // parking; the tests below read these back as 10.00, 1.50 and 2.00. "Vehicle:saloon" is
        // later stored as "SALOON".
        return "GroupJobId:" + id + ":Pickup:" + pickup + ":Destination:Quay Street:PickupDateTime:01/06/2025 09:30:Cust:Dana:Mob:07700900123"
                + ":Fare:12.50:Vehicle:saloon:Account::Lug:1:Passengers:2:Journey:O/W:Payment:Cash:Special::Extra:0:Via::Did:1"
                + ":NoOfChilds:1:DepartureDateTime:01/06/2025 11:00:GroupNo:G7>10.00>1.50>2.00";
    }

    @Before
    public void start() throws Exception {
        app = OfferJobsTest.begin();
        OfferJobsTest.connect();
    }

    @After
    public void stop() {
        OfferJobsTest.end();
    }

    /** The group offer lists each pickup; Accept opens the journey list, where a tapped job starts and the rest wait in the group table. */
    @Test
    public void acceptedGroupStartsChosenJob() throws Exception {
        // The waiting and parking checks run before the screen is built, so parsing the pushed
        // offer already fills CommonObjects.objCurrentJob.
        Intent i = OfferJobsTest.offer(GROUP);
        assertEquals(GroupPushNotification.class.getName(), i.getComponent().getClassName());
        assertEquals("1.50", CommonObjects.objCurrentJob.getWaiting());
        assertEquals("2.00", CommonObjects.objCurrentJob.getParking());
        GroupPushNotification offer = Robolectric.buildActivity(GroupPushNotification.class, i).setup().get();
        ListView list = offer.findViewById(R.id.lstgroup);
        assertEquals("High Street 1", list.getAdapter().getItem(0));
        assertEquals("Mill Lane 2", list.getAdapter().getItem(1));

        // Accept carries the group name from the last "G7>" field into the journey list's intent.
        Device.tap(offer.getWindow().getDecorView(), "Accept Job");
        Intent next = shadowOf(offer).getNextStartedActivity();
        assertEquals("G7", next.getStringExtra("groupName"));
        CurrentJourney journey = Robolectric.buildActivity(CurrentJourney.class, next).setup().get();
        assertEquals("JOURNEY PICKUPS", OfferJobsTest.text(journey, R.id.bar));
        ListView jobs = journey.findViewById(R.id.joblist);
        assertEquals(2, jobs.getAdapter().getCount());
        // Row 1 is job 8002, so 8001 is the one left in the group table.
        shadowOf(jobs).performItemClick(1);
        OfferJobsTest.yes();
        assertEquals(GroupNotificationDetail.class.getName(), shadowOf(journey).getNextStartedActivity().getComponent().getClassName());

        DatabaseHandler db = new DatabaseHandler(app);
        // Reloads objCurrentJob from the stored current job, so the checks below test what was
        // saved, not the in-memory offer.
        db.getcurrentjob();
        assertEquals("8002", CommonObjects.objCurrentJob.getJob_Id());
        assertEquals("SALOON", CommonObjects.objCurrentJob.getVehicle());
        assertEquals("10.00", CommonObjects.objCurrentJob.getDriverFares());
        List<JobModel> waiting = db.getgroupcurrentjob("G7");
        assertEquals(1, waiting.size());
        assertEquals("8001", waiting.get(0).getJob_Id());
        assertEquals("1.50", waiting.get(0).getWaiting());
    }

    /** Rejecting a group offer asks for authorisation over port 1101; the controller's yes closes the offer. */
    @Test
    public void groupRejectIsAuthorised() throws Exception {
        GroupPushNotification offer = Robolectric.buildActivity(GroupPushNotification.class, OfferJobsTest.offer(GROUP)).setup().get();
        Device.tap(offer.getWindow().getDecorView(), "Reject Job");
        OfferJobsTest.yes();
        // The reject is sent on another thread and uses the first part's job id, 8001, so the test
        // polls for it.
        Device.waitFor(() -> DispatchServer.sent("tcp").contains("request auth=8001=1=11=1"));
        DispatchServer.push(Device.DRIVER_ID, "authStatus", "yes");
        Device.waitFor(offer::isFinishing);
        // Once the controller authorises the reject, no current job remains.
        assertEquals(null, CommonObjects.objCurrentJob);
    }

    /** A group offer left to run out is reported as missed over port 1101. */
    @Test
    public void groupTimeoutReportsMissedJob() throws Exception {
        Intent i = OfferJobsTest.offer(GROUP);
        // The timeout is lowered only after the offer is parsed; getinfo reloads the admin row so
        // the screen built next counts down from 1.
        new DatabaseHandler(app).getWritableDatabase().execSQL("update admininfo set is_jobtime = ?", new Object[]{"1"});
        new DatabaseHandler(app).getinfo();
        Robolectric.buildActivity(GroupPushNotification.class, i).setup();
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("One Job missed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The missed-job report uses action 12 for the group's first job id.
        Device.waitFor(() -> DispatchServer.sent("tcp").contains("action button=8001=1=12=1"));
    }

    /** Opened to recover, the journey list offers the group's waiting job; the server's yes removes it. */
    @Test
    public void recoverWaitingGroupJob() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        // Stores job 8001 as waiting in group G7 directly, with the same fare, waiting and parking
        // values as the pushed offer.
        db.addCurrentGroupjobJobs("High Street 1", "Quay Street", "01/06/2025 09:30", "Dana", "077", "", "Cash", "O/W", "2", "1", "12.50", "",
                "0", "8001", "SALOON", "", "", "", "1", "G7", "10.00", "1.50", "2.00");
        // Sets the raw group parts and current group name that the journey list reads, as left
        // after an accepted offer.
        CommonObjects.groupjobs = new ArrayList<>(List.of(part("8001", "High Street 1")));
        CommonObjects.objCurrentJob = new JobModel();
        CommonObjects.objCurrentJob.setGroupName("G7");
        // "noclick" opens the list in its recover mode, titled NEXT PICKUPS rather than JOURNEY
        // PICKUPS.
        Intent i = new Intent(app, CurrentJourney.class).putExtra("fname", "noclick").putExtra("groupName", "G7");
        CurrentJourney journey = Robolectric.buildActivity(CurrentJourney.class, i).setup().get();
        assertEquals("NEXT PICKUPS", OfferJobsTest.text(journey, R.id.bar));
        shadowOf((ListView) journey.findViewById(R.id.joblist)).performItemClick(0);
        OfferJobsTest.yes();
        Device.waitFor(journey::isFinishing);
        // The recover request is action 10 for 8001 and names group G7.
        assertTrue(DispatchServer.sent("tcp").contains("shuttle action button=8001=1=10=999=999=G7=ACK"));
        // The server's yes removes the waiting row, leaving G7 empty.
        assertEquals(0, db.getgroupcurrentjob("G7").size());
    }
}
