/*
 * Relays a battle event to the opponent. decode builds a LogicBattleEvent from the pack, and
 * handle forwards it in a BattleEventMessage addressed to the enemy session found through
 * session.gameMode.
 */
package renbera.javacr.server.packets.client;

import renbera.javacr.server.logic.LogicBattleEvent;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.server.BattleEventMessage;

public class SendBattleEventMessage extends PiranhaMessage {
    public LogicBattleEvent event;
    public SendBattleEventMessage(int version, Session session) {
        super(version, session);
        type = 12951;
    }

    @Override
    public void decode() {
        event = new LogicBattleEvent();
        event.decode(pack);
    }

    @Override
    public void handle() {
        // Only events of type 3 are forwarded; every other type is dropped here.
        if (event.type != 3) return;
        // Without a game mode there is no opponent to reach, so the event is dropped.
        if (session.gameMode != null) {
            Session enemy = session.gameMode.getEnemySession(session);
            BattleEventMessage eventMessage = new BattleEventMessage(0, enemy);
            eventMessage.event = event;
            enemy.sendMessage(eventMessage);
        }
    }
}
