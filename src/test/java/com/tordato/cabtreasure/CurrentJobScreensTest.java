/*
 * Tests for the current-job screen's reaction to a server push that edits the open job, and for
 * the helper screens it opens: More Info, ViaPoints with Via, NewMessageFare and
 * NewJobNotification. Each test opens a job through the inherited onJob, acts through views or a
 * pushed message, and then checks views, dialogs, stored preferences, started intents or the
 * messages sent to the server. Device.waitFor idles the main looper and polls every 20 ms for up
 * to 20 s, because server replies arrive on other threads.
 */
package com.tordato.cabtreasure;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16 of the current-job screen: job edits from the server and the helper screens. */
public class CurrentJobScreensTest extends CurrentJobScreen {

    /**
     * The push body is the marker "Update Job>>" followed by JSON for job 6001. Its customer "Dana
     * Black" differs from the "Dana White" that moreDetails reads from the PLAIN job, so the
     * customer field is a changed value.
     */
    static final String EDIT = "Update Job>>{\"JobId\":\"6001\",\"Pickup\":\"1 Station Road<<<Station\",\"Destination\":\"12 High Street<<<Central\","
            + "\"PickupDateTime\":\"01/06/2025 09:30\",\"Cust\":\"Dana Black\",\"Mob\":\"07700900123\",\"Special\":\"\",\"Fare\":\"20.00\","
            + "\"Vehicle\":\"SALOON\",\"Account\":\"\",\"Journey\":\"One Way\",\"Payment\":\"Cash\",\"Via\":\"\",\"Passengers\":\"1\",\"Lug\":\"0\","
            + "\"ShowSummary\":\"1\",\"DriverFares\":\"18.00\",\"Waiting\":\"0\",\"Parking\":\"0\",\"AgentFees\":\"0\",\"CompanyId\":\"1\","
            + "\"SubCompanyId\":\"1\",\"QuotedPrice\":\"0\",\"pickupCoordinates\":\"51.5308,-0.1238\",\"destinationCoordinates\":\"51.5074,-0.1278\"}";

