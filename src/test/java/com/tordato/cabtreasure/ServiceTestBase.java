package com.tordato.cabtreasure;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.tordato.cabtreasure.admin.LoginInterface;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import dispatchserver.DispatchServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the connection-service tests: a verified, set-up device and the stand-in server; the service as the login starts it. */
public abstract class ServiceTestBase {

    /** Job 5001 of the stand-in server's data, offered to driver 1. */
    static final String JOB = "{\"JobId\":\"5001\",\"Pickup\":\"Terminal 5<<<Airport\",\"Destination\":\"12 High Street<<<Central\","
            + "\"PickupDateTime\":\"01/06/2025 09:30\",\"Cust\":\"Dana White\",\"Mob\":\"07700900123\",\"Fare\":\"45.00\",\"Vehicle\":\"SALOON\","
            + "\"Account\":\"\",\"Lug\":\"2\",\"Passengers\":\"1\",\"Journey\":\"One Way\",\"Payment\":\"Cash\",\"Special\":\"\",\"Extra\":\"\",\"Via\":\"\","
            + "\"Did\":\"1\",\"BabySeats\":\"0<<<0\",\"CompanyId\":\"1\",\"SubCompanyId\":\"1\",\"pickupCoordinates\":\"51.47,-0.45\",\"destinationCoordinates\":\"51.51,-0.13\","
            + "\"ShowSummary\":\"1\",\"DriverFares\":\"40.00\",\"Waiting\":\"0\",\"Parking\":\"0\",\"AgentFees\":\"0\",\"QuotedPrice\":\"0\"}";
    static final String LATLONG = Device.DRIVER_ID + " LatLong";

    Application app;
    SharedPreferences sp;
    String base;
    SignalRService service;
    private ServiceController<SignalRService> controller;

    @Before
    public void start() throws Exception {
        // a screen an earlier test left open would be told of the pushes (e.g. forceClearJob) in place of none
        NotificationDetail.not_detail = null;
        base = Device.startServer();
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        Device.verified(app, base);
        Device.setUp(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stop() {
        if (service != null) {
            service.disconnectServer();
            controller.destroy();
        }
        DispatchServer.stop();
        CommonObjects.objCurrentJob = null;
        NotificationDetail.not_detail = null;
        CommonObjects.lat = CommonObjects.lng = CommonObjects.speed = 0;
    }

    /** Logs the driver in as the login screens do, creates the service that startService asks for and lets screens bind to it. */
    SignalRService login() {
        new LoginInterface(app).startLogin();
        Intent started = shadowOf(app).getNextStartedService();
        controller = Robolectric.buildService(SignalRService.class, started).create().startCommand(0, 1);
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
        return service;
    }

    /** Logs in and runs the timer until the first LatLong is sent: the hub then takes pushes. */
    SignalRService online() throws InterruptedException {
        login();
        tickUntil(() -> !DispatchServer.sent(LATLONG).isEmpty());
        return service;
    }

    /** Runs the service's 4-second timer until the condition holds (at most 20 ticks). */
    static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Thread.sleep(300);
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /** Android reports a GPS fix at the latitude, moving at 10 m/s. */
    void moveTo(double lat) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(-0.12);
        fix.setSpeed(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String last(String key) {
        List<String> list = DispatchServer.sent(key);
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }
}
