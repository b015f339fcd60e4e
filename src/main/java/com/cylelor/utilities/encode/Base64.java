package com.cylelor.utilities.encode;

public class Base64 {

    /**
     * Base64编码
     * @param str 被编码的字符串（非null）
     * @return String 编码结果
     */
    public static String encode(String str) {
        // The text becomes bytes in the platform default charset, so decode returns those bytes,
        // not the original string.
        return new String(org.bouncycastle.util.encoders.Base64.encode(str.getBytes()));
    }

    /**
     * Base64编码
     * @param bytes 被编码的字节组（非null）
     * @return String 编码结果
     */
    public static String encode(byte[] bytes) {
        return new String(org.bouncycastle.util.encoders.Base64.encode(bytes));
    }

    /** Base64的解码
     * @param str Base64编码的字符串（非null）
     * @return byte[] 解码后的字节数组
     */
    public static byte[] decode(String str) {
        return org.bouncycastle.util.encoders.Base64.decode(str.getBytes());
    }

}
