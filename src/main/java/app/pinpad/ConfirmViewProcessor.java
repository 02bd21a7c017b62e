/*
 * Builds and shows a secure PIN-entry screen for a calling app. execute validates the request,
 * works out the angle the layout must be turned by, remaps the caller's view rectangles, then
 * pushes pin-pad key images, the encryption key, back soft-key images and pin-dot images to the
 * trusted UI session before sending the layout image and collecting a secure object. Each image
 * block is packed into a 256000-byte scratch array as a 4-byte big-endian total length, a count
 * byte, length-prefixed PNGs and rectangle coordinates, and only the written prefix is sent. The
 * TuiSession singleton and the AuthCommands kept in requestData carry state between these steps.
 * Subclasses supply the algorithm name, the payment info and its validation.
 */
package app.pinpad;

import R.AuthCommands;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SemSystemProperties;
import android.view.Surface;
import android.view.WindowManager;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;
import com.samsung.android.knox.mpos.tuitzapi.TuiCommands$SendDisplayInfo$Request;
import com.samsung.android.knox.mpos.tuitzapi.TuiCommands$SendPartnerTAInfo$Request;
import com.samsung.android.knox.mpos.tuitzapi.TuiCommands$SendPinBoxImages$Request;

import app.util.SensorPrivacyController;
import mpos.base.BaseMposHandler;
import app.operation.OperationResult;
import device.hardware.DeviceException;
import logging.Logger;
import storage.KeyFileUtils;
import tui.TuiBuffer;
import tui.TuiSession;
import tee.ta.EntryTable;
import tee.ta.TaResponseLogger;
import tee.ta.TrustedAppInfo;
import R.ByteBuf;
import R.PayloadBuilder;
import tee.io.KeyTypeWriter;
import tee.io.TuiShortField;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Only getAlgorithm, getPaymentInfo and isPaymentInfoValid are left to subclasses. The rest of the
 * screen building is final here, and handleRequest is sealed off.
 */
public abstract class ConfirmViewProcessor extends BaseMposHandler {
    /**
     * Built around a holder that wraps this processor. execute adds its listeners just before the
     * layout is shown and tries to remove them in its finally block.
     */
    public final SensorPrivacyController sensorPrivacyController;

