/*
 * Holds the getworkerproject object, which is why its getter reads getGetworkerproject.
 */
package com.dortavio.construction_AP.model;

/**
 * Answer of getworkerproject.
 */
public class WorkerProjectProcess {

    private WorkerProjectCondition getworkerproject;

    public WorkerProjectCondition getGetworkerproject() {
        return getworkerproject;
    }
}
