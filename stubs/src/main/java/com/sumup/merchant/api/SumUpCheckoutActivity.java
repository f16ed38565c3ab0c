// Stand-in for the SumUp merchant API's checkout screen (com.sumup.merchant.api, not served by
// any registry here): charges the total for the signed-in merchant and closes with result 1 and
// the extras "smp-tx-code", "smp-receipt-sent" and "tx-info", or, declined (always, unless a test
// sets SumUpAPI.approve), shows why and closes with result 2 and the reason in "smp-message".
package com.sumup.merchant.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sumup.merchant.Models.TransactionInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

public class SumUpCheckoutActivity extends Activity {

    static final String EXTRA_TOTAL = "total";
    static final String EXTRA_CURRENCY = "currency";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_SKIP_SUCCESS_SCREEN = "skip-success-screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        BigDecimal total = (BigDecimal) request.getSerializableExtra(EXTRA_TOTAL);
        if (!SumUpLoginActivity.loggedIn || total == null || total.signum() <= 0 || !SumUpAPI.approve) {
            String reason = !SumUpLoginActivity.loggedIn ? "Not logged in" : total == null || total.signum() <= 0
                    ? "Invalid amount" : "Card declined";
            setResult(2, new Intent().putExtra("smp-result-code", 2).putExtra("smp-message", reason));
            Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
        } else {
            String txCode = UUID.randomUUID().toString();
            TransactionInfo info = new TransactionInfo(txCode, total.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                    request.getStringExtra(EXTRA_CURRENCY), request.getStringExtra(EXTRA_TITLE));
            setResult(1, new Intent().putExtra("smp-tx-code", txCode).putExtra("smp-receipt-sent", false)
                    .putExtra("tx-info", info));
            if (!request.getBooleanExtra(EXTRA_SKIP_SUCCESS_SCREEN, false)) {
                Toast.makeText(this, "Payment successful", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
