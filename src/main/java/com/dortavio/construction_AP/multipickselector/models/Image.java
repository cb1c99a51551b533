/*
 * Wraps a single file path; the parcel form writes and reads only that string, so any added field
 * must be written and read in the same order.
 */
package com.dortavio.construction_AP.multipickselector.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A picked image file. Parcelable for the picker's result intent, Serializable for the slideshow's
 * arguments.
 */
public class Image implements Parcelable, Serializable {

    public String path;

    public Image(String path) {
        this.path = path;
    }

    protected Image(Parcel in) {
        path = in.readString();
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    /**
     * Required by Parcelable so a list of Image can be rebuilt from an intent's extras.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
