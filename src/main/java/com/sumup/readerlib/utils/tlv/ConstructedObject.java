package com.sumup.readerlib.utils.tlv;

import java.util.Vector;

/**
 * Constructed object (complex object) used to represent BER-TLV constructed template.
 * As the "value" it holds a vector of other objects.
 * This vector is created lazily when the first values are appended.
 */
public class ConstructedObject extends AbstractObject implements TlvObj {
    /**
     * Stays null until a non-null value or collection is appended; every reader must treat null
     * and empty alike, as getValueLength does.
     */
    Vector<TlvObj> mVals = null;

    // ----------------------- Standard constructors

    /**
     * Default constructor.
     *
     * @param tag object tag
     */
    public ConstructedObject(int tag) {
        setTag(tag);
    }

    /**
     * Constructor, which sets the value of the constructed template object to a vector of TLV
     * objects with a single element (represented by the provided object).
     *
     * @param tag     object tag
     * @param valueTo value to be set as one-element array set as constructed template value
     */
    public ConstructedObject(int tag, TlvObj valueTo) {
        setTag(tag);
        appendVal(valueTo);
    }

    /**
     * Constructor, which sets the value of the constructed template object to contain the provided
     * vector of TLV objects. The elements are copied into the internal vector.
     *
     * @param tag     object tag
     * @param valueTo vector to be set as template value
     */
    public ConstructedObject(int tag, Vector<TlvObj> valueTo) {
        setTag(tag);
        appendVals(valueTo);
    }

    /**
     * Constructor, which sets the value of the constructed template object to contain the provided
     * array of TLV objects. The elements are copied into the internal vector.
     *
     * @param tag     object tag
     * @param valueTo array to be set as template value
     */
    public ConstructedObject(int tag, TlvObj[] valueTo) {
        setTag(tag);
        appendVals(valueTo);
    }

    // ----------------------- Byte array constructors

    /**
     * Default constructor.
     *
     * @param tag object tag
     */
    public ConstructedObject(byte[] tag) {
        setTag(tag);
    }

    /**
     * Constructor, which sets the value of the constructed template object to a vector of TLV
     * objects with a single element (represented by the provided object).
     *
     * @param tag     object tag
     * @param valueTo value to be set as one-element array set as constructed template value
     */
    public ConstructedObject(byte[] tag, TlvObj valueTo) {
        setTag(tag);
        appendVal(valueTo);
    }

    /**
     * Constructor, which sets the value of the constructed template object to contain the provided
     * vector of TLV objects. The elements are copied into the internal vector.
     *
     * @param tag     object tag
     * @param valueTo vector to be set as template value
     */
    public ConstructedObject(byte[] tag, Vector<TlvObj> valueTo) {
        setTag(tag);
        appendVals(valueTo);
    }

    /**
     * Constructor, which sets the value of the constructed template object to contain the provided
     * array of TLV objects. The elements are copied into the internal vector.
     *
     * @param tag     object tag
     * @param valueTo array to be set as template value
     */
    public ConstructedObject(byte[] tag, TlvObj[] valueTo) {
        setTag(tag);
        appendVals(valueTo);
    }

    // ----------------------- Getters and setters

    /**
     * Returns the length of the value, i.e. the sum of the full lengths of all contained objects.
     * Returns 0 if the value vector is null or empty.
     *
     * @return length of the value in bytes
     * @see TlvObj#getValueLength()
     */
    @Override
    public int getValueLength() {
        // An empty template serializes with a zero length and no value bytes, so its object length
        // is tag length plus the length-field size for 0.
        if ((mVals == null) || (mVals.size() == 0)) return 0;
        int toRet = 0;
        for (int i = 0; i < mVals.size(); i++) {
            // Each child contributes its full tag, length and value size, so nesting sums
            // recursively through children's getObjectLength.
            toRet += mVals.elementAt(i).getObjectLength();
        }

        return toRet;
    }

