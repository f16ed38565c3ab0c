/*
 * Receives a receipt download's outcome: the saved file or the exception.
 */
package com.sumup.merchant.print;

import java.io.File;

public interface ReceiptDownloaderListener {
    void onComplete(File file);

    void onError(Exception e);
}
