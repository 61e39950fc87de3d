/*
 * When the owner is destroyed, shuts down the thread pool that the shared HTTP client's dispatcher
 * runs its calls on.
 */
package app.core;

import api.request.SharedHttpClient;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ExecutorLifecycleObserver implements DefaultLifecycleObserver {
    @Override
    public void onDestroy(LifecycleOwner owner) {
        // shutdown lets running and queued calls finish but accepts no new ones.
        SharedHttpClient.getClient().dispatcher().executorService().shutdown();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Nothing to release when the owner stops.
    }
}
