/*
 * One top-level note as read-only strings (id, text, author, time, task name), with its replies as
 * PreviousComments; every value is kept as the server sends it, and add_datetime is never parsed
 * into a date.
 */
package com.dortavio.construction_AP.model;

import java.util.List;

/**
 * A note posted with project_note_id "0", with the replies posted to it.
 */
public class NoteHistoryDetails {

    private String project_note_id;
    private String comment;
    private String user_name;
    private String add_datetime;
    private String task_name;
    /**
     * Null when the answer has no previous_comments key, so callers must check before iterating.
     */
    private List<PreviousComments> previous_comments;

    public String getProject_note_id() {
        return project_note_id;
    }

    public String getComment() {
        return comment;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAdd_datetime() {
        return add_datetime;
    }

    public String getTask_name() {
        return task_name;
    }

    public List<PreviousComments> getPrevious_comments() {
        return previous_comments;
    }
}
