/*
 * Holds the projectnotes object; tasknotes answers reuse the same NoteHistoryCondition.
 */
package com.dortavio.construction_AP.model;

/**
 * Answer of projectnotes.
 */
public class NoteHistoryProcess {

    private NoteHistoryCondition projectnotes;

    public NoteHistoryCondition getProjectnotes() {
        return projectnotes;
    }
}
