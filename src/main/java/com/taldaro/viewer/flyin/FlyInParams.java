/*
 * Carries a fly-in panel's visibility, page index, time range and title, and flattens them into an
 * Android Parcel so they can travel inside saved view state or intents. writeToParcel and the
 * Parcel constructor must keep the same field order, because a Parcel is read back strictly in
 * sequence.
 */
package com.taldaro.viewer.flyin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * fly-in panel params
 */
public class FlyInParams implements Parcelable {

    public boolean visible;
    public int pageIndex;
    public long startTime;
    public long endTime;
    public String title;


    public FlyInParams(boolean visible, int pageIndex, long startTime, long endTime, String title) {
        this.visible = visible;
        this.pageIndex = pageIndex;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as one byte: 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeInt(pageIndex);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(title);
    }

    protected FlyInParams(Parcel in) {
        visible = in.readByte() != 0;
        pageIndex = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        title = in.readString();
    }

    public static final Creator<FlyInParams> CREATOR = new Creator<FlyInParams>() {
        @Override
        public FlyInParams createFromParcel(Parcel in) {
            return new FlyInParams(in);
        }

        @Override
        public FlyInParams[] newArray(int size) {
            return new FlyInParams[size];
        }
    };
}
