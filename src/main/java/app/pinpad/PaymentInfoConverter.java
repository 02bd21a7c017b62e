/*
 * Reads the MPOSPayInfo parcel stored under the "info" key of a Bundle. From it the class returns
 * the algorithm name, checks that the fields that algorithm needs are present, or encodes the
 * fields that are set. No state is kept, and each call reads the parcel again from the Bundle it
 * is given.
 */
package app.pinpad;

import R.AuthCommands;

import logging.Logger;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.knox.mpos.MPOSPayInfo;

import org.json.JSONObject;

public final class PaymentInfoConverter extends ConfirmViewProcessor {
    public PaymentInfoConverter(Context ctx, AuthCommands comm) {
        super(ctx, comm);
    }

    @Override
    public final String getAlgorithm(Bundle data) {
        // A missing parcel gives a null algorithm, not an exception.
        MPOSPayInfo info = data.getParcelable("info");
        if (info == null) {
            Logger.info("a", "info is null");
            return null;
        }

        String algorithm = info.algorithm;
        Logger.info("a", "algorithm: " + algorithm);
        return algorithm;
    }

    @Override
    public final byte[] getPaymentInfo(Bundle data) {
        // Lets the Bundle find the MPOSPayInfo class when unparcelling. The other two methods read
        // the parcel without setting it.
        data.setClassLoader(MPOSPayInfo.class.getClassLoader());
        MPOSPayInfo info = data.getParcelable("info");

        JSONObject json = new JSONObject();
        // A null parcel throws at the first field read. The catch turns that, like any JSON
        // failure, into a null return.
        try {
            String pan = info.pan;
            String algo = info.algorithm;
            String timeStamp = info.timeStamp;
            String nonce = info.nonce;
            String expDate = info.expDate;

            // Null or empty strings and non-positive numbers are left out, so the set of keys
            // varies. Numbers are stored as strings, for example currencyCode 410 becomes "410".
            if (!TextUtils.isEmpty(pan)) json.put("pan", info.pan);
            if (!TextUtils.isEmpty(expDate)) json.put("expDate", expDate);
            if (!TextUtils.isEmpty(nonce)) json.put("nonce", nonce);
            if (!TextUtils.isEmpty(timeStamp)) json.put("timestamp", timeStamp);
            if (info.amount > 0) json.put("amount", String.valueOf(info.amount));
            if (info.currencyCode > 0) json.put("currencyCode", String.valueOf(info.currencyCode));
            if (!TextUtils.isEmpty(algo)) json.put("algorithm", algo);

            // The return value is the bytes of the Base64 text, not of the JSON itself: {} becomes
            // "e30=", and then those four bytes are returned.
            byte[] encKey = json.toString().getBytes();
            String base64Key = encKey == null || encKey.length == 0 ? null :
                    Base64.encodeToString(encKey, Base64.URL_SAFE | Base64.NO_WRAP);
            return base64Key.getBytes();
        } catch (Exception e) {
            Logger.errorWithTrace("a", "convertPaymentInfo fail: " + e, e);
            return null;
        }
    }

    @Override
    public final boolean isPaymentInfoValid(Bundle data) {
        Logger.verbose("a", "isPaymentInfoValid : ");

        MPOSPayInfo info = data.getParcelable("info");
        if (info == null) {
            Logger.info("a", "info is null");
            return false;
        }

        String algorithm = info.algorithm;
        Logger.info("a", "algorithm: " + algorithm);

        if (algorithm == null) {
            return false;
        }
        // AES128 and RSA pass on the name alone, and ISO4 also needs pan. Any other name needs
        // pan, expDate, timeStamp, a positive amount and a positive currencyCode. The nonce is not
        // checked.
        switch (algorithm) {
            case "AES128":
            case "RSA": {
                Logger.verbose("a", "These algorithm doesn't require other values");
                return true;
            }
            default: {
                if (info.pan == null) {
                    return false;
                }
                if ("ISO4".equals(algorithm)) {
                    Logger.verbose("a", "MC-ISO4 case, check just pan");
                    return true;
                }
                if (info.expDate == null) {
                    return false;
                }
                if (info.timeStamp == null) {
                    return false;
                }
                if (info.amount <= 0.0) {
                    return false;
                }
                return info.currencyCode > 0;
            }
        }
    }
}
