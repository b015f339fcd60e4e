/*
 * Event carrying a single Navigation value, exposed as recents.
 */
package com.cylelor.dafang.events

import com.cylelor.dafang.networks.models.Navigation
import com.calnonex.koala.eventhub.IEvent

class RecentChangedEvent(val recents: Navigation) : IEvent
