package com.calnonex.slothrestme

/**
 * Constant names are lower-case, so valueOf lookups must use the same case.
 */
enum class SlothHandleType {
    background,  //运行在异步线程
    main //运行在主线程
}
