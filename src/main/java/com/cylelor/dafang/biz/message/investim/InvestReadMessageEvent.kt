/*
 * Event named for reading a message, with a nullable id and success flag.
 */
package com.cylelor.dafang.biz.message.investim

import com.calnonex.koala.eventhub.IEvent

class InvestReadMessageEvent(val id: String?, val success: Boolean): IEvent {

}
