/*
 * Server reply to a login request, reduced to one status flag.
 */
package cz.obtetra.wd2.client.response;

import cz.obtetra.wd2.client.CommunicationObject;

public class Login extends CommunicationObject {

    public boolean status;
}
