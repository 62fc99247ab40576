package com.renvanex.base.support;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes values in big-endian order through a DataOutputStream. Each static getPackSize() returns
 * exactly the number of bytes the matching pack() writes.
 */
public class DataPacker {
    private final DataOutputStream out;

    public DataPacker(OutputStream out) {
        // Every pack writes straight through to out.
        this.out = new DataOutputStream(out);
    }

    /**
     * Writes the element count of the array that follows, as an int.
     */
    public void packArray(int n) throws IOException {
        // Writes only the 4-byte count; the caller then packs the n elements.
        out.writeInt(n);
    }

    public void pack(int value) throws IOException {
        out.writeInt(value);
    }

    public void pack(long value) throws IOException {
        out.writeLong(value);
    }

    public void pack(float value) throws IOException {
        out.writeFloat(value);
    }

    public void pack(boolean value) throws IOException {
        out.writeBoolean(value);
    }

    /**
     * A 4-byte length, then the UTF-8 bytes.
     */
    public void pack(String value) throws IOException {
        // Length is in UTF-8 bytes, not chars: "aé" packs as 4 + 3 = 7 bytes. A null value throws.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public void pack(DataPackable value) throws IOException {
        // Size comes from value.getPackSize(), not from an overload here.
        value.messagePack(this);
    }

    public static int getPackSize(int value) {
        // The argument only picks the overload; its value never changes the size.
        return 4;
    }

    public static int getPackSize(long value) {
        return 8;
    }

    public static int getPackSize(float value) {
        return 4;
    }

    public static int getPackSize(boolean value) {
        return 1;
    }

    public static int getPackSize(String value) {
        // "Android ID" packs as 4 + 10 = 14 bytes.
        return 4 + value.getBytes(StandardCharsets.UTF_8).length;
    }
}
