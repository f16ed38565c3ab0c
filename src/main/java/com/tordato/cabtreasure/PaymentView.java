/*
 * Opens a flight-tracking page for the flight number in the "flightno" extra, and closes at once
 * when that extra is absent. The web client keeps every link inside the WebView and dismisses the
 * progress dialog when a page starts loading. After each page finishes, it hands the page's HTML
 * to the HTMLOUT bridge, which only logs it. The back key steps through the page history before
 * leaving.
 */
package com.tordato.cabtreasure;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class PaymentView extends BackBaseActivity {

    WebView web;
    ProgressDialog progressDialog;
    private ImageView back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentviewjudo);

        web = (WebView) findViewById(R.id.webview);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait...");
        progressDialog.show();

        back = (ImageView) findViewById(R.id.moredetailback);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered as HTMLOUT, the name the script injected in onPageFinished calls.
        web.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

        if (getIntent().hasExtra("flightno")) {
            try{
                web.setWebViewClient(new PaymentView.myWebClient());
                web.getSettings().setJavaScriptEnabled(true);
                String flightnum = getIntent().getStringExtra("flightno");
                // Split the flight number between its airline code (two letters or digits, or
                // three letters) and its digits
                String[] arr = flightnum.split("(?<=^..\\D?)(?=\\d)");
                // When no split point exists, as with "BAXY", arr has one element and arr[1]
                // throws, so the catch loads the bare tracker page; a missing value throws the
                // same way.
                web.loadUrl("https://www.flightstats.com/v2/flight-tracker/" + arr[0] + "/" + arr[1]);


            }
            catch (Exception ex)
            {
                web.loadUrl("https://www.flightstats.com/v2/flight-tracker/");
            }

        }
        else
        {
            progressDialog.dismiss();
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back goes to the previous page; otherwise the key gets
        // normal handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
            web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The dialog closes as soon as the first page starts loading, not when it finishes.
            progressDialog.dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // Runs script in the loaded page that passes its whole HTML to showHTML.
            view.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }

    private class MyJavaScriptInterface {
        @JavascriptInterface
        public void showHTML(String html) {
            Log.e("", "html is" + html);
        }
    }
}
