/*
 * Favourite task record that can be turned into a local Task.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

public class FavouriteTask extends CommunicationObject {

    public String id;
    public String name;

    public Task convertToFavouriteLocalTask() {
        TaskType taskType = TaskType.ADMINISTRATION;
        // Picks the type from substrings of the name: "vysíl" gives SERVICE_TRANSMITTER, otherwise
        // "zákaz" gives SERVICE_CUSTOMER, otherwise ADMINISTRATION; a null name throws.
        if (name.toLowerCase().contains("vysíl")) {
            taskType = TaskType.SERVICE_TRANSMITTER;
        } else if (name.toLowerCase().contains("zákaz")) {
            taskType = TaskType.SERVICE_CUSTOMER;
        }

        Task task = Task.getDefault(taskType);
        // Nastavený popis dle názvu
        task.description = name;
        task.summary = name;
        // Je to Oblíbený úkol
        task.favouriteTask = true;
        task.weekPosition = "0";

        return task;
    }
}
