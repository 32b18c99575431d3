/*
 * Server reply to a connection check, holding version and status flags.
 */
package cz.obtetra.wd2.client.response;

import cz.obtetra.wd2.client.CommunicationObject;

public class CheckConnection extends CommunicationObject {
    public boolean version;
    public boolean status;
}
