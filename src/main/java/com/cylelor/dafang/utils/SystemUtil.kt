/*
 * Collects app-wide helpers that all reach the platform through the application singleton. It
 * covers a per-install ID kept in a private file, asset and image file I/O, toasts, version
 * lookup, an upgrade check and an APK download. checkUpgrade compares the server's dotted android
 * version with version() through checkVerson before handing the result to the caller's block.
 * downloadUpdateApk sends idfv() as a request header, writes into getFilePath(), and posts every
 * progress report to the main thread.
 */
package com.cylelor.dafang.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.Toast
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.blocks.UpgradeBlock
import com.cylelor.dafang.blocks.UpgradeProgressBlock
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.SupportScheme
import com.cylelor.dafang.networks.responses.RespUpgrade
import com.calnonex.slothrestme.SlothString
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

object SystemUtil {

    fun idfv(): String {
        // Uses the application context, so the ID is read from or written to the app's private
        // files directory.
        return Installation.id(MyApp.getInstance())
    }

    object Installation {
        /**
         * Caches the ID in memory after the first successful read, so later calls skip the file;
         * access is serialized by the synchronized id().
         */
        private var sID: String? = null

        private const val INSTALLATION: String = "INSTALLATION"

        /**
         * Synchronized so that two threads calling at once cannot both find the file missing and
         * each write a different UUID.
         */
        @Synchronized
        fun id(context: Context): String {
            if (null == sID) {
                val installation = File(context.filesDir, INSTALLATION)
                try {
                    // Only the first call of a fresh install writes a random UUID; later launches
                    // read the same file, so the ID stays stable until the app's files are
                    // cleared.
                    if (!installation.exists()) writeInstallationFile(installation)
                    sID = readInstallationFile(installation)
                    // Stripping the dashes turns a 36-character UUID string into 32 hex
                    // characters.
                    sID = sID!!.replace("-", "") //$NON-NLS-1$ //$NON-NLS-1$
                } catch (e: IOException) {
                    // Any I/O failure is rethrown unchecked, so it propagates to the caller of
                    // idfv().
                    throw RuntimeException(e)
                }
            }
            if (null == sID) sID = INSTALLATION
            return sID!!
        }
    }

    private fun readInstallationFile(installation: File): String {
        val f = RandomAccessFile(installation, "r") //$NON-NLS-1$
        // The file length sizes the buffer, and readFully reads the whole file; String(bytes)
        // decodes it as UTF-8.
        val bytes = ByteArray(f.length().toInt())
        f.readFully(bytes)
        f.close()
        return String(bytes)
    }

