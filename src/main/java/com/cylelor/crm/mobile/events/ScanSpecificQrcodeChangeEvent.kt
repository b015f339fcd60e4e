package com.cylelor.crm.mobile.events

import com.cylelor.crm.mobile.networks.responses.RespSpecificQrcode
import com.calnonex.koala.eventhub.IEvent

/**
 * 第三方扫码二维码
 */
class ScanSpecificQrcodeChangeEvent(val module: RespSpecificQrcode.RespSpecificQrcodeDTO) : IEvent
