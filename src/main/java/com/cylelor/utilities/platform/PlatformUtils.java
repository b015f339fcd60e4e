/*
 * Collects device and app identity for the app: a persistent device id, MAC and IP addresses,
 * user-agent strings and an "operation station" line built from them, plus small preference and
 * package lookups. getDeviceId caches its answer in the static cachedImei and tries, in order, the
 * external-storage file, the internal file, TelephonyManager and UTDevice, then writes the winner
 * back to both files on background threads. getAddress and getAddressForOpstation read a MAC saved
 * in encrypted preferences first, and save any newly found real value there. getOpStation joins
 * getLoginPhone, getAddressForOpstation, getDeviceId and getVersionName into one comma-separated
 * line.
 */
package com.cylelor.utilities.platform;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.cylelor.utilities.log.XFLogger;
import com.cylelor.utilities.network.NetworkUtils;
import com.cylelor.utilities.preferences.EncryptedSharedPreferences;
import com.ut.device.UTDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Static-only helpers, so cachedImei and sInvalidImei are shared by every caller in the process.
 */
public class PlatformUtils {

    /***
     * 判断当前是否是老权限系统
     * android 6.0以下的系统权限默认granted
     * targetSdkVersion<23的时候，android 6.0以上的权限默认granted,sdk Level>=23的时候action on runtime
     */
    public static boolean isOldPermissionSystem(Context context) {
        // Returns true when the device runs below API 23 or the app targets below 23; e.g. a
        // device on SDK 28 with targetSdkVersion 22 still gives true.
        int target = context.getApplicationInfo().targetSdkVersion;
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || target < Build.VERSION_CODES.M;
    }

    private static final String TAG = PlatformUtils.class.getSimpleName();

    /**
     * Empty means the id is not resolved yet. getDeviceId, getUtdidAsImei and both file readers
     * assign it, and once it is non-empty it is returned for the rest of the process without any
     * further checks.
     */
    private static String cachedImei = "";

    public static String getCachedImei() {
        return cachedImei;
    }

    /**
     * Used for both copies of the id: under "/XF/" on external storage and in the app's internal
     * files directory.
     */
    private static final String IMEI_FILE_NAME = "deviceid";

    /**
     * Holds the last value that checkIMEIValid rejected; it stays null until something is
     * rejected.
     */
    private static String sInvalidImei = null;

    public static String getInvalidImei() {
        return sInvalidImei;
    }

    public static void setInvalidImei(String invalidImei) {
        PlatformUtils.sInvalidImei = invalidImei;
    }

    @Deprecated
    public static String getDeviceId(final Context context) {

        // A cached value wins, so permissions and files are only consulted while the cache is
        // empty.
        if (!isEmptyStr(cachedImei)) {
            return cachedImei;
        }

        // getImeiFromSdcard does no permission check of its own, so the read permission is tested
        // here first.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager
                .PERMISSION_GRANTED) {
            cachedImei = getImeiFromSdcard();
        }
        if (isEmptyStr(cachedImei)) {
            // The internal file needs no permission. A missing file comes back as an empty string
            // (see getImeiFromInternalFile), so the chain continues.
            cachedImei = getImeiFromInternalFile(context);
        }

        if (isEmptyStr(cachedImei)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager
                    .PERMISSION_GRANTED) {
                try {
                    // Any exception is only logged and leaves cachedImei as the file readers left
                    // it, which may be null or empty.
                    cachedImei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (Exception e) {
                    XFLogger.e(TAG, "TelephonyManager.getDeviceId() exception : " + e.getMessage());
                }
            }
        }

        // The telephony value is filtered here, because the two file readers have already filtered
        // theirs.
        if (isEmptyStr(cachedImei) || !checkIMEIValid(cachedImei)) {
            // Fall back to the UT-SDK generated UTDID
            cachedImei = UTDevice.getUtdid(context);
        }

        // If UTDevice also yields nothing, nothing is saved and the empty result stays uncached,
        // so the next call runs the whole chain again.
        if (!isEmptyStr(cachedImei)) {
            // Both writes run on new threads, so the files may not exist yet when this method
            // returns.
            saveImeiToSdcardAndInternalFile(context, cachedImei);
        }

