package com.fenlavo.majiabao.moments.bean;

/** The like count a like, unlike or follow call answers with. */
public class CountBean {
    private String love_count;

    public String getLove_count() {
        return love_count;
    }
}
