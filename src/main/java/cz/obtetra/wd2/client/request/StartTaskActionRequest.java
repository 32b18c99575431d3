/*
 * Holds the data of one task action start: the task, its code, a Position, a latitude and
 * longitude pair, a start time and a hash. getInstance is the way to build one, since it is what
 * sets the start time and the hash. The other fields stay null or zero until their setters are
 * called. The spelling longtitude runs through the field, getter and setter alike.
 */
package cz.obtetra.wd2.client.request;

import cz.obtetra.wd2.model.types.Position;
import cz.obtetra.wd2.model.types.Task;

import java.util.UUID;

public class StartTaskActionRequest {

    private String code;
    private Position position;
    private double latitude;
    private double longtitude;
    private String hash;
    private long startDate;
    private Task task;

    /**
     * New request started now, with a random UUID as hash.
     */
    public static StartTaskActionRequest getInstance()
    {
        // code, position, task and the coordinates are left unset here and must be filled by the
        // caller.
        StartTaskActionRequest request = new StartTaskActionRequest();
        // Taken in epoch milliseconds when the request is built, not when it is sent.
        request.startDate = System.currentTimeMillis();
        // A fresh random UUID each time, so two requests with equal content still carry different
        // hashes.
        request.hash = UUID.randomUUID().toString();

        return request;
    }

    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public Position getPosition() {
        return position;
    }
    public void setPosition(Position position) {
        this.position = position;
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
    public Task getTask() {
        return task;
    }
    public void setTask(Task task) {
        this.task = task;
    }
}
