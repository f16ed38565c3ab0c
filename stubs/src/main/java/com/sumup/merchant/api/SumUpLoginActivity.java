// Stand-in for the SumUp merchant API's login screen (com.sumup.merchant.api, not served by any
// registry here): signs the merchant in with the affiliate key and closes with result 1 (signed
// in), 11 (already signed in) or 2 (no affiliate key).
package com.sumup.merchant.api;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

public class SumUpLoginActivity extends Activity {

    static final String EXTRA_AFFILIATE_KEY = "affiliate-key";

    /** Whether a merchant is signed in; checkouts need one. */
    static boolean loggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_AFFILIATE_KEY))) {
            setResult(2);
        } else {
            setResult(loggedIn ? 11 : 1);
            loggedIn = true;
        }
        finish();
    }
}
