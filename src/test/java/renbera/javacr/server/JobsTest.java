/*
 * Drives the running server over real sockets with StandInClient, one client per player.
 * TestServer starts the server once, so every test shares its database, ranking, sessions and
 * matchmaking queue; tests therefore make their own accounts and close their battle clients. join
 * logs in and reads the login replies, ect wraps one command in a 14102 message, and battle queues
 * two fresh players until both are paired. TestServer.sync waits for earlier messages to be
 * handled before the database or log is read.
 */
package renbera.javacr.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.jupiter.api.Test;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import renbera.javacr.client.StandInClient;
import renbera.javacr.server.database.PlayerDb;
import renbera.javacr.server.logic.LogicSpell;
import renbera.javacr.server.logic.Player;
import renbera.javacr.server.networking.PacketHandler;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.utils.Packer;

/**
 * One test for each job of shared/jobs.md, through the started server and the stand-in client.
 */
public class JobsTest {

    /**
     * A logged-in client together with the account id the server sent back in its 20104 reply.
     */
    record Joined(StandInClient client, long id) {}

    /**
     * Waits for 24445 as well, which newAccount shows arrives after the 24101 home message, so a
     * joined client has passed the whole login sequence.
     */
    static Joined join(long id, String token) throws IOException {
        StandInClient client = TestServer.login(id, token);
        long got = client.next(20104).packer().readLong();
        client.next(24445);
        return new Joined(client, got);
    }

    /**
     * The first value is the tick (turnChecks shows a negative one refused) and the third the
     * command count; each command is its id, four values, then its own fields, as the four-command
     * message in turnChecks lays out.
     */
    static String ect(int command, String fields) {
        return "14102 v:1 v:0 v:1 v:" + command + " v:0 v:0 v:0 v:0 " + fields;
    }

    /**
     * The code and reason of a LoginFailed; the update URL in between.
     */
    static String[] failure(StandInClient client) throws IOException {
        // Three strings come before the update URL and are skipped; in the returned array, index 1
        // is the URL that handshake compares and index 2 the reason text the other tests match.
        Packer pack = client.next(20103).packer();
        String code = String.valueOf(pack.readVInt());
        pack.readString();
        pack.readString();
        pack.readString();
        return new String[] {code, pack.readString(), pack.readString()};
    }

    static Joined[] battle() throws IOException {
        return battle(0, "");
    }

    /**
     * For a new account, pass 0 and an empty token. The sync between the two 537 sends makes sure
     * the first player is queued before the second, so the second pairs with it; each then has to
     * receive a 21903.
     */
    static Joined[] battle(long firstId, String token) throws IOException {
        Joined first = join(firstId, token), second = join(0, "");
        first.client().send(ect(537, ""));
        TestServer.sync(first.client());
        second.client().send(ect(537, ""));
        first.client().next(21903);
        second.client().next(21903);
        return new Joined[] {first, second};
    }

    /**
     * Matches the session channel's remote port to the client's local port; yields null once the
     * server has dropped the session.
     */
    static Session session(StandInClient client) {
        return PacketHandler.sessions.stream().filter(s -> ((InetSocketAddress) s.getNettyChannel().remoteAddress()).getPort() == client.localPort()).findAny().orElse(null);
    }

    static boolean listed(StandInClient client) {
        return session(client) != null;
    }

    /**
     * A queued client leaves the queue: the next two queued players are paired with each other.
     */
    static void assertNextTwoArePaired() throws IOException {
        // Holds only when no other client is left queued, since battle's two new players must pair
        // with each other; both are closed afterward so they leave nothing queued either.
        Joined[] pair = battle();
        pair[0].client().close();
        pair[1].client().close();
    }

