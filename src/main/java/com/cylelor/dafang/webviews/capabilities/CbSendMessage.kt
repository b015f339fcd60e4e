/*
 * CapabilityBlock holding one non-null message string that cannot change after construction.
 */
package com.cylelor.dafang.webviews.capabilities

class CbSendMessage(val message: String): CapabilityBlock
