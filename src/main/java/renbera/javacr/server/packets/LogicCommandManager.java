/*
 * Maps numeric command ids to the command classes to create for them. Each Session makes its own
 * instance through its commandManager field.
 */
package renbera.javacr.server.packets;

import java.util.HashMap;

import renbera.javacr.server.packets.commands.LogicFuseSpellsCommand;
import renbera.javacr.server.packets.commands.LogicStartMatchmakeCommand;
import renbera.javacr.server.packets.commands.LogicStartRewardClaimCommand;
import renbera.javacr.server.packets.commands.LogicSwapSpellsCommand;

/**
 * The LogicCommandManager class.
 */
public class LogicCommandManager {

    public HashMap<Integer, Class> commands = new HashMap<Integer, Class>() {{
        put(500, LogicSwapSpellsCommand.class);
        put(503, LogicStartRewardClaimCommand.class);
        put(504, LogicFuseSpellsCommand.class);
        // Ids 516, 525 and 538 use the base LogicCommand. Its decode reads four VInts and its
        // execute does nothing.
        put(516, LogicCommand.class);
        put(525, LogicCommand.class);
        put(537, LogicStartMatchmakeCommand.class);
        put(538, LogicCommand.class);
    }};

}
