/*
 * Maps each client message type to the class that Session.handleMessage instantiates for it. Each
 * class is built by reflection through a constructor taking (int version, Session), so every
 * listed class must declare exactly that signature. A type missing from the map is decrypted into
 * a throwaway base PiranhaMessage and then ignored.
 */
package renbera.javacr.server.packets;

import java.util.HashMap;

import renbera.javacr.server.packets.client.AskForAvatarRankingListMessage;
import renbera.javacr.server.packets.client.CancelMatchmakeMessage;
import renbera.javacr.server.packets.client.ChangeAvatarNameMessage;
import renbera.javacr.server.packets.client.ClientCapabilitiesMessage;
import renbera.javacr.server.packets.client.ClientHelloMessage;
import renbera.javacr.server.packets.client.EndClientTurnMessage;
import renbera.javacr.server.packets.client.GoHomeMessage;
import renbera.javacr.server.packets.client.KeepAliveMessage;
import renbera.javacr.server.packets.client.LoginMessage;
import renbera.javacr.server.packets.client.SectorCommandMessage;
import renbera.javacr.server.packets.client.SendBattleEventMessage;
import renbera.javacr.server.packets.client.VisitHomeMessage;

/**
 * The LogicScrollMessageFactory class. (Used for decode, handle)
 */
public class LogicScrollMessageFactory {

    /**
     * Keys are the 16-bit type read from the message header. Every id here lies in 10000–19999,
     * the range isClientToServerMessage accepts. A repeated put silently replaces the earlier
     * class.
     */
    public HashMap<Integer, Class> packets = new HashMap<Integer, Class>() {{
        put(10100, ClientHelloMessage.class);
        put(10101, LoginMessage.class);
        put(10107, ClientCapabilitiesMessage.class);
        put(10108, KeepAliveMessage.class);
        put(10212, ChangeAvatarNameMessage.class);

        put(12904, SectorCommandMessage.class);
        put(12951, SendBattleEventMessage.class);

        put(14101, GoHomeMessage.class);
        put(14102, EndClientTurnMessage.class);
        put(14107, CancelMatchmakeMessage.class);
        put(14113, VisitHomeMessage.class);

        put(14403, AskForAvatarRankingListMessage.class);
    }};

}
