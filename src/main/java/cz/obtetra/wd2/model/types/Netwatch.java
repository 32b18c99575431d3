/*
 * Netwatch event record whose snake_case JSON names map source IP, device and source names, event
 * time, user name and disconnected time, all kept as strings.
 */
package cz.obtetra.wd2.model.types;

import cz.obtetra.wd2.client.CommunicationObject;

import org.codehaus.jackson.annotate.JsonProperty;

public class Netwatch extends CommunicationObject {

    public String id;

    @JsonProperty("source_ip")
    public String sourceIp;

    @JsonProperty("device_name")
    public String deviceName;

    @JsonProperty("source_name")
    public String sourceName;

    @JsonProperty("event_datetime")
    public String date;

    @JsonProperty("user_name")
    public String technician;

    @JsonProperty("disconnected_time")
    public String disconnectedTime;
}
