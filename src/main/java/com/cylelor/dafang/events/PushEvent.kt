/*
 * Event with three mutable strings, direct, type and params, each starting empty.
 */
package com.cylelor.dafang.events

import com.calnonex.koala.eventhub.IEvent

class PushEvent:IEvent{
    var direct:String=""
    var type:String=""
    var params:String=""
}
