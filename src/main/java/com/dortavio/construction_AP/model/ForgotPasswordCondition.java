/*
 * Holds the forgotpassword answer's success_flag and msg strings, read-only; Gson fills both
 * fields by name.
 */
package com.dortavio.construction_AP.model;

public class ForgotPasswordCondition {

    private String success_flag;
    private String msg;

    public String getSuccess_flag() {
        return success_flag;
    }

    public String getMsg() {
        return msg;
    }
}
