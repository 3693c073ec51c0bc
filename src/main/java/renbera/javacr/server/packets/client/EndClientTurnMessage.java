/*
 * Runs a batch of client commands sent at the end of a turn. decode reads only the tick, checksum
 * and command count; handle then keeps reading from the same pack, one VInt type per command. It
 * builds each handler from session.commandManager.commands by reflection and lets it decode and
 * execute itself from that stream. The player's account is saved after the loop unless handle
 * returned early.
 */
package renbera.javacr.server.packets.client;

import java.sql.SQLException;

import renbera.javacr.server.database.PlayerDb;
import renbera.javacr.server.debug.Debugger;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.LogicCommand;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.server.LoginFailedMessage;
import renbera.javacr.server.utils.Packer;

public class EndClientTurnMessage extends PiranhaMessage {
    private int tick;
    private int checksum;
    private int commandsCount;

    public EndClientTurnMessage(int version, Session session) {
        super(version, session);
        type = 14102;
    }

    @Override
    public void decode() {
        tick = pack.readVInt();
        checksum = pack.readVInt();
        commandsCount = pack.readVInt();
    }

    @Override
    public void handle(){
        // A negative tick is rejected with a LoginFailedMessage, and the rest of the turn,
        // including the save, is skipped.
        if (tick < 0) {
            Debugger.error("Client tick is corrupted!");
            LoginFailedMessage fail = new LoginFailedMessage(4, session);
            fail.errorCode = 0;
            fail.reason = "Tick is corrupted!";
            session.sendMessage(fail);
            return;
        }
        // Counts outside 0..128 are dropped silently without saving; a count of 0 skips the loop
        // and only saves.
        if (commandsCount < 0 || commandsCount > 128) {
            return;
        }
        for (int i = 0; i < commandsCount; i++) {
            int type = pack.readVInt();
            // Types below 500 are treated as server commands, which the client is not expected to
            // send here, so reading stops.
            if (type < 500) {
                Debugger.warning("Received server command in ECT");
                break;
            }
            if (session.commandManager.commands.containsKey(type)) {
                try
                {
                    // Each registered command class needs a (Session, Packer) constructor; it
                    // receives the shared pack, so its decode continues exactly where this loop
                    // stands.
                    LogicCommand cmd = (LogicCommand) session.commandManager.commands.get(type).getDeclaredConstructor(Session.class, Packer.class).newInstance(session, pack);
                    cmd.decode();
                    cmd.execute();
                }
                catch (Exception e)
                {
                    Debugger.error("Unable to handle command");
                    // The rest of the turn can no longer be read in step.
                    break;
                }
            } else {
                Debugger.warning("Command is unhandled: " + type);
                LoginFailedMessage fail = new LoginFailedMessage(4, session);
                fail.errorCode = 0;
                fail.reason = "Command is unhandled: " + type;
                session.sendMessage(fail);
                // Its fields are of unknown length, so what follows can't be read.
                break;
            }
        }
		// This point is reached after any break, so commands executed before a failure are still
		// persisted.
		try {
			PlayerDb.saveAccount(session.player);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
}
