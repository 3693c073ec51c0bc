/*
 * Shows another player's home as message 24113: a leading zero, that player's home and avatar
 * data, then a false flag. Unlike OwnHomeDataMessage, it uses the player field instead of the
 * session's player, so player must be set before encode.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.logic.Player;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class VisitedHomeDataMessage extends PiranhaMessage {

    public Player player;

    public VisitedHomeDataMessage(int version, Session session) {
        super(version, session);
        type = 24113;
    }

    @Override
    public void encode() {
        pack.writeVInt(0);
        player.encodeHome(pack);
        player.encodeAvatar(pack);
        pack.writeBoolean(false);
    }

}
