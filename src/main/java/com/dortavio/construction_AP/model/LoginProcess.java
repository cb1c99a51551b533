/*
 * Holds the userlogin object as LoginCondition; the field name must match that key.
 */
package com.dortavio.construction_AP.model;

/**
 * Answer of userlogin.
 */
public class LoginProcess {

    private LoginCondition userlogin;

    public LoginCondition getUserlogin() {
        return userlogin;
    }
}
