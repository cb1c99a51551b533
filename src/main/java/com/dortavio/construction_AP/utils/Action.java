/*
 * Action strings for single and multiple picking.
 */
package com.dortavio.construction_AP.utils;

public class Action {
    public static final String ACTION_PICK = "saiconstruction.ACTION_PICK";
    public static final String ACTION_MULTIPLE_PICK = "saiconstruction.ACTION_MULTIPLE_PICK";
}
