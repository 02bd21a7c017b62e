/*
 * Robolectric tests for the CommonUtils helpers: analytics sent over a binder, PEM armouring,
 * binary searches over arrays and a hashed set, locating the emoji root table in a font file,
 * choosing an emoji font provider, choosing a handle type, dispatching lifecycle events, looking
 * up entries by key, suppressing and rethrowing errors, and picking a font by weight. Some state
 * outlives a single test: the secure-world sessions, the cached analytics service and the
 * knox_analytics binder registered with ShadowServiceManager. reset clears all of it before and
 * after each test. The font tests write a small hand-built font into the app's files directory and
 * then call mapFontFile and parseFontTable on it.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import androidx.core.app.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import app.collection.SortedArraySet;
import app.core.EmojiConfig;
import app.core.EmojiTransform;
import app.error.ErrorWrapper;
import app.font.FontSpec;
import app.handle.Entry;
import app.handle.Handle;
import app.handle.HandleKind;
import app.handle.HandleKinds;
import app.handle.Key;
import app.handle.impl.SimpleHandle;
import app.handle.impl.TransformHandle;
import app.metadata.FontTable;
import app.select.Selector;
import app.table.Node;
import app.table.RecordEntry;
import app.table.RecordTable;
import app.transform.Transform;
import com.samsung.android.knox.analytics.KnoxAnalyticsData;
import knox.analytics.ipc.KnoxAnalyticsProxy;
import knox.analytics.ipc.KnoxAnalyticsService;
import knox.system.config.ShipBuildFlags;
import support.Certificates;
import support.SecureWorld;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    /**
     * The Robolectric application context gives the tests a files directory for the font and a
     * package manager that shadowOf can fill in.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        SecureWorld.reset();
        // Clearing the cached service makes the next logAnalytics call look the service up again,
        // which is how the second call in the analytics test finds the binder registered there.
        CommonUtils.analyticsService = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices")).remove("knox_analytics");
    }

    @Test
    public void logAnalyticsSendsTheDataToTheServiceOrLogsItsAbsence() {
        // The assertion that follows compares against the computed ShipBuildFlags value instead of
        // assuming one, so it holds whatever that flag turned out to be.
        ShadowSystemProperties.override("ro.product_ship", "false");
        // No knox_analytics binder is registered at this point, so this call has no service to
        // send to.
        CommonUtils.logAnalytics(new KnoxAnalyticsData("mpos", "run", 3));
        // ShipBuildFlags is computed once per run: the absence is logged only on a non-ship build.
        assertEquals(ShipBuildFlags.isNonShipBuild, ShadowLog.getLogsForTag("[KnoxAnalyticsSDK]").stream()
                .anyMatch(item -> item.msg.equals("log(): service not running!")));

        // The transaction code and each argument are appended in the order they are read, so a
        // single string comparison checks the code, the values and their order.
        StringBuilder received = new StringBuilder();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface checks the interface token the proxy wrote first, and it throws
                // if the token does not match, which fails the test.
                data.enforceInterface("com.samsung.android.knox.analytics.IKnoxAnalyticsService");
                // The reads go int, string, string, int, so the proxy has to write its fields in
                // that same order for the recorded string to come out right.
                received.append(code).append(data.readInt()).append(data.readString()).append(data.readString())
                        .append(data.readInt());
                // Writing no exception into the reply lets the caller read the reply as a success.
                reply.writeNoException();
                return true;
            }
        };
        ShadowServiceManager.addBinderService("knox_analytics", KnoxAnalyticsService.class, new KnoxAnalyticsProxy());
        // Robolectric answers a plain Binder for a registered service: put the recording one in its place.
        ReflectionHelpers.setField(((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowServiceManager.class,
                "binderServices")).get("knox_analytics"), "cachedBinder", service);
        CommonUtils.logAnalytics(new KnoxAnalyticsData("mpos", "run", 3));
        // Tracing the expected value: code 1, then the int 1, then "mpos", "run" and 3 are
        // concatenated to "11mposrun3".
        assertEquals("11mposrun3", received.toString());
    }

    @Test
    public void toPemArmoursTheCertificateInUrlSafeBase64() throws Exception {
        X509Certificate certificate = Certificates.leaf();
        // The output of toPem decodes with the URL-safe decoder into PEM text whose body is the
        // DER encoding in standard Base64 on one unbroken line.
        assertEquals("-----BEGIN CERTIFICATE-----\n" + Base64.getEncoder().encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n", new String(Base64.getUrlDecoder().decode(CommonUtils.toPem(certificate))));
    }

    @Test
    public void searchesFindTheIndexOrTheInsertionPoint() {
        int[] values = {1, 3, 5};
        assertEquals(1, CommonUtils.binarySearchIndex(values, 3));
        // When the key is absent the result is -(insertion point) - 1; 4 would go in at index 2,
        // between 3 and 5, so the result is -3.
        assertEquals(-3, CommonUtils.binarySearchIndex(values, 4));

        SortedArraySet set = new SortedArraySet();
        // An empty set gives insertion point 0, which is encoded as -1.
        assertEquals(-1, CommonUtils.indexOfElement(set, "a", 1));
        // The hashes are sorted and contain a run of equal 5s at indices 1 to 3. The sixth slot
        // lies beyond size 5, so it is never read.
        set.hashes = new int[]{1, 5, 5, 5, 9, 0};
        set.values = new Object[]{"a", "b", "c", "d", "e", null};
        set.size = 5;
        // Finding "d" at index 3 shows that the search checks the keys along the whole run of
        // equal hashes, not just the first slot it lands on.
        assertEquals(3, CommonUtils.indexOfElement(set, "d", 5));
        assertEquals(1, CommonUtils.indexOfElement(set, "b", 5));
        // Hash 5 is present but "x" is not among the keys in that run, so the insertion point is
        // 4, just past the run, and the result is -(4) - 1 = -5.
        assertEquals(-5, CommonUtils.indexOfElement(set, "x", 5));
        // Hash 7 falls between 5 and 9, which again gives insertion point 4 and a result of -5.
        assertEquals(-5, CommonUtils.indexOfElement(set, "x", 7));
    }

    /**
     * The 96-byte buffer is laid out as follows. The table count goes at offset 4, and two 16-byte
     * table records start at 12. The second record's offset field, at 36, places the meta table at
     * 44. The meta table has 2 data maps, each 12 bytes, beginning at 60. The second map's offset
     * of 40 puts the data at 84. From there, the little-endian 8 gives a root table at 92, and the
     * root's 4 gives a vtable at 88 whose size is 6.
     */
    private FontTable parse(int tableCount, String dataTag) throws IOException {
        ByteBuffer font = ByteBuffer.allocate(96);
        // ByteBuffer writes big-endian by default, so the header fields are big-endian, while the
        // fields wrapped in reverseBytes are stored little-endian.
        font.putShort(4, (short) tableCount);
        font.putInt(12, tag("cmap"));
        font.putInt(28, tag("meta")).putInt(36, 44);
        font.putInt(56, 2); // two data maps
        font.putInt(60, tag("dlta"));
        font.putInt(72, tag(dataTag)).putInt(76, 40); // data at 44 + 40
        font.putInt(84, Integer.reverseBytes(8)); // root table at 92
        font.putShort(88, Short.reverseBytes((short) 6)); // vtable size
        font.putInt(92, Integer.reverseBytes(4)); // vtable at 92 - 4
        File file = new File(context.getFilesDir(), "font.ttf");
        Files.write(file.toPath(), font.array());
        // The file goes through mapFontFile first, so parseFontTable reads the mapped file and not
        // the in-memory buffer.
        return CommonUtils.parseFontTable(CommonUtils.mapFontFile(context, Uri.fromFile(file)));
    }

    private static int tag(String tag) {
        // Returns the four ASCII bytes of the tag read as one big-endian int, which is how the tag
        // fields in the buffer are compared.
        return ByteBuffer.wrap(tag.getBytes()).getInt();
    }

    @Test
    public void parseFontTableFindsTheEmojiRootTableOfAMappedFont() throws Exception {
        // The expected values follow the buffer layout traced in the parse helper: root table at
        // 92, vtable starting at 88, vtable size 6.
        FontTable table = parse(2, "emji");
        assertEquals(92, table.offset);
        assertEquals(88, table.vtableStart);
        assertEquals(6, table.vtableSize);
        // The same layout with a different tag on the second data map is refused with an
        // IOException, so the parser does not use the second map's data regardless of its tag.
        assertThrows(IOException.class, () -> parse(2, "Emjx"));
        // A table count of 101 makes the parse fail, while a count of 2 over the same bytes
        // succeeds.
        assertThrows(IOException.class, () -> parse(101, "emji"));
    }

    @Test
    public void createEmojiFontProviderPicksTheFirstSystemProvider() {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        // With no provider resolving the intent, the method returns null.
        assertNull(CommonUtils.createEmojiFontProvider(context));

        // Two providers are registered, one with flags 0 (authority "fonts0") and one with
        // FLAG_SYSTEM (authority "fonts1"). The non-system provider is added first.
        for (int flags : new int[]{0, ApplicationInfo.FLAG_SYSTEM}) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.providerInfo = new ProviderInfo();
            resolveInfo.providerInfo.authority = "fonts" + flags;
            resolveInfo.providerInfo.packageName = "fonts.pkg";
            resolveInfo.providerInfo.applicationInfo = new ApplicationInfo();
            resolveInfo.providerInfo.applicationInfo.flags = flags;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        }
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "fonts.pkg";
        // The package's signature bytes are expected to come back as the first certificate in the
        // config.
        packageInfo.signatures = new Signature[]{new Signature(new byte[]{1, 2})};
        shadowOf(context.getPackageManager()).installPackage(packageInfo);

        EmojiConfig config = CommonUtils.createEmojiFontProvider(context).impl.config;
        // "fonts1" is chosen even though "fonts0" was registered first, so the first system
        // provider wins over any earlier non-system one.
        assertEquals("fonts1", config.authority);
        assertEquals("fonts.pkg", config.packageName);
        assertArrayEquals(new byte[]{1, 2}, config.certificates.get(0).get(0));
    }

    @Test
    public void createHandlePicksTheHandleByTransformAndTargetKind() {
        HandleKind kind = new HandleKind();
        // Handle is written as a lambda, so it has one abstract method, which returns the handle's
        // kind.
        Handle source = () -> kind;
        Handle empty = () -> HandleKinds.EMPTY;
        // A source with a real kind, an empty target and a plain Transform gives a SimpleHandle.
        assertTrue(CommonUtils.createHandle(source, empty, new Transform()) instanceof SimpleHandle);
        // With the kinds swapped, the result is a TransformHandle that carries the non-empty kind.
        assertSame(kind, ((TransformHandle) CommonUtils.createHandle(empty, source, new Transform())).kind);
        assertTrue(CommonUtils.createHandle(source, empty, new EmojiTransform()) instanceof TransformHandle);
    }

    /**
     * Owner is a ComponentActivity that also implements LifecycleOwner. It lets the test tell
     * apart an activity that implements the interface from one that does not.
     */
    public static class Owner extends ComponentActivity implements LifecycleOwner {
        @Override
        public Lifecycle getLifecycle() {
            return null; // dispatchLifecycleEvent reads the registry field
        }
    }

    @Test
    public void dispatchLifecycleEventReachesOnlyLifecycleOwners() {
        Lifecycle.Event event = Lifecycle.Event.ON_START;
        Owner owner = new Owner();
        CommonUtils.dispatchLifecycleEvent(owner, event);
        // The event is recorded in the owner's own lifecycleRegistry field, which is why
        // getLifecycle above can return null.
        assertSame(event, owner.lifecycleRegistry.event);
        ComponentActivity other = new ComponentActivity();
        CommonUtils.dispatchLifecycleEvent(other, event);
        // An activity without the interface gets no event.
        assertNull(other.lifecycleRegistry.event);
    }

    @Test
    public void findEntryByKeyMatchesTheEntrysKey() {
        Key key = new Key() {
        };
        Entry entry = () -> key;
        // The same key instance finds the entry. A different anonymous Key, even one with the same
        // empty body, gives null.
        assertSame(entry, CommonUtils.findEntryByKey(entry, key));
        assertNull(CommonUtils.findEntryByKey(entry, new Key() {
        }));
        // A null key throws NullPointerException rather than returning null.
        assertThrows(NullPointerException.class, () -> CommonUtils.findEntryByKey(entry, null));
    }

    @Test
    public void errorHelpersSuppressAndRethrow() {
        IOException error = new IOException("a");
        IOException other = new IOException("b");
        CommonUtils.addSuppressedSafely(error, other);
        CommonUtils.addSuppressedSafely(error, error);
        // Adding the error to itself leaves nothing behind and throws nothing, so only the other
        // error is recorded as suppressed.
        assertArrayEquals(new Throwable[]{other}, error.getSuppressed());

        // A result that is not an ErrorWrapper returns normally.
        CommonUtils.throwIfFailed("ok");
        // The wrapped exception is rethrown as the same instance, not wrapped again.
        assertSame(error, assertThrows(IOException.class, () -> CommonUtils.throwIfFailed(new ErrorWrapper(error))));
    }

    @Test
    public void findBestMatchPrefersRegularWeightThenUpright() {
        // The anonymous subclass stubs out every abstract member, so only the inherited
        // findBestMatch is being tested.
        CommonUtils utils = new CommonUtils() {
            public boolean canSetRecord(RecordTable table, RecordEntry entry) { return false; }
            public Typeface createTypeface(Context context, FontSpec[] fonts) { return null; }
            public Selector getSelector() { return null; }
            public void setConfig(EmojiConfig config) { }
            public void setNodeThread(Node node, Thread thread) { }
            public void handleError(Throwable error) { }
            public void linkNodes(Node node, Node next) { }
            public boolean replaceValue(RecordTable table, Object expected, Object value) { return false; }
            public boolean replaceNode(RecordTable table, Node expected, Node node) { return false; }
        };
        FontSpec[] fonts = new FontSpec[4];
        int[] weights = {500, 300, 400, 400};
        for (int i = 0; i < fonts.length; i++) {
            fonts[i] = new FontSpec();
            fonts[i].weight = weights[i];
            // Only fonts[2] is italic. fonts[2] and fonts[3] both weigh 400.
            fonts[i].italic = i == 2;
        }
        // With two fonts at weight 400, the upright one, fonts[3], is chosen over the italic one.
        assertSame(fonts[3], utils.findBestMatch(fonts));
        // With fonts[3] removed, the italic 400 still beats 500 and 300, so closeness to 400
        // counts before slant.
        assertSame(fonts[2], utils.findBestMatch(Arrays.copyOf(fonts, 3)));
        // 500 and 300 are each 100 away from 400, and the heavier one is chosen.
        assertSame(fonts[0], utils.findBestMatch(Arrays.copyOf(fonts, 2)));
        // An empty array gives null.
        assertNull(utils.findBestMatch(new FontSpec[0]));
    }
}
