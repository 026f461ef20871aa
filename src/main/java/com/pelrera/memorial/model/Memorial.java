/*
 * A plain serializable holder: each field is a String set and read through its own getter and
 * setter, with no parsing or checks, plus a list of MemorialLocation entries. Because it is
 * Serializable, it can be passed whole in an Intent extra or a Bundle. Java serialization then
 * also writes each MemorialLocation in the list, so that type has to be Serializable as well.
 */
package com.pelrera.memorial.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a memorial list, as the search calls return it.
 */
public class Memorial implements Serializable {
	private String memorial_id;
	private String user_id;
	private String first_name;
	private String middle_name;
	private String last_name;
	private String birth_date;
	private String death_date;
	private String image;
	private String cover_image;
	private String title;
	private String location;
	/**
	 * Coordinates are held as text, as received; nothing here converts them to numbers.
	 */
	private String latitude;
	private String longitude;
	private String media_file;
	private String relationship;
	/**
	 * These two flags are strings, not booleans, and their values are kept as given.
	 */
	private String is_person_famous;
	private String is_join;
	/**
	 * Starts as an empty list, so the getter returns null only if null was passed to the setter.
	 */
	private ArrayList<MemorialLocation> arrMemorialLocations = new ArrayList<MemorialLocation>();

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

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getMiddle_name() {
		return middle_name;
	}

	public void setMiddle_name(String middle_name) {
		this.middle_name = middle_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCover_image() {
		return cover_image;
	}

	public void setCover_image(String cover_image) {
		this.cover_image = cover_image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMedia_file() {
		return media_file;
	}

	public void setMedia_file(String media_file) {
		this.media_file = media_file;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getIs_person_famous() {
		return is_person_famous;
	}

	public void setIs_person_famous(String is_person_famous) {
		this.is_person_famous = is_person_famous;
	}

	public String getIs_join() {
		return is_join;
	}

	public void setIs_join(String is_join) {
		this.is_join = is_join;
	}

	/**
	 * Returns the held list itself, so changes made by the caller change this memorial.
	 */
	public ArrayList<MemorialLocation> getArrMemorialLocations() {
		return arrMemorialLocations;
	}

	/**
	 * Stores the given list as is, so later changes to that list show up here.
	 */
	public void setArrMemorialLocations(ArrayList<MemorialLocation> arrMemorialLocations) {
		this.arrMemorialLocations = arrMemorialLocations;
	}
}
