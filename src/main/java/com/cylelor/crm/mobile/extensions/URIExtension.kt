/*
 * Reads a query parameter. Because URI parsing splits off the fragment, for "d" the fragment is
 * appended back onto the value after a '#'.
 */
package com.cylelor.crm.mobile.extensions

import android.net.Uri

fun Uri.queryParameter(name:String):String?{
    var queryParameter:String? = null
    if(name=="d" && encodedFragment != null){
        queryParameter = getQueryParameter("d")
        if(queryParameter != null){
            val data = Uri.parse(queryParameter)
            // A d value whose path is "/custinfo/" keeps the still-encoded fragment; any other
            // path gets the decoded one.
            queryParameter = if(data.path == "/custinfo/"){
                "$queryParameter#$encodedFragment"
            }else{
                "$queryParameter#$fragment"
            }
        }

        return queryParameter
    }else{
        return getQueryParameter(name)
    }


}
