/*
 * CapabilityBlock carrying one Int color value, which is not checked here.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbStatusBarColor(val color: Int) : CapabilityBlock
