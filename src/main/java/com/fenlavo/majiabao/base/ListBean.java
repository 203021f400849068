/*
 * Holds the rows of one answer; the list is null when the answer lacks it, which AlbumActivity
 * checks.
 */
package com.fenlavo.majiabao.base;

import java.io.Serializable;
import java.util.List;

/** One page of rows. */
public class ListBean<T> implements Serializable {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
