/*
 * Runs the BeldaFen functions from BeldaFenFunctionFactory against the TA that ElviRenConfig
 * names. Answers are preset with TeeDevice.setAnswer for a TA name and command number where a test
 * needs a specific reply. With no preset answer the TA echoes the request, and the auth-start,
 * padding-type and track2 checks rely on that echo to see what was sent. The tests cover status
 * replies, how answers are split into RESULT_DATA parts, and the -1 answers with messages for bad
 * input.
 */
package app.beldafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elviren.ElviRenConfig;
import support.SecureWorld;
import tee.device.TeeDevice;
import tee.ta.TaResponseLogger;

@RunWith(RobolectricTestRunner.class)
public class BeldaFenFunctionsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Preset answers only reach these functions when they are keyed by this TA name.
     */
    private final String ta = TaResponseLogger.taName(new ElviRenConfig());

    @Before
    public void setUp() {
        SecureWorld.reset();
    }

    /**
     * Each call creates a new operation and runs it with input, which may be null.
     */
    private Bundle run(String function, Bundle input) throws Exception {
        return BeldaFenFunctionFactory.INSTANCE.createFunction(context, function).execute(input);
    }

    @Test
    public void statusCommandsAnswerTheTaStatus() throws Exception {
        Bundle input = new Bundle();
        input.putByteArray("encryptedDIK", new byte[]{1});
        input.putByteArray("encryptedInfo", new byte[]{1});
        input.putByteArray("expiryDatePmk", new byte[]{1});
        input.putInt("keyType", 1);
        // names[i] is sent as command commands[i], so the two arrays must stay the same length and
        // in the same order. The one input bundle holds every field any of the four functions
        // needs.
        String[] names = {"beldaFenSetDIK", "beldaFenAuthEnd", "beldaFenCheckKey", "beldaFenRemoveKey"};
        int[] commands = {769, 771, 774, 773};
        for (int i = 0; i < names.length; i++) {
            // little-endian status 0x0102 + i, which the echo of the request could not give
            TeeDevice.setAnswer(ta, commands[i], new byte[]{(byte) (2 + i), 1, 0, 0});
            // For i = 0 the answer bytes 02 01 00 00, read little-endian, give 0x0102 = 258. For i
            // = 3 they give 0x0105.
            assertEquals(names[i], 0x102 + i, run(names[i], input).getInt("RESULT_CODE"));
        }
        // IsSupported runs with null input and answers 0 with no RESULT_DATA.
        Bundle supported = run("beldaFenIsSupported", null);
        assertEquals(0, supported.getInt("RESULT_CODE"));
        assertFalse(supported.containsKey("RESULT_DATA"));
    }

    @Test
    public void authStartSendsTidAndModelPaddedWithX() throws Exception {
        // The model is five characters long, so three X's of padding bring it to eight.
        SystemProperties.set("ro.product.model", "SM-A5");
        byte[] tid = "0123456789".getBytes(StandardCharsets.US_ASCII);
        Bundle input = new Bundle();
        input.putByteArray("tid", tid);
        Bundle result = run("beldaFenAuthStart", input);
        assertEquals(0, result.getInt("RESULT_CODE"));
        byte[] data = result.getByteArray("RESULT_DATA");
        // The 74-byte echo holds the 10-byte tid at 0..9, the padded model at 10..17, and a zero
        // at 18.
        assertEquals(74, data.length);
        assertArrayEquals(tid, Arrays.copyOfRange(data, 0, 10));
        assertEquals("SM-A5XXX", new String(data, 10, 8, StandardCharsets.US_ASCII));
        assertEquals(0, data[18]);
    }

    @Test
    public void deviceKeyFormsGiveTwoParts() throws Exception {
        // 544 = 512 + 32. The answer is split at 512, and a marker byte at the start of each part
        // shows which part landed in which key.
        byte[] answer = new byte[544];
        answer[0] = 1;
        answer[512] = 2;
        TeeDevice.setAnswer(ta, 768, answer);
        Bundle plain = run("beldaFenGetDeviceKey", null);
        assertEquals(0, plain.getInt("RESULT_CODE"));
        assertEquals(1, plain.getByteArray("RESULT_DATA")[0]);
        assertEquals(512, plain.getByteArray("RESULT_DATA").length);
        assertEquals(2, plain.getByteArray("RESULT_DATA2")[0]);
        assertEquals(32, plain.getByteArray("RESULT_DATA2").length);

        Bundle input = new Bundle();
        input.putString("paddingType", "OAEP");
        // The exact string "OAEP" is accepted; the lowercase "oaep" is refused below.
        Bundle oaep = run("beldaFenGetDeviceKeyWithPaddingType", input);
        assertEquals(0, oaep.getInt("RESULT_CODE"));
        byte[] first = oaep.getByteArray("RESULT_DATA");
        assertEquals(512, first.length);
        // the echo TA hands back the padding type the request carried
        assertEquals("OAEP", new String(first, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(32, oaep.getByteArray("RESULT_DATA2").length);
    }

    @Test
    public void seedEncryptGivesTagLengthAndData() throws Exception {
        // Bytes are numbered from 1 so that each cut point can be recognised. 2000 is accepted
        // while 2001 is refused in the input-mistakes test.
        byte[] track2 = new byte[2000];
        for (int i = 0; i < track2.length; i++) {
            track2[i] = (byte) (i + 1);
        }
        Bundle input = new Bundle();
        input.putByteArray("track2", track2);
        Bundle result = run("beldaFenSeedEncrypt", input);
        assertEquals(0, result.getInt("RESULT_CODE"));
        // The first 10 bytes come back as RESULT_DATA and the next 6 as RESULT_DATA2.
        assertArrayEquals(Arrays.copyOfRange(track2, 0, 10), result.getByteArray("RESULT_DATA"));
        assertArrayEquals(Arrays.copyOfRange(track2, 10, 16), result.getByteArray("RESULT_DATA2"));
        byte[] data = result.getByteArray("RESULT_DATA3");
        // The remaining 2000 - 16 = 1984 bytes start RESULT_DATA3. The part is 2064 bytes long,
        // and the first byte after the copied data is zero.
        assertEquals(2064, data.length);
        assertArrayEquals(Arrays.copyOfRange(track2, 16, 2000), Arrays.copyOfRange(data, 0, 1984));
        assertEquals(0, data[1984]);
    }

    @Test
    public void inputMistakesAnswerMinusOneWithTheirMessage() throws Exception {
        Bundle onlyInfo = new Bundle();
        onlyInfo.putByteArray("encryptedInfo", new byte[]{1});
        Bundle onlyExpiry = new Bundle();
        onlyExpiry.putByteArray("expiryDatePmk", new byte[]{1});
        Bundle lowerPadding = new Bundle();
        lowerPadding.putString("paddingType", "oaep");
        Bundle longTrack = new Bundle();
        longTrack.putByteArray("track2", new byte[2001]);
        // Each row holds a function name, its input and the expected message. Every row must
        // answer -1.
        Object[][] cases = {
                {"beldaFenSetDIK", new Bundle(), "setDIK data is null"},
                {"beldaFenAuthStart", new Bundle(), "authStart input is null"},
                {"beldaFenCheckKey", new Bundle(), "checkKey data is null"},
                {"beldaFenGetDeviceKeyWithPaddingType", new Bundle(), "paddingType null"},
                {"beldaFenGetDeviceKeyWithPaddingType", lowerPadding, "paddingType oaep"},
                {"beldaFenSeedEncrypt", new Bundle(), "encrypt failed. data is invalid: null"},
                {"beldaFenSeedEncrypt", longTrack, "encrypt failed. data is invalid: 2001"},
                {"beldaFenAuthEnd", onlyInfo, "authEnd input is null"},
                {"beldaFenAuthEnd", onlyExpiry, "authEnd input is null"},
        };
        for (Object[] c : cases) {
            Bundle result = run((String) c[0], (Bundle) c[1]);
            // The expected message doubles as the failure label, so a failing row names itself.
            assertEquals((String) c[2], -1, result.getInt("RESULT_CODE"));
            assertEquals(c[2], result.getString("RESULT_MESSAGE"));
        }
    }
}