    @Throws(IOException::class)
    private fun writeInstallationFile(installation: File) {
        val out = FileOutputStream(installation)
        // The UUID is written as its UTF-8 text form, which readInstallationFile later decodes the
        // same way.
        val id = UUID.randomUUID().toString()
        out.write(id.toByteArray())
        out.close()
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is caught and json
     * keeps its initial null.
     */
    fun loadAssetsJson(name: String): String? {
        var json: String? = null
        var inputStream: InputStream?
        try {
            inputStream = MyApp.getInstance().assets?.open(name)
            if (inputStream != null) {
                // available() sizes the buffer, and a single read fills it, so the whole asset is
                // taken in one call.
                val length = inputStream.available()
                val buffer = ByteArray(length)
                inputStream.read(buffer)
                json = String(buffer, Charset.forName("UTF-8")) //$NON-NLS-1$
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return json
    }

    fun getMediaPath(): File? {
        // Takes the first external media directory, or null when the list is null or empty.
        val storagePaths = MyApp.getInstance().externalMediaDirs
        if (storagePaths != null && storagePaths.isNotEmpty())
            return storagePaths[0]

        return null
    }

    fun getFilePath(): File? {
        return MyApp.getInstance().externalCacheDir
    }

    /**
     * Always uses the same file name, so each call replaces the previously saved JPEG, written at
     * quality 100.
     */
    fun saveBitmap(bitmap: Bitmap): File {
        val fileName = "dafang_qrcode.jpg" //$NON-NLS-1$
        val f = File(getMediaPath(), fileName)
        if (f.exists() && f.isFile)
            f.delete()

        val out = FileOutputStream(f)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.flush()
        out.close()

        return f
    }

    fun saveSpecificQrcode(bitmap: Bitmap, name: String): File {
        // The caller's name plus ".png" is the file name, so saving again under the same name
        // replaces the earlier file.
        val fileName = "$name.png" //$NON-NLS-1$
        val f = File(getMediaPath(), fileName)
        if (f.exists() && f.isFile)
            f.delete()

        val out = FileOutputStream(f)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.flush()
        out.close()

        return f
    }

    fun showToast(content: String?) {
        // A null content is ignored, and no toast is shown.
        if (null != content) Toast.makeText(MyApp.getInstance(), content, Toast.LENGTH_SHORT).show()
    }

    fun version(): String {
        val info = MyApp.getInstance().packageManager.getPackageInfo(MyApp.getInstance().packageName, 0)
        return info.versionName
    }

    fun versionCode(): Long {
        val info = MyApp.getInstance().packageManager.getPackageInfo(MyApp.getInstance().packageName, 0)
        // API 28 and later use longVersionCode; older levels widen the int versionCode to Long.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            info.longVersionCode
        else
            info.versionCode.toLong()
    }

    /**
     * Calls block once per outcome: a server-reported error gives UpgradeBlock(false, null), a
     * request failure gives UpgradeBlock(), and otherwise the compared result is passed.
     */
    fun checkUpgrade(block: UpgradeBlock.() -> Unit) {
        SlothString.request(RestConstants.UPGRADE)
            .header("platform", "android") //$NON-NLS-1$
            .onSuccess(RespUpgrade::class.java) { response ->
                if (response.error()) {
                    block(UpgradeBlock(false, null))
                    return@onSuccess
                }

                // info is kept only when the remote version is newer than the installed one;
                // otherwise it is null, and the block receives null info.
                val info = if (checkVerson(response.info.androidVersion.split(".").toMutableList())) response.info else null //$NON-NLS-1$
                // forceUpgrade is true only when isForceUpgradeNew is 2 or 3, and it is passed
                // even when info is null.
                val forceUpgrade =
                    (response.info.isForceUpgradeNew == 2) || (response.info.isForceUpgradeNew == 3)
                info?.forceUpgrade = forceUpgrade
                block(UpgradeBlock(forceUpgrade, info))
            }.onFailed { _, _ ->
                block(UpgradeBlock())
            }
            .get()
    }

    /**
     * Pads the shorter list with "0" and then compares the parts joined as integers. For example,
     * local "1.2" and remote "1.2.1" become "120" and "121", so this returns true.
     */
    private fun checkVerson(remote: MutableList<String>): Boolean {
        val local = version().split(".").toMutableList()//$NON-NLS-1$

        // pad the shorter version with zeros so both have the same number of parts
        if (remote.size < local.size) {
            (0 until local.size - remote.size).forEach { _ ->
                remote.add("0")//$NON-NLS-1$
            }
        } else if (remote.size > local.size) {
            (0 until remote.size - local.size).forEach { _ ->
                local.add("0")//$NON-NLS-1$
            }
        }

        val buff_local = StringBuilder("")//$NON-NLS-1$
        local.forEach { buff_local.append(it) }
        val buff_remote = StringBuilder("")//$NON-NLS-1$
        remote.forEach { buff_remote.append(it) }
        // A part that is not numeric makes toInt throw a NumberFormatException.
        return buff_local.toString().toInt() < buff_remote.toString().toInt()
    }

    fun downloadUpdateApk(url: String, block: (UpgradeProgressBlock.() -> Unit)? = null) {
        val handler = Handler(Looper.getMainLooper())
        val uri = Uri.parse(url)
        // A null URI or scheme, or any scheme other than http or https, returns without starting a
        // request or calling block.
        uri?.scheme?.let { scheme ->
            if (scheme.toLowerCase() != SupportScheme.HTTP.text() && scheme.toLowerCase() != SupportScheme.HTTPS.text()
            ) {
                return
            }

            val fileName = url.substring(url.lastIndexOf("/") + 1) //$NON-NLS-1$
            val file = File(getFilePath(), fileName)
            // An earlier file with the same name is deleted before the download starts.
            if (file.exists() && file.isFile)
                file.delete()

            val request = Request.Builder().url(url).header("idfv", idfv()).build() //$NON-NLS-1$
            val call = OkHttpClient().newCall(request)

            // OkHttp runs these callbacks on a background thread, which is why each report to
            // block is posted through the main-looper handler.
            call.enqueue(object : Callback {
                // A failed request calls nothing, so block receives no report in that case.
                override fun onFailure(call: Call, e: IOException) {

                }

                override fun onResponse(call: Call, response: Response) {
                    var inputStream: InputStream? = null
                    var fos: FileOutputStream? = null

                    try {
                        response.body?.let { body: ResponseBody ->
                            val contentLength = body.contentLength()
                            // The first report is 0 percent, posted before any bytes are read.
                            if (null != block)
                                handler.post {
                                    block(
                                        UpgradeProgressBlock(
                                            (0.0 / contentLength * 100).toInt(),
                                            file.absolutePath
                                        )
                                    )
                                }

                            val buf = ByteArray(4096)
                            var len = 0
                            var sum = 0
                            inputStream = body.byteStream()
                            fos = FileOutputStream(file)
                            // sum counts the bytes read so far and is compared with contentLength
                            // to get the percent.
                            len = inputStream!!.read(buf)
                            sum += len

                            while (len != -1) {
                                fos!!.write(buf, 0, len)
                                len = inputStream!!.read(buf)
                                sum += len

                                // Taken now, as the block runs later; the end of the stream (-1) and 100 are reported once, below.
                                val percent = (sum.toFloat() / contentLength.toFloat() * 100).toInt()
                                // For example, 2048 of 8192 bytes gives 25; values of 100 or more
                                // are skipped here so that 100 is only reported after the loop.
                                if (null != block && len != -1 && percent < 100)
                                    handler.post {
                                        block(
                                            UpgradeProgressBlock(
                                                percent,
                                                file.absolutePath
                                            )
                                        )
                                    }
                            }

                            // Reaching the end of the stream posts 100 with the file path,
                            // signalling that the download is complete.
                            if (null != block)
                                handler.post {
                                    block(UpgradeProgressBlock(100, file.absolutePath))
                                }
                        }
                    } catch (e: Exception) {
                        // Any exception during the copy posts -1 as the progress value, so block
                        // can treat it as a failure.
                        e.printStackTrace()

                        if (null != block)
                            handler.post {
                                block(UpgradeProgressBlock(-1, file.absolutePath))
                            }

                    } finally {
                        // Both streams are closed whether or not the copy succeeded.
                        inputStream?.close()
                        fos?.close()
                    }
                }

            })
        }
    }

    fun getSystemBrand(): String {
        // Returns the model string, not the brand field.
        return Build.MODEL
    }

    /**
     * True when the running-process list contains an entry whose pid and process name both match
     * this process and package.
     */
    fun isAppAlive(): Boolean {
        val manager = MyApp.getInstance()
            .getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        val runningAppProcesses = ArrayList<android.app.ActivityManager.RunningAppProcessInfo>()
        runningAppProcesses.addAll(manager.runningAppProcesses)
        val pid = Process.myPid()
        return runningAppProcesses.filter {
            it.pid == pid && MyApp.getInstance().packageName == it.processName
        }.isNotEmpty()
    }

    fun getDeviceId(): String {
        // Builds "35" followed by seven digits, each the length of a build field modulo 10. For
        // example, a 12-character BOARD adds the digit 2.
        var deviceId = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 +
                Build.DEVICE.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10

        try {
            // read Build.SERIAL via reflection
            val serial = Build::class.java.getField("SERIAL")[null].toString() //$NON-NLS-1$
            // The digit string's hash fills the UUID's most significant bits, and the serial's
            // hash fills the least significant bits.
            deviceId = UUID(deviceId.hashCode().toLong(), serial.hashCode().toLong()).toString()
        } catch (exception: Exception) {
            // fall back to a fixed string when the serial is unavailable
            val serial = "serial" //$NON-NLS-1$
            deviceId = UUID(deviceId.hashCode().toLong(), serial.hashCode().toLong()).toString()
        }

        return deviceId
    }
}
