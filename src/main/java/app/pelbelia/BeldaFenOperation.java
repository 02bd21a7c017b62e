/*
 * Sends one mode-selected BeldaFen command through the client held by the base class and wraps the
 * outcome with OperationResult.buildResult. Most modes follow one pattern: read and check bundle
 * inputs, pack them with a CommandBuilder, init a request, send it, log the raw response, then
 * parse it with a slot or buffer reader. Modes whose parsed reply is a status (authEnd, checkKey,
 * removeKey, setDIK) return that status as the result code. The data modes return parsed byte
 * arrays in up to three slots. Bad input returns errorResult before any send, and any throwable
 * from the command path is rethrown unchecked.
 */
package app.pelbelia;

import elviren.ElviRenClient;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.knox.mpos.TACommandResponse;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenAuthEnd$Request;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenAuthEnd$Response;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenCheckKey$Request;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenCheckKey$Response;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenGetDeviceKey$Request;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenGetDeviceKey$Response;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenGetDeviceKeyWithPaddingType$Response;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenRemoveKey$Request;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenRemoveKey$Response;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenSeedEncrypt$Request;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenSeedEncrypt$Response;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenSetDIK$Request;
import com.samsung.android.knox.mpos.nicevantzapi.ElviRenCommands$BeldaFenSetDIK$Response;

import tee.ta.EntryTable;
import tee.ta.TaResponseLogger;

import tee.io.KeyTypeWriter;

import app.precondition.Preconditions;

import operation.BaseOperation;

import app.operation.OperationResult;

import logging.Logger;

import device.hardware.DeviceException;

import elviren.ElviRenSlot;
import elviren.ElviRenKeyBuffers;

import tee.ta.CommandBuilder;
import R.ByteBuf;
import R.KeyMaterial;

/**
 * Each mode selects one BeldaFen TA command. Mode 0 is authEnd, 1 authStart, 2 checkKey, 3
 * getDeviceKey, 4 getDeviceKey with a padding type, 5 a support probe, 6 removeKey and 7 seed
 * encrypt. Any other value runs setDIK.
 */
public final class BeldaFenOperation extends BaseOperation {
    /**
     * Fixed at construction. It selects both the command runBeldaFenCommand sends and the answer
     * isKeyStoreRequired gives.
     */
    public final int mode;

    public BeldaFenOperation(Context context, int mode) {
        super(context, 2);
        this.mode = mode;
    }

