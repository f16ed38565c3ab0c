package com.sumup.merchant.print.event;

/**
 * The receipt was printed.
 */
public class ReceiptPrintingSucceededEvent {
}
