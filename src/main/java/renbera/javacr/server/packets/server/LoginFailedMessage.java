/*
 * Reports a rejected login as message 20103 and sets version to 4 regardless of the value passed
 * in. encode writes, in this order, the error code, the content hash, a null string, both URLs,
 * the reason text and the maintenance countdown in seconds.
 */
package renbera.javacr.server.packets.server;

import renbera.javacr.server.networking.Session;
import renbera.javacr.server.packets.PiranhaMessage;

public class LoginFailedMessage extends PiranhaMessage {

    public int errorCode;
    public String reason;
    public String masterhash;
    public String contentUrl;
    public String updateUrl;
    public int maintenanceSecondsLeft;

    public LoginFailedMessage(int version, Session session) {
        super(version, session);
        type = 20103;
        this.version = 4;
    }

    @Override
    public void encode() {
        pack.writeVInt(errorCode);
        pack.writeString(masterhash);
        pack.writeString(null);
        pack.writeString(contentUrl);
        pack.writeString(updateUrl);
        pack.writeString(reason);
        pack.writeVInt(maintenanceSecondsLeft);
    }

}
