/*
 * Runs one kind of request, chosen by the requestType fixed at construction, against the session
 * and VAN bytes that selectVan prepared. The default type opens an auth session and starts
 * authentication with the caller's nonce, hash and signature, and type 0 finishes it and closes
 * the session. Types 1 and 5 check integrity or remove a key, types 2 and 3 send raw TA commands
 * built from fixed-size payloads, and type 4 just reports success. Each branch that completes
 * returns a buildResult bundle whose first argument is the status code.
 */
package mpos.request;

import mpos.base.BaseMposHandler;

import app.operation.OperationResult;

import R.AuthCommands;

import R.AuthSession;

import R.ByteBuf;

import R.KeyMaterial;

import R.PayloadBuilder;

import tee.ta.EntryTable;

import tee.ta.TaResponseLogger;

import elviren.ElviRenSlot;

import logging.Logger;

import device.hardware.DeviceException;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;
import com.samsung.android.knox.mpos.paycoqtzapi.PaycoqCommands$CheckIpek$Request;
import com.samsung.android.knox.mpos.paycoqtzapi.PaycoqCommands$CheckIpek$Response;
import com.samsung.android.knox.mpos.paycoqtzapi.PaycoqCommands$EncryptPlain$Request;
import com.samsung.android.knox.mpos.paycoqtzapi.PaycoqCommands$EncryptPlain$Response;

public final class MposRequestHandler extends BaseMposHandler {

    /**
     * Any value outside 0 to 5 takes the default auth-start path.
     */
    public final int requestType;

    public MposRequestHandler(Context context, int requestType) {
        super(context);
        this.requestType = requestType;
    }

