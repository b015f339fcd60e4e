/*
 * Marker interface with no members, implemented by the Cb capability and state classes.
 */
package com.cylelor.crm.mobile.webviews.capabilities

interface CapabilityBlock
