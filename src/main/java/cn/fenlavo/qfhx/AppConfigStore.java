package cn.fenlavo.qfhx;

import android.text.TextUtils;

import com.common.sns.bean.SystemConfigurationBean;

/**
 * Keeps the app settings that api/User.Info/getConfig answers after login: the sign-in platform
 * keys, the web domain, the agreement switch and the user's sex status, in AppPreferences.
 */
public class AppConfigStore {

    private static AppConfigStore instance;

    public static synchronized AppConfigStore getInstance() {
        if (instance == null) {
            instance = new AppConfigStore();
        }
        return instance;
    }

    /** True when the config asks for the agreement before login and for the main entry screen. */
    public static boolean isAgreementRequired() {
        return "1".equals(AppPreferences.getInstance().getString("agreement_required", "0"));
    }

    public void saveUpgrade(SystemConfigurationBean.UpgradeBean upgrade) {
        AppPreferences.getInstance().put("upgrade", upgrade);
    }

    public void saveConfig(SystemConfigurationBean config) {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putString("weixin_appid", valueOr(config.getWeixin_appid()));
        prefs.putString("weixin_key", valueOr(config.getWeixin_key()));
        prefs.putString("qq_appid", valueOr(config.getQq_appid()));
        prefs.putString("qq_key", valueOr(config.getQq_key()));
        prefs.putString("agreement_required", valueOr(config.getAgreement_required()));
        prefs.putString("user_sex_status", TextUtils.isEmpty(config.getUser_sex_status()) ? "1" : config.getUser_sex_status());
        if (!TextUtils.isEmpty(config.getWebImBackUpDomain())) {
            prefs.putString("webImBackUpDomain", config.getWebImBackUpDomain());
        }
    }

    private static String valueOr(String value) {
        return TextUtils.isEmpty(value) ? "0" : value;
    }
}
