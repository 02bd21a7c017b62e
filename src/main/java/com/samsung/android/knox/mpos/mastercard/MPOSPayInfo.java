package com.samsung.android.knox.mpos.mastercard;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.cert.X509Certificate;

import lombok.SneakyThrows;
import parcel.ParcelCreator;

/**
 * Payment details for the Mastercard confirm view: a is the algorithm, b the pan, c the
 * intermediate and d the leaf certificate. Certificates travel in their encoded form.
 */
public class MPOSPayInfo implements Parcelable {
    public static final Parcelable.Creator<MPOSPayInfo> CREATOR = new ParcelCreator(1);
    public String a;
    public byte[] b;
    public X509Certificate c;
    public X509Certificate d;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    @SneakyThrows
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.a);
        parcel.writeByteArray(this.b);
        parcel.writeByteArray(this.c == null ? null : this.c.getEncoded());
        parcel.writeByteArray(this.d == null ? null : this.d.getEncoded());
    }
}
