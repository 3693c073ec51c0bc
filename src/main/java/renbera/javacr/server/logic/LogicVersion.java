/*
 * Static flag, set true when the class is first loaded.
 */
package renbera.javacr.server.logic;

public class LogicVersion {

    public static boolean isDevBuild;

    static {

        isDevBuild = true;
    }
}
