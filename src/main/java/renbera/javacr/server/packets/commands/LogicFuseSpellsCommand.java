/*
 * Handles command type 504 to fuse cards. decode reads the base fields through super and then a
 * data reference naming the card, and execute hands that reference to the player's spell
 * collection.
 */
package renbera.javacr.server.packets.commands;

import renbera.javacr.server.logic.LogicData;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.LogicCommand;
import renbera.javacr.server.utils.Packer;

public class LogicFuseSpellsCommand extends LogicCommand {

    public LogicData cardData;

    public LogicFuseSpellsCommand(Session session, Packer pack) {
        super(session, pack);
        type = 504;
    }

    @Override
    public void decode() {
        super.decode();
        cardData = pack.readDataReference();
    }

    @Override
    public void execute() {
        session.player.spellCollection.fuse(cardData);
    }

}
