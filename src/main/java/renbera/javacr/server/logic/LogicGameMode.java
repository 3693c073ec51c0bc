/*
 * Runs one two-player battle. The constructor starts a timer that calls executeTurn every 500 ms.
 * Each turn drains the commands queued in sectorCommands and sends them to both sessions in a
 * heartbeat. Clients report scores through updateStars, and executeTurn uses those star counts and
 * the turn number to decide when the battle ends. battleEnded then settles trophies and chests and
 * saves both accounts. encode builds the opening sector state for one session, and its helpers
 * append per-building blocks whose counts must match the counts written before them.
 */
package renbera.javacr.server.logic;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import renbera.javacr.server.Resources;
import renbera.javacr.server.database.PlayerDb;
import renbera.javacr.server.debug.Debugger;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.LogicCommand;
import renbera.javacr.server.packets.server.BattleResultMessage;
import renbera.javacr.server.packets.server.SectorHeartbeatMessage;
import renbera.javacr.server.utils.Packer;

public class LogicGameMode {

    public Session session1, session2;
    public Player player1, player2;
    public int turn, checksum;
    public Timer battleTimer;

    /**
     * Number of starting buildings: packCharacter places four and packSummoner places two in
     * encode, and every per-building loop there runs this many times.
     */
    private final int TOWERS = 6;
    private LogicData location, arena, towerData, summonerData;
    public int p1Stars, p2Stars;

    /**
     * Decodes a star report from either side. The low two bits are the reporting session's own
     * stars and bits 2-3 are the opponent's, so they are swapped into player order. Example:
     * checksum 9 (binary 1001) from session2 gives p2Stars 1 and p1Stars 2.
     */
    public void updateStars(Session s, int checksum) {

        if (s == session1) {
            p1Stars = checksum & 3;
            p2Stars = checksum >> 2 & 3;
        } else {
            p1Stars = checksum >> 2 & 3;
            p2Stars = checksum & 3;
        }

        Debugger.print(String.format("Score: %d:%d", p1Stars, p2Stars));
    }

    /**
     * Commands received during the current turn. executeTurn copies and empties the list while
     * holding its lock, so anything adding to it must synchronize on the same list.
     */
    public LinkedList<LogicCommand> sectorCommands;

    public LogicGameMode(Session s1, Session s2) {

        this.session1 = s1;
        this.session2 = s2;

        player1 = s1.player;
        player2 = s2.player;

        // Data references written into the sector state by encode; towerData goes to the four
        // towers and summonerData to the two summoners.
        location = new LogicData(15, 2);
        arena = new LogicData(54, 1);
        towerData = new LogicData(35, 1);
        summonerData = new LogicData(35, 0);

        sectorCommands = new LinkedList<LogicCommand>();

        battleTimer = new Timer();
        // The first turn runs 500 ms after construction and then every 500 ms on the timer's own
        // thread, so a battle starts ticking as soon as it is created.
        battleTimer.scheduleAtFixedRate(new TimerTask() { @Override public void run() { executeTurn(); } }, 500, 500);
    }

