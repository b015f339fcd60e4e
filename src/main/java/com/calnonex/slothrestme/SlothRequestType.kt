/*
 * The HTTP method that SlothRequest sets before handing itself to SlothLogic.
 */
package com.calnonex.slothrestme

/**
 * 请求方式
 */
enum class SlothRequestType {
    GET,
    POST,
    PATCH,
    DELETE
}
