/*
 * Robolectric tests of the SDK's DeviceConnectionActivity screens. setUp initialises RetailSDK
 * with a bare host activity, and each test then calls searchAndConnect, builds the screen from the
 * intent the host recorded, and idles the main looper so posted work runs. The connection callback
 * appends "connected" or the error message to results, which the assertions check. The static
 * flags RoamReaderUnifiedAPI.readersOn and readersAccept decide whether readers are found and
 * whether they accept a connection.
 */
package com.paypal.paypalretailsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.paypalretailsdk.AppInfo;
import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.SdkCredential;
import com.roam.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.tordato.cabtreasure.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The card-reader screens, opened as the app's card payment opens them (DeviceManager.searchAndConnect). */
@RunWith(RobolectricTestRunner.class)
public class ReaderScreensTest {

    /**
     * host is what getCurrentActivity returns, so every screen the SDK opens is started from it
     * and queued in its shadow, where next picks it up.
     */
    private Activity host;
    /** What the payment's connection callback received. */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Bluetooth starts enabled; with the adapter off the scan takes the toast path checked by
        // bluetoothOffShowsToastAndKeepsTheScan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        RetailSDK.initialize(host, new RetailSDK.AppState() {
            @Override
            public Activity getCurrentActivity() {
                return host;
            }

