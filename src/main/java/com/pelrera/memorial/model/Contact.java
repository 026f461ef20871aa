/*
 * Name and email pair with a mutable isSelected flag, which defaults to false.
 */
package com.pelrera.memorial.model;

public class Contact {

    public String name;
    public String email;
    public boolean isSelected;
}
