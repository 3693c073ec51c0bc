/*
 * Answers a return-home request by sending an OwnHomeDataMessage built from the same session; the
 * request has no fields to decode.
 */
package renbera.javacr.server.packets.client;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.server.OwnHomeDataMessage;

public class GoHomeMessage extends PiranhaMessage {

    public GoHomeMessage(int version, Session session) {
        super(version, session);
        type = 14101;
    }

    @Override
    public void handle() {
        session.sendMessage(new OwnHomeDataMessage(0, session));
    }
}
