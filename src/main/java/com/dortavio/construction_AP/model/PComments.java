/*
 * Echo of a saved note: @SerializedName maps the snake_case JSON keys onto camelCase fields, while
 * comment matches its key as it is.
 */
package com.dortavio.construction_AP.model;

import com.google.gson.annotations.SerializedName;

/**
 * The pcomments echo of a posted note.
 */
public class PComments {

    private String comment;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("add_datetime")
    private String addDatetime;
    /**
     * The same key that PreviousComments reads as project_note_id, exposed here as
     * getProjectNoteId.
     */
    @SerializedName("project_note_id")
    private String projectNoteId;

    public String getComment() {
        return comment;
    }

    public String getUserName() {
        return userName;
    }

    public String getAddDatetime() {
        return addDatetime;
    }

    public String getProjectNoteId() {
        return projectNoteId;
    }
}
