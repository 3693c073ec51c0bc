/*
 * Three counters that encode writes in the order passed, left, stamp; the one-argument constructor
 * leaves timeLeft and timePassed at zero.
 */
package renbera.javacr.server.logic;

import renbera.javacr.server.utils.Packer;

public class LogicTimer {

    public int timePassed, timeLeft, timeStamp;

    public LogicTimer(int timestamp) {
        this.timeStamp = timestamp;
    }

    public LogicTimer(int timeleft, int timestamp) {

        this.timeStamp = timestamp;
        this.timeLeft = timeleft;
    }

    public void encode(Packer pack) {

        pack.writeVInt(timePassed);
        pack.writeVInt(timeLeft);
        pack.writeVInt(timeStamp);
    }

}
