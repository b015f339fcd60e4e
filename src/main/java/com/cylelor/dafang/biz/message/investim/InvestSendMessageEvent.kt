/*
 * Event holding one nullable InvestMessageDTO plus a success flag for the send.
 */
package com.cylelor.dafang.biz.message.investim

import com.cylelor.dafang.biz.message.bean.InvestMessageDTO
import com.calnonex.koala.eventhub.IEvent

class InvestSendMessageEvent(val data: InvestMessageDTO?, val success: Boolean): IEvent {

}
