/*
 * Current year from a calendar in the default time zone and locale.
 */
package com.dortavio.construction_AP.utils;

import java.util.Calendar;

public class Utils {

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
