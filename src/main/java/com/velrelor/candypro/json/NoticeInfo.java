package com.velrelor.candypro.json;

/**
 * A notice as NOTICE_ALL lists it.
 */
public class NoticeInfo {
    private int id;
    private String title;
    private int is_read;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public int getIs_read() { return is_read; }
}
