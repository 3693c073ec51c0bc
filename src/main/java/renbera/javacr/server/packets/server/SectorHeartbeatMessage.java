/*
 * Sends one battle turn as message 21902: the turn number, the checksum, the count of queued
 * commands, and then each command's type id followed by its own encoding. commands must be set
 * before encode.
 */
package renbera.javacr.server.packets.server;

import java.util.LinkedList;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.LogicCommand;
import renbera.javacr.server.packets.PiranhaMessage;

public class SectorHeartbeatMessage extends PiranhaMessage {

    public int         turn;
    public int         checkSum;
    public LinkedList<LogicCommand> commands;

    public SectorHeartbeatMessage(int version, Session session) {
        super(version, session);
        type = 21902;
    }

    @Override
    public void encode() {
        pack.writeVInt(turn);
        pack.writeVInt(checkSum);

        // The count and the loop read the same list, so the count always equals the number of
        // entries written.
        pack.writeVInt(commands.size());
        for (int i = 0; i < commands.size(); i++) {
            LogicCommand cmd = commands.get(i);
            pack.writeVInt(cmd.getCommandType());
            cmd.encode(pack);
        }
    }

}
