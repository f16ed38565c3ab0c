package com.tordato.cabtreasure;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the current-job tests share: a verified, set-up device whose service is connected to the stand-in server, and an accepted job. */
@RunWith(RobolectricTestRunner.class)
public abstract class CurrentJobScreen {

    static final String[] PLAIN = {"6001", "", "", "Cash"};

    Application app;
    org.robolectric.android.controller.ActivityController<NotificationDetail> screen;
    /** Via points of the next accepted job. */
    String via = "";
    /** Job type of the next accepted job (1: flag-down). */
    int jobType = 0;
    SignalRService service;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = Device.connected(app);
    }

    @After
    public void stop() {
        // a hub connection left running retries the stopped server without end, in threads that pile up over the run
        service.disconnectServer();
        DispatchServer.stop();
        CommonObjects.objCurrentJob = null;
    }

    String pref(String key) {
        return new SharedPreferencesObj(app).getValue(key);
    }

    /** The job as the service stores an offer (status 0); the driver accepts it on the offer screen, which opens the current-job screen. */
    NotificationDetail accepted(String id, String code, String account, String payment) {
        JobModel j = new JobModel();
        j.setJob_Id(id); j.setPikup("1 Station Road<<<Station"); j.setDest("12 High Street<<<Central"); j.setPickupdate("01/06/2025 09:30");
        j.setCust("Dana White"); j.setMob("07700900123"); j.setFare("20.00"); j.setVehicle("SALOON"); j.setAccount(account); j.setLug("0");
        j.setpickupCoordinates("51.5308,-0.1238"); j.setdestinationCoordinates("51.5074,-0.1278"); j.setWaiting("0"); j.setParking("0");
        j.setPassengers("1"); j.setJourney("One Way"); j.setPayment(payment); j.setSpecial(""); j.setIsExtra(""); j.setVia(via); j.setBabySeats("0<<<0");
        j.setShowfares("1"); j.setJob_code(code); j.setDriverFares("18.00"); j.setAgentfess("0"); j.setSummery("1");
        j.setCompanyId("1"); j.setSubCompanyId("1"); j.setQuotedPrice("0"); j.setStatus(0); j.setJob_type(jobType);
        CommonObjects.objCurrentJob = j;
        new SharedPreferencesObj(app).setValue(SharedPreferencesObj.isFareSubmit + id, "1");
        PushNotification offer = Robolectric.buildActivity(PushNotification.class).setup().get();
        Device.tap(offer.getWindow().getDecorView(), "Accept Job");
        Intent open = shadowOf(offer).getNextStartedActivity();
        assertEquals(NotificationDetail.class.getName(), open.getComponent().getClassName());
        screen = Robolectric.buildActivity(NotificationDetail.class, open).setup();
        return screen.get();
    }

    /** The accepted job's screen once the server has confirmed the accept (status 4). */
    NotificationDetail onJob(String... job) throws Exception {
        NotificationDetail nd = accepted(job[0], job[1], job[2], job[3]);
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == 4);
        return nd;
    }

    void tap(NotificationDetail nd, String label) {
        Device.tap(nd.getWindow().getDecorView(), label);
    }

    /** Changes one option of the admin set-up (a column of its row, as getinfo reads them) and reloads it. */
    void admin(int column, String value) {
        android.database.sqlite.SQLiteDatabase db = new DatabaseHandler(app).getWritableDatabase();
        try (android.database.Cursor c = db.rawQuery("SELECT * FROM admininfo", null)) {
            db.execSQL("UPDATE admininfo SET " + c.getColumnName(column) + " = ?", new Object[]{value});
        }
        new DatabaseHandler(app).getinfo();
    }

    /** The screen at POB (status 7). */
    NotificationDetail atPob(String... job) throws Exception {
        NotificationDetail nd = onJob(job);
        step(nd, "Arrive", 6);
        step(nd, "POB", 7);
        return nd;
    }

    /** The next screen the program opened, of the given class. */
    Intent opened(Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        Device.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** Clicks a button of the newest dialog. */
    void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button and waits until the server's reply has moved the job to the given status, on the screen and in the store. */
    void step(NotificationDetail nd, String button, int status) throws Exception {
        Device.tap(nd.getWindow().getDecorView(), button);
        // the screen's status and the stored one are set on different threads: wait for both
        Device.waitFor(() -> CommonObjects.objCurrentJob.getStatus() == status && String.valueOf(status).equals(pref("curr_status")));
    }

    boolean sent(String call) {
        return DispatchServer.sent(Device.DRIVER_ID).stream().anyMatch(c -> c.startsWith(call));
    }

}
