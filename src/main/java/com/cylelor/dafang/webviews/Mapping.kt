/*
 * Requires each implementer to report a string name through alias(), as JSStorageMapping does with
 * nativeStorage.
 */
package com.cylelor.dafang.webviews

interface Mapping {
    fun alias(): String
}
