/*
 * A response block that only holds the request it answers.
 */
package com.calnonex.slothrestme

class SuccessResponseBlock(override var request: SlothRequest) :ResponseBlock{



}
