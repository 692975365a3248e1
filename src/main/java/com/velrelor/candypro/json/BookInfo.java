/*
 * Data holder for one book from the server's lists, readable only through its getters. Most values
 * are strings, and price is an int.
 */
package com.velrelor.candypro.json;

import java.util.ArrayList;

/**
 * A book (album) as the server lists it.
 */
public class BookInfo {
    private String goodsid;
    private String cid;
    private String name;
    private String img;
    private String description;
    private String spetcher;
    private String grade;
    private int price;
    private String open_count;
    /**
     * BookTagInfo is Serializable, so this list can be put into a Bundle as an ArrayList.
     */
    private ArrayList<BookTagInfo> tags;

    public String getGoodsid() { return goodsid; }
    public String getCid() { return cid; }
    public String getName() { return name; }
    public String getImg() { return img; }
    public String getDescription() { return description; }
    public String getSpetcher() { return spetcher; }
    public String getGrade() { return grade; }
    public int getPrice() { return price; }
    public String getOpen_count() { return open_count; }
    public ArrayList<BookTagInfo> getTags() { return tags; }
}
