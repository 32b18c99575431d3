/*
 * Tariff option with id, name and attribute set id.
 */
package cz.obtetra.wd2.model.types;

import org.codehaus.jackson.annotate.JsonProperty;

public class Tarif {

    public int id;

    public String name;

    @JsonProperty("attribute_set_id")
    public int attribute_set_id;
}
