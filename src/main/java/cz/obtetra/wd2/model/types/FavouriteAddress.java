/*
 * Favourite address record with id, name, address parts and a selected flag.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

public class FavouriteAddress extends CommunicationObject {

    public String id;
    public String name;
    public String number;
    public String street;
    public String town;
    public boolean selected;

}
