/*
 * Process-wide event bus on a Kotlin SharedFlow: emitEvent publishes any object, and getEventFlow
 * exposes the read-only view that collectors subscribe to.
 */
package app.util;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class EventBus {
    public static final EventBus INSTANCE = new EventBus();

    /**
     * No replay and no extra buffer: emit suspends until every current collector has taken the
     * event, and an event emitted with no collector is lost.
     */
    public static final MutableSharedFlow<Object> eventChannel = SharedFlowKt.MutableSharedFlow(
            0, 0, BufferOverflow.SUSPEND
    );

    public static final SharedFlow<Object> eventFlow = FlowKt.asSharedFlow(eventChannel);

    /**
     * 外部监听事件
     */
    public final SharedFlow<Object> getEventFlow() {
        return eventFlow;
    }

    /**
     * 外部发事件
     */
    public final Object emitEvent(Object event, Continuation<? super Unit> continuation) {
        Object result = eventChannel.emit(event, continuation);
        // Java form of a suspend call: it passes the suspension marker through and otherwise
        // reports completion as Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED()
                ? result
                : Unit.INSTANCE;
    }
}
