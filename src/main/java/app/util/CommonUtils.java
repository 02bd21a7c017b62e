/*
 * Collects static helpers for several unrelated jobs. These cover suppressed-exception handling,
 * sorted-array and hash-array searches, PEM encoding of certificates, locating and memory-mapping
 * an emoji font, and parsing that font's metadata. Analytics logging is also here; it caches its
 * service binding in a static field. Each error path either returns null, returns a negative
 * index, or rethrows through a private helper that passes checked exceptions through unchanged.
 * The abstract instance members describe hooks for subclasses; the only instance logic here is
 * font matching by weight and style.
 */
package app.util;

import app.collection.SortedArraySet;
import app.core.EmojiConfig;
import app.core.EmojiTransform;
import app.emoji.EmojiProvider;
import app.emoji.EmojiProviderImpl;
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
import app.precondition.Preconditions;
import app.reflect.ReflectionCache;
import app.search.BinarySearchUtils;
import app.select.Selector;
import app.store.ArrayStore;
import app.table.Node;
import app.table.RecordEntry;
import app.table.RecordTable;
import app.transform.Transform;
import app.version.VersionInfo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.samsung.android.knox.analytics.KnoxAnalyticsData;

import knox.analytics.ipc.KnoxAnalyticsProxy;
import knox.analytics.ipc.KnoxAnalyticsService;
import knox.system.config.ShipBuildFlags;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CommonUtils {
   public static final int NONE = 0;
   public static long lastTimestamp;
   public static Method cachedInjectMethod;
   /**
    * Filled lazily by logAnalytics on its first successful lookup and reused afterwards; it stays
    * null while the service cannot be found, so each later call retries the lookup.
    */
   public static KnoxAnalyticsService analyticsService;

   public CommonUtils(int kind) {
      switch (kind) {
         case 14:
            new ConcurrentHashMap<>();
            return;
         default:
            new ArrayStore(0);
            return;
      }
   }

   public CommonUtils() {
   }

   public static void addSuppressedSafely(Throwable error, Throwable exception) {
      try {
         Preconditions.checkNotNullParameter(error, "<this>");
         Preconditions.checkNotNullParameter(exception, "exception");
         // Throwable.addSuppressed rejects an exception suppressing itself, so that case is
         // skipped. A null SDK version takes the direct addSuppressed branch.
         if (error != exception) {
            Integer sdkVersion = VersionInfo.sdkVersion;
            if (sdkVersion != null && sdkVersion < Build.VERSION_CODES.KITKAT) {
               // Below the version check the method is taken from the reflection cache; if the
               // cache holds no method, the exception is silently not attached.
               Method addSuppressed = ReflectionCache.addSuppressedMethod;
               if (addSuppressed != null) {
                  addSuppressed.invoke(error, exception);
               }
            } else {
               error.addSuppressed(exception);
            }
         }
      } catch (Throwable thrown) {
         // Anything thrown here, including a checked exception from the reflective invoke,
         // propagates unchanged through rethrow.
         throw rethrow(thrown);
      }
   }

   // Returns the index of the value, or -(insertion point + 1) when it is absent.
   public static final int binarySearchIndex(int[] values, int target) {
      // The array must be sorted ascending; with duplicates, any matching index may be returned.
      // An empty array gives high = -1, so the loop is skipped and the result is -1.
      int high = values.length - 1;
      int low = 0;
      while (low <= high) {
         // The addition binds before >>>, so this is (low + high) >>> 1, and the unsigned shift
         // keeps mid correct even if the sum overflows int. Example with [2, 5, 9] and target 7:
         // mid 1 sees 5 and sets low to 2; mid 2 sees 9 and sets high to 1. The loop ends and the
         // method returns -(2 + 1) = -3.
         int mid = low + high >>> 1;
         int value = values[mid];
         if (target > value) {
            low = mid + 1;
            continue;
         }
         if (target >= value) {
            return mid;
         }
         high = mid - 1;
      }
      return -(low + 1);
   }

   public static void checkNotNull(Object value, String message) {
      if (value == null) {
         throw new NullPointerException(message);
      }
   }

   // Wraps the certificate in PEM armour and encodes the whole text as URL-safe Base64 without line breaks.
   public static String toPem(X509Certificate certificate) throws CertificateEncodingException {
      byte[] bytes = ("-----BEGIN CERTIFICATE-----\n" + new String(Base64.encode(certificate.getEncoded(), Base64.NO_WRAP))
              + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.UTF_8);
      return bytes != null && bytes.length != 0 ? Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP) : null;
   }

   public static EmojiProvider createEmojiFontProvider(Context context) {
      PackageManager packageManager = context.getPackageManager();
      checkNotNull(packageManager, "Package manager required to locate emoji font provider");
      Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
      // Content providers that answer the emoji-font load action are the candidates; an empty
      // result leaves info null and no provider is built.
      Iterator<ResolveInfo> iterator = packageManager.queryIntentContentProviders(intent, 0).iterator();
      ProviderInfo info;
      // Picks the first provider that belongs to a system application.
      while (true) {
         if (!iterator.hasNext()) {
            info = null;
            break;
         }
         // A candidate with no provider info, or one not flagged as a system app, is passed over.
         // So info is non-null after the loop only when a system provider was found.
         info = iterator.next().providerInfo;
         if (info == null) {
            continue;
         }
         ApplicationInfo applicationInfo = info.applicationInfo;
         if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
            break;
         }
      }

      EmojiConfig config;
      if (info != null) {
         try {
            String authority = info.authority;
            String packageName = info.packageName;
            // The package's signatures are collected as one certificate set, and that single set
            // is what EmojiConfig receives.
            Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            ArrayList<byte[]> signatureBytes = new ArrayList<>();
            int length = signatures.length;
            for (int i = 0; i < length; i++) {
               signatureBytes.add(signatures[i].toByteArray());
            }
            List<List<byte[]>> certificates = Collections.singletonList(signatureBytes);
            config = new EmojiConfig(authority, packageName, certificates);
         } catch (PackageManager.NameNotFoundException e) {
            // If the package vanished between the query and this lookup, the failure is logged and
            // the method returns null instead of throwing.
            Log.wtf("emoji2.text.DefaultEmojiConfig", e);
            config = null;
         }
      } else {
         config = null;
      }

      return config != null ? new EmojiProvider(new EmojiProviderImpl(context, config)) : null;
   }

   public static Handle createHandle(Handle source, Handle target, Transform transform) {
      Handle result;
      // An EmojiTransform builds the handle itself. Otherwise the target's kind decides: EMPTY
      // gives a SimpleHandle, and any other kind gives a TransformHandle that carries that kind.
      // The two constructors take source and target in different orders.
      if (transform instanceof EmojiTransform) {
         result = ((EmojiTransform) transform).create(source, target);
      } else {
         HandleKind kind = target.getKind();
         result = kind == HandleKinds.EMPTY
                 ? new SimpleHandle(target, source, transform)
                 : new TransformHandle(target, kind, transform, source);
      }
      return result;
   }

   /**
    * Only activities of type LifecycleOwner receive the event; others are ignored without error.
    */
   public static void dispatchLifecycleEvent(Activity activity, Lifecycle.Event event) {
      Preconditions.checkNotNullParameter(activity, "activity");
      Preconditions.checkNotNullParameter(event, "event");
      if (activity instanceof LifecycleOwner) {
         LifecycleRegistry registry = ((ComponentActivity) activity).lifecycleRegistry;
         // The instanceof test also skips a null registry.
         if (registry instanceof LifecycleRegistry) {
            registry.handleLifecycleEvent(event);
         }
      }
   }

   public static Entry findEntryByKey(Entry entry, Key key) {
      Preconditions.checkNotNullParameter(key, "key");
      // Returns the given entry only when its key equals the requested key under areEqual; it
      // never searches further.
      return !Preconditions.areEqual(entry.getKey(), key) ? null : entry;
   }

   /**
    * The hashes array is sorted and parallel to values, and only the first size slots are valid. A
    * hit returns the index; a miss returns the bitwise complement of the insertion point.
    */
   public static final int indexOfElement(SortedArraySet set, Object element, int hash) {
      Preconditions.checkNotNullParameter(set, "<this>");
      int size = set.size;
      // -1 is ~0, meaning insert at position 0 of an empty set.
      if (size == 0) {
         return -1;
      }

      int index;
      try {
         index = BinarySearchUtils.binarySearch(set.hashes, set.size, hash);
      } catch (IndexOutOfBoundsException e) {
         // An out-of-range index means the arrays shrank while the set was being searched, so this
         // is reported as concurrent modification.
         throw new ConcurrentModificationException();
      }

      if (index < 0) {
         return index;
      }
      if (Preconditions.areEqual(element, set.values[index])) {
         return index;
      }

      // Search both directions among entries that share the same hash.
      int end;
      // Several elements can share one hash, so the whole run of equal hashes is scanned. Example:
      // hashes [3, 7, 7, 9] and an absent element with hash 7. The forward scan stops at end = 3,
      // the backward scan finds nothing, and the result is ~3 = -4, meaning insert after the run.
      for (end = index + 1; end < size && set.hashes[end] == hash; end++) {
         if (Preconditions.areEqual(element, set.values[end])) {
            return end;
         }
      }
      for (index--; index >= 0 && set.hashes[index] == hash; index--) {
         if (Preconditions.areEqual(element, set.values[index])) {
            return index;
         }
      }
      return ~end;
   }

   public static void logAnalytics(KnoxAnalyticsData data) {
      String message = data.toString();
      // The flag is read once, so the debug lines at the start and end of the call agree.
      boolean nonShipBuild = ShipBuildFlags.isNonShipBuild;
      if (nonShipBuild) {
         Log.d("[KnoxAnalyticsSDK]", message);
      }

      if (analyticsService == null) {
         IBinder service = ServiceManager.getService("knox_analytics");
         KnoxAnalyticsService analytics;
         if (service == null) {
            analytics = null;
         } else {
            // A same-process binder is used through its local interface; otherwise a proxy is
            // wrapped around the remote binder.
            IInterface localInterface = service.queryLocalInterface("com.samsung.android.knox.analytics.IKnoxAnalyticsService");
            if (localInterface != null && localInterface instanceof KnoxAnalyticsService) {
               analytics = (KnoxAnalyticsService) localInterface;
            } else {
               KnoxAnalyticsProxy proxy = new KnoxAnalyticsProxy();
               proxy.remote = service;
               analytics = proxy;
            }
         }
         analyticsService = analytics;
      }

      if (analyticsService != null) {
         // The call runs under this process's own identity instead of the caller's, and the
         // finally block restores the caller's identity even when sending fails.
         long identity = Binder.clearCallingIdentity();

         try {
            ((KnoxAnalyticsProxy) analyticsService).sendData(data);
         } catch (RemoteException e) {
            if (ShipBuildFlags.isNonShipBuild) {
               Log.e("[KnoxAnalyticsSDK]", "log(): Remote Exception in log - ", e);
            }
         } catch (SecurityException e) {
            if (ShipBuildFlags.isNonShipBuild) {
               Log.e("[KnoxAnalyticsSDK]", "log(): Security Exception in log - ", e);
            }
         } finally {
            Binder.restoreCallingIdentity(identity);
         }
         return;
      }

      if (nonShipBuild) {
         Log.d("[KnoxAnalyticsSDK]", "log(): service not running!");
      }
   }

   public static MappedByteBuffer mapFontFile(Context context, Uri uri) {
      ContentResolver contentResolver = context.getContentResolver();
      // Both the descriptor and the stream are closed on return. A MappedByteBuffer stays valid
      // after its channel is closed, so the returned buffer can still be read.
      try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
         if (descriptor == null) {
            return null;
         }
         try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
            FileChannel channel = stream.getChannel();
            long size = channel.size();
            // The whole file is mapped read-only. A null descriptor or any IOException gives null
            // instead of an exception.
            return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
         }
      } catch (IOException e) {
         return null;
      }
   }

   // Locates the emoji metadata inside the font's 'meta' table and reads its root table.
   public static FontTable parseFontTable(MappedByteBuffer mappedBuffer) throws IOException {
      // Duplicating the buffer leaves the caller's mapped buffer position and byte order untouched
      // while this method moves through the font.
      ByteBuffer buffer = mappedBuffer.duplicate();
      buffer.order(ByteOrder.BIG_ENDIAN);
      // The font header's first 4 bytes are skipped; the 16-bit table count that follows is read
      // unsigned, and more than 100 tables is treated as unreadable.
      buffer.position(buffer.position() + 4);
      int tableCount = buffer.getShort() & 0xffff;
      if (tableCount > 100) {
         throw new IOException("Cannot read metadata.");
      }
      // The 6 bytes after the count are skipped so the position lands on the first 16-byte table
      // record.
      buffer.position(buffer.position() + 6);

      int tableIndex = 0;
      long metaOffset;
      while (true) {
         if (tableIndex >= tableCount) {
            metaOffset = -1L;
            break;
         }
         int tag = buffer.getInt();
         // Each record holds a tag, a skipped 4-byte field, the table offset (read unsigned) and
         // another skipped 4-byte field.
         buffer.position(buffer.position() + 4);
         metaOffset = buffer.getInt() & 0xffffffffL;
         buffer.position(buffer.position() + 4);
         // 'meta'
         if (1835365473 == tag) {
            break;
         }
         tableIndex++;
      }

      if (metaOffset != -1L) {
         // The skip is the meta offset minus the current position, so the position ends exactly at
         // the start of the meta table.
         int skip = (int) (metaOffset - buffer.position());
         buffer.position(buffer.position() + skip);
         // The meta table's first 12 bytes are skipped to reach its unsigned count of data maps.
         // Each map is a tag, an offset and a skipped 4-byte field.
         buffer.position(buffer.position() + 12);
         long dataMapCount = buffer.getInt() & 0xffffffffL;
         int mapIndex = 0;
         while (mapIndex < dataMapCount) {
            int tag = buffer.getInt();
            long dataOffset = buffer.getInt() & 0xffffffffL;
            buffer.getInt();
            // 'Emji' or 'emji'
            if (1164798569 != tag && 1701669481 != tag) {
               mapIndex++;
               continue;
            }
            // The data map offset is relative to the meta table, so the meta offset is added to it
            // to get an absolute position.
            buffer.position((int) (dataOffset + metaOffset));
            FontTable table = new FontTable();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // From here the data is little-endian: the root is found by a 32-bit offset from the
            // current position. Its vtable sits at the root minus the signed int stored at the
            // root, and the vtable's first short is its size.
            int rootOffset = buffer.getInt(buffer.position());
            int start = buffer.position() + rootOffset;
            table.buffer = buffer;
            table.offset = start;
            int vtableStart = table.vtableStart = start - buffer.getInt(start);
            table.vtableSize = buffer.getShort(vtableStart);
            return table;
         }
      }
      // Reached when there is no meta table or when no map has either emoji tag.
      throw new IOException("Cannot read metadata.");
   }

   public static final void throwIfFailed(Object result) {
      try {
         if (result instanceof ErrorWrapper) {
            // Only an ErrorWrapper result throws, rethrowing its stored error unchanged; any other
            // object, including null, returns normally.
            throw ((ErrorWrapper) result).error;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public abstract boolean canSetRecord(RecordTable table, RecordEntry entry);

   public abstract Typeface createTypeface(Context context, FontSpec[] fonts);

   // Prefers the font closest to regular weight, upright before italic.
   public FontSpec findBestMatch(FontSpec[] fonts) {
      FontSpec best = null;
      int bestScore = Integer.MAX_VALUE;
      for (FontSpec font : fonts) {
         // Doubling the weight distance means one unit of weight costs 2, more than the italic
         // penalty of 1, so style only breaks ties. Example: 400 italic scores 1, 400 upright 0,
         // and 700 italic 601. Ties keep the earlier font, and an empty array returns null.
         int score = Math.abs(font.weight - 400) * 2 + (font.italic ? 1 : 0);
         if (best == null || bestScore > score) {
            best = font;
            bestScore = score;
         }
      }
      return best;
   }

   public abstract Selector getSelector();

   public abstract void setConfig(EmojiConfig config);

   public abstract void setNodeThread(Node node, Thread thread);

   public abstract void handleError(Throwable error);

   public abstract void linkNodes(Node node, Node next);

   public abstract boolean replaceValue(RecordTable table, Object expected, Object value);

   public abstract boolean replaceNode(RecordTable table, Node expected, Node node);

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Callers write throw rethrow(...), so the compiler sees a throw statement; the unchecked
      // cast lets a checked exception escape undeclared. The method never returns normally.
      throw (T) thrown;
   }
}
