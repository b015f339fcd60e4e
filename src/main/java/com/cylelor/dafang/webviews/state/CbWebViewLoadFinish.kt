/*
 * Capability block carrying one error flag for a finished web view load.
 */
package com.cylelor.dafang.webviews.state

import com.cylelor.dafang.webviews.capabilities.CapabilityBlock

class CbWebViewLoadFinish(
    val error: Boolean
) : CapabilityBlock
