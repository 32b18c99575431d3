/*
 * Request for starting a favourite task. getDefault supplies the default position, the current
 * time and a fresh random hash, and callers fill in the favourite id and start coordinates through
 * the setters.
 */
package cz.obtetra.wd2.client.request;

import cz.obtetra.wd2.model.types.FavouriteTask;
import cz.obtetra.wd2.model.types.Position;

import java.util.UUID;

import org.codehaus.jackson.annotate.JsonProperty;

public class StartFavouriteTaskRequest {

    @JsonProperty("favourite_id")
    private String favouriteId;

    private Position position;
    private long startDate;

    /**
     * Serialized as start_gps_lat and start_gps_lon instead of the Java field names, just as
     * favouriteId goes out as favourite_id.
     */
    @JsonProperty("start_gps_lat")
    private double latitude;

    @JsonProperty("start_gps_lon")
    private double longtitude;

    private String hash;

    private FavouriteTask favouriteTask;

    /**
     * Each call puts a newly generated UUID string in hash, so every default request gets its own
     * value. startDate is milliseconds since the epoch at the moment of the call, not when the
     * request is sent. favouriteId and favouriteTask stay null and both coordinates stay 0.0 until
     * their setters run.
     */
    public static StartFavouriteTaskRequest getDefault()
    {
        StartFavouriteTaskRequest request = new StartFavouriteTaskRequest();
        request.setPosition(Position.getDefault());
        request.startDate = System.currentTimeMillis();
        request.hash = UUID.randomUUID().toString();

        return request;
    }

    public String getFavouriteId() {
        return favouriteId;
    }
    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }
    public Position getPosition() {
        return position;
    }
    public void setPosition(Position position) {
        this.position = position;
    }
    public long getStartDate() {
        return startDate;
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
    public String getHash() {
        return hash;
    }

    public FavouriteTask getFavouriteTask() {
        return favouriteTask;
    }
    public void setFavouriteTask(FavouriteTask favouriteTask) {
        this.favouriteTask = favouriteTask;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }
    public void setHash(String hash) {
        this.hash = hash;
    }
}
