/*
 * An event type with no fields; only its type identifies it.
 */
package com.cylelor.dafang.events

import com.calnonex.koala.eventhub.IEvent

class ExitEvent : IEvent
