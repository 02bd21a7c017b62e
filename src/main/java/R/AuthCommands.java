/*
 * Builds TA requests for the auth session: each command packs fixed-size ByteBuf fields through a
 * PayloadBuilder, tags them with a command id on a Paycoq request, sends them through the
 * inherited sendCommand, logs the answer and decodes it with a numbered decoder. In all three
 * sending commands a null answer becomes a DeviceException with code -1. checkIntegrity and
 * removeKey read one integer status from the decoded response and throw it as the error code
 * unless it is zero, while authStart returns the decoded bytes without any status check.
 */
package R;

import android.content.Context;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;
import com.samsung.android.knox.mpos.paycoqtzapi.PaycoqCommands$AuthStart$Request;
import com.samsung.android.knox.mpos.paycoqtzapi.PaycoqCommands$AuthStart$Response;
import com.samsung.android.knox.mpos.paycoqtzapi.PaycoqCommands$CheckIntegrity$Request;
import com.samsung.android.knox.mpos.paycoqtzapi.PaycoqCommands$CheckIntegrity$Response;
import com.samsung.android.knox.mpos.paycoqtzapi.PaycoqCommands$RemoveKey$Request;
import com.samsung.android.knox.mpos.paycoqtzapi.PaycoqCommands$RemoveKey$Response;

import device.hardware.DeviceException;
import elviren.ElviRenSlot;
import logging.Logger;
import lombok.SneakyThrows;
import tee.ta.EntryTable;
import tee.ta.TaResponseLogger;
import tee.ta.TrustedAppInfo;

/**
 * Commands shared by auth clients. Each client overrides the four TA-specific ones it offers;
 * the others throw AbstractMethodError.
 */
public abstract class AuthCommands extends AuthSession {

    /**
     * Hands the context and TA description to AuthSession, whose inherited sendCommand every
     * command below uses.
     */
    public AuthCommands(Context context, TrustedAppInfo authConfig) {
        super(context, authConfig);
    }

    /**
     * Sends command 512 with four fixed buffers of 54, 64, 512 and 64 bytes. Returns the 2048-byte
     * first field of ResponseDecoder(3).
     */
    @SneakyThrows
    public byte[] authStart(byte[] van, byte[] nonce, byte[] hashedNonce, byte[] signature) {
        Logger.info("i", "authStart: ");
        TACommandRequest request = new PaycoqCommands$AuthStart$Request();
        PayloadBuilder builder = new PayloadBuilder();
        // All four fields are registered with the builder before any of them is filled, and all
        // are filled before build packs them.
        ByteBuf uid = new ByteBuf(54);
        builder.add(uid);
        ByteBuf server_cert = new ByteBuf(64);
        builder.add(server_cert);
        ByteBuf auth_key = new ByteBuf(512);
        builder.add(auth_key);
        ByteBuf additional_key = new ByteBuf(64);
        builder.add(additional_key);
        // Arguments map to fields by position, not by name: nonce fills server_cert, signature
        // fills auth_key and hashedNonce fills additional_key.
        uid.setBytes(van);
        server_cert.setBytes(nonce);
        auth_key.setBytes(signature);
        additional_key.setBytes(hashedNonce);
        byte [] srcbuffer = builder.build();
        // Version 0 and EntryTable.zeroBytes are common to every command in this class; only the
        // id changes, 512 here, 516 for checkIntegrity and 517 for removeKey.
        request.init(0, EntryTable.zeroBytes, 512, srcbuffer);
        TACommandResponse response = sendCommand(request);
        TaResponseLogger.logResponse("authStart", response);
        // A null answer from sendCommand is reported as a load failure with code -1 instead of
        // being decoded.
        if (response == null) {
            throw DeviceException.withErrorCode("TA Loading failed", -1);
        }
        TACommandResponse result = new PaycoqCommands$AuthStart$Response(response.mResponseCode, response.mErrorMsg,
                response.mResponse);
        // Selector 3 must stay in step with how the TA fills this response.
        ResponseDecoder responseDecoder = new ResponseDecoder(3);
        responseDecoder.parse(result.mResponse);
        return responseDecoder.buffer.getBytes();
    }

    public int authenticate(byte[] unique_device_id, byte[] signedchallenge, byte[] cryptogram) {
        throw new AbstractMethodError();
    }

    public byte[] getSecureObject() {
        throw new AbstractMethodError();
    }

    public int sendPaymentInfo(byte[] paymentInfo) {
        throw new AbstractMethodError();
    }

    public int setEncryptKey(int uid, String packageName, byte[] encryptKey, byte[] wrappedDrkKey) {
        throw new AbstractMethodError();
    }

    /**
     * Sends command 516 with the challenge as one 54-byte field, decodes the status with
     * ElviRenSlot(4) and returns 0, throwing any other status.
     */
    @SneakyThrows
    public int checkIntegrity(byte[] challenge) throws DeviceException {
        Logger.info("i", "checkIntegrity: ");
        TACommandRequest request = new PaycoqCommands$CheckIntegrity$Request();
        PayloadBuilder builder = new PayloadBuilder();
        ByteBuf challenge2 = new ByteBuf(54);
        builder.add(challenge2);
        challenge2.setBytes(challenge);
        byte[] srcbuffer = builder.build();
        request.init(0, EntryTable.zeroBytes, 516, srcbuffer);
        TACommandResponse response = sendCommand(request);
        TaResponseLogger.logResponse("checkIntegrity", response);
        if (response == null) {
            throw DeviceException.withErrorCode("TA Loading failed", -1);
        }
        TACommandResponse result = new PaycoqCommands$CheckIntegrity$Response(response.mResponseCode,
                response.mErrorMsg, response.mResponse);
        // Slot 4 here against 6 in removeKey; each number must match its own command's response.
        ElviRenSlot decoder = new ElviRenSlot(4);
        decoder.parse(result.mResponse);
        int ret = (int) decoder.table.getValue();
        Logger.info("i", "ret: " + ret);
        // The code is thrown unchanged, so callers see the TA's own value.
        if (ret != 0) {
            throw DeviceException.withErrorCode("ret: " + ret, ret);
        } else {
            return ret;
        }
    }

    /**
     * Same flow as checkIntegrity but for command 517, sending the key wrapper in one 54-byte
     * field and reading the status with ElviRenSlot(6).
     */
    @SneakyThrows
    public int removeKey(byte[] keywrapper) throws DeviceException {
        Logger.info("i", "removeKey: ");
        TACommandRequest request = new PaycoqCommands$RemoveKey$Request();
        PayloadBuilder builder = new PayloadBuilder();
        ByteBuf keywrapper2 = new ByteBuf(54);
        builder.add(keywrapper2);
        keywrapper2.setBytes(keywrapper);
        byte[] srcbuffer = builder.build();
        request.init(0, EntryTable.zeroBytes, 517, srcbuffer);
        TACommandResponse response = sendCommand(request);
        TaResponseLogger.logResponse("removeKey", response);
        if (response == null) {
            throw DeviceException.withErrorCode("TA Loading failed", -1);
        }
        TACommandResponse result = new PaycoqCommands$RemoveKey$Response(response.mResponseCode,
                response.mErrorMsg, response.mResponse);
        ElviRenSlot decoder = new ElviRenSlot(6);
        decoder.parse(result.mResponse);
        int ret = (int) decoder.table.getValue();
        Logger.info("i", "ret: " + ret);
        if (ret != 0) {
            throw DeviceException.withErrorCode("ret: " + ret, ret);
        } else {
            return ret;
        }
    }
}
