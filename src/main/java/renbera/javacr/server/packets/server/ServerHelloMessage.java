/*
 * Answers the client's hello as message 20100: an int 24, then a fixed block of 48 hex digits,
 * which makes the 24 bytes the prefix announces.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class ServerHelloMessage extends PiranhaMessage {

    public ServerHelloMessage(int version, Session session) {
        super(version, session);
        type = 20100;
    }

    @Override
    public void encode() {
        pack.writeInt(24);
        pack.writeHexa("000000000000000000000000000000000000000000000000");
    }

}
