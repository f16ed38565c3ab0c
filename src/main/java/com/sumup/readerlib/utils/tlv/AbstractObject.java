package com.sumup.readerlib.utils.tlv;

/**
 * Holds the tag bytes of a BER-TLV object.
 */
public abstract class AbstractObject {
    protected byte[] mTag;

    /**
     * Sets the tag from an int in its fewest big-endian bytes, e.g. 0x9F02 gives {0x9F, 0x02}.
     */
    public void setTag(int tag) {
        int n = 1;
        while (n < 4 && (tag >>> (8 * n)) != 0) {
            n++;
        }
        mTag = new byte[n];
        for (int i = 0; i < n; i++) {
            mTag[i] = (byte) (tag >>> (8 * (n - 1 - i)));
        }
    }

    public void setTag(byte[] tag) {
        mTag = tag.clone();
    }
}
