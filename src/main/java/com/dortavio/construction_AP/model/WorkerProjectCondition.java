/*
 * Inner answer listing a worker's projects: success flag and an ArrayList of AllProjects, which is
 * null if the key is missing.
 */
package com.dortavio.construction_AP.model;

import java.util.ArrayList;

public class WorkerProjectCondition {

    private String success_flag;
    private ArrayList<AllProjects> projects;

    public String getSuccess_flag() {
        return success_flag;
    }

    public ArrayList<AllProjects> getProjects() {
        return projects;
    }
}
