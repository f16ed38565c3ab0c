package com.sumup.readerlib.utils.tlv;

/**
 * BER length field: one byte for lengths below 0x80, otherwise 0x81..0x84 (0x80 plus the number
 * of bytes that follow) and the length in big-endian bytes.
 */
public class TlvBERHelper {

    public static int getSerializedLengthLen(int length) {
        if (length < 0x80) return 1;
        int n = 1;
        while (n < 4 && (length >>> (8 * n)) != 0) {
            n++;
        }
        return n + 1;
    }

    public static byte[] serializeLength(int length) {
        int len = getSerializedLengthLen(length);
        if (len == 1) return new byte[]{(byte) length};
        byte[] toRet = new byte[len];
        toRet[0] = (byte) (0x80 + len - 1);
        for (int i = 1; i < len; i++) {
            toRet[i] = (byte) (length >>> (8 * (len - 1 - i)));
        }
        return toRet;
    }
}
