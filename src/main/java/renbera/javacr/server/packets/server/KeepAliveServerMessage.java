/*
 * Message 20108 answers a client keep-alive and adds no body fields of its own.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class KeepAliveServerMessage extends PiranhaMessage {

    public KeepAliveServerMessage(int version, Session session) {
        super(version, session);
        type = 20108;
    }

}
