/*
 * A user's request to join a memorial, with its status, the requester's name and image, and an
 * admin user id, all as strings.
 */
package com.pelrera.memorial.model;

public class JoinRequest {
    public String uid;
    public String user_id;
    public String memorial_id;
    public String status;
    public String username;
    public String image;
    public String admin_user_id;
    public String memorialname;
}
