package com.dortavio.construction_AP.multipickselector.helpers;

public class Constants {

    /**
     * Intent extra keys; sender and receiver must use the same strings.
     */
    public final static String INTENT_EXTRA_LIMIT = "limit";
    public final static String INTENT_EXTRA_ALBUM = "album";

    public final static int PERMISSION_REQUEST_CODE = 1000;
    public final static int PERMISSION_GRANTED = 1001;

    public final static int FETCH_STARTED = 2001;
    public final static int FETCH_COMPLETED = 2002;
    public final static int ERROR = 2005;

    public final static int REQUEST_CODE = 2000;

    public final static int DEFAULT_LIMIT = 10;

    /**
     * Mutable and shared across the process; ImageSelectActivity sets it from its
     * INTENT_EXTRA_LIMIT extra, or DEFAULT_LIMIT without one.
     */
    public static int limit;

}
