/*
 * Sends message 21903 with the full battle state; the body comes entirely from the session's
 * current game mode, which must be set before encode.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class SectorStateMessage extends PiranhaMessage {

    public SectorStateMessage(int version, Session session) {
        super(version, session);
        type = 21903;
    }

    @Override
    public void encode() {
        session.gameMode.encode(pack, session);
    }

}
