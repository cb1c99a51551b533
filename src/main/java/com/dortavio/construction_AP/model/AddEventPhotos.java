package com.dortavio.construction_AP.model;

/**
 * Answer of submitimages: success is 1 or 0.
 */
public class AddEventPhotos {

    private int success;
    private String msg;

    public int getSuccess() {
        return success;
    }
}
