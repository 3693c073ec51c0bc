/*
 * Base for every message. It carries the type, version, a Packer holding the plain body, the
 * encrypted bytes and the owning Session. Incoming messages are built by Session.handleMessage,
 * which sets encrypted and the pack, decrypts, then calls decode and handle. Outgoing messages go
 * through encode, then encryptPacket fills encrypted, and the header is written from the type, the
 * encrypted length and the version. Subclasses override encode, decode and handle and set type;
 * the base class leaves them empty.
 */
package renbera.javacr.server.packets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import renbera.javacr.server.debug.Debugger;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.utils.Packer;

/**
 * The PiranhaMessage class.
 */
public class PiranhaMessage {

    /**
     * Stays 0 unless a subclass sets it; 0 falls in neither direction range.
     */
    protected int type;
    protected int version;
    protected Packer pack;

    /**
     * sendMessage writes its length as a 3-byte medium, which caps it at 16,777,215 bytes.
     */
    public byte[] encrypted;

    protected Session session;

    /**
     * Initializes a new instance of the <see cref="PiranhaMessage"/> class.
     */
    public PiranhaMessage(int version, Session session) {
        this.version = version;
        this.session = session;
        // The default pack serves outgoing messages; incoming ones replace it through setPack.
        this.pack = new Packer(10);
    }

    public int getMessageType() {
        return this.type;
    }

    /**
     * GetByteArray
     */
    public byte[] getByteArray() {
        // The size comes from readableBytes, but the copy starts at absolute index 0. With
        // readerIndex 4 and writerIndex 10, the array holds 6 bytes taken from indices 0 to 5.
        byte[] arr = new byte[this.getMessageBytes().readableBytes()];
        this.getMessageBytes().getBytes(0, arr);
        return arr;
    }

    /**
     * SetByteArray
     */
    public void setByteArray(byte[] arr) {
        // A null array leaves the current pack in place. Otherwise the bytes are copied into a
        // fresh buffer that replaces the pack.
        if (Debugger.doAssert(arr != null, "SetByteArray - arr = NULL")) {
            ByteBuf buff = Unpooled.buffer();
            buff.writeBytes(arr);
            this.pack = new Packer(buff);
        }
    }

    /**
     * Get MessageVersion
     */
    public int getMessageVersion() {
        return this.version;
    }

    /**
     * Set MessageVersion
     */
    public void setMessageVersion(int version) {
        this.version = version;
    }

    /**
     * Gets the encoding length.
     */
    public int getEncodingLength() {
        return this.pack.getOffset();
    }

    /**
     * Get MessageBytes
     */
    public ByteBuf getMessageBytes() {
        return this.pack.getByteBuffer();
    }

    /**
     * Is message client -> server message?
     */
    public boolean isClientToServerMessage() {
        // For example, 10101 is client-to-server, while 20000 fails here and passes
        // isServerToClientMessage.
        if (this.type >= 10000 && this.type < 20000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is message server -> client message?
     */
    public boolean isServerToClientMessage() {
        if (this.type >= 20000 && this.type < 30000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set Pack.
     */
    public void setPack(Packer pack) {
        this.pack = pack;
    }

    /**
     * Encode Message
     */
    public void encode() {

    }

    /**
     * Decode message
     */
    public void decode() {

    }

    /**
     * Handle message
     */
    public void handle() throws Exception {

    }

    /**
     * Destructs
     */
    public void destruct() {
        pack.destruct();
    }

}
