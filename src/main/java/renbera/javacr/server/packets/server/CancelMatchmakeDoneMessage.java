/*
 * Message 24125 tells the client that a matchmaking cancel is done; it defines no encode here, so
 * it adds no body fields.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class CancelMatchmakeDoneMessage extends PiranhaMessage {

    public CancelMatchmakeDoneMessage(int version, Session session) {
        super(version, session);
        type = 24125;
    }

}
