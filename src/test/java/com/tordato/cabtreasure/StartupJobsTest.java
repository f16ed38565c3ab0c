package com.tordato.cabtreasure;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.signalr4j.client.ConnectionState;
import com.tordato.cabtreasure.home.ActivityHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start screen routing, driver login, automatic re-login and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void start() throws Exception {
        base = Device.startServer();
        Device.verified(app, base);
    }

    @After
    public void stop() {
        stopServices();
        DispatchServer.stop();
        ActivityHome.warningMsg = null;
        CommonObjects.setDriverpass("");
    }

    private static final List<SignalRService> services = new ArrayList<>();

    /** Disconnects the hubs of the services a test ran, so that none answers into the next test. */
    static void stopServices() {
        for (SignalRService s : services) s.disconnectServer();
        services.clear();
    }

    /** Runs SignalRService as started with the extra isAdmin and hands it to whoever binds it; waits until its hub is connected. */
    static SignalRService service(Application app, boolean admin) throws InterruptedException {
        Intent intent = new Intent(app, SignalRService.class).putExtra("isAdmin", admin);
        SignalRService service = Robolectric.buildService(SignalRService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignalRService.class), service.onBind(intent));
        services.add(service);
        Device.waitFor(() -> service.gethubStateOnly() == ConnectionState.Connected);
        return service;
    }

    /** A verified device with no set-up: Start makes the one-time settings change and opens the admin set-up. */
    @Test
    public void firstStartOpensAdminSetUp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Device.tap(start.getWindow().getDecorView(), "Start");

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(AdminMenu.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("keyCheckFirstLaunch", false));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(sp.getBoolean(SharedPreferencesObj.Disable_FOJ_Button, false));
        assertFalse(sp.getBoolean(SharedPreferencesObj.IsVersion75, true));
    }

    /** Opened by the service after a forced logout: the message is shown, and Start on a set-up device opens the driver login. */
    @Test
    public void forcedLogoutShowsMessageThenStartOpensLogin() {
        Device.setUp(app);
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(app, StartActivity.class).putExtra("isLoggedOut", "1")).setup().get();
        Intent message = shadowOf(start).getNextStartedActivity();
        assertEquals(NewMessage.class.getName(), message.getComponent().getClassName());
        assertEquals("You have been forcefully logged out by controller", message.getStringExtra("msg"));

        Device.tap(start.getWindow().getDecorView(), "Start");
        assertEquals(DriverLogin.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /** Driver 1 logs in with his password on the login screen; returns the intent of the screen it opens. */
    private Intent logIn() throws Exception {
        Device.setUp(app);
        service(app, false);
        DriverLogin login = Device.logIn(Device.PASSWORD);
        assertEquals("Driver 101 Alan Smith", ((TextView) login.findViewById(R.id.login_status)).getText().toString());
        return shadowOf(login).getNextStartedActivity();
    }

    /** The driver types his password; the server logs him in with his shifts and the home screen opens. */
    @Test
    public void driverLogsIn() throws Exception {
        assertEquals(ActivityHome.class.getName(), logIn().getComponent().getClassName());
        assertTrue(DispatchServer.sent("1").contains("requestShiftLogin request shift login=1=101=" + Device.PASSWORD + "=" + CommonObjects.Appverison));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(sp.getBoolean("keyAutoLoginRequest", false));
        assertEquals("true>>Shift,00:00,23:59", sp.getString("JobShifts", ""));
    }

    /** A wrong password is refused: the reason is shown and the login stays open. */
    @Test
    public void wrongPasswordShowsWhy() throws Exception {
        Device.setUp(app);
        service(app, false);
        DriverLogin login = Device.logIn("falcon-78");
        assertEquals("false:Wrong password", ((TextView) login.findViewById(R.id.login_status)).getText().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A driver outside his shift is refused: the shift time-out lists his shift and marks it shown, and the login stays open. */
    @Test
    public void outsideShiftOpensShiftTimeOut() throws Exception {
        Device.setUp(app);
        // of drivers 2 (06:00-18:00) and 3 (18:00-06:00) the one outside his shift now; a shift ended today is over
        int now = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
        boolean day = now >= 600 && now <= 1800, over = day ? now > 600 : now > 1800;
        // the device holds that driver, with a password, so the screens do not reload driver 1
        CommonObjects.setDriverpass("x");
        CommonObjects.setDriverId(day ? "3" : "2");
        service(app, false);
        DriverLogin login = Device.logIn(day ? "otter-35" : "heron-12");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ShiftTimeOut.class.getName(), next.getComponent().getClassName());
        assertFalse(login.isFinishing());

        ShiftTimeOut screen = Robolectric.buildActivity(ShiftTimeOut.class, next).setup().get();
        ListView list = screen.findViewById(R.id.jobshiftlist);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(day ? "06:00" : "18:00", ((TextView) row.findViewById(R.id.ToShiftTime)).getText().toString());
        String bar = ((TextView) screen.findViewById(R.id.bar)).getText().toString();
        assertTrue(bar, bar.startsWith(over ? "Your Shift Time Is Over (" : "you can not login at this time("));
        assertEquals("false", PreferenceManager.getDefaultSharedPreferences(app).getString("JobShifts", ""));
    }

    /** With the server down the login says it has no connection. */
    @Test
    public void loginWithoutConnectionSaysSo() throws Exception {
        Device.setUp(app);
        DispatchServer.stop();
        Intent intent = new Intent(app, SignalRService.class);
        SignalRService service = Robolectric.buildService(SignalRService.class, intent).create().startCommand(0, 1).get();
        services.add(service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignalRService.class), service.onBind(intent));
        DriverLogin login = Robolectric.buildActivity(DriverLogin.class).setup().get();
        Device.tap(login.getWindow().getDecorView(), "Login");
        TextView status = login.findViewById(R.id.login_status);
        Device.waitFor(() -> status.getText().toString().startsWith("Not connected"));
    }

    /** After a restart of a logged-in device the start screen starts the service and opens home with bypass. */
    @Test
    public void restartLogsInAgain() {
        Device.setUp(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keyAutoLoginRequest", true).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("bypass"));
        assertEquals(SignalRService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Home shows the server's warning, opens the menu, and closes when the driver logs out. */
    @Test
    public void homeShowsWarningAndOpensMenu() throws Exception {
        Intent intent = logIn();
        DispatchServer.push("1", "warningMsg", "Drive slowly near the school");
        Device.waitFor(() -> ActivityHome.warningMsg != null);

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, intent).setup().get();
        assertEquals("Drive slowly near the school", ((TextView) home.findViewById(R.id.home_warning)).getText().toString());
        Device.tap(home.getWindow().getDecorView(), "Menu");
        assertEquals(ActivityMenu.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ActivityHome other = Robolectric.buildActivity(ActivityHome.class).setup().get();
        app.sendBroadcast(new Intent("com.tordato.cabtreasure.ActivityHome"));
        Device.waitFor(other::isFinishing);
    }
}
