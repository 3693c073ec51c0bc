package renbera.javacr.server.packets;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.utils.Packer;

/**
 * The LogicCommand class.
 */
public class LogicCommand {

    protected Session session;
    protected Packer pack;
    /**
     * Stays 0 unless a subclass sets it.
     */
    protected int type;

    /**
     * Initializes a new instance of the <see cref="LogicCommand"/> class.
     */
    public LogicCommand(Session session, Packer pack) {
        this.session = session;
        this.pack = pack;
    }

    /**
     * Gets the command type (Used in factory)
     */
    public int getCommandType() {
        return this.type;
    }

    /**
     * Encode command
     */
    public void encode(Packer pack) {

    }

    /**
     * Decode command
     */
    public void decode() {
        // The base decode reads four VInts. Ids mapped straight to LogicCommand are only skipped
        // this way, so their data must be exactly four VInts or later reads fall out of step.
        this.pack.readVInt();
        this.pack.readVInt();
        this.pack.readVInt();
        this.pack.readVInt();
    }

    /**
     * Execute command
     */
    public void execute() {

    }

}
