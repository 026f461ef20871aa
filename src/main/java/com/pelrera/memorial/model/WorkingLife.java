/*
 * Serializable bean for one working-life entry of a Contribution, matching Family, Hobbies and
 * Legacy in all twelve String fields. Each field can be set either directly or through its setter,
 * and both routes simply assign the reference. None of the values is validated or defaulted, so
 * each reads null until assigned. Ids, status and is_contribut are text here, whereas Contribution
 * stores its own ids, status and is_contribut as ints, so moving values between them needs parsing
 * that throws on null or non-numeric input.
 */
package com.pelrera.memorial.model;

import java.io.Serializable;

public class WorkingLife implements Serializable {

    public String media_id;
    public String memorial_id;
    public String user_id;
    public String contribution_text;
    public String media;
    public String video;
    /**
     * media_image is kept apart from media and video, so an entry can carry an image string
     * independently of its other media references.
     */
    public String media_image;
    public String tag;

    public String status;
    public String is_contribut;
    public String date;
    public String contribution_name;

    /**
     * Every accessor below is a one-line read or write of the matching public field, with no side
     * effects.
     */
    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public String getMemorial_id() {
        return memorial_id;
    }

    public void setMemorial_id(String memorial_id) {
        this.memorial_id = memorial_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getContribution_text() {
        return contribution_text;
    }

    public void setContribution_text(String contribution_text) {
        this.contribution_text = contribution_text;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getMedia_image() {
        return media_image;
    }

    public void setMedia_image(String media_image) {
        this.media_image = media_image;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIs_contribut() {
        return is_contribut;
    }

    public void setIs_contribut(String is_contribut) {
        this.is_contribut = is_contribut;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContribution_name() {
        return contribution_name;
    }

    public void setContribution_name(String contribution_name) {
        this.contribution_name = contribution_name;
    }
}
