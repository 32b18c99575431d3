/*
 * Server reply that wraps a single Task under the key task.
 */
package cz.obtetra.wd2.client.response;

import cz.obtetra.wd2.client.CommunicationObject;
import cz.obtetra.wd2.model.types.Task;

public class GetTask extends CommunicationObject {
    public Task task;
}