    @Test
    void start() throws Exception {
        // TestServer empties the ranking before Server.start, so finding the account stored
        // earlier shows that start reloads the ranking from the database file.
        assertTrue(TestServer.rankingAtStart.stream().anyMatch(p -> p.id == TestServer.storedBeforeStart.id));
        try (StandInClient client = TestServer.connect()) {
            TestServer.sync(client);
            assertTrue(listed(client));
            assertTrue(TestServer.logged("New connection from /127.0.0.1:" + client.localPort()));
        }
        // A two-byte frame goes straight to a PacketHandler with no frame decoder in front; the
        // handler must still release it, so its reference count ends at 0.
        EmbeddedChannel channel = new EmbeddedChannel(new PacketHandler());
        ByteBuf frame = Unpooled.wrappedBuffer(new byte[] {0, 0});
        channel.writeInbound(frame);
        channel.close();
        assertEquals(0, frame.refCnt(), "frame released");
    }

    @Test
    void handshake() throws IOException {
        try (StandInClient good = TestServer.connect(); StandInClient old = TestServer.connect()) {
            // i:1507 is answered with a 28-byte 20100, while i:1506 on the second client gets a
            // LoginFailed with code 8 and the configured update URL.
            good.send("10100 i:1 i:2 i:2 i:0 i:1507");
            assertEquals(28, good.next(20100).body.length);
            old.send("10100 i:1 i:2 i:2 i:0 i:1506");
            String[] failure = failure(old);
            assertEquals("8", failure[0]);
            assertEquals(Resources.updateUrl, failure[1]);
        }
    }

    @Test
    void newAccount() throws Exception {
        try (StandInClient client = TestServer.login(0, "")) {
            long id = client.next(20104).packer().readLong();
            assertEquals(id, client.next(24101).packer().readLong());
            client.next(24445);
            assertEquals(id, PlayerDb.loadAccount(id).id);
        }
    }

    @Test
    void returningAccount() throws Exception {
        Player stored = PlayerDb.createAccount();
        // An unknown id and a wrong token get the same not-found reason, and noHello sends a Login
        // with no 10100 before it and is refused with code 8.
        try (StandInClient client = join(stored.id, stored.token).client(); StandInClient unknown = TestServer.login(999999, "");
                StandInClient wrongToken = TestServer.login(stored.id, "token"); StandInClient noHello = TestServer.connect()) {
            assertTrue(failure(unknown)[2].startsWith("Your account not found!"));
            assertTrue(failure(wrongToken)[2].startsWith("Your account not found!"));
            noHello.send("10101 l:" + stored.id + " s:token v:2 v:1507 v:1");
            assertEquals("8", failure(noHello)[0]);
        }
    }

    @Test
    void clientCapabilities() throws Exception {
        try (StandInClient client = join(0, "").client()) {
            client.send("10107 v:42");
            TestServer.sync(client);
            assertTrue(TestServer.logged("Client ping: 42"));
        }
    }

    @Test
    void keepAlive() throws IOException {
        try (StandInClient client = join(0, "").client()) {
            client.send("10108");
            assertEquals(0, client.next(20108).body.length);
        }
    }

    @Test
    void changeName() throws Exception {
        Joined joined = join(0, "");
        try (StandInClient client = joined.client()) {
            // The 24111 reply carries 201 and the new name, and the stored account must hold the
            // name with nameSet true.
            client.send("10212 s:Alice");
            Packer pack = client.next(24111).packer();
            assertEquals(201, pack.readVInt());
            assertEquals("Alice", pack.readString());
            Player stored = PlayerDb.loadAccount(joined.id());
            assertEquals("Alice", stored.name);
            assertTrue(stored.nameSet);
        }
    }

