/*
 * Builds a machine ID from the network hardware addresses and caches it in a static field for the
 * life of the process.
 */
package com.we.task.util.id;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfoUtil {
    private static final Logger log = LoggerFactory.getLogger(SystemInfoUtil.class);

    private static String deviceID;

    /**
     * This machine's hardware (MAC) addresses, 12 hex digits each, sorted and joined with '-'.
     * Read once, so every call gives the same ID.
     */
    public static synchronized String getDeviceID() {
        // The check and the fill both run under the class lock, so concurrent first callers build
        // the ID only once.
        if (deviceID == null) {
            // Sorted and deduplicated, so the order of the interfaces doesn't change the ID.
            Set<String> macs = new TreeSet<>();
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] mac = ni.getHardwareAddress();
                    // Interfaces with no address give null and are skipped, and so are addresses
                    // that aren't six bytes long.
                    if (mac != null && mac.length == 6) {
                        StringBuilder hex = new StringBuilder();
                        for (byte b : mac) {
                            // Two uppercase hex digits per byte, so a byte of -1 becomes FF.
                            hex.append(String.format("%02X", b));
                        }
                        macs.add(hex.toString());
                    }
                }
            } catch (SocketException e) {
                log.error("no network interfaces", e);
            }
            // Three addresses give a form like 000000000001-000000000002-000000000003. After a
            // SocketException, whatever was collected is joined and kept for every later call.
            deviceID = String.join("-", macs);
        }
        return deviceID;
    }
}
