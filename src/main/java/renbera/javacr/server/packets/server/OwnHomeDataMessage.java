/*
 * Sends the player's own home as message 24101: home data, then avatar data, then the seed of the
 * shared Resources random generator, in that order.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.Resources;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class OwnHomeDataMessage extends PiranhaMessage {

    public OwnHomeDataMessage(int version, Session session) {
        super(version, session);
        type = 24101;
    }

    @Override
    public void encode() {
        session.player.encodeHome(pack);
        session.player.encodeAvatar(pack);
        pack.writeVInt(Resources.random.getRandomSeed());
    }

}
