package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the host starts: data use, errors, update, shift time-out, break over, jobs awaiting login. */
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

    /** The shift time-out lists the driver's shifts from the login, then marks the shift as over. */
    @Test
    public void shiftTimeOutListsShifts() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("JobShifts", "true>>Day,06:00,14:00>>Late,14:00,22:00").commit();
        ShiftTimeOut screen = Robolectric.buildActivity(ShiftTimeOut.class).setup().get();
        ListView list = screen.findViewById(R.id.jobshiftlist);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Late", ((TextView) row.findViewById(R.id.Shift)).getText().toString());
        assertEquals("22:00", ((TextView) row.findViewById(R.id.ToShiftTime)).getText().toString());
        assertTrue(text(screen, R.id.bar).startsWith("you can not login at this time("));
        assertEquals("false", PreferenceManager.getDefaultSharedPreferences(app).getString("JobShifts", ""));
    }

    /** Break over shows when the break started and how long it was, and OK closes it. */
    @Test
    public void breakOverShowsBreak() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("isBreakTimeDuration", "15").commit();
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        BreakTImeOverLayout screen = Robolectric.buildActivity(BreakTImeOverLayout.class,
                new Intent(app, BreakTImeOverLayout.class).putExtra("msg", "10:30")).setup().get();
        assertEquals("Break Time Started At:   10:30", text(screen, R.id.Start));
        assertEquals("Break Time Duration:     15", text(screen, R.id.End));
        screen.findViewById(R.id.btnOK).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Jobs waiting while logged out are listed; OK clears the pending alert. */
    @Test
    public void jobsAwaitingLogin() {
        FututreJObModel job = new FututreJObModel();
        job.setPickupdate("01/06/2025 09:30");
        job.setPikup("Terminal 5");
        job.setDest("12 High Street");
        List<FututreJObModel> jobs = new ArrayList<>();
        jobs.add(job);
        CustomParcelable.listofJobs = jobs;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PendingJobAlert", true).commit();
        LoginjobsAwaiting screen = Robolectric.buildActivity(LoginjobsAwaiting.class,
                new Intent(app, LoginjobsAwaiting.class).putExtra("key", (android.os.Parcelable) null)).setup().get();

        ListView list = screen.findViewById(R.id.lv_FJReminder);
        assertEquals(1, list.getAdapter().getCount());
        screen.findViewById(R.id.btnOK).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PendingJobAlert", true));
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
