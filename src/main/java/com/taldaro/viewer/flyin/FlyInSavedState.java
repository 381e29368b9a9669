/*
 * Saves a fly-in container's view state across recreation: the ids of its children, a position, a
 * string array and the panel params. The public constructor snapshots child ids from the live
 * container. writeToParcel and the private Parcel constructor mirror each other, and each array's
 * length is written before its contents so the reader can size the array it fills.
 */
package com.taldaro.viewer.flyin;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public class FlyInSavedState extends View.BaseSavedState {

    public int[] childIds;
    public int position;
    public String[] texts;
    public FlyInParams info;

    public FlyInSavedState(Parcelable state, ViewGroup container, int pos, String[] pages, FlyInParams extra) {
        super(state);

        childIds = new int[container.getChildCount()];
        for (int i = 0; i < childIds.length; i++) {
            childIds[i] = container.getChildAt(i).getId();
        }

        position = pos;
        texts = pages;
        info = extra;
    }

    private FlyInSavedState(Parcel in) {
        super(in);
        // Allocates the array from the length read just before it, so writeToParcel must always
        // write each length ahead of its array.
        in.readIntArray(childIds = new int[in.readInt()]);
        position = in.readInt();
        in.readStringArray(texts = new String[in.readInt()]);
        // Uses the FlyInParams class loader so the nested parcelable's class can be resolved when
        // unparcelling.
        info = in.readParcelable(FlyInParams.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(childIds != null ? childIds.length : 0);
        out.writeIntArray(childIds);
        out.writeInt(position);
        out.writeInt(texts != null ? texts.length : 0);
        // A null texts array is written as an empty one, matching the 0 length written before it,
        // so it restores as an empty array rather than null.
        out.writeStringArray(texts != null ? texts : new String[0]);
        out.writeParcelable(info, flags);
    }

    public static final Parcelable.Creator<FlyInSavedState> CREATOR = new Parcelable.Creator<FlyInSavedState>() {
        @Override
        public FlyInSavedState createFromParcel(Parcel in) {
            return new FlyInSavedState(in);
        }

        @Override
        public FlyInSavedState[] newArray(int size) {
            return new FlyInSavedState[size];
        }
    };
}
