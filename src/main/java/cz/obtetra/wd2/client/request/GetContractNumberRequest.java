package cz.obtetra.wd2.client.request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * akce pro získání 
 * čísla smlouvy prací nebo lokace
 *
 */
public class GetContractNumberRequest {

    @JsonProperty("contract_id")
    public String contractId;
    public int shapeGroup;
    public int tariff;

    //IP adresa a port
    public String ip;
    public String port;

}
