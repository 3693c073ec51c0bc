/*
 * Logs a client in after the hello handshake. decode reads an account id, a token and client
 * version numbers. handle loads the account for a non-zero id or creates one for id 0, and on
 * success sends LoginOkMessage, OwnHomeDataMessage and InboxListMessage in that order. Without a
 * prior handshake, or when the account is missing or its token differs, a LoginFailedMessage is
 * sent instead.
 */
package renbera.javacr.server.packets.client;

import renbera.javacr.server.Resources;
import renbera.javacr.server.database.PlayerDb;
import renbera.javacr.server.debug.Debugger;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.server.InboxListMessage;
import renbera.javacr.server.packets.server.LoginFailedMessage;
import renbera.javacr.server.packets.server.LoginOkMessage;
import renbera.javacr.server.packets.server.OwnHomeDataMessage;

public class LoginMessage extends PiranhaMessage {
    private long id;
    private String token;
    private int major;
    private int minor;
    private int build;

    public LoginMessage(int version, Session session) {
        super(version, session);
        type = 10101;
    }

    @Override
    public void decode() {
        id = pack.readLong();
        token = pack.readString();
        major = pack.readVInt();
        minor = pack.readVInt();
        build = pack.readVInt();
    }

    @Override
    public void handle() throws Exception {
        Debugger.print("ID: " + id);
        // session.handshake is set by ClientHelloMessage only when the client version matched, so
        // skipping the hello gets the same error code 8 reply as a version mismatch.
        if (session.handshake) {
            if (id != 0) {
                // A SQLException from loadAccount is not caught here and propagates out of handle.
                session.player = PlayerDb.loadAccount(id);
                // A stored account is bound only with the token it was given at creation.
                if (session.player != null && !session.player.token.equals(token)) session.player = null;
                if (Debugger.doAssert(session.player != null, "Account not found!")) {
                    // session.player now holds the loaded account, which later messages such as
                    // EndClientTurnMessage save back.
                    session.sendMessage(new LoginOkMessage(1, session));
                    session.sendMessage(new OwnHomeDataMessage(0, session));
                    session.sendMessage(new InboxListMessage(0, session));
                } else {
                    // On this path session.player is left null.
                    LoginFailedMessage fail = new LoginFailedMessage(0, session);
                    fail.reason = "Your account not found!\n Please clear app data.";
                    session.sendMessage(fail);
                }

            } else {
                // An id of 0 means the client holds no account yet, so a fresh account is created
                // and stored on the session.
                session.player = PlayerDb.createAccount();
                session.sendMessage(new LoginOkMessage(1, session));
                session.sendMessage(new OwnHomeDataMessage(0, session));
                session.sendMessage(new InboxListMessage(0, session));
            }
        } else {
            LoginFailedMessage fail = new LoginFailedMessage(0, session);
            fail.errorCode = 8;
            fail.updateUrl = Resources.updateUrl;
            session.sendMessage(fail);
        }
    }
}
