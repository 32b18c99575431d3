/*
 * Server reply whose user object is read from the key user.
 */
package cz.obtetra.wd2.client.response;

import cz.obtetra.wd2.client.CommunicationObject;
import cz.obtetra.wd2.model.types.User;

public class GetUserTasks extends CommunicationObject {
    public User user;
}
