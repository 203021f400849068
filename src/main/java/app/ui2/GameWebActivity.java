/*
 * Hosts a web game in a WebView, with the player's and the opponent's avatars and names shown
 * around it; the title, opponent details and game URL come from intent extras. Navigation inside
 * the page is intercepted: two special win URLs trigger native handling, and every other URL loads
 * in the same WebView. A chess win is first reported to the server and then shows a win dialog,
 * while the other win shows the dialog directly. From the dialog the user can draw a random new
 * opponent from a nearby-users list, open another activity about the current opponent, or restart
 * the game. A new draw overwrites the opponent fields, so later dialog actions use the latest
 * opponent.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.UserPrefs;
import cn.fenlavo.qfhx.JsonParser;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.home.bean.NearbyBean;
import com.fenlavo.majiabao.utils.GameDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class GameWebActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    TextView titleView;
    ImageView backView;
    /**
     * These empty defaults are overwritten in getBundleData and become null when an extra is
     * absent.
     */
    String title = "";
    String toAvatar = "";
    String toNickname = "";
    String gameUrl = "";
    private TextView myNameView;
    private TextView toNameView;
    private ImageView myAvatarView;
    private ImageView toAvatarView;
    private String toUid;
    /**
     * Paging cursor for the opponent list; nothing here changes it, so every draw asks for the
     * first page.
     */
    private String requestId = "0";
    GameDialog gameDialog;

    @Override
    public int initContentView() {
        return R.layout.activity_game_mj;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        title = getIntent().getStringExtra("title");
        toNickname = getIntent().getStringExtra("to_nickname");
        toAvatar = getIntent().getStringExtra("to_avatar");
        toUid = getIntent().getStringExtra("toUid");
        gameUrl = getIntent().getStringExtra("urls");
    }

    @Override
    public void initView() {
        super.initView();

        myAvatarView = (ImageView) findViewById(R.id.iv_my_img);
        toAvatarView = (ImageView) findViewById(R.id.iv_to_img);
        myNameView = (TextView) findViewById(R.id.tv_my_nickname);
        toNameView = (TextView) findViewById(R.id.tv_to_nickname);
        titleView = (TextView) findViewById(R.id.title_tv);
        backView = (ImageView) findViewById(R.id.back_img);
        webView = (WebView) findViewById(R.id.wv_game_vest);

        Glide.with(this).load(toAvatar).into(toAvatarView);
        toNameView.setText(toNickname);

        // The player's own avatar comes from stored preferences rather than the intent, with an
        // empty default when nothing is stored.
        Glide.with(this).load(UserPrefs.getInstance().getString("user_avator", "")).into(myAvatarView);
        titleView.setText(title);

        // 启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        //WebView加载web资源
        webView.getSettings().setUseWideViewPort(true);//是否使用互动宽角
        webView.getSettings().setLoadsImagesAutomatically(true);//图像资源
        // LOAD_NO_CACHE makes every load, restarts of the game included, fetch from the network
        // instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(gameUrl);
        //覆盖webview默认通过系统浏览器打开网页的方式
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching uses contains, so a marker counts anywhere in the URL, for example with
                // query parameters added; the chess marker is checked first.
                if (url.contains("meiliao://game/chess/win")) {
                    reportWin();
                    //获胜调用该接口
                } else if (url.contains("meiliao://gobang/win")) {
                    // This win needs no server report, so the dialog opens right away and shows
                    // the opponent's avatar.
                    gameDialog = new GameDialog(GameWebActivity.this);
                    gameDialog.showGameWinDialog(toAvatar, new View.OnClickListener() {
                        @Override
                        public void onClick(View vv) {
                            // tv_hyh draws a new opponent, tv_message opens the activity named by
                            // the component string with the current opponent's uid and nickname,
                            // and tv_new_game reloads the game URL to restart.
                            switch (vv.getId()) {
                                case R.id.tv_hyh:
                                    loadRandomOpponent();
                                    gameDialog.dismissDialog();
                                    break;
                                case R.id.tv_message:
                                    gameDialog.dismissDialog();
                                    ComponentName componentName = new ComponentName(GameWebActivity.this, "swb.qg.ab.GZ");
                                    Intent chatIntent = new Intent();
                                    chatIntent.setComponent(componentName);
                                    chatIntent.putExtra("toUid", toUid);
                                    chatIntent.putExtra("to_nickname", toNickname);
                                    startActivity(chatIntent);
                                    break;
                                case R.id.tv_new_game:
                                    gameDialog.dismissDialog();
                                    webView.loadUrl(gameUrl);
                                    break;
                            }
                        }
                    });
                } else {
                    // Every other URL is loaded here. Because true is returned for every URL, the
                    // WebView never handles a navigation itself and links stay inside this view.
                    view.loadUrl(url);
                }
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public void initData() {
        super.initData();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * Asks the nearby-users list endpoint for candidates; a failed request is ignored and the
     * current opponent stays.
     */
    private void loadRandomOpponent() {
        HashMap<String, String> params = buildRequestParams();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                handleOpponentList(object);
            }

            @Override
            public void onFail(Object object) {
            }
        }, "post", params, "api/Home.Citywide/lists");
    }

    /**
     * Expects the raw JSON string. A non-zero code shows the server message, and any parse or
     * index error is printed and otherwise ignored.
     */
    private void handleOpponentList(Object object) {
        if (object != null) {
            try {
                JsonParser parser = new JsonParser();
                Type type = new TypeToken<BaseListBean<NearbyBean>>() {
                }.getType();
                BaseListBean<NearbyBean> baseListBean = parser.fromJson((String) object, type);
                if ("0".equals(baseListBean.getCode())) {
                    List<NearbyBean> lists = baseListBean.getData().getList();
                    if (lists != null) {
                        // Picks an index from 1 to size - 2. With 9 rows, Math.random() * 7 + 1
                        // lies in [1, 8) and truncates to 1..7, so the first and last entries are
                        // never chosen.
                        int result = (int) (Math.random() * (lists.size() - 2 - 1 + 1) + 1.0);
                        toNickname = lists.get(result).getNickname();
                        toAvatar = lists.get(result).getAvatar();
                        toUid = lists.get(result).getUid();
                        // Overwrites the opponent fields and header, then restarts the game
                        // against the new opponent.
                        Glide.with(this).load(toAvatar).into(toAvatarView);
                        toNameView.setText(toNickname);
                        webView.loadUrl(gameUrl);
                    }
                } else {
                    Toast.makeText(this, baseListBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", requestId);
        params.put("_rows", "9");
        params.put("cate", "0");
        return params;
    }

    /**
     * Reports a chess win with no parameters. The win dialog, showing the player's own avatar,
     * appears only when the server answers code "0"; failures are only logged.
     */
    private void reportWin() {
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.e("TAG", "WIN_SUCCESS");
                JsonParser parser = new JsonParser();
                BaseBean baseBean = parser.fromJson((String) object, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    gameDialog = new GameDialog(GameWebActivity.this);
                    gameDialog.showGameWinDialog(UserPrefs.getInstance().getString("user_avator", ""), new View.OnClickListener() {
                        @Override
                        public void onClick(View vv) {
                            // Same three actions as the dialog in the WebViewClient; only the
                            // avatar it shows differs.
                            switch (vv.getId()) {
                                case R.id.tv_hyh:
                                    loadRandomOpponent();
                                    gameDialog.dismissDialog();
                                    break;
                                case R.id.tv_message:
                                    gameDialog.dismissDialog();
                                    ComponentName componentName = new ComponentName(GameWebActivity.this, "swb.qg.ab.GZ");
                                    Intent chatIntent = new Intent();
                                    chatIntent.setComponent(componentName);
                                    chatIntent.putExtra("toUid", toUid);
                                    chatIntent.putExtra("to_nickname", toNickname);
                                    startActivity(chatIntent);
                                    break;
                                case R.id.tv_new_game:
                                    gameDialog.dismissDialog();
                                    webView.loadUrl(gameUrl);
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(Object object) {
                Log.e("TAG", "WIN_ERROR");
            }
        }, "post", new HashMap<String, String>(), "api/Third.Chess/win");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back_img:
                finish();
                break;
        }
    }
}
