/*
 * Robolectric tests of the byte layouts and the TA transport. They check the size of each layout,
 * how a nested payload builds and parses back, the {request, response} size table for each TA
 * command, and whether a session's TA stays loaded. setUp calls SecureWorld.reset, so every test
 * starts with no TA loaded and no client singletons. The transport test first checks each table
 * against the sizes its client uses, then calls each client once with the table as it is and once
 * with the request size one byte shorter.
 */
package tee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.tuitzapi.TuiCommands$SendDisplayInfo$Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import R.AuthConfig;
import R.ByteBuf;
import R.KeyMaterial;
import R.PayloadBuilder;
import R.ResponseDecoder;
import R.TaAuthClient;
import app.dukpt.DukptFunctionFactory;
import device.hardware.DeviceException;
import elviren.ElviRenClient;
import elviren.ElviRenConfig;
import elviren.ElviRenKeyBuffers;
import elviren.ElviRenSlot;
import kovan.KovanAuthClient;
import kovan.KovanConfig;
import mastercard.MastercardClient;
import mastercard.MastercardConfig;
import pridalia.PridaliaAuthConfig;
import pridalia.PridaliaAuthEndCommand;
import support.SecureWorld;
import tee.device.TeeDevice;
import tee.io.KeyTypeWriter;
import tee.ta.EntryTable;
import tee.ta.Pair;
import tee.ta.TaResponseLogger;
import tee.ta.TrustedAppInfo;
import tui.TuiBuffer;
import tui.TuiConfig;
import tui.TuiSession;

