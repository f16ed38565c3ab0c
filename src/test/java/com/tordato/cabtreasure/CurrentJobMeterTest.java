package com.tordato.cabtreasure;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12 of the current-job screen: the meter with waiting, and navigation. */
public class CurrentJobMeterTest extends CurrentJobScreen {

    /** Job 11: the meter shows the server's fare within a few 4-second rounds; long presses start and stop waiting. */
    @Test
    public void meterAndWaiting() throws Exception {
        admin(21, "1");
        NotificationDetail nd = atPob(PLAIN);
        TextView fare = nd.findViewById(R.id.farestext);
        for (int i = 0; i < 10 && !"3.50".contentEquals(fare.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("3.50", fare.getText().toString());

        nd.findViewById(R.id.b_waiting).performLongClick();
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("isFareMeterWaiting", ""));
        assertEquals(View.VISIBLE, nd.findViewById(R.id.b_move).getVisibility());
        nd.findViewById(R.id.b_move).performLongClick();
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("isFareMeterWaiting", ""));
        assertEquals(View.VISIBLE, nd.findViewById(R.id.b_waiting).getVisibility());
    }

    /** Job 11: a second wait that the server's meter ends adds its time once to the earlier waiting, which is not counted again. */
    @Test
    public void waitingEndedByServerMeter() throws Exception {
        admin(21, "1");
        NotificationDetail nd = atPob(PLAIN);
        nd.findViewById(R.id.b_waiting).performLongClick();
        Thread.sleep(1100);
        nd.findViewById(R.id.b_move).performLongClick();
        assertTrue(CommonObjects.prevwaittimer >= 1);
        nd.findViewById(R.id.b_waiting).performLongClick();
        dispatchserver.DispatchServer.push(Device.DRIVER_ID, "despatchBooking", "meter=a=3.50=0=b=0");
        Device.waitFor(() -> !CommonObjects.waitingcheck);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the next tick folded the second wait into the total once
        assertEquals(CommonObjects.waittimer, CommonObjects.prevwaittimer);
    }

    /** Job 12: before POB Google navigation goes to the pickup's coordinates. */
    @Test
    public void navigateToPickup() throws Exception {
        admin(14, "1");
        admin(27, "1");
        NotificationDetail nd = onJob(PLAIN);
        tap(nd, "Navigate");
        assertEquals("google.navigation:q=51.5308,-0.1238", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    /** Job 12: a target without coordinates is looked up on the server first; Waze gets its answer. */
    @Test
    public void navigateWithoutCoordinates() throws Exception {
        admin(14, "1");
        admin(27, "2");
        NotificationDetail nd = onJob(PLAIN);
        CommonObjects.objCurrentJob.setpickupCoordinates("");
        tap(nd, "Navigate");
        Intent[] next = new Intent[1];
        Device.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getData() != null);
        assertTrue(sent("requestNavigation request coordinates=+Station+Road=6001=1"));
        assertEquals("waze://?q=51.5308,-0.1238", next[0].getData().toString());
    }

    /** Job 12: after POB a job with via points opens the via list instead. */
    @Test
    public void navigateVia() throws Exception {
        via = "(1)Airport{51.47,-0.4543";
        admin(14, "1");
        NotificationDetail nd = atPob(PLAIN);
        tap(nd, "Navigate");
        assertEquals("(1)Airport{51.47,-0.4543", opened(ViapointActivity.class).getStringExtra("via"));
    }

    /** Job 12: to the destination with the meter on, the chooser's Waze row navigates there and the fare overlay opens. */
    @Test
    public void navigateChooserWithFareOverlay() throws Exception {
        admin(21, "1");
        admin(14, "1");
        admin(27, "4");
        NotificationDetail nd = atPob(PLAIN);
        tap(nd, "Navigate");
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(s -> s.getComponent().getClassName().equals(FareWindow.class.getName())));
        ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_Driver)).performItemClick(null, 1, 1);
        assertEquals("waze://?q=51.5074,-0.1278", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Job 12: with HERE chosen but not installed, its market page opens. */
    @Test
    public void navigateHereMissing() throws Exception {
        admin(14, "1");
        admin(27, "3");
        Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.here.app.maps"));
        android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        shadowOf(app).checkActivities(true);
        NotificationDetail nd = onJob(PLAIN);
        tap(nd, "Navigate");
        assertEquals(market.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }
}
