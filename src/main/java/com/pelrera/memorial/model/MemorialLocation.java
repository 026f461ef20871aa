/*
 * Serializable memorial location whose coordinates start at 0.0 and whose strings start empty
 * rather than null.
 */
package com.pelrera.memorial.model;

import java.io.Serializable;

public class MemorialLocation implements Serializable{

    public double lat = 0.0, lng = 0.0;
    public String address = "";
    public String loc_id = "";
    public String user_id = "";
    public String memorial_id = "";
}
