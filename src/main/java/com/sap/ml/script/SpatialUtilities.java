package com.sap.ml.script;

import java.nio.ByteOrder;

/**
 * SpatialUtilities provides methods for reading from and updating the fields
 * of values of the types "ST_GEOMETRY", "ST_POINT".
 */
public class SpatialUtilities {
    // byte order used by this machine
    private static final ByteOrder s_byte_order = ByteOrder.nativeOrder();

    /** Returns the SRID of an encoded geometry or point value. */
    public static int getSRID(byte bytes[]) {
        // The first four bytes hold the SRID in native byte order, and the masks undo sign
        // extension. Example: little-endian bytes E6 10 00 00 give 0x10E6 = 4326.
        if(s_byte_order == ByteOrder.LITTLE_ENDIAN)
            return ((bytes[0] << 0) & 0xFF) + ((bytes[1] << 8) & 0xFF00) +
                    ((bytes[2] << 16) & 0xFF0000) + ((bytes[3] << 24) & 0xFF000000);
        return ((bytes[3] << 0) & 0xFF) + ((bytes[2] << 8) & 0xFF00) +
               ((bytes[1] << 16) & 0xFF0000) + ((bytes[0] << 24) & 0xFF000000);
    }

    /** Updates the SRID field of an encoded geometry or point value. */
    public static void setSRID(byte[] bytes, int srid) {
        // Writes in the same native order that getSRID reads, so the two round-trip.
        if(s_byte_order == ByteOrder.LITTLE_ENDIAN) {
            bytes[0] = (byte) ((srid >> 0) & 0xFF);
            bytes[1] = (byte) ((srid >> 8) & 0xFF);
            bytes[2] = (byte) ((srid >> 16) & 0xFF);
            bytes[3] = (byte) ((srid >> 24) & 0xFF);
        } else {
            bytes[3] = (byte) ((srid >> 0) & 0xFF);
            bytes[2] = (byte) ((srid >> 8) & 0xFF);
            bytes[1] = (byte) ((srid >> 16) & 0xFF);
            bytes[0] = (byte) ((srid >> 24) & 0xFF);
        }
    }

    /** Returns the bytes of an encoded geometry or point value without its SRID field. */
    public static byte[] getBytes(byte[] bytes) {
        // Input shorter than four bytes gives a negative length and throws
        // NegativeArraySizeException.
        byte[] result = new byte[bytes.length - 4];
        System.arraycopy(bytes, 4, result, 0, result.length);
        return result;
    }

    /** Creates a encoded geometry or point value. */
    public static byte [] createSpatialValue(int srid, byte[] bytes) {
        // The copy starts at offset 4, leaving bytes 0 to 3 for setSRID.
        byte []result = new byte[bytes.length + 4];
        System.arraycopy(bytes, 0, result, 4, bytes.length);
        setSRID(result, srid);
        return result;
    }
}