    /**
     * Only modes 3, 5 and 6 return true. Every other value, including unknown modes that run
     * setDIK, returns false.
     */
    @Override
    public final boolean isKeyStoreRequired() {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 7:
                return false;
            case 3:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final Bundle runBeldaFenCommand(Bundle bundle) {
        try {
            ElviRenCommands$BeldaFenGetDeviceKeyWithPaddingType$Response deviceKey;
            KeyMaterial keyMaterial;
            // The same shared array is passed as the second init argument of every request built
            // in this method.
            byte[] zeroBytes = EntryTable.zeroBytes;
            // Cast to ElviRenClient at each use, so every branch depends on the inherited client
            // being that type.
            Object taClient = this.client;
            switch (this.mode) {
                case 0:
                    Preconditions.checkNotNull(bundle);
                    byte[] encryptedInfo = bundle.getByteArray("encryptedInfo");
                    byte[] expiryDatePmk = bundle.getByteArray("expiryDatePmk");
                    // Both arrays are required; if either is missing, an error is returned before
                    // any request is built.
                    if (encryptedInfo == null || expiryDatePmk == null) {
                        return errorResult("authEnd input is null");
                    }
                    ElviRenSlot authEndSlot = new ElviRenSlot(0);
                    ((ElviRenClient) taClient).getClass();
                    Logger.info("c", "beldaFenAuthEnd: ");
                    ElviRenCommands$BeldaFenAuthEnd$Request authEndRequest = new ElviRenCommands$BeldaFenAuthEnd$Request();
                    CommandBuilder authEndBuilder = new CommandBuilder();
                    // Both buffers are added to the builder and filled before build() is called,
                    // so the request carries the caller's bytes.
                    ByteBuf infoBuf = new ByteBuf(128);
                    authEndBuilder.add(infoBuf);
                    ByteBuf expiryBuf = new ByteBuf(6);
                    authEndBuilder.add(expiryBuf);
                    infoBuf.setBytes(encryptedInfo);
                    expiryBuf.setBytes(expiryDatePmk);
                    authEndRequest.init(0, zeroBytes, 771, authEndBuilder.build());
                    TACommandResponse authEndRaw = ((ElviRenClient) taClient).sendCommand(authEndRequest);
                    TaResponseLogger.logResponse("beldaFenAuthEnd", authEndRaw);
                    ElviRenCommands$BeldaFenAuthEnd$Response authEndResponse = new ElviRenCommands$BeldaFenAuthEnd$Response(authEndRaw.mResponseCode, authEndRaw.mErrorMsg, authEndRaw.mResponse);
                    authEndSlot.parse(authEndResponse.mResponse);
                    // The value parsed from the response slot becomes the result code directly,
                    // narrowed to int.
                    int authEndRet = (int) authEndSlot.table.getValue();
                    Logger.info("a", "authEnd ret: " + authEndRet);
                    return OperationResult.buildResult(authEndRet, null, null, null, null);
                case 1:
                    Preconditions.checkNotNull(bundle);
                    byte[] tid = bundle.getByteArray("tid");
                    if (tid == null) {
                        return errorResult("authStart input is null");
                    }
                    // authStart is a single client call. Its bytes go out in the first data slot
                    // with result code 0.
                    byte[] authStart = ((ElviRenClient) taClient).authStart(tid);
                    Logger.info("a", "authStart: " + authStart.length);
                    return OperationResult.buildResult(0, null, authStart, null, null);
                case 2:
                    Preconditions.checkNotNull(bundle);
                    // -1 is the missing-value default, so a caller cannot pass -1 as a real key
                    // type.
                    int keyType = bundle.getInt("keyType", -1);
                    if (keyType == -1) {
                        return errorResult("checkKey data is null");
                    }
                    ElviRenSlot checkKeySlot = new ElviRenSlot(1);
                    ((ElviRenClient) taClient).getClass();
                    Logger.info("c", "beldaFenCheckKey: ");
                    ElviRenCommands$BeldaFenCheckKey$Request checkKeyRequest = new ElviRenCommands$BeldaFenCheckKey$Request();
                    CommandBuilder checkKeyBuilder = new CommandBuilder();
                    // The key type is the only field written into this request's payload.
                    new KeyTypeWriter(checkKeyBuilder).write(keyType);
                    checkKeyRequest.init(0, zeroBytes, 774, checkKeyBuilder.build());
                    TACommandResponse checkKeyRaw = ((ElviRenClient) taClient).sendCommand(checkKeyRequest);
                    TaResponseLogger.logResponse("beldaFenCheckKey", checkKeyRaw);
                    ElviRenCommands$BeldaFenCheckKey$Response checkKeyResponse = new ElviRenCommands$BeldaFenCheckKey$Response(checkKeyRaw.mResponseCode, checkKeyRaw.mErrorMsg, checkKeyRaw.mResponse);
                    checkKeySlot.parse(checkKeyResponse.mResponse);
                    int checkKeyRet = (int) checkKeySlot.table.getValue();
                    Logger.info("a", "checkKey ret: " + checkKeyRet);
                    return OperationResult.buildResult(checkKeyRet, null, null, null, null);
                case 3:
                    ((ElviRenClient) taClient).getClass();
                    Logger.info("c", "beldaFenGetDeviceKey: ");
                    ElviRenCommands$BeldaFenGetDeviceKey$Request deviceKeyRequest = new ElviRenCommands$BeldaFenGetDeviceKey$Request();
                    // getDeviceKey carries no payload, so init receives null for it.
                    deviceKeyRequest.init(0, zeroBytes, 768, null);
                    TACommandResponse deviceKeyRaw = ((ElviRenClient) taClient).sendCommand(deviceKeyRequest);
                    TaResponseLogger.logResponse("beldaFenGetDeviceKey", deviceKeyRaw);
                    ElviRenCommands$BeldaFenGetDeviceKey$Response deviceKeyResponse = new ElviRenCommands$BeldaFenGetDeviceKey$Response(deviceKeyRaw.mResponseCode, deviceKeyRaw.mErrorMsg, deviceKeyRaw.mResponse);
                    // Two buffers are read back from the response and returned in order as the
                    // first and second data slots.
                    KeyMaterial deviceKeyMaterial = new KeyMaterial(1);
                    deviceKeyMaterial.parse(deviceKeyResponse.mResponse);
                    byte[] firstPart = deviceKeyMaterial.firstBuffer.getBytes();
                    byte[] secondPart = deviceKeyMaterial.secondBuffer.getBytes();
                    Logger.info("a", "get device: " + firstPart.length + ", " + secondPart.length);
                    return OperationResult.buildResult(0, null, firstPart, secondPart, null);
                case 4:
                    Preconditions.checkNotNull(bundle);
                    String paddingType = bundle.getString("paddingType");
                    // Only the exact string OAEP passes. Null, lowercase oaep or any other value
                    // is rejected before the client is called.
                    if (paddingType == null || !Preconditions.areEqual("OAEP", paddingType)) {
                        return errorResult("paddingType " + paddingType);
                    }
                    try {
                        // the calls do not declare DeviceException; this dead throw keeps the catch legal
                        if (false) {
                            throw (DeviceException) null;
                        }
                        deviceKey = ((ElviRenClient) taClient).getDeviceKey(paddingType);
                        keyMaterial = deviceKey.deviceKeyInfo;
                    } catch (DeviceException e) {
                        // Error code 39 maps to result -13 with an unsupported-function message.
                        // Any other DeviceException is rethrown and leaves through the outer
                        // catch.
                        if (e.errorCode == 39) {
                            return OperationResult.buildResult(-13, "ta doesn't support function: ", null, null, null);
                        }
                        throw e;
                    }
                    // The buffer reads are wrapped the same way, so code 39 gives the same -13
                    // result.
                    try {
                        if (false) {
                            throw (DeviceException) null;
                        }
                        byte[] paddedFirstPart = keyMaterial.firstBuffer.getBytes();
                        byte[] paddedSecondPart = keyMaterial.secondBuffer.getBytes();
                        Logger.info("a", "get device: " + paddedFirstPart.length + ", " + paddedSecondPart.length);
                        return OperationResult.buildResult(0, null, paddedFirstPart, paddedSecondPart, null);
                    } catch (DeviceException e) {
                        if (e.errorCode == 39) {
                            return OperationResult.buildResult(-13, "ta doesn't support function: ", null, null, null);
                        }
                        throw e;
                    }
                case 5:
                    // The probe sends no command and returns 0 with no data.
                    Logger.info("a", "beldaFen supported");
                    return OperationResult.buildResult(0, null, null, null, null);
                case 6:
                    // removeKey reads nothing from the bundle, so a null bundle is accepted here.
                    ElviRenSlot removeKeySlot = new ElviRenSlot(2);
                    ((ElviRenClient) taClient).getClass();
                    Logger.info("c", "beldaFenRemoveKey: ");
                    ElviRenCommands$BeldaFenRemoveKey$Request removeKeyRequest = new ElviRenCommands$BeldaFenRemoveKey$Request();
                    removeKeyRequest.init(0, zeroBytes, 773, null);
                    TACommandResponse removeKeyRaw = ((ElviRenClient) taClient).sendCommand(removeKeyRequest);
                    TaResponseLogger.logResponse("beldaFenRemoveKey", removeKeyRaw);
                    ElviRenCommands$BeldaFenRemoveKey$Response removeKeyResponse = new ElviRenCommands$BeldaFenRemoveKey$Response(removeKeyRaw.mResponseCode, removeKeyRaw.mErrorMsg, removeKeyRaw.mResponse);
                    removeKeySlot.parse(removeKeyResponse.mResponse);
                    int removeKeyRet = (int) removeKeySlot.table.getValue();
                    Logger.info("a", "removeKey ret: " + removeKeyRet);
                    return OperationResult.buildResult(removeKeyRet, null, null, null, null);
                case 7:
                    Preconditions.checkNotNull(bundle);
                    byte[] track2 = bundle.getByteArray("track2");
                    // Inputs over 2000 bytes are rejected even though the buffer holds 2048. For
                    // example, 2001 bytes fails with "encrypt failed. data is invalid: 2001", and
                    // a missing array reports null.
                    if (track2 == null || track2.length > 2000) {
                        return errorResult("encrypt failed. data is invalid: " + (track2 != null ? Integer.valueOf(track2.length) : null));
                    }
                    ElviRenKeyBuffers seedBuffers = new ElviRenKeyBuffers();
                    ((ElviRenClient) taClient).getClass();
                    Logger.info("c", "beldaFenSeedEncrypt: ");
                    ElviRenCommands$BeldaFenSeedEncrypt$Request seedRequest = new ElviRenCommands$BeldaFenSeedEncrypt$Request();
                    CommandBuilder seedBuilder = new CommandBuilder();
                    ByteBuf trackBuf = new ByteBuf(2048);
                    seedBuilder.add(trackBuf);
                    trackBuf.setBytes(track2);
                    seedRequest.init(0, zeroBytes, 772, seedBuilder.build());
                    TACommandResponse seedRaw = ((ElviRenClient) taClient).sendCommand(seedRequest);
                    TaResponseLogger.logResponse("BeldaFenSeedEncrypt", seedRaw);
                    ElviRenCommands$BeldaFenSeedEncrypt$Response seedResponse = new ElviRenCommands$BeldaFenSeedEncrypt$Response(seedRaw.mResponseCode, seedRaw.mErrorMsg, seedRaw.mResponse);
                    // The response is parsed into tag, length and data buffers, returned in that
                    // order across the three result slots. The log line prints the data length
                    // first.
                    seedBuffers.parse(seedResponse.mResponse);
                    byte[] tagBytes = seedBuffers.keyTag.getBytes();
                    byte[] lenBytes = seedBuffers.keyLen.getBytes();
                    byte[] dataBytes = seedBuffers.keyData.getBytes();
                    Logger.info("a", "encrypt: " + dataBytes.length + ", " + tagBytes.length + ", " + lenBytes.length);
                    return OperationResult.buildResult(0, null, tagBytes, lenBytes, dataBytes);
                default:
                    // Any mode outside 0 to 7 lands here and runs setDIK, which needs encryptedDIK
                    // in the bundle.
                    Preconditions.checkNotNull(bundle);
                    byte[] encryptedDik = bundle.getByteArray("encryptedDIK");
                    if (encryptedDik == null) {
                        return errorResult("setDIK data is null");
                    }
                    ElviRenSlot setDikSlot = new ElviRenSlot(3);
                    ((ElviRenClient) taClient).getClass();
                    Logger.info("c", "beldaFenSetDIK: ");
                    ElviRenCommands$BeldaFenSetDIK$Request setDikRequest = new ElviRenCommands$BeldaFenSetDIK$Request();
                    CommandBuilder setDikBuilder = new CommandBuilder();
                    // Same 128-byte single-buffer payload shape as the authEnd info field.
                    ByteBuf dikBuf = new ByteBuf(128);
                    setDikBuilder.add(dikBuf);
                    dikBuf.setBytes(encryptedDik);
                    setDikRequest.init(0, zeroBytes, 769, setDikBuilder.build());
                    TACommandResponse setDikRaw = ((ElviRenClient) taClient).sendCommand(setDikRequest);
                    TaResponseLogger.logResponse("beldaFenSetDIK", setDikRaw);
                    ElviRenCommands$BeldaFenSetDIK$Response setDikResponse = new ElviRenCommands$BeldaFenSetDIK$Response(setDikRaw.mResponseCode, setDikRaw.mErrorMsg, setDikRaw.mResponse);
                    setDikSlot.parse(setDikResponse.mResponse);
                    // The setDIK status parsed from the slot is returned unchanged as the result
                    // code.
                    int setDikRet = (int) setDikSlot.table.getValue();
                    Logger.info("a", "setDIK ret: " + setDikRet);
                    return OperationResult.buildResult(setDikRet, null, null, null, null);
            }
        } catch (Throwable thrown) {
            // Passing through sneakyThrow lets checked throwables leave without a throws clause.
            // The throw keyword satisfies the compiler even though the helper never returns
            // normally.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged and
        // the declared RuntimeException return value is never produced.
        throw (T) thrown;
    }
}
