/*
 * The parcel holds a single string, the Gson JSON of the wrapped job, so only the fields Gson
 * serialises survive the trip.
 */
package com.tordato.cabtreasure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Carries a fojModel in an intent; the job is written to the parcel as JSON.
 */
public class Sharable implements Parcelable {
    private fojModel obj;

    public Sharable(fojModel obj) {
        this.obj = obj;
    }

    public fojModel obj() {
        return obj;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(obj));
    }

    public static final Parcelable.Creator<Sharable> CREATOR = new Parcelable.Creator<Sharable>() {
        public Sharable createFromParcel(Parcel in) {
            // Reads back the one string writeToParcel wrote and builds a new fojModel, so the
            // receiver never gets the sender's object.
            return new Sharable(new Gson().fromJson(in.readString(), fojModel.class));
        }

        public Sharable[] newArray(int size) {
            return new Sharable[size];
        }
    };
}
