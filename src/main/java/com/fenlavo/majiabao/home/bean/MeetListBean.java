package com.fenlavo.majiabao.home.bean;

/** A user in the "who liked me" list (api/home.Meet/lovelist). */
public class MeetListBean {
    private String id;
    private String nickname;
    private String avatar;
    private String _request_id;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String get_request_id() {
        return _request_id;
    }
}
