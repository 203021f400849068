/*
 * Holds a user's identity, login token and profile text as the server returns them. Every field is
 * a string with only a getter, so values come in only through reflective JSON mapping and stay
 * fixed afterwards.
 */
package com.fenlavo.majiabao.chat.bean;

/** A user's profile as api/User.Info/getInfo and the login calls return it. */
public class UserInfoBean {
    private String uid;
    private String token;
    private String nickname;
    private String avatar;
    /**
     * sex and age are strings too, so numeric checks must parse them first.
     */
    private String sex;
    private String age;
    private String constellation;
    private String text_signature;
    private String city;
    private String hobby;
    private String profession;
    private String relation_attention;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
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

    public String getConstellation() {
        return constellation;
    }

    public String getText_signature() {
        return text_signature;
    }

    public String getCity() {
        return city;
    }

    public String getHobby() {
        return hobby;
    }

    public String getProfession() {
        return profession;
    }

    public String getRelation_attention() {
        return relation_attention;
    }
}
