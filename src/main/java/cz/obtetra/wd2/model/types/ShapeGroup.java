/*
 * Shape group record with numeric id, identificator, name, ranges text and a selected flag.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

public class ShapeGroup extends CommunicationObject {

    public int id;
    public String identificator;
    public String name;
    public String ranges;
    public boolean selected;
}
