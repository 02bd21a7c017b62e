/*
 * Sends commands to the TUI TA through the base's sendRequest, which loads the TA first. Commands
 * 1 and 3 use the same layout: a 32-bit field, then a fixed-size byte area that the data is copied
 * into. Command 2 sends no payload. startSession and closeSession turn a non-zero response code
 * into a DeviceException through checked. sendPinPadImages returns the code unchanged. release
 * unloads the TA.
 */
package tui;

import android.content.Context;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;
import com.samsung.android.knox.mpos.tuitzapi.TuiCommands$CloseTuiSession$Request;
import com.samsung.android.knox.mpos.tuitzapi.TuiCommands$SendPinPadImages$Request;
import com.samsung.android.knox.mpos.tuitzapi.TuiCommands$StartTuiSession$Request;

import R.ByteBuf;
import R.PayloadBuilder;
import device.hardware.DeviceException;
import tee.io.KeyTypeWriter;
import tee.ta.EntryTable;
import tee.ta.TaResponseLogger;
import tee.ta.TrustedAppInfo;

/**
 * Session with the TUI TA, which shows the secure PIN pad.
 */
public final class TuiSession extends TaResponseLogger {
    public static TuiSession instance;
    /**
     * This config is shared, and its state field shows whether the TUI TA is loaded; callers check
     * it after a session is released.
     */
    public static final TuiConfig defaultConfig = new TuiConfig();

    public TuiSession(Context context, TrustedAppInfo info) {
        super(context, info);
    }

    public final boolean loadTuiTa() {
        return loadTa();
    }

    // Command 3: the image type, then the images.
    public final int sendPinPadImages(int imageType, byte[] images) {
        TACommandRequest request = new TuiCommands$SendPinPadImages$Request();
        PayloadBuilder payload = new PayloadBuilder();
        KeyTypeWriter type = new KeyTypeWriter(payload);
        ByteBuf data = new ByteBuf(256000);
        payload.add(data);
        type.write(imageType);
        data.setBytes(images);
        // build() copies size() bytes, so the request always carries the header plus the whole
        // 256000-byte area, however short images is.
        request.init(0, EntryTable.zeroBytes, 3, payload.build());
        TACommandResponse response = sendRequest(request);
        logResponse("sendPinPadImages", response);
        // A non-zero code is returned to the caller unchanged; it does not become an exception
        // here.
        return response.mResponseCode;
    }

    // Command 1: the layout's length, then the layout image.
    public final int startSession(byte[] layout) throws DeviceException {
        TACommandRequest request = new TuiCommands$StartTuiSession$Request();
        PayloadBuilder payload = new PayloadBuilder();
        KeyTypeWriter length = new KeyTypeWriter(payload);
        ByteBuf data = new ByteBuf(1048576);
        payload.add(data);
        // The header holds the layout's byte count. A null layout throws here, before anything is
        // sent.
        length.write(layout.length);
        data.setBytes(layout);
        request.init(0, EntryTable.zeroBytes, 1, payload.build());
        return checked("startSession", sendRequest(request));
    }

    // Command 2, with no payload.
    public final int closeSession() throws DeviceException {
        TACommandRequest request = new TuiCommands$CloseTuiSession$Request();
        // A null payload passes execute as length 0, which command 2's zero limit allows.
        request.init(0, EntryTable.zeroBytes, 2, null);
        return checked("closeSession", sendRequest(request));
    }

    public final void release() {
        unloadTa();
    }

    /**
     * This logs first, so failures are logged too. It returns 0 on success. A response code of 5
     * instead throws a DeviceException that carries code 5 and the response's message.
     */
    private static int checked(String name, TACommandResponse response) throws DeviceException {
        logResponse(name, response);
        if (response.mResponseCode != 0) {
            throw DeviceException.withErrorCode(name + " failed: " + response.mErrorMsg, response.mResponseCode);
        }
        return 0;
    }
}
