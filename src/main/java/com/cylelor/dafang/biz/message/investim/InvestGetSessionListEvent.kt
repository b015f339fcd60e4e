/*
 * Event holding a nullable list of RespSessionListDTO entries, with no success flag.
 */
package com.cylelor.dafang.biz.message.investim

import com.cylelor.dafang.networks.responses.RespInvestSessionList
import com.calnonex.koala.eventhub.IEvent

class InvestGetSessionListEvent(val list: List<RespInvestSessionList.RespSessionListDTO>?): IEvent {

}
