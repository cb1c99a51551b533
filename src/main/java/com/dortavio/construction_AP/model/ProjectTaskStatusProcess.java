/*
 * Holds the updateprojecttaskstatus object; the field name has to match that key for Gson to fill
 * it.
 */
package com.dortavio.construction_AP.model;

/**
 * Answer of updateprojecttaskstatus.
 */
public class ProjectTaskStatusProcess {

    private ProjectTaskStatusCondition updateprojecttaskstatus;

    public ProjectTaskStatusCondition getUpdateprojecttaskstatus() {
        return updateprojecttaskstatus;
    }
}
