/*
 * Fetches the auth TA's certificate chain through the shared TaAuthClient for this context and
 * turns the answer into a result bundle: RESULT_CODE is the TA's response code, and RESULT_DATA
 * and RESULT_DATA2 hold the two decoded buffers.
 */
package app.cert;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;
import com.samsung.android.knox.mpos.authtzapi.AuthCommands$GetCertificateChain$Request;
import com.samsung.android.knox.mpos.authtzapi.AuthCommands$GetCertificateChain$Response;

import app.operation.OperationResult;
import R.KeyMaterial;
import R.PayloadBuilder;
import R.TaAuthClient;
import tee.ta.EntryTable;
import tee.ta.TaResponseLogger;
import tui.TuiBuffer;

/**
 * The auth TA's command 19: answers the TA's code and the two buffers of KeyMaterial(0).
 */
public final class CertificateChainOperation extends OperationResult {
    public CertificateChainOperation(Context context) {
        super(context);
    }

    @Override
    public final Bundle execute(Bundle bundle) {
        TACommandRequest request = new AuthCommands$GetCertificateChain$Request();
        PayloadBuilder payload = new PayloadBuilder();
        // The request carries one default TuiBuffer as its only payload field.
        payload.add(new TuiBuffer());
        request.init(0, EntryTable.zeroBytes, 19, payload.build());
        TACommandResponse response = TaAuthClient.getInstance(this.context).sendCommand(request);
        TaResponseLogger.logResponse("getCertificateChain", response);
        // A missing response gives code -1, the message "no response" and no data, without
        // throwing.
        if (response == null) {
            return buildResult(-1, "no response", null, null, null);
        }
        TACommandResponse result = new AuthCommands$GetCertificateChain$Response(response.mResponseCode,
                response.mErrorMsg, response.mResponse);
        KeyMaterial chain = new KeyMaterial(0);
        chain.parse(result.mResponse);
        // No message is set here, and the TA's code is passed through whether or not it is zero,
        // so callers must check RESULT_CODE.
        return buildResult(result.mResponseCode, null, chain.firstBuffer.getBytes(), chain.secondBuffer.getBytes(), null);
    }
}
