/*
 * Applies an in-battle client update. decode reads the checksum and tick, records the checksum on
 * session.gameMode and passes it to updateStars. Then, if the one-byte count is positive, it reads
 * one command type and runs a LogicDoSpellCommand when that type is 1. All the work happens in
 * decode.
 */
package renbera.javacr.server.packets.client;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.commands.LogicDoSpellCommand;

public class SectorCommandMessage extends PiranhaMessage {

    public SectorCommandMessage(int version, Session session) {
        super(version, session);
        type = 12904;
    }

    int Tick;
    int count;
    int Checksum;

    @Override
    public void decode() {
        Checksum = pack.readVInt();
        // session.gameMode must already be set when this message arrives, since it is dereferenced
        // here.
        session.gameMode.checksum = Checksum;
        Tick = pack.readVInt();
        session.gameMode.updateStars(session, Checksum);
        count = pack.readByte();
        if (count > 0) {
            int type = pack.readVInt();

            if (type == 1) {
                LogicDoSpellCommand cmd = new LogicDoSpellCommand(session, pack);
                cmd.decode();
                cmd.execute();
            }

        }

    }
}
