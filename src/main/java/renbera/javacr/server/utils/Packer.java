/*
 * Reads and writes a compact binary wire format on a Netty ByteBuf: fixed-width big- and
 * little-endian integers, 4-byte length-prefixed byte arrays and UTF-8 strings, variable-length
 * signed ints, and data references built from them. Booleans are packed eight to a byte through
 * the shared bitIdx cursor. Every non-boolean read or write resets that cursor, so the next
 * boolean starts a fresh byte. Readers must consume fields in the same order the writer produced
 * them.
 */
package renbera.javacr.server.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

import renbera.javacr.server.debug.Debugger;
import renbera.javacr.server.logic.GlobalId;
import renbera.javacr.server.logic.LogicData;

public class Packer {

    /**
     * The same buffer serves both reading and writing, and bitIdx is shared by both directions.
     */
    private ByteBuf buf;
    private int bitIdx;
    /**
     * Writer index of the byte currently receiving packed booleans; writeBoolean sets its bits in
     * place.
     */
    private int boolOffset;
    private int currentBool;

    public Packer(int initialCapacity) {
        this.buf = Unpooled.buffer(10);
    }

    public Packer(ByteBuf buffer) {
        this.buf = buffer;
    }

    public int getLength() {
        // Reports the buffer's capacity, which can be larger than the bytes actually written.
        return this.buf.capacity();
    }

    public int getOffset() {
        return this.buf.readableBytes();
    }

    public boolean isAtEnd() {
        if (this.buf.readableBytes() <= 0) {
            return true;
        }
        return false;
    }

    public void clear(int newCapacity) {
        this.buf = Unpooled.buffer(newCapacity);
    }

    public ByteBuf getByteBuffer() {
        return buf;
    }

    public boolean readBoolean() {
        if (this.bitIdx == 0) {
            // A new byte is consumed only when starting bit 0; bits 1 to 7 come from the cached
            // byte.
            this.currentBool = this.buf.readByte() & 0xFF;
        }
        boolean value = ((this.currentBool & (1 << this.bitIdx)) != 0);
        // Wraps 7 back to 0, so the ninth boolean reads a new byte.
        this.bitIdx = (this.bitIdx + 1 & 7);
        return value;
    }

    public byte readByte() {
        this.bitIdx = 0;
        return this.buf.readByte();
    }

    public int readShort() {
        this.bitIdx = 0;
        return this.buf.readShort();
    }

    public int readInt() {
        this.bitIdx = 0;
        return this.buf.readInt();
    }

    public int readIntLE() {
        this.bitIdx = 0;
        return this.buf.readIntLE();
    }

    public int readVInt() {
        this.bitIdx = 0;

        // First byte: bit 7 = continuation, bit 6 = sign, bits 0-5 = value
        int b;
        // b is a signed byte, so the shift is arithmetic; masking with 1 still isolates bit 6, the
        // sign flag.
        int s = ((b = this.buf.readByte()) >> 6) & 1;
        int i = b & 0x3F;
        int bi = 6;

        // Up to four continuation bytes follow, each adding 7 bits above the 6 from the first
        // byte.
        for (int j = 0; j < 4 && (b & 0x80) != 0; ++j) {
            i |= ((b = this.buf.readByte()) & 0x7f) << bi;

            bi += 7;
        }

        // If the continuation bit is still set after the fifth byte, the input is rejected with
        // -1.
        if ((b & 0x80) != 0) {
            return -1;
        }

        // Negative values are sign-extended above the bits read. Example: a single byte 0x7F gives
        // s=1, i=0x3F, bi=6, so the result is 0x3F | -64 = -1.
        return i | (s == 1 && bi < 32 ? (i | -1 << bi) : i);
    }

    public LogicData readDataReference() {
        final int classid = readVInt();

        // A class id of 0 or less means no reference; in that case only one varint is consumed.
        if (classid > 0) {
            final int instanceid = readVInt();

            return new LogicData(classid, instanceid);
        }

        return null;
    }

    public long readLong() {
        this.bitIdx = 0;
        return this.buf.readLong();
    }

    public int readBytesLength() {
        this.bitIdx = 0;
        return this.buf.readInt();
    }

    public byte[] readBytes(int length) {
        this.bitIdx = 0;

        // A length of -1 is the normal null marker and stays silent; any other negative length
        // also logs a warning.
        if (length <= -1) {
            if (length != -1) {
                Debugger.warning("Negative readBytes length encountered.");
            }
            return null;
        }

        // The length is checked before allocating, so an oversized prefix returns null instead of
        // reading past the data.
        if (length > this.buf.readableBytes()) {
            Debugger.warning("readBytes length exceeds remaining bytes.");
            return null;
        }

        byte[] bytes = new byte[length];
        this.buf.readBytes(bytes);
        return bytes;
    }

    public String readString() {
        final int length = readBytesLength();

        if (length <= -1) {
            if (length != -1) {
                Debugger.warning("Negative String length encountered.");
            }
            return null;
        }

        if (length > this.buf.readableBytes()) {
            Debugger.warning("String length exceeds remaining bytes.");
            return null;
        }

        return this.buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
    }

