/*
 * Exercises the server logic without a network: global id packing, the spell collection, the
 * random helper, trophies and chest slots after a battle, and the reward-claim command. Sessions
 * sit on a Netty EmbeddedChannel, so packets a command writes wait in its outbound queue for
 * readOutbound. The battle test cancels each battleTimer before calling executeTurn itself.
 */
package renbera.javacr.server.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import io.netty.channel.embedded.EmbeddedChannel;
import renbera.javacr.server.TestServer;
import renbera.javacr.server.math.LogicRandom;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.commands.LogicStartRewardClaimCommand;
import renbera.javacr.server.utils.Packer;

public class LogicTest {

    static Session session(Player player) {
        Session session = new Session(new EmbeddedChannel());
        session.player = player;
        return session;
    }

    static LogicChest chest(boolean closed) throws LogicException {
        LogicChest chest = new LogicChest(GlobalId.getData(19000005));
        chest.isChest = closed;
        return chest;
    }

    @Test
    void globalIds() {
        // The expected values fit classId * 1000000 + instanceId: class 26 with instance 7 gives
        // 26000007, and 19000006 splits back into 19 and 6.
        assertEquals(26000007, GlobalId.create(new LogicData(26, 7)));
        assertEquals(19, GlobalId.getData(19000006).getClassId());
        assertEquals(6, GlobalId.getData(19000006).getInstanceId());
    }

    @Test
    void spellCollectionSwapDropFuse() {
        LogicSpellCollection collection = new LogicSpellCollection();
        collection.reset();
        LogicSpell extra = new LogicSpell(27, 3);
        extra.stack = 4;
        collection.drop(extra);
        LogicSpell more = new LogicSpell(27, 3);
        more.stack = 2;
        // Both drops carry data (27, 3), and the checks expect one entry at index 8 with stack 4 +
        // 2 = 6, so a repeated drop adds to the existing stack instead of taking a new slot.
        collection.drop(more);
        assertEquals(9, collection.spells.size());
        assertEquals(6, collection.spells.get(8).stack);

        collection.swap(0, 3);
        assertEquals(27, collection.spells.get(3).getData().getClassId());
        assertEquals(28, collection.spells.get(8).getData().getClassId());

        collection.fuse(new LogicData(27, 3));
        collection.fuse(new LogicData(27, 9));
        assertEquals(1, collection.spells.get(3).level);
        assertEquals(2, collection.spells.stream().mapToInt(s -> s.level).sum());
    }

    @Test
    void randomStaysInItsBounds() {
        LogicRandom random = new LogicRandom();
        boolean[] seen = new boolean[3];
        // Every draw must lie in 3..5 and all three values must appear, so both bounds are
        // reachable; after the loop, a max below the min is expected to give the min, and rand(0)
        // to give 0.
        for (int i = 0; i < 300; i++) {
            int value = random.rand(3, 5);
            assertTrue(value >= 3 && value <= 5);
            seen[value - 3] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertEquals(7, random.rand(7, 2));
        assertEquals(0, random.rand(0));
    }

    @Test
    void battleEndKeepsTrophiesAtZeroAndFourChestsAtMost() throws LogicException {
        assertTrue(TestServer.port > 0);
        Player winner = new Player(-1), loser = new Player(-2);
        loser.score = 5;
        for (int i = 0; i < 4; i++) winner.chests.add(chest(i != 1));
        LogicGameMode game = new LogicGameMode(session(winner), session(loser));
        game.battleTimer.cancel();
        // The checks expect the loser's 5 trophies to stop at 0 rather than go negative, and the
        // prize to fill the open slot 1 rather than grow the list past four.
        game.p1Stars = 3;
        game.executeTurn();
        assertEquals(0, loser.score);
        assertEquals(4, winner.chests.size());
        assertTrue(winner.chests.get(1).isChest);

        // With all four slots closed, a second win must add nothing and keep the very same object
        // at index 3; the == compares identity.
        LogicChest full = winner.chests.get(3);
        game = new LogicGameMode(session(winner), session(loser));
        game.battleTimer.cancel();
        game.p1Stars = 3;
        game.executeTurn();
        assertEquals(4, winner.chests.size());
        assertTrue(full == winner.chests.get(3));
    }

    @Test
    void rewardClaimOpensOnlyAClosedChestInRange() throws LogicException {
        Player player = new Player(-3);
        player.chests.add(chest(false));
        player.chests.add(chest(true));
        Session session = session(player);
        // Slots -1 and 2 are out of range and slot 0 is not closed, so each must send nothing and
        // leave gold at the starting 100; slot 1 runs last, so its packet is the only one read
        // after the loop.
        for (int slot : new int[] {-1, 0, 2, 1}) {
            Packer pack = new Packer(10);
            // Four zero VInts fill the fields the command decodes ahead of the slot index.
            for (int i = 0; i < 4; i++) pack.writeVInt(0);
            pack.writeVInt(slot);
            LogicStartRewardClaimCommand command = new LogicStartRewardClaimCommand(session, pack);
            command.decode();
            command.execute();
            if (slot != 1) {
                assertNull(((EmbeddedChannel) session.getNettyChannel()).readOutbound());
                assertEquals(100, player.gold);
            }
        }
        assertNotNull(((EmbeddedChannel) session.getNettyChannel()).readOutbound());
        assertTrue(player.gold > 100);
        assertEquals(0, player.countChests());
    }
}