    @Override
    public final Bundle handleRequest(Bundle bundle) {
        switch (requestType) {
            default: {
                // Opens the auth session; it stays open only when an encrypted random value came back
                boolean isClosedNeeded = true;
                try {
                    // If any of the three arrays is absent, the length log throws before the
                    // session opens. The flag is still true, so finally still calls
                    // closeAuthSession.
                    byte[] nonce = bundle.getByteArray("nonce");
                    byte[] hashedNonce = bundle.getByteArray("hashedNonce");
                    byte[] signature = bundle.getByteArray("signature");

                    Logger.info("a", "req: van: " + requestData + ", rand: " + nonce.length + ", hash: " + hashedNonce.length + ", signature: " + signature.length);

                    ((AuthCommands) session).openAuthSession();
                    byte[] encRandValue = ((AuthCommands) session).authStart((byte[]) requestData, nonce, hashedNonce, signature);
                    Logger.info("a", "encRandValue ? " + ((encRandValue == null) ? "null" : encRandValue.length));
                    // A non-null value leaves the session open for the next step, and the type-0
                    // branch closes it after authenticate. A null value, or an exception from
                    // openAuthSession or authStart, leaves the flag true so finally closes it.
                    isClosedNeeded = encRandValue == null;

                    return OperationResult.buildResult(0, "SUCCESS", encRandValue, null, null);
                } finally {
                    if (isClosedNeeded) {
                        ((AuthCommands) session).closeAuthSession();
                    }
                }
            }
            case 4: {
                return OperationResult.buildResult(0, null, null, null, null);
            }
            case 1: {
                try {
                    return OperationResult.buildResult(((AuthCommands) session).checkIntegrity((byte[]) requestData), null, null, null, null);
                } catch (DeviceException e) {
                    Logger.info("a", "request fail with custom fail: " + e.toString());

                    int errorCode = e.errorCode;
                    // Codes 1 and 2 are remapped to -12 and -11, so a DeviceException with code 2
                    // gives result -11 with the exception text. Other codes pass through
                    // unchanged.
                    if (errorCode == 1) {
                        errorCode = -12;
                    } else if (errorCode == 2) {
                        errorCode = -11;
                    }

                    return OperationResult.buildResult(errorCode, e.toString(), null, null, null);
                }
            }
            case 2: {
                // Uses the VAN session as an AuthSession to send a raw TA command.
                AuthSession authSession = (AuthCommands) session;
                byte[] van = (byte[]) requestData;
                Logger.info("i", "checkIpek: ");
                TACommandRequest request = new PaycoqCommands$CheckIpek$Request();
                PayloadBuilder payload = new PayloadBuilder();
                // The VAN name goes into a fixed 54-byte field, and the order of add calls
                // sets the payload layout.
                ByteBuf vanField = new ByteBuf(54);
                payload.add(vanField);
                vanField.setBytes(van);
                // The request is built with command code 514, while the case-3 request uses 515
                // with the same first two arguments.
                request.init(0, EntryTable.zeroBytes, 514, payload.build());
                TACommandResponse response = authSession.sendCommand(request);
                TaResponseLogger.logResponse("checkIpek", response);
                // A null response is reported as -1 before any parsing.
                if (response == null) {
                    return OperationResult.buildResult(-1, "TA Loading failed", null, null, null);
                }
                TACommandResponse checkResponse = new PaycoqCommands$CheckIpek$Response(response.mResponseCode,
                        response.mErrorMsg, response.mResponse);
                // The response body is parsed by an ElviRenSlot built with 5, and the int value of
                // its table becomes the result code.
                ElviRenSlot statusResponse = new ElviRenSlot(5);
                statusResponse.parse(checkResponse.mResponse);
                int result = (int) statusResponse.table.getValue();
                Logger.info("i", "ret: " + result);
                return OperationResult.buildResult(result, null, null, null, null);
            }
            case 0: {
                // The auth session is closed whatever the outcome
                try {
                    byte[] encIpek = bundle.getByteArray("encIpek");
                    byte[] ksn0 = bundle.getByteArray("ksn0");

                    // A missing encIpek throws here, yet finally still closes the auth session.
                    Logger.info("a", "authEnd encIpekLen: " + encIpek.length);

                    int result = ((AuthCommands) session).authenticate((byte[]) requestData, encIpek, ksn0);

                    return OperationResult.buildResult(result, null, null, null, null);
                } finally {
                    ((AuthCommands) session).closeAuthSession();
                }
            }
            case 3: { // paycoq
                byte[] track2 = bundle.getByteArray("track2");
                Logger.info("a", "process: track2Len: " + track2.length);
                AuthSession authSession = (AuthCommands) session;
                byte[] van = (byte[]) requestData;
                Logger.info("i", "encryptPlain: ");
                TACommandRequest request = new PaycoqCommands$EncryptPlain$Request();
                PayloadBuilder payload = new PayloadBuilder();
                ByteBuf vanField = new ByteBuf(54);
                payload.add(vanField);
                // The payload is the 54-byte VAN field followed by a 2048-byte track2 field, in
                // the order of the add calls.
                ByteBuf track2Field = new ByteBuf(2048);
                payload.add(track2Field);
                vanField.setBytes(van);
                track2Field.setBytes(track2);
                request.init(0, EntryTable.zeroBytes, 515, payload.build());
                TACommandResponse response = authSession.sendCommand(request);
                TaResponseLogger.logResponse("encryptPlain", response);
                if (response == null) {
                    return OperationResult.buildResult(-1, "TA Loading failed", null, null, null);
                }
                TACommandResponse encryptResponse = new PaycoqCommands$EncryptPlain$Response(response.mResponseCode,
                        response.mErrorMsg, response.mResponse);
                KeyMaterial keyMaterial = new KeyMaterial(3);
                keyMaterial.parse(encryptResponse.mResponse);
                // The second parsed buffer is returned as the first result payload and the first
                // buffer as the second.
                byte[] ksn = keyMaterial.secondBuffer.getBytes();
                byte[] enc = keyMaterial.firstBuffer.getBytes();
                Logger.info("a", "ksn: " + ((ksn == null) ? "null" : ksn.length) + "enc: " + ((enc == null) ? "null" : enc.length));
                return OperationResult.buildResult(0, "SUCCESS", ksn, enc, null);
            }
            case 5: {
                try {
                    int result = ((AuthCommands) session).removeKey((byte[]) requestData);
                    return OperationResult.buildResult(result, null, null, null, null);
                } catch (DeviceException e) {
                    Logger.info("a", "request fail with custom fail: " + e);

                    int errorCode = e.errorCode;
                    // Same remapping as the integrity check: code 1 becomes -12 and code 2 becomes
                    // -11.
                    if (errorCode == 1) {
                        errorCode = -12;
                    } else if (errorCode == 2) {
                        errorCode = -11;
                    }

                    return OperationResult.buildResult(errorCode, e.toString(), null, null, null);
                }
            }
        }
    }
}
