package com.cylelor.dafang.utils.im

import com.cylelor.dafang.networks.responses.RespBasic
import com.calnonex.koala.eventhub.IEvent

/**
 * @description  转单结果回调
 */
class TransferOrderEvent(val result: RespBasic? = null,val userId: String) : IEvent
