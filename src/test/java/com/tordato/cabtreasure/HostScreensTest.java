/*
 * Robolectric tests for the update check, data use and error screens, each opened as the home
 * screen opens it. Before each test the DispatchServer is started and the device set up.
 * Afterwards the server is stopped and DispatchServer.version is cleared, so a newer version
 * offered in one test does not carry into the next.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the host starts: data use, errors, update. */
@RunWith(RobolectricTestRunner.class)
public class HostScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Device.verified(app, Device.startServer());
        Device.setUp(app);
    }

    @After
    public void stop() {
        DispatchServer.stop();
        // updateFromHome sets this field to offer a newer version.
        DispatchServer.version = null;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** From the home screen: the stand-in offers this version (already current), then a newer one, which Download saves for installing. */
    @Test
    public void updateFromHome() throws Exception {
        Updateversion update = Robolectric.buildActivity(Updateversion.class, Device.fromHome("Check for Update", Updateversion.class)).setup().get();
        Device.tap(update.getWindow().getDecorView(), "Check");
        // The version reply is asynchronous, so poll until the label is filled.
        Device.waitFor(() -> !text(update, R.id.alreadyversion).isEmpty());
        assertEquals("You  Already Have Current Version", text(update, R.id.alreadyversion));
        // Checks that the check sent its version request over the tcp channel.
        assertTrue(DispatchServer.sent("tcp").contains("request version>>>"));
        Button download = update.findViewById(R.id.btndownload);
        // With the version already current, no download is offered.
        assertEquals(View.GONE, download.getVisibility());

        // From here the server offers 51.0, which is newer than the installed version.
        DispatchServer.version = "51.0";
        Device.tap(update.getWindow().getDecorView(), "Check");
        Device.waitFor(() -> download.getText().toString().startsWith("Download Ver"));
        assertEquals("Download Ver 51.0", download.getText().toString());
        download.performClick();
        // Confirms the download in the dialog that Download opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The install screen starts only after the download ends, so poll for it.
        Device.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
        // The package installer's MIME type, so this intent asks for an APK install.
        assertEquals("application/vnd.android.package-archive", shadowOf(update).getNextStartedActivity().getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "CabTreasure/CabApp.apk");
        // The saved file's text must end with the download path and the offered version.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).endsWith("/CabApp.apk,51.0"));
    }

    /** From the home screen, data use shows this app's traffic; the error screen shows the stored errors. */
    @Test
    public void dataUseAndErrors() {
        DataUseByCabtreasure data = Robolectric.buildActivity(DataUseByCabtreasure.class, Device.fromHome("Data Use", DataUseByCabtreasure.class)).setup().get();
        assertTrue(text(data, R.id.AppTotalData).startsWith("Total Data Used:"));
        ErrorDetails errors = Robolectric.buildActivity(ErrorDetails.class, Device.fromHome("Errors", ErrorDetails.class)).setup().get();
        // Whatever DatabaseHandler holds, even empty text, must appear unchanged on the screen.
        assertEquals(new DatabaseHandler(app).geterrors(), text(errors, R.id.errortext));
    }
}
