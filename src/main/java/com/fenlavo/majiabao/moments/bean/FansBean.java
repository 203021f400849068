package com.fenlavo.majiabao.moments.bean;

/** A user in a follow or fans list. */
public class FansBean {
    private String id;
    private String nickname;
    private String avatar;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
