/*
 * Parcelable that carries no fields: writeToParcel writes nothing and CREATOR returns a new empty
 * instance, so a parcel round trip always yields a fresh empty object.
 */
package com.mivorio.dev604137.app599506;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {


    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public final AudioItem createFromParcel(Parcel parcel) {
            return new AudioItem();
        }

        @Override
        public final AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /**
     * Private, so only CREATOR makes instances.
     */
    private AudioItem() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
    }
}
