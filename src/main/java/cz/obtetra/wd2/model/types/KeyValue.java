/*
 * String key-value pair exchanged as a CommunicationObject, used for task details.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

public class KeyValue extends CommunicationObject {

    public String key;
    public String value;
}
