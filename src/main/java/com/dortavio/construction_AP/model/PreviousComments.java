/*
 * A reply to a note, with a getter and a setter for each of its four strings, so it can be built
 * or changed in code as well as parsed.
 */
package com.dortavio.construction_AP.model;

import java.io.Serializable;

/**
 * Serializable so replies can be put into a Bundle; all four fields are Strings, which are
 * Serializable too.
 */
public class PreviousComments implements Serializable {

    private String comment;
    private String user_name;
    private String add_datetime;
    private String project_note_id;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getAdd_datetime() {
        return add_datetime;
    }

    public void setAdd_datetime(String add_datetime) {
        this.add_datetime = add_datetime;
    }

    public String getProject_note_id() {
        return project_note_id;
    }

    public void setProject_note_id(String project_note_id) {
        this.project_note_id = project_note_id;
    }
}