    /**
     * Writes the opening sector state for session s. Both sides get the same arena, buildings and
     * avatars; only the deck block depends on the receiver.
     */
    public void encode(Packer pack, Session s) {

        pack.writeBoolean(false);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(11);
        pack.writeVInt(0); //Used seed

        pack.writeInt(0); //Tick
        pack.writeVInt(0); //Checksum Level
        pack.writeDataReference(location);

        pack.writeVInt(0); //Game Mode Variation
        pack.writeDataReference(arena);

        player1.writeIdVLong(pack);
        player2.writeIdVLong(pack);

        pack.writeVInt(0); //State
        pack.writeVInt(0); //Winning Faction

        for (int i = 0; i < 8; i++) pack.writeVInt(0); // Result array

        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(0); //Divider line x
        pack.writeBoolean(false);
        pack.writeBoolean(false); //Is suddendeath
        pack.writeBoolean(false);
        pack.writeBoolean(false); //Is last trophy

        pack.writeBoolean(true);
        pack.writeBoolean(false);
        pack.writeBoolean(false);

        // Count of the (1, i) pairs written by the first loop after the building references; it
        // must stay equal to that loop's bound.
        pack.writeVInt(133);

        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(TOWERS); //Home buildings

        pack.writeVInt(139);
        pack.writeHexa("2A002A002A002A002A002A002A032A032A032A032A212A212A212A212A222A222A222A222A1C2A1B2A1D2A1E2A232A242A272A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A262A1F2A1F2A1F2A1F2A252A292A292A292A2F2A2E2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2B2A2C2A2C2A2C2A2C2A2C2A2C2A2C2A2C2A2C2A2D2A2D2A2D2A2D2A2D2A2D2A2D2A2D2A2D2A2D2A2D2A2D2A2D2A202A202A202A202A202A202A202A202A28");

        // Building references in the same order the buildings are packed below: four towers, then
        // two summoners.
        pack.writeDataReference(towerData);
        pack.writeDataReference(towerData);
        pack.writeDataReference(towerData);

        pack.writeDataReference(towerData);
        pack.writeDataReference(summonerData);
        pack.writeDataReference(summonerData);

        // Entity list: 133 pairs of the form (1, i), then one (6, i) pair per building.
        for (int i = 0; i < 133; i++) pack.writeVPair(1, i);
        for (int i = 0; i < TOWERS; i++) pack.writeVPair(6, i);

        // Towers for owner 1 sit at y 25500 with dx -256, and towers for owner 0 sit at y 6500
        // with dx 256.
        packCharacter(pack, 1, false, 1,  14500, 25500, 0, -256, 100);
        packCharacter(pack, 1, false, 0,  3500, 6500, 0, 256, 100);
        packCharacter(pack, 1, false, 1,  3500, 25500, 0, -256, 100);
        packCharacter(pack, 1, false, 0,  14500, 6500, 0, 256, 100);

        // The two summoners follow the towers at x 9000, one near each owner's end of the board,
        // with attack range 5.
        packSummoner(pack, 1, 0, 9000, 3000, 0, 256, 100, 5);
        packSummoner(pack, 1, 1, 9000, 29000, 0, -256, 100, 5);

        for (int i = 0; i < TOWERS; i++) packCombatComponent(pack);

        // Hit points follow the same building order: 1400 for each of the four towers and 2400 for
        // each summoner.
        packHitpointComponent(pack, 1400);
        packHitpointComponent(pack, 1400);
        packHitpointComponent(pack, 1400);
        packHitpointComponent(pack, 1400);
        packHitpointComponent(pack, 2400);
        packHitpointComponent(pack, 2400);

        for (int i = 0; i < TOWERS; i++) packBuffComponent(pack);

        // Only the receiver's own deck is sent. session2 gets an extra false flag before its true
        // flag, so the two branches write differently shaped data.
        if (s == session1) {

            pack.writeBoolean(true);
            player1.spellCollection.encodeDeck(pack);

        } else {

            pack.writeBoolean(false);
            pack.writeBoolean(true);
            player2.spellCollection.encodeDeck(pack);
        }

        pack.writeVPair(6, 4); // King tower hitpoints
        pack.writeVPair(6, 5); // King tower rage spell unlocker


        pack.writeVPair(2, 6); // Spell lighting unlock
        pack.writeVPair(1, 6); // Spell rage unlock

        pack.writeVPair(3, 2); // Skeleton spawn delay

        pack.writeVPair(6, 0); // Tower hitpoints
        pack.writeVPair(6, 2);

        pack.writeVPair(0, 0); // Spell damage trim (magic item)
        pack.writeVPair(0, 0); // Spell radius trim (magic item)
        pack.writeVPair(0, 0); // Unit health trim (magic item)

        // Both avatars are written, player1 before player2, whichever session receives the state.
        player1.encodeAvatar(pack);
        player2.encodeAvatar(pack);

        pack.writeVInt(12);

        packTutorialManager(pack);
    }

