/*
 * CapabilityBlock in the state package carrying one Boolean error flag.
 */
package com.cylelor.crm.mobile.webviews.state

import com.cylelor.crm.mobile.webviews.capabilities.CapabilityBlock

class CbWebViewLoadFinish(val error: Boolean) : CapabilityBlock
