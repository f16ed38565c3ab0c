/*
 * Robolectric tests of the driver's messaging screens: the inbox read from the local message
 * database, messages written to the controller and to the current job's customer, message
 * templates opened from driver settings, and sendMessage pushes shown as a pop-up. Each test
 * starts from a verified, set-up device with the DispatchServer running. The media player is given
 * info for any source. A test that connects keeps its service in a field so teardown can
 * disconnect it before the server stops. Teardown also puts the static CommonObjects current job
 * and HideMessage back, because tests here change them and screens read them.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.signalr4j.client.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by connect(). It stays null in tests that never connect, which is why stop() checks
     * it before disconnecting.
     */
    private SignalRService service;

    @Before
    public void start() throws Exception {
        // startServer runs first because its result is what verified receives; setUp then works on
        // the verified device.
        Device.verified(app, Device.startServer());
        Device.setUp(app);
        // Robolectric's media player has no info for sources it was not told about, so every
        // source gets an empty MediaInfo and screens that play sounds can run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stop() {
        // Disconnects before the server stops, so the hub is not left retrying a server that is
        // gone.
        if (service != null) service.disconnectServer();
        DispatchServer.stop();
        // Clears the shared statics that customerScreen and incomingMessage set. "0" is the
        // HideMessage value that incomingMessageClosesItself expects for the self-closing pop-up.
        CommonObjects.objCurrentJob = null;
        CommonObjects.HideMessage = "0";
    }

    /** The driver's service as the screens that bind it find it. */
    private ServiceController<SignalRService> bindable() {
        ServiceController<SignalRService> service = Robolectric.buildService(SignalRService.class).create();
        // Registers this service's binder under its component name, so any activity that calls
        // bindService gets this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignalRService.class), service.get().onBind(null));
        return service;
    }

    /** The same, started and connected to the stand-in server. */
    private void connect() throws Exception {
        // The service is started here, not only created, before the wait for Connected.
        // templates() uses bindable() alone because it sends nothing to the hub.
        service = bindable().startCommand(0, 1).get();
        // Polls until the hub reports Connected, so no test sends before the connection exists.
        Device.waitFor(() -> service.gethubState() == ConnectionState.Connected);
    }

    /** AlertMenu's message button opens the inbox: newest first; a long press deletes; the close broadcast closes it. */
    @Test
    public void inbox() throws Exception {
        // Two messages are stored, and the later timestamp is added second; the inbox is expected
        // to list that one first.
        DatabaseHandler db = new DatabaseHandler(app);
        db.addMsg("Go to the airport", "18/12/2026 09:05");
        db.addMsg("Call the office", "18/12/2026 10:15");
        AlertMenu menu = Robolectric.buildActivity(AlertMenu.class).setup().get();
        menu.findViewById(R.id.b_msg).performClick();
        // The inbox is built from the intent the menu button started, so it gets whatever extras
        // AlertMenu put on it.
        MsgActivity inbox = Robolectric.buildActivity(MsgActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = inbox.findViewById(R.id.msglist);
        // The adapter may not be set right after setup, so wait for it before reading rows.
        Device.waitFor(() -> list.getAdapter() != null);
        assertEquals("Call the office", ((MessageModel) list.getAdapter().getItem(0)).getMsg());
        assertEquals(2, list.getAdapter().getCount());

        // Long-presses row 0, the newest message "Call the office", then confirms. The delete has
        // to reach the database, so only "Go to the airport" is left there.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> list.getAdapter().getCount() == 1);
        List<MessageModel> left = db.getAllmesages();
        assertEquals(1, left.size());
        assertEquals("Go to the airport", left.get(0).getMsg());

        // The close broadcast's action is the MsgActivity class name. After it closes, the
        // menustatus preference reads "3".
        app.sendBroadcast(new Intent("com.tordato.cabtreasure.MsgActivity"));
        Device.waitFor(inbox::isFinishing);
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("menustatus", ""));
    }

    /** From the inbox the driver writes to the controller: a preset fills the text, Send reaches the hub, "Message sent" closes. */
    @Test
    public void messageToController() throws Exception {
        connect();
        // The inbox is opened with the fname extra set to NotificationDetail. Tapping Write starts
        // WriteMsg, which is built from that started intent.
        MsgActivity inbox = Robolectric.buildActivity(MsgActivity.class, new Intent(app, MsgActivity.class).putExtra("fname", "NotificationDetail")).setup().get();
        Device.tap(inbox.getWindow().getDecorView(), "Write");
        WriteMsg write = Robolectric.buildActivity(WriteMsg.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        // Drains the main looper so the preset list is filled before a row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView presets = write.findViewById(R.id.msglistloaded);
        // Row 6 is the preset whose text, "Stuck in Traffic", must appear in the request checked
        // below.
        presets.performItemClick(null, 6, 6);
        Device.tap(write.getWindow().getDecorView(), "Send");
        Device.waitFor(write::isFinishing);
        assertTrue(ShadowToast.showedToast("Message sent"));
        // Checks the request the server recorded for the driver, including the preset text and the
        // ACK ending.
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("requestSendingMessage request sending message=1=1=101=Stuck in Traffic=pda=ACK"));
    }

    /** The current job's customer gets a preset SMS on the first of his numbers. */
    @Test
    public void messageToCustomer() throws Exception {
        connect();
        // Two numbers joined by "/"; only the first, 07700900123, may appear in the SMS request.
        CustomerWritemsg write = customerScreen("07700900123/07700900999");
        ((ListView) write.findViewById(R.id.jobmsglistloaded)).performItemClick(null, 1, 1);
        Device.tap(write.getWindow().getDecorView(), "Send");
        Device.waitFor(write::isFinishing);
        assertTrue(ShadowToast.showedToast("Message sent"));
        // Row 1 of the job presets gives "cab: running delayed", and 5001 is the job id that
        // customerScreen set.
        assertTrue(DispatchServer.sent(Device.DRIVER_ID).contains("requestSendingMessage sms=5001=1=101=07700900123=cab: running delayed"));
    }

    /** A send the hub refuses (no customer number) comes back on the hub's thread: the screen reports the failure and stays. */
    @Test
    public void customerMessageRefusedShowsFailure() throws Exception {
        connect();
        // An empty mobile makes the server refuse the send; typed text is used here instead of a
        // preset.
        CustomerWritemsg write = customerScreen("");
        ((EditText) write.findViewById(R.id.jobplaintext)).setText("Outside now");
        Device.tap(write.getWindow().getDecorView(), "Send");
        // The failure toast comes from the hub callback, so the test polls for it instead of
        // asserting right after the tap.
        Device.waitFor(() -> ShadowToast.showedToast("Message sending failed, Please Try Again"));
        // After a refused send the screen stays open, unlike the success path, which finishes it.
        assertFalse(write.isFinishing());
    }

    /**
     * Puts job 5001 with the given mobile into the shared CommonObjects current job, opens the
     * customer message screen and drains the main looper so its presets are loaded. stop() clears
     * the job again.
     */
    private CustomerWritemsg customerScreen(String mobile) {
        CommonObjects.objCurrentJob = new JobModel();
        CommonObjects.objCurrentJob.setJob_Id("5001");
        CommonObjects.objCurrentJob.setMob(mobile);
        CustomerWritemsg write = Robolectric.buildActivity(CustomerWritemsg.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return write;
    }

    /** Driver settings open the templates: add three, delete the first, then edit the last one. */
    @Test
    public void templates() throws Exception {
        // Registers the service for binding without starting it, since this test sends nothing to
        // the hub.
        bindable();
        DriverSettings settings = Robolectric.buildActivity(DriverSettings.class).setup().get();
        settings.findViewById(R.id.Msg_templates).performClick();
        MsgTemplates screen = Robolectric.buildActivity(MsgTemplates.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText input = screen.findViewById(R.id.userInput);
        // Each Add stores the typed text as a new template, which gives three rows in order.
        for (String text : new String[]{"Running late", "At the rank", "On my way"}) {
            input.setText(text);
            Device.tap(screen.getWindow().getDecorView(), "Add");
        }
        ListView list = screen.findViewById(R.id.lv_msg);
        // getView builds a new row for position 0 so its delete button can be clicked. Confirming
        // the dialog then removes "Running late".
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete, position 1 holds "On my way". Clicking its text loads it into the
        // input.
        list.getAdapter().getView(1, null, list).findViewById(R.id.list_content).performClick();
        assertEquals("On my way", input.getText().toString());
        input.setText("On my way, 5 min");
        // Add with a template loaded changes that template instead of adding a fourth, so the
        // stored list has two entries with the last one edited.
        Device.tap(screen.getWindow().getDecorView(), "Add");
        assertEquals(List.of("At the rank", "On my way, 5 min"), new DatabaseHandler(app).getmsglist());
    }

    /** A sendMessage push pops up the message and stores it in the inbox; OK closes it. */
    @Test
    public void incomingMessage() throws Exception {
        // The auto-login flag and HideMessage "1" are set before connecting. With "1" the pop-up
        // has an OK button to tap.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keyAutoLoginRequest", true).commit();
        CommonObjects.HideMessage = "1";
        connect();
        DispatchServer.push(Device.DRIVER_ID, "sendMessage", "Controller>>Please call the office");
        // the service's 4-second timer sends the position; once the hub has heard from the driver the push comes
        Device.waitFor(() -> {
            // Each poll moves the main looper on by 4 s so the service's timer fires and the push
            // can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // The pop-up is built from the intent the service started. Its text drops the
        // "Controller>>" part of the push and adds the "New Message: " prefix.
        Intent popup = shadowOf(app).getNextStartedActivity();
        NewMessage shown = Robolectric.buildActivity(NewMessage.class, popup).setup().get();
        assertEquals("New Message: Please call the office", ((TextView) shown.findViewById(R.id.newmessage)).getText().toString());
        assertEquals("Please call the office", new DatabaseHandler(app).getAllmesages().get(0).getMsg());
        Device.tap(shown.getWindow().getDecorView(), "OK");
        assertTrue(shown.isFinishing());
    }

    /** With the hide-message setting "0" the pop-up has no OK and closes itself after 10 s. */
    @Test
    public void incomingMessageClosesItself() {
        // Set here so the test does not depend on what an earlier test or stop() left behind.
        CommonObjects.HideMessage = "0";
        NewMessage shown = Robolectric.buildActivity(NewMessage.class, new Intent(app, NewMessage.class).putExtra("msg", "Road closed")).setup().get();
        assertFalse(shown.findViewById(R.id.btnOK).isShown());
        // Moving the main looper on by 10 s runs the delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shown.isFinishing());
    }
}
