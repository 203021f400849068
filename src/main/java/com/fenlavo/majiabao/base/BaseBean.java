package com.fenlavo.majiabao.base;

import java.io.Serializable;

/** The server's answer: code ("0" is success), message and data. */
public class BaseBean<T> implements Serializable {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
