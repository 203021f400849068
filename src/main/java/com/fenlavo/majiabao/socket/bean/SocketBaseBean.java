package com.fenlavo.majiabao.socket.bean;

/** A pushed or listed chat frame: its payload and its paging cursor. */
public class SocketBaseBean<T> {
    private String _request_id;
    private T data;

    public String get_request_id() {
        return _request_id;
    }

    public T getData() {
        return data;
    }
}
