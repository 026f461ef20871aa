/*
 * Adds to Memorial the fields of a single memorial view. It inherits Serializable, so Family,
 * Hobbies, Legacy and WorkingLife must be serializable too for the whole object to be written.
 */
package com.pelrera.memorial.model;

import java.util.ArrayList;

/**
 * One memorial with its QR code, privacy, locations and the four contribution lists, as
 * memorial/getMemorial returns it.
 */
public class SingleMemorial extends Memorial {
	private String qr_code;
	private String pub_pri;
	/**
	 * The four lists start empty, so their getters return null only after a setter was given null.
	 */
	private ArrayList<Family> arrFamily = new ArrayList<Family>();
	private ArrayList<Hobbies> arrHobbies = new ArrayList<Hobbies>();
	private ArrayList<Legacy> arrLegacy = new ArrayList<Legacy>();
	private ArrayList<WorkingLife> arrWorkingLife = new ArrayList<WorkingLife>();

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getPub_pri() {
		return pub_pri;
	}

	public void setPub_pri(String pub_pri) {
		this.pub_pri = pub_pri;
	}

	/**
	 * Getters return the held lists themselves, so adding to a returned list changes this
	 * memorial.
	 */
	public ArrayList<Family> getArrFamily() {
		return arrFamily;
	}

	public void setArrFamily(ArrayList<Family> arrFamily) {
		this.arrFamily = arrFamily;
	}

	public ArrayList<Hobbies> getArrHobbies() {
		return arrHobbies;
	}

	public void setArrHobbies(ArrayList<Hobbies> arrHobbies) {
		this.arrHobbies = arrHobbies;
	}

	public ArrayList<Legacy> getArrLegacy() {
		return arrLegacy;
	}

	public void setArrLegacy(ArrayList<Legacy> arrLegacy) {
		this.arrLegacy = arrLegacy;
	}

	public ArrayList<WorkingLife> getArrWorkingLife() {
		return arrWorkingLife;
	}

	public void setArrWorkingLife(ArrayList<WorkingLife> arrWorkingLife) {
		this.arrWorkingLife = arrWorkingLife;
	}
}
