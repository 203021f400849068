/*
 * Holds one listed user's profile and status as strings mapped from the list answer; MeetListBean
 * extends it, so the same rows can show either list.
 */
package com.fenlavo.majiabao.home.bean;

/** A user in the home lists (api/Home.Citywide/lists). */
public class NearbyBean {
    private String uid;
    private String nickname;
    private String avatar;
    private String sex;
    private String age;
    private String constellation;
    private String text_signature;
    /**
     * Status and flag fields are kept as the strings sent; compare them as text.
     */
    private String online_status;
    private String is_attention;
    private String bobo_is_look;
    private String bobo_is_dislike;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getText_signature() {
        return text_signature;
    }

    public String getOnline_status() {
        return online_status;
    }

    public String getIs_attention() {
        return is_attention;
    }

    /**
     * The only setter, so a shown row's follow state can change in place without refetching the
     * list.
     */
    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }

    public String getBobo_is_look() {
        return bobo_is_look;
    }

    public String getBobo_is_dislike() {
        return bobo_is_dislike;
    }
}
