/*
 * Wraps one server-side command in message 24111. encode writes the command's type id and then the
 * command's own encoding, so command must be set before sending.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.LogicCommand;
import renbera.javacr.server.packets.PiranhaMessage;

public class AvailableServerCommandsMessage extends PiranhaMessage {

    public LogicCommand command;

    public AvailableServerCommandsMessage(int version, Session session) {
        super(version, session);
        type = 24111;
    }

    @Override
    public void encode() {
        pack.writeVInt(command.getCommandType());
        command.encode(pack);
    }
    
}
