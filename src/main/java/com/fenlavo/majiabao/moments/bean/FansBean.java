package com.fenlavo.majiabao.moments.bean;

/** A user in a follow or fans list. */
public class FansBean {
    private String id;

    public String getId() {
        return id;
    }
}
