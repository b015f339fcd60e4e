/*
 * CapabilityBlock holding visible, module and url strings, nullable params, and a mutable icon.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbNavigationExtendBtn(
    val visible: String,
    val module: String,
    val url: String,
    val params: String?,
    var icon: String?
) : CapabilityBlock
