package com.pelrera.memorial.utils;

import android.widget.TextView;

/**
 * A form field that must not be empty, with the message shown when it is.
 */
public class ElementToValidate<T> {
	T element;
	Class<T> type;
	String message;

	public ElementToValidate(T element, Class<T> type, String message) {
		this.element = element;
		this.type = type;
		this.message = message;
	}

	/** True when the field fails: its text is empty or blank. */
	public boolean validate() {
		return !(element instanceof TextView) || Utils.isNullOrBlank(((TextView) element).getText().toString());
	}

	public String getMessage() {
		return message;
	}
}
