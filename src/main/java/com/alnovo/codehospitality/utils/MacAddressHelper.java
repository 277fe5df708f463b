/*
 * Reads a network interface's hardware address by name and formats it as colon-separated
 * upper-case hex, or gives an empty string.
 */
package com.alnovo.codehospitality.utils;

import java.net.NetworkInterface;
import java.net.SocketException;

class MacAddressHelper {

    /**
     * The interface's hardware address as "AA:BB:..", or "" when it has none or cannot be read.
     */
    static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] mac = networkInterface != null ? networkInterface.getHardwareAddress() : null;
            if (mac == null) return "";
            StringBuilder address = new StringBuilder();
            for (byte b : mac) {
                if (address.length() > 0) address.append(':');
                // %02X prints a byte unsigned in two digits, so bytes 0x0A and 0xFF become
                // "0A:FF".
                address.append(String.format("%02X", b));
            }
            return address.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
