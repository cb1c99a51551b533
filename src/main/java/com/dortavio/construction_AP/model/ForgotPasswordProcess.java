/*
 * Outer object whose one field, named exactly like the JSON key, holds the
 * ForgotPasswordCondition.
 */
package com.dortavio.construction_AP.model;

/**
 * Answer of forgotpassword.
 */
public class ForgotPasswordProcess {

    private ForgotPasswordCondition forgotpassword;

    public ForgotPasswordCondition getForgotpassword() {
        return forgotpassword;
    }
}
