/*
 * Checks that GlideImgCacheManager.interceptRequest answers image URLs in a WebView with a
 * response whose stream is filled from a Glide load. The MockWebServer hands out its queued
 * replies in request order, so the order of calls decides which reply each load gets. Four quick
 * PNG loads come first, then one that hangs, one more that succeeds, and a large image whose
 * second fetch fails. clearCache() is checked to end streams that are still waiting.
 */
package app.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCacheAdapter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.*;

import okhttp3.mockwebserver.*;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Own sandbox (instrumentedPackages sets it apart): clearCache() acts on the manager's static scope. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.web")
public class GlideImgCacheManagerTest {
    /**
     * readAllBytes blocks until the writer ends the stream, so it runs on its own thread while
     * this loop keeps idling the main looper for work posted there. 1500 rounds of 10 ms allow
     * about 15 s before the assertion fails. The thread is a daemon so that a stuck reader cannot
     * keep the JVM alive.
     */
    private static byte[] read(WebResourceResponse response) throws Exception {
        FutureTask<byte[]> task = new FutureTask<>(() -> response.getData().readAllBytes());
        Thread reader = new Thread(task);
        reader.setDaemon(true);
        reader.start();
        for (int i = 0; i < 1500 && !task.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the response stream never ended", task.isDone());
        return task.get();
    }

    @Test
    public void imageUrlsAreStreamedFromGlide() throws Exception {
        // No disk cache: the resized reload of a large image goes back to the server.
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().setDiskCache(new DiskCacheAdapter.Factory()));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        // Six replies are queued, all the small PNG except the fifth (i == 4), which reads the
        // request and never answers.
        for (int i = 0; i < 6; i++) {
            server.enqueue(i == 4 ? new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
                    : new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        }
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        view.setRight(100); // layout() leaves a WebView 0x0 here
        view.setBottom(100);
        GlideImgCacheManager manager = GlideImgCacheManager.INSTANCE;
        // A null view, a null URL, or a path that is not one of the tested image types (page, GIF,
        // SVG, no extension) all yield null.
        assertNull(manager.interceptRequest(null, server.url("/a.png").toString()));
        assertNull(manager.interceptRequest(view, null));
        for (String path : new String[]{"/a.html", "/a.gif", "/a.svg", "/a"}) {
            assertNull(path, manager.interceptRequest(view, server.url(path).toString()));
        }
        // Each case holds a path, the expected MIME type and a prefix the body must start with.
        // The server always sends the same PNG, so the JPEG bodies show that the image is
        // re-encoded to the type the extension names. /b.JPEG is a fresh path and therefore a new
        // load, and its uppercase extension still maps to image/jpeg. The empty WebP prefix only
        // demands a non-empty body.
        String[][] cases = {{"/a.png", "image/png", "\u0089PNG"}, {"/a.jpg", "image/jpeg", "\u00ff\u00d8"},
                {"/b.JPEG", "image/jpeg", "\u00ff\u00d8"}, {"/a.webp", "image/webp", ""}};
        for (String[] c : cases) {
            WebResourceResponse response = manager.interceptRequest(view, server.url(c[0]).toString());
            WebResourceResponse again = manager.interceptRequest(view, server.url(c[0]).toString());
            assertEquals(c[1], response.getMimeType());
            byte[] bytes = read(response);
            // ISO-8859-1 maps each byte to one char, so the prefix is compared byte for byte.
            assertTrue(c[0], bytes.length > 0 && new String(bytes, StandardCharsets.ISO_8859_1).startsWith(c[2]));
            assertArrayEquals(bytes, read(again));
        }
        // There are two requests per path but only four server hits, because the repeated request
        // for a path is answered without a second fetch.
        assertEquals(4, server.getRequestCount());

        WebResourceResponse pending = manager.interceptRequest(view, server.url("/slow.png").toString());
        for (int i = 0; i < 5; i++) {
            server.takeRequest(5, TimeUnit.SECONDS); // the fifth: the slow load is under way
        }
        // The hanging fifth load is in flight, and clearCache() must end its stream with zero
        // bytes. The next load then takes the sixth reply, which shows the manager still works
        // afterwards.
        manager.clearCache();
        assertEquals(0, read(pending).length);
        assertTrue(read(manager.interceptRequest(view, server.url("/after.png").toString())).length > 0);
        png.reset();
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.enqueue(new MockResponse().setResponseCode(404)); // the resized reload fails
        // At 200x200 the image is larger than the 100x100 view. Its reload is the one that meets
        // the 404, and the stream ends empty.
        assertEquals(0, read(manager.interceptRequest(view, server.url("/big.png").toString())).length);
        WebResourceResponse[] cancelled = new WebResourceResponse[20];
        for (int i = 0; i < cancelled.length; i++) {
            // Clearing right after each request cancels loads at varying stages. No replies are
            // left in the server queue at this point.
            cancelled[i] = manager.interceptRequest(view, server.url("/c" + i + ".png").toString());
            manager.clearCache();
        }
        for (WebResourceResponse response : cancelled) {
            read(response); // each cancelled writer still ends its stream
        }
        server.shutdown();
    }
}
