/*
 * Launches StartActivity under Robolectric with native graphics and follows the chain of screens.
 * For each screen it prints the view tree, then builds whichever activity that screen started,
 * using the same intent, until a screen starts none. The last screen is printed, then its decor
 * view is drawn into a bitmap and written as a PNG. The dispatch server is stopped in the finally
 * block, even if a screen fails to build.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import dispatchserver.DispatchServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire's plain run skips it): starts the stand-in
 * dispatch server, launches the manifest's launcher activity, follows the screens it opens, prints
 * each screen's views and saves the last one as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in dispatch server: " + Device.startServer());
        try {
            Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
            // The loop ends when a screen starts no activity; asSubclass makes the reflectively
            // loaded class usable as an Activity class.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                print(screen);
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            print(screen);
            View root = screen.getWindow().getDecorView();
            // createBitmap rejects a zero width or height, so a decor view not yet laid out still
            // gets a 1-by-1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start-screen.png");
        } finally {
            DispatchServer.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        print(screen.findViewById(android.R.id.content), "  ");
    }

    private static void print(View v, String indent) {
        // Views without an id (View.NO_ID is -1) have no resource entry name, so they print with
        // no #id.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // isShown is false when the view or any ancestor is not visible, which is shown as
        // "(hidden)".
        System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + (v.isShown() ? "" : " (hidden)"));
        // Walks the tree depth first, adding two spaces of indent per level.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
