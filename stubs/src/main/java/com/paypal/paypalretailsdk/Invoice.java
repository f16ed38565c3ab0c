// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): an invoice: its items and their total.
package com.paypal.paypalretailsdk;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class Invoice {

    private final String currency;
    private final List<BigDecimal[]> items = new ArrayList<>();

    public Invoice(String currency) {
        this.currency = currency;
    }

    /** Adds quantity x unitPrice; the name, item id and detail id are not kept. */
    public void addItem(String name, BigDecimal quantity, BigDecimal unitPrice, int itemId, String detailId) {
        items.add(new BigDecimal[]{quantity, unitPrice});
    }

    String getCurrency() {
        return currency;
    }

    /** Sum of quantity x unit price over the items, to the penny. */
    BigDecimal getTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (BigDecimal[] item : items) {
            total = total.add(item[0].multiply(item[1]));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }
}
