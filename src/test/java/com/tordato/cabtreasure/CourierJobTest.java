/*
 * Tests the courier signature pad, which is opened from the manual fares screen and writes the
 * signature as image bytes into CommonObjects.bytes. Each test draws one horizontal stroke with
 * sign(), taps a button, then decodes those bytes and reads single pixels to tell a drawn
 * signature from a blank one. The first test also checks that resuming the fares screen shows the
 * saved signature and leaves the bytes set to null again.
 */
package com.tordato.cabtreasure;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The courier signature pad (CourierJob), opened from the manual fares screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourierJobTest {

    Application app;

    @Before
    public void start() throws Exception {
        app = OfferJobsTest.begin();
        // Bytes left over from an earlier test would otherwise be decoded as this test's
        // signature.
        CommonObjects.bytes = null;
    }

    @After
    public void stop() {
        OfferJobsTest.end();
    }

    /** A stroke from (40,40) to (200,40) on the pad. */
    private static void sign(CourierJob pad) {
        // The drawing view is the second child (index 1) of the Rel layout.
        View canvas = ((LinearLayout) pad.findViewById(R.id.Rel)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        // Eight moves, at x = 60, 80, …, 200, all at y = 40. This makes a line that passes through
        // (120, 40).
        for (int x = 60; x <= 200; x += 20) canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 40, 0));
    }

    /** The driver signs and taps Clear: the signature goes back to the fares screen, which shows it. */
    @Test
    public void signatureReturnsToFares() throws Exception {
        OfferJobsTest.connect();
        ActivityController<ManualFares> fares = Robolectric.buildActivity(ManualFares.class).setup();
        fares.get().findViewById(R.id.DrawSignature).performClick();
        // The pad is built from the intent the fares screen started, so it runs as it would when
        // opened from that screen.
        CourierJob pad = Robolectric.buildActivity(CourierJob.class, shadowOf(fares.get()).getNextStartedActivity()).setup().get();
        sign(pad);
        Device.tap(pad.getWindow().getDecorView(), "Clear");
        assertTrue(pad.isFinishing());
        Bitmap png = BitmapFactory.decodeByteArray(CommonObjects.bytes, 0, CommonObjects.bytes.length);
        // (120, 40) lies on the stroke, so that pixel is not 0. (120, 300) is far below the
        // stroke, so it stays 0 (fully transparent).
        assertNotEquals(0, png.getPixel(120, 40));
        assertEquals(0, png.getPixel(120, 300));

        // The fares screen only picks up the signature once it is paused and resumed. After that,
        // it should show a bitmap and have put the shared bytes back to null.
        fares.pause().resume();
        assertTrue(((ImageView) fares.get().findViewById(R.id.DrawSignature)).getDrawable() instanceof BitmapDrawable);
        assertEquals(null, CommonObjects.bytes);
    }

    /** Erase wipes what was drawn, so the saved signature is blank. */
    @Test
    public void eraseWipesSignature() throws Exception {
        // Built with no intent, because this test never goes through the fares screen.
        CourierJob pad = Robolectric.buildActivity(CourierJob.class).setup().get();
        sign(pad);
        Device.tap(pad.getWindow().getDecorView(), "Erase");
        Device.tap(pad.getWindow().getDecorView(), "Clear");
        Bitmap png = BitmapFactory.decodeByteArray(CommonObjects.bytes, 0, CommonObjects.bytes.length);
        // The same on-stroke pixel as in the first test is now 0: Erase left nothing to save.
        assertEquals(0, png.getPixel(120, 40));
    }
}
