/*
 * Reports a finished battle as message 20225. encode writes the win flag, the trophy change, six
 * fixed values, both star counts, the chest as a global id, a zero int, the wtf flag and the arena
 * global id. The field order is the layout the client reads, so it must not change.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.logic.LogicData;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class BattleResultMessage extends PiranhaMessage {

    public int ownStars;
    public int opponentStars;
    public int trophiesReward;
    public int goldReward;
    public LogicData treasureChest;
    public int isWin;
    public boolean wtf;
    public int chest;
    public int arena;

    public BattleResultMessage(int version, Session session) {
        super(version, session);
        type = 20225;
    }

    @Override
    public void encode() {
        pack.writeVInt(isWin);
        pack.writeVInt(trophiesReward);
        pack.writeVInt(0);  // unknown
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(55);
        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(ownStars);
        pack.writeVInt(opponentStars);
        pack.writeGlobalID(chest);
        pack.writeInt(0);

        pack.writeBoolean(wtf);

        // The same arena id fills all four of these slots.
        pack.writeGlobalID(arena);
        pack.writeGlobalID(arena);
        pack.writeGlobalID(arena);
        pack.writeGlobalID(arena);
    }

}
