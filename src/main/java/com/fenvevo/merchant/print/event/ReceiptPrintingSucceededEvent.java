package com.fenvevo.merchant.print.event;

/**
 * The receipt was printed.
 */
public class ReceiptPrintingSucceededEvent {
}
