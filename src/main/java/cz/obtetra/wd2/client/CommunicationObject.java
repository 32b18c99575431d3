/*
 * Base shape of a server reply as read by Jackson: a general error flag, an error code and a
 * login-error flag. Any other JSON property is dropped on read, and the empty map means none are
 * added on write.
 */
package cz.obtetra.wd2.client;

import cz.obtetra.wd2.model.types.ErrorCode;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonProperty;

public class CommunicationObject implements Serializable {

    public boolean error;

    @JsonProperty("error_code")
    public ErrorCode errorCode;

    @JsonProperty("login_error")
    public boolean login_error;

    @JsonAnySetter
    public void add(String key, Object value) {
        // ignore all properties
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return Collections.emptyMap();
    }
}
