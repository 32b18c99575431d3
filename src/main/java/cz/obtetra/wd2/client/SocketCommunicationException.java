/*
 * A separate CommunicationException subtype that callers can catch on its own. Each of its four
 * constructors passes its message and cause unchanged to the matching superclass constructor.
 */
package cz.obtetra.wd2.client;

public class SocketCommunicationException extends CommunicationException {

    public SocketCommunicationException() {
        super();
    }

    public SocketCommunicationException(String detailMessage) {
        super(detailMessage);
    }

    public SocketCommunicationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SocketCommunicationException(Throwable throwable) {
        super(throwable);
    }

}
