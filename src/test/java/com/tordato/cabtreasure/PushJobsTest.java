package com.tordato.cabtreasure;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server pushes reaching the screens, rows, preferences and listeners of the app through SignalRService. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends ServiceTestBase {

    /** The fields of a job offered to driver 1 in the colon-tagged text form. */
    private static final String FIELDS = ":Pickup:Terminal 5:Destination:High Street:PickupDateTime:01/06/2025 09:30:Cust:Dana White"
            + ":Mob:07700900123:Fare:45.00:Vehicle:SALOON:Account::Lug:2:Passengers:1:Journey:One Way:Payment:Cash:Special::Extra::Via::Did:1";

    /** Job offers open their screens: a job, a follow-on job, a pre-booked job and a group job. */
    @Test
    public void offersOpenTheirScreens() throws Exception {
        online();
        push("despatchBooking", "JobId:" + JOB);
        assertEquals(PushNotification.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("5001", CommonObjects.objCurrentJob.getJob_Id());

        push("sendFoj", "fojJobId:" + JOB.replace("5001", "5002"));
        Intent foj = nextScreen();
        assertEquals(Foj.class.getName(), foj.getComponent().getClassName());
        assertTrue(foj.getStringExtra("message").contains("5002"));

        push("sendPreJob", "PreJobId:" + JOB.replace("5001", "5003"));
        assertEquals(FutureJobNotification.class.getName(), nextScreen().getComponent().getClassName());

        push("despatchBooking", "GroupJobId:6001" + FIELDS + ":NoOfChilds:0:DepartureDateTime::GroupNo:G1>40.00>0>0");
        assertEquals(GroupPushNotification.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** The controller clears the current job; an alerted job is kept as pre-booked, then updated, then cancelled. */
    @Test
    public void controllerChangesAct() throws Exception {
        online();
        push("despatchBooking", "JobId:" + JOB);
        nextScreen();
        push("forceClearJob", "<<Cleared Job>>5001");
        assertEquals("Your Job is cleared by controller", nextScreen().getStringExtra("msg"));
        assertEquals(null, CommonObjects.objCurrentJob);
        // a cancelled job (pickup "01/06/2025 09:30") is noticed with its pickup time and cleared
        push("despatchBooking", "JobId:" + JOB);
        nextScreen();
        push("despatchBooking", "Cancelled>>5001");
        assertTrue(nextScreen().getStringExtra("msg").contains("Time:\t09:30"));
        assertEquals(null, CommonObjects.objCurrentJob);

        // with follow-on offers off, an alerted job is kept as a pre-booked one
        new SharedPreferencesObj(app).SetSP(SharedPreferencesObj.Disable_FOJ_Button, true);
        push("despatchBooking", "AlertJobId:6002" + FIELDS + ":BabySeats:0>1>>40.00>0>0");
        assertEquals(NewJobNotification.class.getName(), nextScreen().getComponent().getClassName());
        push("updateJob", "Update Job>>" + JOB.replace("5001", "6002").replace("12 High Street<<<Central", "1 Station Road"));
        assertEquals(DailogFutureactivity.class.getName(), nextScreen().getComponent().getClassName());
        push("forceRecoverJob", "Cancelled Pre Job>>6002");
        assertEquals(NewMessage.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** An authorisation status is kept; a message is stored and shown; an update edits the current job; settings are stored. */
    @Test
    public void messagesUpdatesAndSettingsAct() throws Exception {
        SignalRService s = online();
        // kept until the next text message
        push("authStatus", "yes");
        assertEquals(1, CommonObjects.isauth);

        sp.edit().putBoolean("keyAutoLoginRequest", true).commit();
        push("sendMessage", "Office>>Please call the office");
        Intent message = nextScreen();
        assertEquals(NewMessage.class.getName(), message.getComponent().getClassName());
        assertEquals("Please call the office", new DatabaseHandler(app).getAllmesages().get(0).getMsg());

        push("despatchBooking", "JobId:" + JOB);
        nextScreen();
        push("updateJob", "Update Job>>" + JOB.replace("12 High Street", "1 Station Road"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1 Station Road<<<Central", CommonObjects.objCurrentJob.getDest());

        String[] settings = new String[1];
        s.setOndriverSettingListner(result -> settings[0] = result);
        s.requestDriverSettings("request driver settings=" + Device.DRIVER_ID);
        Device.waitFor(() -> settings[0] != null);
        push("updateSetting", settings[0].replace("\"DisableBreak\":\"0\"", "\"DisableBreak\":\"1\""));
        assertTrue(sp.getBoolean("Disable_break_Button", false));
    }

    /** The no-pickup authorisation reply reaches its own listener, and a failed follow-on accept the follow-on accept listener. */
    @Test
    public void repliesReachTheirListeners() throws Exception {
        SignalRService s = online();
        List<String> heard = new CopyOnWriteArrayList<>();
        s.setOndriverNoPickListner(result -> heard.add("noPickup " + result));
        s.setOndriverNoPickAuthListner(result -> heard.add("noPickupAuth " + result));
        s.setOndriverFOJAcceptListner(result -> heard.add("fojAccept " + result));
        s.setOndriverFOJRejectListner(result -> heard.add("fojReject " + result));
        s.setOndriverAcceptJobListner(result -> heard.add("accept " + result));

        s.sendNoPickupJobAuth("5001=" + Device.DRIVER_ID);
        Device.waitFor(() -> heard.contains("noPickupAuth true"));
        // the server cannot take an action without its fields: the request fails
        s.sendDriverFOJStatus("5002=16");
        Device.waitFor(() -> heard.contains("fojAccept null"));
        assertEquals(List.of("noPickupAuth true", "fojAccept null"), heard);
    }

    /** Pushes the hub message to driver 1 and lets the app handle it. */
    private void push(String method, String arg) throws InterruptedException {
        int before = DispatchServer.sent(LATLONG).size();
        DispatchServer.push(Device.DRIVER_ID, method, arg);
        // the poll answers at once; the next heartbeat shows the app has handled what came before it
        tickUntil(() -> DispatchServer.sent(LATLONG).size() > before);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextScreen() {
        return shadowOf(app).getNextStartedActivity();
    }
}
