package com.cylelor.dafang.utils.im

import com.cylelor.dafang.networks.models.IMOrderInfo
import com.calnonex.koala.eventhub.IEvent

/**
 * @description 被其他人抢了
 */
class SnatchedEvent(val orderInfo: IMOrderInfo?) : IEvent
