/*
 * Parcelable that writes only the single int mData into the parcel. The job list travels through
 * the static listofJobs field instead, so createFromParcel attaches whatever list is stored there
 * when unparceling happens. objFoj is not written at all.
 */
package com.tordato.cabtreasure;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CustomParcelable implements Parcelable {

	public CustomParcelable(Parcel in, List<FututreJObModel> arrJob) {
		mData = in.readInt();
		listofJobs = arrJob;
	}

	private int mData;
	/**
	 * The field is static, so every instance shares one list, and each constructor call replaces
	 * it with the list passed in.
	 */
	public static List<FututreJObModel> listofJobs;
	public fojModel objFoj;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mData);
	}

	public static final Parcelable.Creator<CustomParcelable> CREATOR = new Parcelable.Creator<CustomParcelable>() {
		public CustomParcelable createFromParcel(Parcel in) {
			return new CustomParcelable(in, listofJobs);
		}

		public CustomParcelable[] newArray(int size) {
			return new CustomParcelable[size];
		}
	};
}
