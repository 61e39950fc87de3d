/*
 * Checks the Glide setup the app installs. The first test inspects the registry's URL loader and
 * the request manager, reaching non-public members by reflection. The second runs a small JPEG
 * through the static methods of a_2 with lists of ImageHeaderParser in different orders.
 */
package app.core;

import static com.bumptech.glide.load.ImageHeaderParser.ImageType.*;
import static android.os.ParcelFileDescriptor.MODE_READ_ONLY;
import static org.junit.Assert.*;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.request.RequestOptions;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideSetupTest {
    @Test
    public void glideUsesTheAppModuleAndAppTypes() throws Exception {
        var context = RuntimeEnvironment.getApplication();
        // Exactly one loader handles GlideUrl and it is OkHttp's, so Glide's default network
        // loader has been replaced.
        var loaders = Glide.get(context).getRegistry().getModelLoaders(new GlideUrl("http://x/y"));
        assertEquals(1, loaders.size());
        assertSame(OkHttpUrlLoader.class, loaders.get(0).getClass());
        // The client field is private, so reflection reads it to check that it has a trust manager
        // with at least one accepted issuer.
        var client = OkHttpUrlLoader.class.getDeclaredField("client");
        client.setAccessible(true);
        assertTrue(((OkHttpClient) client.get(loaders.get(0))).x509TrustManager().getAcceptedIssuers().length > 0);

        var manager = GlideUtils.getRequestManager(context);
        // Option calls must keep the subclass type, so the builder is still AppRequestBuilder
        // after diskCacheStrategy and override.
        assertSame(AppRequestBuilder.class, manager.asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).override(1, 1).getClass());
        // getDefaultRequestOptions is not visible from this package, hence the reflection. The
        // first value is saved so it can be restored at the end.
        var defaults = RequestManager.class.getDeclaredMethod("getDefaultRequestOptions");
        defaults.setAccessible(true);
        RequestOptions original = (RequestOptions) defaults.invoke(manager);
        // Setting replaces the defaults and applying merges into them, so both override(7, 8) and
        // skipMemoryCache are expected afterwards.
        manager.setDefaultRequestOptions(new RequestOptions().override(7, 8))
                .applyDefaultRequestOptions(new RequestOptions().skipMemoryCache(true));
        // The stored defaults are expected to be AppRequestOptions, not the plain RequestOptions
        // passed in.
        assertSame(AppRequestOptions.class, defaults.invoke(manager).getClass());
        assertEquals(7, manager.asBitmap().getOverrideWidth());
        assertTrue(manager.asBitmap().isSkipMemoryCacheSet());
        // Restored so the override and the cache flag don't reach later requests from this
        // manager.
        manager.setDefaultRequestOptions(original);
    }

    /** Reads a little of its input, then answers the given values. */
    private static ImageHeaderParser parser(int orientation, ImageHeaderParser.ImageType type) {
        return (ImageHeaderParser) Proxy.newProxyInstance(ImageHeaderParser.class.getClassLoader(),
                new Class<?>[]{ImageHeaderParser.class}, (proxy, method, args) -> {
                    // A null argument falls to the ByteBuffer branch and throws on get().
                    if (args[0] instanceof InputStream) ((InputStream) args[0]).skip(3);
                    else ((ByteBuffer) args[0]).get();
                    return method.getReturnType() == int.class ? orientation : type;
                });
    }

    @Test
    public void headerLookupTakesTheFirstParserThatKnows() throws Exception {
        // SOI, APP1 "Exif", big-endian TIFF header, one IFD entry: orientation (0x0112) = 6, EOI.
        byte[] jpeg = {-1, -40, -1, -31, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, -1, -39};
        var file = File.createTempFile("exif", ".jpg");
        Files.write(file.toPath(), jpeg);
        var buffer = ByteBuffer.wrap(jpeg);
        var pool = new LruArrayPool();
        var real = new DefaultImageHeaderParser();
        // The stub answers -1 and UNKNOWN after consuming bytes. The expected 6 and JPEG therefore
        // mean the real parser was consulted next and still saw the input from its start.
        List<ImageHeaderParser> unknownFirst = Arrays.asList(parser(-1, UNKNOWN), real);
        assertEquals(6, a_2.b(unknownFirst, new FileInputStream(file), pool));
        assertEquals(JPEG, a_2.f(unknownFirst, new FileInputStream(file), pool));
        assertEquals(6, a_2.c(unknownFirst, buffer, pool));
        assertEquals(JPEG, a_2.g(unknownFirst, buffer));
        // Robolectric's Os.lseek does not move the descriptor: one parser, a new descriptor per call.
        assertEquals(6, a_2.a(List.of(real), new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, MODE_READ_ONLY)), pool));
        assertEquals(JPEG, a_2.e(List.of(real), new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, MODE_READ_ONLY)), pool));
        // With a stub answering 3 and PNG placed first, its answers are expected and the real
        // parser is not needed.
        List<ImageHeaderParser> knownFirst = Arrays.asList(parser(3, PNG), real);
        assertEquals(3, a_2.b(knownFirst, new FileInputStream(file), pool));
        assertEquals(PNG, a_2.g(knownFirst, buffer));
        // Null input is expected to give -1 or UNKNOWN without reaching the stub, which would
        // throw on null.
        assertEquals(-1, a_2.b(knownFirst, null, pool));
        assertEquals(-1, a_2.c(knownFirst, null, pool));
        assertEquals(UNKNOWN, a_2.f(knownFirst, null, pool));
        assertEquals(UNKNOWN, a_2.g(knownFirst, null));
    }
}
