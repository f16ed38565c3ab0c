// Stand-in for the StandOut floating-window library (package standout, not served by any
// registry here): a Service that shows its windows over other apps through WindowManager while
// an ongoing notification (tap: close them all) keeps it in the foreground.
package standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Opens each window once per id by building a Window, filling its body through
 * createAndAttachView, adding it to WindowManager with getParams and keeping it in a SparseArray,
 * then holds the service in the foreground with a notification whose tap closes all windows.
 * Unlike the StandOut library, whose service also handles actions to hide, restore or close one
 * window and to send data, this stub's onStartCommand treats every action other than show as
 * close-all and then stops the service.
 */
public abstract class StandOutWindow extends Service {

    private static final String ACTION_SHOW = "standout.SHOW";
    private static final String ACTION_CLOSE_ALL = "standout.CLOSE_ALL";
    private static final String CHANNEL = "standout";

    private final SparseArray<Window> windows = new SparseArray<>();

    /** Opens window id of the given StandOutWindow service. */
    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id));
    }

    /** Closes every window of the given StandOutWindow service and stops it. */
    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    /** Puts the content of window id into frame. */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public abstract String getPersistentNotificationMessage(int id);

    /** StandOutFlags of window id; none here. */
    public int getFlags(int id) {
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_SHOW.equals(intent.getAction())) {
            open(intent.getIntExtra("id", 0));
        } else {
            while (windows.size() > 0) {
                close(windows.keyAt(0));
            }
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void open(final int id) {
        if (windows.get(id) != null) {
            return;
        }
        final Window window = new Window(this, id);
        createAndAttachView(id, window.body);
        final StandOutLayoutParams params = getParams(id, window);
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if ((getFlags(id) & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
            window.body.setOnTouchListener(new View.OnTouchListener() {
                float downX, downY;
                int startX, startY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        params.x = startX + (int) (event.getRawX() - downX);
                        params.y = startY + (int) (event.getRawY() - downY);
                        if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
                            DisplayMetrics screen = getResources().getDisplayMetrics();
                            params.x = Math.max(0, Math.min(params.x, screen.widthPixels - window.getWidth()));
                            params.y = Math.max(0, Math.min(params.y, screen.heightPixels - window.getHeight()));
                        }
                        windowManager.updateViewLayout(window, params);
                    }
                    return true;
                }
            });
        }
        windowManager.addView(window, params);
        windows.put(id, window);
        startForeground(1, notification(id));
    }

    /** Closes window id; the service stops with its last window. */
    void close(int id) {
        Window window = windows.get(id);
        if (window == null) {
            return;
        }
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(window);
        windows.remove(id);
        if (windows.size() == 0) {
            stopSelf();
        }
    }

    private Notification notification(int id) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getAppName(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent closeAll = new Intent(this, getClass()).setAction(ACTION_CLOSE_ALL);
        return builder.setSmallIcon(getAppIcon()).setContentTitle(getAppName())
                .setContentText(getPersistentNotificationMessage(id)).setOngoing(true)
                .setContentIntent(PendingIntent.getService(this, 0, closeAll, PendingIntent.FLAG_IMMUTABLE)).build();
    }

    /** Placement of a window: size, position from the top left, and its StandOutFlags. */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            if ((StandOutWindow.this.getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
                flags |= FLAG_NOT_FOCUSABLE;
            }
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos;
            y = ypos;
        }
    }
}
