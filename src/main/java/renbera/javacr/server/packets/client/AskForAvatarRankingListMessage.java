/*
 * Answers a ranking-list request by sending back an AvatarRankingListMessage built from the same
 * session; the request carries no fields, so nothing is decoded.
 */
package renbera.javacr.server.packets.client;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.server.AvatarRankingListMessage;

public class AskForAvatarRankingListMessage extends PiranhaMessage {

    public AskForAvatarRankingListMessage(int version, Session session) {
        super(version, session);
        type = 14403;
    }

    @Override
    public void handle() {
        session.sendMessage(new AvatarRankingListMessage(0, session));
    }
}
