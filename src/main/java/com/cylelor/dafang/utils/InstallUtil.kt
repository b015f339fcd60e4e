package com.cylelor.dafang.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object InstallUtil {
    /**
     * Hands the downloaded APK to the system installer, through the app's FileProvider
     * (authority "<package>.fileprovider", res/xml/install_paths).
     */
    fun install(context: Context, path: String) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