    public void writeBoolean(boolean b) {
        if (this.bitIdx == 0) {
            // The first boolean of a group reserves a zero byte; later bits are OR-ed into it.
            this.boolOffset = this.buf.writerIndex();
            this.buf.writeByte(0);
        }

        int val = this.buf.getByte(this.boolOffset);

        if (b) {
            this.buf.setByte(this.boolOffset, val | (1 << this.bitIdx));
        }

        this.bitIdx = (bitIdx + 1 & 7);
    }

    public void writeByte(int value) {
        this.bitIdx = 0;
        this.buf.writeByte(value);
    }

    public void writeShort(int value) {
        this.bitIdx = 0;
        this.buf.writeShort(value);
    }

    public void writeInt(int value) {
        this.bitIdx = 0;
        this.buf.writeInt(value);
    }

    public void writeIntLE(int value) {
        this.bitIdx = 0;
        this.buf.writeIntLE(value);
    }

    public void writeVInt(int i) {
        this.bitIdx = 0;
        int t;
        int s;
        // Moves the sign bit (bit 31) down to bit 6 of the first byte.
        t = ((i >>> 25) & 0x40); // store sign
        
        // For negative values s becomes the inverted bits, so small negatives also shrink to zero
        // once shifted.
        s = i ^ (i >> 31);      // if negative then invert
        
        t = t | (i & 0x3F);     // Choose the rightmost 6 bits
        
        i = i >> 6;             // I am done with assigning the least 6 bits. So Right Shift:
        s = s >> 6;             // if all bits later than 6 are zero, then number is small

        if (s == 0) {
            this.buf.writeByte(t);      // most cases (00 to 3F means positive 00 to 3F or negative -01 to -40)
            return;
        }

        // Example: 100 gives first byte 0x24|0x80 = 0xA4, then 0x01 (100 >> 6), which readVInt
        // reassembles as 36 | (1 << 6).
        t = t | 0x80;           // set the continuation bit
        this.buf.writeByte(t);          // write first byte
        
        do {
            t = i & 0x7F;       // Rightmost 7 bits
            s = s >> 7;         // right shift 7 bits
            
            if (s != 0) {
                t = t | 0x80;   // set the continuation bit
            }
            
            i = i >> 7;
            
            this.buf.writeByte(t);
        } while (s != 0);
        
    }

    public void writeDataReference(LogicData data) {
        if (data == null) {
            writeVInt(0);
            return;
        }

        writeVInt(data.getClassId());

        // Mirrors readDataReference: an instance id is written only for positive class ids.
        if (data.getClassId() > 0) {
            writeVInt(data.getInstanceId());
        }
    }

    public void writeGlobalID(int globalid) {
        // A null result from GlobalId.getData is written as a single 0 varint.
        writeDataReference(GlobalId.getData(globalid));
    }

    public void writeVLong(int high, int low) {
        writeVInt(high);
        writeVInt(low);
    }

    public void writeVPair(int a, int b) {
        writeVInt(a);
        writeVInt(b);
    }

    public void writeIntToByteArray(int value) {
        this.bitIdx = 0;
        this.buf.writeInt(value);
    }

    public void writeLong(long value) {
        this.bitIdx = 0;
        this.buf.writeLong(value);
    }

    public void writeBytes(byte[] value) {
        this.bitIdx = 0;
        this.buf.writeInt(value.length);
        this.buf.writeBytes(value);
    }

    public void writeBytes(ByteBuf value) {
        this.bitIdx = 0;
        this.buf.writeInt(value.readableBytes());
        // Netty's writeBytes(ByteBuf) advances the source's reader index, so the source's readable
        // bytes are consumed.
        this.buf.writeBytes(value);
    }

    public void writeBytesWithoutLength(byte[] value) {
        this.bitIdx = 0;
        this.buf.writeBytes(value);
    }

    public void writeHexa(String hexademical) {
        this.bitIdx = 0;
        this.buf.writeBytes(stringToByteArray(hexademical));
    }

    public static byte[] stringToByteArray(String s) {
        // Expects an even-length hex string; an odd length makes the last substring call throw.
        // Example: "0aFF" gives {0x0A, (byte)0xFF}.
        byte byteArray[] = new byte[s.length() / 2];
        String hexPair;
        int k = 0;
        for (int i = 0; i < s.length(); i += 2) {
            hexPair = s.substring(i, (i + 2));
            byteArray[k] = (byte) Integer.parseInt(hexPair, 16);
            k++;
        }
        return byteArray;
    }

    public void writeString(String value) {
        if (value == null) {
            writeIntToByteArray(-1);
        } else {
            final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            final int length = bytes.length;

            // Strings above 900000 UTF-8 bytes are written as -1, which readString turns back into
            // null.
            if (length <= 900000) {
                writeIntToByteArray(length);
                this.buf.writeBytes(bytes);
            } else {
                Debugger.warning("Packer::writeString invalid string length " + length);
                writeIntToByteArray(-1);
            }
        }
    }

    public void destruct() {
        // After release the buffer must not be used again.
        buf.release();
    }

}
