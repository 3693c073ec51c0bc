package renbera.javacr.server;

import java.util.LinkedList;

import renbera.javacr.server.logic.LogicMatchmaking;
import renbera.javacr.server.logic.Player;
import renbera.javacr.server.math.LogicRandom;

/**
 * The Resources class. State shared by all sessions, and the server's settings, each of which a
 * system property of the same name can set.
 */
public class Resources {

    public static LogicMatchmaking matchmaking = new LogicMatchmaking();
    public static LogicRandom random = new LogicRandom();

    /**
     * Stored players, highest score first. PlayerDb replaces the whole list; readers clone it.
     */
    public static LinkedList<Player> avatarRankingList = new LinkedList<>();

    public static String updateUrl = System.getProperty("server.updateUrl", "http://localhost/update");
    public static int port = Integer.getInteger("server.port", 9339);
    public static String databaseFile = System.getProperty("server.database", "players.db");

    /**
     * The server's secret key (32 bytes, hex); clients hold the public key that belongs to it.
     */
    public static String secretKey = System.getProperty("server.secretKey", "9a3f5c0e71d24b8e6a0c93f1d7e2b5a48c6d0f1e3a5b7c9d2e4f60718293a4b5");
}
