package com.velrelor.candypro.json;

/**
 * A mail as MSG_ALL lists it; status 0 is unread.
 */
public class MsgInfo {
    private int id;
    private String title;
    private int status;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public int getStatus() { return status; }
}
