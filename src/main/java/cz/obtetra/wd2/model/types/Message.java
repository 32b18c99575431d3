/*
 * Message record; its JSON names map the body, the add time in Unix form and the sender's name.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

import org.codehaus.jackson.annotate.JsonProperty;

public class Message extends CommunicationObject {

    public String id;
    public String subject;

    @JsonProperty("mobile_message")
    public String message;

    @JsonProperty("add_datetime_unix")
    public long date;

    @JsonProperty("from_namesurname")
    public String from;

    public int status;

}
