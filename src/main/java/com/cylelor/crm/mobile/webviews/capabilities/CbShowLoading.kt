/*
 * CapabilityBlock carrying one Boolean, show, and no other state or logic.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbShowLoading(val show: Boolean) : CapabilityBlock
