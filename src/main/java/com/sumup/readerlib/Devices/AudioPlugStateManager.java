package com.sumup.readerlib.Devices;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells whether a TRRS plug (headset jack with microphone contact, as audio readers use) is in,
 * from the last sticky headset-plug broadcast.
 */
public class AudioPlugStateManager {
    private final Context mContext;

    public AudioPlugStateManager(Context context) {
        mContext = context;
    }

    public boolean isTrrsConnected() {
        Intent plug = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        return plug != null && plug.getIntExtra("state", 0) == 1 && plug.getIntExtra("microphone", 0) == 1;
    }
}
