/*
 * Checks that a standard-mode subscription receives only events of its own type and runs on the
 * main looper. An event posted on the main thread arrives during post; one posted from a worker
 * arrives only when the main looper runs.
 */
package com.calnonex.koala.eventhub

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class EventBusTest {
    class A : IEvent
    class B : IEvent

    @Test
    fun deliversEventsOfItsTypeOnMainLooperUntilUnregistered() {
        val got = mutableListOf<IEvent>()
        val subscription = object : Subscription<A>(mode = Mode.standard) {
            override fun handleMessage(event: A) {
                assertEquals(Looper.getMainLooper().thread, Thread.currentThread())
                got.add(event)
            }
        }
        EventBus.getDefault().register(subscription)
        val onMain = A()
        val fromWorker = A()
        EventBus.default.post(onMain)
        EventBus.default.post(B())
        thread { EventBus.default.post(fromWorker) }.join()
        // The worker's event is still queued until the main looper runs.
        assertEquals(listOf(onMain), got)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(onMain, fromWorker), got)

        // Posted before unregister but run after it, so the queued delivery must be dropped and
        // the count stays at 2.
        thread { EventBus.default.post(A()) }.join()
        EventBus.getDefault().unregister(subscription)
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.default.post(A())
        assertEquals(2, got.size)
    }
}
