/*
 * A stand-in for the game client, which can't be had here. It speaks the client's side of
 * shared/protocol.md (framing, handshake, box and secretbox) and builds bodies with the server's
 * own Packer; it holds no server logic, and all it prints comes from the server.
 */
package renbera.javacr.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Optional;

import org.bouncycastle.crypto.digests.Blake2bDigest;

import com.codahale.xsalsa20poly1305.Keys;
import com.codahale.xsalsa20poly1305.SecretBox;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import renbera.javacr.server.utils.Packer;

public class StandInClient implements AutoCloseable {

    /**
     * The public key that belongs to the server's default secret key.
     */
    public static final String SERVER_PUBLIC_KEY = "af9692d58879033837134188d42f438bbc4d04077fbd7807c5f2076645fa476c";

    /**
     * One message received from the server, its body decrypted.
     */
    public static class Message {
        public final int type;
        public final int version;
        public final byte[] body;

        Message(int type, int version, byte[] body) {
            this.type = type;
            this.version = version;
            this.body = body;
        }

        public Packer packer() {
            return new Packer(Unpooled.wrappedBuffer(body));
        }

        @Override
        public String toString() {
            return String.format("%d version %d length %d body %s", type, version, body.length, ByteBufUtil.hexDump(body));
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    private final byte[] serverKey;
    private final byte[] secretKey = Keys.generatePrivateKey();
    private final byte[] publicKey = Keys.generatePublicKey(secretKey);
    private final byte[] snonce = new byte[24];
    private byte[] sessionKey = new byte[24];
    private byte[] rnonce;
    private byte[] k;
    private boolean loginSent;

    public StandInClient(String host, int port) throws IOException {
        socket = new Socket(host, port);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        serverKey = Packer.stringToByteArray(System.getProperty("server.publicKey", SERVER_PUBLIC_KEY));
        new java.security.SecureRandom().nextBytes(snonce);
    }

    /**
     * Sends one message given as its type and then its fields, e.g. "10101 l:0 s:token v:2".
     */
    public void send(String spec) throws IOException {
        String[] parts = spec.trim().split(" ");
        int type = Integer.parseInt(parts[0]);
        Packer pack = new Packer(10);
        for (int i = 1; i < parts.length; i++) {
            String value = parts[i].substring(2);
            switch (parts[i].charAt(0)) {
                case 'v': pack.writeVInt(Integer.parseInt(value)); break;
                case 'i': pack.writeInt(Integer.parseInt(value)); break;
                case 'l': pack.writeLong(Long.parseLong(value)); break;
                case 'b': pack.writeByte(Integer.parseInt(value)); break;
                case 's': pack.writeString(value); break;
                case 'z': pack.writeBoolean(Boolean.parseBoolean(value)); break;
                default: throw new IllegalArgumentException("Unknown field kind: " + parts[i]);
            }
        }
        byte[] body = ByteBufUtil.getBytes(pack.getByteBuffer());

        if (type == 10101 && !loginSent) {
            loginSent = true;
            byte[] plain = concat(sessionKey, snonce, body);
            body = concat(publicKey, new SecretBox(serverKey, secretKey).seal(blake2b(publicKey, serverKey), plain));
        } else if (loginSent) {
            if (k == null && receive(10000) == null) {
                throw new IOException("No answer to the Login received");
            }
            increment(snonce);
            body = new SecretBox(k).seal(snonce, body);
        }

        out.writeShort(type);
        out.write(body.length >> 16);
        out.writeShort(body.length);
        out.writeShort(0);
        out.write(body);
        out.flush();
    }

    /**
     * Reads the next message, or returns null when none arrives within the timeout.
     */
    public Message receive(int timeoutMs) throws IOException {
        socket.setSoTimeout(timeoutMs);
        int type;
        try {
            type = in.readUnsignedShort();
        } catch (SocketTimeoutException e) {
            return null;
        }
        socket.setSoTimeout(0);
        int length = in.readUnsignedByte() << 16 | in.readUnsignedShort();
        int version = in.readUnsignedShort();
        byte[] body = new byte[length];
        in.readFully(body);

        if (loginSent && k == null) {
            byte[] plain = open(new SecretBox(serverKey, secretKey), blake2b(snonce, publicKey, serverKey), body);
            rnonce = Arrays.copyOf(plain, 24);
            k = Arrays.copyOfRange(plain, 24, 56);
            body = Arrays.copyOfRange(plain, 56, plain.length);
        } else if (k != null) {
            increment(rnonce);
            body = open(new SecretBox(k), rnonce, body);
        } else if (type == 20100) {
            sessionKey = Arrays.copyOfRange(body, 4, 28);
        }

        Message message = new Message(type, version, body);
        System.out.println(message);
        return message;
    }

    /**
     * Reads until a message of the given type arrives; fails after 10 seconds without one.
     */
    public Message next(int type) throws IOException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Message message = receive((int) Math.max(1, end - System.currentTimeMillis()));
            if (message != null && message.type == type) {
                return message;
            }
        }
        throw new IOException("No message " + type + " received");
    }

    /**
     * Prints what arrives until the server is quiet for the given time.
     */
    public void drain(int quietMs) throws IOException {
        while (receive(quietMs) != null) {
        }
    }

    public int localPort() {
        return socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private static byte[] open(SecretBox box, byte[] nonce, byte[] sealed) throws IOException {
        Optional<byte[]> plain = box.open(nonce, sealed);
        if (plain.isEmpty()) {
            throw new IOException("A message from the server does not open");
        }
        return plain.get();
    }

    public static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            int offset = all.length;
            all = Arrays.copyOf(all, offset + part.length);
            System.arraycopy(part, 0, all, offset, part.length);
        }
        return all;
    }

    public static byte[] blake2b(byte[]... parts) {
        Blake2bDigest digest = new Blake2bDigest(192);
        byte[] all = concat(parts);
        digest.update(all, 0, all.length);
        byte[] nonce = new byte[24];
        digest.doFinal(nonce, 0);
        return nonce;
    }

    public static void increment(byte[] nonce) {
        int carry = 2;
        for (int i = 0; i < nonce.length && carry != 0; i++) {
            carry += nonce[i] & 0xFF;
            nonce[i] = (byte) carry;
            carry >>= 8;
        }
    }

    /**
     * Connects to server.host and server.port (defaults: this machine, 9339), sends each argument
     * as one message ("wait:MS" pauses), prints what comes back and closes after a quiet time.
     */
    public static void main(String[] args) throws IOException {
        String host = System.getProperty("server.host", "127.0.0.1");
        int port = Integer.getInteger("server.port", 9339);
        try (StandInClient client = new StandInClient(host, port)) {
            for (String arg : args) {
                if (arg.startsWith("wait:")) {
                    long end = System.currentTimeMillis() + Long.parseLong(arg.substring(5));
                    while (System.currentTimeMillis() < end) {
                        client.receive((int) Math.max(1, end - System.currentTimeMillis()));
                    }
                } else {
                    System.out.println("-> " + arg);
                    client.send(arg);
                    client.drain(400);
                }
            }
            client.drain(400);
        }
    }
}
