package app.core;

import api.request.RequestClient;

import g1.c_2;
import g1.g_2;

public final class ExecutorLifecycleObserver implements c_2 {
    @Override
    public void onDestroy(g_2 owner) {
        // Stops the shared client's dispatcher threads, so later asynchronous calls on it are
        // rejected.
        RequestClient.instance.getClient().dispatcher().executorService().shutdown();
    }

    @Override
    public void onStop(g_2 owner) {
        // Nothing to release when the owner stops.
    }
}
