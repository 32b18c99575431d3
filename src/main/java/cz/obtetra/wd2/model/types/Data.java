/*
 * Position detail with address parts, coordinates and a timestamp; capitalised JSON names map the
 * coordinate and time fields.
 */
package cz.obtetra.wd2.model.types;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Data implements Serializable {

    /**
     * With the constructor private, this factory is the only way to create a Data in code; every
     * field starts null.
     */
    protected static Data getDefault() {
        Data data = new Data();
        return data;
    }

    private Data() {
    }

    public String address;

    public String town;

    public String street;

    public String number;

    public String id;

    @JsonProperty("Longitude")
    public Double longitude;

    @JsonProperty("Latitude")
    public Double latitude;

    @JsonProperty("Timestamp")
    public Long timestamp;
}
