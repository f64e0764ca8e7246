/*
 * Ties EventBus registration to a lifecycle: the owner registers now and is unregistered on
 * ON_DESTROY, so subscribers need no manual unregister.
 */
package com.sk.weichat.util;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import de.greenrobot.event.EventBus;

public class EventBusHelper {
    /**
     * Registers the owner on the default EventBus until it is destroyed.
     */
    public static void register(LifecycleOwner owner) {
        // Call this once per owner, because EventBus throws when the same subscriber registers
        // twice.
        EventBus.getDefault().register(owner);
        owner.getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                EventBus.getDefault().unregister(owner);
            }
        });
    }
}
