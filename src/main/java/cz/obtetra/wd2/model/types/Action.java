/*
 * Action record exchanged as a CommunicationObject; its type maps to the JSON name task_type.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

import org.codehaus.jackson.annotate.JsonProperty;

public class Action extends CommunicationObject {

    /**
     * Returns empty code, description and id with the given type; hash stays null.
     */
    public static Action getDefault(TaskType type) {
        Action action = new Action();
        action.code = "";
        action.type = type;

        // Default popis
        action.description = "";

        // Default id
        action.id = "";

        return action;
    }

    public String id;

    @JsonProperty("task_type")
    public TaskType type;

    public String code;

    public String hash;

    public String description;
}
