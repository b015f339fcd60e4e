/*
 * An eventhub IEvent that carries one non-null IMOrderInfo.
 */
package com.cylelor.dafang.utils.im

import com.cylelor.dafang.networks.models.IMOrderInfo
import com.calnonex.koala.eventhub.IEvent

class UnSnatchedEvent(val orderInfo: IMOrderInfo) : IEvent
