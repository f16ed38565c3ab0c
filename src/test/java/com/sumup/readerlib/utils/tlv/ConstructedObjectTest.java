/*
 * Checks that a ConstructedObject with tag BF0C writes its two primitive children as nested
 * tag-length-value bytes. A 4-byte value uses the one-byte length form, while 300 and 311 use 0x82
 * followed by two length bytes. getObjectLength must equal the serialized size.
 */
package com.sumup.readerlib.utils.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ConstructedObjectTest {

    @Test
    public void serializesTemplateWithShortAndLongLengths() {
        byte[] amount = {0x00, 0x00, 0x12, 0x34};
        // 300 bytes is over 255, which forces the two-byte length form; setting the last byte to 7
        // checks that the data is copied in order.
        byte[] data = new byte[300];
        data[299] = 7;
        ConstructedObject template = new ConstructedObject(0xBF0C, new TlvObj[]{
                new PrimitiveObject(0x9F02, amount), new PrimitiveObject(0x5A, data)});

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // 4 + 2 + 1 = 7 bytes, then 300 + 1 + 3 = 304 bytes: value length 311 = 0x0137
        expected.writeBytes(new byte[]{(byte) 0xBF, 0x0C, (byte) 0x82, 0x01, 0x37});
        expected.writeBytes(new byte[]{(byte) 0x9F, 0x02, 0x04});
        expected.writeBytes(amount);
        // 300 is 0x012C, written after the 0x82 marker.
        expected.writeBytes(new byte[]{0x5A, (byte) 0x82, 0x01, 0x2C});
        expected.writeBytes(data);
        assertArrayEquals(expected.toByteArray(), template.serialize());
        // The whole object is 5 header bytes plus 311 value bytes, 316 in all.
        assertEquals(expected.size(), template.getObjectLength());
    }
}
