/*
 * Each creator is fixed to one kind at construction, and createFromParcel and newArray both switch
 * on it, so any kind other than 0 or 1 falls to the secure-TA class. Every read mirrors the order
 * of the matching writeToParcel.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import lombok.SneakyThrows;

/**
 * Reads the pay-info parcelables back as their writeToParcel wrote them: kind 0 the payment
 * info, 1 the Mastercard one and 5 the secure-TA one.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    @SneakyThrows
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0: {
                com.samsung.android.knox.mpos.MPOSPayInfo info = new com.samsung.android.knox.mpos.MPOSPayInfo();
                info.currencyCode = parcel.readInt();
                info.amount = parcel.readDouble();
                info.algorithm = parcel.readString();
                info.pan = parcel.readString();
                info.expDate = parcel.readString();
                info.nonce = parcel.readString();
                info.timeStamp = parcel.readString();
                return info;
            }
            // Certificates are optional: readCertificate returns null wherever a null array was
            // written.
            case 1: {
                com.samsung.android.knox.mpos.mastercard.MPOSPayInfo info = new com.samsung.android.knox.mpos.mastercard.MPOSPayInfo();
                info.algorithm = parcel.readString();
                info.pan = parcel.createByteArray();
                info.interCertificate = readCertificate(parcel);
                info.leafCertificate = readCertificate(parcel);
                return info;
            }
            default: {
                com.samsung.android.knox.mpos.secta.MPOSPayInfo info = new com.samsung.android.knox.mpos.secta.MPOSPayInfo();
                // A positive int before the array marks data as present; otherwise nothing more is
                // read and data keeps its default.
                if (parcel.readInt() > 0) {
                    info.data = parcel.createByteArray();
                }
                return info;
            }
        }
    }

    /**
     * Array element types follow the same kind mapping, so kind 5 yields secure-TA arrays.
     */
    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0:
                return new com.samsung.android.knox.mpos.MPOSPayInfo[size];
            case 1:
                return new com.samsung.android.knox.mpos.mastercard.MPOSPayInfo[size];
            default:
                return new com.samsung.android.knox.mpos.secta.MPOSPayInfo[size];
        }
    }

    private static X509Certificate readCertificate(Parcel parcel) throws Exception {
        byte[] encoded = parcel.createByteArray();
        if (encoded == null) {
            return null;
        }
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }
}
