/*
 * Success flag and the AllImages list of an image-list answer; images stays null when the key is
 * absent.
 */
package com.dortavio.construction_AP.model;

import java.util.List;

public class ImageListCondition {

    private String success_flag;
    private List<AllImages> images;

    public String getSuccess_flag() {
        return success_flag;
    }

    public List<AllImages> getImages() {
        return images;
    }
}
