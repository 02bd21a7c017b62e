/*
 * Parcelable whose certificates are written as encoded bytes and rebuilt by ParcelCreator kind 1
 * with an X.509 CertificateFactory, so field order on both sides must match.
 */
package com.samsung.android.knox.mpos.mastercard;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.cert.X509Certificate;

import lombok.SneakyThrows;
import parcel.ParcelCreator;

/**
 * Payment details for the Mastercard confirm view. Certificates travel in their encoded form.
 */
public class MPOSPayInfo implements Parcelable {
    public static final Parcelable.Creator<MPOSPayInfo> CREATOR = new ParcelCreator(1);
    public String algorithm;
    public byte[] pan;
    public X509Certificate interCertificate;
    public X509Certificate leafCertificate;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    @SneakyThrows
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.algorithm);
        parcel.writeByteArray(this.pan);
        // A null certificate is written as a null array, which createByteArray on the reading side
        // turns back into null.
        parcel.writeByteArray(this.interCertificate == null ? null : this.interCertificate.getEncoded());
        parcel.writeByteArray(this.leafCertificate == null ? null : this.leafCertificate.getEncoded());
    }
}
