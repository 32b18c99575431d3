/*
 * Server reply carrying the contract number, read from the JSON key contract_number.
 */
package cz.obtetra.wd2.client.response;

import cz.obtetra.wd2.client.CommunicationObject;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetContractNumber extends CommunicationObject {
    
    @JsonProperty("contract_number")
    public String contractNumber;

}
