/*
 * Holds one chat message with its sender and exposes its int row type through getItemType for a
 * multi-type adapter; all fields are read-only here.
 */
package com.fenlavo.majiabao.moments.bean;

import cn.fenlavo.qfhx.MultiItemEntity;

import com.fenlavo.majiabao.socket.bean.UserBaseBean;

/** One chat row of ExmineChatAdapter: sender and message, with its row type. */
public class MMyCustomeChatBean implements MultiItemEntity {
    private UserBaseBean fromUser;
    private MessageInfo data;
    /**
     * No setter: stays 0 unless reflective mapping fills it, and 0 must be a registered type to
     * get a layout.
     */
    private int itemType;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public MessageInfo getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public static class MessageInfo {
        private String msg;
        private String create_at;

        public String getMsg() {
            return msg;
        }

        public String getCreate_at() {
            return create_at;
        }
    }
}
