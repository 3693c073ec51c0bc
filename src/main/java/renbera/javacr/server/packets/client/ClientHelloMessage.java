/*
 * Runs the first step of a connection. decode reads the client's hello header, and handle either
 * marks the session as handshaken and replies with ServerHelloMessage, or sends LoginFailedMessage
 * with error code 8 and Resources.updateUrl. LoginMessage checks session.handshake, so a login
 * succeeds only after this message has been accepted.
 */
package renbera.javacr.server.packets.client;

import renbera.javacr.server.Resources;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.server.LoginFailedMessage;
import renbera.javacr.server.packets.server.ServerHelloMessage;

public class ClientHelloMessage extends PiranhaMessage {
    private int protocol;
    private int keyVersion;
    private int major;
    private int minor;

    public ClientHelloMessage(int version, Session session) {
        super(version, session);
        type = 10100;
    }

    @Override
    public void decode() {
        protocol = pack.readInt();
        keyVersion = pack.readInt();
        major = pack.readInt();
        // The fourth int is read only to keep the reader in step with the following field; its
        // value is discarded.
        pack.readInt();
        minor = pack.readInt();
    }

    @Override
    public void handle() {
        // Only this exact combination is accepted; for example, a client sending minor 1506 falls
        // to the failure branch.
        if (major == 2 && minor == 1507 && keyVersion == 2) {
            session.handshake = true;
            session.sendMessage(new ServerHelloMessage(0, session));
        } else {
            LoginFailedMessage fail = new LoginFailedMessage(0, session);
            fail.errorCode = 8;
            fail.updateUrl = Resources.updateUrl;
            session.sendMessage(fail);
        }
    }
}
