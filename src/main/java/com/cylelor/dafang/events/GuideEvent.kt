/*
 * Event carrying a module name string and an integer top1 value.
 */
package com.cylelor.dafang.events

import com.calnonex.koala.eventhub.IEvent

class GuideEvent(val module: String, val top1: Int) : IEvent