        return cachedImei;
    }

    /**
     * Skips the files and telephony and goes straight to UTDevice, but an id already cached by
     * getDeviceId still takes precedence.
     */
    public static String getUtdidAsImei(final Context context) {
        if (!isEmptyStr(cachedImei)) {
            return cachedImei;
        }
        cachedImei = UTDevice.getUtdid(context);
        saveImeiToSdcardAndInternalFile(context, cachedImei);
        return cachedImei;
    }

    /**
     * Null context or empty id writes nothing; otherwise both copies are written.
     */
    private static void saveImeiToSdcardAndInternalFile(final Context context, final String imei) {
        if (context == null || isEmptyStr(imei)) {
            return;
        }

        saveImeiToSdcard(context, imei);
        saveImeiFromInternalFile(context, imei);
    }

    private static final String XF_FILE_PATH = "/XF/";
    private static final String INSTALL_URI = "application/vnd.android.package-archive";

    /**
     * Never overwrites an existing external file, so the first id stored there stays until
     * getImeiFromSdcard deletes invalid content. The write permission is checked on the worker
     * thread.
     */
    public static void saveImeiToSdcard(final Context context, final String imei) {
        if (context == null) {
            return;
        }
        if (isEmptyStr(imei)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            // The file ends up at the external storage root plus "/XF/deviceid".
                            final String IMEIFileName = SDCardPath + XF_FILE_PATH + IMEI_FILE_NAME;
                            File IMEIFile = new File(IMEIFileName);
                            if (IMEIFile.exists()) {
                                return;
                            }

                            // The mkdirs result is ignored; if the directory is still missing,
                            // writeStringToFile fails and only logs.
                            if (!IMEIFile.getParentFile().exists()) {
                                IMEIFile.getParentFile().mkdirs();
                            }
                            writeStringToFile(IMEIFile, imei);
                        }
                    }
                } catch (Exception e) {
                    XFLogger.e(TAG, "saveImeiToSdcard exception : " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Returns null when storage is not mounted or the content is rejected. An empty or unreadable
     * file gives "", which passes checkIMEIValid and is stored in cachedImei as "".
     */
    public static String getImeiFromSdcard() {
        String imei = null;
        File IMEIFile = null;
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return imei;
            }

            String SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            final String IMEIFileName = SDCardPath + XF_FILE_PATH + IMEI_FILE_NAME;
            IMEIFile = new File(IMEIFileName);

            if (IMEIFile.exists()) {
                imei = readStringFromFile(IMEIFile);
            }

        } catch (Exception e) {
            XFLogger.e(TAG, "getImeiFromSdcard exception : " + e.getMessage());
        }

        // A missing file leaves imei null, so this takes the else branch, but the delete is
        // skipped because the file does not exist.
        if (checkIMEIValid(imei)) {
            cachedImei = imei;
            return imei;
        } else {
            // Invalid content is deleted, because saveImeiToSdcard refuses to write over an
            // existing file and would otherwise never replace it.
            if (IMEIFile != null && IMEIFile.exists()) {
                try {
                    IMEIFile.delete();
                } catch (Exception e) {

                }
            }
            return null;
        }
    }

    /**
     * Unlike the external copy, the internal file is overwritten on every call, on a new thread.
     */
    public static void saveImeiFromInternalFile(final Context context, final String imei) {
        if (context == null) {
            return;
        }
        if (isEmptyStr(imei)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File filePath = context.getFilesDir();
                if (filePath == null) {
                    return;
                }
                File IMEIFile = new File(filePath.getAbsolutePath(), IMEI_FILE_NAME);
                writeStringToFile(IMEIFile, imei);
            }
        }).start();
    }

    /**
     * When the file is missing, readStringFromFile logs and returns "". That empty string passes
     * checkIMEIValid, so cachedImei becomes "" and "" is returned, not null.
     */
    public static String getImeiFromInternalFile(final Context context) {
        String imei = null;
        File IMEIFile = null;
        try {
            if (context == null) {
                return imei;
            }

            File filePath = context.getFilesDir();
            if (filePath == null) {
                return imei;
            }

            IMEIFile = new File(filePath.getAbsolutePath(), IMEI_FILE_NAME);
            imei = readStringFromFile(IMEIFile);

        } catch (Exception e) {
            XFLogger.e(TAG, "getImeiFromInternalFile exception : " + e.getMessage());
        }

        if (checkIMEIValid(imei)) {
            cachedImei = imei;
            return imei;
        } else {
            // A rejected value is deleted so the next save writes a fresh one.
            if (IMEIFile != null && IMEIFile.exists()) {
                try {
                    IMEIFile.delete();
                } catch (Exception e) {

                }
            }
            return null;
        }
    }

    /**
     * Accepts only characters 32 to 126 plus tab, and an empty string passes. For example,
     * "86012\n" fails on the newline (10); that string is recorded through setInvalidImei and the
     * method returns false.
     */
    private static boolean checkIMEIValid(String imei) {
        if (imei == null) {
            return false;
        }

        final int length = imei.length();
        for (int i = 0; i < length; i++) {
            char chr = imei.charAt(i);
            if ((chr <= 31 && chr != '\t') || chr >= 127) {
                setInvalidImei(imei);
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the bytes in the platform default charset and replaces any earlier content. Returns
     * false for null arguments or any exception, which is logged.
     */
    private static boolean writeStringToFile(File file, String data) {
        if (file == null) {
            return false;
        }
        if (data == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            XFLogger.e(TAG, "writeStringToFile exception : " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Sizes the buffer from available(), reads once and decodes with the default charset. Returns
     * "" for a null file or on any exception, including a missing file.
     */
    private static String readStringFromFile(File file) {
        if (file == null) {
            return "";
        }

        String response = "";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            byte[] bytes = new byte[fin.available()];
            fin.read(bytes);
            response = new String(bytes);
            fin.close();
        } catch (Exception e) {
            XFLogger.e(TAG, "readStringFromFile exception : " + e.getMessage());
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                }
            }
        }
        return response;
    }

    /**
     * Tries sources in turn: device id, Build serial, Wi-Fi MAC without colons, then ANDROID_ID.
     * For example, a MAC of "02:00:00:00:00:00" becomes "020000000000", which is rejected, so
     * ANDROID_ID is used.
     */
    public static String getPushDeviceId(Context context) {
        String deviceId = getIMEIStatus(context);
        // All-zero or "0" ids are treated the same as an empty one.
        if (TextUtils.isEmpty(deviceId) ||
                "0".equals(deviceId) ||
                "00000000000000".equals(deviceId) ||
                "000000000000000".equals(deviceId)) {
            deviceId = getSerialNumber();
        }
        // Build.UNKNOWN is the platform value "unknown" for fields that cannot be read.
        if (TextUtils.isEmpty(deviceId) || Build.UNKNOWN.equals(deviceId)) {
            deviceId = getLocalMac(context).replace(":", "");
        }
        if (TextUtils.isEmpty(deviceId) || "020000000000".equals(deviceId)) {
            deviceId = getAndroidId(context);
        }

        return deviceId;
    }

    /**
     * Delegates to getDeviceId, so it shares that method's cache and file side effects.
     */
    private static String getIMEIStatus(Context context) {
        String imei = "";
        imei = getDeviceId(context);
        return imei;
    }

    public static String getSerialNumber() {
        String serialNumber = "";
        try {
            serialNumber = android.os.Build.SERIAL;
        } catch (Exception e) {
            XFLogger.e(TAG, e.getMessage());
        }
        return serialNumber;
    }

    /**
     * Returns "" only when an exception is thrown; otherwise whatever getMacAddress returns is
     * passed through unchanged.
     */
    private static String getLocalMac(Context context) {
        String localMac = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            localMac = info.getMacAddress();
        } catch (Exception e) {
            XFLogger.e(TAG, e.getMessage());
        }
        return localMac;
    }

    /**
     * Reads a named encrypted preferences file and returns "" when the key is absent.
     */
    public static String getBranchNo(Context context) {
        String branchNo = EncryptedSharedPreferences.getInstance(context, "PERFERENCES_CYLELOR_SETTINGS")
                .getString("DATA_LAST_LOGIN_BRANCH_NO", "");
        return branchNo;
    }

    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            XFLogger.e(TAG, e.getMessage());
        }
        return androidId;
    }

    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            XFLogger.e(TAG, e.getMessage() == null ? "" : e.getMessage());
        }
        return version;
    }

    private static final String APP_NAME_QYT = "com.hundsun.stockwinner.fzzq";

    /**
     * This flag picks "qyt"/"QYT" instead of "xf"/"XF2" in the user agent and the operation
     * station line.
     */
    public static boolean isQYT(Context context) {
        return context.getPackageName().equals(APP_NAME_QYT);
    }

    public static String getActiveToken(Context context) {
        String activeToken = EncryptedSharedPreferences.getDefaultSharedPreferences(context).getString("activeToken",
                "");
        return activeToken;
    }

    public static void setActiveToken(Context context, String activeToken) {
        // commit writes synchronously, so the token is stored when the call returns.
        EncryptedSharedPreferences.getDefaultSharedPreferences(context).edit().putString("activeToken", activeToken).commit();
    }

    public static void resetActiveToken(Context context) {
        EncryptedSharedPreferences.getDefaultSharedPreferences(context).edit().remove("activeToken").commit();
    }

    /**
     * Produces "<flag>/<versionName> (<model>;Android <release>)", e.g. "xf/2.0.1 (ModelA;Android
     * 10)".
     */
    public static String getUserAgent(Context context, boolean isDefault) {
        String sourceFlag = PlatformUtils.isQYT(context) ? "qyt" : "xf";
        String version;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            XFLogger.e(TAG, e.getMessage());
            version = DEFAULT_VERSION;
        }
        String phoneType = "others";
        try {
            // If NetworkUtils.checkHeaderValue rejects the model name with
            // IllegalArgumentException, phoneType stays "others".
            NetworkUtils.checkHeaderValue(Build.MODEL);
            phoneType = Build.MODEL;
        } catch (IllegalArgumentException e) {
        }
        String sysVersion = Build.VERSION.RELEASE;
        String fmtStr = "%s/%s (%s;Android %s)";
        String res = String.format(fmtStr, sourceFlag, version, phoneType, sysVersion);

        return res;
    }

    public static void install(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, INSTALL_URI);
        context.startActivity(intent);
    }

    private static final String DEFAULT_MODEL = "others";

    private static final String NETWORK_ADAPTER_NAME = "eth0";

    public static String[] getAddress(Context context) {
        String[] result = {"FF-FF-FF-FF-FF-FF", "0.0.0.0"};

        String id = getMacAddressFromSp(context);

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiinfo = wifi.getConnectionInfo();
                    if (wifiinfo != null) {
                        if (TextUtils.isEmpty(id)) {
                            // From API 23 a Wi-Fi network yields the fixed "02:00:00:00:00:00". It
                            // is non-empty, so the wlan0 fallback below does not run for it.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                result[0] = wifiinfo.getMacAddress();
                            } else {
                                result[0] = "02:00:00:00:00:00";
                            }
                        } else {
                            result[0] = id;
                        }
                        result[1] = NetworkUtils.intToIPv4Address(wifiinfo.getIpAddress());
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (TextUtils.isEmpty(id)) {
                        // On mobile data, with no stored MAC, the MAC is read from the "eth0"
                        // interface through NetworkUtils.
                        result[0] = NetworkUtils.getMACAddress(NETWORK_ADAPTER_NAME);
                    } else {
                        result[0] = id;
                    }

                    result[1] = getLocalIPAddress();
                }
            }

            // 取不到mac地址时从wlan0网卡读取
            if (result[0] == null || "".equals(result[0].trim())) {
                // Reached when there was no connection or the MAC came back empty; the wlan0
                // hardware address is then tried.
                if (Build.VERSION.SDK_INT >= 9) {
                    result[0] = PlatformUtils.getMacFromHardware();
                }
            }

            // Blank MACs and MACs rejected by checkHeaderValue both become "FF-FF-FF-FF-FF-FF".
            if (result[0] == null || "".equals(result[0].trim())) {
                result[0] = "FF-FF-FF-FF-FF-FF";
            } else {
                try {
                    NetworkUtils.checkHeaderValue(result[0]);
                } catch (IllegalArgumentException e) {
                    result[0] = "FF-FF-FF-FF-FF-FF";
                }
            }

            // Only a real value that differs from the stored one is saved. Placeholders are never
            // persisted, so later calls keep trying live sources. Once a value is saved, it
            // overrides live lookups on every later call.
            if (!TextUtils.isEmpty(result[0])
                    && !"FF-FF-FF-FF-FF-FF".equals(result[0])
                    && !result[0].equals(id)
                    && !"02:00:00:00:00:00".equals(result[0])) {
                saveMacAddressToSp(context, result[0]);
            }

            // getLocalIPAddress can return null and NetworkUtils may return blank, so the default
            // is restored here.
            if (result[1] == null || "".equals(result[1].trim())) {
                result[1] = "0.0.0.0";
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same steps as getAddress, except there is no wlan0 fallback, the Wi-Fi IP comes from
     * wifiIpAddress, and there is no try/catch, so exceptions from system services reach the
     * caller.
     */
    public static String[] getAddressForOpstation(Context context) {
        String[] result = {"FF-FF-FF-FF-FF-FF", "0.0.0.0"};

        String id = getMacAddressFromSp(context);

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiinfo = wifi.getConnectionInfo();
                if (wifiinfo != null) {
                    if (TextUtils.isEmpty(id)) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            result[0] = wifiinfo.getMacAddress();
                        } else {
                            result[0] = "02:00:00:00:00:00";
                        }
                    } else {
                        result[0] = id;
                    }
                    result[1] = wifiIpAddress(wifiinfo);
                }
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (TextUtils.isEmpty(id)) {
                    result[0] = NetworkUtils.getMACAddress(NETWORK_ADAPTER_NAME);
                } else {
                    result[0] = id;
                }
                result[1] = getLocalIPAddress();
            }
        }

        if (result[0] == null || "".equals(result[0].trim())) {
            result[0] = "FF-FF-FF-FF-FF-FF";
        } else {
            try {
                NetworkUtils.checkHeaderValue(result[0]);
            } catch (IllegalArgumentException e) {
                result[0] = "FF-FF-FF-FF-FF-FF";
            }
        }

        if (!TextUtils.isEmpty(result[0])
                && !"FF-FF-FF-FF-FF-FF".equals(result[0])
                && !result[0].equals(id)
                && !"02:00:00:00:00:00".equals(result[0])) {
            saveMacAddressToSp(context, result[0]);
        }

        if (result[1] == null || "".equals(result[1].trim())) {
            result[1] = "0.0.0.0";
        }
        return result;
    }

    public static final String SP_KEY_MAC_ADDRESS = "sp_key_mac_address";

    private static String getMacAddressFromSp(Context context) {
        return EncryptedSharedPreferences.getDefaultSharedPreferences(context).getString(SP_KEY_MAC_ADDRESS, "");
    }

    private static void saveMacAddressToSp(Context context, String macAddress) {
        // apply writes asynchronously; a read straight afterwards in the same process still sees
        // the new value.
        EncryptedSharedPreferences.getDefaultSharedPreferences(context).edit().
                putString(SP_KEY_MAC_ADDRESS, macAddress).apply();
    }

    private static final String DEFAULT_WIFI_MAC = "02:00:00:00:00:00";

    /**
     * Only the interface named "wlan0" is examined, and it returns "" if there is no such
     * interface, no hardware address or any exception.
     */
    public static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // For a Byte argument, %02X prints the unsigned value, so -85 prints as "AB".
                    // The trailing colon is removed below, giving e.g. "0A:1B:2C:3D:4E:5F".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 获取手机的IP地址
     */
    public static String getLocalIPAddress() {
        Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            XFLogger.e(TAG, e.getMessage());
            return null;
        }

        List<String> ipList = new ArrayList<>();
        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
            while (inetAddresses.hasMoreElements()) {
                InetAddress inetAddress = inetAddresses.nextElement();
                if (inetAddress == null || TextUtils.isEmpty(inetAddress.getHostAddress())) {
                    continue;
                }

                if (inetAddress.isLoopbackAddress()) {
                    continue;
                }
                if (inetAddress instanceof Inet4Address) {
                    return inetAddress.getHostAddress();
                } else if (inetAddress instanceof Inet6Address && !inetAddress.getHostAddress().contains("%")) {
                    ipList.add(inetAddress.getHostAddress());
                }
            }
        }

        if (ipList.size() > 0) {
            return ipList.get(0).replace(':', '-');
        }

        return null;
    }

    // 用户登录时的手机号码
    public static synchronized String getLoginPhone(Context context) {
        SharedPreferences sp = EncryptedSharedPreferences.getInstance(context, "runtime_config");
        String phone = sp.getString("user_telephone", "");

        // getDeviceId may read files or telephony the first time it runs, so this check can be
        // slow.
        if (phone == null || "".equals(phone) || phone.equals(getDeviceId(context))) {
            phone = sp.getString("key_personnel_register_phone", "");
        }
        return phone;
    }

    public static String getLoginPhoneWithMask(Context context) {
        String phone = getLoginPhone(context);
        // Phones shorter than 7 characters, including "", are returned unmasked.
        if (phone.length() < 7) {
            return phone;
        }
        // Characters 3 through 6 are replaced, e.g. "13800001111" becomes "138****1111".
        phone = phone.substring(0, 3) + "****" + phone.substring(7);
        return phone;
    }

    private static final String USER_AGENT_TEMPLATE = "%s/%s (%s;Android %s)";
    private static final String DEFAULT_VERSION = "unknown";

    /**
     * 获取UA头
     */
    public static String getUserAgent(Context context, String channel) {

        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            versionName = DEFAULT_VERSION;
            XFLogger.e(TAG, e.getMessage());
        }

        String phoneType = DEFAULT_MODEL;
        try {
            NetworkUtils.checkHeaderValue(Build.MODEL);
            phoneType = Build.MODEL;
        } catch (IllegalArgumentException e) {

        }

        return String.format(USER_AGENT_TEMPLATE, channel, versionName, phoneType, Build.VERSION.RELEASE);
    }

    private static final String OP_STATION_TEMPLATE = "%s,MP:%s,MAC:%s,uuid/imei:%s,OS:Android,Ver:%s,IP:%s";

    private static final String ABB_NAME_QYT = "qyt";
    private static final String ABB_NAME_XF = "xf";

    private static final String ABB_NAME_QYT_CAP = "QYT";
    private static final String ABB_NAME_XF_CAP = "XF2";

    /**
     * 获取操作站点
     */
    public static String getOpStation(Context context) {

        String name = isQYT(context) ? ABB_NAME_QYT_CAP : ABB_NAME_XF_CAP;
        String phone = PlatformUtils.getLoginPhone(context);
        String ip_mac[] = PlatformUtils.getAddressForOpstation(context);
        String uuid = PlatformUtils.getDeviceId(context);
        String versionName = PlatformUtils.getVersionName(context);

        return String.format(OP_STATION_TEMPLATE, name, phone, ip_mac[0], uuid, versionName, ip_mac[1]);
    }

    /**
     * 获取操作站点
     */
    public static String getOpStation(Context context, String appName) {

        String phone = PlatformUtils.getLoginPhone(context);
        String ip_mac[] = PlatformUtils.getAddressForOpstation(context);
        String uuid = PlatformUtils.getDeviceId(context);
        String versionName = PlatformUtils.getVersionName(context);

        return String.format(OP_STATION_TEMPLATE, appName, phone, ip_mac[0], uuid, versionName, ip_mac[1]);
    }

    /**
     * Only null or length 0 count as empty; whitespace does not.
     */
    private static boolean isEmptyStr(String str) {
        return str == null || (str != null && str.length() == 0);
    }

    /**
     * True on API 16 only, not on later Jelly Bean levels.
     */
    public static boolean isSDKJellyBean() {
        return Build.VERSION.SDK_INT == 16;
    }

    /**
     * 获取应用程序定制meta data
     *
     * @param context 上下文
     * @param metaKey key的名称
     */
    public static String getMetaData(Context context, String metaKey) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            XFLogger.e(TAG, e.getMessage());
        }
        if (appInfo == null) {
            return "";
        }
        if (appInfo.metaData == null) {
            return "";
        }
        Object oBiz = appInfo.metaData.get(metaKey);

        if (oBiz == null) {
            return "";
        }
        return String.valueOf(oBiz);
    }

    public static String wifiIpAddress(WifiInfo wifiInfo) {
        int ipAddress = wifiInfo.getIpAddress();
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }

        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        String ipAddressString;
        try {
            ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            ipAddressString = null;
        }

        return ipAddressString;
    }
}
