/*
 * Declares an empty StartMissionMessage class; it does not extend PiranhaMessage and has no
 * members.
 */
package renbera.javacr.server.packets.client;

public class StartMissionMessage {
}