            @Override
            public boolean getIsTabletMode() {
                return false;
            }
        }, new AppInfo("test", "1", "1"));
        // A merchant must be initialised before the device manager will search; the result of this
        // call is ignored.
        RetailSDK.initializeMerchant(new SdkCredential("live", "token"), (e, m) -> { });
    }

    @After
    public void tearDown() {
        // These flags are static and outlive a test, so they are reset here too, covering any test
        // that fails before restoring them itself.
        RoamReaderUnifiedAPI.readersOn = true;
        RoamReaderUnifiedAPI.readersAccept = true;
    }

    private DeviceConnectionActivity searchAndConnect() {
        RetailSDK.getDeviceManager().searchAndConnect((e, device) -> results.add(e == null ? "connected" : e.getMessage()));
        return next();
    }

    /** The reader screen the last step started. */
    private DeviceConnectionActivity next() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // screen started after the previous one.
        Intent intent = shadowOf(host).getNextStartedActivity();
        DeviceConnectionActivity screen = Robolectric.buildActivity(DeviceConnectionActivity.class, intent).setup().get();
        // Runs the tasks posted to the main thread, such as the scan results, so the screen is
        // filled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The connect screen of searchAndConnect, with its lifecycle to drive. */
    private ActivityController<DeviceConnectionActivity> connectScreen() {
        RetailSDK.getDeviceManager().searchAndConnect((e, device) -> results.add(e == null ? "connected" : e.getMessage()));
        // Same steps as searchAndConnect, but it keeps the controller so a test can pause, stop,
        // restart or recreate the screen.
        ActivityController<DeviceConnectionActivity> screen = Robolectric.buildActivity(DeviceConnectionActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tapReader(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listview_card_readers);
        // A fresh row is built from the adapter and clicked with its position as the id, which
        // fires the list's item click listener as a real tap would.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects RP450c-1001 through the scan, so it is the last reader used. */
    private void connectFirstReader() {
        // Connecting reader 0 makes it the last reader used; results is cleared so later checks
        // see only callbacks from the test itself.
        tapReader(searchAndConnect(), 0);
        results.clear();
    }

    @Test
    public void scanListsReadersWithCountAndTapConnectsWithDone() {
        DeviceConnectionActivity scan = searchAndConnect();
        // Two readers are found by default, and the title shows the count.
        assertEquals("Card Readers Found: 2", text(scan, R.id.dialog_title));
        ListView list = scan.findViewById(R.id.listview_card_readers);
        assertEquals("RP450c-1002", ((DiscoveredCardReader) list.getItemAtPosition(1)).getReaderId());

        tapReader(scan, 1);

        // A successful connection finishes the screen and fires the callback exactly once.
        assertTrue(scan.isFinishing());
        assertEquals(List.of("connected"), results);
    }

    @Test
    public void bluetoothOffShowsToastAndKeepsTheScan() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DeviceConnectionActivity scan = searchAndConnect();

        assertEquals("Bluetooth is off. Turn it on to find card readers.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_again).getVisibility());
        // The screen stays open with scan_again visible and no callback yet, so the driver can
        // retry after turning Bluetooth on.
        assertTrue(!scan.isFinishing() && results.isEmpty());
    }

    @Test
    public void scanShowsTheReaderInUse() {
        connectFirstReader();
        // Starts a scan with no callback, so results is untouched.
        RetailSDK.getDeviceManager().searchAndConnectWithoutCallback();
        DeviceConnectionActivity scan = next();
        ListView list = scan.findViewById(R.id.listview_card_readers);
        // Only row 0, the reader connectFirstReader connected, shows the in-use marker.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.card_reader_in_use).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.card_reader_in_use).getVisibility());
    }

    @Test
    public void refreshScansAgain() {
        DeviceConnectionActivity scan = searchAndConnect();
        // scan_again finishes this screen and starts a new scan, which next picks up.
        scan.findViewById(R.id.scan_again).performClick();
        assertTrue(scan.isFinishing());

        DeviceConnectionActivity again = next();
        assertEquals("Card Readers Found: 2", text(again, R.id.dialog_title));
        tapReader(again, 0);
        assertEquals(List.of("connected"), results);
    }

    @Test
    public void noReaderFoundShowsScanErrorWhoseTryAgainScans() {
        // With no readers on, the first scan finds nothing; the flag is restored before Try Again
        // so the retried scan on the same screen finds two.
        RoamReaderUnifiedAPI.readersOn = false;
        DeviceConnectionActivity screen = searchAndConnect();
        RoamReaderUnifiedAPI.readersOn = true;

        Device.tap(root(screen), "Try Again");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Card Readers Found: 2", text(screen, R.id.dialog_title));
    }

    @Test
    public void noReaderFoundCancelCloses() {
        RoamReaderUnifiedAPI.readersOn = false;
        DeviceConnectionActivity screen = searchAndConnect();

        Device.tap(root(screen), "Cancel");

        assertTrue(screen.isFinishing());
        // Cancelling reports the error message to the callback instead of "connected".
        assertEquals(List.of("No card reader was connected"), results);
    }

    @Test
    public void failedConnectToLastReaderShowsConnectErrorWhoseTryAgainConnects() throws Exception {
        connectFirstReader();
        // Initialising again starts a new session that still remembers RP450c-1001, so
        // searchAndConnect opens the connect-to-last-reader screen instead of the scan.
        setUp();
        DeviceConnectionActivity screen = searchAndConnect();
        assertEquals("RP450c-1001", text(screen, R.id.device_id));
        // Makes the next connect attempt fail, which shows the connect error naming the reader.
        RoamReaderUnifiedAPI.readersAccept = false;

        Device.tap(root(screen), "Connect to Reader");
        // Restored before Try Again so the retry succeeds.
        RoamReaderUnifiedAPI.readersAccept = true;
        assertEquals("RP450c-1001", text(screen, R.id.card_reader_id));
        Device.tap(root(screen), "Try Again");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(List.of("connected"), results);
    }

    @Test
    public void failedConnectToLastReaderCancelCloses() throws Exception {
        connectFirstReader();
        setUp();
        DeviceConnectionActivity screen = searchAndConnect();
        RoamReaderUnifiedAPI.readersAccept = false;
        Device.tap(root(screen), "Connect to Reader");

        Device.tap(root(screen), "Cancel");

        assertTrue(screen.isFinishing());
        assertEquals(List.of("No card reader was connected"), results);
    }

    @Test
    public void failedConnectAfterScanRetries() {
        DeviceConnectionActivity screen = searchAndConnect();
        RoamReaderUnifiedAPI.readersAccept = false;
        tapReader(screen, 1);
        // After a failed connection from the scan, the error names the reader that was tapped,
        // here row 1.
        assertEquals("RP450c-1002", text(screen, R.id.card_reader_id));
        RoamReaderUnifiedAPI.readersAccept = true;

        Device.tap(root(screen), "Try Again");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(List.of("connected"), results);
    }

    @Test
    public void connectToLastReaderIsNotStackedAgainOnReturn() throws Exception {
        connectFirstReader();
        setUp();
        ActivityController<DeviceConnectionActivity> screen = connectScreen();

        // Leaving and returning to the screen must not add the connect presenter a second time, so
        // exactly one fragment must remain.
        screen.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void rotatedConnectToLastReaderStillConnects() throws Exception {
        connectFirstReader();
        setUp();
        // recreate mimics a configuration change such as rotation; the rebuilt screen must still
        // run the connect and retry flow to completion.
        DeviceConnectionActivity screen = connectScreen().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        RoamReaderUnifiedAPI.readersAccept = false;

        Device.tap(root(screen), "Connect to Reader");
        RoamReaderUnifiedAPI.readersAccept = true;
        Device.tap(root(screen), "Try Again");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(List.of("connected"), results);
    }

    @Test
    public void connectToLastReaderOffersFindAnother() throws Exception {
        connectFirstReader();
        setUp();
        DeviceConnectionActivity ask = searchAndConnect();

        // Find Another Reader closes this screen and starts a scan, picked up by next.
        Device.tap(root(ask), "Find Another Reader");
        assertTrue(ask.isFinishing());
        DeviceConnectionActivity scan = next();
        assertEquals("Card Readers Found: 2", text(scan, R.id.dialog_title));
        tapReader(scan, 1);
        assertEquals(List.of("connected"), results);
    }

    @Test
    public void connectToLastReaderCloses() throws Exception {
        connectFirstReader();
        setUp();
        DeviceConnectionActivity ask = searchAndConnect();

        // The close button finishes the screen and reports that no reader was connected.
        ask.findViewById(R.id.image_x).performClick();

        assertTrue(ask.isFinishing());
        assertEquals(List.of("No card reader was connected"), results);
    }

    @Test
    public void scanOpenedWithoutOptionsHandsOverToTheDeviceManager() {
        // With the scan options cleared, a scan screen opened directly finishes and lets the
        // DeviceManager start the scan itself.
        DeviceConnectionActivity.setScanJsInterfaces(null, null);
        DeviceConnectionActivity screen = Robolectric.buildActivity(DeviceConnectionActivity.class,
                new Intent(host, DeviceConnectionActivity.class).putExtra("PRESENTER_TO_OPEN", "SCAN")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals("Card Readers Found: 2", text(next(), R.id.dialog_title));
        // Only the one scan screen was started, so the hand-over happened once.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
