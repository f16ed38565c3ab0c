/*
 * Robolectric tests of paying for jobs after they are finished. A finished job is written into the
 * job history and paid from its detail screen through ConnectPaymentLater, once over the direct
 * gateway and once over PayPal Here. An account job is cleared into the MakeSignature charges
 * screen, where a signature is drawn. Setup, teardown and most helpers come from PaymentJobsTest;
 * this class also restores the default Locale, since one test switches it to Germany. Results are
 * read from the DispatchServer's recorded requests and the paid-jobs table.
 */
package com.tordato.cabtreasure;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.github.signalr4j.client.ConnectionState;
import com.paypal.paypalretailsdk.RetailSDK;
import com.tordato.cabtreasure.paymentsystem.ConnectPaymentLater;
import com.tordato.cabtreasure.paymentsystem.MakeSignature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dispatchserver.DispatchServer;

import static com.tordato.cabtreasure.PaymentJobsTest.clearJob;
import static com.tordato.cabtreasure.PaymentJobsTest.connectReader;
import static com.tordato.cabtreasure.PaymentJobsTest.dialogTitled;
import static com.tordato.cabtreasure.PaymentJobsTest.next;
import static com.tordato.cabtreasure.PaymentJobsTest.ok;
import static com.tordato.cabtreasure.PaymentJobsTest.sent;
import static com.tordato.cabtreasure.PaymentJobsTest.started;
import static com.tordato.cabtreasure.PaymentJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card payments of finished jobs from the job history, and account charges with the passenger's signature. */
@RunWith(RobolectricTestRunner.class)
public class PayLaterJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved before any test changes it, so stop() can put it back for later tests.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void start() throws Exception {
        PaymentJobsTest.connect();
    }

    @After
    public void stop() {
        PaymentJobsTest.reset();
        Locale.setDefault(locale);
    }

    /** Pay later from the job history: the direct charge goes over port 1101, declined then approved, and the server is told of the payment. */
    @Test
    public void payLaterFromHistory() throws Exception {
        ConnectPaymentLater later = payFromHistory();
        // The total shown is not the stored 45.00 fare; it is read from the summary that the Pay
        // tap asked the server for.
        assertEquals("47.25", text(later, R.id.Tv_Total));
        Device.tap(later.getWindow().getDecorView(), "Done");
        // The first Done is refused, because paymentsApproved is only set afterwards.
        Device.waitFor(() -> dialogTitled("Payment Failed!"));
        assertEquals("Card declined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();

        DispatchServer.paymentsApproved = true;
        Device.tap(later.getWindow().getDecorView(), "Done");
        Device.waitFor(() -> dialogTitled("Payment successfull!"));
        // with the hub down the server cannot be told yet: the driver is asked to try again
        CommonObjects.signalRService.disconnectServer();
        ok();
        Device.waitFor(() -> dialogTitled("Please Try Again!"));
        // Restarts the hub and waits for Connected before the retry OK, so the payment update can
        // get through.
        CommonObjects.signalRService.startSignalR();
        Device.waitFor(() -> CommonObjects.signalRService.gethubStateOnly() == ConnectionState.Connected);
        ok();
        Device.waitFor(later::isFinishing);
        assertEquals("Details updated successfully", ShadowToast.getTextOfLatestToast());
        List<String> tcp = DispatchServer.sent("tcp");
        // The last tcp request has to be the charge for booking 5001.
        assertTrue(tcp.get(tcp.size() - 1).startsWith("request makepayment={BookingId:\"5001\""));
        JobSchmeModel paid = new DatabaseHandler(app).getPaidJobs().get(0);
        // The hub's requestPayLater must carry the job id and the same transaction id stored with
        // the paid job, and that id starts with T5001-.
        String payLater = sent("requestPayLater ");
        assertTrue(payLater, payLater.startsWith("requestPayLater paylater={\"JobId\":\"5001\""));
        assertTrue(payLater.contains("\"TransId\":\"" + paid.getTransactionId() + "\""));
        assertTrue(paid.getTransactionId().startsWith("T5001-"));
    }

    /** PayPal Here pay later where the decimal separator is a comma: the invoice still gets the total. */
    @Test
    public void payPalHerePayLaterWithDecimalComma() throws Exception {
        DispatchServer.gateway = "paypalhere";
        RetailSDK.approve = true;
        // The German locale writes decimals with a comma; the payment must still complete and
        // store a transaction id.
        Locale.setDefault(Locale.GERMANY);
        ConnectPaymentLater later = payFromHistory();
        Device.tap(later.getWindow().getDecorView(), "Done");
        WebView page = later.findViewById(R.id.id_webView);
        // Passes the OAuth redirect URL straight to the WebView client, as a finished login would,
        // so the reader can then be connected.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "retailsdksampleapp://oauth?access_token=AT-1&refresh_url=https%3A%2F%2Fmidtier.invalid%2Frefresh&env=live");
        connectReader(later);
        Device.waitFor(() -> dialogTitled("Payment successful!"));
        assertTrue(new DatabaseHandler(app).getPaidJobs().get(0).getTransactionId().length() > 0);
    }

    /** Account job: clearing it opens the account charges; the driver enters them, the passenger signs, the server accepts. */
    @Test
    public void accountChargesWithSignature() throws Exception {
        NotificationDetail detail = clearJob("5002", "ACME Ltd", "Account", "30.00");
        ActivityController<MakeSignature> screen = Robolectric.buildActivity(MakeSignature.class, started(detail, MakeSignature.class)).setup();
        MakeSignature charges = screen.get();
        // For an account job the signature area is visible and the mileage block stays hidden.
        assertEquals(View.VISIBLE, charges.findViewById(R.id.signature).getVisibility());
        assertEquals(View.GONE, charges.findViewById(R.id.lytMileage).getVisibility());

        charges.findViewById(R.id.DrawSignature).performClick();
        // The charges screen is paused while the pad is open and resumed after the pad finishes,
        // as happens when one activity covers another.
        screen.pause();
        CourierJob pad = next(charges, CourierJob.class);
        View ink = ((ViewGroup) pad.findViewById(R.id.Rel)).getChildAt(0);
        // Down, move and up on the pad's first child draw one stroke before Clear is tapped.
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 60, 0));
        Device.tap(pad.getWindow().getDecorView(), "Clear");
        assertTrue(pad.isFinishing());
        screen.resume();

        ((EditText) charges.findViewById(R.id.accountFares)).setText("30.00");
        ((EditText) charges.findViewById(R.id.etWaiting)).setText("2.50");
        charges.findViewById(R.id.ok).performClick();
        Device.waitFor(charges::isFinishing);
        assertTrue(CommonObjects.AccountChargesToBeUpdatedOnServer);
        // Everything after the method name is MIME Base64. It is decoded as ISO-8859-1 so each
        // byte becomes one char and the PNG bytes can be counted.
        String request = new String(Base64.getMimeDecoder().decode(sent("requestMakeSignature ").substring("requestMakeSignature ".length())), StandardCharsets.ISO_8859_1);
        assertTrue(request, request.startsWith("jaction={\"JobId\":\"5002\""));
        assertTrue(request, request.contains("\"Fares\":30.0,") && request.contains("\"WaitingCharges\":2.5,") && request.contains("\"JStatus\":\"accountcharges\""));
        // After the JSON comes "=", a length, "=", then the PNG data. The length counts the chars
        // from "PNG" to the end plus one for the 0x89 byte before it: for example, with "PNG" at
        // index 200 and a length of 1000, it is 801.
        assertTrue(request.contains("}=" + (request.length() - request.indexOf("PNG") + 1) + "=\u0089PNG"));
    }

    /** Job 5001, cleared within the last 30 days and not paid, opened from the job history: Pay asks the server for its payment summary. */
    private ConnectPaymentLater payFromHistory() throws Exception {
        // The current time in the history's dd/MM/yyyy HH:mm form, so the job counts as cleared
        // within the last 30 days.
        String time = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK).format(new Date());
        // Stores job 5001 as completed with no transaction id. The same values are then passed as
        // extras to the detail screen.
        new DatabaseHandler(app).addCompJobs(time, "Terminal 5<<<Airport", "12 High Street<<<Central", "45.00", "5001", "1", "", "Cash");
        JoschemeDetail detail = Robolectric.buildActivity(JoschemeDetail.class, new Intent(app, JoschemeDetail.class).putExtra("time", time)
                .putExtra("pickup", "Terminal 5<<<Airport").putExtra("dest", "12 High Street<<<Central").putExtra("fare", "45.00")
                .putExtra("TransactionId", "").putExtra("jobid", "5001").putExtra("showfares", "1")).setup().get();
        // Drains the main looper so the detail screen has finished loading before Pay is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Device.tap(detail.getWindow().getDecorView(), "Pay");
        return next(detail, ConnectPaymentLater.class);
    }
}