    private void packTutorialManager(Packer pack) {

        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0); // TID #1 Deploy a Card
        pack.writeVInt(0); // TID #2 King Reaction
    }

    /**
     * Writes one building block. The level is stored zero-based, so level 1 is written as 0.
     */
    public void packCharacter(Packer pack, int level, boolean flag, int id, int x, int y, int z, int dx, int scale) {

        pack.writeVInt(level - 1);
        pack.writeVInt(0);
        pack.writeVInt(id);

        pack.writeVInt(13);
        pack.writeVInt(x);
        pack.writeVInt(y);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(dx);
        pack.writeVInt(0);
        pack.writeVInt(scale); // scale
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
    }

    /**
     * Same layout as packCharacter with a different second field, followed by extra fields that
     * include the attack range.
     */
    private void packSummoner(Packer pack, int level, int id, int x, int y, int z, int dx, int scale, int range) {

        pack.writeVInt(level - 1);

        pack.writeVInt(2);
        pack.writeVInt(id);

        pack.writeVInt(13);
        pack.writeVInt(x);
        pack.writeVInt(y);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(dx);
        pack.writeVInt(0);
        pack.writeVInt(scale);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(1);

        pack.writeVInt(4);
        pack.writeVInt(3);
        pack.writeVInt(6); // hitpoints

        pack.writeVInt(0);

        pack.writeVInt(1);

        pack.writeVInt(4);

        pack.writeVInt(2);
        pack.writeVInt(range); // attack range

        pack.writeVInt(4); // hitpoints like
        pack.writeVInt(7); // hitpoints like
        pack.writeVInt(0);

        pack.writeVInt(63); // movement
        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(0);

        pack.writeVInt(5);
        pack.writeVInt(0);
        pack.writeVInt(0);
    }

    private void packCombatComponent(Packer pack) {

        pack.writeVInt(0);

        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(0);

        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0);
    }

    private void packHitpointComponent(Packer pack, int hitpoints) {

        pack.writeVInt(hitpoints);
        pack.writeVInt(hitpoints);
        pack.writeVInt(0);
        pack.writeVInt(0); // Owner Id
    }

    private void packBuffComponent(Packer pack) {

        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(100);
        pack.writeVInt(0);

        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeVInt(100);
        pack.writeVInt(0);
    }

    /**
     * battleEnded sets finished once, and executeTurn does nothing while it is true.
     */
    public boolean finished = false, isSuddenDeath = false;

    /**
     * Returns the other participant; any session that is not session1 maps to session1.
     */
    public Session getEnemySession(Session me) {
        return me == session1 ? session2 : session1;
    }

    /**
     * Runs on the timer thread every 500 ms, which is two turns per second. After sending, the
     * battle ends as soon as either side has three stars. From turn 360 (60/2*12, three minutes)
     * it also ends when the stars differ, and at turn 480 (four minutes) it ends even on a tie.
     * The finished flag stops any run that fires after the timer has been cancelled.
     */
    public void executeTurn() {

        if (!finished) {

            turn++;

            LinkedList<LogicCommand> toSend;
            synchronized (sectorCommands) {
                // Copying and clearing under the lock sends each queued command exactly once.
                // Commands added while the heartbeats are going out wait for the next turn.
                toSend = (LinkedList) sectorCommands.clone();
                sectorCommands.clear();
            }

            SectorHeartbeatMessage msg1 = new SectorHeartbeatMessage(0, session1);
            msg1.turn = this.turn;
            msg1.checkSum = 0;
            msg1.commands = toSend;

            // Both messages share the same copied list, which is not touched again after this
            // turn.
            SectorHeartbeatMessage msg2 = new SectorHeartbeatMessage(0, session2);
            msg2.turn = this.turn;
            msg2.checkSum = 0;
            msg2.commands = toSend;

            session1.sendMessage(msg1);
            session2.sendMessage(msg2);

            // end the battle at most once per turn
            if(p1Stars == 3 || p2Stars == 3) battleEnded();
            else if(turn >= 60/2 * 12 && p1Stars != p2Stars) battleEnded();
            else if(turn >= 60/2 * 16) battleEnded();
        }
    }

    /**
     * Settles the battle. It marks the battle finished and stops the timer. For each side it then
     * sends a result, adjusts the score and may grant a chest, and last it saves both accounts. A
     * side wins only with strictly more stars, so on a tie both sides lose trophies.
     */
    private void battleEnded() {

        finished = true;
        battleTimer.cancel();

        BattleResultMessage res1 = new BattleResultMessage(0, session1);

        boolean p1Win = p1Stars > p2Stars;

        res1.ownStars = p1Stars;
        res1.opponentStars = p2Stars;

        res1.goldReward = 0;

        // The trophy change is 16 to 31 inclusive and is drawn separately for each player. A loss
        // cannot take the score below zero: a score of 10 losing 20 becomes 0.
        int trophies = Resources.random.nextInt(16) + 16;
        res1.trophiesReward = p1Win ? +trophies : -trophies;

        if(p1Win) session1.player.score += trophies;
        else session1.player.score = Math.max(session1.player.score - trophies, 0);

        // A winner gets a chest only while holding fewer than four. If the list already has four
        // entries, the first entry with isChest false is replaced; otherwise the chest is
        // appended.
        if(p1Win && session1.player.countChests() < 4) {

            int chest = randomChest();
            res1.chest = chest;
            try {
                LogicChest chestd = new LogicChest(GlobalId.getData(chest));
                chestd.isChest = true;
                if(session1.player.chests.size() == 4) session1.player.chests.set(session1.player.freeChestSlot(), chestd);
                else session1.player.chests.add(chestd);
            } catch (LogicException e) {
                e.printStackTrace();
            }
        }

        // 1 marks a win and 2 marks anything else, including a draw.
        res1.isWin = p1Win ? 1 : 2;

        session1.sendMessage(res1);

        BattleResultMessage res2 = new BattleResultMessage(0, session2);

        boolean p2Win = p2Stars > p1Stars;

        res2.ownStars = p2Stars;
        res2.opponentStars = p1Stars;

        res2.goldReward = 0;

        int trophies2 = Resources.random.nextInt(16) + 16;
        res2.trophiesReward = p2Win ? +trophies2 : -trophies2;

        if(p2Win) session2.player.score += trophies2;
        else session2.player.score = Math.max(session2.player.score - trophies2, 0);

        if(p2Win && session2.player.countChests() < 4) {

            int chest = randomChest();
            res2.chest = chest;
            try {
                LogicChest chestd = new LogicChest(GlobalId.getData(chest));
                chestd.isChest = true;
                if(session2.player.chests.size() == 4) session2.player.chests.set(session2.player.freeChestSlot(), chestd);
                else session2.player.chests.add(chestd);
            } catch (LogicException e) {
                e.printStackTrace();
            }
        }

        res2.isWin = p2Win ? 1 : 2;

        session2.sendMessage(res2);

        // Each save is attempted on its own, so a failure saving player1 does not stop the save of
        // player2.
        try {

            PlayerDb.saveAccount(session1.player);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {

            PlayerDb.saveAccount(session2.player);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        Debugger.print("The battle was ended. Score "+ p1Stars +":"+ p2Stars +"");
    }

    /**
     * Returns 19000004, 19000005 or 19000006 with equal chance; battleEnded passes the value to
     * GlobalId.getData to build the chest.
     */
    public int randomChest() {

        return 19000000 + Resources.random.nextInt(3) + 4;
    }
}
