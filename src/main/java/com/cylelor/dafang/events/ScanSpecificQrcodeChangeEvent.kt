/*
 * Event carrying one RespSpecificQrcodeDTO, the nested response type, as its module field.
 */
package com.cylelor.dafang.events

import com.cylelor.dafang.networks.responses.RespSpecificQrcode
import com.calnonex.koala.eventhub.IEvent

class ScanSpecificQrcodeChangeEvent(val module: RespSpecificQrcode.RespSpecificQrcodeDTO) : IEvent
