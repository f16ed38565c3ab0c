/*
 * Robolectric tests of the driver menu's buttons, break and available states, logout with and
 * without authorisation, and flag-down. Each test starts a DispatchServer, sets up the device, and
 * turns on the job, navigation and flag-down options. It then calls StartupJobsTest.service before
 * building the menu. Requests are checked through DispatchServer.sent("1"), and server replies are
 * sent with DispatchServer.push. Static state set here or by the menu (driver password, current
 * job) is cleared after each test, so it does not leak into other test classes.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.tordato.cabtreasure.home.ActivityHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver menu (ActivityMenu). */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in start() for every test.
     */
    private ActivityMenu menu;

    @Before
    public void start() throws Exception {
        Device.verified(app, Device.startServer());
        Device.setUp(app);
        // jobs, navigation and flag-down on; the password keeps them, as BackBaseActivity reloads the row only without one
        CommonObjects.setDriverpass("x");
        CommonObjects.setIscomp_job("1");
        CommonObjects.setIsnavigation("1");
        CommonObjects.setFlag_Down("1");
        // Paired with StartupJobsTest.stopServices() in stop(), and called before the menu is
        // built.
        StartupJobsTest.service(app, false);
        menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
    }

    @After
    public void stop() {
        StartupJobsTest.stopServices();
        DispatchServer.stop();
        CommonObjects.setDriverpass("");
        // logout and flagDown set a current job; clearing it keeps later tests from refusing a
        // logout.
        CommonObjects.objCurrentJob = null;
    }

    /**
     * Some buttons sit inside the group views alla and allb, so the lookup goes through the group
     * first.
     */
    private View button(int group, int id) {
        return menu.findViewById(group).findViewById(id);
    }

    /**
     * Takes the next started activity off the queue, so each click's screen is read exactly once
     * and in order.
     */
    private String next() {
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Assumes a dialog has been shown; with none, getLatestAlertDialog returns null and the click
     * fails.
     */
    private void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The menu buttons open future jobs, job history, settings, the navigation app and home. */
    @Test
    public void buttonsOpenTheirScreens() {
        menu.findViewById(R.id.FutureJOb).performClick();
        assertEquals(FutureJobList.class.getName(), next());
        button(R.id.alla, R.id.jobs).performClick();
        assertEquals(JobTabs.class.getName(), next());
        menu.findViewById(R.id.settings).performClick();
        assertEquals(DriverSettings.class.getName(), next());
        // The long press starts a navigation intent with an empty query.
        button(R.id.alla, R.id.tomtom).performLongClick();
        assertEquals("google.navigation:q=", shadowOf(menu).getNextStartedActivity().getData().toString());
        menu.findViewById(R.id.home).performClick();
        assertEquals(ActivityHome.class.getName(), next());
        // Going home also finishes the menu.
        assertTrue(menu.isFinishing());
    }

    /** A long press on break tells the server and shows available; a long press on available undoes it. */
    @Test
    public void breakAndAvailable() throws Exception {
        View onbreak = menu.findViewById(R.id.onbreak), available = menu.findViewById(R.id.available);
        // The state change waits for the server round trip, so the check polls for the other
        // button to appear.
        onbreak.performLongClick();
        Device.waitFor(() -> available.getVisibility() == View.VISIBLE);
        // The stored menu status reads 4 on break and 3 when available.
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(app).getString("menustatus", ""));

        available.performLongClick();
        Device.waitFor(() -> onbreak.getVisibility() == View.VISIBLE);
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("menustatus", ""));
        // containsAll checks both status requests without requiring their order.
        assertTrue(DispatchServer.sent("1").containsAll(java.util.List.of(
                "requestDriverStatus request driver status=1=3=50.86", "requestDriverStatus request driver status=1=1=50.86")));
    }

    /** A plain logout asks the server and closes the menu; while a job is current it is refused. */
    @Test
    public void logout() throws Exception {
        // Any non-null JobModel counts as a current job.
        CommonObjects.objCurrentJob = new JobModel();
        button(R.id.allb, R.id.logout).performClick();
        assertEquals("Please complete your current job", ShadowToast.getTextOfLatestToast());

        CommonObjects.objCurrentJob = null;
        button(R.id.allb, R.id.logout).performClick();
        yes();
        Device.waitFor(menu::isFinishing);
        // Exact equality also proves that the refused attempt above sent nothing.
        assertEquals(java.util.List.of("requestLogout request logout=1=false=ACK"), DispatchServer.sent("1"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyAutoLoginRequest", true));
    }

    /** With logout authorisation the menu waits for the controller: denied says so, approved logs out. */
    @Test
    public void logoutWithAuthorisation() throws Exception {
        CommonObjects.setLogout_Authorization("1");
        for (String decision : new String[]{"no", "yes"}) {
            // Resets the flag to 3 before each round. After the confirm it drops to 0 while the
            // menu waits. The loop below then advances the main looper in 2-second steps, with
            // short real sleeps for background threads, until the flag returns to 3 or 200 rounds
            // pass.
            CommonObjects.isauthlogout = 3;
            button(R.id.allb, R.id.logout).performClick();
            yes();
            Device.waitFor(() -> CommonObjects.isauthlogout == 0);
            DispatchServer.push("1", "logoutAuthStatus", "logout auth status>>" + decision);
            for (int i = 0; i < 200 && CommonObjects.isauthlogout != 3; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                Thread.sleep(20);
            }
            // Only the approved round closes the menu.
            assertEquals(decision.equals("yes"), menu.isFinishing());
        }
        // The approved round shows no toast, so the denied round's toast is still the latest.
        assertEquals("Logout Authorization Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(DispatchServer.sent("1").contains("requestAuthorizationLogout request authorization logout=1=101"));
    }

    /** Flag-down with the fare meter: the driver picks a meter, the server makes the job, and it opens as the current job. */
    @Test
    public void flagDown() throws Exception {
        // Turns the fare meter on, so flag-down asks which meter to use.
        CommonObjects.setFaresmiles("1");
        button(R.id.allb, R.id.onroad).performClick();
        yes();
        Device.waitFor(() -> "Choose Meter".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Picks the second meter, which is the ESTATE that the request and the current job carry
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        yes();
        Device.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);

        Intent job = shadowOf(menu).getNextStartedActivity();
        assertEquals(NotificationDetail.class.getName(), job.getComponent().getClassName());
        assertTrue(job.getBooleanExtra("isFlagDown", false));
        assertTrue(DispatchServer.sent("1").contains("requestFlagDown request onroadpob job=unknown=unknown=0.0===1=ESTATE"));
        assertEquals("ESTATE", CommonObjects.objCurrentJob.getVehicle());
    }
}
