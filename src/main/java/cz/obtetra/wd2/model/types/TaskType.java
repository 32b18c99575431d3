/*
 * Task type identified by a numeric code, with shared constants for codes 1 to 4 and 11. equals
 * compares only the code, so a type built by the no-arg constructor and then given its code equals
 * the matching constant.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

public class TaskType extends CommunicationObject {

    public static TaskType ADMINISTRATION = new TaskType(1);
    public static TaskType CUSTOMER = new TaskType(2);
    public static TaskType SERVICE_TRANSMITTER = new TaskType(3);
    public static TaskType SERVICE_CUSTOMER = new TaskType(4);
    public static TaskType TRAVEL = new TaskType(11);

    int code;

    public int getCode() {
        return code;
    }

    /**
     * Leaves code at 0, which matches none of the constants.
     */
    public TaskType() {
    }

    public TaskType(int code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes must match exactly, so subclasses are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        TaskType taskType = (TaskType) o;

        return code == taskType.code;

    }
}
