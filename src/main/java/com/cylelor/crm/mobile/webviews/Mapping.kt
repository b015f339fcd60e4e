/*
 * Common contract of the bridge classes: each supplies a fixed alias string.
 */
package com.cylelor.crm.mobile.webviews

interface Mapping {
    fun alias(): String
}
