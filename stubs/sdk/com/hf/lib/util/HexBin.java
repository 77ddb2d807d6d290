// Stand-in for the HF module library's hex helper (not served by any registry).
package com.hf.lib.util;

public class HexBin {
    /** "6002FFFF" gives {0x60, 0x02, 0xFF, 0xFF}. */
    public static byte[] stringToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
