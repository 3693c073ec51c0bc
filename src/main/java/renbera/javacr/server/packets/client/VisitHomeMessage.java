/*
 * Shows another player's home. decode reads the target account id, and handle loads that account
 * and sends it in a VisitedHomeDataMessage. A database error and an unknown id both get the same
 * LoginFailedMessage reply, after which handle returns without sending home data.
 */
package renbera.javacr.server.packets.client;

import java.sql.SQLException;

import renbera.javacr.server.database.PlayerDb;
import renbera.javacr.server.logic.Player;
import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;
import renbera.javacr.server.packets.server.LoginFailedMessage;
import renbera.javacr.server.packets.server.VisitedHomeDataMessage;

public class VisitHomeMessage extends PiranhaMessage {
    private long id;
    public VisitHomeMessage(int version, Session session) {
        super(version, session);
        type = 14113;
    }

    @Override
    public void decode() {
        id = pack.readLong();
    }

    @Override
    public void handle() {
        Player pl = null;
        try {
            // SQLException is caught here rather than thrown, unlike in LoginMessage, so a failed
            // lookup is answered with a reply instead of ending handle with an exception.
            pl = PlayerDb.loadAccount(id);
        }catch (SQLException e){
            LoginFailedMessage fail = new LoginFailedMessage(0, session);
            fail.reason = "Requested account not found.";
            session.sendMessage(fail);
            return;
        }
        if (pl == null) {
            LoginFailedMessage fail = new LoginFailedMessage(0, session);
            fail.reason = "Requested account not found.";
            session.sendMessage(fail);
            return;
        }
        VisitedHomeDataMessage vhd = new VisitedHomeDataMessage(0, session);
        // The visited player is attached only to the message; session.player still refers to the
        // requester.
        vhd.player = pl;
        session.sendMessage(vhd);
    }
}
