package com.calnonex.koala.eventhub

import java.lang.reflect.ParameterizedType

/**
 * Receives the posted events of its type argument T (and of T's subtypes). T is read from the
 * direct superclass, as in `object : Subscription<E>()` or `class S : Subscription<E>()`.
 */
abstract class Subscription<T : IEvent>(val mode: Mode = Mode.standard) {

    internal val eventType = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>

    abstract fun handleMessage(event: T)
}
