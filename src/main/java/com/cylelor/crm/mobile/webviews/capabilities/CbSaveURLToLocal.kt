/*
 * CapabilityBlock wrapping a nullable url string; null is allowed by type.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbSaveURLToLocal(val url: String?) : CapabilityBlock
