/*
 * CapabilityBlock with no fields, so only its type distinguishes it.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbFinishActivity : CapabilityBlock
