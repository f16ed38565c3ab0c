/*
 * Tests follow-on job offers as the connected service opens them from sendFoj pushes to driver 1.
 * Accepting a JSON offer sends a fojActionButton message and stores the job with the fares, seats
 * and coordinates taken from the push. Rejecting a colon-separated alert sends a different code
 * and stores nothing. Leaving an offer unanswered sends an actionButton report once the offer runs
 * out. Each test runs on a device that OfferJobsTest sets up and connects, and ends it afterwards.
 */
package com.tordato.cabtreasure;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Follow-on offers (Foj) as the connected service opens them from sendFoj pushes. */
@RunWith(RobolectricTestRunner.class)
public class FojJobsTest {

    /**
     * The push is the prefix "fojJobId:" followed by JSON for job 7101, addressed to driver 1
     * (Did). The BabySeats, DriverFares, Waiting, Parking and destinationCoordinates values are
     * the ones acceptedFojIsStored expects to find in the stored row. FojStartTest reuses this
     * constant with Did changed.
     */
    static final String FOJ = "fojJobId:{\"JobId\":\"7101\",\"Pickup\":\"Station Road<<<Station\",\"Destination\":\"Quay Street<<<Central\","
            + "\"PickupDateTime\":\"01/06/2025 12:00\",\"Cust\":\"Eve\",\"Mob\":\"07700900555\",\"Fare\":\"22.00\",\"Vehicle\":\"saloon\","
            + "\"Payment\":\"Cash\",\"Via\":\"\",\"Did\":\"1\",\"BabySeats\":\"1<<<0\",\"ShowFares\":\"1\",\"JobCode\":\"55\",\"DriverFares\":\"20.00\","
            + "\"Waiting\":\"1.00\",\"Parking\":\"2.00\",\"pickupCoordinates\":\"51.53,-0.12\",\"destinationCoordinates\":\"51.50,-0.12\"}";

    Application app;

    @Before
    public void start() throws Exception {
        app = OfferJobsTest.begin();
        OfferJobsTest.connect();
    }

    @After
    public void stop() {
        OfferJobsTest.end();
    }

    /** Accepting a follow-on offer stores it among the driver's follow-on jobs. */
    @Test
    public void acceptedFojIsStored() throws Exception {
        Intent i = OfferJobsTest.offer("sendFoj", FOJ);
        assertEquals(Foj.class.getName(), i.getComponent().getClassName());
        Foj screen = Robolectric.buildActivity(Foj.class, i).setup().get();
        // The pickup shows "Station Road" without the "<<<Station" part of the pushed text.
        assertEquals("Station Road", OfferJobsTest.text(screen, R.id.jobnoti_text));
        assertEquals("Quay Street", OfferJobsTest.text(screen, R.id.dest_text));
        assertEquals("01/06/2025 12:00", OfferJobsTest.text(screen, R.id.pickuptime_text));
        // Accept sends its reply through CommonObjects.signalRService, so the tap has to wait
        // until the service is set.
        Device.waitFor(() -> CommonObjects.signalRService != null);
        Device.tap(screen.getWindow().getDecorView(), "Accept Job");
        Device.waitFor(screen::isFinishing);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("fojActionButton foj action button=7101=1=16"));
        List<fojModel> stored = new DatabaseHandler(app).getfojjobs();
        assertEquals(1, stored.size());
        assertEquals("7101", stored.get(0).getJob_Id());
        // The seat and fare fields are stored exactly as pushed, including the "<<<" separator in
        // BabySeats.
        assertEquals("1<<<0", stored.get(0).getBabySeats());
        assertEquals("20.00", stored.get(0).getDriverFares());
        assertEquals("1.00", stored.get(0).getWaiting());
        assertEquals("2.00", stored.get(0).getParking());
        assertEquals("51.50,-0.12", stored.get(0).getdestinationCoordinates());
    }

    /** A text-form follow-on alert can be rejected; nothing is stored. */
    @Test
    public void rejectedFojAlert() throws Exception {
        // The alert form carries its fields as colon-separated name and value pairs, with an empty
        // value for Account and Special. It is rejected without any JSON.
        Foj screen = Robolectric.buildActivity(Foj.class, OfferJobsTest.offer("sendFoj",
                "fojAlertJobId:7102:Pickup:Mill Lane:Destination:Quay:PickupDateTime:01/06/2025 13:00:Cust:Cy:Mob:077:Fare:7:Vehicle:saloon"
                        + ":Account::Lug:0:Passengers:1:Journey:O/W:Payment:Cash:Special::Extra:0:Via::Did:1")).setup().get();
        assertEquals("Mill Lane", OfferJobsTest.text(screen, R.id.jobnoti_text));
        OfferJobsTest.rejectAndWait(screen);
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("fojActionButton foj action button=7102=1=11"));
        // A rejected offer adds no row to the follow-on table.
        assertEquals(0, new DatabaseHandler(app).getfojjobs().size());
    }

    /** A follow-on offer left to run out is reported as missed and closes when the server answers. */
    @Test
    public void fojTimeoutReportsMissedJob() throws Exception {
        Intent i = OfferJobsTest.offer("sendFoj", FOJ);
        // is_jobtime is changed in admininfo after the push but before the screen is built, so the
        // screen reads the new value when it is created and its offer runs out while waitFor
        // polls.
        new DatabaseHandler(app).getWritableDatabase().execSQL("update admininfo set is_jobtime = ?", new Object[]{"1"});
        Foj screen = Robolectric.buildActivity(Foj.class, i).setup().get();
        Device.waitFor(screen::isFinishing);
        // The missed offer is reported through actionButton and not fojActionButton, with job 7101
        // and driver 1.
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("actionButton action button=7101=1=12=1"));
    }
}
