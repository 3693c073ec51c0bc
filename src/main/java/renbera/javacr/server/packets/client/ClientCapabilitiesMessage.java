/*
 * Reads the client's reported ping as a VInt during decode and only logs it in handle; nothing is
 * sent back to the client.
 */
package renbera.javacr.server.packets.client;

import renbera.javacr.server.debug.Debugger;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class ClientCapabilitiesMessage extends PiranhaMessage {

    public ClientCapabilitiesMessage(int version, Session session) {
        super(version, session);
        type = 10107;
    }

    public int ping;
    public String connectionInterface;
    @Override
    public void decode() {
        ping = pack.readVInt();
    }

    @Override
    public void handle() {
        Debugger.print(String.format("Client ping: %d", ping));
    }
}
