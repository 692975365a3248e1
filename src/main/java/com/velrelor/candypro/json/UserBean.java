/*
 * Holder for the account's id, avatar, nickname, status and VIP times, filled through its setters.
 * Only the nickname and the two VIP values can be read back.
 */
package com.velrelor.candypro.json;

/**
 * The account as ACCOUNT_USER_INFO sends it: "info" and "info_vip".
 */
public class UserBean {
    private int id;
    private String img;
    private String nickname;
    private int status;
    private long vip_end_time;
    private int vip_lift_time;

    public void setId(int id) { this.id = id; }
    public void setImg(String img) { this.img = img; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setStatus(int status) { this.status = status; }
    public long getVip_end_time() { return vip_end_time; }
    public void setVip_end_time(long vip_end_time) { this.vip_end_time = vip_end_time; }
    public int getVip_lift_time() { return vip_lift_time; }
    public void setVip_lift_time(int vip_lift_time) { this.vip_lift_time = vip_lift_time; }
}
