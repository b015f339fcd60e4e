/*
 * Declares an empty class with no members, state or behavior.
 */
package com.cylelor.dafang.biz.message.investim

class IMLoginSuccessBlock {
}
