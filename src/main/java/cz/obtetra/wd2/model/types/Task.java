/*
 * Task record exchanged as a CommunicationObject, with snake_case JSON names for coordinates,
 * type, detail list, week position and contract fields. getDefault builds a task created on the
 * device rather than received from the server, marked by the OFFLINE code.
 * FavouriteTask.convertToFavouriteLocalTask starts from it and fills in description, summary and
 * the favourite flag.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Task extends CommunicationObject {

    /**
     * Code put on tasks built by getDefault.
     */
    public static final String OFFLINE = "OFFLINE";

    /**
     * Sets code OFFLINE, an empty description, an empty mutable detail list, the given type and
     * UNRESOLVED status; id, hash and coordinates stay null.
     */
    public static Task getDefault(TaskType type) {
        Task task = new Task();
        task.code = OFFLINE;

        task.description = "";
        task.taskDetail = new ArrayList<KeyValue>();

        task.type = type;
        task.status = Status.UNRESOLVED;

        return task;
    }

    @JsonProperty("prompt_ip_address")
    public boolean promptIpAddress;

    public String id;

    public String code;

    @JsonProperty("task_type")
    public TaskType type;

    public String summary;

    public String description;

    /**
     * Boxed Double, so a missing coordinate stays null instead of 0.0.
     */
    @JsonProperty("location_gps_lat")
    public Double latitude;

    @JsonProperty("location_gps_lon")
    public Double longtitude;

    public String address;

    public Status status;

    @JsonProperty("week_position")
    public String weekPosition;

    @JsonProperty("task_detail")
    public List<KeyValue> taskDetail;

    public String hash;

    @JsonProperty("attribute_set_id")
    public String attribute_set_id;

    @JsonProperty("add_datetime_unix")
    public long date;

    public boolean selected;

    @JsonProperty("favourite_task")
    public boolean favouriteTask;

    @JsonProperty("contract_id")
    public String contractId;

    @JsonProperty("contract_number")
    public String contractNumber;
}
