/*
 * initData opens the count dialog at once. Its button checks the stored count and calls match,
 * which posts the list request. On an empty or failed answer the dialog reopens; otherwise the
 * count is lowered and the chat screen is started before this screen finishes. The count is kept
 * in AppPreferences as a string under "Pipei" and reads as 3 while it is absent. Every failure
 * path stops the wave animation before reopening the dialog, so the user can retry or go back.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.ui.CircleWaveView;
import app.ui.MatchCountDialog;

import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.home.bean.NearbyBean;

import java.util.HashMap;
import java.util.List;

/**
 * The meet tab's random match: MatchCountDialog shows the "Pipei" count left; a match spends one,
 * animates the CircleWaveView while a random user is drawn from the citywide list, and opens the
 * chat with that user.
 */
public class RandomMatchActivity extends BaseActivity {

    private CircleWaveView waveView;
    private MatchCountDialog countDialog;

    @Override
    public int initContentView() {
        return R.layout.activity_random_match;
    }

    @Override
    public void initView() {
        waveView = (CircleWaveView) findViewById(R.id.wave_view);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        countDialog = new MatchCountDialog(this);
        countDialog.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDialog.dismiss();
                finish();
            }
        });
        countDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is parsed from its stored string. Zero or less shows the none-left
                // toast and keeps the dialog open.
                if (Integer.valueOf(AppPreferences.getInstance().getString("Pipei", "3")) <= 0) {
                    Toast.makeText(RandomMatchActivity.this, R.string.pipei_none, Toast.LENGTH_SHORT).show();
                } else {
                    countDialog.dismiss();
                    match();
                }
            }
        });
        countDialog.show();
    }

    private void match() {
        waveView.start();
        // Requests the first 20 rows of category 0 of the citywide list, and the match is drawn
        // from that page only.
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        params.put("cate", "0");
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                waveView.stop();
                BaseListBean<NearbyBean> bean = new JsonParser().fromJson((String) data,
                        new TypeToken<BaseListBean<NearbyBean>>() {
                        }.getType());
                // A code other than "0" is handled like an empty list, except that the toast shows
                // the server's msg instead of the nobody-found text.
                List<NearbyBean> list = "0".equals(bean.getCode()) ? bean.getData().getList() : null;
                if (list == null || list.isEmpty()) {
                    Toast.makeText(RandomMatchActivity.this, "0".equals(bean.getCode())
                            ? getString(R.string.pipei_nobody) : bean.getMsg(), Toast.LENGTH_SHORT).show();
                    countDialog.show();
                    return;
                }
                // The count drops only after a user has been found, so failed or empty matches
                // cost nothing; a stored "3" becomes "2".
                AppPreferences.getInstance().putString("Pipei",
                        String.valueOf(Integer.valueOf(AppPreferences.getInstance().getString("Pipei", "3")) - 1));
                // Math.random() lies in [0,1), so the index runs from 0 to size - 1; with 20 rows,
                // 0.999 gives 19.
                NearbyBean user = list.get((int) (Math.random() * list.size()));
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(RandomMatchActivity.this, "swb.qg.ab.GZ"));
                intent.putExtra("toUid", user.getUid());
                intent.putExtra("to_nickname", user.getNickname());
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(Object errMsg) {
                waveView.stop();
                // errMsg is the IOException message or the HTTP status message that HttpClient
                // passes on, shown as text.
                Toast.makeText(RandomMatchActivity.this, String.valueOf(errMsg), Toast.LENGTH_SHORT).show();
                countDialog.show();
            }
        }, "post", params, "api/Home.Citywide/lists");
    }
}
