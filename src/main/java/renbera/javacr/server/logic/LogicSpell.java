/*
 * One card entry with its data reference, level and stack count, written by encode in a fixed
 * field order.
 */
package renbera.javacr.server.logic;

import renbera.javacr.server.utils.Packer;

public class LogicSpell {

    private LogicData data;
    public int level, stack;

    public LogicSpell(int classid, int instanceid) {
        this.data = new LogicData(classid, instanceid);
    }

    /**
     * Level and stack are written as stored, with zero fields between them.
     */
    public void encode(Packer pack) {

        pack.writeDataReference(data);
        pack.writeVInt(level);
        pack.writeVInt(0);

        pack.writeVInt(stack);
        pack.writeVInt(0);
        pack.writeVInt(0);

        pack.writeBoolean(false); // Unseen
        pack.writeBoolean(false); // TODO: unused cards
    }

    public LogicData getData() {
        return data;
    }
}
