/*
 * Exercises the confirm view through showConfirmView and mc_showConfirmView against a fake host.
 * The host has an installed package whose Resources answer every pin-pad drawable name with an 8x8
 * bitmap. A sensor-privacy binder service records listener registrations and privacy switches.
 * Each case builds a confirm bundle and runs it through the factory its name selects, then checks
 * the code, the data, and through assertReleased that the TUI and auth TAs are unloaded and no
 * privacy listener remains. Further tests cover the pay-info validators and parcel round trips.
 */
package app.pinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.ISensorPrivacyListener;
import android.hardware.ISensorPrivacyManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.knox.mpos.MPOSPayInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import R.AuthCommands;
import R.AuthConfig;
import R.TaAuthClient;
import app.dukpt.DukptFunctionFactory;
import app.mc.McFunctionFactory;
import app.payment.PaymentInfoOperation;
import mastercard.MastercardClient;
import mastercard.MastercardConfig;
import support.Certificates;
import support.SecureWorld;
import tee.device.TeeDevice;
import tee.ta.TaResponseLogger;
import tui.TuiSession;

@RunWith(RobolectricTestRunner.class)
public class ConfirmViewTest {
    /**
     * This is the only package the fake Resources answer for; other names find nothing.
     */
    private static final String PKG = "com.example.pinpad";
    /**
     * The field is static because the static mcInfo helper reads it. setUp sets it before each
     * test.
     */
    private static X509Certificate leaf;
    private final Context context = RuntimeEnvironment.getApplication();
    // What the sensor-privacy service holds: the registered listeners and each privacy switch.
    private final Set<Object> listeners = new HashSet<>();
    private final List<Boolean> privacy = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SecureWorld.reset();
        // The host's side: the calling app with its pin-pad drawables, and the sensor-privacy service.
        Set<String> drawables = new HashSet<>(Arrays.asList("knox_mpos_softkey_back", "knox_mpos_pindot",
                "knox_mpos_pindot_clear"));
        // Each key gets a plain drawable and a _prs drawable. Keys starting with "s" take the
        // shorter prefix, and the digits, del and ok take the pinpad prefix.
        for (String key : new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "del", "ok", "softkey_back"}) {
            drawables.add((key.startsWith("s") ? "knox_mpos_" : "knox_mpos_pinpad_") + key);
            drawables.add((key.startsWith("s") ? "knox_mpos_" : "knox_mpos_pinpad_") + key + "_prs");
        }
        PackageInfo app = new PackageInfo();
        app.packageName = PKG;
        shadowOf(context.getPackageManager()).installPackage(app);
        Resources own = context.getResources();
        // The faked Resources are registered only for PKG, and they share the app's own assets,
        // metrics and configuration.
        ShadowPackageManager.resources.put(PKG, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Every known drawable name resolves to id 1. An unknown name, another resource
                // type or another package gets 0.
                return drawables.contains(name) && "drawable".equals(type) && PKG.equals(pkg) ? 1 : 0;
            }

            @Override
            public Drawable getDrawable(int id, Theme theme) {
                // Any id other than 1 throws NotFoundException, just as a missing drawable would.
                if (id != 1) {
                    throw new NotFoundException();
                }
                // A fresh 8x8 bitmap is returned on every call.
                return new BitmapDrawable(this, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            }
        });
        // The fake is registered under the name "sensor_privacy".
        ShadowServiceManager.addBinderService("sensor_privacy", ISensorPrivacyManager.class, new ISensorPrivacyManager.Default() {
            @Override
            public void addSensorPrivacyListener(ISensorPrivacyListener listener) {
                // Each entry pairs a kind with the listener, so a remove only matches a
                // registration of the same kind.
                listeners.add(Arrays.asList("all", listener));
            }

            @Override
            public void addToggleSensorPrivacyListener(ISensorPrivacyListener listener) {
                listeners.add(Arrays.asList("toggle", listener));
            }

            @Override
            public void removeSensorPrivacyListener(ISensorPrivacyListener listener) {
                listeners.remove(Arrays.asList("all", listener));
            }

            @Override
            public void removeToggleSensorPrivacyListener(ISensorPrivacyListener listener) {
                listeners.remove(Arrays.asList("toggle", listener));
            }

            @Override
            public void setSensorPrivacy(boolean enable) {
                // Each switch is appended in call order, so tests can assert the exact sequence.
                privacy.add(enable);
            }
        });
        leaf = Certificates.leaf();
    }

    @Test
    public void showConfirmViewAnswersTheSecureObjectAndReleasesEverything() throws Exception {
        // Command 22 on the auth TA answers three bytes.
        TeeDevice.setAnswer(TaResponseLogger.taName(new AuthConfig()), 22, new byte[]{1, 2, 3});
        Bundle result = run("showConfirmView", confirmBundle(payInfo("AES128")));
        assertEquals(0, result.getInt("RESULT_CODE"));
        byte[] secureObject = result.getByteArray("RESULT_DATA");
        // The secure object is the full 16384-byte buffer: the three answer bytes first, then
        // zeros.
        assertEquals(16384, secureObject.length);
        assertArrayEquals(new byte[]{1, 2, 3, 0}, Arrays.copyOf(secureObject, 4));
        // Privacy is switched on for the view and off afterwards, in that order.
        assertEquals(Arrays.asList(true, false), privacy);
        assertReleased();
    }

    @Test
    public void mcShowConfirmViewShapesTheSecureObjectByAlgorithm() throws Exception {
        // The 20 bytes are numbered 1..20 so a cut at 16 can be seen.
        byte[] object = new byte[20];
        for (int i = 0; i < object.length; i++) {
            object[i] = (byte) (i + 1);
        }
        String mcTa = TaResponseLogger.taName(new MastercardConfig());
        TeeDevice.setAnswer(mcTa, 22, object);
        // With RSA the whole 16384-byte buffer comes back as RESULT_DATA.
        Bundle rsa = run("mc_showConfirmView", confirmBundle(mcInfo("RSA", null)));
        assertEquals(0, rsa.getInt("RESULT_CODE"));
        assertArrayEquals(object, Arrays.copyOf(rsa.getByteArray("RESULT_DATA"), 20));
        assertEquals(16384, rsa.getByteArray("RESULT_DATA").length);
        assertReleased();

        // The closed TA dropped its answer; this time the bundle comes over a parcel, as from the host.
        TeeDevice.setAnswer(mcTa, 22, object);
        // With ISO4 the first 16 bytes go to RESULT_DATA and the rest to RESULT_DATA2.
        Bundle iso4 = run("mc_showConfirmView", overBinder(confirmBundle(mcInfo("ISO4", new byte[]{5, 4}))));
        assertEquals(0, iso4.getInt("RESULT_CODE"));
        assertArrayEquals(Arrays.copyOf(object, 16), iso4.getByteArray("RESULT_DATA"));
        byte[] rest = iso4.getByteArray("RESULT_DATA2");
        // 16384 - 16 = 16368 bytes, starting with bytes 17..20 of the answer.
        assertEquals(16384 - 16, rest.length);
        assertArrayEquals(Arrays.copyOfRange(object, 16, 20), Arrays.copyOf(rest, 4));
        assertReleased();
    }

    @Test
    public void mcIsSupportedAndTheConfirmViewRefuseATuiUnsupportedDevice() throws Exception {
        // mc_isSupported answers 0 on the default device and -2 after the device is changed.
        assertEquals(0, run("mc_isSupported", new Bundle()).getInt("RESULT_CODE"));
        ShadowBuild.setDevice("SC-55B");
        assertEquals(-2, run("mc_isSupported", new Bundle()).getInt("RESULT_CODE"));
        // On that device the confirm view answers -13 and never switches privacy.
        assertEquals(-13, run("showConfirmView", confirmBundle(payInfo("AES128"))).getInt("RESULT_CODE"));
        assertTrue(privacy.isEmpty());
    }

    @Test
    public void confirmViewErrorsAnswerTheirCodeAndStillRelease() throws Exception {
        Bundle noPackage = confirmBundle(payInfo("AES128"));
        noPackage.remove("pkgName");
        // Without pkgName the view answers -1 and still releases.
        assertEquals(-1, run("showConfirmView", noPackage).getInt("RESULT_CODE"));
        assertReleased();

        // ISO4 pay info without a pan is refused by isPaymentInfoValid in the converter test, and
        // here it answers -5.
        assertEquals(-5, run("showConfirmView", confirmBundle(payInfo("ISO4"))).getInt("RESULT_CODE"));
        assertReleased();

        Bundle turned = confirmBundle(payInfo("AES128"));
        // The bundle's rotation of 1 against the actual 0 gives the mismatch message.
        turned.putInt("rotate", 1);
        Bundle result = run("showConfirmView", turned);
        assertEquals(-1, result.getInt("RESULT_CODE"));
        assertEquals("rotation mismatch: 0, 1", result.getString("RESULT_MESSAGE"));
        assertReleased();

        // A package that isn't installed lends no pictures: the view still answers and releases.
        Bundle absent = confirmBundle(payInfo("AES128"));
        absent.putString("pkgName", "com.example.absent");
        // Only the presence of a result code is checked, not its value.
        assertTrue(run("showConfirmView", absent).containsKey("RESULT_CODE"));
        assertReleased();

        // Only the one test package may set an encrypt key.
        Bundle withKey = confirmBundle(payInfo("AES128"));
        // Any encryptKey is refused for PKG, with the message checked below.
        withKey.putByteArray("encryptKey", new byte[]{9});
        result = run("showConfirmView", withKey);
        assertEquals(-1, result.getInt("RESULT_CODE"));
        assertEquals("setEncryptKey is not allowed for Common SDK", result.getString("RESULT_MESSAGE"));
        assertReleased();
    }

    @Test
    public void convertersAcceptOnlyTheFieldsTheirAlgorithmNeeds() {
        // The DUKPT-side converter accepts AES128 or RSA with no other fields. It refuses a null
        // algorithm and a bundle without info.
        ConfirmViewProcessor dukpt = new PaymentInfoConverter(context, TaAuthClient.getInstance(context));
        assertFalse(dukpt.isPaymentInfoValid(new Bundle()));
        assertFalse(valid(dukpt, payInfo(null)));
        assertTrue(valid(dukpt, payInfo("AES128")) && valid(dukpt, payInfo("RSA")));
        assertFalse(valid(dukpt, payInfo("ISO4")));
        MPOSPayInfo info = payInfo("ISO4");
        // ISO4 becomes valid once a pan is set.
        info.pan = "5413330089010434";
        assertTrue(valid(dukpt, info));
        info.algorithm = "TDES";
        assertFalse(valid(dukpt, info));
        // With the pan kept, TDES also needs a currency code, an amount, an expDate and a
        // timeStamp. Clearing expDate, zeroing the amount or zeroing the currency code each makes
        // it invalid again.
        info.currencyCode = 410;
        info.amount = 1.5;
        info.expDate = "2612";
        info.timeStamp = "20240101";
        assertTrue(valid(dukpt, info));
        info.expDate = null;
        assertFalse(valid(dukpt, info));
        info.expDate = "2612";
        info.amount = 0;
        assertFalse(valid(dukpt, info));
        info.amount = 1.5;
        info.currencyCode = 0;
        assertFalse(valid(dukpt, info));

        // The mc converter accepts RSA without a pan, but ISO4 needs one. It refuses AES128 even
        // with a pan, and it needs a leaf certificate.
        ConfirmViewProcessor mc = new PaymentInfoOperation(context, new MastercardClient(context, new MastercardConfig()));
        assertFalse(mc.isPaymentInfoValid(new Bundle()));
        assertTrue(valid(mc, mcInfo("RSA", null)));
        assertTrue(valid(mc, mcInfo("ISO4", new byte[]{1})));
        assertFalse(valid(mc, mcInfo("ISO4", null)));
        assertFalse(valid(mc, mcInfo("AES128", new byte[]{1})));
        com.samsung.android.knox.mpos.mastercard.MPOSPayInfo noLeaf = mcInfo("RSA", null);
        noLeaf.leafCertificate = null;
        assertFalse(valid(mc, noLeaf));
    }

    @Test
    public void iso4RefusesASecureObjectOfSixteenBytesOrLess() throws Exception {
        // The Mastercard client always hands back its whole 16384-byte buffer: a client of the
        // same TA answering 16 bytes plays the short answer.
        AuthCommands shortAnswer = new AuthCommands(context, new MastercardConfig()) {
            @Override
            public byte[] getSecureObject() {
                return new byte[16];
            }

            @Override
            public int sendPaymentInfo(byte[] info) {
                return 0;
            }
        };
        // A 16-byte secure object is refused with its size in the message.
        Bundle result = new PaymentInfoOperation(context, shortAnswer).execute(confirmBundle(mcInfo("ISO4", new byte[]{1})));
        assertEquals(-1, result.getInt("RESULT_CODE"));
        assertEquals("invalid secureObject size: 16", result.getString("RESULT_MESSAGE"));
        // The TA is unloaded even though the view failed.
        assertFalse(shortAnswer.isTaLoaded());
        assertReleased();
    }

    @Test
    public void payInfosComeBackFromAParcel() {
        // Every MPOSPayInfo field is set so the round trip covers each of them.
        MPOSPayInfo info = payInfo("TDES");
        info.currencyCode = 410;
        info.amount = 12.5;
        info.pan = "5413330089010434";
        info.expDate = "2612";
        info.nonce = "n0";
        info.timeStamp = "20240101";
        com.samsung.android.knox.mpos.mastercard.MPOSPayInfo mc = mcInfo("ISO4", new byte[]{5, 4});
        Bundle sent = new Bundle();
        sent.putParcelable("info", info);
        sent.putParcelable("mc", mc);
        Bundle got = overBinder(sent);
        MPOSPayInfo back = got.getParcelable("info");
        assertEquals(Arrays.asList(info.currencyCode, info.amount, info.algorithm, info.pan, info.expDate, info.nonce,
                        info.timeStamp),
                Arrays.asList(back.currencyCode, back.amount, back.algorithm, back.pan, back.expDate, back.nonce,
                        back.timeStamp));
        com.samsung.android.knox.mpos.mastercard.MPOSPayInfo mcBack = got.getParcelable("mc");
        assertEquals("ISO4", mcBack.algorithm);
        assertArrayEquals(mc.pan, mcBack.pan);
        // interCertificate was never set, so it comes back null.
        assertNull(mcBack.interCertificate);
        // The leaf certificate comes back equal to the one that was sent.
        assertEquals(leaf, mcBack.leafCertificate);
    }

    private Bundle run(String function, Bundle input) throws Exception {
        // Names starting with mc_ go to McFunctionFactory. All others, including showConfirmView,
        // go to DukptFunctionFactory.
        app.api.FunctionFactory factory = function.startsWith("mc_") ? McFunctionFactory.INSTANCE : DukptFunctionFactory.INSTANCE;
        return factory.createFunction(context, function).execute(input);
    }

    // After a confirm view the TUI TA and the auth TAs are unloaded and the privacy listeners removed.
    private void assertReleased() {
        // The TUI TA's shared config must show state 0, meaning not loaded.
        assertEquals(0, TuiSession.defaultConfig.state);
        assertFalse(TaAuthClient.instance.isTaLoaded());
        // The mc client may never have been created when no mc_ function ran, so null also counts
        // as released.
        assertTrue(MastercardClient.instance == null || !MastercardClient.instance.isTaLoaded());
        // Every registered listener, of either kind, must have been removed.
        assertTrue(listeners.isEmpty());
    }

    private static boolean valid(ConfirmViewProcessor converter, Parcelable info) {
        Bundle input = new Bundle();
        input.putParcelable("info", info);
        return converter.isPaymentInfoValid(input);
    }

    /**
     * The bundle is written to a parcel and read back as the host would send it. The read position
     * must be rewound to 0 first.
     */
    private static Bundle overBinder(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // MPOSPayInfo's class loader lets the parcelables inside the bundle be rebuilt.
        Bundle read = parcel.readBundle(MPOSPayInfo.class.getClassLoader());
        parcel.recycle();
        return read;
    }

    private static MPOSPayInfo payInfo(String algorithm) {
        MPOSPayInfo info = new MPOSPayInfo();
        info.algorithm = algorithm;
        return info;
    }

    private static com.samsung.android.knox.mpos.mastercard.MPOSPayInfo mcInfo(String algorithm, byte[] pan) {
        com.samsung.android.knox.mpos.mastercard.MPOSPayInfo info = new com.samsung.android.knox.mpos.mastercard.MPOSPayInfo();
        info.algorithm = algorithm;
        info.pan = pan;
        info.leafCertificate = leaf;
        return info;
    }

    /**
     * Builds a bundle with the pay info, PKG, a 40x60 PNG layout and key positions. Keys 0..9 are
     * digits, 10 is del and 11 is ok; key i sits in the 20-pixel strip starting at y = 20 * i, so
     * ok spans y 220..240.
     */
    private static Bundle confirmBundle(Parcelable info) {
        Bundle input = new Bundle();
        input.putParcelable("info", info);
        input.putString("pkgName", PKG);
        ByteArrayOutputStream layout = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, layout);
        input.putByteArray("image", layout.toByteArray());
        HashMap<String, Rect> positions = new HashMap<>();
        for (int i = 0; i <= 11; i++) {
            String key = i < 10 ? String.valueOf(i) : i == 10 ? "del" : "ok";
            positions.put("knox_mpos_pinpad_" + key, new Rect(0, 20 * i, 20, 20 * i + 20));
        }
        // The back softkey and the first pin box sit to the right of the digit column.
        positions.put("knox_mpos_softkey_back", new Rect(20, 0, 40, 20));
        positions.put("knox_mpos_pinbox_1", new Rect(20, 20, 60, 60));
        input.putSerializable("viewPosition", positions);
        return input;
    }
}
