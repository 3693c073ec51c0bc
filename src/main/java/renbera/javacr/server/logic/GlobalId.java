package renbera.javacr.server.logic;

/**
 * The GlobalId class. A global id is class id * 1000000 + instance id.
 */
public class GlobalId {

    public static int create(LogicData data) {
        return data.getClassId() * 1000000 + data.getInstanceId();
    }

    public static LogicData getData(int globalId) {
        return new LogicData(globalId / 1000000, globalId % 1000000);
    }
}
