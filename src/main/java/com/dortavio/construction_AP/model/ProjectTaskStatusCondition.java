/*
 * Inner answer after updating a task's status: success flag, message, and points kept as a string,
 * not a number.
 */
package com.dortavio.construction_AP.model;

public class ProjectTaskStatusCondition {

    private String success_flag;
    private String msg;
    private String points;

    public String getSuccess_flag() {
        return success_flag;
    }

    public String getMsg() {
        return msg;
    }

    public String getPoints() {
        return points;
    }
}
