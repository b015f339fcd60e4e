package com.cylelor.dafang.webviews.state

import com.cylelor.dafang.webviews.capabilities.CapabilityBlock

/**
 * A failed load or a page's reported error: its code ("401" sends the user to login) and message.
 */
class CbWebViewRequestError(
    val code: String,
    val message: String?
) : CapabilityBlock
