/*
 * Holds the data of one travel start: a from and a to Position, a latitude and longitude pair, a
 * start time and a hash. getInstance is what sets the start time and the hash. Every other field
 * stays null or zero until its setter is called.
 */
package cz.obtetra.wd2.client.request;

import cz.obtetra.wd2.model.types.Position;

import java.util.UUID;

public class StartTravelActionRequest {

    private Position from;
    private Position to;
    private double latitude;
    private double longtitude;
    private String hash;
    private long startDate;

    /**
     * New request started now, with a random UUID as hash.
     */
    public static StartTravelActionRequest getInstance()
    {
        // from, to and the coordinates are left for the caller to set.
        StartTravelActionRequest request = new StartTravelActionRequest();
        // The start time in epoch milliseconds at creation.
        request.startDate = System.currentTimeMillis();
        // A new random UUID per request, so repeated requests differ in hash.
        request.hash = UUID.randomUUID().toString();

        return request;
    }

    public Position getFrom() {
        return from;
    }
    public void setFrom(Position from) {
        this.from = from;
    }
    public Position getTo() {
        return to;
    }
    public void setTo(Position to) {
        this.to = to;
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
    public void setHash(String hash) {
        this.hash = hash;
    }
    public long getStartDate() {
        return startDate;
    }
    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }
}
