package com.dortavio.construction_AP.model;

import java.util.ArrayList;

public class AllProjects {

    private String project_id;
    private String name;
    private ArrayList<AllTasks> tasks;

    public String getProject_id() {
        return project_id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AllTasks> getTasks() {
        return tasks;
    }
}
