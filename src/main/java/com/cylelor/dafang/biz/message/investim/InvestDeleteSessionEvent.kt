/*
 * Event named for session deletion, holding a nullable id and a success flag.
 */
package com.cylelor.dafang.biz.message.investim

import com.calnonex.koala.eventhub.IEvent

class InvestDeleteSessionEvent(val id: String?, val success: Boolean): IEvent{

}
