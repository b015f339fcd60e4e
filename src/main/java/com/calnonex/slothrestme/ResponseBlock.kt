/*
 * The common contract for response blocks: each exposes the mutable request it belongs to.
 */
package com.calnonex.slothrestme

interface ResponseBlock {
    var request: SlothRequest
}
