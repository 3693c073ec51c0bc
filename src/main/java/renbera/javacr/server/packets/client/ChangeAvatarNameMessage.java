/*
 * Renames the logged-in player. decode reads the new name, and handle writes it to session.player,
 * marks the name as set and saves the account. It then sends the change back as a
 * LogicChangeAvatarNameCommand wrapped in an AvailableServerCommandsMessage.
 */
package renbera.javacr.server.packets.client;

import java.sql.SQLException;

import renbera.javacr.server.database.PlayerDb;
import renbera.javacr.server.debug.Debugger;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.commands.LogicChangeAvatarNameCommand;
import renbera.javacr.server.packets.server.AvailableServerCommandsMessage;

public class ChangeAvatarNameMessage extends PiranhaMessage {
    private String name;

    public ChangeAvatarNameMessage(int version, Session session) {
        super(version, session);
        type = 10212;
    }

    @Override
    public void decode() {
        name = pack.readString();
    }

    @Override
    public void handle() throws SQLException {
        session.player.name = name;
        session.player.nameSet = true;
        // The account is saved before the reply is built, so if saveAccount throws SQLException,
        // handle stops and no command is sent.
        PlayerDb.saveAccount(session.player);
        // A null Packer is passed because this command's name is filled in by hand rather than
        // read from incoming data.
        LogicChangeAvatarNameCommand cmd = new LogicChangeAvatarNameCommand(session, null);
        cmd.name = name;
        AvailableServerCommandsMessage serverCommands = new AvailableServerCommandsMessage(0, session);
        serverCommands.command = cmd;
        Debugger.print("fdf" + name);
        session.sendMessage(serverCommands);
    }
}
