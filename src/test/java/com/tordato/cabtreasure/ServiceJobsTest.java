package com.tordato.cabtreasure;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.github.signalr4j.client.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SignalRService as LoginInterface starts it, against the stand-in dispatch server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest extends ServiceTestBase {

    /** The service connects as the driver, goes foreground, and after the hub drops connects again on one connection only. */
    @Test
    public void staysConnected() throws Exception {
        SignalRService s = login();
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertEquals(ConnectionState.Connected, s.gethubStateOnly());
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        assertEquals(1, DispatchServer.connections(Device.DRIVER_ID));

        // every third LatLong left unanswered reconnects: the old connection is stopped, not left polling
        s.reconnectToServer();
        assertEquals(ConnectionState.Connected, s.gethubStateOnly());
        Device.waitFor(() -> DispatchServer.connections(Device.DRIVER_ID) == 1);

        // with the connection gone, the timer's state check starts a new one
        s.disconnectServer();
        tickUntil(() -> s.gethubStateOnly() == ConnectionState.Connected);
    }

    /** Android's position reaches CommonObjects and the 4-second LatLong line; a guarded push is acknowledged on the lines that follow. */
    @Test
    public void heartbeatSendsPosition() throws Exception {
        online();
        moveTo(51.5);
        assertEquals(22.37, CommonObjects.speed, 0.01);
        tickUntil(() -> last(LATLONG).startsWith("Lat=51.5=L=-0.12=d=1=s=22.3") && last(LATLONG).endsWith("=j=0"));

        DispatchServer.push(Device.DRIVER_ID, "bidAlert", "");
        tickUntil(() -> last(LATLONG).endsWith("=j=0=bidack"));
    }

    /** A forced logout closes the screens, cancels the restart alarm, stops the service and reopens the start screen as logged out. */
    @Test
    public void forcedLogoutEndsTheService() throws Exception {
        SignalRService s = online();
        sp.edit().putBoolean("keyAutoLoginRequest", true).commit();
        DispatchServer.push(Device.DRIVER_ID, "forceLogout", "");
        tickUntil(() -> shadowOf(s).isStoppedBySelf());

        assertFalse(sp.getBoolean("keyAutoLoginRequest", true));
        List<String> closed = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) closed.add(i.getAction());
        assertTrue(closed.containsAll(List.of("com.tordato.cabtreasure.JobSchema", "com.tordato.cabtreasure.ActivityMenu",
                "com.tordato.cabtreasure.Plots", "com.tordato.cabtreasure.WriteMsg", "com.tordato.cabtreasure.MsgActivity")));
        // LatlongService's alarm is left to the start screen, which cancels it as it stops that service
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            assertEquals(LatlongService.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("1", start.getStringExtra("isLoggedOut"));
    }

    /** The current-job screen's isServiceActive ping is answered with serviceResponse. */
    @Test
    public void answersServicePing() throws Exception {
        login();
        app.sendBroadcast(new Intent("isServiceActive"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("serviceResponse", last.getAction());
    }
}
