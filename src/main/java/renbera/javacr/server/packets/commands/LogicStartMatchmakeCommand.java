/*
 * Handles command type 537 by adding the sending session to the shared matchmaking queue in
 * Resources; it declares no fields of its own to decode.
 */
package renbera.javacr.server.packets.commands;

import renbera.javacr.server.Resources;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.LogicCommand;
import renbera.javacr.server.utils.Packer;

public class LogicStartMatchmakeCommand extends LogicCommand {

    public LogicStartMatchmakeCommand(Session session, Packer pack) {
        super(session, pack);
        type = 537;
    }

    @Override
    public void execute() {
        Resources.matchmaking.addSession(session);
    }
    
}
