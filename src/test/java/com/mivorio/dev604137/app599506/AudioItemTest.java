/*
 * Checks the AudioItem parcel round trip: an item created from an empty parcel is written into
 * that parcel, the parcel is rewound, and the item is read back as a non-null AudioItem; newArray
 * must return an array of the requested length.
 */
package com.mivorio.dev604137.app599506;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioItemTest {

    @Test
    public void anAudioItemParcelsAndUnparcels() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(AudioItem.CREATOR.createFromParcel(parcel), 0);
        // Reading starts at the current position, which after the write is at the end, so the
        // parcel has to be rewound to 0 first.
        parcel.setDataPosition(0);
        assertNotNull(parcel.readParcelable(AudioItem.class.getClassLoader(), AudioItem.class));
        assertEquals(3, AudioItem.CREATOR.newArray(3).length);
        parcel.recycle();
    }
}
