/*
 * Holds the tasknotes object, parsed with the same NoteHistoryCondition as project notes.
 */
package com.dortavio.construction_AP.model;

/**
 * Answer of tasknotes.
 */
public class TaskNoteHistoryProcess {

    private NoteHistoryCondition tasknotes;

    public NoteHistoryCondition getTasknotes() {
        return tasknotes;
    }
}