@RunWith(RobolectricTestRunner.class)
public class LayoutAndTransportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SecureWorld.reset();
    }

    @Test
    public void layoutSizesAreWhatTheirCommentsGive() {
        // Each expected size is written as a sum of the sizes of the fields the layout holds, so a
        // failure shows which total has changed.
        assertEquals(54 + 4 + 16384 + 1 + 1, new PayloadBuilder(0).size());
        assertEquals(4096 + 1, new PayloadBuilder(5).size());
        assertEquals(16384 + 4097 + 16384 + 16384 + 1 + 1 + 16444, new PayloadBuilder(3).size());
        assertEquals(16384, new ResponseDecoder(1).size());
        assertEquals(74, new ResponseDecoder(2).size());
        assertEquals(2048, new ResponseDecoder(3).size());
        // ResponseDecoder(0) is expected to be exactly as large as PayloadBuilder(3).
        assertEquals(new PayloadBuilder(3).size(), new ResponseDecoder(0).size());
        assertEquals(512 + 32, new KeyMaterial(1).size());
        assertEquals(2100 + 10, new KeyMaterial(3).size());
        assertEquals(16384 + 8192 + 4 + 16384 + 16384 + 1 + 1 + 16444, new KeyMaterial(0).size());
        assertEquals(10 + 6 + 2064, new ElviRenKeyBuffers().size());
        assertEquals(4, new ElviRenSlot(0).size());
    }

    @Test
    public void nestedLayoutBuildsInAddOrderAndParsesBackLittleEndian() {
        PayloadBuilder payload = new PayloadBuilder();
        // The KeyTypeWriter is handed the builder in its constructor, and its 4 bytes come out
        // first, ahead of the key and the tail added after it.
        KeyTypeWriter type = new KeyTypeWriter(payload);
        TuiBuffer key = new TuiBuffer();
        payload.add(key);
        ByteBuf tail = new ByteBuf(3);
        payload.add(tail);
        // Stored little-endian, 0x80000102 becomes the bytes 02 01 00 80.
        type.write(0x80000102L);
        key.slots.data.setBytes(new byte[]{7, 8});
        key.slots.flag.write((short) 1);
        // The tail holds only 3 bytes, so of the four bytes set here just 9, 10 and 11 are kept.
        tail.setBytes(new byte[]{9, 10, 11, 12});

        byte[] built = payload.build();
        // The total is 4 bytes of type, 4097 bytes of TUI buffer and 3 bytes of tail, which is
        // 4104.
        assertEquals(4 + 4097 + 3, built.length);
        assertArrayEquals(new byte[]{2, 1, 0, (byte) 0x80, 7, 8, 0}, Arrays.copyOf(built, 7));
        // The flag is the last byte of the 4097-byte buffer, so it sits at 4 + 4096 = 4100.
        assertEquals(1, built[4 + 4096]);
        // The tail starts right after the buffer, at 4 + 4097 = 4101.
        assertArrayEquals(new byte[]{9, 10, 11}, Arrays.copyOfRange(built, 4101, 4104));

        // The parse side uses a layout of the same shape, with its fields created in the same
        // order, because parse fills the fields in the order they were added.
        PayloadBuilder parsed = new PayloadBuilder();
        KeyTypeWriter parsedType = new KeyTypeWriter(parsed);
        TuiBuffer parsedKey = new TuiBuffer();
        parsed.add(parsedKey);
        ByteBuf parsedTail = new ByteBuf(3);
        parsed.add(parsedTail);
        parsed.parse(built);
        assertEquals(0x80000102L, parsedType.getValue());
        assertArrayEquals(new byte[]{7, 8, 0}, Arrays.copyOf(parsedKey.slots.data.getBytes(), 3));
        assertArrayEquals(new byte[]{9, 10, 11}, parsedTail.getBytes());
        // Building again from the parsed fields gives back the original bytes exactly.
        assertArrayEquals(built, parsed.build());

        // A client's request: four u32 in order, little-endian.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 0, 4, 0, 0, 0},
                new TuiCommands$SendDisplayInfo$Request(1, 2, 3, 4).mRequest);
    }

    @Test
    public void everyTaTableSizesTheRequestsItsClientSendsAndRefusesTheRest() throws Exception {
        // {command, request, response} as the clients build and parse them.
        int[][] auth = {{17, 4097, 69695}, {19, 4097, 73794}, {20, 4097 + 16384, 69695}, {21, 4097 + 16384, 69695},
                {22, 4097, 69695}};
        int[][] elviRen = {{768, 0, 544}, {769, 128, 4}, {770, 10 + 20, 74}, {771, 128 + 6, 4},
                {772, 2048, 2080}, {773, 0, 4}, {774, 4, 4}, {775, 32, 544}};
        int[][] fdk = {{513, 54 + 144 + 10, 0}, {512, 54 + 64 + 512 + 64, 2048}, {514, 54, 4},
                {515, 54 + 2048, 2110}, {516, 54, 4}, {517, 54, 4}};
        // The Kovan table starts from the FDK table. Its first row is replaced with a new array
        // rather than changed in place, so the FDK table is not affected: the Kovan request has no
        // trailing 10 bytes.
        int[][] kovan = fdk.clone();
        kovan[0] = new int[]{513, 54 + 144, 0};
        int[][] mastercard = {{21, 16384, 0}, {22, 0, 16384}};
        int[][] tui = {{1, 4 + 1048576, 0}, {2, 0, 0}, {3, 4 + 256000, 0}, {4, 6 * 4 + 1 + 256000, 0}, {8, 16, 0},
                {9, 100, 0}};
        TrustedAppInfo[] infos = {new AuthConfig(), new ElviRenConfig(), new PridaliaAuthConfig(), new KovanConfig(),
                new MastercardConfig(), new TuiConfig()};
        int[][][] tables = {auth, elviRen, fdk, kovan, mastercard, tui};
        for (int t = 0; t < infos.length; t++) {
            HashMap entries = infos[t].table.entries;
            // Comparing the entry count as well means the table must hold exactly these commands
            // and no others.
            assertEquals(tables[t].length, entries.size());
            for (int[] row : tables[t]) {
                Pair entry = (Pair) entries.get(row[0]);
                assertEquals("command " + row[0], row[1], entry.first);
                assertEquals("command " + row[0], row[2], entry.second);
            }
        }

        // Each client's real request fills its entry exactly: with the entry one byte shorter the same
        // call answers -1, where the echo TA, loaded for it, would have answered 0.
        TaAuthClient authClient = TaAuthClient.getInstance(context);
        ElviRenClient elviRenClient = new ElviRenClient(context, new ElviRenConfig());
        PridaliaAuthEndCommand fdkClient = new PridaliaAuthEndCommand(context, new PridaliaAuthConfig());
        KovanAuthClient kovanClient = new KovanAuthClient(context, new KovanConfig());
        MastercardClient mc = new MastercardClient(context, new MastercardConfig());
        TuiSession tuiSession = new TuiSession(context, new TuiConfig());
        // The auth client appears twice because both the DUKPT certificate-chain call and
        // sendPaymentInfo go through its table. The TUI session also appears twice, once for image
        // sending and once for closing.
        TaResponseLogger[] sessions = {authClient, authClient, elviRenClient, fdkClient, kovanClient, mc, tuiSession,
                tuiSession};
        // These are the commands that each call in the calls array sends.
        int[] commands = {19, 21, 775, 513, 513, 21, 3, 2};
        Callable<?>[] calls = {
                () -> DukptFunctionFactory.INSTANCE.createFunction(context, "getCertificateChain")
                        .execute(new Bundle()).getInt("RESULT_CODE"),
                () -> authClient.sendPaymentInfo(new byte[20000]),
                () -> elviRenClient.getDeviceKey("OAEP").mResponseCode,
                () -> fdkClient.authenticate(new byte[54], new byte[144], new byte[10]),
                () -> kovanClient.authenticate(new byte[54], new byte[144], null),
                () -> mc.sendPaymentInfo(new byte[16384]),
                () -> tuiSession.sendPinPadImages(0, new byte[256000]),
                () -> {
                    try {
                        return tuiSession.closeSession();
                    } catch (DeviceException e) {
                        // If closeSession fails it throws, so the error code is taken from the
                        // exception instead, which lets the loop compare 0 and -1 the same way for
                        // every call.
                        return e.errorCode;
                    }
                }};
        for (int i = 0; i < calls.length; i++) {
            HashMap entries = sessions[i].info.table.entries;
            Pair entry = (Pair) entries.get(commands[i]);
            assertEquals("command " + commands[i], 0, calls[i].call());
            // Only the request size is lowered by one and the response size is left as it was, so
            // the -1 can come only from the request size check.
            entries.put(commands[i], new Pair(entry.first - 1, entry.second));
            assertEquals("command " + commands[i], -1, calls[i].call());
        }

        // An unknown command never reaches the loaded TA either.
        TACommandRequest request = new TACommandRequest();
        // Command 23 has no row in the Mastercard table.
        request.init(0, EntryTable.zeroBytes, 23, null);
        // The TA is loaded first, so the -1 below is caused by the command not being in the table,
        // not by the TA being unloaded.
        mc.loadTa();
        assertEquals(-1, mc.execute(request).mResponseCode);
        request.init(0, EntryTable.zeroBytes, 22, null);
        // Command 22 has a request size of 0 in its row, so an empty request passes.
        assertEquals(0, mc.execute(request).mResponseCode);
    }

    @Test
    public void authSessionKeepsBothTasLoadedUntilTheLastClose() {
        KovanAuthClient kovan = new KovanAuthClient(context, new KovanConfig());
        TrustedAppInfo authInfo = TaAuthClient.getInstance(context).authConfig;
        // The TA path depends on USE_ROOT: either the short name or a file under the chipset root
        // path.
        String name = TrustedAppInfo.USE_ROOT ? "mposkvn"
                : TrustedAppInfo.ROOT_PATH + File.separator + "000000000000000000004d70536b566e.mp3";

        // Without a hold, a command loads, runs and unloads.
        assertEquals(0, kovan.authenticate(null, null, null));
        // After one command with no session open, both configs are back at state 0, so the TA was
        // loaded and unloaded within the call.
        assertEquals(0, kovan.authConfig.state + authInfo.state);

        kovan.openAuthSession();
        kovan.openKeepLoading();
        // While the session and the keep-loading hold are open, a direct send to the TA by its
        // name succeeds.
        assertEquals(0, TeeDevice.send(name, 513, null, 0).mResponseCode);
        kovan.closeAuthSession();
        assertEquals(0, kovan.authenticate(null, null, null));
        // After the auth session is closed, the keep-loading hold still leaves both configs at
        // state 1, and commands keep working.
        assertEquals(1, kovan.authConfig.state);
        assertEquals(1, authInfo.state);

        kovan.closeKeepLoading();
        assertEquals(0, kovan.authConfig.state);
        assertEquals(0, authInfo.state);
        // Once the last hold is released, both states drop to 0 and a direct send fails with -1,
        // because the TA has been unloaded.
        assertEquals(-1, TeeDevice.send(name, 513, null, 0).mResponseCode);
    }
}
