/*
 * Process-wide client for the auth trusted application, created lazily by getInstance and used by
 * the other AuthSession subclasses. Each command method builds a request object and serializes its
 * arguments with PayloadBuilder. It tags the request with a command id that matches an AuthConfig
 * entry (22, 21 or 20) and sends it through the inherited sendCommand, which loads and unloads the
 * application around the call. sendPaymentInfo and setEncryptKey return the response code, or -1
 * when no response arrived; getSecureObject returns the bytes decoded from the response.
 */
package R;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;
import com.samsung.android.knox.mpos.authtzapi.AuthCommands$GetSecureObject$Request;
import com.samsung.android.knox.mpos.authtzapi.AuthCommands$GetSecureObject$Response;
import com.samsung.android.knox.mpos.authtzapi.AuthCommands$SendPaymentInfo$Request;
import com.samsung.android.knox.mpos.authtzapi.AuthCommands$SetEncryptKey$Request;

import device.hardware.DeviceException;
import logging.Logger;
import lombok.SneakyThrows;
import tee.ta.EntryTable;
import tee.ta.TaResponseLogger;
import tee.ta.TrustedAppInfo;
import tui.TuiBuffer;

public final class TaAuthClient extends AuthCommands {

    public static TaAuthClient instance = null;
    /**
     * Synchronized, so concurrent first callers create only one instance; the context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public static synchronized TaAuthClient getInstance(Context context) {
        if (TaAuthClient.instance == null) {
            TaAuthClient.instance = new TaAuthClient(context, new AuthConfig());
        }

        return TaAuthClient.instance;
    }

    public TaAuthClient(Context context, TrustedAppInfo authConfig) {
        super(context, authConfig);
    }

    // this TA offers no authenticate command
    @Override
    public final int authenticate(byte[] van, byte[] encIpek, byte[] ksn) {
        // Any call fails at runtime with AbstractMethodError instead of returning a result.
        throw new AbstractMethodError();
    }

    @Override
    public final byte[] getSecureObject() {
        Logger.info("g", "GetSecureObject: ");
        TACommandRequest request = new AuthCommands$GetSecureObject$Request();
        byte[] srcbuffer = new PayloadBuilder(5).build();
        // Command id 22 selects the AuthConfig entry sized for this selector-5 payload.
        request.init(0, EntryTable.zeroBytes, 22, srcbuffer);
        TACommandResponse response = this.sendCommand(request);
        TaResponseLogger.logResponse("GetSecureObject", response);
        // sendCommand returns null when loading fails, and that null is passed straight back to
        // the caller.
        if (response == null) {
            return null;
        }
        TACommandResponse result = new AuthCommands$GetSecureObject$Response(response.mResponseCode,
                response.mErrorMsg, response.mResponse);
        // The reply is decoded with the default layout, the same one AuthConfig uses to size
        // command 22's response, and only its first buffer is returned.
        ResponseDecoder responseDecoder = new ResponseDecoder(0);
        responseDecoder.parse(result.mResponse);
        byte[] ret = responseDecoder.buffer.getBytes();
        Logger.info("g", "GetSecureObject ret: " + response.mResponseCode + ", retLen: " + (ret == null ? "null" : ret.length));
        return ret;
    }

    @Override
    public final int sendPaymentInfo(byte[] paymentInfo) {
        Logger.info("g", "sendPaymentInfo: ");
        TACommandRequest request = new AuthCommands$SendPaymentInfo$Request();
        PayloadBuilder payloadBuilder = new PayloadBuilder();
        payloadBuilder.add(new TuiBuffer());
        ByteBuf value = new ByteBuf(16384);
        payloadBuilder.add(value);
        value.setBytes(paymentInfo);
        byte [] srcbuffer = payloadBuilder.build();
        // Command 21 uses a TuiBuffer followed by a 16384-byte buffer, matching its AuthConfig
        // entry.
        request.init(0, EntryTable.zeroBytes, 21, srcbuffer);
        TACommandResponse response = sendCommand(request);
        TaResponseLogger.logResponse("sendPaymentInfo", response);
        // -1 means sendCommand returned no response; otherwise the application's own response code
        // is returned.
        return response == null ? -1 : response.mResponseCode;
    }

    @Override
    @SneakyThrows
    public final int setEncryptKey(int load_sz, String packagename, byte[] short_code, byte[] encryptkey) {
        Logger.info("g", "setEncryptedKey: " + encryptkey.length);

        // Only one fixed package name is accepted, compared without regard to case; any other name
        // throws a DeviceException with code -1.
        if ("com.samsung.android.knox.mpostest".equalsIgnoreCase(packagename)) {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // and @SneakyThrows lets that checked exception leave this method without being
            // declared.
            ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(packagename, 0);
            int who = ai.uid;
            // load_sz must equal the package's uid: a caller passing 10123 gets through only if
            // the package runs as uid 10123, and a mismatch throws with both values in the
            // message.
            if (who == load_sz) {
                TACommandRequest request = new AuthCommands$SetEncryptKey$Request();
                PayloadBuilder payloadBuilder = new PayloadBuilder();
                TuiBuffer tui = new TuiBuffer();
                // The TuiBuffer is filled through its slots object further on: the key goes into
                // its data and its flag is set to 1.
                payloadBuilder.add(tui);
                ByteBuf value = new ByteBuf(16384);
                payloadBuilder.add(value);
                ((ByteBuf) ((ByteBuf) tui.slots).data).setBytes(encryptkey);
                ((ByteBuf) tui.slots).flag.write((short) 1);
                // short_code fills the buffer that follows the TuiBuffer, and build() below
                // serializes both in the order they were added.
                value.setBytes(short_code);
                byte[] srcbuffer = payloadBuilder.build();
                // Command id 20 matches the AuthConfig entry with this same request layout.
                request.init(0, EntryTable.zeroBytes, 20, srcbuffer);
                TACommandResponse response = this.sendCommand(request);
                TaResponseLogger.logResponse("setEncryptedKey", response);
                return response == null ? -1 : response.mResponseCode;
            } else {
                throw DeviceException.withErrorCode("setEncryptKey is not allowed for mismatch: " + who + ", " + load_sz, -1);
            }
        } else {
            throw DeviceException.withErrorCode("setEncryptKey is not allowed for Common SDK", -1);
        }
    }
}
