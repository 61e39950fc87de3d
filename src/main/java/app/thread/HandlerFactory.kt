/*
 * Builds Android Handlers that can be asynchronous, meaning their messages are not held back by
 * sync barriers, and exposes a coroutine dispatcher on the main looper made from such a handler.
 * On API 28 and later it calls Handler.createAsync through reflection. Older versions look for the
 * three-argument Handler constructor and fall back to a plain Handler when it is absent.
 */
package app.thread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import java.lang.reflect.Constructor

internal object HandlerFactory {

    @JvmField
    val handler: HandlerDispatcher? = runCatching {
        createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
    }.getOrNull()

    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            val handler: Handler
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // createAsync is static, so it is invoked with a null receiver.
                handler = Handler::class.java
                    .getDeclaredMethod("createAsync", android.os.Looper::class.java)
                    .invoke(null, looper) as Handler
                return handler
            }
            val constructor: Constructor<Handler>
            try {
                constructor = Handler::class.java.getDeclaredConstructor(
                    android.os.Looper::class.java,
                    android.os.Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (ignored: NoSuchMethodException) {
                // Without that constructor the handler is ordinary and synchronous, so the async
                // request is silently dropped.
                return Handler(looper)
            }
            // The arguments are the looper, a null callback and async set to true.
            handler = constructor.newInstance(looper, null, true)
            return handler
        }
        return Handler(looper)
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
