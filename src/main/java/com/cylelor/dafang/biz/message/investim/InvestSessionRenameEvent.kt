/*
 * Event named for a rename, holding a nullable remark and a success flag.
 */
package com.cylelor.dafang.biz.message.investim

import com.calnonex.koala.eventhub.IEvent

class InvestSessionRenameEvent(val remark: String?, val success: Boolean): IEvent {

}
