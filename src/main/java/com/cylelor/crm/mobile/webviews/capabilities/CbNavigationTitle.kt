/*
 * CapabilityBlock carrying one non-null title string and no behaviour.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbNavigationTitle(val title: String) : CapabilityBlock
