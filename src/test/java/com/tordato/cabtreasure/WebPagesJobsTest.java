/*
 * Robolectric tests of the app's web-page screens and its HUD. PaymentView turns a flight number
 * extra into a flight tracker URL. PaymentView3DS loads a 3-D Secure URL from the test dispatch
 * server and returns the transaction id found on that page. The HUD's Done and Cancel buttons are
 * also checked. Robolectric's WebView fetches nothing, so loaded() plays the browser's part. After
 * every test the server is stopped and the approval flag reset.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import dispatchserver.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This runs after every test, including those that never start the server. Resetting the
     * static paymentsApproved flag keeps the true set in secureCodeReturnsTransaction from
     * carrying over into later tests in the same JVM.
     */
    @After
    public void stop() {
        DispatchServer.stop();
        DispatchServer.paymentsApproved = false;
    }

    /** The job's flight number opens the flight tracker page of its carrier and number, also for a carrier code with a digit. */
    @Test
    public void flightTracker() {
        // setup() takes the activity through create, start and resume, so a URL it loads while
        // starting is already recorded by the shadow WebView.
        PaymentView view = Robolectric.buildActivity(PaymentView.class, new Intent(app, PaymentView.class).putExtra("flightno", "BA123")).setup().get();
        WebView web = view.findViewById(R.id.webview);
        assertEquals("https://www.flightstats.com/v2/flight-tracker/BA/123", shadowOf(web).getLastLoadedUrl());
        // "U2123" must give U2/123, not U/2123, so a digit inside the carrier code must not end
        // it.
        view = Robolectric.buildActivity(PaymentView.class, new Intent(app, PaymentView.class).putExtra("flightno", "U2123")).setup().get();
        assertEquals("https://www.flightstats.com/v2/flight-tracker/U2/123", shadowOf((WebView) view.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The bank's 3-D Secure pages end on ConfirmTransaction; the screen returns the transaction id found there. */
    @Test
    public void secureCodeReturnsTransaction() throws Exception {
        DispatchServer.paymentsApproved = true;
        String url = Device.startServer() + "/ConfirmTransaction?jobId=5001&amount=45.00";
        PaymentView3DS view = Robolectric.buildActivity(PaymentView3DS.class, new Intent(app, PaymentView3DS.class).putExtra("judo3DSUrl", url)).setup().get();
        WebView web = view.findViewById(R.id.webview);
        // The activity has only asked for the page; nothing has been fetched or run yet, so
        // loaded() drives the rest.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        loaded(web, url);
        assertTrue(view.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        assertEquals("T5001-1", shadowOf(view).getResultIntent().getStringExtra("transactionID"));
    }

    /** What the browser does (Robolectric's WebView loads nothing): fetch the page, tell the client, run the page script's HTMLOUT call. */
    private static void loaded(WebView web, String url) throws Exception {
        // NO_PROXY sends the request to the local server directly, ignoring any proxy set for the
        // JVM.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        String html;
        try (InputStream in = c.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ShadowWebView shadow = shadowOf(web);
        // The client hears that the page finished before the page's HTML is reported, the order a
        // real browser follows.
        shadow.getWebViewClient().onPageFinished(web, url);
        Object out = shadow.getJavascriptInterface("HTMLOUT");
        Method show = out.getClass().getMethod("showHTML", String.class);
        // getMethod finds the public method, but invoking it can still fail with
        // IllegalAccessException if the interface object's class is not public; setAccessible
        // avoids that.
        show.setAccessible(true);
        // This keeps the text between the first "<html>" (+6 skips its six characters) and the
        // last "</html>", then wraps it in head tags. For example, "<html><p>x</p></html>" becomes
        // "<head><p>x</p></head>". A page with no "</html>" makes substring throw.
        show.invoke(out, "<head>" + html.substring(html.indexOf("<html>") + 6, html.lastIndexOf("</html>")) + "</head>");
    }

    /** The host's HUD: Done shows the bank authorisation progress, Cancel closes it. */
    @Test
    public void hud() {
        HUD hud = Robolectric.buildActivity(HUD.class).setup().get();
        Device.tap(hud.getWindow().getDecorView(), "Done");
        // The latest dialog must be the ProgressDialog that Done opened. getMessage returns a
        // CharSequence, so it is converted to a String before comparing.
        assertEquals("authorisation from the bank....", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Device.tap(hud.getWindow().getDecorView(), "Cancel");
        assertTrue(hud.isFinishing());
    }
}
