/*
 * Latitude and longitude with a place string. This is a separate type from
 * android.location.Location.
 */
package com.pelrera.memorial.model;

public class Location {
    public double lat;
    public double lng;
    public String location;
}
