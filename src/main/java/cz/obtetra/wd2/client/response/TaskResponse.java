/*
 * Server reply after a task call, holding the last action read from last_action.
 */
package cz.obtetra.wd2.client.response;

import cz.obtetra.wd2.client.CommunicationObject;
import cz.obtetra.wd2.model.types.LastAction;

import org.codehaus.jackson.annotate.JsonProperty;

public class TaskResponse extends CommunicationObject{

    @JsonProperty("last_action")
    public LastAction lastAction;

}
