/*
 * Handler that drops all its pending messages and callbacks and unregisters itself when the bound
 * LifecycleOwner is destroyed.
 */
package app.util;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.log.Logger;

/**
 * 生命周期绑定和自动销毁的Handler
 * */
public class LifecycleHandler extends Handler implements LifecycleObserver {
    public LifecycleHandler(LifecycleOwner o) {
        // The implicit Handler() super call binds to the current thread's Looper; a null owner
        // leaves the handler without lifecycle cleanup.
        bindLifecycle(o);
    }

    public final void bindLifecycle(LifecycleOwner o) {
        if (null != o) {
            o.getLifecycle().addObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy(LifecycleOwner owner) {
        // A null token matches every posted message and callback.
        removeCallbacksAndMessages(null);
        if (null != owner) {
            owner.getLifecycle().removeObserver(this);
        }
        Logger.debug("LifecycleHandler onDestroy.");
    }
}
