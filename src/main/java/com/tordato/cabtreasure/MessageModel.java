package com.tordato.cabtreasure;

/**
 * One row of the inbox table: row id, message text and time.
 */
public class MessageModel {
    private int ID;
    private String Msg = "";
    private String Time = "";

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
