/*
 * CapabilityBlock holding module and url strings plus an optional params string.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbNavigationStartBtn(
    val module: String,
    val url: String,
    val params: String?
) : CapabilityBlock
