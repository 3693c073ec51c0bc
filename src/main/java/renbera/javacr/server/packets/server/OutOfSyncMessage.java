/*
 * Message 24104 has a body of three zero VInts; nothing from the session goes into it.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class OutOfSyncMessage extends PiranhaMessage {

    public OutOfSyncMessage(int version, Session session) {
        super(version, session);
        type = 24104;
    }

    @Override
    public void encode() {
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
    }

}
