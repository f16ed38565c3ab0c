package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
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
        CommonObjects.Appverison = "50.86";
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** An older app checks the version on port 1101, is offered the newer one and downloads it for installing. */
    @Test
    public void updateOffersAndDownloadsNewerVersion() throws Exception {
        CommonObjects.Appverison = "50.0";
        Updateversion update = Robolectric.buildActivity(Updateversion.class).setup().get();
        Device.tap(update.getWindow().getDecorView(), "Check");
        Button download = update.findViewById(R.id.btndownload);
        Device.waitFor(() -> download.getText().toString().startsWith("Download Ver"));
        assertEquals("Download Ver 50.86", download.getText().toString());
        assertTrue(DispatchServer.sent("tcp").contains("request version>>>"));

        download.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CabTreasure/CabApp.apk").length() > 0);
    }

    /** The current app is told it is up to date. */
    @Test
    public void updateSaysAlreadyCurrent() throws Exception {
        Updateversion update = Robolectric.buildActivity(Updateversion.class).setup().get();
        Device.tap(update.getWindow().getDecorView(), "Check");
        Device.waitFor(() -> !text(update, R.id.alreadyversion).isEmpty());
        assertEquals("You  Already Have Current Version", text(update, R.id.alreadyversion));
    }

    /** From the home screen, data use shows this app's traffic; the error screen shows the stored errors. */
    @Test
    public void dataUseAndErrors() {
        DataUseByCabtreasure data = Robolectric.buildActivity(DataUseByCabtreasure.class, Device.fromHome("Data Use", DataUseByCabtreasure.class)).setup().get();
        assertTrue(text(data, R.id.AppTotalData).startsWith("Total Data Used:"));
        ErrorDetails errors = Robolectric.buildActivity(ErrorDetails.class, Device.fromHome("Errors", ErrorDetails.class)).setup().get();
        assertEquals(new DatabaseHandler(app).geterrors(), text(errors, R.id.errortext));
    }
}
