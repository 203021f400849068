package com.fenlavo.majiabao.base;

/** The server's answer for a list: data holds the rows. */
public class BaseListBean<T> extends BaseBean<ListBean<T>> {

    /** Declared here too, so callers holding a raw BaseListBean still get a ListBean. */
    @Override
    public ListBean<T> getData() {
        return super.getData();
    }
}