    /** Job 15: an edit pushed while the screen is shown marks the changed field and lists the change. */
    @Test
    public void jobEdited() throws Exception {
        // The edit goes to driver 1 under the updateJob method only after the screen for the PLAIN
        // job is open, so the open screen is the one that handles it.
        NotificationDetail nd = onJob(PLAIN);
        DispatchServer.push(Device.DRIVER_ID, "updateJob", EDIT);
        // The null check comes first because no alert may exist yet, and String.valueOf turns the
        // CharSequence title into a String so equals can compare it. Waiting for this title and
        // not for any dialog avoids matching a dialog shown earlier.
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Your job has been Edited".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        TextView customer = nd.findViewById(R.id.cus_name);
        assertEquals("Dana Black", customer.getText().toString());
        // Green text marks this field as the one the edit changed.
        assertEquals(Color.GREEN, customer.getCurrentTextColor());
        // The first item of the dialog's list names the changed field as a label followed by its
        // new value, with the two spaces as the screen builds them.
        assertEquals("Customer Name  : Dana Black", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        // The new name is also stored in preferences under curr_cust, so a screen built later
        // reads the edited job.
        assertEquals("Dana Black", pref("curr_cust"));
    }

    /** Job 15: an edit while the screen is in the background reopens it with the changes. */
    @Test
    public void jobEditedInBackground() throws Exception {
        onJob(PLAIN);
        // Pausing the screen before the push puts it in the background, which makes the edit
        // reopen it rather than update it in place.
        screen.pause();
        DispatchServer.push(Device.DRIVER_ID, "updateJob", EDIT);
        // A fresh screen is built from the intent that opened(NotificationDetail.class) returns,
        // so its views come from the edit and not from the paused instance.
        NotificationDetail nd = Robolectric.buildActivity(NotificationDetail.class, opened(NotificationDetail.class)).setup().get();
        assertEquals("Dana Black", ((TextView) nd.findViewById(R.id.cus_name)).getText().toString());
    }

    /** Job 16: More Info shows the job read-only. */
    @Test
    public void moreDetails() throws Exception {
        NotificationDetail nd = onJob(PLAIN);
        // The button is found by its shown label, as Device.tap matches only visible TextViews.
        tap(nd, "More Info");
        MoreDetails more = Robolectric.buildActivity(MoreDetails.class, opened(MoreDetails.class)).setup().get();
        assertEquals("Dana White", ((TextView) more.findViewById(R.id.cus_name)).getText().toString());
        assertEquals("Fares(\u00a3):", ((TextView) more.findViewById(R.id.farelabel)).getText().toString());
    }

    /** Job 16: a via point chosen in ViaPoints is looked up on the server and shown in Via. */
    @Test
    public void viaPoints() throws Exception {
        via = "(1)Airport{51.47,-0.4543";
        NotificationDetail nd = onJob(PLAIN);
        nd.findViewById(R.id.ViaDetails).performLongClick();
        ViaPoints points = Robolectric.buildActivity(ViaPoints.class, opened(ViaPoints.class)).setup().get();
        ListView list = points.findViewById(R.id.vialist);
        // A ListView has no child views until it is measured and laid out, so getChildAt(0) would
        // return null without these two calls.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        points.findViewById(R.id.okviaa).performClick();
        opened(Via.class);
        // The lookup request carries job 6001, driver id 1 and driver number 101 from Device.
        assertTrue(sent("requestViadetails request viadetails={JobId:\"6001\",driverId:\"1\",DriverNo:\"101\",Address:\"Airport{51.47,-0.4543\"}"));
    }

    /** Job 16: ViaPoints navigates to the chosen via point, whose coordinates the server gives. */
    @Test
    public void viaPointNavigation() throws Exception {
        admin(27, "1");
        // The via text here has no coordinates, so the coordinates in the navigation URI must come
        // from the server's reply.
        via = "(1)Terminal 5 Airport";
        NotificationDetail nd = onJob(PLAIN);
        nd.findViewById(R.id.ViaDetails).performLongClick();
        ViaPoints points = Robolectric.buildActivity(ViaPoints.class, opened(ViaPoints.class)).setup().get();
        ListView list = points.findViewById(R.id.vialist);
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        points.findViewById(R.id.navigate).performClick();
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the loop moves past started
        // activities that have no data URI until the navigation intent appears.
        Device.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getData() != null);
        assertEquals("google.navigation:q=51.47,-0.4543", next[0].getDataString());
    }

    /** Job 16: NewMessageFare shows the final fare and, once the voice data is there, speaks it; its button closes it. */
    @Test
    public void newMessageFare() {
        admin(30, "1");
        Intent i = new Intent(app, NewMessageFare.class).putExtra("msg", "12.50").putExtra("voiceString", "Total Fare is 12>5");
        NewMessageFare fare = Robolectric.buildActivity(NewMessageFare.class, i).setup().get();
        // The fare is shown in a dialog, so its views are looked up in the dialog and not in the
        // activity.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The screen puts a pound sign in front of the msg extra, so "12.50" is shown as "£12.50".
        assertEquals("\u00a312.50", ((TextView) dialog.findViewById(R.id.promoCode)).getText().toString());
        // Creating the screen starts the voice-data check for a result. Answering it with
        // CHECK_VOICE_DATA_PASS leads to a TextToSpeech instance, whose init listener is then
        // called with SUCCESS by hand.
        Intent check = shadowOf(fare).getNextStartedActivityForResult().intent;
        shadowOf(fare).receiveResult(check, android.speech.tts.TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        // The voiceString extra is spoken exactly as it was passed.
        assertEquals("Total Fare is 12>5", shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        dialog.findViewById(R.id.apply_code).performClick();
        assertTrue(fare.isFinishing());
    }

    /** Job 16: NewJobNotification shows its message; either button closes it. */
    @Test
    public void newJobNotification() {
        Intent i = new Intent(app, NewJobNotification.class).putExtra("msg", "You Have Recieve A New Job");
        NewJobNotification note = Robolectric.buildActivity(NewJobNotification.class, i).setup().get();
        // The text shown differs from the msg extra, so the screen does not display the extra word
        // for word.
        assertEquals("You have received a new Job", ((TextView) note.findViewById(R.id.tvmessagedialogtext)).getText().toString());
        note.findViewById(R.id.bmessageDialogNo).performClick();
        assertTrue(note.isFinishing());
    }
}
