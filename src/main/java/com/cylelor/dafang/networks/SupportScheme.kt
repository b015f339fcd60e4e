/*
 * Lists the URL schemes that are handled; text() returns each scheme's lowercase string.
 */
package com.cylelor.dafang.networks

enum class SupportScheme(private val text: String) {
    HTTP("http"),
    HTTPS("https"),
    DAFANG("dafang"),
    XIAOC("xiaoc");

    fun text() = text
}
