/*
 * Serializable position pairing a PositionType with its Data.
 */
package cz.obtetra.wd2.model.types;

import java.io.Serializable;

public class Position implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored serialized forms readable after compatible changes to
     * the class.
     */
    static final long serialVersionUID = -6068903236665097517L;

    public PositionType type;
    public Data data;

    /**
     * The only way to build one in code: GPS type with an all-null Data.
     */
    public static Position getDefault() {
        Position position = new Position();
        position.data = Data.getDefault();
        position.type = PositionType.gps;

        return position;
    }

    private Position() {
    }
}
