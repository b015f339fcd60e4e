package com.calnonex.koala.eventhub

/**
 * Marker of the events that EventBus carries.
 */
interface IEvent