    /**
     * requestData keeps the AuthCommands, and later methods cast it back to send payment info,
     * keys and the partner name, and to read the secure object.
     */
    public ConfirmViewProcessor(Context context, AuthCommands authCommands) {
        super(context);
        requestData = authCommands;
        TuiSession tuiSession;
        // Locks on the class so that concurrent constructors create at most one TuiSession, which
        // every processor then shares through session.
        synchronized (TuiSession.class) {
            if (TuiSession.instance == null) {
                TuiSession.instance = new TuiSession(context, TuiSession.defaultConfig);
            }
            tuiSession = TuiSession.instance;
        }
        session = tuiSession;
        Logger.info("ShowConfirmViewProcessor", "ShowConfirmViewProcessor");
        sensorPrivacyController = new SensorPrivacyController(new PaymentInfoHolder(this));
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. The result is the encoded
     * byte array that is length-prefixed into the TA buffers.
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Maps a key index to its drawable and rectangle name: 0 to 9 give digits, 10 gives "del", 11
     * gives "ok", and anything larger gives null. With pressed set, "_prs" is appended, so (3,
     * true) gives "knox_mpos_pinpad_3_prs". setPinPad only passes 0 to 11.
     */
    public static String getPinKeyName(int i, boolean pressed) {
        String result;
        if (i < 10) {
            result = "knox_mpos_pinpad_" + i;
        } else if (i == 10) {
            result = "knox_mpos_pinpad_del";
        } else if (i == 11) {
            result = "knox_mpos_pinpad_ok";
        } else {
            return null;
        }
        return pressed ? result + "_prs" : result;
    }

    /**
     * getRealSize reports the full physical pixel size in the current orientation, system bars
     * included. rotatePositions mirrors rectangles against these values.
     */
    public static Point getDisplaySize(Context context) {
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        Logger.info("ShowConfirmViewProcessor", "getRealSize: " + point);
        return point;
    }

    /**
     * Rotates about the origin, and createBitmap then moves the result back into view with
     * filtering. For 90 or 270 the width and height of the output swap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads the first four bytes as a big-endian int, which is ByteBuffer's default order. This is
     * the total-length header the set* methods write into bytes 0 to 3; for example 00 00 01 2C
     * gives 300. The array needs at least four bytes.
     */
    public static int decodeLength(byte[] bytes) {
        Logger.verbose("ShowConfirmViewProcessor", "makeLengthFromBytes: ");

        int length = ByteBuffer.wrap(new byte[]{bytes[0], bytes[1], bytes[2], bytes[3]}).getInt();

        Logger.verbose("ShowConfirmViewProcessor", "makeLengthFromBytes: " + length);
        return length;
    }

    /**
     * Runs the whole confirm flow. The return codes of the set* steps are only logged, and success
     * is decided solely by whether a secure object comes back.
     */
    @Override
    public Bundle execute(Bundle bundle) throws RemoteException {
        // Returns -13 before any session or listener is touched.
        if (KeyFileUtils.isTuiUnsupported()) {
            return OperationResult.buildResult(-13, null, null, null, null);
        }

        byte[] paymentInfo = getPaymentInfo(bundle);
        String pkgName = bundle.getString("pkgName");
        byte[] image = bundle.getByteArray("image");
        byte[] encryptKey = bundle.getByteArray("encryptKey");
        // Keys are drawable names such as knox_mpos_pinpad_0, knox_mpos_pinbox_1 and
        // knox_mpos_softkey_back. The rectangles are in screen pixels for the current rotation.
        HashMap<String, Rect> viewPositionMap = (HashMap<String, Rect>) bundle.getSerializable("viewPosition");

        Logger.verbose("ShowConfirmViewProcessor", "showConfirmView");

        // Read at the start of the binder call and passed to setEncryptedKey.
        int callingUid = Binder.getCallingUid();

        Logger.info("ShowConfirmViewProcessor", "showConfirmViewNew: " + pkgName + ", uid: " + callingUid);
        try {
            final int rotate;
            final HashMap<String, Rect> rotatedPositions;
            final int pinPadRet;
            final int encryptedKeyRet;
            final int softKeyRet;
            final int pinDotRet;
            final int mposSetLayoutRet;
            final byte[] layoutPng;
            final byte[] secureObject;
            // A nonzero code from checkInit (-1 for a missing package, -5 for invalid payment
            // info) is returned unchanged.
            int checkInit = checkInit(pkgName, bundle);

            if (checkInit != 0) {
                return OperationResult.buildResult(checkInit, null, null, null, null);
            }

            // Throws DeviceException with code -97 when the requested and actual rotation differ.
            // The catch below turns that into -1, because only code 9 maps to -98.
            rotate = getRotation(bundle);
            rotatedPositions = rotatePositions(rotate, viewPositionMap);

            // setPinPad goes first: besides sending the key images, it loads the trusted app and
            // sends the payment, partner and display info.
            pinPadRet = setPinPad(pkgName, rotatedPositions, paymentInfo, rotate);
            Logger.verbose("ShowConfirmViewProcessor", "setPinPad ret: " + pinPadRet);

            encryptedKeyRet = setEncryptedKey(callingUid, pkgName, encryptKey);
            Logger.info("ShowConfirmViewProcessor", "setEncryptedKey: " + encryptedKeyRet);

            // The soft key and the pin dots use the same rotated rectangles and angle as the pin
            // pad, so all images line up in the rotated frame.
            softKeyRet = setSoftKey(pkgName, rotatedPositions, rotate);
            Logger.verbose("ShowConfirmViewProcessor", "setSoftBackKey ret: " + softKeyRet);

            pinDotRet = setPinDot(pkgName, rotatedPositions, rotate);
            Logger.verbose("ShowConfirmViewProcessor", "setPinDot ret: " + pinDotRet);

            sensorPrivacyController.addListeners();

            // The caller's layout image is decoded, turned by the same angle and re-encoded as PNG
            // before it is handed to startTuiSession.
            layoutPng = toPngBytes(rotateBitmap(BitmapFactory.decodeByteArray(image, 0, image.length), rotate));
            mposSetLayoutRet = startTuiSession(layoutPng);
            Logger.verbose("ShowConfirmViewProcessor", "mpos_set_layout ret: " + mposSetLayoutRet);

            // A non-null secure object means success, whatever the earlier codes were.
            secureObject = ((AuthCommands) requestData).getSecureObject();
            if (secureObject != null) {
                return OperationResult.buildResult(0, null, secureObject, null, null);
            } else {
                Logger.info("ShowConfirmViewProcessor", "showConfirmViewNew error: " + mposSetLayoutRet);
                // A layout code of 0 without a secure object is reported as -1, so a caller never
                // sees 0 without data.
                return OperationResult.buildResult(mposSetLayoutRet == 0 ? -1 : mposSetLayoutRet, null, null, null, null);
            }
        } catch (DeviceException exception) {
            // Error code 9 becomes -98 and every other code becomes -1. The exception message goes
            // back to the caller as the result text.
            int errorCode = exception.errorCode == 9 ? -98 : -1;
            Logger.error("ShowConfirmViewProcessor", "showConfirmViewNew CustomException : ret: " + errorCode + ", reason: " + exception.getMessage());
            return OperationResult.buildResult(errorCode, exception.getMessage(), null, null, null);
        } finally {
            // Cleanup exceptions are swallowed so they cannot replace the value already returned.
            try {
                sensorPrivacyController.removeListeners();
                closeTuiSession();
            } catch (Exception e) {
            }
        }
    }

    // The confirm view takes no van, so execute never reaches this.
    @Override
    public final Bundle handleRequest(Bundle bundle) {
        throw new AbstractMethodError();
    }

    /**
     * checkInit compares this to "EP2" to decide whether openKeepLoading is called.
     */
    public abstract String getAlgorithm(Bundle bundle);

    /**
     * These bytes are sent by setPinPad through sendPaymentInfo after the trusted app is loaded.
     */
    public abstract byte[] getPaymentInfo(Bundle bundle);

    /**
     * A false result makes checkInit return -5 before any session work.
     */
    public abstract boolean isPaymentInfoValid(Bundle bundle);

    /**
     * Returns the angle, in degrees, by which rectangles and images are turned. It is the display
     * rotation in degrees plus a base orientation, taken mod 360. For example, a device whose
     * display type is 0 gets a base of 270, so at ROTATION_90 the angle is (90 + 270) % 360 = 0.
     */
    public final int getRotation(Bundle bundle) throws DeviceException {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Defaults to the live rotation, so a request without "rotate" never mismatches.
        int requestedRotation = bundle.getInt("rotate", rotation);

        if (rotation != requestedRotation) {
            throw DeviceException.withErrorCode("rotation mismatch: " + rotation + ", " + requestedRotation, -97);
        }

        int offset;
        switch (rotation) {
            case Surface.ROTATION_90:
                offset = 90;
                break;
            case Surface.ROTATION_180:
                offset = 180;
                break;
            case Surface.ROTATION_270:
                offset = 270;
                break;
            case Surface.ROTATION_0:
            default:
                offset = 0;
                break;
        }
        int firstApiLevel = SemSystemProperties.getInt("ro.product.first_api_level", 1);
        int primaryDisplayOrientation;
        // The system property is only consulted on tablets whose first API level is 35 or higher.
        if (getContext().getPackageManager().hasSystemFeature("com.samsung.feature.device_category_tablet") && firstApiLevel >= 35) {
            try {
                String primaryDisplayOrientationStr = SemSystemProperties.get("ro.surface_flinger.primary_display_orientation", "ORIENTATION_0");
                // Strips the prefix so that "ORIENTATION_90" parses as 90. A value that is not a
                // number falls into the catch and gives 0.
                String orientation = primaryDisplayOrientationStr.replaceAll("ORIENTATION_", "");
                Logger.info("ShowConfirmViewProcessor", "getPrimaryDisplayOrientation: " + orientation);
                primaryDisplayOrientation = Integer.parseInt(orientation);
            } catch (Exception e) {
                Logger.info("ShowConfirmViewProcessor", "getPrimaryDisplayOrientation failed: " + e);
                primaryDisplayOrientation = 0;
            }
        } else {
            // Display type 0 gets a base of 270; any other type gets 0.
            primaryDisplayOrientation = KeyFileUtils.getDisplayDeviceType(context) != 0 ? 0 : 270;
        }
        int rotateTransfer = (offset + primaryDisplayOrientation) % 360;
        Logger.info("ShowConfirmViewProcessor", "getRotation: " + rotation + ", base: " + primaryDisplayOrientation + ", transfer: " + rotateTransfer);
        return rotateTransfer;
    }

    /**
     * An angle of 0 returns the input map itself. Otherwise each rectangle is remapped into a new
     * map using the display size. For 180 on a 1080x2400 display, (100,200,300,400) becomes
     * (780,2000,980,2200). Any other angle yields an empty map.
     */
    public final HashMap<String, Rect> rotatePositions(int rotate, HashMap<String, Rect> rectHashMap) {
        if (rotate == 0) {
            Logger.info("ShowConfirmViewProcessor", "rotatePosition: input: " + rectHashMap);
            return rectHashMap;
        }
        Point realSize = getDisplaySize(context);
        HashMap<String, Rect> converted = new HashMap<>();

        if (rotate == 90) {
            for (Map.Entry<String, Rect> stringRectEntry : rectHashMap.entrySet()) {
                Rect value = stringRectEntry.getValue();
                // For 90 on a display 2400 pixels high, (100,200,300,400) becomes
                // (2000,100,2200,300).
                Rect rect = new Rect(realSize.y - value.bottom, value.left, realSize.y - value.top, value.right);
                converted.put(stringRectEntry.getKey(), rect);
            }
        } else if (rotate == 270) {
            for (Map.Entry<String, Rect> stringRectEntry : rectHashMap.entrySet()) {
                Rect value = stringRectEntry.getValue();
                Rect rect = new Rect(value.top, realSize.x - value.right, value.bottom, realSize.x - value.left);
                converted.put(stringRectEntry.getKey(), rect);
            }
        } else if (rotate == 180) {
            for (Map.Entry<String, Rect> stringRectEntry : rectHashMap.entrySet()) {
                Rect value = stringRectEntry.getValue();
                Rect rect = new Rect(realSize.x - value.right, realSize.y - value.bottom, realSize.x - value.left, realSize.y - value.top);
                converted.put(stringRectEntry.getKey(), rect);
            }
        }
        Logger.info("ShowConfirmViewProcessor", "rotatePosition: input: " + rectHashMap + "\nconverted: " + converted);
        return converted;
    }

    /**
     * Returns -1 without calling the TA when no key bytes were given. Otherwise it forwards the
     * caller uid, package, key and stored wrapped key to AuthCommands and returns its code.
     */
    public final int setEncryptedKey(int uid, String pkgName, byte[] encryptKey) {
        if (encryptKey == null || encryptKey.length == 0) {
            Logger.verbose("ShowConfirmViewProcessor", "setEncryptedKey unknown encryptKey error");
            return -1;
        }
        Logger.verbose("ShowConfirmViewProcessor", "setEncryptedKey: " + encryptKey.length);
        byte[] wrappedDrkKey = KeyFileUtils.readKeyFile(context);
        if (wrappedDrkKey == null || wrappedDrkKey.length == 0) {
            Logger.verbose("ShowConfirmViewProcessor", "drk key is not generated before");
            // A missing key file still results in a call, with an empty wrapped key.
            wrappedDrkKey = "".getBytes();
        }
        Logger.verbose("ShowConfirmViewProcessor", "setEncryptedKey wrappedDrkKey read succeed: ");
        return ((AuthCommands) requestData).setEncryptKey(uid, pkgName, encryptKey, wrappedDrkKey);
    }

    /**
     * Packs and sends the pin-dot block. Bytes 0 to 3 hold the total length and byte 4 the
     * image-slot count of 3. Then come the length-prefixed normal dot PNG, a zero error-dot
     * length, the length-prefixed clear dot PNG, and an x,y pair for each pin box.
     */
    public final int setPinDot(String pkgName, HashMap<String, Rect> rectHashMap, int rotate) {
        Logger.verbose("ShowConfirmViewProcessor", "getPinDotInfo: ");
        int pinBoxCount = 12;
        byte[] pinDotInfo = new byte[256000];

        pinDotInfo[4] = 3;

        // Box 1 must be present. The dot is one tenth of its size, so a 200x100 box gives a 20x10
        // dot.
        Rect rect = rectHashMap.get("knox_mpos_pinbox_1");

        int pinDotWidth = rect.width() / 10;
        int pinDotHeight = rect.height() / 10;

        byte[] pinDotImage = loadScaledImage(pkgName, "knox_mpos_pindot", pinDotWidth, pinDotHeight, rotate);
        if (pinDotImage == null) {
            // -102 is returned when the app's resources cannot be opened.
            return -102;
        }
        int pinDotLength = pinDotImage.length;
        Logger.verbose("ShowConfirmViewProcessor", "getPinDotInfo: normal pindot image size : " + pinDotLength);
        int offset = 5;
        pinDotInfo[offset++] = (byte) ((pinDotLength >>> 24) & 0xFF);
        pinDotInfo[offset++] = (byte) ((pinDotLength >>> 16) & 0xFF);
        pinDotInfo[offset++] = (byte) ((pinDotLength >>> 8) & 0xFF);
        pinDotInfo[offset++] = (byte) (pinDotLength & 0xFF);
        System.arraycopy(pinDotImage, 0, pinDotInfo, offset, pinDotLength);
        offset += pinDotLength;

        // No error pin dot image is sent; only its zero length is written
        int errorPinDotLength = 0;
        Logger.verbose("ShowConfirmViewProcessor", "getPinDotInfo: error pindot image size : " + errorPinDotLength);
        pinDotInfo[offset++] = (byte) ((errorPinDotLength >>> 24) & 0xFF);
        pinDotInfo[offset++] = (byte) ((errorPinDotLength >>> 16) & 0xFF);
        pinDotInfo[offset++] = (byte) ((errorPinDotLength >>> 8) & 0xFF);
        pinDotInfo[offset++] = (byte) (errorPinDotLength & 0xFF);

        byte[] cleanPinDotImage = loadScaledImage(pkgName, "knox_mpos_pindot_clear", pinDotWidth, pinDotHeight, rotate);
        int cleanPinDotImageLength = cleanPinDotImage.length;
        Logger.verbose("ShowConfirmViewProcessor", "getPinDotInfo: clean pindot image size : " + cleanPinDotImageLength);
        pinDotInfo[offset++] = (byte) ((cleanPinDotImageLength >>> 24) & 0xFF);
        pinDotInfo[offset++] = (byte) ((cleanPinDotImageLength >>> 16) & 0xFF);
        pinDotInfo[offset++] = (byte) ((cleanPinDotImageLength >>> 8) & 0xFF);
        pinDotInfo[offset++] = (byte) (cleanPinDotImageLength & 0xFF);
        System.arraycopy(cleanPinDotImage, 0, pinDotInfo, offset, cleanPinDotImageLength);
        offset += cleanPinDotImageLength;

        int centerX = pinDotWidth / 2;
        int centerY = pinDotHeight / 2;
        int pinBoxNum = 0;

        // Counts consecutive boxes from 1 and stops at the first missing one, up to 12. Each dot
        // is placed by its top-left corner, so the dot sits centred in the box. For a
        // (100,50,300,150) box and a 20x10 dot, that gives x = 200 - 10 = 190 and y = 100 - 5 =
        // 95.
        for (int i = 1; i <= pinBoxCount; i++) {
            Rect pinBoxRect = rectHashMap.get("knox_mpos_pinbox_" + i);
            if (pinBoxRect == null) {
                break;
            }
            pinBoxNum = i;
            int x = ((pinBoxRect.left + pinBoxRect.right) / 2) - centerX;
            pinDotInfo[offset++] = (byte) ((x >>> 24) & 0xFF);
            pinDotInfo[offset++] = (byte) ((x >>> 16) & 0xFF);
            pinDotInfo[offset++] = (byte) ((x >>> 8) & 0xFF);
            pinDotInfo[offset++] = (byte) (x & 0xFF);
            int y = ((pinBoxRect.top + pinBoxRect.bottom) / 2) - centerY;
            pinDotInfo[offset++] = (byte) ((y >>> 24) & 0xFF);
            pinDotInfo[offset++] = (byte) ((y >>> 16) & 0xFF);
            pinDotInfo[offset++] = (byte) ((y >>> 8) & 0xFF);
            pinDotInfo[offset++] = (byte) (y & 0xFF);
        }

        Logger.verbose("ShowConfirmViewProcessor", "getPinDotInfo pinBoxNum: " + pinBoxNum + ", image index : " + offset);
        // The header records the bytes written so far, and decodeLength reads the same value back
        // to size the copy.
        pinDotInfo[0] = (byte) ((offset >>> 24) & 0xFF);
        pinDotInfo[1] = (byte) ((offset >>> 16) & 0xFF);
        pinDotInfo[2] = (byte) ((offset >>> 8) & 0xFF);
        pinDotInfo[3] = (byte) (offset & 0xFF);

        int pinDotDataLength = decodeLength(pinDotInfo);

        if (pinDotDataLength <= 0) {
            return -102;
        }

        // Only the written prefix of the 256000-byte scratch array is kept and sent.
        byte[] pinDotData = new byte[pinDotDataLength];
        Logger.verbose("ShowConfirmViewProcessor", "pinDotData : " + pinDotData.length);
        System.arraycopy(pinDotInfo, 0, pinDotData, 0, pinDotData.length);

        Logger.info("ShowConfirmViewProcessor", "pinDotData.length: " + pinDotData.length + ", pindotLength: " + pinDotDataLength);

        TuiSession tuiSession = (TuiSession) session;
        Logger.info("b", "SendPinBoxImages: ");
        TACommandRequest request = new TuiCommands$SendPinBoxImages$Request();
        TuiBuffer tuiBuffer = new TuiBuffer(0);
        KeyTypeWriter keyTypeWriter = new KeyTypeWriter(tuiBuffer);
        KeyTypeWriter keyTypeWriter2 = new KeyTypeWriter(tuiBuffer);
        KeyTypeWriter keyTypeWriter3 = new KeyTypeWriter(tuiBuffer);
        KeyTypeWriter keyTypeWriter4 = new KeyTypeWriter(tuiBuffer);
        KeyTypeWriter keyTypeWriter5 = new KeyTypeWriter(tuiBuffer);
        KeyTypeWriter keyTypeWriter6 = new KeyTypeWriter(tuiBuffer);
        TuiShortField tuiShortField = new TuiShortField(tuiBuffer);

        int i = 256000;
        TuiShortField[] fields = new TuiShortField[i];
        tuiBuffer.addFields(fields);
        tuiBuffer.fields = fields;

        // The header carries the normal and clear image lengths, zeros in the other four slots,
        // and the box count as a short. The loop below then copies at most 256000 pin-dot bytes,
        // one per field.
        keyTypeWriter.write(0L);
        keyTypeWriter2.write(pinDotLength);
        keyTypeWriter3.write(0L);
        keyTypeWriter4.write(cleanPinDotImageLength);
        keyTypeWriter5.write(0L);
        keyTypeWriter6.write(0L);
        tuiShortField.write((short) pinBoxNum);

        int min = Math.min(i, pinDotDataLength);
        for (i = 0; i < min; i++) {
            fields[i].write(pinDotData[i]);
        }
        byte[] build = tuiBuffer.build();
        request.init(0, EntryTable.zeroBytes, 4, build);
        TACommandResponse response = tuiSession.sendRequest(request);
        TaResponseLogger.logResponse("SendPinBoxImages", response);
        // The TA's response code becomes this step's result, which execute only logs.
        return response.mResponseCode;
    }

    /**
     * Packs the key images and sends them with session setup. Eleven keys are used, or twelve when
     * an "ok" rectangle exists, and byte 4 holds twice that (24 for twelve) because each key has a
     * normal and a pressed image. Next come the normal PNGs in key order, then the pressed PNGs,
     * then left, top, right and bottom for each key.
     */
    public final int setPinPad(String pkgName, HashMap<String, Rect> rectHashMap, byte[] paymentInfo, int rotate) {
        byte[] image;
        int pinBtnNum = rectHashMap.containsKey("knox_mpos_pinpad_ok") ? 12 : 11;
        Logger.verbose("ShowConfirmViewProcessor", "getPinPadInfo: " + pinBtnNum);
        image = new byte[256000];
        image[4] = (byte) (pinBtnNum * 2);
        try {
            String norBtnName;
            Rect norBtnRect;
            byte[] norPng;
            int norLen;
            String prsBtnName;
            byte[] prsPng;
            int prsLen;
            // Drawables come from the calling app's package. If that package is not found, image
            // becomes null and the method returns -100.
            Resources resourcesForApplication = context.getPackageManager().getResourcesForApplication(pkgName);
            int offset = 5;
            for (int i = 0; i < pinBtnNum; i++) {
                norBtnName = getPinKeyName(i, false);
                norBtnRect = rectHashMap.get(norBtnName);

                Logger.verbose("ShowConfirmViewProcessor", "norBtnName : " + norBtnName + ", " + norBtnRect);
                // Each image is rotated first and then scaled to its key rectangle, so the
                // rectangle gives its final size in the rotated frame.
                norPng = toPngBytes(Bitmap.createScaledBitmap(rotateBitmap(((BitmapDrawable) resourcesForApplication.getDrawable(resourcesForApplication.getIdentifier(norBtnName, "drawable", pkgName), null)).getBitmap(), rotate), norBtnRect.width(), norBtnRect.height(), true));
                norLen = norPng.length;
                image[offset++] = (byte) ((norLen >>> 24) & 0xFF);
                image[offset++] = (byte) ((norLen >>> 16) & 0xFF);
                image[offset++] = (byte) ((norLen >>> 8) & 0xFF);
                image[offset++] = (byte) (norLen & 0xFF);
                System.arraycopy(norPng, 0, image, offset, norLen);
                offset += norLen;
            }
            for (int j = 0; j < pinBtnNum; j++) {
                norBtnRect = rectHashMap.get(getPinKeyName(j, false));

                prsBtnName = getPinKeyName(j, true);
                Logger.verbose("ShowConfirmViewProcessor", "prsBtnName : " + prsBtnName);

                // Pressed images are scaled to the normal key's rectangle, so both states occupy
                // the same area.
                prsPng = toPngBytes(Bitmap.createScaledBitmap(rotateBitmap(((BitmapDrawable) resourcesForApplication.getDrawable(resourcesForApplication.getIdentifier(prsBtnName, "drawable", pkgName), null)).getBitmap(), rotate), norBtnRect.width(), norBtnRect.height(), true));
                prsLen = prsPng.length;
                image[offset++] = (byte) ((prsLen >>> 24) & 0xFF);
                image[offset++] = (byte) ((prsLen >>> 16) & 0xFF);
                image[offset++] = (byte) ((prsLen >>> 8) & 0xFF);
                image[offset++] = (byte) (prsLen & 0xFF);
                System.arraycopy(prsPng, 0, image, offset, prsLen);
                offset += prsLen;
            }
            for (int k = 0; k < pinBtnNum; k++) {
                Rect rect2 = rectHashMap.get(getPinKeyName(k, false));
                int left = rect2.left;
                image[offset++] = (byte) ((left >>> 24) & 0xFF);
                image[offset++] = (byte) ((left >>> 16) & 0xFF);
                image[offset++] = (byte) ((left >>> 8) & 0xFF);
                image[offset++] = (byte) (left & 0xFF);
                int i2 = rect2.top;
                image[offset++] = (byte) ((i2 >>> 24) & 0xFF);
                image[offset++] = (byte) ((i2 >>> 16) & 0xFF);
                image[offset++] = (byte) ((i2 >>> 8) & 0xFF);
                image[offset++] = (byte) (i2 & 0xFF);
                int i3 = rect2.right;
                image[offset++] = (byte) ((i3 >>> 24) & 0xFF);
                image[offset++] = (byte) ((i3 >>> 16) & 0xFF);
                image[offset++] = (byte) ((i3 >>> 8) & 0xFF);
                image[offset++] = (byte) (i3 & 0xFF);
                int i4 = rect2.bottom;
                image[offset++] = (byte) ((i4 >>> 24) & 0xFF);
                image[offset++] = (byte) ((i4 >>> 16) & 0xFF);
                image[offset++] = (byte) ((i4 >>> 8) & 0xFF);
                image[offset++] = (byte) (i4 & 0xFF);
            }
            Logger.verbose("ShowConfirmViewProcessor", "getPinPad image index : " + offset);
            // The total length goes into bytes 0 to 3 only after all sections are written, since
            // it is the final offset.
            image[0] = (byte) ((offset >>> 24) & 0xFF);
            image[1] = (byte) ((offset >>> 16) & 0xFF);
            image[2] = (byte) ((offset >>> 8) & 0xFF);
            image[3] = (byte) (offset & 0xFF);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithTrace("ShowConfirmViewProcessor", "getPinPadInfo fail: " + e.toString(), e);
            image = null;
        }

        // image is null only after the catch, so this branch covers every successful packing.
        if (image != null && image.length > 0) {
            int length = decodeLength(image);

            byte[] pinPadData = new byte[length];

            Logger.verbose("ShowConfirmViewProcessor", "pinPadData : " + pinPadData.length);
            System.arraycopy(image, 0, pinPadData, 0, pinPadData.length);

            Point displaySize = getDisplaySize(context);

            TuiSession tuiSession = (TuiSession) session;
            // The TA is loaded here, before any other TUI request. Its load state is only logged.
            tuiSession.loadTuiTa();
            Logger.info("a", "mpos_set_pinpad loadTuiTa: " + (tuiSession.isTaLoaded() ? 0 : -1));

            AuthCommands authCommands = (AuthCommands) requestData;
            Logger.verbose("a", "mpos_set_pinpad sendPaymentInfo ret: " + authCommands.sendPaymentInfo(paymentInfo));

            // TrustedAppInfo.USE_ROOT decides whether the root name or the uuid is sent as the
            // partner name. A failure in this send is swallowed.
            String partnerTaName = TrustedAppInfo.USE_ROOT ? authCommands.authConfig.rootName : authCommands.authConfig.uuid;
            try {
                byte[] partnerTaNameBytes = partnerTaName.getBytes(StandardCharsets.UTF_8);

                TACommandRequest request = new TuiCommands$SendPartnerTAInfo$Request();

                PayloadBuilder payloadBuilder = new PayloadBuilder();
                ByteBuf byteBuf = new ByteBuf(100);
                payloadBuilder.add(byteBuf);
                byteBuf.setBytes(partnerTaNameBytes);

                byte[] build = payloadBuilder.build();
                request.init(0, EntryTable.zeroBytes, 9, build);

                TaResponseLogger.logResponse("SendPartnerTAInfo", tuiSession.sendRequest(request));
            } catch (Exception ignored) {
            }
            // Rotation, real display size and display type are sent to the TA. A failure here is
            // also ignored.
            int displayDeviceType = KeyFileUtils.getDisplayDeviceType(context);
            try {
                TuiCommands$SendDisplayInfo$Request request2 = new TuiCommands$SendDisplayInfo$Request(rotate, displaySize.x, displaySize.y, displayDeviceType);
                TaResponseLogger.logResponse("sendDisplayInfo", tuiSession.sendRequest(request2));
            } catch (Exception ignored2) {
            }
            // Block kind 0 carries the pin pad; setSoftKey sends kind 1 through the same call.
            int sendPinPadImages = tuiSession.sendPinPadImages(0, pinPadData);
            Logger.verbose("a", "mpos_set_pinpad sendPinPadImages ret: " + sendPinPadImages);

            return sendPinPadImages;
        } else {
            return -100;
        }
    }

    /**
     * Rotates and then scales the named drawable from the given package, returning PNG bytes. It
     * returns null when the package's resources cannot be opened.
     */
    public final byte[] loadScaledImage(String pkgName, String drawableName, int width, int height, int rotate) {

        Logger.verbose("ShowConfirmViewProcessor", "getImage: " + drawableName);
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(pkgName);

            BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(resources.getIdentifier(drawableName, "drawable", pkgName), null);
            Bitmap rotated = rotateBitmap(drawable.getBitmap(), rotate);

            Bitmap scaled = Bitmap.createScaledBitmap(rotated, width, height, true);
            return toPngBytes(scaled);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Packs the back soft key: bytes 0 to 3 hold the total length, byte 4 the image count of 2,
     * then the length-prefixed normal and pressed PNGs, then the key rectangle. For PNGs of 500
     * and 600 bytes the block is 5 + 504 + 604 + 16 = 1129 bytes.
     */
    public final int setSoftKey(String pkgName, HashMap<String, Rect> rectHashMap, int rotate) {
        Logger.verbose("ShowConfirmViewProcessor", "getSoftKeyInfo: ");
        byte[] softKeyInfo = new byte[256000];

        int offset = 4;
        Rect rect = rectHashMap.get("knox_mpos_softkey_back");
        softKeyInfo[offset++] = 2;

        int w = rect.width();
        int h = rect.height();
        byte[] backButtonNorImage = loadScaledImage(pkgName, "knox_mpos_softkey_back", w, h, rotate);
        // -103 is returned when the app's resources cannot be opened.
        if (backButtonNorImage == null) {
            return -103;
        }
        int norLen = backButtonNorImage.length;
        softKeyInfo[offset++] = (byte) ((norLen >>> 24) & 0xFF);
        softKeyInfo[offset++] = (byte) ((norLen >>> 16) & 0xFF);
        softKeyInfo[offset++] = (byte) ((norLen >>> 8) & 0xFF);
        softKeyInfo[offset++] = (byte) (norLen & 0xFF);
        System.arraycopy(backButtonNorImage, 0, softKeyInfo, offset, norLen);
        offset += norLen;

        byte[] backButtonPrsImage = loadScaledImage(pkgName, "knox_mpos_softkey_back_prs", w, h, rotate);
        int prsLen = backButtonPrsImage.length;
        softKeyInfo[offset++] = (byte) ((prsLen >>> 24) & 0xFF);
        softKeyInfo[offset++] = (byte) ((prsLen >>> 16) & 0xFF);
        softKeyInfo[offset++] = (byte) ((prsLen >>> 8) & 0xFF);
        softKeyInfo[offset++] = (byte) (prsLen & 0xFF);

        System.arraycopy(backButtonPrsImage, 0, softKeyInfo, offset, prsLen);
        offset += prsLen;

        int i = rect.left;
        softKeyInfo[offset++] = (byte) ((i >>> 24) & 0xFF);
        softKeyInfo[offset++] = (byte) ((i >>> 16) & 0xFF);
        softKeyInfo[offset++] = (byte) ((i >>> 8) & 0xFF);
        softKeyInfo[offset++] = (byte) (i & 0xFF);
        int i2 = rect.top;
        softKeyInfo[offset++] = (byte) ((i2 >>> 24) & 0xFF);
        softKeyInfo[offset++] = (byte) ((i2 >>> 16) & 0xFF);
        softKeyInfo[offset++] = (byte) ((i2 >>> 8) & 0xFF);
        softKeyInfo[offset++] = (byte) (i2 & 0xFF);
        int i3 = rect.right;
        softKeyInfo[offset++] = (byte) ((i3 >>> 24) & 0xFF);
        softKeyInfo[offset++] = (byte) ((i3 >>> 16) & 0xFF);
        softKeyInfo[offset++] = (byte) ((i3 >>> 8) & 0xFF);
        softKeyInfo[offset++] = (byte) (i3 & 0xFF);
        int i4 = rect.bottom;
        softKeyInfo[offset++] = (byte) ((i4 >>> 24) & 0xFF);
        softKeyInfo[offset++] = (byte) ((i4 >>> 16) & 0xFF);
        softKeyInfo[offset++] = (byte) ((i4 >>> 8) & 0xFF);
        softKeyInfo[offset] = (byte) (i4 & 0xFF);
        // The last coordinate byte is written without advancing offset, so one is added to turn
        // the last index into the total length.
        int i5 = offset + 1;
        softKeyInfo[0] = (byte) ((i5 >>> 24) & 0xFF);
        softKeyInfo[1] = (byte) ((i5 >>> 16) & 0xFF);
        softKeyInfo[2] = (byte) ((i5 >>> 8) & 0xFF);
        softKeyInfo[3] = (byte) (i5 & 0xFF);

        Logger.verbose("ShowConfirmViewProcessor", "getSoftKeyInfo " + i5 + ", " + rect);

        int softKeyLength = decodeLength(softKeyInfo);
        if (softKeyLength <= 0) {
            return -103;
        }
        byte[] softKeyData = new byte[softKeyLength];
        Logger.verbose("ShowConfirmViewProcessor", "softKeyData : " + softKeyData.length);
        System.arraycopy(softKeyInfo, 0, softKeyData, 0, softKeyData.length);
        // The trimmed block is sent as kind 1, and the session's result is returned.
        return ((TuiSession) session).sendPinPadImages(1, softKeyData);
    }

    /**
     * Returns -1 for a null or empty package and -5 for invalid payment info; otherwise it returns
     * 0. openKeepLoading is called unless the algorithm is "EP2".
     */
    public final int checkInit(String pkgName, Bundle bundle) {
        if (pkgName != null && pkgName.length() != 0) {
            if (!isPaymentInfoValid(bundle)) {
                return -5;
            }

            boolean skipPrepare = "EP2".equals(getAlgorithm(bundle));
            if (!skipPrepare) {
                AuthCommands authCommands = (AuthCommands) requestData;
                authCommands.openKeepLoading();
            }
            return 0;
        }
        Logger.info("ShowConfirmViewProcessor", "showConfirmViewInit: invalid package");
        return -1;
    }
}
