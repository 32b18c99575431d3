/*
 * A checked exception for failed server calls, with all four of the usual Exception constructors
 * passed straight through to the parent.
 */
package cz.obtetra.wd2.client;

/**
 * Checked failure of a server call; the message is meant for the user.
 */
public class CommunicationException extends Exception {

    public CommunicationException() {
        super();
    }

    public CommunicationException(String detailMessage) {
        super(detailMessage);
    }

    public CommunicationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CommunicationException(Throwable throwable) {
        super(throwable);
    }

}
