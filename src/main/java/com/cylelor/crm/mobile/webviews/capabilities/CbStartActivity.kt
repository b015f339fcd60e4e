/*
 * CapabilityBlock pairing a required url with an optional params string.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbStartActivity(val url: String, val params: String?): CapabilityBlock
