/*
 * Forwards JPush callback messages of every kind onto EventBus.eventChannel from its own
 * background scope, so a callback returns without waiting for subscribers. One shared instance is
 * reached through getInstance.
 */
package dispatch

import android.content.Context
import app.util.EventBus
import cn.jpush.android.api.JPushMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PushCallbackDispatcher private constructor() {
    /**
     * SupervisorJob keeps one failed emit from cancelling the scope, so later messages still go
     * out.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun dispatchMobileNumberResult(context: Context, message: JPushMessage) {
        dispatch(message)
    }

    fun dispatchTagResult(context: Context, message: JPushMessage) {
        dispatch(message)
    }

    fun dispatchCheckTagResult(context: Context, message: JPushMessage) {
        dispatch(message)
    }

    fun dispatchAliasResult(context: Context, message: JPushMessage) {
        dispatch(message)
    }

    private fun dispatch(message: JPushMessage) {
        // Each message gets its own coroutine on a thread pool, so the order of emits may differ
        // from the order of calls.
        scope.launch {
            EventBus.eventChannel.emit(message)
        }
    }

    companion object {
        private val dispatcher = PushCallbackDispatcher()

        @JvmStatic
        fun getInstance(): PushCallbackDispatcher = dispatcher
    }
}
