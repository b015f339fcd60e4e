/*
 * Capability block with no data that marks a web view timeout.
 */
package com.cylelor.dafang.webviews.state

import com.cylelor.dafang.webviews.capabilities.CapabilityBlock

class CbWebViewTimeOut() : CapabilityBlock
