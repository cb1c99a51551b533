/*
 * Inner note-history answer, used by both NoteHistoryProcess and TaskNoteHistoryProcess: success
 * flag, the notes, and project_name as a list of ProjectNames.
 */
package com.dortavio.construction_AP.model;

import java.util.ArrayList;

public class NoteHistoryCondition {

    private String success_flag;
    private ArrayList<NoteHistoryDetails> notes;
    private ArrayList<ProjectNames> project_name;

    public String getSuccess_flag() {
        return success_flag;
    }

    public ArrayList<NoteHistoryDetails> getNotes() {
        return notes;
    }

    public ArrayList<ProjectNames> getProject_name() {
        return project_name;
    }
}
