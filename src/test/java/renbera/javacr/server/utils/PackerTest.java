/*
 * Round-trips values through Packer: each case writes with one Packer, reads a copy of the written
 * bytes with another, and checks both the width from getOffset and the value read back.
 */
package renbera.javacr.server.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import renbera.javacr.server.logic.LogicData;

public class PackerTest {

    static Packer reader(Packer writer) {
        return new Packer(writer.getByteBuffer().copy());
    }

    @Test
    void vIntRoundTripsAcrossSignsAndWidths() {
        // Six value bits fit in the first byte and seven in each further one, and negatives count
        // from -1: 63 and -64 take one byte, 64 and -65 two, 8191 is the last two-byte value, and
        // -(1 << 20) fits three bytes where 1 << 20 needs four.
        int[][] cases = {{0, 1}, {63, 1}, {64, 2}, {-1, 1}, {-64, 1}, {-65, 2}, {100, 2}, {-100, 2}, {8191, 2},
                {8192, 3}, {-(1 << 20), 3}, {1 << 20, 4}, {1 << 27, 5}, {Integer.MAX_VALUE, 5}, {Integer.MIN_VALUE, 5}};
        for (int[] c : cases) {
            Packer writer = new Packer(10);
            writer.writeVInt(c[0]);
            assertEquals(c[1], writer.getOffset(), "width of " + c[0]);
            assertEquals(c[0], reader(writer).readVInt());
        }
        // 0xA4 has 0x80 set, so another byte follows, 0x40 clear and low six bits 36; the next
        // byte 0x01 adds 1 << 6 = 64, giving 100.
        assertEquals(100, new Packer(io.netty.buffer.Unpooled.wrappedBuffer(new byte[] {(byte) 0xA4, 0x01})).readVInt());
    }

    @Test
    void booleansShareBytesUntilAnotherFieldStartsANewOne() {
        Packer writer = new Packer(10);
        // Eight booleans share a byte, so nine take 2; a boolean written after another field opens
        // a new byte, and writeBytes takes a 4-byte length plus its data, for 13 in all.
        for (int i = 0; i < 9; i++) writer.writeBoolean(i % 3 == 0);
        writer.writeInt(7);
        writer.writeBoolean(true);
        writer.writeBytes(new byte[] {5});
        writer.writeBoolean(true);
        assertEquals(2 + 4 + 1 + 5 + 1, writer.getOffset());
        Packer reader = reader(writer);
        for (int i = 0; i < 9; i++) assertEquals(i % 3 == 0, reader.readBoolean());
        assertEquals(7, reader.readInt());
        assertEquals(true, reader.readBoolean());
        assertEquals(5, reader.readBytes(reader.readBytesLength())[0]);
        assertEquals(true, reader.readBoolean());
    }

    @Test
    void stringsNullOverLongAndPastTheEnd() {
        Packer writer = new Packer(10);
        // Null, an over-long string and the final read, which finds no complete string, are all
        // expected to give null rather than throw.
        writer.writeString(null);
        writer.writeString("h\u00e9llo");
        writer.writeString("x".repeat(900001));
        writer.writeInt(50);
        Packer reader = reader(writer);
        assertNull(reader.readString());
        assertEquals("h\u00e9llo", reader.readString());
        assertNull(reader.readString());
        assertNull(reader.readString());
    }

    @Test
    void dataReferencesAndGlobalIds() {
        Packer writer = new Packer(10);
        // Global id 19000004 takes two bytes and reads back as the data reference (19, 4), and
        // global id 0, like null, takes one byte and reads as null.
        writer.writeDataReference(null);
        writer.writeDataReference(new LogicData(26, 5));
        writer.writeGlobalID(19000004);
        writer.writeGlobalID(0);
        assertEquals(1 + 2 + 2 + 1, writer.getOffset());
        Packer reader = reader(writer);
        assertNull(reader.readDataReference());
        LogicData card = reader.readDataReference();
        assertEquals(26, card.getClassId());
        assertEquals(5, card.getInstanceId());
        LogicData chest = reader.readDataReference();
        assertEquals(19, chest.getClassId());
        assertEquals(4, chest.getInstanceId());
        assertNull(reader.readDataReference());
    }
}
