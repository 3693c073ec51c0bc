package renbera.javacr.server.logic;

import renbera.javacr.server.utils.Packer;

/**
 * The LogicChest class. One chest slot of a player; isChest turns false once it is opened.
 */
public class LogicChest {

    /**
     * Class id of the chest data table.
     */
    public static final int CHEST_CLASS_ID = 19;

    private LogicData data;
    public boolean isChest;

    public LogicChest(LogicData data) throws LogicException {
        if (data == null || data.getClassId() != CHEST_CLASS_ID) {
            throw new LogicException("Data is not a chest!");
        }
        this.data = data;
    }

    public void encode(Packer pack, int slot) {
        pack.writeDataReference(data);
        pack.writeVInt(slot);
        pack.writeBoolean(isChest);
    }

    public LogicData getData() {
        return data;
    }
}
