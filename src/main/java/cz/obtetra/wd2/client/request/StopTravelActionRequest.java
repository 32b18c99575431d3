/*
 * Request that stops a travel action. getInstance stamps the hash, the action id and the current
 * time, and the caller adds the distance, the final coordinates and the collected GPS points.
 */
package cz.obtetra.wd2.client.request;

import cz.obtetra.wd2.model.types.GpsLocation;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class StopTravelActionRequest  {

    /**
     * stopDate records when this request was built, in milliseconds since the epoch, not when it
     * is sent. distance stays 0, both coordinates 0.0 and gpsLocation null until set.
     */
    public static StopTravelActionRequest getInstance(String hash, String actionId)
    {
        StopTravelActionRequest req = new StopTravelActionRequest();
        req.hash = hash;
        req.actionId = actionId;
        req.stopDate = System.currentTimeMillis();

        return req;
    }

    /**
     * Only actionId is renamed in JSON, to action_id, unlike StopTaskActionRequest, which renames
     * two fields.
     */
    @JsonProperty("action_id")
    private String actionId;
    private int distance;

    private double latitude;
    private double longtitude;

    private long stopDate;

    private String hash;
    /**
     * Track points for the trip, left null by getInstance.
     */
    private List<GpsLocation> gpsLocation;

    public String getActionId() {
        return actionId;
    }
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
    public int getDistance() {
        return distance;
    }
    public void setDistance(int distance) {
        this.distance = distance;
    }
    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongtitude() {
        return longtitude;
    }
    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }
    public List<GpsLocation> getGpsLocation() {
        return gpsLocation;
    }
    public void setGpsLocation(List<GpsLocation> gpsLocation) {
        this.gpsLocation = gpsLocation;
    }
    public long getStopDate() {
        return stopDate;
    }
    public String getHash() {
        return hash;
    }

    public void setStopDate(long stopDate) {
        this.stopDate = stopDate;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
