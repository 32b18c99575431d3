/*
 * Server reply holding the last action object, read from the JSON key last_action.
 */
package cz.obtetra.wd2.client.response;

import cz.obtetra.wd2.client.CommunicationObject;
import cz.obtetra.wd2.model.types.LastAction;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetLastAction extends CommunicationObject {

    @JsonProperty("last_action")
    public LastAction lastAction;

}
