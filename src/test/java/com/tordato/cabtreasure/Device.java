package com.tordato.cabtreasure;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.signalr4j.client.ConnectionState;
import com.tordato.cabtreasure.home.ActivityHome;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in dispatch server and what a device holds once its company account was
 * verified (the licence check itself stays in force: tests begin behind it) and set up by the admin.
 * Runs on the loopback address of the system property dispatch.host (default 127.0.0.1), so that
 * runs side by side each have their own port 1101.
 */
public class Device {

    public static final String HOST = System.getProperty("dispatch.host", "127.0.0.1");
    /** Driver 1 of stubs/dispatchserver-data.json. */
    public static final String DRIVER_ID = "1", DRIVER_NO = "101", DRIVER_NAME = "Alan Smith", VEHICLE = "SALOON", PASSWORD = "falcon-77";

    /** Starts the stand-in server on a free HTTP port and 1101; returns its base URL. */
    public static String startServer() throws Exception {
        return DispatchServer.start(HOST, 0, 1101);
    }

    /** What Authorize stores for a verified account: the company row and the SignalR base URL. */
    public static void verified(Context context, String baseUrl) {
        new DatabaseHandler(context).addcompanyinfo(HOST);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("_WebServerUrl", baseUrl)
                .putString("_WebServerClient", "Test Cabs")
                .putBoolean(Authorize.KEY_AUTHORIZED, true)
                .commit();
    }

    /** What the admin set-up stores for driver 1 (every option off, GPS every 4 s, job timeout 30 s), loaded into CommonObjects. */
    public static void setUp(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        String o = "0";
        db.addAdmin(HOST, "localhost", "1101", DRIVER_ID, DRIVER_NO, DRIVER_NAME, VEHICLE, "", "4", o, o, o, o, o, "30",
                "30", o, o, o, VEHICLE, o, o, o, o, "", "", "1", o, o, o, o, o, o, o, o, o, o, o, o, o, o, o, o, o, o, o);
        db.getinfo();
    }

    /** The driver allows location, types the password on the login screen and taps Login (its service bound); returns the screen once the server answered. */
    public static DriverLogin logIn(String password) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DriverLogin login = Robolectric.buildActivity(DriverLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        TextView status = login.findViewById(R.id.login_status);
        String before = status.getText().toString();
        tap(login.getWindow().getDecorView(), "Login");
        waitFor(() -> login.isFinishing() || !before.contentEquals(status.getText()) || shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads); fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** A verified, set-up device whose driver's service is started, bound for the screens and connected to a new stand-in server. */
    public static SignalRService connected(Application app) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        verified(app, startServer());
        setUp(app);
        SignalRService service = Robolectric.buildService(SignalRService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignalRService.class), service.onBind(null));
        waitFor(() -> service.gethubStateOnly() == ConnectionState.Connected);
        return service;
    }

    /** Taps the shown view whose text is the given one, as a user finds a button by its label. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) fail("no view shows " + text);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home screen's button of the given label; checks that it starts the given screen and returns the intent. */
    public static Intent fromHome(String label, Class<?> screen) {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        tap(home.getWindow().getDecorView(), label);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
