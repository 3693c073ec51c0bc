package renbera.javacr.server.logic;

import renbera.javacr.server.utils.Packer;

/**
 * The LogicBattleEvent class. Keeps the event's type and the rest of its body as received, so
 * that it is encoded again exactly as the sender sent it.
 */
public class LogicBattleEvent {

    public int type;
    private byte[] data;

    public void decode(Packer pack) {
        type = pack.readVInt();
        data = pack.readBytes(pack.getOffset());
    }

    public void encode(Packer pack) {
        pack.writeVInt(type);
        pack.writeBytesWithoutLength(data);
    }
}
