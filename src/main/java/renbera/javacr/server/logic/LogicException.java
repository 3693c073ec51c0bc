package renbera.javacr.server.logic;

/**
 * The LogicException class. Thrown when logic is built from data that does not fit it.
 */
public class LogicException extends Exception {

    public LogicException(String message) {
        super(message);
    }
}
