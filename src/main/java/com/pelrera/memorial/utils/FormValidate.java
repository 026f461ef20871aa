package com.pelrera.memorial.utils;

import java.util.ArrayList;

/**
 * Checks form fields in order; validate() is true when one fails, and getMessage() gives the
 * message of the first that failed.
 */
public class FormValidate {
	ArrayList<ElementToValidate> elements;
	String message = "";

	public FormValidate(ArrayList<ElementToValidate> elements) {
		this.elements = elements;
	}

	public boolean validate() {
		for (ElementToValidate element : elements) {
			if (element.validate()) {
				message = element.getMessage();
				return true;
			}
		}
		return false;
	}

	public String getMessage() {
		return message;
	}
}
