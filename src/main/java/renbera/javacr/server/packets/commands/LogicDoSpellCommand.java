/*
 * Handles a card placement in battle as command type 1. decode reads tick, checksum, two id parts,
 * a spell index and coordinates, then resolves the index to a spell in the player's collection.
 * execute queues this command plus an attack copy on the game mode's shared sectorCommands list.
 * encode writes either form back and adds the spell's own encoding only when IsAttack is set.
 */
package renbera.javacr.server.packets.commands;

import renbera.javacr.server.logic.LogicSpell;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.LogicCommand;
import renbera.javacr.server.utils.Packer;

public class LogicDoSpellCommand extends LogicCommand {
    public int X;
    public int Y;
    public int SpellIndex;
    public int Tick;
    public int Checksum;
    public boolean IsAttack;
    public int HighID;
    public int LowID;
    public LogicSpell Spell;

    public LogicDoSpellCommand(Session session, Packer pack) {
        super(session, pack);
        type = 1;
    }

    @Override
    public void decode() {
        Tick = pack.readVInt();
        Checksum = pack.readVInt();
        HighID = pack.readVInt();
        LowID = pack.readVInt();
        SpellIndex = pack.readVInt();
        // This byte is read only to step past it; encode writes the IsAttack flag at this
        // position.
        pack.readByte();
        X = pack.readVInt();
        Y = pack.readVInt();

        // SpellIndex comes straight from the client and is used directly as a list position, so it
        // has to be in range.
        Spell = session.player.spellCollection.spells.get(SpellIndex);
    }

    @Override
    public void encode(Packer pack) {
        pack.writeVInt(Tick);
        pack.writeVInt(Checksum);
        pack.writeVInt(HighID);
        pack.writeVInt(LowID);
        pack.writeVInt(SpellIndex);
        pack.writeBoolean(IsAttack);
        if(IsAttack) {
            Spell.encode(pack);
        }
        pack.writeVInt(X);
        pack.writeVInt(Y);
    }

    @Override
    public void execute() {
        // The battle timer's thread takes the commands at each turn.
        synchronized (session.gameMode.sectorCommands) {
            session.gameMode.sectorCommands.add(this);
            // The copy gets no packer, shares the same Spell reference and is marked IsAttack, so
            // its encode includes the spell data.
            LogicDoSpellCommand cmd = new LogicDoSpellCommand(session, null);
            cmd.HighID = HighID;
            cmd.LowID = LowID;
            cmd.Tick = Tick;
            cmd.SpellIndex = SpellIndex;
            cmd.Checksum = Checksum;
            cmd.X = X;
            cmd.Y = Y;
            cmd.Spell = Spell;
            cmd.IsAttack = true;
            session.gameMode.sectorCommands.add(cmd);
        }
    }
}
