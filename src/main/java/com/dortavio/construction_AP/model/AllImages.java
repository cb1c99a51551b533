package com.dortavio.construction_AP.model;

public class AllImages {

    private String image_url;
    private String thumb_url;

    public String getThumb_url() {
        return thumb_url;
    }
}
