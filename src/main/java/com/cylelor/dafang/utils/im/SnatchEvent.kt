package com.cylelor.dafang.utils.im

import com.cylelor.dafang.networks.responses.RespIMSnatch
import com.calnonex.koala.eventhub.IEvent

/**
 * @description 抢单
 */
class SnatchEvent(val orderInfo: RespIMSnatch?, val title: String, val id: String) : IEvent
