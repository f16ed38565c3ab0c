/*
 * Drives a chip card reader plugged into the headset (TRRS) jack by passing commands to one worker
 * thread. Public calls such as readCard and updateFirmware wrap a request in a ReaderCommand and
 * put it on a blocking queue. The worker takes the commands one at a time, opens and powers the
 * audio reader for each one, and reports results, progress or errors to the listener. Starting
 * creates a fresh queue and thread. Stopping sets a volatile flag and queues StopReader, so
 * commands already queued still run first. Firmware cancellation uses a separate volatile flag
 * that the library's progress callback reads.
 */
package com.sumup.readerlib.Devices;

import android.content.Context;
import android.os.SystemClock;

import com.datecs.audioreader.AudioReader;
import com.datecs.audioreader.AudioReaderException;
import com.datecs.audioreader.AudioReaderManager;
import com.sumup.android.logging.Log;
import com.sumup.readerlib.CardReaderManager;
import com.sumup.readerlib.model.ChipSigReaderError;
import com.sumup.readerlib.model.ReaderCommandType;
import com.sumup.readerlib.model.UpdateDatecsFirmwareInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class DatecsTRRSChipReaderDevice extends AbstractDatecsReaderDevice {

    /**
     * Null until a start succeeds, and cleared by stopReaderThread even though the thread may
     * still be working through queued commands.
     */
    private TRRSReaderThread mReaderThread = null;
    /**
     * Replaced on every start, so a thread from an earlier start keeps its own queue while new
     * commands go to the new one.
     */
    private LinkedBlockingQueue<ReaderCommand> mMessageQueue = null;

    /**
     * Volatile because the caller's thread writes it and the worker reads it in sendGetCardInfo.
     * While it is true, card results are reported as error 2 instead of onReadComplete.
     */
    private volatile boolean mIsReaderStopping;

    public DatecsTRRSChipReaderDevice(CardReaderManager cardReaderManager) {
        super(cardReaderManager, DeviceId.ID_DATECS_CHIP);
    }

    @Override
    protected boolean startReaderThread() {
        // Because stopReaderThread clears the reference, a new start is allowed while an earlier
        // thread is still draining its queue.
        if (mReaderThread != null && mReaderThread.isAlive()) {
            return false;
        }
        // A thread is never started unless a TRRS plug is present.
        if (!mAudioPlugStateManager.isTrrsConnected()) {
            return false;
        }
        mMessageQueue = new LinkedBlockingQueue<ReaderCommand>();
        mReaderThread = new TRRSReaderThread(getContext(), mMessageQueue, this, mListener);

        // Cleared for the new thread, or its reads would all report error 2.
        mIsReaderStopping = false;
        mReaderThread.start();
        return true;
    }

    @Override
    protected boolean stopReaderThread() {
        boolean result = true;
        mIsReaderStopping = true;
        if (mReaderThread != null) {
            // Stop is delivered through the queue, so any commands already queued run first and
            // the thread ends only when it reaches this one. It is queued even when isReady() is
            // false, so the thread always ends.
            mMessageQueue.offer(new ReaderCommand(ReaderCommandType.StopReader));
            mReaderThread = null;
        } else {
            // Returns false when there was no thread to stop.
            result = false;
        }
        return result;
    }

    /**
     * Returns false only if put is interrupted. When the device is not ready, it reports error 1
     * through onCardReaderError and still returns true. The queue is unbounded, so put does not
     * wait for space.
     */
    private boolean sendReaderCommand(ReaderCommand command) {
        Log.d("sendReaderCommand() called with: command = [" + command + "]");
        boolean result = true;
        try {
            if (isReady()) {
                mMessageQueue.put(command);
            } else {
                onCardReaderError(new ChipSigReaderError(1));
            }
        } catch (InterruptedException e) {
            result = false;
        }
        return result;
    }

    @Override
    public boolean isReady() {
        // Requires both the plug and the base class state STATE_STARTED. The plug can be removed
        // after a command has been queued, so the worker still handles that case itself.
        return mAudioPlugStateManager.isTrrsConnected() && mReaderState == ReaderState.STATE_STARTED;
    }

    /**
     * Does nothing here, because the worker thread is ended only through stopReaderThread.
     */
    @Override
    public void disconnect() {
    }

    public boolean readCard() {
        boolean result = false;
        // True means the command was queued or an error was reported, not that a card was read.
        // Card data arrives later through onReadComplete.
        result = sendReaderCommand(new ReaderCommand(ReaderCommandType.GetCardInfo));
        return result;
    }

    public boolean updateFirmware(final AudioReader.FirmwareInformation firmwareInfo) {
        // The firmware image travels inside the command. Progress, completion and cancellation all
        // arrive through onUpdateFirmwareInfo.
        return sendReaderCommand(new ReaderCommand(ReaderCommandType.UpdateFirmware, firmwareInfo));
    }

    /**
     * Static pass-through to the library. It uses neither the worker thread nor the queue.
     */
    public AudioReader.FirmwareInformation getFirmwareFileInformation(InputStream is) throws IOException {
        return AudioReader.getFirmwareFileInformation(is);
    }

    public void stopFirmwareUpdate() {
        // Only sets a flag on the current worker. The flag takes effect at the next progress
        // callback of a running update.
        if (mReaderThread != null) {
            mReaderThread.stopFirmwareUpdate();
        }
    }

    /**
     * Reports onStarted, then waits for the reader to answer. If it answers, the worker reports
     * onReady and serves commands until StopReader. It always finishes with onStopped.
     */
    class TRRSReaderThread extends BaseReaderThread {
        private Context mContext;
        private LinkedBlockingQueue<ReaderCommand> mMessageQueue;
        private DatecsTRRSChipReaderDevice mDevice;

        /**
         * The device is probed once at once, then again every 250 ms until 2500 ms have passed,
         * which gives about eleven probes in the worst case.
         */
        private static final int POLL_INTERVAL_DEVICE_READY_MS = 250;
        private static final int TIMEOUT_DEVICE_READY_MS = 2500;

        /**
         * Volatile because the caller's thread sets it and the worker reads it inside the
         * library's callback.
         */
        private volatile boolean mStopFirmwareUpdate;

        public TRRSReaderThread(Context context,
                                LinkedBlockingQueue<ReaderCommand> messageQueue,
                                DatecsTRRSChipReaderDevice device,
                                OnCardReaderListener readerListener) {
            super(readerListener);
            mContext = context;
            mMessageQueue = messageQueue;
            mDevice = device;
        }

        @Override
        public void run() {
            boolean running = true;

            // send start
            if (mCardReaderListener != null) {
                mCardReaderListener.onStarted(mDevice);
            }

            if (waitForDeviceReady()) {
                // We are ready to communicate with the Reader
                if (mCardReaderListener != null) {
                    mCardReaderListener.onReady(mDevice);
                }

                // Loop waiting for commands to be given
                while (running) {
                    try {
                        // Blocks here between commands, so an idle thread uses no CPU.
                        ReaderCommand command = mMessageQueue.take();
                        Log.d("Sending " + command.getType().name());
                        switch (command.getType()) {
                            case GetCardInfo:
                                sendGetCardInfo();
                                break;
                            case UpdateFirmware:
                                sendUpdateFirmware(command.getFirmwareInformation());
                                break;
                            // Ends the loop only after every command queued before it has run.
                            case StopReader:
                                running = false;
                                break;
                        }
                    } catch (Exception e) {
                        // Any exception from a handler, or an interrupt of take, reports error 1
                        // and keeps the loop running. Only StopReader ends it.
                        sendError(mDevice, new ChipSigReaderError(1));
                        running = true;
                    }
                }
            } else {
                // If not ready send an Error back to the caller
                sendError(mDevice, new ChipSigReaderError(1));
            }

            // Send stop
            if (mCardReaderListener != null) {
                // Reached on both paths, including when the device never became ready.
                mCardReaderListener.onStopped(mDevice);
            }
        }

        private boolean waitForDeviceReady() {
            // The deadline uses wall-clock time. The first probe runs before any sleep, so a
            // reader that is already attached is ready at once. If it answers on the third probe,
            // the wait was about 500 ms.
            long startTime = System.currentTimeMillis();
            long maxTime = startTime + TIMEOUT_DEVICE_READY_MS;

            boolean isReady = isAudioReaderDeviceConnected();
            // The deadline is checked before each sleep, so the last probe can run up to one poll
            // interval after the deadline.
            while (!isReady && maxTime >= System.currentTimeMillis()) {
                SystemClock.sleep(POLL_INTERVAL_DEVICE_READY_MS);
                isReady = isAudioReaderDeviceConnected();
            }
            return isReady;
        }

        private void sendGetCardInfo() {
            AudioReader reader = null;

            try {
                // Get Audio device manager
                reader = AudioReaderManager.getReader(mContext);
                // Power is switched off only on the success path. The finally block closes the
                // reader in every case.
                reader.powerOn();

                // Its possible that an Error happens here
                DatecsTRRSChipReaderCardInfo info =
                        new DatecsTRRSChipReaderCardInfo(reader.getFinancialCard());
                // If we got the data back and I am not stopping then send onReadComplete,
                // otherwise send an Error back notifying that we have already stopped
                if (mCardReaderListener != null && !mIsReaderStopping) {
                    // The listener receives the wrapper around the library card object, without
                    // copying its fields.
                    mCardReaderListener.onReadComplete(mDevice, info);
                } else {
                    // This should never happen but just in case
                    Log.w("Card info got back when already stopping");
                    sendError(mDevice, new ChipSigReaderError(2));
                }

                // Power off after finishing operation
                reader.powerOff();
            } catch (AudioReaderException e) {
                Log.e("AudioReaderException " + e);
                // The library's status code is passed on directly as the error code, unlike the
                // fixed codes 1 and 2 used elsewhere.
                sendError(mDevice, new ChipSigReaderError(e.getStatusCode()));
            } catch (Exception ex) {
                Log.e("Exception " + ex);
                if (mIsReaderStopping) {
                    // This should never happen but just in case
                    Log.w("Reader already stopping");
                    sendError(mDevice, new ChipSigReaderError(2));
                } else {
                    // If there is an unkown exception then send generic error
                    sendError(mDevice, new ChipSigReaderError(1));
                }
            } finally {
                if (reader != null) {
                    // The reader is null only when getReader itself threw.
                    reader.close();
                }
            }
        }

        /**
         * Counts as connected only when getReader and powerOn both succeed. Each probe is a full
         * cycle of open, power on, power off and close, so no handle stays open between polls.
         */
        private boolean isAudioReaderDeviceConnected() {
            boolean isConnected = false;
            AudioReader reader = null;
            // Get Audio device manager
            try {
                reader = AudioReaderManager.getReader(mContext);
                reader.powerOn();
                isConnected = true;
            } catch (Exception e) {
                Log.e("Exception during getting the reader or powerOn(): ", e);
                // If there is an exception reading here then we are disconnected
                isConnected = false;
            } finally {
                if (reader != null) {
                    try {
                        // A powerOff failure is only logged, so that close still runs and the
                        // probe result is unchanged.
                        reader.powerOff();
                    } catch (Exception e) {
                        Log.e("Exception during powerOff(): ", e);
                    }
                    reader.close();
                }
            }
            return isConnected;
        }

        private void sendUpdateFirmware(final AudioReader.FirmwareInformation firmwareInfo) {
            AudioReader reader = null;

            try {
                reader = AudioReaderManager.getReader(mContext);
                reader.powerOn();

                // Runs synchronously on the worker, so no other queued command runs until the
                // update returns. Returning true from the callback asks the library to stop.
                reader.updateFirmware(firmwareInfo, new AudioReader.OnUpdateFirmwareListener() {
                    @Override
                    public boolean onDataSend(int bytesSent, int totalBytes) {
                        // Forwards each chunk's progress, for example 4096/40960, before the
                        // cancel flag is checked.
                        if (mCardReaderListener != null) {
                            mCardReaderListener.onUpdateFirmwareInfo(
                                    mDevice,
                                    new UpdateDatecsFirmwareInfo(bytesSent, totalBytes));
                        }
                        Log.d("bytesSent/totalBytes: " + bytesSent + "/" + totalBytes
                                + " mStopFirmwareUpdate: " + mStopFirmwareUpdate);
                        if (mStopFirmwareUpdate) {
                            // If mStopFirmwareUpdate is true let's return true to the reader,
                            // so it may stop the update
                            return true;
                        }
                        return false;
                    }
                });

                // The flag is cleared in finally so the next update is not cancelled straight
                // away. A cancelled update is reported as progress 0/0; completion is reported as
                // firmware length over firmware length, for example 40960/40960.
                if (mStopFirmwareUpdate) {
                    // Notify the caller informing that the FW update was canceled
                    if (mCardReaderListener != null) {
                        mCardReaderListener.onUpdateFirmwareInfo(mDevice, new UpdateDatecsFirmwareInfo(0, 0));
                    }
                } else {
                    // Notify the caller informing that the FW update completed successfully
                    if (mCardReaderListener != null) {
                        mCardReaderListener.onUpdateFirmwareInfo(mDevice, new UpdateDatecsFirmwareInfo(firmwareInfo.firmware.length, firmwareInfo.firmware.length));
                    }
                }

                // Skipped when the update throws, but the finally block still closes the reader.
                reader.powerOff();
            } catch (AudioReaderException e) {
                Log.e("AudioReaderException thrown during update: ", e);
                // Library failures keep their status code, while any other exception becomes the
                // generic error 1.
                sendError(mDevice, new ChipSigReaderError(e.getStatusCode()));
            } catch (Exception e) {
                sendError(mDevice, new ChipSigReaderError(1));
                Log.e("Exception thrown during update: ", e);
            } finally {
                mStopFirmwareUpdate = false;
                if (reader != null) {
                    reader.close();
                }
            }
        }

        public boolean isStopFirmwareUpdate() {
            return mStopFirmwareUpdate;
        }

        public void stopFirmwareUpdate() {
            mStopFirmwareUpdate = true;
        }
    }

    /**
     * Immutable message passed through the queue. The firmware information is null for every type
     * except UpdateFirmware.
     */
    static class ReaderCommand {
        private final ReaderCommandType mType;
        private final AudioReader.FirmwareInformation mFirmwareInformation;

        ReaderCommand(ReaderCommandType type) {
            mType = type;
            mFirmwareInformation = null;
        }

        ReaderCommand(ReaderCommandType type, AudioReader.FirmwareInformation info) {
            mType = type;
            mFirmwareInformation = info;
        }

        public ReaderCommandType getType() {
            return mType;
        }

        public AudioReader.FirmwareInformation getFirmwareInformation() {
            return mFirmwareInformation;
        }

        @Override
        public String toString() {
            // Used by the debug log in sendReaderCommand.
            return "ReaderCommand{" + "mType=" + mType + ", mFirmwareInformation=" + mFirmwareInformation + '}';
        }
    }

    /**
     * Card data returned to the listener. Each getter reads straight from the library's card
     * object.
     */
    public static class DatecsTRRSChipReaderCardInfo implements CardReaderDevice.CardInfo {

        /**
         * A card number of exactly this length is treated as ELV. For example, a 19-character
         * number gives true and a 16-character one gives false.
         */
        private static final int ELV_CARD_NUMBER_LENGTH = 19;
        private AudioReader.FinancialCard mCardInfo;

        protected DatecsTRRSChipReaderCardInfo(AudioReader.FinancialCard cardInfo) {
            mCardInfo = cardInfo;
        }

        @Override
        public String getCard() {
            return mCardInfo.number;
        }

        @Override
        public String getHolder() {
            return mCardInfo.holder;
        }

        @Override
        public int getMonth() {
            return mCardInfo.month;
        }

        @Override
        public int getYear() {
            return mCardInfo.year;
        }

        @Override
        public byte[] getData() {
            return mCardInfo.data;
        }

        @Override
        public boolean isELV() {
            return getCard().length() == ELV_CARD_NUMBER_LENGTH;
        }

        @Override
        public boolean isEncrypted() {
            // Always true, whatever the card data holds.
            return true;
        }
    }
}
