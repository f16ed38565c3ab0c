package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordato.cabtreasure.paymentsystem.ConnectPaymentSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Device.verified(app, Device.startServer());
        Device.setUp(app);
        SignalRService service = Robolectric.buildService(SignalRService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignalRService.class), service.onBind(null));
    }

    @After
    public void stop() {
        DispatchServer.stop();
        DispatchServer.paymentsApproved = false;
        CommonObjects.objCurrentJob = null;
    }

    /** Direct gateway: a declined card offers the retry dialog; the retry, now approved, stores the transaction id. */
    @Test
    public void directPaymentDeclinedThenRetried() throws Exception {
        ConnectPaymentSystem pay = clearCardJob("");
        assertEquals("47.25", text(pay, R.id.Tv_Total));
        ((EditText) pay.findViewById(R.id.ed_Parking)).setText("4");
        assertEquals("2.45", text(pay, R.id.et_SurchargeAmt));
        assertEquals("51.45", text(pay, R.id.Tv_Total));
        Device.tap(pay.getWindow().getDecorView(), "Done");
        Device.waitFor(() -> dialogTitled("Payment Failed!"));
        assertEquals("Card declined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> dialogTitled("Select Payment Method"));

        DispatchServer.paymentsApproved = true;
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_Driver);
        shadowOf(choices).performItemClick(0);
        Device.waitFor(() -> dialogTitled("Payment successful!"));
        assertTrue(DispatchServer.sent("1").get(1).contains("Total:\"51.45\""));
        String id = new DatabaseHandler(pay).getTransactionId("current", "currjob_id", "5001");
        assertTrue(id.startsWith("T5001-"));
        assertEquals(id, CommonObjects.objCurrentJob.getTransactionId());
    }

    /** The driver clears a card job of the given account: NotificationDetail asks the server and opens the next screen. */
    private ConnectPaymentSystem clearCardJob(String account) throws Exception {
        new DatabaseHandler(app).addCurrentJobs("Terminal 5<<<Airport", "12 High Street<<<Central", "01/06/2025 09:30", "Dana White",
                "07700900123", account, "Credit Card", "One Way", "1", "2", "45.00", "", 8, "5001", "SALOON", "", "0", "0<<<0", "1", "", 0,
                "40.00", "0", "0", "0", "1", "1", "1", "0");
        NotificationDetail detail = Robolectric.buildActivity(NotificationDetail.class).setup().get();
        detail.findViewById(R.id.b_clear).performClick();
        Device.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(ConnectPaymentSystem.class, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean dialogTitled(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && title.contentEquals(shadowOf(d).getTitle());
    }
}
