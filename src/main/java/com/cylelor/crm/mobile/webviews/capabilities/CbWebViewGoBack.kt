/*
 * CapabilityBlock carrying one Boolean, enable, which cannot change once constructed.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbWebViewGoBack(val enable: Boolean) : CapabilityBlock
