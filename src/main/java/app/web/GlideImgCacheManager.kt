/*
 * Serves WebView image requests through Glide. interceptRequest returns a WebResourceResponse at
 * once, backed by a pipe, while a coroutine loads the bitmap, re-encodes it and writes the bytes
 * into the pipe. Concurrent requests for the same URL share one Deferred held in pendingLoads.
 * Each request gets its own writer coroutine, which closes its pipe and removes the map entry when
 * it finishes. clearCache cancels every running child and empties the map, and the scope stays
 * usable afterwards.
 */
package app.web

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.log.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resumeWithException

// 用于处理图片缓存和加载
object GlideImgCacheManager {
    /**
     * SupervisorJob keeps one failed load from cancelling its sibling coroutines or the scope
     * itself.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Keys are the URL exactly as given, not the lowercased form used for the MIME lookup.
     */
    private val pendingLoads = ConcurrentHashMap<String, Deferred<ByteArray?>>()
    /**
     * Other image types, such as GIF or SVG, are not intercepted, so the WebView loads them
     * itself.
     */
    private val supportedImageTypes = setOf(
        "image/png",
        "image/jpg",
        "image/jpeg",
        "image/webp"
    )
    private val mimeTypeMap = MimeTypeMap.getSingleton()

    fun clearCache() {
        // This cancels only the children, not the scope, so later interceptRequest calls still
        // work.
        scope.coroutineContext.cancelChildren()
        pendingLoads.clear()
    }

    private fun getMimeType(url: String): String? {
        // The query and fragment are ignored, so a URL ending in "pic.jpg?x=1" gives "jpg", which
        // maps to "image/jpeg".
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return mimeTypeMap.getMimeTypeFromExtension(extension)
    }

    private fun getCompressFormat(mimeType: String): Bitmap.CompressFormat {
        return when {
            // The format follows the MIME type, so the encoded bytes match the type declared in
            // the response. Only PNG reaches the else branch.
            mimeType == "image/jpeg" || mimeType == "image/jpg" -> Bitmap.CompressFormat.JPEG
             @Suppress("DEPRECATION")
            mimeType == "image/webp" -> if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.R)Bitmap.CompressFormat.WEBP_LOSSLESS else Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.PNG
        }
    }

    fun interceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        if (url == null || view == null) return null

        // 验证URL是否为支持的图片类型
        val normalizedUrl = url.lowercase()
        // URLs without a recognizable extension return null here, so the WebView loads them
        // normally.
        val mimeType = getMimeType(normalizedUrl) ?: return null

        // 验证mime type是否为支持的图片类型
        if (!mimeType.startsWith("image/", ignoreCase = true) || !supportedImageTypes.contains(mimeType)) {
            return null
        }

        // The WebView reads the input end on its own thread. Each write blocks until the reader
        // drains the pipe buffer, and the reader sees end of stream only after the output end is
        // closed.
        val pipedInput = PipedInputStream()
        val pipedOutput = PipedOutputStream(pipedInput)

        // A load already in flight for this URL is reused instead of starting a new Glide request.
        val loadTask = pendingLoads[url] ?: run {
            scope.async {
                try {
                    val bitmap = fetchBitmap(view, url)
                    ByteArrayOutputStream().use { stream ->
                        val compressFormat = getCompressFormat(mimeType)
                        // The quality value of 90 affects JPEG and lossy WebP, while PNG ignores
                        // it.
                        bitmap.compress(compressFormat, 90, stream)
                        stream.toByteArray()
                    }
                } catch (e: Exception) {
                    Logger.error(e, "Failed to load image: $url")
                    // A null result makes the writer write nothing and close the pipe, so the
                    // WebView receives an empty body.
                    null
                }
            }.let { newTask ->
                pendingLoads.putIfAbsent(url, newTask) ?: newTask
            }
        }

        // Each request has its own writer and pipe, and all wait on the shared task.
        // ATOMIC runs the writer even if clearCache() cancels it first, so the finally always runs.
        scope.launch(start = CoroutineStart.ATOMIC) {
            try {
                // await rethrows a CancellationException if the shared task was cancelled. It is
                // an Exception, so the catch below logs it and finally still closes the pipe.
                loadTask.await()?.let { bytes ->
                    pipedOutput.write(bytes)
                }
            } catch (e: Exception) {
                Logger.error(e, "Error writing image data: $url")
            } finally {
                try {
                    pipedOutput.close()
                } catch (e: Exception) {
                    Logger.error(e, "Error closing PipedOutputStream: $url")
                }
                // Removing the entry makes the next request for this URL start a fresh load, which
                // can be served from Glide's disk cache.
                pendingLoads.remove(url)
            }
        }

        // 返回WebResourceResponse
        return WebResourceResponse(
            mimeType,
            "UTF-8",
            pipedInput
        )
    }

    /**
     * Bridges Glide's callbacks to a suspension that resumes with the bitmap or an exception. When
     * the decoded image is larger than the WebView in either dimension, a second request with
     * override(view.width, view.height) loads a smaller bitmap. A 2000×1500 image in a 1080×800
     * view takes that path.
     */
    private suspend fun fetchBitmap(view: WebView, url: String): Bitmap =
        suspendCancellableCoroutine { cont ->
            Glide.with(view.context)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .load(url)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        cont.resumeWithException(e ?: Exception("Failed to load image"))
                        // Returning false lets Glide go on with its normal failure handling for
                        // the submitted target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (resource.width > view.width || resource.height > view.height) {
                            Glide.with(view.context).asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .override(view.width, view.height)
                                .load(url)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        // The empty onCancellation lambda means a bitmap that
                                        // arrives after cancellation is simply dropped.
                                        cont.resume(resource) { }
                                    }

                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        cont.resumeWithException(Exception("Failed to load image"))
                                    }

                                    override fun onLoadCleared(placeholder: Drawable?) {
                                        // If the target is cleared before a result arrives, the
                                        // waiting coroutine is cancelled rather than left
                                        // suspended.
                                        cont.cancel()
                                    }
                                })
                        } else {
                            cont.resume(resource) { }
                        }
                        // Returning true marks the result as handled, so Glide does not also
                        // deliver it to the target created by submit().
                        return true
                    }

                })
                .submit()
        }
}
