/*
 * Parcelable wrapper for a byte array whose writeToParcel writes an int count and then the array
 * itself.
 */
package com.samsung.android.knox.mpos.secta;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import parcel.ParcelCreator;

public class MPOSPayInfo implements Parcelable {
    public static final Parcelable.Creator<MPOSPayInfo> CREATOR = new ParcelCreator(5);
    public byte[] data;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        if (parcel == null) {
            return;
        }
        byte[] bytes = this.data;
        // A missing array is written as a single count of 0 with no array after it.
        if (bytes == null) {
            Log.d("MPOSPayInfo", "writeToParcel EMPTY");
            parcel.writeInt(0);
            return;
        }
        // The length goes first, so a reader learns the size before the bytes.
        parcel.writeInt(bytes.length);
        parcel.writeByteArray(bytes);
        Log.d("MPOSPayInfo", "writeToParcel " + bytes.length);
    }
}
