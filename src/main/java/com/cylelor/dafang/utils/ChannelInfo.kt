package com.cylelor.dafang.utils

import android.content.Context
import android.content.pm.PackageManager
import com.cylelor.utilities.debug.MetaDataInfo
import com.cylelor.utilities.platform.PlatformUtils

class ChannelInfo {
    companion object {
        private val TAG = ChannelInfo::class.java.simpleName
        fun getChannel(context: Context?): String? {
            // With no context, the fixed channel "debug" is returned.
            if (context == null) {
                return "debug"
            }

            val jenkinsJaqInfo = MetaDataInfo.isJenkinsJaqInfo(context)
            if (jenkinsJaqInfo) {
                return getManifestChannelData(context)
            } else {
                return PlatformUtils.getMetaData(context, "CHANNEL")
            }
        }

        /**
         * Falls back to "debug" when the context, package manager or application info is missing,
         * or the package is not found.
         */
        private fun getManifestChannelData(context: Context?): String {
            val channel = "debug"
            if (context == null) {
                return channel
            }
            val packageManager = context.packageManager ?: return channel
            try {
                val applicationInfo = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA) ?: return channel
                if (applicationInfo.metaData != null) {
                    // A missing CHANNEL_ID gives the text "null", not "debug".
                    return applicationInfo.metaData.getString("CHANNEL_ID").toString()
                }
            } catch (e : PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return channel
        }
    }
}
