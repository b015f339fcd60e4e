/*
 * Event holding a non-null list of InvestMessageDTO records, without a success flag.
 */
package com.cylelor.dafang.biz.message.investim

import com.cylelor.dafang.biz.message.bean.InvestMessageDTO
import com.calnonex.koala.eventhub.IEvent

class InvestNewPollMessageEvent(val list: List<InvestMessageDTO>): IEvent {

}
