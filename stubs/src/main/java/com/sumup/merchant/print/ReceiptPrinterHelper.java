// Stand-in for the SDK's receipt-printer module and the receipt printer (a device) behind it:
// printing is off and no printer is selected until test code sets sPrintingEnabled and sPrinter.
// Receipt images and PDFs are read from the screen's receipt URLs ("image", "pdf"); a print puts
// the image on the printer's paper roll and posts the outcome on the SDK's bus. There is no
// receipt history, so receipts asked for by transaction code are not found.
package com.sumup.merchant.print;

import android.content.Context;

import com.sumup.merchant.CoreState;
import com.sumup.merchant.print.event.ReceiptImageDownloadFailedEvent;
import com.sumup.merchant.print.event.ReceiptPrintingFailedEvent;
import com.sumup.merchant.print.event.ReceiptPrintingSucceededEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptPrinterHelper {
    public static boolean sPrintingEnabled;
    public static boolean sAutoPrinting;
    /** The selected printer's paper roll, one entry per printed receipt; null when none is selected. */
    public static List<byte[]> sPrinter;
    private static final Map<String, byte[]> sCache = new HashMap<>();

    public static boolean isPrintingEnabled() {
        return sPrintingEnabled;
    }

    public static boolean isPrinterSelected() {
        return sPrinter != null;
    }

    public static boolean isAutoPrintingEnabled() {
        return sAutoPrinting;
    }

    public static void cacheReceiptImageForUrls(Context ctx, Map<String, String> urls) {
        try {
            read(urls.get("image"));
        } catch (IOException e) {
            CoreState.getBus().post(new ReceiptImageDownloadFailedEvent());
        }
    }

    public static void cacheReceiptImageForTransactionCode(Context ctx, String transactionCode) {
        CoreState.getBus().post(new ReceiptImageDownloadFailedEvent());
    }

    public static void printReceiptForUrls(Context ctx, Map<String, String> urls) {
        byte[] image;
        try {
            image = read(urls.get("image"));
        } catch (IOException e) {
            CoreState.getBus().post(new ReceiptImageDownloadFailedEvent());
            return;
        }
        if (sPrinter == null) {
            CoreState.getBus().postSticky(new ReceiptPrintingFailedEvent());
        } else {
            sPrinter.add(image);
            CoreState.getBus().postSticky(new ReceiptPrintingSucceededEvent());
        }
    }

    public static void printReceiptForTransactionCode(Context ctx, String transactionCode) {
        CoreState.getBus().post(new ReceiptImageDownloadFailedEvent());
    }

    public static void downloadReceiptAsPdfForUrls(String transactionCode, Map<String, String> urls,
                                                   ReceiptDownloaderListener listener) {
        try {
            File file = File.createTempFile("receipt_" + transactionCode, ".pdf");
            Files.write(file.toPath(), read(urls.get("pdf")));
            listener.onComplete(file);
        } catch (IOException e) {
            listener.onError(e);
        }
    }

    public static void downloadReceiptAsPdfForTxCode(String transactionCode, ReceiptDownloaderListener listener) {
        listener.onError(new FileNotFoundException("No receipt for " + transactionCode));
    }

    public static void clearCache() {
        sCache.clear();
    }

    private static byte[] read(String url) throws IOException {
        if (url == null) {
            throw new FileNotFoundException("No receipt URL");
        }
        byte[] bytes = sCache.get(url);
        if (bytes == null) {
            try (InputStream in = new URL(url).openStream()) {
                bytes = in.readAllBytes();
            }
            sCache.put(url, bytes);
        }
        return bytes;
    }
}
