package renbera.javacr.server.debug;

/**
 * The Debugger class. Writes the server's log lines to the console.
 */
public class Debugger {

    /**
     * Prints an information line.
     */
    public static void print(String message) {
        System.out.println(message);
    }

    /**
     * Prints a warning line.
     */
    public static void warning(String message) {
        System.out.println("[WARNING] " + message);
    }

    /**
     * Prints an error line.
     */
    public static void error(String message) {
        System.err.println("[ERROR] " + message);
    }

    /**
     * Reports the message when the condition is false, and returns the condition.
     */
    public static boolean doAssert(boolean condition, String message) {
        if (!condition) {
            warning(message);
        }
        return condition;
    }

}
