/*
 * Robolectric tests of the on-road job form. fill() opens OnRoadJob the way the home screen does,
 * types pickup, destination, customer and the given fare, then taps Save. Setup and teardown come
 * from OfferJobsTest's static begin and end. The checks read what the DispatchServer recorded on
 * its "tcp" channel and the job stored in the local database.
 */
package com.tordato.cabtreasure;

import android.app.Application;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A job the driver takes on the road (OnRoadJob, opened from the home screen), booked over port 1101. */
@RunWith(RobolectricTestRunner.class)
public class OnRoadJobTest {

    Application app;

    @Before
    public void start() throws Exception {
        app = OfferJobsTest.begin();
    }

    @After
    public void stop() {
        OfferJobsTest.end();
    }

    private static OnRoadJob fill(String fare) {
        // Uses the intent Device.fromHome produces for the "Book a Road Job" entry, so the screen
        // starts with what the home screen would give it.
        OnRoadJob screen = Robolectric.buildActivity(OnRoadJob.class, Device.fromHome("Book a Road Job", OnRoadJob.class)).setup().get();
        ((EditText) screen.findViewById(R.id.pickupaddress_road)).setText("12 High Street");
        ((EditText) screen.findViewById(R.id.destaddress_road)).setText("Station Road");
        ((EditText) screen.findViewById(R.id.custroad_edit)).setText("Ann");
        ((EditText) screen.findViewById(R.id.fareroad_edit)).setText(fare);
        Device.tap(screen.getWindow().getDecorView(), "Save");
        return screen;
    }

    /** Saved with typed addresses, the job is booked and opens as the current job, already on board. */
    @Test
    public void onRoadJobBecomesCurrent() throws Exception {
        OnRoadJob screen = fill("15.00");
        Device.waitFor(screen::isFinishing);
        // Comparing whole lists checks that Save sent exactly one tcp request, with the typed
        // addresses, fare and customer in it.
        assertEquals(List.of("request onroad job=12 High Street=Station Road=15.00==Ann=1= "), DispatchServer.sent("tcp"));
        assertEquals(NotificationDetail.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Cleared and reloaded from the database, so the check covers the stored job: id 9000,
        // status 7, and the typed destination.
        CommonObjects.objCurrentJob = null;
        new DatabaseHandler(app).getcurrentjob();
        assertEquals("9000", CommonObjects.objCurrentJob.getJob_Id());
        assertEquals(7, CommonObjects.objCurrentJob.getStatus());
        assertEquals("Station Road", CommonObjects.objCurrentJob.getDest());
    }

    /** Without a fare nothing is sent. */
    @Test
    public void fareIsMandatory() throws Exception {
        fill("");
        // An empty fare stops Save with the mandatory-fields toast, and the tcp list stays empty.
        assertEquals("Mandatory Fields are Pickup Point,Destination,Fare", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), DispatchServer.sent("tcp"));
    }
}
