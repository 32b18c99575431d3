/*
 * User plan holding today's tasks under day_plan and the week's tasks under week_plan.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class User extends CommunicationObject{

    @JsonProperty("day_plan")
    public List<Task> todayTasks;

    @JsonProperty("week_plan")
    public List<Task> weeklyTasks;

}
