/*
 * Signed-in user's details: ids, points and image references as strings, two flags and an int
 * version, all read-only.
 */
package com.dortavio.construction_AP.model;

/**
 * The user_info of a login answer.
 */
public class UserInfo {

    private String user_id;
    private String group_id;
    private String username;
    private String points;
    private String photo;
    private String partner_name;
    private String partner_image;
    /**
     * Unlike its neighbours this name is camelCase, so the JSON key must be exactly newUserLogin;
     * a missing key leaves it false.
     */
    private boolean newUserLogin;
    private boolean force_update;
    /**
     * When the answer omits them, latest_version stays 0 and force_update stays false.
     */
    private int latest_version;

    public String getUser_id() {
        return user_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getUsername() {
        return username;
    }

    public String getPoints() {
        return points;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPartner_name() {
        return partner_name;
    }

    public String getPartner_image() {
        return partner_image;
    }

    public boolean isNewUserLogin() {
        return newUserLogin;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public int getLatest_version() {
        return latest_version;
    }
}
