/*
 * CapabilityBlock wrapping one nullable data string; users of it must handle null.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbSaveImageToLocal(val data: String?) : CapabilityBlock
