/*
 * Holds one joke as mapped from the answer: text, creation time, a list of image strings and its
 * _request_id, all read through getters only.
 */
package com.fenlavo.majiabao.moments.bean;

import java.util.List;

/** A joke (api/Third.Sketch/joke). */
public class JokeBean {
    private String content;
    private String create_at;
    private List<String> images;
    private String _request_id;

    public String getContent() {
        return content;
    }

    public String getCreate_at() {
        return create_at;
    }

    public List<String> getImages() {
        return images;
    }

    public String get_request_id() {
        return _request_id;
    }
}
