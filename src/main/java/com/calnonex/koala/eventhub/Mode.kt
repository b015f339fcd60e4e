package com.calnonex.koala.eventhub

/**
 * How a subscription is served. standard: on the main thread, in posting order.
 */
enum class Mode {
    standard
}
