/*
 * Holds the submitnotes object, parsed into NoteCondition by field name.
 */
package com.dortavio.construction_AP.model;

/**
 * Answer of submitnotes.
 */
public class NotesProcess {

    private NoteCondition submitnotes;

    public NoteCondition getSubmitnotes() {
        return submitnotes;
    }
}
