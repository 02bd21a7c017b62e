/*
 * Validates an MPOSPayInfo parcel, serializes it as URL-safe Base64 JSON, and reshapes the
 * confirm-view result by algorithm. The algorithm field is state shared between calls: only
 * isPaymentInfoValid writes it, and execute reads it. isPaymentInfoValid must therefore run on the
 * same instance before execute, or execute returns the confirm-view bundle unchanged. getAlgorithm
 * reads the same parcel field without touching that state.
 */
package app.payment;

import app.pinpad.ConfirmViewProcessor;

import R.AuthCommands;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Base64;

import com.samsung.android.knox.mpos.mastercard.MPOSPayInfo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.CommonUtils;

import app.operation.OperationResult;

import app.precondition.Preconditions;

import logging.Logger;

/**
 * Runs the confirm view, then reshapes its secure object according to the algorithm that
 * isPaymentInfoValid last stored.
 */
public final class PaymentInfoOperation extends ConfirmViewProcessor {
    /**
     * Null until isPaymentInfoValid runs. While it is null, execute matches neither RSA nor ISO4
     * and returns the confirm-view bundle as is.
     */
    public String algorithm;

    public PaymentInfoOperation(Context context, AuthCommands authCommands) {
        super(context, authCommands);
    }

    @Override
    public final Bundle execute(Bundle bundle) throws RemoteException {
        Bundle showConfirmView = super.execute(bundle);
        // Only a zero RESULT_CODE is reshaped. A missing code reads as -1 and falls through, so
        // the original bundle is returned.
        if (showConfirmView.getInt("RESULT_CODE", -1) == 0) {
            byte[] secureObject = showConfirmView.getByteArray("RESULT_DATA");
            if (secureObject == null) {
                return OperationResult.buildResult(-1, "secure object is null", null, null, null);
            }
            Logger.info("a", "process done. algorithm: " + this.algorithm);
            // RSA passes the whole secure object back unchanged in the first data slot.
            if (Preconditions.areEqual(this.algorithm, "RSA")) {
                return OperationResult.buildResult(0, null, secureObject, null, null);
            }
            if (Preconditions.areEqual(this.algorithm, "ISO4")) {
                // At least 17 bytes are needed so the remainder is not empty. For example, 40
                // bytes give a 16-byte prefix in the first slot and a 24-byte remainder in the
                // second, while exactly 16 bytes is rejected.
                if (secureObject.length <= 16) {
                    return OperationResult.buildResult(-1, "invalid secureObject size: " + secureObject.length, null, null, null);
                }
                // the first 16 bytes and the remainder are returned separately
                int length = secureObject.length - 16;
                byte[] prefix = new byte[16];
                byte[] remainder = new byte[length];
                System.arraycopy(secureObject, 0, prefix, 0, 16);
                System.arraycopy(secureObject, 16, remainder, 0, length);
                return OperationResult.buildResult(0, null, prefix, remainder, null);
            }
        }
        // Reached for a nonzero result code, or when the stored algorithm is neither RSA nor ISO4.
        return showConfirmView;
    }

    /**
     * Reads the algorithm from the info parcel without storing it in the field. Returns null when
     * the bundle has no info parcel.
     */
    @Override
    public final String getAlgorithm(Bundle bundle) {
        Preconditions.checkNotNullParameter(bundle, "input");
        MPOSPayInfo payInfo = bundle.getParcelable("info");
        if (payInfo != null) {
            String algorithm = payInfo.algorithm;
            Logger.info("a", "algorithm: " + algorithm);
            return algorithm;
        }
        return null;
    }

    /**
     * Puts only the non-null fields into a JSON object: pan, algorithm, and both certificates as
     * PEM text. It UTF-8 encodes the JSON and Base64-encodes it with the URL-safe alphabet and no
     * line wrapping, then returns the UTF-8 bytes of that text. Any exception thrown inside the
     * try, including one from JSON or PEM conversion, is logged and yields null.
     */
    @Override
    public final byte[] getPaymentInfo(Bundle bundle) {
        String encoded;
        Preconditions.checkNotNullParameter(bundle, "input");
        // The class loader is set before unparcelling so that MPOSPayInfo can be resolved from the
        // bundle.
        bundle.setClassLoader(MPOSPayInfo.class.getClassLoader());
        Parcelable parcelable = bundle.getParcelable("info");
        // Unlike getAlgorithm and isPaymentInfoValid, this method does not return early when the
        // info parcel is missing.
        Preconditions.checkNotNull(parcelable);
        MPOSPayInfo payInfo = (MPOSPayInfo) parcelable;
        JSONObject json = new JSONObject();
        try {
            byte[] pan = payInfo.pan;
            if (pan != null) {
                JSONArray panArray = new JSONArray();
                for (byte panByte : pan) {
                    // Each byte is stored as its signed decimal text, so 0x7F becomes "127" and
                    // 0xFF becomes "-1".
                    panArray.put(String.valueOf(panByte));
                }
                json.put("pan", panArray);
            }
            String algorithm = payInfo.algorithm;
            if (algorithm != null) {
                json.put("algorithm", algorithm);
            }
            X509Certificate interCertificate = payInfo.interCertificate;
            if (interCertificate != null) {
                json.put("interCertificate", CommonUtils.toPem(interCertificate));
            }
            X509Certificate leafCertificate = payInfo.leafCertificate;
            if (leafCertificate != null) {
                json.put("leafCertificate", CommonUtils.toPem(leafCertificate));
            }
            String jsonString = json.toString();
            Preconditions.checkNotNullExpressionValue(jsonString, "toString(...)");
            Charset charset = StandardCharsets.UTF_8;
            byte[] bytes = jsonString.getBytes(charset);
            Preconditions.checkNotNullExpressionValue(bytes, "getBytes(...)");
            if (bytes.length == 0) {
                encoded = null;
            } else {
                // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the output on a
                // single line.
                encoded = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
            }
            Preconditions.checkNotNull(encoded);
            byte[] encodedBytes = encoded.getBytes(charset);
            Preconditions.checkNotNullExpressionValue(encodedBytes, "getBytes(...)");
            return encodedBytes;
        } catch (Exception e) {
            Logger.error("a", "getPaymentInfo failed: " + e);
            return null;
        }
    }

    /**
     * The algorithm is stored in the field before it is validated, so a rejected value is still
     * what a later execute sees. Checks run in order (algorithm, pan for ISO4, leaf certificate),
     * and the first failure logs and returns false.
     */
    @Override
    public final boolean isPaymentInfoValid(Bundle bundle) {
        Preconditions.checkNotNullParameter(bundle, "input");
        MPOSPayInfo payInfo = bundle.getParcelable("info");
        if (payInfo == null) {
            Logger.info("a", "info is null");
            return false;
        }
        String algorithm = payInfo.algorithm;
        Preconditions.checkNotNullExpressionValue(algorithm, "getAlgorithm(...)");
        this.algorithm = algorithm;
        // Only the exact strings ISO4 and RSA are accepted; lowercase or any other value is
        // rejected.
        if (!Preconditions.areEqual(algorithm, "ISO4") && !Preconditions.areEqual(this.algorithm, "RSA")) {
            Logger.info("a", "invalid algorithm " + this.algorithm);
            return false;
        }
        // ISO4 additionally requires the pan. RSA does not.
        if (Preconditions.areEqual(this.algorithm, "ISO4") && payInfo.pan == null) {
            Logger.info("a", "iso should have num");
            return false;
        }
        // The leaf certificate is required for both algorithms.
        if (payInfo.leafCertificate == null) {
            Logger.info("a", "invalid cert");
            return false;
        }
        return true;
    }
}
