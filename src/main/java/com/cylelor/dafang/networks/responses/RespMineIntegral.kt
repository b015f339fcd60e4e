/*
 * Integral reply: an optional record with id, userId, points, sign fields, levelNum, awaitPoints
 * and lastUpdated, all read-only Strings that start empty.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespMineIntegral : BaseResponse() {

	var info: MineIntegral? = null

	class MineIntegral {
		val id: String = ""
		val userId: String = ""
		val points: String = ""
		val signDate: String = ""
		val signNumber: String = ""
		val levelNum: String = ""
		val awaitPoints: String = ""
		val lastUpdated: String = ""

	}
}
