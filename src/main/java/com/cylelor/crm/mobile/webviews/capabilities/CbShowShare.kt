/*
 * CapabilityBlock wrapping a nullable json string, kept as raw text.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbShowShare(val json: String?) : CapabilityBlock