    /**
     * Returns the byte array value of the object without the L value bytes.
     * Returns null if the value vector is null or empty.
     *
     * @return byte array value without the L value bytes
     * @see TlvObj#getValueBytes()
     */
    @Override
    public byte[] getValueBytes() {
        // The length is taken before the copy loop, so the buffer sized here must match the
        // children's serialize output byte for byte.
        int length = getValueLength();
        // Callers get null rather than an empty array for an empty template, unlike serialize,
        // which still emits tag and length.
        if (length == 0) return null;
        byte[] toRet = new byte[length];

        int c = 0;
        for (int i = 0; i < mVals.size(); i++) {
            byte[] srlObj = mVals.elementAt(i).serialize();
            for (int j = 0; j < srlObj.length; j++) {
                toRet[c++] = srlObj[j];
            }
        }

        return toRet;
    }

    /**
     * Gets the value vector.
     *
     * @return value vector
     */
    public Vector<TlvObj> getValueVector() {
        // This is the live internal vector, not a copy; changes made through it alter later
        // lengths and serialization, and it is null before the first append.
        return mVals;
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
        // The length field is sized from the value length, e.g. a 200-byte value needs whatever
        // getSerializedLengthLen(200) returns on top of 200.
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
        int valueLength = getValueLength();
        // Same arithmetic as getObjectLength; both must agree with serializeLength or the copy
        // loops below overrun or leave trailing zeros.
        int L = valueLength + TlvBERHelper.getSerializedLengthLen(valueLength);
        byte[] toRet = new byte[mTag.length + L];

        int counter = 0;
        for (int i = 0; i < mTag.length; i++) {
            toRet[counter++] = mTag[i];
        }
        byte[] lengthBytes = TlvBERHelper.serializeLength(valueLength);
        for (int i = 0; i < lengthBytes.length; i++) {
            toRet[counter++] = lengthBytes[i];
        }
        // The null check keeps an unset template encodable as tag plus zero length.
        if (mVals != null) {
            for (int i = 0; i < mVals.size(); i++) {
                byte[] srlObj = mVals.elementAt(i).serialize();
                for (int j = 0; j < srlObj.length; j++) {
                    toRet[counter++] = srlObj[j];
                }
            }
        }

        return toRet;
    }

    /**
     * Adds a value to the object.
     * If the internal vector is null, it is initialized.
     *
     * @param value value to be added to the object
     */
    public void appendVal(TlvObj value) {
        // Null values are dropped silently, so no null child can reach the length and
        // serialization loops.
        if (value != null) {
            if (mVals == null)
                mVals = new Vector<>();
            mVals.add(value);
        }
    }

    /**
     * Adds a value vector to the object.
     * If the internal vector is null, it is initialized.
     *
     * @param values value vector to be added to the object
     */
    public void appendVals(Vector<TlvObj> values) {
        if (values != null) {
            if (mVals == null)
                mVals = new Vector<>();
            // Unlike appendVal, null elements inside the vector are copied as they are and would
            // fail later when lengths are summed.
            mVals.addAll(values);
        }
    }

    /**
     * Adds a value array to the object.
     * If the internal vector is null, it is initialized.
     *
     * @param values value array to be added to the object
     */
    public void appendVals(TlvObj[] values) {
        // Null elements of the array are also added unchecked; only the array reference itself is
        // tested.
        if (values != null) {
            if (mVals == null)
                mVals = new Vector<>(values.length);
            else if ((mVals.capacity() - mVals.size()) < values.length)
                mVals.ensureCapacity(mVals.size() + values.length);
            // Capacity was reserved above so the loop adds without repeated growth; order of the
            // array is kept.
            for (int i = 0; i < values.length; i++)
                mVals.add(values[i]);
        }
    }

    /**
     * Clears all the contained objects from the vector.
     */
    public void clearVals() {
        if (mVals != null) {
            // The vector is emptied but kept, so after clearing the value is empty rather than
            // null; both encode the same.
            mVals.clear();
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
        return "ConstructedObject{" +
                "_vals=" + mVals +
                '}';
    }

    /**
     * Checks if the current TLV object is a primitive.
     *
     * @return false for constructed, true for primitive
     * @see TlvObj#isPrimitive()
     */
    @Override
    public boolean isPrimitive() {
        return false;
    }
}
