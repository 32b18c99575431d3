/*
 * Task status as a numeric code, with shared constants for codes 1 to 5; equals compares only the
 * code, so a deserialized status equals the matching constant even though it is a different
 * object.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

public class Status extends CommunicationObject {

    public static Status UNRESOLVED = new Status(1);

    public static Status RUNNING = new Status(2);

    public static Status SOLVED = new Status(3);

    public static Status CLOSED = new Status(4);

    public static Status FREE = new Status(5);

    int code;

    /**
     * Leaves code at 0, which matches none of the constants.
     */
    public Status() {
    }

    Status(int code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass instance never equals a Status.
        if (o == null || getClass() != o.getClass()) return false;

        Status status = (Status) o;

        return code == status.code;

    }
}
