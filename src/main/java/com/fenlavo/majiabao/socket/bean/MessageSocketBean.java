/*
 * Shape of one pushed chat message: sender and receiver users, plus a DataBean with the message
 * type, its text, a diamond value and its creation time, all as strings. RxWebSocketUtils posts a
 * frame only when this DataBean is present.
 */
package com.fenlavo.majiabao.socket.bean;

/** A chat message pushed over the socket. */
public class MessageSocketBean {
    private UserBaseBean fromUser;
    private UserBaseBean toUser;
    private DataBean data;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public UserBaseBean getToUser() {
        return toUser;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String type;
        private String msg;
        private String diamond;
        private String create_at;

        public String getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }

        public String getDiamond() {
            return diamond;
        }

        public String getCreate_at() {
            return create_at;
        }
    }
}
