/*
 * Confirms a login as message 20104. encode writes the player's id twice, then the token, two null
 * strings, three fixed numbers and the environment name "prod".
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class LoginOkMessage extends PiranhaMessage {

    public LoginOkMessage(int version, Session session) {
        super(version, session);
        type = 20104;
    }

    @Override
    public void encode() {
        pack.writeLong(session.player.id);
        pack.writeLong(session.player.id);
        pack.writeString(session.player.token);
        pack.writeString(null);
        pack.writeString(null);
        pack.writeVInt(2);
        pack.writeVInt(1507);
        pack.writeVInt(1);
        pack.writeString("prod");
    }

}
