/*
 * Server reply listing IP addresses as a string array under ip_addresses.
 */
package cz.obtetra.wd2.client.response;

import cz.obtetra.wd2.client.CommunicationObject;

import org.codehaus.jackson.annotate.JsonProperty;

public class IpAdress extends CommunicationObject {

    @JsonProperty("ip_addresses")
    public String[] ipAddresses;

}