    @Test
    void goHome() throws IOException {
        Joined joined = join(0, "");
        try (StandInClient client = joined.client()) {
            client.send("14101");
            Packer pack = client.next(24101).packer();
            assertEquals(joined.id(), pack.readLong());
            // Four values follow the id before the home time stamp, which must be in seconds and
            // within 600 of the test clock either way.
            for (int i = 0; i < 4; i++) pack.readVInt();
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - pack.readVInt()) < 600, "home time stamp in seconds");
        }
    }

    @Test
    void visitAHome() throws IOException {
        try (StandInClient client = join(0, "").client()) {
            client.send("14113 l:" + TestServer.storedBeforeStart.id);
            Packer pack = client.next(24113).packer();
            // An unknown id gets a LoginFailed whose reason is checked below, not a 24113.
            assertEquals(0, pack.readVInt());
            assertEquals(TestServer.storedBeforeStart.id, pack.readLong());
            client.send("14113 l:999999");
            assertEquals("Requested account not found.", failure(client)[2]);
        }
    }

    @Test
    void ranking() throws Exception {
        // Every other account these tests make scores below 32, so these two take ranks 1 and 2,
        // 5000 first.
        for (int score : new int[] {4000, 5000}) {
            Player player = PlayerDb.createAccount();
            player.score = score;
            PlayerDb.saveAccount(player);
        }
        try (StandInClient client = join(0, "").client()) {
            client.send("14403");
            Packer pack = client.next(24403).packer();
            // The count covers the whole shared ranking, not only these two entries.
            assertEquals(Resources.avatarRankingList.size(), pack.readVInt());
            int[] scores = new int[2];
            for (int i = 0; i < 2; i++) {
                // Each entry is read field by field to reach the next one; only the rank and score
                // are checked.
                pack.readVInt();
                pack.readVInt();
                pack.readString();
                assertEquals(i + 1, pack.readVInt());
                scores[i] = pack.readVInt();
                pack.readVInt();
                for (int j = 0; j < 6; j++) pack.readInt();
                pack.readString();
                pack.readLong();
                pack.readInt();
                pack.readInt();
                pack.readBoolean();
            }
            assertEquals(5000, scores[0]);
            assertEquals(4000, scores[1]);
        }
    }

    @Test
    void swapCards() throws Exception {
        Player player = PlayerDb.createAccount();
        // The card added here is the one command 500 moves: after the swap, index 2 holds a card
        // of class 27.
        player.spellCollection.spells.add(new LogicSpell(27, 3));
        PlayerDb.saveAccount(player);
        try (StandInClient client = join(player.id, player.token).client()) {
            client.send(ect(500, "v:0 v:2"));
            TestServer.sync(client);
            Player stored = PlayerDb.loadAccount(player.id);
            assertEquals(27, stored.spellCollection.spells.get(2).getData().getClassId());
            assertEquals(2, stored.spellCollection.spells.get(8).getData().getInstanceId());
        }
    }

    @Test
    void upgradeACard() throws Exception {
        Joined joined = join(0, "");
        try (StandInClient client = joined.client()) {
            // Command 504 with 26 and 1 raises the card at index 1 to level 1; sync makes sure it
            // was handled and saved before the database is read.
            client.send(ect(504, "v:26 v:1"));
            TestServer.sync(client);
            assertEquals(1, PlayerDb.loadAccount(joined.id()).spellCollection.spells.get(1).level);
        }
    }

    @Test
    void matchmaking() throws IOException {
        Joined[] pair = battle();
        for (Joined joined : pair) {
            // Each client's first two 21902 messages must carry consecutive first values, turn
            // then turn + 1.
            int turn = joined.client().next(21902).packer().readVInt();
            assertEquals(turn + 1, joined.client().next(21902).packer().readVInt());
            joined.client().close();
        }
    }

    @Test
    void cancelMatchmaking() throws IOException {
        try (StandInClient client = join(0, "").client()) {
            client.send(ect(537, ""));
            // 14107 takes the client out of the queue and is answered by 24125;
            // assertNextTwoArePaired then shows this client is not paired with the new players.
            client.send("14107");
            client.next(24125);
            assertNextTwoArePaired();
        }
    }

    @Test
    void playInABattle() throws IOException {
        Joined[] pair = battle();
        pair[0].client().send("12904 v:0 v:5 b:1 v:1 v:5 v:0 v:0 v:1 v:2 b:0 v:100 v:200");
        for (Joined joined : pair) {
            Packer pack;
            do {
                pack = joined.client().next(21902).packer();
                pack.readVInt();
                pack.readVInt();
            } while (pack.readVInt() == 0);
            assertEquals(1, pack.readVInt());
            joined.client().close();
        }
    }

    @Test
    void battleEvent() throws IOException {
        Joined[] pair = battle();
        // The first 22952 the opponent gets is the second event, so the type-4 event is not passed
        // on; the body arrives exactly as sent.
        pair[0].client().send("12951 v:4 v:9");
        pair[0].client().send("12951 v:3 v:7 v:8");
        assertEquals("[3, 7, 8]", java.util.Arrays.toString(pair[1].client().next(22952).body));
        pair[0].client().close();
        pair[1].client().close();
    }

    @Test
    void battleEndGivesTheWinnerAChestThatOpens() throws Exception {
        Player loser = PlayerDb.createAccount();
        loser.score = 10;
        PlayerDb.saveAccount(loser);
        // The loser starts at score 10 and pair[1] wins by sending 12904 with 3, 1 and false.
        Joined[] pair = battle(loser.id, loser.token);
        StandInClient winner = pair[1].client();
        winner.send("12904 v:3 v:1 b:0");
        Packer won = winner.next(20225).packer();
        Timer timer = session(winner).gameMode.battleTimer;
        // Timer.schedule throws IllegalStateException on a cancelled Timer, so scheduling a no-op
        // task shows the battle timer was stopped when the battle ended.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() {} }, 0), "battle timer cancelled");
        Packer lost = pair[0].client().next(20225).packer();
        // The winner's 20225 starts with 1, the loser's with 2; the winner's trophy gain lies in
        // 16 to 31 and the loser's change is negative.
        assertEquals(1, won.readVInt());
        assertEquals(2, lost.readVInt());
        int trophies = won.readVInt();
        assertTrue(trophies >= 16 && trophies < 32);
        assertTrue(lost.readVInt() < 0);

        // Command 503 with slot 0 opens the won chest and is answered with 213 in a 24111;
        // afterward the chest's isChest is false and gold is at least 100 + 650.
        winner.send(ect(503, "v:0"));
        assertEquals(213, winner.next(24111).packer().readVInt());
        TestServer.sync(winner);
        // Polled rather than read once; the loser's score of 10 minus a loss of at least 16 would
        // be -6 or less, yet it must be stored as 0.
        assertTrue(TestServer.eventually(() -> PlayerDb.loadAccount(loser.id).score == 0));
        Player stored = PlayerDb.loadAccount(pair[1].id());
        assertEquals(trophies, stored.score);
        assertFalse(stored.chests.get(0).isChest);
        assertTrue(stored.gold >= 100 + 650);
        winner.close();
        pair[0].client().close();
    }

    @Test
    void turnChecks() throws Exception {
        Joined joined = join(0, "");
        try (StandInClient client = joined.client()) {
            // A negative tick and an unknown command 999 are each refused with their reason; the
            // next turn carries commands 516, 525, 538 and 504, and the stored level shows the
            // last one was handled.
            client.send("14102 v:-1 v:0 v:0");
            assertEquals("Tick is corrupted!", failure(client)[2]);
            client.send(ect(999, ""));
            assertEquals("Command is unhandled: 999", failure(client)[2]);
            client.send("14102 v:1 v:0 v:4 v:516 v:1 v:2 v:3 v:4 v:525 v:0 v:0 v:0 v:0 v:538 v:5 v:6 v:7 v:8 v:504 v:0 v:0 v:0 v:0 v:26 v:1");
            TestServer.sync(client);
            assertEquals(1, PlayerDb.loadAccount(joined.id()).spellCollection.spells.get(1).level);
        }
    }

    @Test
    void unknownMessage() throws Exception {
        try (StandInClient client = join(0, "").client()) {
            // The unknown type is only logged; the sync reply shows the connection still answers
            // afterward.
            client.send("19999 i:5");
            TestServer.sync(client);
            assertTrue(TestServer.logged("Packet not handled: 19999"));
        }
    }

    @Test
    void disconnect() throws Exception {
        // The client closes while queued; once its session is gone, assertNextTwoArePaired shows
        // it was also taken out of the queue.
        StandInClient client = join(0, "").client();
        client.send(ect(537, ""));
        TestServer.sync(client);
        client.close();
        assertTrue(TestServer.eventually(() -> !listed(client)));
        assertNextTwoArePaired();
    }
}
