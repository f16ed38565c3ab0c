package com.tordato.cabtreasure;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tordato.cabtreasure.admin.LoginInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LatlongService, which the login starts: its position line over TCP 1101 and the server's reply lines. */
@RunWith(RobolectricTestRunner.class)
public class LatlongServiceTest extends ServiceTestBase {

    private ServiceController<LatlongService> latlong;

    /** Runs the LatlongService that the login started after SignalRService. */
    private void runLatlong() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LatlongService.class.getName(), started.getComponent().getClassName());
        latlong = Robolectric.buildService(LatlongService.class, started).create().startCommand(0, 1);
    }

    /** Logs in as the login screens do and runs only the LatlongService it starts: no hub connection. */
    private void startLatlong() {
        new LoginInterface(app).startLogin();
        shadowOf(app).getNextStartedService();
        runLatlong();
    }

    @After
    public void stopLatlong() {
        latlong.destroy();
    }

    /** With both services of the login running, an offer pushed once is shown once. */
    @Test
    public void offerShownOnce() throws Exception {
        online();
        runLatlong();
        DispatchServer.push(Device.DRIVER_ID, "despatchBooking", "JobId:" + JOB);
        tickUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PushNotification.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Thread.sleep(300);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** With no hub connection, the offer and then a forced logout reach the driver as replies to the TCP heartbeat. */
    @Test
    public void heartbeatRepliesAreHandled() throws Exception {
        sp.edit().putBoolean("keyAutoLoginRequest", true).commit();
        startLatlong();
        DispatchServer.push(Device.DRIVER_ID, "despatchBooking", "JobId:" + JOB);

        tickUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PushNotification.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5001", CommonObjects.objCurrentJob.getJob_Id());

        DispatchServer.push(Device.DRIVER_ID, "despatchBooking", "force logout");

        tickUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("1", start.getStringExtra("isLoggedOut"));
        assertFalse(sp.getBoolean("keyAutoLoginRequest", true));
    }

    /** A driver on break for longer than his break time is logged out: the server agrees and the start screen opens as logged out. */
    @Test
    public void overBreakLogsOut() throws Exception {
        // on break since 80 minutes ago, for at most 30
        String since = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(System.currentTimeMillis() - 80 * 60_000));
        sp.edit().putBoolean("keyAutoLoginRequest", true).putString("menustatus", "4").putString("OnBreakDateTime", since)
                .putString("isBreakTimeDuration", "30").commit();
        startLatlong();

        tickUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("request logout=1=false=ACK=OverBreak=" + since + "=30=101=" + CommonObjects.Appverison, last("tcp"));
        // the latest screen first: the break-over alert over the start screen
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        BreakTImeOverLayout over = Robolectric.buildActivity(BreakTImeOverLayout.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("1", shadowOf(app).getNextStartedActivity().getStringExtra("isLoggedOut"));
        assertEquals("3", sp.getString("menustatus", ""));
        assertFalse(sp.getBoolean("keyAutoLoginRequest", true));
        assertEquals("Break Time Started At:   " + since, ((TextView) over.findViewById(R.id.Start)).getText().toString());
        assertEquals("Break Time Duration:     30", ((TextView) over.findViewById(R.id.End)).getText().toString());
        over.findViewById(R.id.btnOK).performClick();
        assertTrue(over.isFinishing());
    }
}
