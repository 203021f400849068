/*
 * Holds the fields of the configuration answer. With private fields, getters only and no
 * constructor, its values arrive only through reflective JSON mapping.
 */
package com.common.sns.bean;

import java.util.List;

/** The app settings api/User.Info/getConfig returns after login. */
public class SystemConfigurationBean {
    /**
     * UpgradeBean declares no fields, so mapping keeps only whether upgrade was present at all.
     */
    private UpgradeBean upgrade;
    /**
     * professions and hobbys are plain string lists; either is null when the answer leaves it out.
     */
    private List<String> professions;
    private List<String> hobbys;
    /**
     * Limits, delays and switches are strings, not numbers; callers parse or compare them as text.
     */
    private String reply_time_limit;
    private String gift_download_delay;
    private String user_sex_status;
    private String weixin_appid;
    private String weixin_key;
    private String qq_appid;
    private String qq_key;
    private String webImBackUpDomain;
    private String agreement_required;

    public UpgradeBean getUpgrade() {
        return upgrade;
    }

    public List<String> getProfessions() {
        return professions;
    }

    public List<String> getHobbys() {
        return hobbys;
    }

    public String getReply_time_limit() {
        return reply_time_limit;
    }

    public String getGift_download_delay() {
        return gift_download_delay;
    }

    public String getUser_sex_status() {
        return user_sex_status;
    }

    public String getWeixin_appid() {
        return weixin_appid;
    }

    public String getWeixin_key() {
        return weixin_key;
    }

    public String getQq_appid() {
        return qq_appid;
    }

    public String getQq_key() {
        return qq_key;
    }

    public String getWebImBackUpDomain() {
        return webImBackUpDomain;
    }

    public String getAgreement_required() {
        return agreement_required;
    }

    public static class UpgradeBean {
    }
}
