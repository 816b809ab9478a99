// Stand-in for the PIN and QR formats of the receiver's casting library (libcrcp_bundle): both carry the address plainly.
package com.evrebex.synevel.standin;

import android.net.Uri;

import com.evrebex.synevel.aircode.AirParseResult;
import com.evrebex.synevel.aircode.QrcodeContent;

/**
 * PIN: the four IPv4 octets, three digits each, then the port in five digits (17 digits;
 * 127.0.0.1:7000 is 12700000000107000). QR text: crcp://receiver?ap=..&ip=..&port=..&ssid=..&pwd=..&v=..
 */
public final class AirCodes {
    private static final String QR_PREFIX = "crcp://receiver?";

    private AirCodes() {
    }

    public static String pin(String ip, int port) {
        StringBuilder pin = new StringBuilder();
        for (String octet : ip.split("\\.")) {
            pin.append(String.format("%03d", Integer.parseInt(octet)));
        }
        return pin.append(String.format("%05d", port)).toString();
    }

    public static boolean checkPin(String pin) {
        return parsePin(pin) != null;
    }

    public static AirParseResult parsePin(String pin) {
        if (pin == null || !pin.matches("\\d{17}")) {
            return null;
        }
        StringBuilder ip = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int octet = Integer.parseInt(pin.substring(i * 3, i * 3 + 3));
            if (octet > 255) {
                return null;
            }
            ip.append(i == 0 ? "" : ".").append(octet);
        }
        int port = Integer.parseInt(pin.substring(12));
        return port > 0 && port <= 65535 ? new AirParseResult(ip.toString(), port) : null;
    }

    public static String qrcode(String version, String apIp, String localIp, int port, String ssid, String password) {
        return QR_PREFIX + "ap=" + Uri.encode(apIp) + "&ip=" + Uri.encode(localIp) + "&port=" + port
                + "&ssid=" + Uri.encode(ssid) + "&pwd=" + Uri.encode(password) + "&v=" + Uri.encode(version);
    }

    public static boolean checkQrcode(String text) {
        return text != null && text.startsWith(QR_PREFIX);
    }

    /**
     * Null for a text of this format whose port is missing or not a number.
     */
    public static QrcodeContent parseQrcode(String text) {
        if (!checkQrcode(text)) {
            return null;
        }
        Uri uri = Uri.parse(text);
        try {
            int port = Integer.parseInt(uri.getQueryParameter("port"));
            return new QrcodeContent(uri.getQueryParameter("ap"), uri.getQueryParameter("ip"), port,
                    uri.getQueryParameter("ssid"), uri.getQueryParameter("pwd"), uri.getQueryParameter("v"));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
