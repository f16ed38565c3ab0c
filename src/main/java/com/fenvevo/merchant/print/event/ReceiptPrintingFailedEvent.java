package com.fenvevo.merchant.print.event;

/**
 * The printer could not print the receipt.
 */
public class ReceiptPrintingFailedEvent {
}
