package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevo.merchant.api.SumUpAPI;
import com.paypal.paypalretailsdk.RetailSDK;
import com.tordato.cabtreasure.paymentsystem.ConnectPayDataBaseHandler;
import com.tordato.cabtreasure.paymentsystem.ConnectPaymentLater;
import com.tordato.cabtreasure.paymentsystem.ConnectPaymentSystem;
import com.tordato.cabtreasure.paymentsystem.EnterCardDetails;
import com.tordato.cabtreasure.paymentsystem.EnterCardHolderDetails;
import com.tordato.cabtreasure.paymentsystem.MakeSignature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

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
        DispatchServer.gateway = null;
        SumUpAPI.approve = false;
        RetailSDK.approve = false;
        CommonObjects.objCurrentJob = null;
        CommonObjects.AccountChargesToBeUpdatedOnServer = false;
        Locale.setDefault(locale);
    }

    /** Direct gateway: a declined card offers the retry dialog; the retry, now approved, stores the transaction id. */
    @Test
    public void directPaymentDeclinedThenRetried() throws Exception {
        ConnectPaymentSystem pay = next(clearCardJob(), ConnectPaymentSystem.class);
        assertEquals("47.25", text(pay, R.id.Tv_Total));
        ((EditText) pay.findViewById(R.id.ed_Parking)).setText("4");
        assertEquals("2.45", text(pay, R.id.et_SurchargeAmt));
        assertEquals("51.45", text(pay, R.id.Tv_Total));
        Device.tap(pay.getWindow().getDecorView(), "Done");
        Device.waitFor(() -> dialogTitled("Payment Failed!"));
        assertEquals("Card declined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();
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

    /** Direct payment with the customer's stored card: the server asks for 3-D Secure; the bank's page confirms and its transaction id is kept. */
    @Test
    public void directPaymentWith3DSecure() throws Exception {
        DispatchServer.paymentsApproved = true;
        ConnectPaymentSystem pay = next(clearJob("5003", "", "Credit Card", "20.00"), ConnectPaymentSystem.class);
        Device.tap(pay.getWindow().getDecorView(), "Done");
        ShadowActivity.IntentForResult request = forResult(pay);
        PaymentView3DS bank = Robolectric.buildActivity(PaymentView3DS.class, request.intent).setup().get();
        WebView page = bank.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/ConfirmTransaction?jobId=5003&amount=21.0"));
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        Object script = shadowOf(page).getJavascriptInterface("HTMLOUT");
        Method showHtml = script.getClass().getMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        showHtml.invoke(script, "<head>" + html.substring("<html>".length(), html.lastIndexOf("</html>")) + "</head>");
        shadowOf(pay).receiveResult(request.intent, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialogTitled("Payment successful!"));
        String id = new DatabaseHandler(app).getTransactionId("current", "currjob_id", "5003");
        assertTrue(id.startsWith("T5003-"));
        assertTrue(html.contains(id));
    }

    /** No gateway: the driver picks card, gives the holder's details and the card's; a declined charge is retried and approved. */
    @Test
    public void cardDetailsDeclinedThenRetried() throws Exception {
        DispatchServer.gateway = "";
        NotificationDetail detail = clearCardJob();
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_Driver) != null);
        ok(); // payment type: the job's, card
        ConnectPaymentSystem pay = next(detail, ConnectPaymentSystem.class);
        Device.tap(pay.getWindow().getDecorView(), "Done");

        EnterCardHolderDetails holder = next(pay, EnterCardHolderDetails.class);
        EditText email = holder.findViewById(R.id.etCardHolderEmail);
        ((EditText) holder.findViewById(R.id.etCardHolder)).setText("Dana White");
        email.setText("dana@");
        holder.findViewById(R.id.butnNext).performClick();
        assertEquals("Invalid email address", email.getError().toString());
        email.setText("dana@example.com");
        holder.findViewById(R.id.butnNext).performClick();
        ok(); // card type: Master Card

        EnterCardDetails card = next(holder, EnterCardDetails.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) card.findViewById(R.id.etCardNumber)).setText("5555555555554444");
        ((EditText) card.findViewById(R.id.etExpiry)).setText("02/49");
        ((EditText) card.findViewById(R.id.etCvv)).setText("123");
        card.findViewById(R.id.butnNext).performClick();
        Device.waitFor(() -> dialogTitled("Payment Failed!"));
        assertEquals("Card declined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();

        DispatchServer.paymentsApproved = true;
        card.findViewById(R.id.butnNext).performClick();
        Device.waitFor(() -> dialogTitled("Payment successful!"));
        List<String> sent = DispatchServer.sent("1");
        String retry = sent.get(sent.size() - 1);
        assertTrue(retry, retry.startsWith("requestmakepaymentByGateway request makepayment={BookingId:\"5001\""));
        assertTrue(retry, retry.contains("CardNumber:\"5555555555554444\",ExpiryMonth:\"02\",ExpiryYear:\"49\",CV2:\"123\""));
        assertTrue(retry, retry.contains("Name:\"Dana White\",Email:\"dana@example.com\",CardType:\"2\""));
        ok();
        assertTrue(new DatabaseHandler(app).getTransactionId("current", "currjob_id", "5001").startsWith("T5001-"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ispaid", false));
    }

    /** SumUp: sign-in and checkout screens of the SumUp stand-in; a declined checkout, then an approved one whose code is kept. */
    @Test
    public void sumUpDeclinedThenApproved() throws Exception {
        DispatchServer.gateway = "sumup";
        ConnectPaymentSystem pay = next(clearCardJob(), ConnectPaymentSystem.class);
        Device.tap(pay.getWindow().getDecorView(), "Done");
        answer(pay);
        answer(pay);
        assertTrue(dialogTitled("Payment Failed!"));
        ok();

        SumUpAPI.approve = true;
        Device.tap(pay.getWindow().getDecorView(), "Done");
        answer(pay);
        answer(pay);
        assertTrue(dialogTitled("Payment successful!"));
        String code = new DatabaseHandler(app).getTransactionId("current", "currjob_id", "5001");
        assertEquals("Transaction id: " + code, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(code, CommonObjects.objCurrentJob.getTransactionId());
    }

    /** PayPal Here: the merchant signs in on the mid-tier page, the reader takes the card; declined, then approved with the kept sign-in. */
    @Test
    public void payPalHereDeclinedThenApproved() throws Exception {
        DispatchServer.gateway = "paypalhere";
        ConnectPaymentSystem pay = next(clearCardJob(), ConnectPaymentSystem.class);
        Device.tap(pay.getWindow().getDecorView(), "Done");
        WebView page = pay.findViewById(R.id.id_webView);
        assertTrue(page.isShown());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "retailsdksampleapp://oauth?access_token=AT-1&refresh_url=https%3A%2F%2Fmidtier.invalid%2Frefresh&env=live");
        shadowOf(Looper.getMainLooper()).idle();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("transaction error: ") && toast.endsWith("Payment of 47.25 GBP declined"));

        RetailSDK.approve = true;
        Device.tap(pay.getWindow().getDecorView(), "Done");
        Device.waitFor(() -> dialogTitled("Payment successful!"));
        String record = new DatabaseHandler(app).getTransactionId("current", "currjob_id", "5001");
        assertEquals("Transaction id: " + record, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(record, CommonObjects.objCurrentJob.getTransactionId());
    }

    /** Pay later from the job history: the direct charge goes over port 1101, declined then approved, and the server is told of the payment. */
    @Test
    public void payLaterFromHistory() throws Exception {
        ConnectPaymentLater later = payFromHistory();
        assertEquals("47.25", text(later, R.id.Tv_Total));
        Device.tap(later.getWindow().getDecorView(), "Done");
        Device.waitFor(() -> dialogTitled("Payment Failed!"));
        assertEquals("Card declined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();

        DispatchServer.paymentsApproved = true;
        Device.tap(later.getWindow().getDecorView(), "Done");
        Device.waitFor(() -> dialogTitled("Payment successfull!"));
        ok();
        Device.waitFor(later::isFinishing);
        assertEquals("Details updated successfully", ShadowToast.getTextOfLatestToast());
        List<String> tcp = DispatchServer.sent("tcp"), hub = DispatchServer.sent("1");
        assertTrue(tcp.get(tcp.size() - 1).contains("request makepayment={BookingId:\"5001\""));
        JobSchmeModel paid = new DatabaseHandler(app).getPaidJobs().get(0);
        assertTrue(hub.get(hub.size() - 1), hub.get(hub.size() - 1).startsWith("requestPayLater paylater={\"JobId\":\"5001\""));
        assertTrue(hub.get(hub.size() - 1).contains("\"TransId\":\"" + paid.getTransactionId() + "\""));
        assertTrue(paid.getTransactionId().startsWith("T5001-"));
    }

    /** PayPal Here pay later where the decimal separator is a comma: the invoice still gets the total. */
    @Test
    public void payPalHerePayLaterWithDecimalComma() throws Exception {
        DispatchServer.gateway = "paypalhere";
        RetailSDK.approve = true;
        Locale.setDefault(Locale.GERMANY);
        ConnectPaymentLater later = payFromHistory();
        Device.tap(later.getWindow().getDecorView(), "Done");
        WebView page = later.findViewById(R.id.id_webView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "retailsdksampleapp://oauth?access_token=AT-1&refresh_url=https%3A%2F%2Fmidtier.invalid%2Frefresh&env=live");
        Device.waitFor(() -> dialogTitled("Payment successful!"));
        assertTrue(new DatabaseHandler(app).getPaidJobs().get(0).getTransactionId().length() > 0);
    }

    /** A job whose card payment is already recorded: the payment screen refuses a second payment. */
    @Test
    public void alreadyPaidJobIsRefused() throws Exception {
        new ConnectPayDataBaseHandler(app).insertTransaction("5001", "S-1", "", "5555", "M-1", "A-1");
        ConnectPaymentSystem pay = next(clearCardJob(), ConnectPaymentSystem.class);
        assertTrue(pay.isFinishing());
        assertEquals("Empty Job ID or Payment already done. Please Pay from Jobs History", ShadowToast.getTextOfLatestToast());
    }

    /** Account job: clearing it opens the account charges; the driver enters them, the passenger signs, the server accepts. */
    @Test
    public void accountChargesWithSignature() throws Exception {
        NotificationDetail detail = clearJob("5002", "ACME Ltd", "Account", "30.00");
        ActivityController<MakeSignature> screen = Robolectric.buildActivity(MakeSignature.class, started(detail, MakeSignature.class)).setup();
        MakeSignature charges = screen.get();
        assertEquals(View.VISIBLE, charges.findViewById(R.id.signature).getVisibility());
        assertEquals(View.GONE, charges.findViewById(R.id.lytMileage).getVisibility());

        charges.findViewById(R.id.DrawSignature).performClick();
        screen.pause();
        CourierJob pad = next(charges, CourierJob.class);
        View ink = ((ViewGroup) pad.findViewById(R.id.Rel)).getChildAt(0);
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
        List<String> sent = DispatchServer.sent("1");
        String request = new String(Base64.getMimeDecoder().decode(sent.get(sent.size() - 1).substring("requestMakeSignature ".length())), StandardCharsets.ISO_8859_1);
        assertTrue(request, request.startsWith("jaction={\"JobId\":\"5002\""));
        assertTrue(request, request.contains("\"Fares\":30.0,") && request.contains("\"WaitingCharges\":2.5,") && request.contains("\"JStatus\":\"accountcharges\""));
        assertTrue(request.contains("}=" + (request.length() - request.indexOf("PNG") + 1) + "=\u0089PNG"));
    }

    /** The driver clears job 5001 paid by card: NotificationDetail asks the server for the payment summary. */
    private NotificationDetail clearCardJob() {
        return clearJob("5001", "", "Credit Card", "45.00");
    }

    private NotificationDetail clearJob(String id, String account, String payment, String fare) {
        new DatabaseHandler(app).addCurrentJobs("Terminal 5<<<Airport", "12 High Street<<<Central", "01/06/2025 09:30", "Dana White",
                "07700900123", account, payment, "One Way", "1", "2", fare, "", 8, id, "SALOON", "", "0", "0<<<0", "1", "", 0,
                fare, "0", "0", "0", "1", "1", "1", "0");
        NotificationDetail detail = Robolectric.buildActivity(NotificationDetail.class).setup().get();
        detail.findViewById(R.id.b_clear).performClick();
        return detail;
    }

    /** Job 5001, cleared within the last 30 days and not paid, opened from the job history: Pay asks the server for its payment summary. */
    private ConnectPaymentLater payFromHistory() throws Exception {
        String time = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK).format(new Date());
        new DatabaseHandler(app).addCompJobs(time, "Terminal 5<<<Airport", "12 High Street<<<Central", "45.00", "5001", "1", "", "Cash");
        JoschemeDetail detail = Robolectric.buildActivity(JoschemeDetail.class, new Intent(app, JoschemeDetail.class).putExtra("time", time)
                .putExtra("pickup", "Terminal 5<<<Airport").putExtra("dest", "12 High Street<<<Central").putExtra("fare", "45.00")
                .putExtra("TransactionId", "").putExtra("jobid", "5001").putExtra("showfares", "1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Device.tap(detail.getWindow().getDecorView(), "Pay");
        return next(detail, ConnectPaymentLater.class);
    }

    /** Opens the screen that the given one starts next, once it has started it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static Intent started(Activity from, Class<? extends Activity> type) throws Exception {
        Intent[] started = new Intent[1];
        Device.waitFor(() -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            while (started[0] != null && (started[0].getComponent() == null || !type.getName().equals(started[0].getComponent().getClassName()))) {
                started[0] = shadowOf(from).getNextStartedActivity();
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Runs the stand-in screen that the given one opened for a result and hands its result back. */
    private static void answer(Activity from) throws Exception {
        ShadowActivity.IntentForResult request = forResult(from);
        Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, request.intent).setup().get();
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen opened for a result (plain starts are skipped). */
    private static ShadowActivity.IntentForResult forResult(Activity from) throws Exception {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        Device.waitFor(() -> {
            do request[0] = shadowOf(from).getNextStartedActivityForResult(); while (request[0] != null && request[0].requestCode < 0);
            return request[0] != null;
        });
        return request[0];
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean dialogTitled(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && title.contentEquals(shadowOf(d).getTitle());
    }
}
