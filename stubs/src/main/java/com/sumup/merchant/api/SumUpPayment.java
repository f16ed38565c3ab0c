// Stand-in for the SumUp merchant API (com.sumup.merchant.api, not served by any registry
// here): a checkout request: total, currency, title, and whether to skip the success screen.
package com.sumup.merchant.api;

import java.math.BigDecimal;

/**
 * Built values become fields that SumUpAPI.checkout sends as extras.
 */
public class SumUpPayment {

    /**
     * Only GBP here; the SumUp SDK lists many currencies.
     */
    public enum Currency {
        GBP
    }

    final BigDecimal total;
    final Currency currency;
    final String title;
    final boolean skipSuccessScreen;

    private SumUpPayment(Builder builder) {
        total = builder.total;
        currency = builder.currency;
        title = builder.title;
        skipSuccessScreen = builder.skipSuccessScreen;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private BigDecimal total;
        private Currency currency;
        private String title;
        private boolean skipSuccessScreen;

        public Builder total(BigDecimal total) {
            this.total = total;
            return this;
        }

        public Builder currency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder skipSuccessScreen() {
            skipSuccessScreen = true;
            return this;
        }

        public SumUpPayment build() {
            return new SumUpPayment(this);
        }
    }
}
