package renbera.javacr.server.crypto.nacl;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.Blake2bDigest;

import com.codahale.xsalsa20poly1305.Keys;
import com.codahale.xsalsa20poly1305.SecretBox;

import renbera.javacr.server.Resources;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.utils.Packer;

/**
 * The PepperEncrypter class. The session's NaCl encryption: the Login and the first answer to it
 * are sealed with box, every message after them with secretbox; before the Login all is plain.
 */
public class PepperEncrypter {

    private final byte[] secretKey = Packer.stringToByteArray(Resources.secretKey);
    private final byte[] publicKey = Keys.generatePublicKey(secretKey);
    private final byte[] rnonce = new byte[24];
    private final byte[] k = new byte[32];

    private byte[] clientKey;
    private byte[] snonce;
    private boolean answered;

    public PepperEncrypter() {
        SecureRandom random = new SecureRandom();
        random.nextBytes(rnonce);
        random.nextBytes(k);
    }

    /**
     * Turns the received message.encrypted into the body that decode reads.
     */
    public void decryptPacket(PiranhaMessage message) {
        byte[] body = message.encrypted;

        if (clientKey == null && message.getMessageType() == 10101) {
            byte[] key = Arrays.copyOf(body, 32);
            byte[] plain = open(new SecretBox(key, secretKey), nonce(key, publicKey), Arrays.copyOfRange(body, 32, body.length));
            clientKey = key;
            snonce = Arrays.copyOfRange(plain, 24, 48);
            body = Arrays.copyOfRange(plain, 48, plain.length);
        } else if (clientKey != null) {
            increment(snonce);
            body = open(new SecretBox(k), snonce, body);
        }

        message.setByteArray(body);
    }

    /**
     * Turns the encoded body into message.encrypted.
     */
    public void encryptPacket(PiranhaMessage message) {
        byte[] body = message.getByteArray();

        if (clientKey != null && !answered) {
            answered = true;
            byte[] plain = new byte[rnonce.length + k.length + body.length];
            System.arraycopy(rnonce, 0, plain, 0, rnonce.length);
            System.arraycopy(k, 0, plain, rnonce.length, k.length);
            System.arraycopy(body, 0, plain, rnonce.length + k.length, body.length);
            body = new SecretBox(clientKey, secretKey).seal(nonce(snonce, clientKey, publicKey), plain);
        } else if (clientKey != null) {
            increment(rnonce);
            body = new SecretBox(k).seal(rnonce, body);
        }

        message.encrypted = body;
    }

    private static byte[] open(SecretBox box, byte[] nonce, byte[] sealed) {
        return box.open(nonce, sealed).orElseThrow(() -> new IllegalStateException("Message does not open!"));
    }

    /**
     * Unkeyed Blake2b, 24 bytes, of the given parts one after another.
     */
    private static byte[] nonce(byte[]... parts) {
        Blake2bDigest digest = new Blake2bDigest(192);
        for (byte[] part : parts) {
            digest.update(part, 0, part.length);
        }
        byte[] nonce = new byte[24];
        digest.doFinal(nonce, 0);
        return nonce;
    }

    /**
     * Adds 2 to the nonce, read as one little-endian number.
     */
    private static void increment(byte[] nonce) {
        int carry = 2;
        for (int i = 0; i < nonce.length && carry != 0; i++) {
            carry += nonce[i] & 0xFF;
            nonce[i] = (byte) carry;
            carry >>= 8;
        }
    }
}
