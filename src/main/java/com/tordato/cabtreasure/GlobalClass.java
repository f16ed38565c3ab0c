package com.tordato.cabtreasure;

import android.app.Application;

import java.util.HashMap;

/**
 * The application. Keeps the arrive and POB times ("dd/MM/yyyy HH:mm:ss") that a job screen
 * recorded locally, keyed by what the screen passes (job id or request).
 */
public class GlobalClass extends Application {
    private final HashMap<String, String> arrive = new HashMap<String, String>();
    private final HashMap<String, String> pob = new HashMap<String, String>();

    public void setARRIVE(String jobId, String time) {
        arrive.put(jobId, time);
    }

    public void setPOB(String jobId, String time) {
        pob.put(jobId, time);
    }
}
