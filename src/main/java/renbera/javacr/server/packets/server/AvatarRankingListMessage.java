/*
 * Builds the leaderboard message 24403 from a snapshot of the shared avatar ranking list in
 * Resources. For each player it writes ids, name, rank and score followed by fixed filler values,
 * and it ends with two trailing ints.
 */
package renbera.javacr.server.packets.server;

import java.util.LinkedList;

import renbera.javacr.server.Resources;
import renbera.javacr.server.logic.Player;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class AvatarRankingListMessage extends PiranhaMessage {

    public AvatarRankingListMessage(int version, Session session) {
        super(version, session);
        type = 24403;
    }

    @Override
    public void encode() {
        // Cloning the list lets the loop read a fixed order even if the shared list changes
        // meanwhile; LinkedList.clone is shallow, so the Player objects themselves are still
        // shared.
        LinkedList<Player> ranking = (LinkedList<Player>) Resources.avatarRankingList.clone();

        if (ranking != null) {
            pack.writeVInt(ranking.size());
            for (int i = 0; i < ranking.size(); i++) {
                Player player = ranking.get(i);

                player.writeIdVLong(pack);

                pack.writeString(player.name);
                // Rank is the position in the list plus one, so the list order is the ranking
                // order: index 0 is written as rank 1.
                pack.writeVInt(i + 1);
                pack.writeVInt(player.score);
                pack.writeVInt(200);

                pack.writeInt(player.level);
                pack.writeInt(0);
                pack.writeInt(0);
                pack.writeInt(0);
                pack.writeInt(0);

                pack.writeInt(0);

                pack.writeString("CA");

                pack.writeLong(player.id);
                pack.writeInt(0);
                pack.writeInt(0);

                pack.writeBoolean(false);
            }
        } else {
            pack.writeVInt(-1);
        }

        pack.writeInt(-1);
        pack.writeInt(999999);
    }

}
