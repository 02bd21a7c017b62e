package com.samsung.android.knox.mpos;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreator;

/**
 * Payment details for the confirm view: a is the currency code, b the amount, c the algorithm,
 * d the pan, e the expiry date, f the nonce and g the time stamp.
 */
public class MPOSPayInfo implements Parcelable {
    public static final Parcelable.Creator<MPOSPayInfo> CREATOR = new ParcelCreator(0);
    public int a;
    public double b;
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.a);
        parcel.writeDouble(this.b);
        parcel.writeString(this.c);
        parcel.writeString(this.d);
        parcel.writeString(this.e);
        parcel.writeString(this.f);
        parcel.writeString(this.g);
    }
}
