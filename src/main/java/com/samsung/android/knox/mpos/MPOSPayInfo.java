/*
 * Parcelable holding a payment's currency code, amount and string fields; writeToParcel writes
 * them in declaration order and ParcelCreator kind 0 reads them back in the same order, so the two
 * must change together.
 */
package com.samsung.android.knox.mpos;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreator;

/**
 * Payment details for the confirm view.
 */
public class MPOSPayInfo implements Parcelable {
    /**
     * Kind 0 selects the ParcelCreator case that rebuilds this class.
     */
    public static final Parcelable.Creator<MPOSPayInfo> CREATOR = new ParcelCreator(0);
    public int currencyCode;
    public double amount;
    public String algorithm;
    public String pan;
    public String expDate;
    public String nonce;
    public String timeStamp;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.currencyCode);
        parcel.writeDouble(this.amount);
        parcel.writeString(this.algorithm);
        parcel.writeString(this.pan);
        parcel.writeString(this.expDate);
        parcel.writeString(this.nonce);
        parcel.writeString(this.timeStamp);
    }
}
