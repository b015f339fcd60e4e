/*
 * Event carrying an unread total as a nullable string plus a success flag.
 */
package com.cylelor.dafang.biz.message.investim

import com.calnonex.koala.eventhub.IEvent

class InvestAllUnreadCountEvent(val count: String?, val success: Boolean): IEvent {

}
