package com.tordato.cabtreasure;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a toast on screen longer than Android allows by showing it again every 1500 ms (less than
 * a short toast lasts) until the time is up or cancle is called.
 */
public class ToastExpander {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Toast, Runnable> running = new HashMap<Toast, Runnable>();

    public static void showFor(final Toast toast, long ms) {
        final long end = System.currentTimeMillis() + ms;
        Runnable repeat = new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() < end) {
                    toast.show();
                    handler.postDelayed(this, 1500);
                } else {
                    running.remove(toast);
                }
            }
        };
        Runnable old = running.put(toast, repeat);
        if (old != null)
            handler.removeCallbacks(old);
        handler.post(repeat);
    }

    public static void cancle(Toast toast) {
        Runnable repeat = running.remove(toast);
        if (repeat != null)
            handler.removeCallbacks(repeat);
        toast.cancel();
    }
}
