package renbera.javacr.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import renbera.javacr.client.StandInClient;
import renbera.javacr.server.database.PlayerDb;
import renbera.javacr.server.logic.Player;

/**
 * Starts the server once for all tests, as Server starts it, on a free loopback port with a
 * database file of its own, and keeps what it logs.
 */
public class TestServer {

    public static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    public static final Player storedBeforeStart;
    public static final LinkedList<Player> rankingAtStart;
    public static final int port;

    static {
        try {
            PrintStream console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public synchronized void write(int b) {
                    console.write(b);
                    log.write(b);
                }
            }, true));
            File db = File.createTempFile("players", ".db");
            db.deleteOnExit();
            PlayerDb.open(db.getPath());
            storedBeforeStart = PlayerDb.createAccount();
            Resources.port = 0;
            Resources.databaseFile = db.getPath();
            Resources.avatarRankingList = new LinkedList<>();
            port = ((InetSocketAddress) Server.start().localAddress()).getPort();
            rankingAtStart = Resources.avatarRankingList;
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static StandInClient connect() throws IOException {
        return new StandInClient("127.0.0.1", port);
    }

    /**
     * Connects, says hello and logs in with the given id (0: a new account) and token; returns the
     * client.
     */
    public static StandInClient login(long id, String token) throws IOException {
        StandInClient client = connect();
        client.send("10100 i:1 i:2 i:2 i:0 i:1507");
        client.next(20100);
        client.send("10101 l:" + id + " s:" + token + " v:2 v:1507 v:1");
        return client;
    }

    /**
     * Waits until the server has handled all the client sent before.
     */
    public static void sync(StandInClient client) throws IOException {
        client.send("10108");
        client.next(20108);
    }

    /**
     * Waits until the condition holds, for five seconds at most; returns whether it holds.
     */
    public static boolean eventually(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        return condition.call();
    }

    public static boolean logged(String text) throws Exception {
        return eventually(() -> log.toString().contains(text));
    }
}
