package com.dalvotro.boxing;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Tells whether the device has a network interface that is up. Loopback counts: a uri may name a
 * server on the device itself (127.0.0.1), and without a Context the connectivity service cannot
 * be asked. What this rules out is a device with no interface up at all; a download that still
 * cannot connect ends in the downloader's ERROR.
 */
final class NetworkChecker {
	private NetworkChecker() {
	}

	static boolean isConnected() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// A null enumeration counts as no interface up, and so does a SocketException.
			while (interfaces != null && interfaces.hasMoreElements()) {
				if (interfaces.nextElement().isUp()) return true;
			}
		} catch (SocketException e) {
			// no interface can be read, so none counts as up
		}
		return false;
	}
}
