/*
 * Robolectric tests that take a cleared job through each card-payment path of the app: a direct
 * gateway, card details typed by the driver, 3-D Secure, SumUpAPI and the PayPal RetailSDK. Every
 * test runs against the in-process DispatchServer with a SignalRService connected by connect().
 * reset() disconnects it, stops the server and puts the static approval switches and CommonObjects
 * fields back, so every test starts with declined charges and no current job. A test clears a job
 * through NotificationDetail with clearJob, then uses next, started, forResult and answer to take
 * the intents Robolectric recorded and build the screens they name. It checks results with ok,
 * dialogTitled, text and sent, where sent reads the hub calls the server logged for driver 1.
 * Tests flip an approval switch between attempts so the first charge declines and the retry goes
 * through.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sumup.merchant.api.SumUpAPI;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.tordato.cabtreasure.paymentsystem.ConnectPayDataBaseHandler;
import com.tordato.cabtreasure.paymentsystem.ConnectPaymentSystem;
import com.tordato.cabtreasure.paymentsystem.EnterCardDetails;
import com.tordato.cabtreasure.paymentsystem.EnterCardHolderDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * JUnit builds a new instance for each test, so this is read afresh each time from the
     * application Robolectric set up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        connect();
    }

    @After
    public void stop() {
        reset();
    }

    /** The stand-in server, a verified and set-up device, and its SignalR service connected (screens bind to it). */
    static void connect() throws Exception {
        // The service is kept in a static field because the static reset() must disconnect it
        // after the test.
        connected = Device.connected(RuntimeEnvironment.getApplication());
    }

    /**
     * Holds only the current test's service; each connect() replaces it.
     */
    private static SignalRService connected;

    static void reset() {
        // a hub left running would retry the stopped server without end
        connected.disconnectServer();
        // The server is stopped only after the hub is disconnected, following the reason given
        // above.
        DispatchServer.stop();
        // All three approval switches go back to false, so a charge declines until a test sets its
        // switch again.
        DispatchServer.paymentsApproved = false;
        DispatchServer.gateway = null;
        SumUpAPI.approve = false;
        RetailSDK.approve = false;
        // CommonObjects fields are static and outlive a test in the same JVM, so a current job or
        // a pending charges flag would otherwise leak into the next test.
        CommonObjects.objCurrentJob = null;
        CommonObjects.AccountChargesToBeUpdatedOnServer = false;
    }

    /** Direct gateway: a declined card offers the retry dialog; the retry, now approved, stores the transaction id. */
    @Test
    public void directPaymentDeclinedThenRetried() throws Exception {
        // Fare 45.00 from clearCardJob; the payment screen is built from the intent
        // NotificationDetail started after the clear.
        ConnectPaymentSystem pay = next(clearCardJob(), ConnectPaymentSystem.class);
        // The asserted values fit a 5% surcharge on fare plus parking: 45.00 gives 2.25 and 47.25,
        // and after 4 parking 49.00 gives 2.45 and 51.45.
        assertEquals("47.25", text(pay, R.id.Tv_Total));
        ((EditText) pay.findViewById(R.id.ed_Parking)).setText("4");
        assertEquals("2.45", text(pay, R.id.et_SurchargeAmt));
        assertEquals("51.45", text(pay, R.id.Tv_Total));
        Device.tap(pay.getWindow().getDecorView(), "Done");
        // The decline comes back over the hub, so the test waits for the dialog instead of
        // checking at once.
        Device.waitFor(() -> dialogTitled("Payment Failed!"));
        assertEquals("Card declined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the failure dialog leads to the payment-method choice that the next wait
        // expects.
        ok();
        Device.waitFor(() -> dialogTitled("Select Payment Method"));

        // Approval is switched on before the retry row is picked, so only the second charge
        // succeeds.
        DispatchServer.paymentsApproved = true;
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_Driver);
        // Row 0 of lv_Driver retries the card; row 1 is the cash option checked in the next test.
        shadowOf(choices).performItemClick(0);
        Device.waitFor(() -> dialogTitled("Payment successful!"));
        // The trailing space in the prefix keeps requestmakepaymentByGateway calls out. sent
        // returns the last match, so this checks that the retry carried the total including
        // parking.
        assertTrue(sent("requestmakepayment ").contains("Total:\"51.45\""));
        // The transaction id is read back from the local database row of job 5001; ids handed out
        // here start with T and the job id.
        String id = new DatabaseHandler(pay).getTransactionId("current", "currjob_id", "5001");
        assertTrue(id.startsWith("T5001-"));
        // The same id must also be set on the in-memory current job, not only in the database.
        assertEquals(id, CommonObjects.objCurrentJob.getTransactionId());
    }

    /** A declined direct payment can be taken in cash instead: the job becomes a cash job. */
    @Test
    public void declinedDirectPaymentTakenInCash() throws Exception {
        ConnectPaymentSystem pay = next(clearCardJob(), ConnectPaymentSystem.class);
        Device.tap(pay.getWindow().getDecorView(), "Done");
        Device.waitFor(() -> dialogTitled("Payment Failed!"));
        ok();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_Driver);
        assertEquals("Pay By Cash", choices.getAdapter().getItem(1));
        // Picking cash finishes the payment screen without charging. The payment type is saved
        // both on the current job and in preferences under the job id with an X_ prefix.
        shadowOf(choices).performItemClick(1);
        assertTrue(pay.isFinishing());
        assertEquals("cash", CommonObjects.objCurrentJob.getPayment());
        assertEquals("cash", new SharedPreferencesObj(app).getPaymentType("X_5001"));
    }

    /** A job whose fare comes as zero cannot be paid: nothing is charged. */
    @Test
    public void zeroFareIsRefused() throws Exception {
        // The fare argument fills two columns in clearJob, so both get "0".
        ConnectPaymentSystem pay = next(clearJob("5001", "", "Credit Card", "0"), ConnectPaymentSystem.class);
        Device.tap(pay.getWindow().getDecorView(), "Done");
        assertEquals("Net fares can't be Zero", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any hub call, so sent finds no matching call and returns
        // null.
        assertEquals(null, sent("requestmakepayment "));
    }

    /** Direct payment with the customer's stored card: the server asks for 3-D Secure; the bank's page confirms and its transaction id is kept. */
    @Test
    public void directPaymentWith3DSecure() throws Exception {
        // Approval is set before the start, so the charge confirmed by the bank page succeeds on
        // its first try.
        DispatchServer.paymentsApproved = true;
        ConnectPaymentSystem pay = next(clearJob("5003", "", "Credit Card", "20.00"), ConnectPaymentSystem.class);
        Device.tap(pay.getWindow().getDecorView(), "Done");
        // The payment opens PaymentView3DS for a result; its intent carries what the bank screen
        // needs.
        ShadowActivity.IntentForResult request = forResult(pay);
        PaymentView3DS bank = Robolectric.buildActivity(PaymentView3DS.class, request.intent).setup().get();
        WebView page = bank.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // Fare 20.00 plus the same 5% surcharge gives the amount 21.0 in the confirmation URL.
        assertTrue(url, url.contains("/ConfirmTransaction?jobId=5003&amount=21.0"));
        String html;
        // Robolectric's WebView does not fetch pages, so the test downloads the confirmation page
        // from the server itself.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page-finished callback is fired by hand. The HTML is then handed to the JavaScript
        // interface registered as HTMLOUT, which reflection reaches because its class need not be
        // public.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        Object script = shadowOf(page).getJavascriptInterface("HTMLOUT");
        Method showHtml = script.getClass().getMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        // Only the content between the outer html tags is passed, wrapped in a head element.
        showHtml.invoke(script, "<head>" + html.substring("<html>".length(), html.lastIndexOf("</html>")) + "</head>");
        // Hands the bank screen's result code and intent back to the payment screen, as Android
        // would when it finishes.
        shadowOf(pay).receiveResult(request.intent, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialogTitled("Payment successful!"));
        String id = new DatabaseHandler(app).getTransactionId("current", "currjob_id", "5003");
        assertTrue(id.startsWith("T5003-"));
        // The stored id appears in the downloaded page, so it was taken from the bank's answer.
        assertTrue(html.contains(id));
    }

    /** No gateway: the driver picks card, gives the holder's details and the card's; a declined charge is retried and approved. */
    @Test
    public void cardDetailsDeclinedThenRetried() throws Exception {
        DispatchServer.gateway = "";
        NotificationDetail detail = clearCardJob();
        // Before the payment screen, NotificationDetail shows a payment-type dialog with an
        // lv_Driver list; the test waits until it exists.
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_Driver) != null);
        ok(); // payment type: the job's, card
        ConnectPaymentSystem pay = next(detail, ConnectPaymentSystem.class);
        Device.tap(pay.getWindow().getDecorView(), "Done");

        EnterCardHolderDetails holder = next(pay, EnterCardHolderDetails.class);
        EditText email = holder.findViewById(R.id.etCardHolderEmail);
        ((EditText) holder.findViewById(R.id.etCardHolder)).setText("Dana White");
        // An incomplete address must be refused with an error on the field itself, and the test
        // stays on the holder screen.
        email.setText("dana@");
        holder.findViewById(R.id.butnNext).performClick();
        assertEquals("Invalid email address", email.getError().toString());
        email.setText("dana@example.com");
        holder.findViewById(R.id.butnNext).performClick();
        ok(); // card type: Master Card

        EnterCardDetails card = next(holder, EnterCardDetails.class);
        // Idling lets the card screen finish posted setup before its fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) card.findViewById(R.id.etCardNumber)).setText("5555555555554444");
        ((EditText) card.findViewById(R.id.etExpiry)).setText("02/49");
        ((EditText) card.findViewById(R.id.etCvv)).setText("123");
        card.findViewById(R.id.butnNext).performClick();
        Device.waitFor(() -> dialogTitled("Payment Failed!"));
        assertEquals("Card declined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();

        DispatchServer.paymentsApproved = true;
        // The second Next press resends the same card fields, now with approval switched on.
        card.findViewById(R.id.butnNext).performClick();
        Device.waitFor(() -> dialogTitled("Payment successful!"));
        // This prefix matches only gateway charges, the calls made on this path.
        String retry = sent("requestmakepaymentByGateway ");
        assertTrue(retry, retry.startsWith("requestmakepaymentByGateway request makepayment={BookingId:\"5001\""));
        // The expiry typed as 02/49 reaches the server split into month and year.
        assertTrue(retry, retry.contains("CardNumber:\"5555555555554444\",ExpiryMonth:\"02\",ExpiryYear:\"49\",CV2:\"123\""));
        // Card type "2" is what the Master Card choice confirmed earlier sends.
        assertTrue(retry, retry.contains("Name:\"Dana White\",Email:\"dana@example.com\",CardType:\"2\""));
        ok();
        assertTrue(new DatabaseHandler(app).getTransactionId("current", "currjob_id", "5001").startsWith("T5001-"));
        // Besides the transaction id, a successful charge sets ispaid in the default shared
        // preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ispaid", false));
    }

    /** SumUp: sign-in and checkout screens of the SumUp stand-in; a declined checkout, then an approved one whose code is kept. */
    @Test
    public void sumUpDeclinedThenApproved() throws Exception {
        DispatchServer.gateway = "sumup";
        ConnectPaymentSystem pay = next(clearCardJob(), ConnectPaymentSystem.class);
        Device.tap(pay.getWindow().getDecorView(), "Done");
        // Two for-result screens follow each other, sign-in then checkout; each answer runs one
        // and returns its result.
        answer(pay);
        answer(pay);
        assertTrue(dialogTitled("Payment Failed!"));
        // On this path the decline reason appears as a toast, while the dialog only carries the
        // title.
        assertEquals("Card declined", ShadowToast.getTextOfLatestToast());
        ok();

        SumUpAPI.approve = true;
        // Tapping Done again reruns both screens, so they are answered again.
        Device.tap(pay.getWindow().getDecorView(), "Done");
        answer(pay);
        answer(pay);
        assertTrue(dialogTitled("Payment successful!"));
        String code = new DatabaseHandler(app).getTransactionId("current", "currjob_id", "5001");
        // The success dialog shows the same code that was stored for job 5001.
        assertEquals("Transaction id: " + code, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(code, CommonObjects.objCurrentJob.getTransactionId());
    }

    /** PayPal Here: the merchant signs in on the mid-tier page, the reader takes the card; declined, then approved with the kept sign-in. */
    @Test
    public void payPalHereDeclinedThenApproved() throws Exception {
        DispatchServer.gateway = "paypalhere";
        ConnectPaymentSystem pay = next(clearCardJob(), ConnectPaymentSystem.class);
        Device.tap(pay.getWindow().getDecorView(), "Done");
        // Sign-in happens in a WebView inside the payment screen, which must be visible and on an
        // https page.
        WebView page = pay.findViewById(R.id.id_webView);
        assertTrue(page.isShown());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
        // Simulates the page redirecting to the app's scheme with an access token and a refresh
        // URL, which the WebView client intercepts.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "retailsdksampleapp://oauth?access_token=AT-1&refresh_url=https%3A%2F%2Fmidtier.invalid%2Frefresh&env=live");
        connectReader(pay);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast wraps the decline with a prefix; 47.25 is the surcharged total.
        assertTrue(toast, toast.startsWith("transaction error: ") && toast.endsWith("Payment of 47.25 GBP declined"));

        RetailSDK.approve = true;
        // No sign-in page or reader scan is driven on this second attempt.
        Device.tap(pay.getWindow().getDecorView(), "Done");
        Device.waitFor(() -> dialogTitled("Payment successful!"));
        String record = new DatabaseHandler(app).getTransactionId("current", "currjob_id", "5001");
        assertEquals("Transaction id: " + record, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(record, CommonObjects.objCurrentJob.getTransactionId());
    }

    /** The SDK's reader scan that the payment opened, with Bluetooth on: the driver taps the first reader found. */
    static void connectReader(Activity from) throws Exception {
        // Bluetooth is switched on through the shadow before the scan screen is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity scan = next(from, DeviceConnectionActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView readers = scan.findViewById(com.paypal.paypalretailsdk.R.id.listview_card_readers);
        // The row view comes from the adapter itself, so a click goes through with no laid-out
        // list; position 0 and id 0.
        readers.performItemClick(readers.getAdapter().getView(0, null, readers), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A job whose card payment is already recorded: the payment screen refuses a second payment. */
    @Test
    public void alreadyPaidJobIsRefused() throws Exception {
        // A recorded transaction for job 5001 exists before the job is cleared, so the payment
        // screen sees it as paid.
        new ConnectPayDataBaseHandler(app).insertTransaction("5001", "S-1", "", "5555", "M-1", "A-1");
        ConnectPaymentSystem pay = next(clearCardJob(), ConnectPaymentSystem.class);
        // The screen finishes itself in setup and never shows its form.
        assertTrue(pay.isFinishing());
        assertEquals("Empty Job ID or Payment already done. Please Pay from Jobs History", ShadowToast.getTextOfLatestToast());
    }

    /** The driver clears job 5001 paid by card: NotificationDetail asks the server for the payment summary. */
    static NotificationDetail clearCardJob() {
        // Job 5001, no account, paid by credit card, fare 45.00.
        return clearJob("5001", "", "Credit Card", "45.00");
    }

    static NotificationDetail clearJob(String id, String account, String payment, String fare) {
        // Inserts the job as the current job; the fare is written to two columns, and the two
        // addresses use <<< as their separator.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addCurrentJobs("Terminal 5<<<Airport", "12 High Street<<<Central", "01/06/2025 09:30", "Dana White",
                "07700900123", account, payment, "One Way", "1", "2", fare, "", 8, id, "SALOON", "", "0", "0<<<0", "1", "", 0,
                fare, "0", "0", "0", "1", "1", "1", "0");
        NotificationDetail detail = Robolectric.buildActivity(NotificationDetail.class).setup().get();
        // Pressing clear on the notification screen starts the payment flow from the job just
        // stored.
        detail.findViewById(R.id.b_clear).performClick();
        return detail;
    }

    /** Opens the screen that the given one starts next, once it has started it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // The screen is built with the recorded intent, so its extras reach it.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static Intent started(Activity from, Class<? extends Activity> type) throws Exception {
        // A one-element array lets the lambda pass out the intent it found.
        Intent[] started = new Intent[1];
        Device.waitFor(() -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            // Recorded starts of other classes, or with no component, are taken off the queue and
            // dropped, so later calls never see them.
            while (started[0] != null && (started[0].getComponent() == null || !type.getName().equals(started[0].getComponent().getClassName()))) {
                started[0] = shadowOf(from).getNextStartedActivity();
            }
            // Returning false until a match is found lets waitFor try again as new starts are
            // recorded.
            return started[0] != null;
        });
        return started[0];
    }

    /** Runs the stand-in screen that the given one opened for a result and hands its result back. */
    static void answer(Activity from) throws Exception {
        ShadowActivity.IntentForResult request = forResult(from);
        // The class comes from the intent's component, so one helper can run any screen opened for
        // a result.
        Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, request.intent).setup().get();
        // Whatever result the screen set while it was built is passed back to the caller.
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of the app opened for a result (plain starts and system intents are skipped). */
    static ShadowActivity.IntentForResult forResult(Activity from) throws Exception {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        Device.waitFor(() -> {
            // Robolectric records plain starts with request code -1, and implicit system intents
            // have no component; both are skipped.
            do request[0] = shadowOf(from).getNextStartedActivityForResult(); while (request[0] != null && (request[0].requestCode < 0 || request[0].intent.getComponent() == null));
            return request[0] != null;
        });
        return request[0];
    }

    /** The last hub call of driver 1 that begins with the given text, or null. */
    static String sent(String start) {
        String last = null;
        // Every call is checked and the last match overwrites earlier ones, so the latest attempt
        // is returned.
        for (String call : DispatchServer.sent("1")) if (call.startsWith(start)) last = call;
        return last;
    }

    static void ok() {
        // After the positive button is pressed, the main looper is idled so work posted by the
        // click runs before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean dialogTitled(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A missing or dismissed dialog counts as no match; contentEquals compares the title
        // whatever CharSequence type it has.
        return d != null && d.isShowing() && title.contentEquals(shadowOf(d).getTitle());
    }
}
