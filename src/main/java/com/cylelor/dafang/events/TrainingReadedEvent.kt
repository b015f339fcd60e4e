package com.cylelor.dafang.events

import com.calnonex.koala.eventhub.IEvent

/**
 * A training course (by its id) has been watched.
 */
class TrainingReadedEvent(val id: String) : IEvent
