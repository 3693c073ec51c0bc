/*
 * Builds a chest reward as server command 213. random() rolls gold, a fixed gem count and a list
 * of spells from the chest's instance id, then credits the spells and gold to the session's
 * player. encode() writes the rolled spells and gold for the client, so random must run before
 * encode. Ordinary cards come from randomSpell. For the legendary-capable chest, the last slot
 * first tries randomLegendary and falls back to randomSpell when that returns null.
 */
package renbera.javacr.server.packets.commands;

import java.util.ArrayList;

import renbera.javacr.server.debug.Debugger;
import renbera.javacr.server.logic.LogicData;
import renbera.javacr.server.logic.LogicSpell;
import renbera.javacr.server.math.LogicMersenneTwisterRandom;
import renbera.javacr.server.math.LogicRandom;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.LogicCommand;
import renbera.javacr.server.utils.Packer;

public class LogicClaimRewardCommand extends LogicCommand {

    public int gold;
    public int gems;
    public ArrayList<LogicSpell> spells;

    LogicClaimRewardCommand(Session session, Packer pack) {
        super(session, pack);
        type = 213;
        spells = new ArrayList<>();
    }

    @Override
    public void encode(Packer pack) {
        pack.writeBoolean(true);
        // The count and the spells encoded after it both come from the same list, so they always
        // agree.
        pack.writeVInt(spells.size());
        for (int i = 0; i < spells.size(); i++) {
            spells.get(i).encode(pack);
        }
        pack.writeVInt(gold);
        pack.writeVInt(0);
        pack.writeByte(1);
        pack.writeByte(4);
        pack.writeByte(11);
        pack.writeByte(127);
        pack.writeByte(127);
        pack.writeByte(0);
        pack.writeByte(0);

        Debugger.print("Open");
    }

    /* Rolls the chest contents and credits them to the player */
    public void random(LogicData chestData) {
        LogicRandom random = new LogicRandom();

        gold = random.rand(650, 1100);
        gems = 4;

        int count = 0;
        int maxCount = 0;
        boolean canLegendary = false;

        // Instance ids 4, 5 and 6 set how many spells are rolled, the stack cap per spell and
        // whether a legendary may be tried. Any other id only logs an error and leaves count at 0,
        // so no spells are added but gold is still credited below.
        switch (chestData.getInstanceId()) {
            case 4:
                count = 2;
                maxCount = 5;
                canLegendary = false;
                break;
            case 5:
                count = 4;
                maxCount = 8;
                canLegendary = false;
                break;
            case 6:
                count = 7;
                maxCount = 25;
                canLegendary = true;
                break;
            default:
                Debugger.error("Unknown chest!");
                break;
        }

        for (int i = 0; i < count; i++) {
            // Only the final slot of instance 6 tries a legendary; with count 7, index 6 does and
            // indexes 0 to 5 use randomSpell.
            if (i == count - 1 && canLegendary) {
                LogicSpell spell = randomLegendary(random);
                if (spell == null) {
                    spell = randomSpell(random, maxCount);
                }
                spells.add(spell);
            } else {
                spells.add(randomSpell(random, maxCount));
            }
        }


        // This credits the first count entries of spells, which starts empty in the constructor,
        // so it matches the spells just rolled only when random runs once per command instance.
        for (int i = 0; i < count; i++) {
            session.player.spellCollection.drop(spells.get(i));
        }
        // Gold is capped at 500000; for example, 499500 plus a roll of 900 stores 500000.
        session.player.gold = Math.min(session.player.gold + gold, 500000);
    }

    public LogicSpell randomSpell(LogicRandom random, int maxStack) {
        int classPro = random.nextInt(3);
        int classId = 26 + classPro;

        int cardId = 0;

        // Class 26 redraws ids 23, 25 and 26; 23 and 26 are the two ids randomLegendary hands out
        // for class 26.
        if (classId == 26) {
            do {
                cardId = random.nextInt(29); // TODO make this a checker thingy
            } while (cardId == 23 || cardId == 26 || cardId == 25);
        } else if (classId == 27) {
            cardId = random.nextInt(10); // TODO make this a checker thingy
        } else {
            cardId = random.nextInt(10); // TODO make this a checker thingy
        }

        LogicSpell spell = new LogicSpell(classId, cardId);
        // Adds 1 to the draw, so a zero draw still yields a stack of one.
        spell.stack = random.nextInt(maxStack) + 1;

        return spell;
    }

    public LogicSpell randomLegendary(LogicRandom random) {
        // A fresh twister drives the gate rolls, while the passed random only chooses between the
        // two legendary ids.
        LogicMersenneTwisterRandom twister = new LogicMersenneTwisterRandom();
        int twisted = twister.rand(80);
        // The first gate passes only for a roll of 72 or 73.
        if (!(twisted > 71 && twisted <= 73)) return null;
        // Both further rolls must also hit, under 30 on rand(2666) and over 444 on rand(500);
        // failing any gate returns null, so the caller falls back to an ordinary spell.
        if (twister.rand(2666) < 30 && twister.rand(500) > 444) {
            // A draw above 23 gives card 26, otherwise card 23.
            if(random.nextInt(26) > 23) {
                return new LogicSpell(26, 26);
            } else {
                return new LogicSpell(26, 23);
            }
        } else {
            return null;
        }
    }

}
