/*
 * Tests the current-job screen's trip changes: destination, plot, added stops and extras. Every
 * test starts with a job already at POB (status 7). It then acts through dialogs and buttons and
 * waits for the server's reply to update CommonObjects.objCurrentJob, the shared preferences and
 * the calls recorded by DispatchServer. Stored destinations take the form "address<<<plot", so
 * changing the plot only rewrites the part after "<<<".
 */
package com.tordato.cabtreasure;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-10 of the current-job screen: change destination, change plot, add stop, extras. */
public class CurrentJobChangesTest extends CurrentJobScreen {

    /** Job 8: a typed address in a known area becomes the destination with its plot; an unknown one is refused. */
    @Test
    public void changeDestination() throws Exception {
        NotificationDetail nd = atPob(PLAIN);
        tap(nd, "Change Dest");
        // The same prompt view is used for both attempts: the refused address and then the
        // accepted one.
        View prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) prompt.findViewById(R.id.userInput)).setText("Nowhere Lane");
        prompt.findViewById(R.id.okbutton).performClick();
        // There is no known area for "Nowhere Lane", so the screen shows a toast instead of
        // changing the job.
        Device.waitFor(() -> "Invalid Address".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) prompt.findViewById(R.id.userInput)).setText("5 Airport Way");
        prompt.findViewById(R.id.okbutton).performClick();
        // The accepted address comes back uppercased, with the plot "Airport" added after "<<<".
        Device.waitFor(() -> CommonObjects.objCurrentJob.getDest().equals("5 AIRPORT WAY<<<Airport"));
        // The request carries job 6001, the old address "12 High Street" and the new address
        // exactly as it was typed.
        assertTrue(sent("requestChangeDestination request change address=6001=1=101=12 High Street=5 Airport Way"));
        assertEquals("5 AIRPORT WAY<<<Airport", pref("curr_pick"));
    }

    /** Job 8: the plot list comes from the server; the chosen plot becomes the destination's plot. */
    @Test
    public void changePlot() throws Exception {
        NotificationDetail nd = atPob(PLAIN);
        tap(nd, "Plots");
        // The plot list arrives from the server later, so the test waits for the dialog titled
        // "Choose Plots".
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Choose Plots".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The address stays "12 High Street"; only the plot changes, from Central to Station.
        Device.waitFor(() -> CommonObjects.objCurrentJob.getDest().equals("12 High Street<<<Station"));
        // The item picked at index 2 goes out as "3=Station".
        assertTrue(sent("requestSelectAsDirected select as directed=1=6001=3=Station"));
    }

    /** Job 9: each added stop raises the fare by the server's stop charge. */
    @Test
    public void addStop() throws Exception {
        // Queues the server's booking reply for job 6004 with a fare of 20.00.
        DispatchServer.push("2", "despatchBooking", "JobId:{\"JobId\":\"6004\",\"Fare\":\"20.00\"}");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SharedPreferencesObj.EnableStopsPOB, "1").commit();
        NotificationDetail nd = atPob("6004", "", "", "Cash");
        tap(nd, "Add Stops");
        // One stop takes the fare from 20.00 to 22.00, so the stop charge here is 2.00.
        Device.waitFor(() -> "22.00".equals(CommonObjects.objCurrentJob.getFare()));
        assertEquals("Add Stops(1)", ((TextView) nd.findViewById(R.id.addStops)).getText().toString());
        // The stop count is stored per job, under "addstop_" followed by the job id.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("addstop_6004", ""));
    }

    /** Job 10: extras go up in the server's step, are applied with a comment, and can be removed again. */
    @Test
    public void extras() throws Exception {
        NotificationDetail nd = atPob(PLAIN);
        SharedPreferencesObj prefs = new SharedPreferencesObj(app);
        nd.findViewById(R.id.inc_val).performClick();
        nd.findViewById(R.id.incbtn).performClick();
        nd.findViewById(R.id.incbtn).performClick();
        nd.findViewById(R.id.decbtn).performClick();
        // Taps of +, +, −, + give 0.50, 1.00, 0.50, 1.00, so each step is 0.50 and the extra comes
        // to 1.00.
        nd.findViewById(R.id.incbtn).performClick();
        ((EditText) nd.findViewById(R.id.not_txt)).setText("Luggage");
        nd.findViewById(R.id.apply_code).performClick();
        assertEquals(1.0f, prefs.getFloatValue("6001_FareMeterTotal"), 0.001);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // The applied extra is kept as a JSON list of amount and comment pairs.
        assertEquals("[{\"amount\":\"1.00\",\"comment\":\"Luggage\"}]", sp.getString("6001FareMeterExtraValNote", ""));
        assertEquals("1.00", ((TextView) nd.findViewById(R.id.extratext)).getText().toString());

        nd.findViewById(R.id.detailExtras).performClick();
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.List);
        // A ListView only builds its rows during layout, so the row views cannot be found until it
        // has been measured and laid out.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        assertEquals("\u00a31.00", ((TextView) list.findViewById(R.id.extra_val)).getText().toString());
        list.findViewById(R.id.delextra).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Runs the work the confirm click posted before the removed extra is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.0f, prefs.getFloatValue("6001_FareMeterTotal"), 0.001);
        assertEquals("[]", sp.getString("6001FareMeterExtraValNote", ""));
    }
}
