package renbera.javacr.server.logic;

/**
 * The LogicData class. A reference to one entry (instance) of a data table (class).
 */
public class LogicData {

    private int classId;
    private int instanceId;

    public LogicData(int classId, int instanceId) {
        this.classId = classId;
        this.instanceId = instanceId;
    }

    public int getClassId() {
        return classId;
    }

    public int getInstanceId() {
        return instanceId;
    }
}
