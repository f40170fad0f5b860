/*
 * Turns LiveData into a one-shot event: each setValue raises a pending flag, and an observer
 * receives the value only if it can clear that flag first, so a value is delivered once and not
 * replayed when an observer resubscribes.
 */
package com.elmevik.anibearar

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.elmevik.anibearar.utils.Dlog

import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    companion object {
        private const val TAG = "SingleLiveEvent"
    }

    /**
     * Set by every setValue and cleared by the first wrapped observer to win compareAndSet, so
     * with several observers only one is notified.
     */
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Dlog.w("Multiple observers registered but only one will be notified of changes.")
        }

        // Observe the internal MutableLiveData
        super.observe(owner, { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }

    /**
     * Fires the event with no payload, so the observer receives null.
     */
    @MainThread
    fun call() {
        setValue(null)
    }
}
