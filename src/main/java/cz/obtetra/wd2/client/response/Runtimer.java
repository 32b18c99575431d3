/*
 * Server reply to the runtimer request, returning the current last action and the unread messages
 * under the keys last_action and unread_messages.
 */
package cz.obtetra.wd2.client.response;

import cz.obtetra.wd2.client.CommunicationObject;
import cz.obtetra.wd2.model.types.LastAction;
import cz.obtetra.wd2.model.types.Message;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Runtimer extends CommunicationObject {

    @JsonProperty("last_action")
    public LastAction lastAction;

    @JsonProperty("unread_messages")
    public List<Message> unreadMessages;
}
