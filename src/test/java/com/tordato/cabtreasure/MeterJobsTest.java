package com.tordato.cabtreasure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fare meter that SignalRService runs during a job at POB/STC. */
@RunWith(RobolectricTestRunner.class)
public class MeterJobsTest extends ServiceTestBase {

    /** At status 7 with the meter shown, positions add miles and the server's fareMeter reply lands in the fare preferences. */
    @Test
    public void fareMeterFromServer() throws Exception {
        online();
        DispatchServer.push(Device.DRIVER_ID, "despatchBooking", "JobId:" + JOB);
        Device.waitFor(() -> CommonObjects.objCurrentJob != null);
        // as after POB, with the current-job screen showing the meter
        CommonObjects.objCurrentJob.setStatus(7);
        CommonObjects.setFaresmiles("1");
        Robolectric.buildActivity(NotificationDetail.class).setup();
        assertTrue(NotificationDetail.not_detail.IsMeterEnabled());

        moveTo(51.50);
        tickUntil(() -> last(LATLONG).startsWith("meter={"));
        moveTo(51.52);
        tickUntil(() -> sp.getFloat("fares", 0) > 3.5f);
        // 1.38 miles: the start rate 3.50 covers the first mile, then 2.00 a mile
        assertEquals(1.38, sp.getFloat("milage", 0), 0.001);
        assertEquals(4.26, sp.getFloat("fares", 0), 0.001);
    }

    /** Job 5004 of the server's data has its own tariff: its POB reply sets the local meter (type 3), which charges the miles by it. */
    @Test
    public void localMeterTakesJobsTariffFromPob() throws Exception {
        online();
        DispatchServer.push(Device.DRIVER_ID, "despatchBooking", "JobId:" + JOB.replace("5001", "5004"));
        Device.waitFor(() -> CommonObjects.objCurrentJob != null);
        // as after the arrival, on the current-job screen, the meter set up
        CommonObjects.objCurrentJob.setStatus(6);
        CommonObjects.setFaresmiles("1");
        NotificationDetail nd = Robolectric.buildActivity(NotificationDetail.class).setup().get();
        Device.tap(nd.getWindow().getDecorView(), "POB");
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 7);
        assertEquals(3, sp.getInt("keyMeterType", 0));

        moveTo(51.50);
        tickUntil(() -> last(LATLONG).startsWith("meter={"));
        moveTo(51.52);
        tickUntil(() -> sp.getFloat("fares", 0) > 3f);
        // 1.38 miles: the start rate 3.00 covers the first mile, then 2.00 a mile
        assertEquals(3.76, sp.getFloat("fares", 0), 0.001);
    }
}
