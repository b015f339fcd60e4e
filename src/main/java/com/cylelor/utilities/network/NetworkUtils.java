package com.cylelor.utilities.network;

import java.net.NetworkInterface;
import java.net.SocketException;

public class NetworkUtils {

    /**
     * Throws IllegalArgumentException when the value holds a character an HTTP header value may not
     * carry: a control character other than tab, DEL, or a non-ASCII character.
     */
    public static void checkHeaderValue(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c <= 31 && c != '\t') || c >= 127) {
                throw new IllegalArgumentException(String.format("Unexpected char %#04x at %d in header value: %s", (int) c, i, value));
            }
        }
    }

    /**
     * WifiInfo.getIpAddress() keeps the first octet in the low byte: 0x0100A8C0 gives 192.168.0.1.
     */
    public static String intToIPv4Address(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    /**
     * The hardware address of the named interface as AA:BB:CC:DD:EE:FF, or "" if it has none.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface nif = NetworkInterface.getByName(interfaceName);
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
