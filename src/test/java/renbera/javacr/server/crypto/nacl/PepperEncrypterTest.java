/*
 * Plays the client side of PepperEncrypter by hand with StandInClient's helpers and a fresh client
 * key pair: a plain message before the Login, the boxed Login and its boxed answer, then secretbox
 * messages both ways. Checks that both nonces step by two, that the step carries into the next
 * byte, and that a changed byte makes decryption throw.
 */
package renbera.javacr.server.crypto.nacl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.codahale.xsalsa20poly1305.Keys;
import com.codahale.xsalsa20poly1305.SecretBox;

import renbera.javacr.client.StandInClient;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.client.KeepAliveMessage;
import renbera.javacr.server.packets.client.LoginMessage;
import renbera.javacr.server.utils.Packer;

public class PepperEncrypterTest {

    static PiranhaMessage outgoing(byte[] body) {
        PiranhaMessage message = new PiranhaMessage(0, null);
        message.setByteArray(body);
        return message;
    }

    static PiranhaMessage incoming(PiranhaMessage message, byte[] sealed) {
        message.encrypted = sealed;
        return message;
    }

    @Test
    void loginBoxThenSecretboxWithNoncesSteppingByTwo() {
        PepperEncrypter server = new PepperEncrypter();
        byte[] serverKey = Packer.stringToByteArray(StandInClient.SERVER_PUBLIC_KEY);
        byte[] secret = Keys.generatePrivateKey();
        byte[] key = Keys.generatePublicKey(secret);
        // The client nonce starts at 0xFF so that the first step after the Login, 0xFF + 2 =
        // 0x101, must carry.
        byte[] snonce = new byte[24];
        snonce[0] = (byte) 0xFF;
        byte[] payload = {1, 2, 3};

        PiranhaMessage hello = outgoing(payload);
        server.encryptPacket(hello);
        assertArrayEquals(payload, hello.encrypted);

        // The Login body is the client public key, then a box holding 24 bytes, the client nonce
        // and the payload; decryptPacket drops the first 24 and keeps bytes 24 to 48 as snonce.
        byte[] box = new SecretBox(serverKey, secret).seal(StandInClient.blake2b(key, serverKey), StandInClient.concat(new byte[24], snonce, payload));
        PiranhaMessage login = incoming(new LoginMessage(0, null), StandInClient.concat(key, box));
        server.decryptPacket(login);
        assertArrayEquals(payload, login.getByteArray());

        PiranhaMessage answer = outgoing(payload);
        server.encryptPacket(answer);
        // The answer is boxed under the Blake2b of snonce, client key and server key; its
        // plaintext starts with the server's rnonce and the 32-byte key k, then the payload.
        byte[] plain = new SecretBox(serverKey, secret).open(StandInClient.blake2b(snonce, key, serverKey), answer.encrypted).get();
        byte[] rnonce = Arrays.copyOf(plain, 24);
        SecretBox k = new SecretBox(Arrays.copyOfRange(plain, 24, 56));
        assertArrayEquals(payload, Arrays.copyOfRange(plain, 56, plain.length));

        PiranhaMessage next = outgoing(payload);
        server.encryptPacket(next);
        // The server adds 2 to rnonce before its first secretbox message, so the client has to add
        // 2 as well.
        StandInClient.increment(rnonce);
        assertArrayEquals(payload, k.open(rnonce, next.encrypted).get());

        // 0xFF + 2, read little-endian, carries into the second byte.
        snonce[0] = 1;
        snonce[1] = 1;
        PiranhaMessage keepAlive = incoming(new KeepAliveMessage(0, null), k.seal(snonce, payload));
        server.decryptPacket(keepAlive);
        assertArrayEquals(payload, keepAlive.getByteArray());

        StandInClient.increment(snonce);
        byte[] changed = k.seal(snonce, payload);
        // One flipped bit in the last sealed byte makes open fail, and PepperEncrypter turns that
        // into an IllegalStateException; the nonce was stepped correctly, so the flipped bit alone
        // causes the failure.
        changed[changed.length - 1] ^= 1;
        assertThrows(IllegalStateException.class, () -> server.decryptPacket(incoming(new KeepAliveMessage(0, null), changed)));
    }
}
