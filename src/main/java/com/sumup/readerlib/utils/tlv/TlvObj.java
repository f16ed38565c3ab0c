package com.sumup.readerlib.utils.tlv;

/**
 * A BER-TLV object: a tag, a BER length and a value (bytes or further objects).
 */
public interface TlvObj {
    /** Length of the value alone, in bytes. */
    int getValueLength();

    /** The value without tag and length bytes. */
    byte[] getValueBytes();

    /** Bytes needed for the full serialization: tag, length field and value. */
    int getObjectLength();

    /** Tag, length field and value. */
    byte[] serialize();

    boolean isPrimitive();
}
