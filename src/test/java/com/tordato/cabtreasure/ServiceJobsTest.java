package com.tordato.cabtreasure;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.github.signalr4j.client.ConnectionState;
import com.tordato.cabtreasure.admin.LoginInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The connection services as LoginInterface starts them, against the stand-in dispatch server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    private Application app;
    private String base;
    private SignalRService service;

    @Before
    public void start() throws Exception {
        base = Device.startServer();
        app = RuntimeEnvironment.getApplication();
        Device.verified(app, base);
        Device.setUp(app);
    }

    @After
    public void stop() {
        if (service != null) service.disconnectServer();
        DispatchServer.stop();
    }

    /** Logs the driver in as the login screens do and creates the service the alarm and startService ask for. */
    private SignalRService login() {
        new LoginInterface(app).startLogin();
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(SignalRService.class, started).create().startCommand(0, 1).get();
        return service;
    }

    /** Runs the service's 4-second timer until the condition holds (at most 20 ticks). */
    private static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Thread.sleep(300);
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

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

    /** Android's position reaches CommonObjects and the 4-second LatLong line; a guarded push is acknowledged on the next line only. */
    @Test
    public void heartbeatSendsPosition() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login();
        String latLong = Device.DRIVER_ID + " LatLong";
        tickUntil(() -> !DispatchServer.sent(latLong).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setSpeed(10);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22.37, CommonObjects.speed, 0.01);
        tickUntil(() -> last(latLong).startsWith("Lat=51.5=L=-0.12=d=1=s=22.3") && last(latLong).endsWith("=j=0"));

        DispatchServer.push(Device.DRIVER_ID, "bidAlert", "");
        tickUntil(() -> last(latLong).endsWith("=j=0=bidack"));
        tickUntil(() -> last(latLong).endsWith("=j=0"));
    }

    private static String last(String key) {
        List<String> list = DispatchServer.sent(key);
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }
}
