/*
 * Hosts the card authentication page given in the "judo3DSUrl" extra and returns the transaction
 * id to the caller as the activity result. After each page finishes, the client records that
 * page's URL and injects script that sends its HTML to showHTML. When the URL contains
 * "ConfirmTransaction" and the HTML has the marker, the id is cut out of the HTML and returned
 * with RESULT_OK in "transactionID". Back is blocked, so the only other way out is a long press on
 * the back image, which returns RESULT_OK with no extra. Without the URL extra, the activity
 * finishes at once with the default canceled result.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PaymentView3DS extends AppCompatActivity {

    WebView web;
    ProgressDialog progressDialog;
    private ImageView back;

    /**
     * Set on the main thread in onPageFinished and read by showHTML on the bridge thread; it holds
     * the URL of the last finished page.
     */
    String currentPageUrl = "";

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
                // A short tap only shows a hint; leaving needs a long press.
                ErrorToast("please hold click to Continue Your Action");
            }
        });

        back.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the event unconsumed, so the ordinary click may also fire
                // and show the hint.
                setResult(Activity.RESULT_OK);
                finish();
                return false;
            }
        });

        web.addJavascriptInterface(new PaymentView3DS.MyJavaScriptInterface(), "HTMLOUT");

        if (getIntent().hasExtra("judo3DSUrl")) {


            String webUrl = getIntent().getStringExtra("judo3DSUrl");
            web.setWebViewClient(new PaymentView3DS.myWebClient());
            web.getSettings().setJavaScriptEnabled(true);
            web.loadUrl(webUrl);

        }
        else
        {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page has history, the back key is consumed and does nothing; otherwise default
        // handling leads to the empty onBackPressed, so back never leaves this screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {

    }

    private class MyJavaScriptInterface {
        @JavascriptInterface
        public void showHTML(String html) {
            Log.e("", "html is" + html);

            try {
                // Judo payment page is marked with clsjudopayment
                if(currentPageUrl.contains("ConfirmTransaction") && html.contains("clsjudopayment")){
                    // The third piece, index 2, starts right after the second input tag preceded
                    // by two spaces; for example, a piece such as "\"hidden\" value=\"abc123\">"
                    // splits on '=' so that str[1] is "\"abc123\">", which the replacements below
                    // reduce to "abc123".
                    String[] judoResult = html.split("  <input type=");
                    // With fewer than three pieces there is no second input, so nothing is
                    // returned and the page stays open.
                    if(judoResult.length>2){
                        final String input = judoResult[2];
                        String[] str = input.split("=");

                        if (str.length > 1) {
                            // The [1] element is the one you need
                            String data = str[1].replace("</div>", "");
                            data = data.replace("\"", "");
                            data = data.replace(">", "");
                            data = data.trim();
                            data = data.replace("\n", "");
                            data = data.replace("<script src", "");
                            data = data.replace(" ", "");
                            data = data.replace("<", "");
                            data = data.replace("script", "");
                            data = data.replace("src", "");
                            data = data.trim();

                            Intent intent = new Intent();
                            intent.putExtra("transactionID", data);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // Stored before the script runs, so showHTML compares against the page that just
            // finished.
            currentPageUrl = view.getUrl();
            view.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            // Unlike the flight view, the dialog stays up until the first page has fully loaded.
            progressDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps redirects and links inside this WebView, so the confirmation page reaches the
            // HTML check.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Shows Msg in the custom toast layout at the top of the screen; a failure is only printed.
     */
    public void ErrorToast(String Msg)
    {
        try
        {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_, (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView tv = (TextView) layout.findViewById(R.id.textToShow);
            tv.setText(Msg);
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

}
