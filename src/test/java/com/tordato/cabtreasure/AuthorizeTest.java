/*
 * Starts a DispatchServer before the test and stops it after. StartActivity is launched with no
 * verified company, and the Intent it starts is followed into Authorize, where an account is typed
 * and Authorize is tapped. The server's answer arrives asynchronously, so the test waits for the
 * error dialog. It then checks that neither a company row nor the authorized preference was
 * stored.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeTest {

    @Before
    public void start() throws Exception {
        Device.startServer();
    }

    @After
    public void stop() {
        DispatchServer.stop();
    }

    /** With no verified company the program opens Authorize, and the licence server refuses the typed account. */
    @Test
    public void unverifiedDeviceIsRefused() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Robolectric records started activities instead of launching them, so the next Intent is
        // taken from the shadow and must name Authorize.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Authorize.class.getName(), next.getComponent().getClassName());

        // Authorize is built with the same Intent, so it receives whatever StartActivity put into
        // it.
        Authorize authorize = Robolectric.buildActivity(Authorize.class, next).setup().get();
        ((EditText) authorize.findViewById(R.id.editText1)).setText("ACME");
        Device.tap(authorize.getWindow().getDecorView(), "Authorize");
        // Waits until the latest dialog's title is Verification Error, since the refusal comes
        // back from the server asynchronously.
        Device.waitFor(() -> "Verification Error".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Company Account not found.", shadowOf(dialog).getMessage().toString());
        // A refused account must leave no company row, so getcompanyinfo returns null.
        assertEquals(null, new DatabaseHandler(authorize).getcompanyinfo());
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(authorize).getBoolean(Authorize.KEY_AUTHORIZED, false));
    }
}
