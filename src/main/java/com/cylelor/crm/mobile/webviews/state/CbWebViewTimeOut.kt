/*
 * CapabilityBlock in the state package with no fields; only its type matters.
 */
package com.cylelor.crm.mobile.webviews.state

import com.cylelor.crm.mobile.webviews.capabilities.CapabilityBlock

class CbWebViewTimeOut : CapabilityBlock
