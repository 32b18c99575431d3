/*
 * GPS fix with coordinates kept as strings, mapped to the one-letter JSON keys g, l and t.
 */
package cz.obtetra.wd2.model.types;

import org.codehaus.jackson.annotate.JsonProperty;

public class GpsLocation {

    @JsonProperty("g")
    public String longtitude;

    @JsonProperty("l")
    public String latitude;

    @JsonProperty("t")
    public long timestamp;
}
