package com.fenlavo.majiabao.base;

/** The server's answer for a list: data holds the rows. */
public class BaseListBean<T> extends BaseBean<ListBean<T>> {
}
