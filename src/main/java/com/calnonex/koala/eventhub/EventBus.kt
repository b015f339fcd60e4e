package com.calnonex.koala.eventhub

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each posted event to the registered subscriptions of its type, in registration order, on
 * the main thread: at once when posted there, else queued on the main looper. A subscription
 * unregistered before the delivery runs gets nothing.
 */
class EventBus {

    private val subscriptions = CopyOnWriteArrayList<Subscription<*>>()

    fun register(subscription: Subscription<*>) {
        subscriptions.addIfAbsent(subscription)
    }

    fun unregister(subscription: Subscription<*>) {
        subscriptions.remove(subscription)
    }

    fun post(event: IEvent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event)
        } else {
            Handler(Looper.getMainLooper()).post { deliver(event) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun deliver(event: IEvent) {
        for (subscription in subscriptions) {
            if (subscription.eventType.isInstance(event)) (subscription as Subscription<IEvent>).handleMessage(event)
        }
    }

    companion object {
        // Called both as EventBus.default and as EventBus.getDefault()
        @get:JvmName("defaultBus")
        val default = EventBus()

        fun getDefault() = default
    }
}
