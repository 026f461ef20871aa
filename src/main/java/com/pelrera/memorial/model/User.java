/*
 * Profile fields like CommunityUser's but with no user_id. Every string starts as null.
 */
package com.pelrera.memorial.model;

public class User {

    public String first_name;
    public String middle_name;
    public String last_name;
    public String email;
    public String image_url;
    public String user_image;
    public String country;
    public String telephone_no;
}
