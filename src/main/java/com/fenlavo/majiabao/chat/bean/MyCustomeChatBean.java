/*
 * Holds one chat message between two users plus an int row type, which MultiItemAdapter reads
 * through getItemType to choose the row layout. The message itself sits in the nested MessageInfo,
 * whose fields, numbers and flags included, are all strings that readers convert where needed.
 */
package com.fenlavo.majiabao.chat.bean;

import cn.fenlavo.qfhx.MultiItemEntity;

import com.fenlavo.majiabao.socket.bean.UserBaseBean;

/** One chat row: sender, receiver and message, with the row type the chat list shows it as. */
public class MyCustomeChatBean<T> implements MultiItemEntity {
    private UserBaseBean fromUser;
    private UserBaseBean toUser;
    private MessageInfo<T> data;
    private String _request_id;
    /**
     * Defaults to 0 until setItemType runs. FriendChatRvNewAdapter registers only 23, 24, 33 and
     * 34, so a row must get one of those before it is shown.
     */
    private int itemType;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserBaseBean fromUser) {
        this.fromUser = fromUser;
    }

    public void setToUser(UserBaseBean toUser) {
        this.toUser = toUser;
    }

    public MessageInfo<T> getData() {
        return data;
    }

    public void setData(MessageInfo<T> data) {
        this.data = data;
    }

    public void set_request_id(String _request_id) {
        this._request_id = _request_id;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public static class MessageInfo<T> {
        private String msg;
        private String type;
        private String diamond;
        /**
         * The chat adapter compares show_diamond with the string "1"; any other value, null
         * included, hides the count.
         */
        private String show_diamond;
        /**
         * A numeric string: the chat adapter runs it through Long.parseLong to format the time.
         */
        private String create_at;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDiamond() {
            return diamond;
        }

        public void setDiamond(String diamond) {
            this.diamond = diamond;
        }

        public String getShow_diamond() {
            return show_diamond;
        }

        public void setShow_diamond(String show_diamond) {
            this.show_diamond = show_diamond;
        }

        public String getCreate_at() {
            return create_at;
        }

        public void setCreate_at(String create_at) {
            this.create_at = create_at;
        }
    }
}
