// Stand-in for the Datecs audio reader library (com.datecs.audioreader): hands out a connection
// to the audio-jack reader.
package com.datecs.audioreader;

import android.content.Context;

public class AudioReaderManager {

    public static AudioReader getReader(Context context) {
        return new AudioReader();
    }
}
