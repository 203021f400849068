package com.fenlavo.majiabao.socket.bean;

/** The sender or receiver of a chat message. */
public class UserBaseBean {
    private String uid;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }
}
