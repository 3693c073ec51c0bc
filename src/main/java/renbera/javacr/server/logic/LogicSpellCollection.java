/*
 * Holds a player's cards as one list: the first eight entries are the active deck and the rest are
 * the owned collection. encodeDeck, encodeSaved and encode write those parts, while swap, drop and
 * fuse change entries. Every encoder assumes at least eight cards, which reset provides.
 */
package renbera.javacr.server.logic;

import java.util.ArrayList;

import renbera.javacr.server.utils.Packer;

public class LogicSpellCollection {

    public ArrayList<LogicSpell> spells;

    public LogicSpellCollection() {
        this.spells = new ArrayList<>();
    }

    public void encode(Packer pack) {

        // The count leaves out the eight deck cards.
        pack.writeVInt(spells.size() - 8);

        for (int i = 8; i < spells.size(); i++) {
            spells.get(i).encode(pack);
        }

        pack.writeVInt(0);
    }

    public void encodeDeck(Packer pack) {

        for (int i = 0; i != 8; i++) pack.writeBoolean(true);
        for (int j = 0; j != 8; j++) spells.get(j).encode(pack);
    }

    public void encodeSaved(Packer pack) {

        for (int i = 0; i != 8; i++) pack.writeVInt(GlobalId.create(spells.get(i).getData()));
    }

    /**
     * card indexes the collection after the deck and deck indexes the deck, so swap(0, 3)
     * exchanges entries 3 and 8.
     */
    public void swap(int card, int deck) {

        LogicSpell old = spells.get(deck);

        spells.set(deck, spells.get(card + 8));
        spells.set(card + 8, old);
    }

    /**
     * Cards match on class and instance id. A matching card gains the dropped stack; otherwise the
     * card is appended. With several matches, the last one found is used.
     */
    public void drop(LogicSpell spell) {

        LogicSpell sp = null;
        for (int i = 0; i < spells.size(); i++) {

            LogicSpell s = spells.get(i);
            if(spell.getData().getClassId() == s.getData().getClassId() && spell.getData().getInstanceId() == s.getData().getInstanceId()) {

                sp = s;
            }
        }

        if(sp == null) spells.add(spell);
        else sp.stack += spell.stack;
    }

    /**
     * Raises the level of the last matching card by one and does nothing if no card matches.
     */
    public void fuse(LogicData data) {

        LogicSpell sp = null;
        for (int i = 0; i < spells.size(); i++) {

            LogicSpell s = spells.get(i);
            if(data.getClassId() == s.getData().getClassId() && data.getInstanceId() == s.getData().getInstanceId()) {

                sp = s;
            }
        }

        if(sp == null) return;

        sp.level++;
    }

    /**
     * Leaves exactly eight starting cards, which fill the deck; only the first is set to level 1.
     */
    public void reset() {

        spells.clear();

        spells.add(new LogicSpell(26, 0));
        spells.add(new LogicSpell(26, 1));
        spells.add(new LogicSpell(26, 2));

        spells.add(new LogicSpell(28, 3));
        spells.add(new LogicSpell(28, 4));

        spells.add(new LogicSpell(26, 5));
        spells.add(new LogicSpell(26, 6));
        spells.add(new LogicSpell(26, 7));

        spells.get(0).level = 1;
    }
}
