/*
 * Handles command type 503, a request to open the chest in one slot. decode reads the slot index.
 * execute checks the slot, rolls the reward through LogicClaimRewardCommand, sends it wrapped in
 * an AvailableServerCommandsMessage and marks the slot as no longer a chest.
 */
package renbera.javacr.server.packets.commands;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.LogicCommand;
import renbera.javacr.server.packets.server.AvailableServerCommandsMessage;
import renbera.javacr.server.utils.Packer;

public class LogicStartRewardClaimCommand extends LogicCommand {

    private int chestSlot;

    public LogicStartRewardClaimCommand(Session session, Packer pack) {
        super(session, pack);
        type = 503;
    }

    @Override
    public void decode() {
        super.decode();
        chestSlot = pack.readVInt();
    }

    @Override
    public void execute() {
        // Out-of-range slots and slots that are not chests are ignored without a reply.
        if (chestSlot < 0 || chestSlot >= session.player.chests.size()) {
            return;
        }
        if (!session.player.chests.get(chestSlot).isChest) {
            return;
        }
        LogicClaimRewardCommand cmd = new LogicClaimRewardCommand(session, null);
        cmd.random(session.player.chests.get(chestSlot).getData());
        AvailableServerCommandsMessage message = new AvailableServerCommandsMessage(0, session);
        message.command = cmd;
        session.sendMessage(message);
        // The slot is cleared after the reward is sent, so a repeated request for the same slot
        // stops at the isChest check.
        session.player.chests.get(chestSlot).isChest = false;
    }
    
}
