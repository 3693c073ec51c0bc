package renbera.javacr.server.crypto.rc4;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Rc4Encrypter class. The older stream cipher: RC4 keyed with the given string.
 */
public class Rc4Encrypter {

    private Cipher cipher;

    public Rc4Encrypter(String key) {
        try {
            cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
