/*
 * Asks an ordered list of image header parsers for an image's orientation or type. The image can
 * come from a file descriptor, an InputStream or a ByteBuffer. Each public entry point wraps its
 * source in a one-parser callback: g_2 for orientation, h_2 for type. That callback puts the
 * source back at its starting position after the parser runs, whether the parser returned or
 * threw. The loops in d and h call the callback for each parser in list order and stop at the
 * first answer other than -1 or UNKNOWN.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class a_2 {

    /**
     * Callback that runs one parser against a captured source and returns its image type; h feeds
     * it each parser in turn.
     */
    public interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Orientation counterpart of h_2, driven by d; a result of -1 means the parser did not
     * recognise the image.
     */
    public interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * A new buffered stream is opened for each parser, so no mark or reset is needed between
     * parsers.
     */
    public static int a(final List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream recyclableInputStream = null;
                int orientation;
                try {
                    // rewindAndGet is called before wrapping the descriptor, so this parser's
                    // stream starts at the beginning of the file even if an earlier parser
                    // consumed part of it.
                    recyclableInputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    orientation = imageHeaderParser.getOrientation(recyclableInputStream, arrayPool);
                } catch (Throwable th) {
                    if (recyclableInputStream != null) {
                        recyclableInputStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                // The success path does the same cleanup as the catch: the pooled buffer goes back
                // to arrayPool and the descriptor is rewound before the result is returned.
                recyclableInputStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int b(final List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        // A null stream returns -1 at once, without consulting any parser.
        if (inputStream == null) {
            return -1;
        }
        // The loop below depends on mark/reset, so a stream without it is wrapped in a buffered
        // stream backed by arrayPool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // One mark is set before the loop, with a read limit of 5242880 bytes (5 * 1024 * 1024, or
        // 5 MiB). If a parser reads past that limit, the mark can become invalid and the reset
        // after it may throw IOException.
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, arrayPool);
                } finally {
                    // The stream is reset after every parser, even on exception, so the next
                    // parser sees the same first byte as this one.
                    markedStream.reset();
                }
            }
        });
    }

    public static int c(List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final ArrayPool arrayPool) throws IOException {
        // A null buffer returns -1 directly, the same sentinel d uses for no match.
        if (byteBuffer == null) {
            return -1;
        }
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, arrayPool);
                } finally {
                    // ByteBufferUtil.rewind is applied after every parser, whether it returned or
                    // threw.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    // Returns the first orientation any parser recognises, or -1.
    public static int d(List<ImageHeaderParser> list, g_2 orientationParser) throws IOException {
        // The size is read once and parsers are tried by index. An empty list returns -1 without
        // invoking the callback, and an IOException from any parser ends the search and
        // propagates. Example: for parsers [P1, P2, P3], where P1 returns -1 and P2 returns 6, the
        // result is 6 and P3 is never called.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parseOrientation = orientationParser.a(list.get(i));
            if (parseOrientation != -1) {
                return parseOrientation;
            }
        }
        return -1;
    }

    /**
     * Mirrors a for image type: each parser gets a freshly opened buffered stream, and the
     * descriptor is rewound before and after.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream recyclableInputStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    recyclableInputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    // getType on a stream takes no ArrayPool; here the pool only backs the
                    // stream's own buffer.
                    type = imageHeaderParser.getType(recyclableInputStream);
                } catch (Throwable th) {
                    if (recyclableInputStream != null) {
                        recyclableInputStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                recyclableInputStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        // A null stream maps to UNKNOWN, the type sentinel, rather than -1.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Same 5 MiB mark as in b: each parser's getType must stay within it for the reset after
        // it to succeed.
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Unlike c, this takes no ArrayPool, because getType on a buffer is called without one.
     */
    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    // Returns the first image type any parser recognises, or UNKNOWN.
    public static ImageHeaderParser.ImageType h(List<ImageHeaderParser> list, h_2 imageTypeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parseImageType = imageTypeParser.a(list.get(i));
            // UNKNOWN means no match, and any other value ends the search. Example: parsers
            // returning UNKNOWN and then JPEG yield JPEG after two calls.
            if (parseImageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return parseImageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
