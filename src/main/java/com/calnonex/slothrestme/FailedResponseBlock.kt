/*
 * A response block that only carries its mutable request.
 */
package com.calnonex.slothrestme

class FailedResponseBlock(override var request: SlothRequest) :
    ResponseBlock
