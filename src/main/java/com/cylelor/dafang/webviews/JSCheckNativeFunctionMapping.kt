/*
 * Lets page JavaScript ask, under the alias nativeCheck, whether a module and function pair was
 * registered through addFunction. Unknown modules return false.
 */
package com.cylelor.dafang.webviews

import android.webkit.JavascriptInterface

class JSCheckNativeFunctionMapping() : Mapping {

    private val function: MutableMap<String, MutableList<String>> = mutableMapOf()

    @JavascriptInterface
    fun check(module: String, fuc: String): Boolean {
         val ret = function.get(module)?.contains(fuc) ?: false
         return ret
    }

    fun addFunction(module: String, fn: String) {
        if (!function.containsKey(module)) {
            function.put(module, mutableListOf<String>())
        }
        function.get(module)?.add(fn)
    }

    override fun alias(): String = "nativeCheck"
}
