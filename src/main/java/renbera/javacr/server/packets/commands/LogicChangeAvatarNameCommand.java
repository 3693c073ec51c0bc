/*
 * Sends a new avatar name to the client as command type 201; encode writes the name and then a
 * fixed int 1.
 */
package renbera.javacr.server.packets.commands;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.LogicCommand;
import renbera.javacr.server.utils.Packer;

public class LogicChangeAvatarNameCommand extends LogicCommand {

    public String name;

    public LogicChangeAvatarNameCommand(Session session, Packer pack) {
        super(session, pack);
        type = 201;
    }

    @Override
    public void encode(Packer pack) {
        pack.writeString(name);
        pack.writeInt(1);
    }

}
