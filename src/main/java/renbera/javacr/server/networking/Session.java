package renbera.javacr.server.networking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import renbera.javacr.server.crypto.nacl.PepperEncrypter;
import renbera.javacr.server.crypto.rc4.Rc4Encrypter;
import renbera.javacr.server.debug.Debugger;
import renbera.javacr.server.logic.LogicGameMode;
import renbera.javacr.server.logic.Player;
import renbera.javacr.server.packets.LogicCommandManager;
import renbera.javacr.server.packets.LogicScrollMessageFactory;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.utils.Packer;

/**
 * The Session class.
 */
public class Session {

    private Channel channel;
    private Rc4Encrypter deprecated_crypto;
    private PepperEncrypter crypto;
    private LogicScrollMessageFactory factory;
    public LogicCommandManager commandManager;

    // Session related stuff.
    public Player player;
    public LogicGameMode gameMode;
    public boolean handshake;

    /** 
     * Initializes a new instance of the <see cref="Session"/> class.
     */
    public Session(Channel channel) {
        this.channel = channel;
        this.deprecated_crypto = new Rc4Encrypter("fhsd6f86f67rt8fw78fw789we78r9789wer6renonce");
        this.crypto = new PepperEncrypter();
        this.factory = new LogicScrollMessageFactory();
        this.commandManager = new LogicCommandManager();
    }

    /**
     * Gets the crypto instance.
     */
    public PepperEncrypter getCrypto() {
        return this.crypto;
    }

    /**
     * Gets the netty channel.
     */
    public Channel getNettyChannel() {
        return this.channel;
    }

    /**
     * Sends message to client.
     */
    public synchronized void sendMessage(PiranhaMessage message) {
        // Order matters: encode fills the body, then encryptPacket produces message.encrypted,
        // whose length goes into the header. Synchronized, as the battle timer's thread sends too:
        // bodies reach the wire in the order in which they are sealed.
        message.encode();
        ByteBuf data = Unpooled.buffer();
        this.crypto.encryptPacket(message);

        // The header is 7 bytes: 2-byte type, 3-byte body length, 2-byte version. A 100-byte body
        // gives a length field of 100 and 107 bytes on the wire.
        data.writeShort(message.getMessageType());
        data.writeMedium(message.encrypted.length);
        data.writeShort(message.getMessageVersion());

        if (message.encrypted.length > 0) {
            data.writeBytes(message.encrypted);
        }

        channel.writeAndFlush(data);
    }

    /**
     * Handles incoming message.
     */
    public void handleMessage(ByteBuf buffer) {
        // The frame decoder in the pipeline hands over one whole message per read; parsing loops
        // until the buffer is drained. A type of 0 stops parsing early.
        do {
            int type = buffer.readShort();

            if (type == 0) {
                return;
            }

            // If fewer than the header bytes remain, these reads throw, and the exception reaches
            // exceptionCaught, which ends the session. readMedium is sign-extended, so a length
            // with its top bit set arrives negative.
            int length = buffer.readMedium();
            int version = buffer.readShort();

            String logMessage = String.format("Received Message: type: %d, length: %d, nettylen: %d, version: %d\n", type, length, buffer.readableBytes(), version);

            // Messages split across reads are reassembled by the frame decoder, so this only
            // catches a broken length.
            if (length < 0 || length > buffer.readableBytes()) {
                Debugger.warning("Received broken packet from client!");
                return;
            }

            byte[] encrypted = new byte[length];

            try {
                buffer.readBytes(encrypted);
            } catch (Exception e) {
                Debugger.warning("Received broken packet from client!");
                return;
            }

            if (encrypted.length != length) {
                Debugger.error("Received corrupted packet from client!");
            }

            Debugger.print(logMessage);

            if (Debugger.doAssert(this.factory.packets.containsKey(type), "Packet not handled: " + type)) {
                try {
                    // Every class in the factory needs an (int version, Session) constructor
                    // reachable by reflection.
                    PiranhaMessage message = (PiranhaMessage) this.factory.packets.get(type).getDeclaredConstructor(int.class, Session.class).newInstance(version, this);
                    ByteBuf buff = Unpooled.buffer();
                    buff.writeBytes(encrypted);
                    message.encrypted = encrypted;
                    message.setPack(new Packer(buff));
                    // Order: pack is set from the received bytes, then decryptPacket runs, then
                    // decode and handle.
                    this.crypto.decryptPacket(message);
                    message.decode();
                    message.handle();
                } catch (Exception e) { 
                    Debugger.error("Unable to handle message! StackTrace:" + type);
                    e.printStackTrace();
                }
            } else {
                // Unknown types still go through decryptPacket, as a type-0 message with the body
                // attached, so the decrypter sees every received body in order.
                PiranhaMessage msg = new PiranhaMessage(0, this);
                msg.encrypted = encrypted;
                this.crypto.decryptPacket(msg);
            }
        } while (buffer.readableBytes() > 0);
    }

}
