/*
 * Serializable map position holding coordinates plus an optional title and description, filled
 * through chainable setters that each return this. fromLocation copies only latitude and longitude
 * from an Android Location, leaving title and description null. toGeoPoint turns the degree values
 * into the integer microdegrees GeoPoint takes.
 */
package cz.obtetra.wd2.model;

import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

public class PositionParams implements Serializable {
    double latitude;
    double longtitude;
    String title;
    String description;

    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public PositionParams latitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public PositionParams longtitude(double longtitude) {
        this.longtitude = longtitude;
        return this;
    }

    public PositionParams title(String title) {
        this.title = title;
        return this;
    }

    public PositionParams description(String description) {
        this.description = description;
        return this;
    }

    public static PositionParams fromLocation(Location location) {
        return new PositionParams()
                .latitude(location.getLatitude())
                .longtitude(location.getLongitude());
    }

    public GeoPoint toGeoPoint() {
        // Multiplying by 1E6 and casting to int truncates toward zero, e.g. 50.0755381 degrees
        // becomes 50075538.
        final int lon = (int) (longtitude * 1E6);
        final int lat = (int) (latitude * 1E6);

        // GeoPoint takes latitude first, then longitude.
        return new GeoPoint(lat, lon);
    }
}
