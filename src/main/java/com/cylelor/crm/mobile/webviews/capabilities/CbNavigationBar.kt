/*
 * CapabilityBlock carrying a single Boolean, isShow, with no behaviour of its own.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbNavigationBar(val isShow: Boolean) : CapabilityBlock
