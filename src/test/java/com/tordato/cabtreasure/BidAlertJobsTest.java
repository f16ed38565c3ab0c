package com.tordato.cabtreasure;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bid alert overlay SignalRService shows over any screen. */
@RunWith(RobolectricTestRunner.class)
public class BidAlertJobsTest extends ServiceTestBase {

    /** With no current job a bid alert shows the popup; Yes opens the bid screen; a later alert hides by itself after 5 s. */
    @Test
    public void bidAlertPopup() throws Exception {
        // the device plays every sound; the test hears which were started
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        online();
        alert();
        assertEquals(1, overlays().size());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        overlays().get(0).findViewById(R.id.bmessageDialogYes).performClick();
        assertEquals(BidSchema.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, overlays().size());

        // the next alert only clears the first one's token; the server sees it cleared and sends the alert again
        alert();
        assertEquals(1, overlays().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, overlays().size());
    }

    private void alert() throws InterruptedException {
        int before = DispatchServer.sent(LATLONG).size();
        DispatchServer.push(Device.DRIVER_ID, "despatchBooking", "Bid Alert>>");
        tickUntil(() -> DispatchServer.sent(LATLONG).size() > before && !overlays().isEmpty());
    }

    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
