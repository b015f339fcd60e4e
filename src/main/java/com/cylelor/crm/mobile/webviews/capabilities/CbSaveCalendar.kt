/*
 * CapabilityBlock wrapping one non-null json string, stored as given without parsing.
 */
package com.cylelor.crm.mobile.webviews.capabilities

class CbSaveCalendar(val json: String) : CapabilityBlock
