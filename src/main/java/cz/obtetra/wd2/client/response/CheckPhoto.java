/*
 * Server reply telling whether an uploaded photo was saved.
 */
package cz.obtetra.wd2.client.response;

import cz.obtetra.wd2.client.CommunicationObject;

public class CheckPhoto extends CommunicationObject {
    public boolean saved;
}
