/*
 * Serializable record of one request event and its scene, linked to a parent scene.
 */
package com.cylelor.dafang.networks.models

import java.io.Serializable

class Batch(var sceneId: String = "General") : Serializable {
    var eventId: String? = null // 当前请求事件的批次号
    var keepTime: Long = 0L // 当前请求事件的响应时间
    var sceneReqTime: Long = 0L // 当前请求场景的请求发起时间
    var reqContent: String? = null // 当前请求事件的请求参数
    var parentScene: Batch? = null // 当前请求场所属的父请求场景

    companion object {
        /**
         * Returns null for null input; otherwise a new Batch with every field copied, but
         * parentScene is shared by reference, so changing that parent through either batch affects
         * both.
         */
        fun copy(b: Batch?): Batch? {
            return if (b == null) {
                null
            } else {
                val batch = Batch(b.sceneId)
                batch.eventId = b.eventId
                batch.keepTime = b.keepTime
                batch.sceneReqTime = b.sceneReqTime
                batch.reqContent = b.reqContent
                batch.parentScene = b.parentScene
                batch
            }
        }
    }
}
