/*
 * Tests the notices shown when the controller edits a follow-on or future job the device has
 * already stored. Each test stores job 7201 with the destination Quay Street, lets the connected
 * service receive an updateJob push whose destination is Harbour Road, and builds the notice
 * screen from the intent that follows. It then checks that the listed changes include the new
 * destination, that the notice speaks its announcement once the speech engine reports ready, and,
 * for the follow-on job, that the stored row now holds the new destination.
 */
package com.tordato.cabtreasure;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices of a controller's edit to a stored follow-on or future job (DailogActivity, DailogFutureactivity). */
@RunWith(RobolectricTestRunner.class)
public class EditNoticeTest {

    Application app;

    /**
     * Each test begins on a connected device, and the shared setup in OfferJobsTest is ended after
     * it.
     */
    @Before
    public void start() throws Exception {
        app = OfferJobsTest.begin();
        OfferJobsTest.connect();
    }

    @After
    public void stop() {
        OfferJobsTest.end();
    }

    /** The controller's edit of job 7201: a new destination, the rest as stored. */
    static String edit() {
        // All fields except the destination match what both tests store for job 7201. The only
        // change is Quay Street becoming Harbour Road, which is the row the tests look for.
        return "Update Job>>{\"JobId\":\"7201\",\"Did\":\"1\",\"Account\":\"\",\"Cust\":\"Eve\",\"Mob\":\"07700900555\",\"Pickup\":\"Station Road\","
                + "\"PickupDateTime\":\"01/06/2025 12:00\",\"Destination\":\"Harbour Road\",\"Via\":\"\",\"Vehicle\":\"SALOON\",\"Extra\":\"0\","
                + "\"Journey\":\"O/W\",\"Passengers\":\"1\",\"Lug\":\"0\",\"Special\":\"\",\"Payment\":\"Cash\",\"BabySeats\":\"0<<<0\",\"Fare\":\"22.00\",\"ShowFares\":\"1\"}";
    }

    /** The speech engine reports it is ready, as the device's engine does once bound. */
    static void speechReady(TextToSpeech tts) {
        // The tests call this before reading getLastSpokenText, because the notice speaks only
        // after the engine's init listener gets SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /**
     * Rows are read from the adapter and not from child views, so the list needs no measuring or
     * layout. Each row is its item's toString.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) rows.add(a.getItem(i).toString());
        return rows;
    }

    /** An edited follow-on job lists the changed destination and is announced. */
    @Test
    public void followOnEditIsListedAndSpoken() throws Exception {
        new DatabaseHandler(app).addfojJobs("Station Road", "Quay Street", "01/06/2025 12:00", "Eve", "07700900555", "", "Cash", "O/W", "1", "0", "22.00", "",
                0, "7201", "SALOON", 0, "", "", "0<<<0", "1", "20.00", "1.00", "2.00", "0", "1", "1", "1", "0", "0,0", "0,0");
        // The intent comes from the service's handling of the updateJob push, so the notice reads
        // the same data the device would receive.
        Intent i = OfferJobsTest.offer("updateJob", edit());
        DailogActivity notice = Robolectric.buildActivity(DailogActivity.class, i).setup().get();
        assertTrue(rows(notice.findViewById(R.id.listView1)).contains("Destination : Harbour Road"));
        speechReady(notice.tts);
        assertEquals("Your Follow on job has been Edited", shadowOf(notice.tts).getLastSpokenText());
        // The first stored follow-on job now has the edited destination, so the notice writes the
        // edit back to the database as well as listing it.
        assertEquals("Harbour Road", new DatabaseHandler(app).getfojjobs().get(0).getDest());
    }

    /** An edited future job lists the changed destination and is announced. */
    @Test
    public void futureEditIsListedAndSpoken() throws Exception {
        // A future job with the same id 7201 and the old destination, stored through a different
        // table method.
        new DatabaseHandler(app).addFUTUREJOBS("Station Road", "Quay Street", "01/06/2025 12:00", "Eve", "07700900555", "", "Cash", "O/W", "1", "0", "22.00", "",
                0, "7201", "SALOON", 0, "", "", "", "0", "", "0<<<0", "1", "20.00", "1.00", "2.00", "0", "1", "1", "1", "0", "0,0", "0,0");
        Intent i = OfferJobsTest.offer("updateJob", edit());
        DailogFutureactivity notice = Robolectric.buildActivity(DailogFutureactivity.class, i).setup().get();
        assertTrue(rows(notice.findViewById(R.id.listView11)).contains("Destination : Harbour Road"));
        speechReady(notice.tts);
        assertEquals("Your Future job has been Edited", shadowOf(notice.tts).getLastSpokenText());
    }
}
