/*
 * Queues sessions waiting for a battle and pairs the first two into one shared LogicGameMode, then
 * sends each a sector state. All queue access is synchronized on the instance.
 */
package renbera.javacr.server.logic;

import java.util.ArrayList;

import renbera.javacr.server.debug.Debugger;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.server.SectorStateMessage;

public class LogicMatchmaking {

    private ArrayList<Session> sessions;

    public LogicMatchmaking() {
        this.sessions = new ArrayList<>();
    }

    /**
     * Does nothing for a session that is not queued.
     */
    public synchronized void removeSession(Session s) {
        if(sessions.contains(s)) {
            sessions.remove(s);
            Debugger.print("Matchmaking: " + sessions.size() + "/2");
        }
    }

    public synchronized void addSession(Session s) {
        sessions.add(s);
        Debugger.print("Matchmaking: " + sessions.size() + "/2");
        if(sessions.size() < 2) return;

        Session s1 = sessions.get(0);
        Session s2 = sessions.get(1);
        // The queue is emptied before the battle is built, so after any addSession call at most
        // one session is waiting.
        sessions.clear();

        LogicGameMode battle = new LogicGameMode(s1, s2);
        s1.gameMode = battle;
        s2.gameMode = battle;

        s1.sendMessage(new SectorStateMessage(0, s1));
        s2.sendMessage(new SectorStateMessage(0, s2));
        Debugger.print("Battle started!");
    }
}
