/*
 * Forwards a battle event to the client as message 22952; the whole body comes from the event's
 * own encode, so event must be set first.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.logic.LogicBattleEvent;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class BattleEventMessage extends PiranhaMessage {

    public LogicBattleEvent event;

    public BattleEventMessage(int version, Session session) {
        super(version, session);
        type = 22952;
    }

    @Override
    public void encode() {
        event.encode(pack);
    }

}
