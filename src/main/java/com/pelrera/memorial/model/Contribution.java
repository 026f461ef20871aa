/*
 * Serializable record of one memorial contribution. It holds four section objects plus twelve
 * audio, video and image availability flags, three for each section, along with int ids and string
 * names, dates and images. Serializing it also serializes the four section objects, and all four
 * of those types implement Serializable.
 */
package com.pelrera.memorial.model;

import java.io.Serializable;

public class Contribution implements Serializable {

    public WorkingLife objWorkingLife;
    public Family objFamily;
    public Hobbies objHobbies;
    public Legacy objLegacy;

    public boolean isLeagcyAudioAvail;
    public boolean isLeagcyVideoAvail;
    public boolean isLeagcyImageAvail;

    public boolean isHobbiesAudioAvail;
    public boolean isHobbiesVideoAvail;
    public boolean isHobbiesImageAvail;

    public boolean isWorkingLifeAudioAvail;
    public boolean isWorkingLifeVideoAvail;
    public boolean isWorkingLifeImageAvail;

    public boolean isFamilyAudioAvail;
    public boolean isFamilyVideoAvail;
    public boolean isFamilyImageAvail;

    public int contribution_id;
    public int contributor_id;
    public String date = "";
    public String contribution_name = "";
    public int memorial_id;
    public int is_contribut;
    /**
     * Defaults to -1 rather than 0, so a status that was never set is told apart from a real
     * status of 0.
     */
    public int status = -1;
    public String memorial_name = "";
    public String memorial_image = "";
    public String cover_image = "";
    public String contributor_image = "";
}
