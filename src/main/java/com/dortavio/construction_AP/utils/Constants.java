package com.dortavio.construction_AP.utils;

public class Constants
{

    /**
     * All endpoint URLs below are built from this once, at class load, so changing it at runtime
     * does not update them. The system property server.url points a run at another server.
     */
    public static String SERVER_URL = System.getProperty("server.url", "https://api.example/cdms-te/sb/communitymobile/mobilev1/");

    public static String HELP_DESK = "http://helpdesk.example/help-desk/index.php?a=add&category=5";
    public static final int NUMBER_OF_IMAGES_TO_SELECT = 10;

    public static String isUpdateNew = "isUpdateNew";
    /**
     * Milliseconds; also the upload's initial timeout.
     */
    public final static int TIMEOUT = 20000;

    /**
     * Endpoint URLs: each one is SERVER_URL followed by a path segment.
     */
    public static String PROJECT_LIST = SERVER_URL + "getworkerproject";
    public static String NOTIFICATION = SERVER_URL + "registerdevice";
    public static String PROCESS_LOGIN = SERVER_URL + "userlogin";
    public static String FORGOT_PASSWORD = SERVER_URL + "forgotpassword";
    public static String UPDATE_TASK_STATUS = SERVER_URL + "updateprojecttaskstatus";
    public static String SUBMIT_NOTES = SERVER_URL + "submitnotes";
    public static String PROJECT_NOTES = SERVER_URL + "projectnotes";
    public static String TASK_NOTES = SERVER_URL + "tasknotes";
    public static String PROJECT_IMAGES = SERVER_URL + "submitimages";
    public static String TASK_IMAGES = SERVER_URL + "taskimagelist";
    public static String IMAGELIST = SERVER_URL + "imagelist";
    public static String ProjectSelected = "";


}
