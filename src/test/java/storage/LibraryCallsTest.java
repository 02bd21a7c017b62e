/*
 * Robolectric tests for the storage and support classes around the payment agent. They cover the
 * key file's write, read and delete cycle, the device and chipset checks, chunked logging, the
 * executor singleton, a result-receiver binder and MPOSPayInfo parcelling. setUp clears the
 * secure-world sessions before each test. The chipset test depends on values that are computed
 * once for the whole run.
 */
package storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import app.concurrent.AppExecutors;
import com.samsung.android.knox.mpos.secta.MPOSPayInfo;
import device.hardware.ChipsetInfo;
import ipc.IResultReceiver;
import ipc.ResultReceiverBinder;
import logging.Logger;
import support.SecureWorld;
import tee.ta.TrustedAppInfo;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    /**
     * The application context supplies the private storage that the key file tests write to.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SecureWorld.reset();
    }

    @Test
    public void keyFileIsWrittenReadAndDeletedAndEmptyDataIsRefused() {
        // Before anything is written, reading the key file gives null.
        assertNull(KeyFileUtils.readKeyFile(context));
        assertTrue(KeyFileUtils.writeKeyFile(context, new byte[]{1, 2, 3}));
        // An empty array is refused and so is null. Neither call replaces the three bytes written
        // just before.
        assertFalse(KeyFileUtils.writeKeyFile(context, new byte[0]));
        assertFalse(KeyFileUtils.writeKeyFile(context, null));
        assertArrayEquals(new byte[]{1, 2, 3}, KeyFileUtils.readKeyFile(context));
        KeyFileUtils.deleteKeyFile(context);
        assertNull(KeyFileUtils.readKeyFile(context));
    }

    @Test
    public void deviceChecksReadTheBuildAndTheFoldFeature() {
        // With the fold feature set, the maker's Configuration field is read, which Robolectric lacks.
        assertEquals(-1, KeyFileUtils.getDisplayDeviceType(context));
        assertFalse(KeyFileUtils.isTuiUnsupported());
        ShadowBuild.setDevice("SCG11");
        // The device check compares the exact name "SCG11", so the lowercase name passed next does
        // not match.
        assertTrue(KeyFileUtils.isTuiUnsupported());
        ShadowBuild.setDevice("scg11");
        assertFalse(KeyFileUtils.isTuiUnsupported());
    }

    @Test
    public void chipsetGivesTheTaRootPath() {
        // Computed once per run from the Robolectric defaults: a board without digits gives ro.chipname's "0".
        String chipset = ChipsetInfo.describeChipset();
        // Robolectric's default board has no digits in it, so the chipset string falls back to the
        // value of ro.chipname.
        assertEquals("0", chipset);
        // The TA root path is built as "ta", then "qc" or "bf" depending on the Qualcomm check,
        // then the chipset string, joined with the platform file separator.
        assertEquals("ta" + File.separator + (ChipsetInfo.isQualcomm() ? "qc" : "bf") + File.separator + chipset,
                TrustedAppInfo.ROOT_PATH);
        // The first line in the log under this tag reports the chipset that was described.
        assertEquals("MN :   0", ShadowLog.getLogsForTag("MPOSAgent_ChipsetInfo").get(0).msg);

        ShadowBuild.setBoard("kalama");
        // The board name alone decides the check here: "kalama" counts as Qualcomm and "exynos990"
        // does not.
        assertTrue(ChipsetInfo.isQualcomm());
        ShadowBuild.setBoard("exynos990");
        assertFalse(ChipsetInfo.isQualcomm());
        // A hardware value of "QCOM" makes the check true even while the board is still
        // "exynos990".
        ShadowBuild.setHardware("QCOM");
        assertTrue(ChipsetInfo.isQualcomm());
    }

    @Test
    public void loggerWritesToLogcatIn2000CharacterChunks() {
        // 4500 characters split into chunks of 2000, 2000 and 500, so exactly three lines are
        // logged.
        Logger.info("Test", "a".repeat(2000) + "b".repeat(2000) + "c".repeat(500));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MPOSAgent_Test");
        assertEquals(3, logs.size());
        assertEquals("b".repeat(2000), logs.get(1).msg);
        assertEquals("c".repeat(500), logs.get(2).msg);
        // The last chunk is still logged at INFO, so every chunk keeps the level of the original
        // call.
        assertEquals(Log.INFO, logs.get(2).type);
    }

    @Test
    public void appExecutorsHasOneInstance() {
        AppExecutors executors = AppExecutors.getInstance();
        assertSame(executors, AppExecutors.getInstance());
        // The lock field holds an AppExecutors object.
        assertTrue(executors.lock instanceof AppExecutors);
    }

    @Test
    public void resultReceiverBinderAnswersItsDescriptorAndConsumesASend() throws Exception {
        ResultReceiverBinder binder = new ResultReceiverBinder(null);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface transaction writes the descriptor into the reply, and transact returns
        // true.
        assertTrue(binder.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals(IResultReceiver.DESCRIPTOR, reply.readString());

        // The data parcel is written as the interface token, then the int 5, then the int 1, then
        // the bundle. It is the same parcel the interface transaction was given, which left it
        // empty.
        data.writeInterfaceToken(IResultReceiver.DESCRIPTOR);
        data.writeInt(5);
        data.writeInt(1);
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        bundle.writeToParcel(data, 0);
        assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0));
        // No bytes are left unread, so the binder reads every field that was written.
        assertEquals(0, data.dataAvail());
    }

    @Test
    public void payInfoParcelRoundTripsItsData() {
        // The null case checks that a null array comes back as null, not as an empty array, and
        // that the parcel is still fully read.
        for (byte[] bytes : new byte[][]{{1, 2, 3}, null}) {
            MPOSPayInfo info = new MPOSPayInfo();
            info.data = bytes;
            Parcel parcel = Parcel.obtain();
            info.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            assertArrayEquals(bytes, MPOSPayInfo.CREATOR.createFromParcel(parcel).data);
            assertEquals(0, parcel.dataAvail());
        }
    }
}
