/*
 * Drives the driver-settings, brightness, personal-sound and alert-menu screens under Robolectric,
 * with a fresh DispatchServer for each test. Each test starts from a verified, set-up device. The
 * two tests that need server replies first run a connected driver-mode SignalRService through
 * StartupJobsTest.service, so the settings screen can reach the hub. The other three tests build
 * their screens with no service. After each test the services are disconnected before the server
 * stops, so no hub answers into the next test.
 */
package com.tordato.cabtreasure;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Driver settings, brightness, the personal sound setting and the alert menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Robolectric's application for this test, read once when the test instance is built and used
     * for system services and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Marks the device verified against the base address that the newly started server
        // returns.
        Device.verified(app, Device.startServer());
        Device.setUp(app);
    }

    @After
    public void stop() {
        StartupJobsTest.stopServices();
        DispatchServer.stop();
    }

    /**
     * Returns the class of the next screen the activity started. If none was started,
     * getNextStartedActivity gives null and the call fails the test.
     */
    private String next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Night mode, volume, message templates, privacy page, and brightness when the app may write the system settings. */
    @Test
    public void driverSettingsRows() throws Exception {
        // StartupJobsTest.service returns only once the hub is Connected, so the screen built next
        // already has a live service bound.
        StartupJobsTest.service(app, false);
        DriverSettings settings = Robolectric.buildActivity(DriverSettings.class).setup().get();
        ((ToggleButton) settings.findViewById(R.id.nighModeToggle)).performClick();
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString(DriverSettings.IS_NIGHTMODE_ENABLED, ""));

        settings.findViewById(R.id.Sound).performClick();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The Sound row sets the music stream to 90% of its maximum, truncated to an int. For
        // example, a maximum of 15 gives (int) 13.5 = 13.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.9), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        settings.findViewById(R.id.Msg_templates).performClick();
        assertEquals(MsgTemplates.class.getName(), next(settings));
        settings.findViewById(R.id.privacy_policy).performClick();
        // The privacy page opens through an ACTION_VIEW intent with no component, so only its
        // action is checked; next() would fail on the null component.
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

        // The Brightness row is checked only in the case where the app may write system settings;
        // this assertion makes that precondition explicit.
        assertTrue(Settings.System.canWrite(app));
        settings.findViewById(R.id.Brightness).performClick();
        assertEquals(Brightness.class.getName(), next(settings));
    }

    /** Auto update asks the server for the driver's settings and stores them as the admin row. */
    @Test
    public void autoUpdateStoresServerSettings() throws Exception {
        StartupJobsTest.service(app, false);
        DriverSettings settings = Robolectric.buildActivity(DriverSettings.class).setup().get();
        settings.findViewById(R.id.autupdate).performClick();
        // The settings reply comes back from the hub asynchronously, so the test polls until the
        // success toast appears.
        Device.waitFor(() -> "Settings Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));

        // The server logs each hub call under the driver id "1" as the method name, a space, then
        // the argument.
        assertTrue(DispatchServer.sent("1").contains("requestDriverSettings request driver settings=1"));
        // getinfo loads the stored admin row into CommonObjects, so the getters below read what
        // auto update saved rather than earlier values.
        new DatabaseHandler(app).getinfo();
        assertEquals("30", CommonObjects.getGpsinterval());
        assertEquals(Device.HOST, CommonObjects.getServerIp());
    }

    /** The brightness bar writes the system brightness, never below 20. */
    @Test
    public void brightnessWritesSystemSetting() throws Exception {
        Brightness screen = Robolectric.buildActivity(Brightness.class).setup().get();
        SeekBar bar = screen.findViewById(R.id.brightbar);
        // There are two cases. 128 is above the floor and is written unchanged; 5 is below it and
        // comes out as Math.max(5, 20) = 20.
        for (int progress : new int[]{128, 5}) {
            bar.setProgress(progress);
            // The test calls the listener's stop-tracking callback directly, because setProgress
            // alone does not end a touch.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(Math.max(progress, 20), Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        }
    }

    /** The personal sound setting is stored, and shown again when the screen reopens. */
    @Test
    public void personalSoundSetting() {
        OurPersonalSettings screen = Robolectric.buildActivity(OurPersonalSettings.class, Device.fromHome("Sound Settings", OurPersonalSettings.class)).setup().get();
        ((CheckBox) screen.findViewById(R.id.Sound)).setChecked(false);
        screen.findViewById(R.id.Sound).performClick();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(sp.getBoolean("OurPersonalSettingsSound", false));

        // A fresh instance has no state from the first one, so a ticked box here can only come
        // from the stored preference.
        OurPersonalSettings again = Robolectric.buildActivity(OurPersonalSettings.class, Device.fromHome("Sound Settings", OurPersonalSettings.class)).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.Sound)).isChecked());
    }

    /** The alert menu's four buttons open bids, jobs, messages and follow-on jobs, telling them where they came from. */
    @Test
    public void alertMenuButtons() {
        CommonObjects.setIscomp_job("1");
        CommonObjects.setIsbid("1");
        // ids and screens are parallel arrays: index i pairs a button with the screen it must
        // open.
        int[] ids = {R.id.b_bid, R.id.b_jobs, R.id.b_msg, R.id.b_foj};
        Class<?>[] screens = {BidSchema.class, JobTabs.class, MsgActivity.class, Followonjobs.class};
        for (int i = 0; i < ids.length; i++) {
            // A new menu is built for each button because every click finishes the menu, as
            // checked at the end of the loop.
            AlertMenu menu = Robolectric.buildActivity(AlertMenu.class).setup().get();
            menu.findViewById(ids[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("NotificationDetail", next.getStringExtra("fname"));
            assertTrue(menu.isFinishing());
        }
    }
}
