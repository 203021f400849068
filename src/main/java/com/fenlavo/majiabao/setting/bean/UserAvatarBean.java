package com.fenlavo.majiabao.setting.bean;

import java.util.List;

/** The avatar URLs a user can pick from (api/Third.Moments/getAvatars). */
public class UserAvatarBean {
    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
