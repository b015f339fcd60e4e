/*
 * A mutable holder for the JSON fields of a pass-through push; every field is nullable and starts
 * as null.
 */
package com.cylelor.dafang.push.transmit

class GPushDTO {
    var title: String? = null
    var icon: String? = null
    var body: String? = null
    var targetUrl: String? = null
    var params: String? = null
    var publishDate: String? = null
    var eventId: String? = null
    var pushType: String? = null
    var pushTitle: String? = null
}
