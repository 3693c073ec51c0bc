/*
 * Cancels matchmaking by removing the session from the shared Resources.matchmaking queue, then
 * confirms with a CancelMatchmakeDoneMessage.
 */
package renbera.javacr.server.packets.client;

import renbera.javacr.server.Resources;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.server.CancelMatchmakeDoneMessage;

public class CancelMatchmakeMessage extends PiranhaMessage {

    public CancelMatchmakeMessage(int version, Session session) {
        super(version, session);
        type = 14107;
    }

    @Override
    public void handle() {
        // The session is removed first, so by the time the confirmation is sent it is already out
        // of the queue.
        Resources.matchmaking.removeSession(session);
        session.sendMessage(new CancelMatchmakeDoneMessage(0, session));
    }
}
