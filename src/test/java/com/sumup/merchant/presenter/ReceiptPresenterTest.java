/*
 * Runs a ReceiptPresenter through sending, printing and sharing a receipt. The screen is parsed
 * from RECEIPT_SCREEN, and its receipt_urls point at temporary files so the print and share paths
 * read real bytes. The UI is a dynamic proxy that logs every call into mUi and keeps the latest
 * arguments per method in mArgs. A ReceiptService registered on the CoreState bus collects sent
 * requests in mOutbox. expect compares the logged calls in order and then clears the log, so each
 * check sees only the calls made since the previous one.
 */
package com.sumup.merchant.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.SpannableStringBuilder;

import com.sumup.merchant.CoreState;
import com.sumup.merchant.Network.ReceiptService;
import com.sumup.merchant.print.ReceiptPrinterHelper;
import com.sumup.merchant.serverdriven.model.Params;
import com.sumup.merchant.serverdriven.model.Screen;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPresenterTest {
    /**
     * String.format fills the two %s with the image and PDF URIs, so any literal percent sign here
     * would need doubling. Gson reads the single-quoted lenient JSON, and each doubled Java
     * backslash becomes one regex backslash: '7\\\\d{9}' in source is 7\\d{9} in JSON and 7\d{9}
     * once parsed.
     */
    private static final String RECEIPT_SCREEN = "{type:'RECEIPT', title:'Receipt',"
            + " supp_info:{receipt_urls:{image:'%s', pdf:'%s'}},"
            + " sections:[{ref:'receipt_input_section', fields:[{ref:'email'}, {ref:'phone', validation:{type:'PHONE',"
            + "  regex:'^\\\\+?[0-9 ]+$', regex_during_typing:'^[0-9 +]*$', phone_spec:{local_country:{country_code:'GB'},"
            + "  countries:[{country_code:'GB', calling_code:'44', regex:'7\\\\d{9}'}, {country_code:'DE', calling_code:'49', regex:'1\\\\d{9,10}'}]}}}]}],"
            + " buttons:[{ref:'send_success_receipt_button', name:'Send', primary:true,"
            + "  directive:{api:'TRIANGLE', method:'REQUEST_RECEIPT'}, confirmation:{notification:'Send?', show:true}}]}";

    /** Reads server JSON as the SDK does: "mFooBar" is sent as "foo_bar"; compiled patterns are not sent. */
    private static <T> T read(String json, Class<T> type) {
        // LOWER_CASE_WITH_UNDERSCORES turns a field name into its underscored form, and
        // substring(2) then drops the leading two characters. For example, mSuppInfo becomes
        // m_supp_info and then supp_info. This only maps correctly for fields named with an m
        // prefix followed by a capital letter.
        Gson gson = new GsonBuilder()
                .setFieldNamingStrategy(f -> FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES.translateName(f).substring(2))
                .setExclusionStrategies(new ExclusionStrategy() {
                    public boolean shouldSkipField(FieldAttributes f) { return f.getDeclaredClass() == Pattern.class; }
                    public boolean shouldSkipClass(Class<?> c) { return false; }
                })
                .create();
        return gson.fromJson(json, type);
    }

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * UI calls in order, each as the method name followed by its argument list, or by nothing when
     * it had no arguments.
     */
    private final List<String> mUi = new ArrayList<>();
    /**
     * Latest arguments per UI method name; a repeated call overwrites the earlier entry.
     */
    private final Map<String, Object[]> mArgs = new HashMap<>();

    @Test
    public void sendsPrintsAndSharesReceipt() throws Exception {
        File image = mFolder.newFile("receipt.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        File pdf = mFolder.newFile("receipt.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        Screen screen = read(String.format(RECEIPT_SCREEN, image.toURI(), pdf.toURI()), Screen.class);
        ReceiptPresenter.ReceiptUI ui = (ReceiptPresenter.ReceiptUI) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ReceiptPresenter.ReceiptUI.class}, (proxy, method, args) -> {
                    mArgs.put(method.getName(), args);
                    // Nulls, strings and booleans are logged as they are, and other arguments by
                    // simple class name; that is why the share call appears as
                    // displayShareSheet[File].
                    mUi.add(method.getName() + (args == null ? "" : Arrays.stream(args).map(a -> a == null
                            || a instanceof String || a instanceof Boolean ? a : a.getClass().getSimpleName()).toList()));
                    // Every proxied call returns null. That only works for void or
                    // object-returning methods, because a primitive return type would fail on
                    // unboxing.
                    return null;
                });
        ReceiptService service = new ReceiptService();
        // The presenter's send requests reach the service over the bus only while it is
        // registered; it is unregistered at the end of the test.
        CoreState.getBus().register(service);
        ReceiptPresenter presenter = new ReceiptPresenter(ui, screen, "TX42");

        // A partial address must disable the send button, and the full address then enables it.
        presenter.onEmailChanged(new SpannableStringBuilder("anna@"));
        presenter.onEmailChanged(new SpannableStringBuilder("anna@example.com"));
        presenter.sendReceipt("", "anna@example.com", false);
        expect("setSendButtonState[false]", "setSendButtonState[true]",
                "setProgressDialog[true]", "setProgressDialog[false]", "finishAfterSuccess");
        // This number does not match the GB pattern 7\d{9}, so the presenter asks for
        // confirmation, passing the number, GB and null, and sends nothing.
        presenter.sendReceipt("0301 234", "", true);
        presenter.sendReceipt("07700 900123", "", true);
        expect("showPhoneNumberConfirmationDialog[0301 234, GB, null]",
                "setProgressDialog[true]", "setProgressDialog[false]", "finishAfterSuccess");
        // Only the email request and the valid phone request were sent; the number that needed
        // confirmation added nothing.
        assertEquals(2, service.mOutbox.size());
        assertEquals("anna@example.com", service.mOutbox.get(0).get(Params.Key.CUSTOMER_EMAIL_ADDRESS));
        assertEquals("+447700900123", service.mOutbox.get(1).get(Params.Key.CUSTOMER_MOBILE_PHONE));

        // Static hooks on ReceiptPrinterHelper: printing is switched on, and the printer is a list
        // that collects each printed byte array.
        ReceiptPrinterHelper.sPrintingEnabled = true;
        List<byte[]> paperRoll = new ArrayList<>();
        ReceiptPrinterHelper.sPrinter = paperRoll;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        presenter.onViewResumed();
        presenter.setupPrinting(activity);
        presenter.printReceipt(activity);
        // The image file's three bytes reach the printer exactly as written.
        assertArrayEquals(new byte[]{1, 2, 3}, paperRoll.get(0));
        ReceiptPrinterHelper.sPrinter = null; // printer switched off
        // With no printer, this print must end in showReceiptPrintingError carrying a
        // ReceiptPrintingFailedEvent.
        presenter.printReceipt(activity);
        expect("setPrintingUI[true]", "setPrintingInProgress[true]", "setPrintingInProgress[false]",
                "setPrintingInProgress[true]", "setPrintingInProgress[false]", "showReceiptPrintingError[ReceiptPrintingFailedEvent]");

        presenter.shareReceipt();
        expect("setPrintingInProgress[true]", "setPrintingInProgress[false]", "displayShareSheet[File]");
        // The file handed to the share sheet must hold the same bytes as the PDF at the screen's
        // pdf URL.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(((File) mArgs.get("displayShareSheet")[0]).toPath()));
        // The view is paused before the service is unregistered, mirroring the onViewResumed call
        // made before printing.
        presenter.onViewPaused();
        CoreState.getBus().unregister(service);
    }

    private void expect(String... calls) {
        assertEquals(Arrays.asList(calls), mUi);
        mUi.clear();
    }
}
