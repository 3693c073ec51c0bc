/*
 * Answers each client keep-alive with a KeepAliveServerMessage on the same session; the request
 * has no payload and changes no state.
 */
package renbera.javacr.server.packets.client;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.server.KeepAliveServerMessage;

public class KeepAliveMessage extends PiranhaMessage {

    public KeepAliveMessage(int version, Session session) {
        super(version, session);
        type = 10108;
    }

    @Override
    public void handle() {
        session.sendMessage(new KeepAliveServerMessage(0, session));
    }
}
