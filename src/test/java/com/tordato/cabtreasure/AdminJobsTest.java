/*
 * Tests the admin set-up screen AdminMenu and the JobDetailsSettings screen under Robolectric
 * against a DispatchServer. The server is started before each test and stopped after it, and the
 * server IP is reset afterwards so no test inherits another's value. Results are read back from
 * DatabaseHandler, CommonObjects statics and the default SharedPreferences after UI actions.
 * DispatchServer.sent is read to check which requests reached the server. Helpers open the
 * first-run screen, wait for a new Drivers dialog, read a toast and type into a settings row's
 * dialog.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Admin set-up (AdminMenu) and the job-details settings. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {

    /**
     * One application instance per test, shared by the helpers and assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Each test gets a freshly started server whose result is passed to Device.verified.
        Device.verified(app, Device.startServer());
    }

    @After
    public void stop() {
        StartupJobsTest.stopServices();
        DispatchServer.stop();
        CommonObjects.setServerIp("");
    }

    /** The set-up screen as the start screen opens it on a first run, with the service connected to the hub as admin. */
    private AdminMenu firstSetUp() throws Exception {
        StartupJobsTest.service(app, true);
        // setup() runs the activity through create, start and resume, so its views exist before
        // the test taps them.
        return Robolectric.buildActivity(AdminMenu.class, new Intent(app, AdminMenu.class).putExtra("keyCheckFirstLaunch", true)).setup().get();
    }

    /** Waits for a driver list the server sent, other than the one given. */
    private static AlertDialog drivers(AlertDialog previous) throws InterruptedException {
        // getLatestAlertDialog keeps returning the earlier dialog until a new one shows. Excluding
        // previous waits for the server's next list, and null accepts the first one titled
        // Drivers.
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous
                && "Drivers".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String toast() {
        // Prefers the text of a custom toast view holding R.id.textToShow and falls back to a
        // plain toast's text, so both kinds of toast can be asserted the same way.
        TextView custom = ShadowToast.getLatestToast().getView() == null ? null : ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The admin gets the drivers, picks one and saves: the server's settings become the admin row and the preferences. */
    @Test
    public void adminSetsUpDriver() throws Exception {
        AdminMenu admin = firstSetUp();
        Device.tap(admin.getWindow().getDecorView(), "Get Drivers");
        AlertDialog drivers = drivers(null);
        ListView list = drivers.findViewById(R.id.lv_Driver);
        // The server's list has three drivers; the click picks the second row.
        assertEquals(3, list.getCount());
        shadowOf(list).performItemClick(1);
        // the list is kept, each driver once
        assertEquals(3, new HashSet<>(new DatabaseHandler(app).getdrvs()).size());
        // asked again, the list ticks the chosen driver
        Device.tap(admin.getWindow().getDecorView(), "Get Drivers");
        AlertDialog again = drivers(drivers);
        ListView rows = again.findViewById(R.id.lv_Driver);
        // Row 1's view is a RadioButton, and it must come back checked on the second fetch.
        assertTrue(((RadioButton) rows.getAdapter().getView(1, null, rows)).isChecked());
        // Closing with the negative button keeps the earlier choice.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // A height above zero means the save row was laid out and is tappable once a driver was
        // chosen.
        assertTrue(admin.findViewById(R.id.save).getHeight() > 0);
        Device.tap(admin.getWindow().getDecorView(), "Save");
        // Saving completes asynchronously after the server answers, so the test waits for the
        // activity to finish before reading results.
        Device.waitFor(admin::isFinishing);
        assertTrue(DispatchServer.sent("").contains("requestDriverSettings request driver settings=2"));
        assertEquals("Settings sync successfully.... ", toast());
        // getinfo is called before the CommonObjects reads, which then show the values of the
        // saved row.
        new DatabaseHandler(app).getinfo();
        assertEquals("102", CommonObjects.getDriverNo());
        assertEquals("ESTATE", CommonObjects.getDriverVeh());
        assertEquals(Device.HOST, CommonObjects.getServerIp());
        assertEquals("30", CommonObjects.getGpsinterval());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SharedPreferencesObj.DisplaySpecialInstruction, false));
    }

    /** A first set-up where the admin got the drivers but chose none is refused and asks the server nothing. */
    @Test
    public void firstSetUpWithoutDriverIsRefused() throws Exception {
        AdminMenu admin = firstSetUp();
        Device.tap(admin.getWindow().getDecorView(), "Get Drivers");
        drivers(null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.tap(admin.getWindow().getDecorView(), "Save");

        // Without a chosen driver, Save shows this toast and leaves the screen open.
        assertEquals("Unspecified Field or Fields", toast());
        assertFalse(admin.isFinishing());
        // The only request the server saw is requestAllDrivers, from the Get Drivers tap, so the
        // refused save sent nothing.
        assertEquals(List.of("requestAllDrivers"), DispatchServer.sent(""));
    }

    /** Types into the dialog a settings row opens and taps OK. */
    private static void enter(AdminMenu admin, int row, String typed) throws InterruptedException {
        // Clicking a row opens a dialog whose R.id.userInput field receives the typed text.
        admin.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.userInput)).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> true);
    }

    /** The number dialogs refuse values out of range and keep those in range; the server address and navigation app are stored. */
    @Test
    public void settingDialogs() throws Exception {
        AdminMenu admin = firstSetUp();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        int[] rows = {R.id.gpsLayout, R.id.Lyout_BreakTime, R.id.jobtimeout, R.id.auto_layout};
        // Each pair is one refused value followed by one accepted value. For example, GPS "9" is
        // refused under the 6-second limit and "5" is kept; job timeout "20" is refused under 30
        // and "45" is kept.
        String[][] typed = {{"9", "5"}, {"61", "20"}, {"20", "45"}, {"61", "30"}};
        String[] refusals = {"Gps Interval should not greater then 6 seconds", "Break TIme should not greater then 60 min",
                "Jobtime Out should not less then 30 seconds", "Auto Refresh Zone Interval should not great then 60 seconds"};
        // Readers in the same order as the rows; the break time is read from its preference key
        // rather than from CommonObjects.
        List<Supplier<String>> values = List.of(CommonObjects::getGpsinterval, () -> sp.getString("isBreakTimeDuration", ""),
                CommonObjects::getJobtimeout, CommonObjects::getAutorefresh);
        for (int i = 0; i < rows.length; i++) {
            String before = values.get(i).get();
            enter(admin, rows[i], typed[i][0]);
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            // A refused entry must leave the earlier value unchanged.
            assertEquals(before, values.get(i).get());
            enter(admin, rows[i], typed[i][1]);
            assertEquals(typed[i][1], values.get(i).get());
        }

        enter(admin, R.id.serverLayout, "10.0.0.5");
        assertEquals("10.0.0.5", CommonObjects.getServerIp());
        admin.findViewById(R.id.Layout_Navigation).performClick();
        AlertDialog navigation = ShadowAlertDialog.getLatestAlertDialog();
        // The navigation dialog reuses the lv_Driver list id; picking position 2 stores "2".
        shadowOf((ListView) navigation.findViewById(R.id.lv_Driver)).performItemClick(2);
        navigation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("2", CommonObjects.getdrivers_Navigation_Settings());
    }

    /** Ticking the fare meter, bidding and arrival waiting fetches their settings from port 1101 of the company server. */
    @Test
    public void optionsFetchFromCompanyServer() throws Exception {
        AdminMenu admin = firstSetUp();
        admin.findViewById(R.id.fare_meter).performClick();
        TextView fares = admin.findViewById(R.id.tv_success);
        // The label reads "not specified" until the company server's answer arrives, so the test
        // waits for it to change.
        Device.waitFor(() -> !"not specified".contentEquals(fares.getText()));

        assertEquals("Mileage Fares", fares.getText().toString());
        assertTrue(DispatchServer.sent("tcp").contains("request fares"));
        // The fares fetched for SALOON are stored in the database, and this query returns two
        // rows.
        assertEquals(2, new DatabaseHandler(app).getvehiclefare("SALOON", 5).size());

        admin.findViewById(R.id.bid_check).performClick();
        TextView bidding = admin.findViewById(R.id.tv_bidsuccess);
        // The label may also be blank before the answer, so an empty text does not end the wait.
        Device.waitFor(() -> !"not specified".contentEquals(bidding.getText()) && bidding.getText().length() > 0);
        assertEquals("Fastest Finger", bidding.getText().toString());

        // with no rate stored the header shows ticked: the admin unticks and ticks it
        admin.findViewById(R.id.ArrivalWaitingChargesHeader).performClick();
        admin.findViewById(R.id.ArrivalWaitingChargesHeader).performClick();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // The rate is written asynchronously after the second tick, so the test waits for the flag
        // before reading the stored string.
        Device.waitFor(() -> sp.getBoolean("ArrivalAccountWaitingCharges", false));
        assertEquals("300,0.50", sp.getString("ArrivalWaitingChargesPerMin", ""));
    }

    /** Each tick on the job-details screen writes its Hide flag. */
    @Test
    public void jobDetailsTicksWriteHideFlags() {
        JobDetailsSettings screen = Robolectric.buildActivity(JobDetailsSettings.class).setup().get();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        int[] ids = {R.id.HideDestination, R.id.Hidecustlabel};
        String[] keys = {SharedPreferencesObj.HideDestination, SharedPreferencesObj.Hidecustlabel};
        for (int i = 0; i < ids.length; i++) {
            CheckBox box = screen.findViewById(ids[i]);
            boolean was = sp.getBoolean(keys[i], !box.isChecked());
            box.performClick();
            // After each click the stored Hide flag must equal the box's new ticked state.
            assertEquals(box.isChecked(), sp.getBoolean(keys[i], was));
        }
    }
}
