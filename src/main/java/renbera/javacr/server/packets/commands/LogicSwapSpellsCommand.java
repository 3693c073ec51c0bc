/*
 * Handles command type 500, which swaps a card between the collection and the deck. decode reads
 * two offsets after the base fields, and execute passes both to spellCollection.swap with no
 * checks of its own.
 */
package renbera.javacr.server.packets.commands;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.LogicCommand;
import renbera.javacr.server.utils.Packer;

public class LogicSwapSpellsCommand extends LogicCommand {

    private int cardOffset;
    private int deckOffset;

    public LogicSwapSpellsCommand(Session session, Packer pack) {
        super(session, pack);
        type = 500;
    }

    @Override
    public void decode() {
        super.decode();
        cardOffset = pack.readVInt();
        deckOffset = pack.readVInt();
    }

    @Override
    public void execute() {
        session.player.spellCollection.swap(cardOffset, deckOffset);
    }

}
