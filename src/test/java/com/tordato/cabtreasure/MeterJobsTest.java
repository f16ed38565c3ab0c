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

    /** With keyMeterType 3 the fare is worked out from the current job's own tariff, also for the next job in the same service. */
    @Test
    public void localMeterTakesEachJobsTariff() throws Exception {
        SignalRService s = online();
        sp.edit().putInt("keyMeterType", 3).putString("5001_METER_TERRIF_SETTINGS", tariff(3, 2))
                .putString("5002_METER_TERRIF_SETTINGS", tariff(4, 1)).commit();
        JobMeter meter = new JobMeter();
        meter.Miles = 3;
        meter.IsWaiting = "0";

        CommonObjects.objCurrentJob = new JobModel();
        CommonObjects.objCurrentJob.setJob_Id("5001");
        s.FareMeterCalculation(meter, false);
        assertEquals(7, sp.getFloat("fares", 0), 0.001);

        CommonObjects.objCurrentJob.setJob_Id("5002");
        s.FareMeterCalculation(meter, false);
        assertEquals(6, sp.getFloat("fares", 0), 0.001);
    }

    /** A start rate covering the first mile, then one band up to 10 miles. */
    private static String tariff(int start, int rate) {
        return "[{\"StartRate\":" + start + ",\"StartRateValidMiles\":1,\"AutoStartWaiting\":0,\"AutoStartWaitingBelowSpeed\":0,"
                + "\"AutoStartWaitingBelowSpeedSeconds\":0,\"AutoStopWaitingOnSpeed\":0,\"DrvWaitingChargesPerMin\":0},"
                + "{\"FromMile\":0,\"TillMile\":10,\"Rate\":" + rate + ",\"FullRoundFares\":\"1\",\"RoundUpTo\":0}]";
    }
}
