/*
 * Sends a single inbox entry as message 24445: a count of 1 and then eight strings. The title,
 * body text, button label and target are fixed, and the remaining strings are null.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class InboxListMessage extends PiranhaMessage {

    public InboxListMessage(int version, Session session) {
        super(version, session);
        type = 24445;
    }

    @Override
    public void encode() {

        // The count is a plain int and must match the single entry written below it.
        pack.writeInt(1);

        pack.writeString(null);
        pack.writeString("Rage's Royale Beta");
        pack.writeString("Welcome to our server\nEnjoy playing on Rage's Royale!");
        pack.writeString("Discover");
        pack.writeString("google.com");
        pack.writeString(null);
        pack.writeString(null);
        pack.writeString(null);
    }

}
