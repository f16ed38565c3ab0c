package com.sumup.merchant.print.event;

/**
 * The printer could not print the receipt.
 */
public class ReceiptPrintingFailedEvent {
}
