package com.fenlavo.majiabao.home.bean;

/**
 * A user in the "who liked me" list (api/home.Meet/lovelist). It is a NearbyBean because
 * LikeListActivity shows these rows through MeetAdapter.
 */
public class MeetListBean extends NearbyBean {
    private String id;
    private String _request_id;

    public String getId() {
        return id;
    }

    public String get_request_id() {
        return _request_id;
    }
}
