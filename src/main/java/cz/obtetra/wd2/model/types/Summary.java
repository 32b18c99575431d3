/*
 * Summary text paired with a timestamp.
 */
package cz.obtetra.wd2.model.types;

public class Summary {
    public String summary;
    public long timeStamp;
}
