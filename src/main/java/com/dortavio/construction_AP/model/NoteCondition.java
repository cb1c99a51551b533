/*
 * Inner answer after posting a note: success flag, message, and the PComments echo of the saved
 * note.
 */
package com.dortavio.construction_AP.model;

public class NoteCondition {

    private String success_flag;
    private String msg;
    private PComments pcomments;

    public String getSuccess_flag() {
        return success_flag;
    }

    public String getMsg() {
        return msg;
    }

    public PComments getPcomments() {
        return pcomments;
    }
}
