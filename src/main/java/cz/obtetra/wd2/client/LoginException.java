/*
 * A kind of CommunicationException, so any catch of CommunicationException also catches a refused
 * session.
 */
package cz.obtetra.wd2.client;

/**
 * The server refused the session; the message is the server's answer.
 */
public class LoginException extends CommunicationException {

    public LoginException(String serverAnswer) {
        super(serverAnswer);
    }

}
