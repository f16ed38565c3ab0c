package com.sumup.merchant.print.event;

/**
 * The receipt image could not be fetched.
 */
public class ReceiptImageDownloadFailedEvent {
}
