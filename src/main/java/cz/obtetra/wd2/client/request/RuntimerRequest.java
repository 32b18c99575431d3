/*
 * Request body for the runtimer call, carrying the last known action ids, photos not yet synced,
 * collected GPS points and the current coordinates.
 */
package cz.obtetra.wd2.client.request;

import cz.obtetra.wd2.model.Photo;
import cz.obtetra.wd2.model.types.GpsLocation;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class RuntimerRequest {

    //poslední akce na serveru
    @JsonProperty("last_action_id")
    public String lastActionId;
    
    @JsonProperty("last_action_running")
    //akce jejíž stav je spuštěn
    public String lastActionRunning;

    public List<Photo> unsyncedPhotoFiles;
    public List<GpsLocation> gpsLocation;

    public double latitude;
    public double longtitude;
}
