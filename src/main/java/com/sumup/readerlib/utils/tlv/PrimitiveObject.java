package com.sumup.readerlib.utils.tlv;

import java.util.Arrays;

/**
 * Primitive object used to represent BER-TLV primitive TLV template.
 * As the "value" it holds a byte array.
 */
public class PrimitiveObject extends AbstractObject implements TlvObj {
    /**
     * Null and a zero-length array both give value length 0 and encode as tag plus zero length,
     * but getValueBytes returns them differently.
     */
    byte[] mVal = null;

    // ----------------------- Standard constructors

    /**
     * Default constructor.
     *
     * @param tag object tag
     */
    public PrimitiveObject(int tag) {
        setTag(tag);
    }

    /**
     * Constructor, which sets the value of the primitive template object to the provided array.
     * Uses a copy constructor.
     *
     * @param tag     object tag
     * @param valueTo byte array to be set as primitive template value
     */
    public PrimitiveObject(int tag, byte[] valueTo) {
        setTag(tag);
        setValue(valueTo);
    }

    // ----------------------- Byte array constructors

    /**
     * Default constructor.
     *
     * @param tag object tag
     */
    public PrimitiveObject(byte[] tag) {
        setTag(tag);
    }

    /**
     * Constructor, which sets the value of the primitive template object to the provided array.
     * Uses a copy constructor.
     *
     * @param tag     object tag
     * @param valueTo byte array to be set as primitive template value
     */
    public PrimitiveObject(byte[] tag, byte[] valueTo) {
        setTag(tag);
        setValue(valueTo);
    }

    // ----------------------- Getters and setters

    /**
     * Returns the length of the value in bytes.
     * Returns 0 if no value was set.
     *
     * @return length of the value in bytes
     * @see TlvObj#getValueLength()
     */
    @Override
    public int getValueLength() {
        if (mVal != null)
            return mVal.length;
        else
            return 0;
    }

    /**
     * Returns the byte array value of the object without the L value bytes.
     * Returns null if no value was set.
     *
     * @return byte array value without the L value bytes
     * @see TlvObj#getValueBytes()
     */
    @Override
    public byte[] getValueBytes() {
        // Returns the internal array itself, so writing into it changes what serialize emits
        // without going through setValue.
        return mVal;
    }

    /**
     * Gets the full length of the current object (bytes required for a full serialization).
     *
     * @return length of the object in bytes for full serialization
     * @see TlvObj#getObjectLength()
     */
    @Override
    public int getObjectLength() {
        int vL = getValueLength();
        int L = vL + TlvBERHelper.getSerializedLengthLen(vL);
        return mTag.length + L;
    }

    // ----------------------- Utility methods

    /**
     * Serializes the entire object (including tag and length-of-length).
     *
     * @return serialized object
     * @see TlvObj#serialize()
     */
    @Override
    public byte[] serialize() {
        // The buffer is sized from the tag, the length field and the value together, so the three
        // copies below fill it exactly.
        int length = getObjectLength();
        byte[] toRet = new byte[length];

        int counter = 0;
        for (int i = 0; i < mTag.length; i++) {
            toRet[counter++] = mTag[i];
        }
        // The length field encodes only the value length, never the tag or its own size.
        byte[] lengthBytes = TlvBERHelper.serializeLength(getValueLength());
        for (int i = 0; i < lengthBytes.length; i++) {
            toRet[counter++] = lengthBytes[i];
        }
        if (mVal != null) {
            for (int i = 0; i < mVal.length; i++) {
                toRet[counter++] = mVal[i];
            }
        }

        return toRet;
    }

    /**
     * Sets the value to the provided array.
     * Uses a copy constructor.
     *
     * @param value byte array to be set to the object
     * @see TlvObj#getValueBytes()
     */
    public void setValue(byte[] value) {
        if (value != null) {
            // Cloning keeps later changes to the caller's array from altering this object's
            // encoding.
            mVal = value.clone();
        } else {
            mVal = null;
        }
    }

    /**
     * Returns a copy of the object in String format.
     *
     * @return String version of the object
     * @see TlvObj#toString()
     */
    @Override
    public String toString() {
        return "PrimitiveObject{" + "_val=" + Arrays.toString(mVal) + '}';
    }

    /**
     * Checks if the current TLV object is a primitive.
     *
     * @return false for constructed, true for primitive
     * @see TlvObj#isPrimitive()
     */
    @Override
    public boolean isPrimitive() {
        return true;
    }
}
