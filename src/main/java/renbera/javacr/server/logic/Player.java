/*
 * Holds one account's state: currencies, score, level, deck and chest list. It writes that state
 * into two message sections, encodeHome for the player's own home and encodeAvatar for the profile
 * shown in battles. The arena written in both sections is derived from score on every call rather
 * than read from the arena field. The chest methods treat entries with isChest false as free
 * slots.
 */
package renbera.javacr.server.logic;

import java.util.ArrayList;

import renbera.javacr.server.utils.Packer;

public class Player {

    public long id;

    public String token;

    public String name;
    public boolean nameSet;

    public int gold;
    public int diamonds;
    public int score;
    public int crowns;
    public int wins;
    public int level;
    public int exp;
    public int nameChanges;
    public boolean premium;

    public ArrayList<LogicChest> chests;
    public LogicSpellCollection spellCollection;
    public LogicData arena;

    /**
     * Maps score to an arena instance by checking thresholds from highest to lowest, and the first
     * match wins. So 2500 gives instance 8, 3000 or more gives 7, and 399 gives 1.
     */
    public LogicData getArena() {
        if (score >= 3000) return new LogicData(54, 7); // 7
        else if (score >= 2000) return new LogicData(54, 8); // 8 legendary
        else if (score >= 1700) return new LogicData(54, 6); // 6
        else if (score >= 1400) return new LogicData(54, 5); // 5
        else if (score >= 1100) return new LogicData(54, 4); // 4
        else if (score >= 800) return new LogicData(54, 3); // 3
        else if (score >= 400) return new LogicData(54, 2); // 2
        else return new LogicData(54, 1); // 1
    }

    /**
     * Counts only entries flagged isChest, so opened entries still in the list are not counted.
     */
    public int countChests() {
        int count = 0;
        for(int i = 0; i < chests.size(); i++)
            if(chests.get(i).isChest) count++;
        return count;
    }

    /**
     * The first slot whose chest was opened.
     */
    public int freeChestSlot() {
        // Returns the list size when every entry is a chest. battleEnded calls this only with four
        // entries and fewer than four chests, so there it gets an index below four.
        for(int i = 0; i < chests.size(); i++)
            if(!chests.get(i).isChest) return i;
        return chests.size();
    }

    /**
     * Only creates the chest list. Every other field keeps its Java default until assigned,
     * including a null spellCollection.
     */
    public Player() {
        this.chests = new ArrayList<>();
    }

    public Player(long id) {
        this.id = id;
        reset();
    }

    /**
     * Restores starting values: 100 gold and 100 diamonds, level 1, the eight starting cards and
     * an empty chest list.
     */
    public void reset() {

        this.name = "";
        this.nameSet = false;
        this.gold = 100;
        this.diamonds = 100;
        this.score = 0;
        this.crowns = 0;
        this.wins = 0;
        this.level = 1;
        this.exp = 0;
        this.nameChanges = 0;
        this.spellCollection = new LogicSpellCollection();
        this.spellCollection.reset();
        this.arena = new LogicData(54, 1);
        this.chests = new ArrayList<>();
    }

    /**
     * Splits the id into its high and low 32 bits and writes them in that order; for id 4294967301
     * (2^32 + 5) it writes 1 then 5.
     */
    public void writeIdVLong(Packer pack) {
        pack.writeVInt((int)(id >> 32));
        pack.writeVInt((int) id);
    }

    /**
     * Its timestamp is the creation time in whole seconds since the epoch; the two chest timers
     * start with a timestamp of -1.
     */
    private LogicTimer homeTimer = new LogicTimer((int) (System.currentTimeMillis() / 1000));
    private LogicTimer chest1Timer = new LogicTimer(-1);
    private LogicTimer chest2Timer = new LogicTimer(-1);

    /**
     * The field order here is the wire layout, so entries must not be reordered; chest2Timer is
     * written for several separate sections.
     */
    public void encodeHome(Packer pack) {

        pack.writeLong(id);

        pack.writeVInt(0);
        pack.writeVInt(0);

        homeTimer.encode(pack);

        pack.writeVInt(0);
        pack.writeVInt(1);
        pack.writeVInt(8);

        // The deck appears twice, first as eight global ids and then as full card entries with
        // flags, followed by the rest of the collection.
        spellCollection.encodeSaved(pack);

        spellCollection.encodeDeck(pack);
        spellCollection.encode(pack);

        pack.writeVInt(0); // Drop
        // Each chest is passed its index in the list.
        pack.writeVInt(chests.size());

        for (int i = 0; i < chests.size(); i++)  chests.get(i).encode(pack, i);

        chest1Timer.encode(pack);

        chest2Timer.encode(pack);

        pack.writeBoolean(false); // Enable super magical chest
        pack.writeBoolean(false); // Displays "Epic Chest!" text

        pack.writeVInt(0);

        pack.writeBoolean(false);

        chest2Timer.encode(pack); // StoreEpicChest

        pack.writeBoolean(false); // Show magical chest

        chest2Timer.encode(pack); // StoreSuperMagicalChest

        for (int k = 20; k != 28; k++) pack.writeVInt(0); // Currencies

        pack.writeVInt(2); // Home items

            pack.writeVInt(level);
            pack.writeDataReference(getArena());
            pack.writeVInt(0);
            pack.writeVInt(0);
            pack.writeVInt(0);

        chest2Timer.encode(pack); // Shop offer

            pack.writeVInt(0); // Days since cycle start
            chest2Timer.encode(pack); // Shop offer
            chest2Timer.encode(pack); // Shop offer
            pack.writeVInt(0); // Shop offer price
            pack.writeVInt(0); // Shop offer remaining
            pack.writeVInt(0); // Shop offer allow

        // Daily reward

        pack.writeVInt(2); // Days since cycle start

            pack.writeVInt(1507); // Item reward data
            pack.writeVInt(1); // Item reward count
            pack.writeVInt(0); // Darts count

            pack.writeString(null);
            pack.writeVInt(0); // Last played level
    }

    /**
     * Writes the id three times, then the name, arena, score (twice), currencies, experience and
     * level, in the order the battle and profile views read them.
     */
    public void encodeAvatar(Packer pack) {

        writeIdVLong(pack);
        writeIdVLong(pack); // TODO: Alliance id
        writeIdVLong(pack); // TODO Alliance id (realId)

        pack.writeString(name);
        pack.writeBoolean(nameSet);

        pack.writeVInt(nameChanges);

        pack.writeDataReference(getArena());
        pack.writeVInt(score);
        pack.writeVInt(score);

        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0); // TODO: League
        pack.writeVInt(0);

        pack.writeVInt(0);
        pack.writeVInt(0); // TODO: Alliance role
        pack.writeVInt(0);

        pack.writeBoolean(false);
        pack.writeVInt(6); // Unlocked heros

            pack.writeVInt(1);
            pack.writeVPair(5, 1); // Hero Skeleton King

        pack.writeVInt(gold);
        for (int j = 0; j < 5; j++) pack.writeVInt(0); // free chest cooldowns
        pack.writeVInt(diamonds);
        pack.writeVInt(diamonds); // freeDiamonds
        pack.writeVInt(exp);
        pack.writeVInt(level);

        pack.writeVInt(0);
        pack.writeBoolean(false);

        pack.writeVInt(0);
        pack.writeVInt(0);
        pack.writeVInt(0); // TODO Clan role

        pack.writeVInt(0); // StateStatus

        pack.writeVInt(10); // Animation Age
        pack.writeVInt(10);

        pack.writeBoolean(false); // Is Alliance Mate //TODO

    }
}
