/*
 * Display data for a memorial: a name, birth and death dates as strings, a Maps LatLng position,
 * and an image URL. The only constructor requires all five values, so an instance cannot be built
 * empty. Getters and setters cover name, dates and position, but memorial_img_url has no accessor
 * and is reached only through its public field.
 */
package com.pelrera.memorial.model;

import com.google.android.gms.maps.model.LatLng;

public class MemorialInfo {

    public String memorial_name;
    public String birth_date;
    public String death_date;
    public LatLng latLng;
    public String memorial_img_url;

    /**
     * Assigns each argument as given. Nulls are kept, and latLng refers to the same LatLng object
     * the caller passed.
     */
    public MemorialInfo(String memorial_name, String birth_date, String death_date, LatLng latLng, String memorial_img_url) {
        this.memorial_name = memorial_name;
        this.birth_date = birth_date;
        this.death_date = death_date;
        this.latLng = latLng;
        this.memorial_img_url = memorial_img_url;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getDeath_date() {
        return death_date;
    }

    public void setDeath_date(String death_date) {
        this.death_date = death_date;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getMemorial_name() {
        return memorial_name;
    }

    public void setMemorial_name(String memorial_name) {
        this.memorial_name = memorial_name;
    }
}
