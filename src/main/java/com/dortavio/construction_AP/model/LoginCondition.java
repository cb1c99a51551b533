/*
 * Inner login answer: success flag, message, and the signed-in user's details as UserInfo.
 */
package com.dortavio.construction_AP.model;

public class LoginCondition {

    private String success_flag;
    private String msg;
    private UserInfo user_info;

    public String getSuccess_flag() {
        return success_flag;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    @Override
    public String toString() {
        // Leaves user_info out, so logging this object prints only the flag and the message.
        return "LoginCondition{success_flag=" + success_flag + ", msg=" + msg + "}";
    }
}
