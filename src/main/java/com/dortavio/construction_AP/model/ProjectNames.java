/*
 * Wraps one project_name string, the element type of NoteHistoryCondition's project_name list.
 */
package com.dortavio.construction_AP.model;

public class ProjectNames {

    private String project_name;

    public String getProject_name() {
        return project_name;
    }
}
