/*
 * Runs DatecsTRRSChipReaderDevice through start, card read, firmware update, stop and restart.
 * AudioReader is given a card up front, and a listener turns each callback into a string in
 * mEvents. A sticky headset-plug broadcast with state and microphone set to 1 is sent before the
 * device exists, so a receiver the device registers later still gets it. expect polls the queue
 * with a 5 second timeout per event, so callbacks from other threads are awaited in order, and a
 * missing event fails as a null mismatch.
 */
package com.sumup.readerlib.Devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.datecs.audioreader.AudioReader;
import com.sumup.readerlib.CardReaderManager;
import com.sumup.readerlib.model.ChipSigReaderError;
import com.sumup.readerlib.model.UpdateDatecsFirmwareInfo;

import java.io.ByteArrayInputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatecsTRRSChipReaderDeviceTest {
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();

    @Test
    public void readsCardUpdatesFirmwareAndReadsAgainAfterRestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        AudioReader.insertCard("4111111111111111", "A CARDHOLDER", 12, 2030);
        DatecsTRRSChipReaderDevice device = new DatecsTRRSChipReaderDevice(new CardReaderManager(context, new OnCardReaderListener() {
            public void onStarted(CardReaderDevice d) { mEvents.add("started"); }
            public void onReady(CardReaderDevice d) { mEvents.add("ready"); }
            public void onStopped(CardReaderDevice d) { mEvents.add("stopped"); }
            public void onReadComplete(CardReaderDevice d, CardReaderDevice.CardInfo c) {
                // Read events are logged as card, holder, month/year and the raw data as text.
                mEvents.add(c.getCard() + " " + c.getHolder() + " " + c.getMonth() + "/" + c.getYear() + " " + new String(c.getData()));
            }
            public void onUpdateFirmwareInfo(CardReaderDevice d, UpdateDatecsFirmwareInfo i) {
                mEvents.add(i.getBytesSent() + "/" + i.getTotalBytes());
            }
            public void onError(CardReaderDevice d, ChipSigReaderError e) { mEvents.add("error " + e.getCode()); }
        }));
        // The data part follows track-2 layout: the number, then =, then expiry as the year's last
        // two digits and the month, so 12/2030 gives 3012.
        String card = "4111111111111111 A CARDHOLDER 12/2030 4111111111111111=3012";

        assertTrue(device.start());
        expect("started", "ready");
        device.readCard();
        expect(card);
        // A 2,500-byte image is reported in 1,024-byte steps: 1024, 2048, then 2500. A further
        // 2500/2500 report marks the end.
        device.updateFirmware(device.getFirmwareFileInformation(new ByteArrayInputStream(new byte[2500])));
        expect("1024/2500", "2048/2500", "2500/2500", "2500/2500");
        device.stop();
        expect("stopped");
        // After a stop, the same device object must start again and read the card as before.
        assertTrue(device.start());
        expect("started", "ready");
        device.readCard();
        expect(card);
    }

    private void expect(String... events) throws InterruptedException {
        for (String event : events) {
            assertEquals(event, mEvents.poll(5, TimeUnit.SECONDS));
        }
    }
}
