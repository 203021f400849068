/*
 * Data holder for a page of moments: a list of rows, each carrying its author, text, image URLs,
 * like and comment counts and a few inline comments. Every scalar value is a String, counts and
 * flags included, so code that changes a count has to parse it and write it back as text. Apart
 * from three setters, nothing here writes the fields; they hold whatever parsing put there.
 * CustomEditTextBottomPopup reads a row's id and parses its addComment reply as a CommentBean.
 */
package com.fenlavo.majiabao.moments.bean;

import java.io.Serializable;
import java.util.List;

/** A page of moments (api/Third.Moments/listMoments). */
public class MomentsListBean {
    /**
     * Returned as stored, so this is null when the field was never filled.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Marked Serializable, as is CommentBean, the element type of its comment list.
     */
    public static class ListBean implements Serializable {
        private String id;
        private String uid;
        private String nickname;
        private String avatar;
        private String sex;
        private String age;
        private String content;
        private String create_at;
        private String is_love;
        private String love_count;
        private String comment_num;
        private String _request_id;
        private List<String> imgs;
        private List<CommentBean> comment;

        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_at() {
            return create_at;
        }

        public String getIs_love() {
            return is_love;
        }

        /**
         * Setters exist only for the like flag and the two counts; these are the only row values
         * that can be changed after parsing.
         */
        public void setIs_love(String is_love) {
            this.is_love = is_love;
        }

        public String getLove_count() {
            return love_count;
        }

        public void setLove_count(String love_count) {
            this.love_count = love_count;
        }

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public String get_request_id() {
            return _request_id;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public List<CommentBean> getComment() {
            return comment;
        }

        /**
         * Also the shape of the addComment reply's data, which CustomEditTextBottomPopup posts on
         * the EventBus.
         */
        public static class CommentBean implements Serializable {
            private String id;
            private String nickname;
            private String avatar;
            private String content;

            public String getId() {
                return id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
