/*
 * Keeps every player as one JSON row in an SQLite table and mirrors all rows into
 * Resources.avatarRankingList. open must run first: it sets the shared connection, creates the
 * table and builds the ranking. createAccount inserts a row to get an id, then writes the real
 * JSON through saveAccount. Every save reloads the whole ranking and assigns a new list, so the
 * ranking is replaced and never edited in place. The public methods are synchronized on the class,
 * so the single connection serves one caller at a time.
 */
package renbera.javacr.server.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.UUID;

import com.google.gson.Gson;

import renbera.javacr.server.Resources;
import renbera.javacr.server.logic.Player;

/**
 * The PlayerDb class. Stores each player whole, as JSON, in one table of an SQLite file.
 */
public class PlayerDb {

    private static final Gson gson = new Gson();
    /**
     * Set only by open; the other methods use it with no null check, so calling them before open
     * throws a NullPointerException.
     */
    private static Connection connection;

    /**
     * Opens the database file, creates the table when it is missing and fills the ranking.
     */
    public static synchronized void open(String file) throws SQLException {
        connection = DriverManager.getConnection("jdbc:sqlite:" + file);
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS players (id INTEGER PRIMARY KEY AUTOINCREMENT, score INTEGER NOT NULL, data TEXT NOT NULL)");
        }
        loadRanking();
    }

    public static synchronized Player createAccount() throws SQLException {
        long id;
        // The row starts with score 0 and empty data because the Player needs the AUTOINCREMENT id
        // before it can be built; the saveAccount below then overwrites data with the player's
        // JSON.
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO players (score, data) VALUES (0, '')", Statement.RETURN_GENERATED_KEYS)) {
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            keys.next();
            id = keys.getLong(1);
        }
        Player player = new Player(id);
        player.token = UUID.randomUUID().toString();
        saveAccount(player);
        return player;
    }

    /**
     * Returns the stored player, or null for an unknown id.
     */
    public static synchronized Player loadAccount(long id) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("SELECT data FROM players WHERE id = ?")) {
            statement.setLong(1, id);
            ResultSet result = statement.executeQuery();
            return result.next() ? gson.fromJson(result.getString(1), Player.class) : null;
        }
    }

    public static synchronized void saveAccount(Player player) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("UPDATE players SET score = ?, data = ? WHERE id = ?")) {
            statement.setInt(1, player.score);
            statement.setString(2, gson.toJson(player));
            statement.setLong(3, player.id);
            statement.executeUpdate();
        }
        // Rebuilds the ranking from every row after each save, so a changed score moves the player
        // at once; the work grows with the number of stored players.
        loadRanking();
    }

    /**
     * Replaces the ranking with the stored players, highest score first.
     */
    private static void loadRanking() throws SQLException {
        LinkedList<Player> ranking = new LinkedList<>();
        try (Statement statement = connection.createStatement()) {
            // Equal scores are ordered by id, lower id first, so two players with the same score
            // always come out in the same order.
            ResultSet result = statement.executeQuery("SELECT data FROM players ORDER BY score DESC, id");
            while (result.next()) {
                ranking.add(gson.fromJson(result.getString(1), Player.class));
            }
        }
        Resources.avatarRankingList = ranking;
    }
}
