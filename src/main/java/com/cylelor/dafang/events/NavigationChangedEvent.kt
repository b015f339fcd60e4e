/*
 * An event type with no fields; receivers can only match its type.
 */
package com.cylelor.dafang.events

import com.calnonex.koala.eventhub.IEvent

class NavigationChangedEvent : IEvent
