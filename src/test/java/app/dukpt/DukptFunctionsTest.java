/*
 * Drives the m_dukpt_ functions and getCertificateChain through DukptFunctionFactory. Each input
 * carries a van that selects the TA: FDK or KOVAN, while any other value answers -13. The tests
 * show that auth step 0 loads both the van's auth session and the shared TaAuthClient, and that
 * step 1 unloads both. They also cover how encrypt and certificate answers are split, how
 * integrity and remove-key statuses map to result codes, and that without a preset answer the TA
 * echoes the request.
 */
package app.dukpt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import R.AuthConfig;
import R.AuthSession;
import R.TaAuthClient;
import app.dukpt2.DukptOperation;
import app.operation.OperationResult;
import kovan.KovanAuthClient;
import kovan.KovanConfig;
import pridalia.PridaliaAuthConfig;
import pridalia.PridaliaAuthEndCommand;
import support.SecureWorld;
import tee.device.TeeDevice;
import tee.ta.TaResponseLogger;

@RunWith(RobolectricTestRunner.class)
public class DukptFunctionsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SecureWorld.reset();
    }

    /**
     * The helper puts the van and one byte array under key. Tests that need no data pass the key
     * "x" with null.
     */
    private Bundle run(String function, String van, String key, byte[] value) throws Exception {
        Bundle input = new Bundle();
        input.putString("van", van);
        input.putByteArray(key, value);
        return DukptFunctionFactory.INSTANCE.createFunction(context, function).execute(input);
    }

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    @Test
    public void authSessionOpenedByStep0StaysOpenUntilStep1ClosesItOnBothVans() throws Exception {
        OperationResult step1 = DukptFunctionFactory.INSTANCE.createFunction(context, "m_dukpt_authA5_step1");
        // One step-1 operation is created and reused for both vans, so it must work for more than
        // one call.
        assertEquals("DUKPTAuthEnd", ((DukptOperation) step1).getTypeName());
        for (String van : new String[]{"FDK", "KOVAN"}) {
            byte[] nonce = filled(64, 1);
            byte[] hashedNonce = filled(64, 2);
            byte[] signature = filled(512, 3);
            Bundle input = new Bundle();
            input.putString("van", van);
            input.putByteArray("nonce", nonce);
            input.putByteArray("hashedNonce", hashedNonce);
            input.putByteArray("signature", signature);
            // Step 0 is created anew from the factory for each van.
            Bundle started = DukptFunctionFactory.INSTANCE.createFunction(context, "m_dukpt_authA5_step0").execute(input);
            assertEquals(0, started.getInt("RESULT_CODE"));
            assertEquals("SUCCESS", started.getString("RESULT_MESSAGE"));
            // The echo TA hands back the 54 + 64 + 512 + 64 request: van, nonce, signature, hashed nonce.
            byte[] data = started.getByteArray("RESULT_DATA");
            // The answer buffer is 2048 bytes long, and the 694 echoed request bytes sit at its
            // start.
            assertEquals(2048, data.length);
            // The van name begins the 54-byte van field: 3 bytes for FDK and 5 for KOVAN.
            assertArrayEquals(van.getBytes(StandardCharsets.UTF_8), Arrays.copyOf(data, van.length()));
            assertArrayEquals(nonce, Arrays.copyOfRange(data, 54, 118));
            assertArrayEquals(signature, Arrays.copyOfRange(data, 118, 630));
            assertArrayEquals(hashedNonce, Arrays.copyOfRange(data, 630, 694));

            // FDK's auth session is PridaliaAuthEndCommand.instance and KOVAN's is
            // KovanAuthClient.instance. TaAuthClient.instance is opened alongside either one.
            AuthSession session = van.equals("FDK") ? PridaliaAuthEndCommand.instance : KovanAuthClient.instance;
            AuthSession auth = TaAuthClient.instance;
            assertTrue(session.authSessionOpen && auth.authSessionOpen);
            // A config state of 1 means its TA is loaded.
            assertEquals(1, session.authConfig.state);
            assertEquals(1, auth.authConfig.state);

            // FDK's TA takes 54 + 144 + 10 bytes, KOVAN's 54 + 144: a longer payload would answer -1.
            input = new Bundle();
            input.putString("van", van);
            input.putByteArray("encIpek", filled(144, 4));
            input.putByteArray("ksn0", filled(10, 5));
            // A 0 here means step 1 accepted the payload for this van and that both sessions are
            // now closed.
            assertEquals(0, step1.execute(input).getInt("RESULT_CODE"));
            assertFalse(session.authSessionOpen || auth.authSessionOpen);
            assertEquals(0, session.authConfig.state);
            assertEquals(0, auth.authConfig.state);
        }
    }

    @Test
    public void encryptAnswersKsnAndEncryptedTrack2() throws Exception {
        OperationResult encrypt = DukptFunctionFactory.INSTANCE.createFunction(context, "m_dukpt_encrypt");
        assertEquals("DUKPTAESEncrypt", ((DukptOperation) encrypt).getTypeName());
        // The 2110-byte answer holds 2100 bytes of 6 and then ten bytes of 7. The last ten bytes
        // become RESULT_DATA, the KSN, and the first 2100 become RESULT_DATA2.
        byte[] answer = filled(2110, 6);
        Arrays.fill(answer, 2100, 2110, (byte) 7);
        // Command 515 on KOVAN's TA is the encrypt command.
        TeeDevice.setAnswer(TaResponseLogger.taName(new KovanConfig()), 515, answer);
        Bundle input = new Bundle();
        input.putString("van", "KOVAN");
        input.putByteArray("track2", filled(37, 8));
        Bundle result = encrypt.execute(input);
        assertEquals(0, result.getInt("RESULT_CODE"));
        assertArrayEquals(filled(10, 7), result.getByteArray("RESULT_DATA"));
        assertArrayEquals(filled(2100, 6), result.getByteArray("RESULT_DATA2"));

        // Without a set answer the echo TA returns the request: the van field, then track2.
        byte[] track2 = filled(37, 8);
        byte[] enc = run("m_dukpt_encrypt", "FDK", "track2", track2).getByteArray("RESULT_DATA2");
        // The echo starts with the 54-byte van field, so the 37 track2 bytes sit at 54..90.
        assertArrayEquals("FDK".getBytes(StandardCharsets.UTF_8), Arrays.copyOf(enc, 3));
        assertArrayEquals(track2, Arrays.copyOfRange(enc, 54, 91));
    }

    @Test
    public void checkIpekAndIsSupportedAnswerTheStatusUnmapped() throws Exception {
        // Check-IPEK (command 514) passes status 1 through as code 1, while integrity and
        // remove-key map their statuses.
        TeeDevice.setAnswer(TaResponseLogger.taName(new KovanConfig()), 514, new byte[]{1, 0, 0, 0});
        assertEquals(1, run("m_dukpt_check_ipek", "KOVAN", "x", null).getInt("RESULT_CODE"));
        // IsSupported answers 0 here with no preset answer.
        assertEquals(0, run("m_dukpt_is_supported", "KOVAN", "x", null).getInt("RESULT_CODE"));
    }

    @Test
    public void integrityAndRemoveKeyStatusesMapAndUnknownVanAnswersMinus13() throws Exception {
        String fdk = TaResponseLogger.taName(new PridaliaAuthConfig());
        // Each pair is a status and the code it becomes. Status 1 gives -12 and status 2 gives
        // -11, while 0 and 5 pass through unchanged.
        int[][] statusToCode = {{0, 0}, {1, -12}, {2, -11}, {5, 5}};
        for (String function : new String[]{"m_dukpt_check_integrity", "m_dukpt_remove_key"}) {
            // Integrity uses command 516 and remove-key uses command 517.
            int command = function.equals("m_dukpt_check_integrity") ? 516 : 517;
            for (int[] pair : statusToCode) {
                // Each call unloads the TA, which drops the answer: set it again every time.
                TeeDevice.setAnswer(fdk, command, new byte[]{(byte) pair[0], 0, 0, 0});
                assertEquals(function + " " + pair[0], pair[1], run(function, "FDK", "x", null).getInt("RESULT_CODE"));
            }
        }
        Bundle unknown = run("m_dukpt_check_integrity", "VISA", "x", null);
        assertEquals(-13, unknown.getInt("RESULT_CODE"));
        assertEquals("UNKNOWN VAN: VISA", unknown.getString("RESULT_MESSAGE"));
        // A missing van reads as null and gets the same -13 answer, with "null" in the message.
        Bundle missing = run("m_dukpt_encrypt", null, "track2", new byte[1]);
        assertEquals(-13, missing.getInt("RESULT_CODE"));
        assertEquals("UNKNOWN VAN: null", missing.getString("RESULT_MESSAGE"));
    }

    @Test
    public void getCertificateChainAnswersTheTwoBuffersOfTheAuthTa() throws Exception {
        // The 24576-byte answer holds 16384 bytes of 1 and then 8192 bytes of 2, so the check can
        // see where it is cut.
        byte[] answer = filled(16384 + 8192, 1);
        Arrays.fill(answer, 16384, answer.length, (byte) 2);
        // Command 19 on the auth TA gives the certificate chain.
        TeeDevice.setAnswer(TaResponseLogger.taName(new AuthConfig()), 19, answer);
        Bundle result = DukptFunctionFactory.INSTANCE.createFunction(context, "getCertificateChain").execute(new Bundle());
        assertEquals(0, result.getInt("RESULT_CODE"));
        assertArrayEquals(filled(16384, 1), result.getByteArray("RESULT_DATA"));
        assertArrayEquals(filled(8192, 2), result.getByteArray("RESULT_DATA2"));
        // The auth TA is unloaded again once the chain has been read.
        assertEquals(0, TaAuthClient.instance.authConfig.state);
    }
}
