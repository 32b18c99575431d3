/*
 * Wraps the current Action with a running flag, mapped to in_action, and a private startedOnServer
 * flag read and written through accessors.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

import org.codehaus.jackson.annotate.JsonProperty;

public class LastAction extends CommunicationObject {

    /**
     * Builds a running action of the given type that is not yet marked as started on the server.
     */
    public static LastAction getDefault(TaskType type) {
        LastAction lastAction = new LastAction();
        lastAction.action = Action.getDefault(type);

        lastAction.running = true;
        lastAction.startedOnServer = false;

        return lastAction;
    }

    public Action action;

    @JsonProperty("in_action")
    public boolean running;

    private boolean startedOnServer;

    public void setStartedOnServer(boolean started) {
        this.startedOnServer = started;
    }

    public boolean isStartedOnServer() {
        return startedOnServer;
    }
}
