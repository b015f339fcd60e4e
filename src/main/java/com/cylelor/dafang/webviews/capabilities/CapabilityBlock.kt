package com.cylelor.dafang.webviews.capabilities

/**
 * Capability Block
 */
interface CapabilityBlock
