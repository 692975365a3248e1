/*
 * Holds app-wide constants for language, downloads, debugging and notice categories, plus two
 * non-final flags that default to false.
 */
package com.velrelor.candypro.commons;

public class Const {
    public static final String LANGUAGE = "cht";
    public static boolean IsNewService;
    public static boolean IsCN_CDN;
    /**
     * Key text passed to the DesUtil constructor by Down.downBook.
     */
    public static final String DOWN_DES_KEY = "candypro_des";    //下载音频加密字符串
    public static final boolean CAN_DOWN = true;
    public static final boolean DEBUG = false;
    public final static int NOTICE_SYSTEM = 1;  //公告 类别1 为系统公告,2为厂商公告
    public final static int NOTICE_OFFICIAL = 2;  //公告 类别1 为系统公告,2为厂商公告

}
