/*
 * Outer object of an image-list answer; @SerializedName maps the imagelist key onto a field with a
 * different name.
 */
package com.dortavio.construction_AP.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of taskimagelist and imagelist.
 */
public class ImageList {

    @SerializedName("imagelist")
    private ImageListCondition imageListCondition;

    public ImageListCondition getImageListCondition() {
        return imageListCondition;
    }
}
